/*
 * Reads one tagged element from a byte range. The constructor checks the outer header, and the
 * getters then consume the body in order through one shared little-endian ByteBuffer whose
 * position each call advances. getTlv() pulls out nested elements whole, the getUintNN methods
 * read fixed-width numbers, and getValue() copies whatever is left without moving the position.
 */
package com.samsung.android.authfw.trustzone.tlv_common;

import util.KeyUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class TlvDecoder {
    private short curTag;
    private ByteBuffer buffer;

    public static TlvDecoder newDecoder(short tag, byte[] array, int offset, int length) {
        return new TlvDecoder(tag, array, offset, length);
    }

    public static TlvDecoder newDecoder(short tag, byte[] array) {
        return newDecoder(tag, array, 0, array.length);
    }

    private TlvDecoder(short tag, byte[] array, int offset, int length) {
        if (null == array || 0 == length)
            throw new IllegalStateException(KeyUtil.tagMessage(tag, "input array is NULL or EMPTY. tag = "));

        // wrap keeps the caller's array as the backing store with absolute indexes, so array() and
        // position() below index that array directly; for example, offset 3 and length 8 start
        // reading at index 3.
        buffer = ByteBuffer.wrap(array, offset, length).order(ByteOrder.LITTLE_ENDIAN);

        short decodedTag = buffer.getShort();
        if (decodedTag != tag)
            throw new IllegalStateException(
                KeyUtil.mismatchMessage("cannot decode tag. decodedTag = ", decodedTag, tag, ", tag = "));

        short decodedLength = buffer.getShort();
        // For a 10-byte input the length field must read 6, because the 4 header bytes are not
        // counted.
        if (decodedLength != length - 4)
            throw new IllegalStateException(
                KeyUtil.mismatchMessage("length mismatch. decodedLength = ", decodedLength, length - 4, ", length - 4 = "));
    }

    public byte getByte() { return buffer.get(); }

    public short getCurTag() { return curTag; }

    /**
     * Returns a copy of the next nested element including its 4-byte header, records its tag in
     * curTag, and moves past it; an end position beyond the limit is rethrown as
     * IllegalStateException.
     */
    public byte[] getTlv() {
        int position = buffer.position();

        curTag = buffer.getShort(); // Tag

        short length = buffer.getShort(); // Length
        byte[] tlv = Arrays.copyOfRange(buffer.array(), position, position + 4 + length); // Tag,Length,and Value
        try {
            ((Buffer) buffer).position(position + 4 + length); // Jump Tag (2B) and Length(2B)
        } catch (IllegalArgumentException e) {
            throw new IllegalStateException(
                KeyUtil.mismatchMessage("Tlv length is mismatch. position = ", position, length,", length = "), e);
        }

        return tlv;
    }

    public short getUint16() { return buffer.getShort(); }

    public int getUint32() { return buffer.getInt(); }

    public long getUint64() { return buffer.getLong(); }

    public byte[] getValue() {
        byte[] array = buffer.array();

        int position = buffer.position();

        int length = buffer.remaining();

        return Arrays.copyOfRange(array, position, position + length);
    }

    /**
     * Peeks at the next tag without consuming it, and returns false when fewer than 2 bytes
     * remain.
     */
    public boolean isTag(short tag) {
        boolean result = false;

        if (2 <= buffer.remaining()) {
            int position = buffer.position();

            result = tag == buffer.getShort();

            ((Buffer) buffer).position(position);
        }

        return result;
    }
}
