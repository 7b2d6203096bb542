/*
 * Reads the fields of one little-endian TLV from a byte array. Construction checks the leading
 * 2-byte tag and 2-byte length against the expected tag and the given slice. The getters then
 * consume fields from one shared position, so callers must read in the order the fields were
 * written and use isTag to peek for optional or repeated ones.
 */
package com.sec.android.fido.uaf.message.internal.tag;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class TlvDecoder {
  private ByteBuffer buffer;

  private TlvDecoder(short aTag, byte[] val, int offset, int length) {
    // wrap keeps the whole array as backing store with the position at offset, so the positions
    // used below are absolute indexes into val.
    buffer = ByteBuffer.wrap(val, offset, length);
    buffer.order(ByteOrder.LITTLE_ENDIAN);
    short tag = buffer.getShort();
    if (tag != aTag) {
      throw new IllegalStateException("cannot decode tag. decodedTag = " + tag + ", tag = " + aTag);
    }
    short decodedLength = buffer.getShort();
    // The stored length counts only the value, so a 10-byte slice must declare 6.
    if (decodedLength != length - 4) {
      throw new IllegalStateException("length mismatch. decodedLength = " + decodedLength + ", length - 4 = " + (length - 4));
    }
  }

  public static TlvDecoder newDecoder(short aTag, byte[] val) {
    return newDecoder(aTag, val, 0, val.length);
  }

  public static TlvDecoder newDecoder(short aTag, byte[] val, int offset, int length) {
    return new TlvDecoder(aTag, val, offset, length);
  }

  public byte getByte() {
    return buffer.get();
  }

  private int readLength() {
    int length = buffer.getShort() & 0xFFFF;
    if (length > buffer.remaining()) {
      throw new IllegalStateException("length exceeds remaining. length = " + length + ", remaining = " + buffer.remaining());
    }
    return length;
  }

  public byte[] getBytes() {
    int length = readLength();
    int offset = buffer.position();
    byte[] val = Arrays.copyOfRange(buffer.array(), offset, offset + length);
    buffer.position(offset + length);
    return val;
  }

  /**
   * Returns the next nested TLV with its 4-byte header included. For example, at position 4 with a
   * declared length of 3, it copies 7 bytes and leaves the position at 11.
   */
  public byte[] getTlv() {
    int offset = buffer.position();
    buffer.getShort(); // skip tag
    int length = readLength();
    byte[] val = Arrays.copyOfRange(buffer.array(), offset, offset + 4 + length);
    buffer.position(offset + 4 + length);
    return val;
  }

  public short getUint16() {
    return buffer.getShort();
  }

  public int getUint32() {
    return buffer.getInt();
  }

  public byte[] getValue() {
    return Arrays.copyOfRange(buffer.array(), buffer.position(), buffer.position() + buffer.remaining());
  }

  /**
   * Peeks without consuming; with fewer than 2 bytes left it returns false, which is what ends the
   * callers' extension loops at the end of the buffer.
   */
  public boolean isTag(short aTag) {
    boolean isTag = false;
    if (2 <= buffer.remaining()) {
      int offset = buffer.position();
      short tag = buffer.getShort();
      isTag = (aTag == tag);
      buffer.position(offset);
    }
    return isTag;
  }
}
