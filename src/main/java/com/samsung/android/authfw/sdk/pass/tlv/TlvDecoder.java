/*
 * Reads little-endian TLV data from a byte array. The constructor checks a 2-byte tag and a 2-byte
 * length header, and the get methods then consume fields in order from the shared buffer position.
 * getTlv and isTag let a caller walk nested elements, getValue copies whatever remains, and clear
 * zeroes the backing array.
 */
package com.samsung.android.authfw.sdk.pass.tlv;

import util.KeyUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class TlvDecoder {
    private ByteBuffer buffer;
    private short curTag;

    public static TlvDecoder newDecoder(short tag, byte[] input, int offset, int length) {
        return new TlvDecoder(tag, input, offset, length);
    }

    public static TlvDecoder newDecoder(short tag, byte[] input) {
        return newDecoder(tag, input, 0, input.length);
    }

    private TlvDecoder(short tag, byte[] input, int offset, int length) {
        if (input == null || length == 0) {
            throw new IllegalStateException(KeyUtil.tagMessage(tag, "input array is NULL or EMPTY. tag = "));
        }
        // The buffer wraps the caller's array rather than copying it, so later reads and clear act
        // on that same array.
        this.buffer = ByteBuffer.wrap(input, offset, length).order(ByteOrder.LITTLE_ENDIAN);
        short decodedTag = this.buffer.getShort();
        if (decodedTag != tag) {
            throw new IllegalStateException(KeyUtil.mismatchMessage("cannot decode tag. decodedTag = ", (int) decodedTag, (int) tag, ", tag = "));
        }
        short decodedLength = this.buffer.getShort();
        // The stated length excludes the 4 header bytes. For example, a 10-byte input must start
        // with the expected tag followed by a length of 6.
        if (decodedLength != length - 4) {
            throw new IllegalStateException(KeyUtil.mismatchMessage("length mismatch. decodedLength = ", (int) decodedLength, length - 4, ", length - 4 = "));
        }
    }

    /**
     * Overwrites the whole backing array with zeros, not only the wrapped range, then resets
     * position and limit. Because the array is shared, the caller's input is zeroed too.
     */
    public void clear() {
        if (this.buffer != null) {
            this.buffer.clear();
            if (this.buffer.hasArray()) {
                byte[] array = this.buffer.array();
                if (array != null) {
                    this.buffer.put(new byte[array.length]);
                }
            }
            this.buffer.clear();
        }
    }

    public byte getByte() {
        return this.buffer.get();
    }

    public short getCurTag() {
        return this.curTag;
    }

    /**
     * Copies one complete element, including its 4-byte header, and records its tag in curTag. If
     * the stated length runs past the buffer limit, position throws, and that is rethrown as
     * IllegalStateException.
     */
    public byte[] getTlv() {
        int begin = this.buffer.position();
        this.curTag = this.buffer.getShort();
        short length = this.buffer.getShort();
        int end = begin + 4 + length;
        byte[] output = Arrays.copyOfRange(this.buffer.array(), begin, end);
        try {
            this.buffer.position(end);
            return output;
        } catch (IllegalArgumentException e) {
            throw new IllegalStateException(KeyUtil.mismatchMessage("Tlv length is mismatch. position = ", begin, (int) length, ", length = "), e);
        }
    }

    public short getUint16() {
        return this.buffer.getShort();
    }

    public int getUint32() {
        return this.buffer.getInt();
    }

    public long getUint64() {
        return this.buffer.getLong();
    }

    public byte[] getValue() {
        byte[] array = this.buffer.array();
        ByteBuffer byteBuffer = this.buffer;
        return Arrays.copyOfRange(array, byteBuffer.position(), this.buffer.remaining() + this.buffer.position());
    }

    /**
     * Peeks at the next tag and restores the position, so it consumes nothing before a following
     * getTlv.
     */
    public boolean isTag(short tag) {
        if (2 > this.buffer.remaining()) {
            return false;
        }
        int position = this.buffer.position();
        short actualTag = this.buffer.getShort();
        this.buffer.position(position);
        if (tag == actualTag) {
            return true;
        }
        return false;
    }
}
