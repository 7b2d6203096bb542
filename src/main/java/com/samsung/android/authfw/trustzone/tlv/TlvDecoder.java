/*
 * Reads little-endian tag-length-value bytes. Construction checks the outer 2-byte tag and 2-byte
 * length against the given slice, and the buffer position then walks the value. Callers either
 * take the whole value with getValue, or step through nested records by peeking with isTag and
 * consuming with getTlv, which records each nested tag in curTag. Every read advances the one
 * shared position, so calls must follow the byte layout in order.
 */
package com.samsung.android.authfw.trustzone.tlv;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class TlvDecoder {
    public static TlvDecoder newDecoder(short tag, byte[] arr, int offset, int length) {
        return new TlvDecoder(tag, arr, offset, length);
    }

    public static TlvDecoder newDecoder(short tag, byte[] arr) {
        return newDecoder(tag, arr, 0, arr.length);
    }

    private ByteBuffer buffer;
    private short curTag;

    /**
     * Example: a 7-byte slice whose length field reads 3 passes. A length field of 4 throws,
     * because only 3 bytes follow the header.
     */
    private TlvDecoder(short tag, byte[] arr, int offset, int length) {
        if (arr == null || length == 0) {
            throw new IllegalStateException("input array is NULL or EMPTY. tag = " + tag);
        }

        buffer = ByteBuffer.wrap(arr, offset, length).order(ByteOrder.LITTLE_ENDIAN);

        short decodedTag = buffer.getShort();
        if (decodedTag != tag) {
            throw new IllegalStateException("cannot decode tag. decodedTag = " + decodedTag + ", tag = " + tag);
        }
        short decodedLength = buffer.getShort();
        if (decodedLength != length - 2 - 2) {
            throw new IllegalStateException("length mismatch. decodedLength = " + decodedLength + ", length - 4 = " + (length - 2 - 2));
        }
    }

    /**
     * ByteBuffer.wrap shares the caller's array, so this zeroes that whole array. It then resets
     * position and limit to the full capacity.
     */
    public void clear() {
        if (buffer != null) {
            ((Buffer) buffer).clear();
            if (buffer.hasArray() && buffer.array() != null) {
                buffer.put(new byte[buffer.array().length]);
            }
            ((Buffer) buffer).clear();
        }
    }

    public byte getByte() {
        return buffer.get();
    }

    public short getCurTag() {
        return curTag;
    }

    /**
     * Example: at position 4 with a nested length of 2, this copies bytes 4 up to 10 (header plus
     * value) and moves the position to 10. A target past the limit is rethrown as
     * IllegalStateException.
     */
    public byte[] getTlv() {
        int position = buffer.position();
        curTag = buffer.getShort();
        short length = buffer.getShort();
        byte[] b = Arrays.copyOfRange(buffer.array(), position, position + 2 + 2 + length);
        try {
            ((Buffer) buffer).position(position + 4 + length);
        } catch (IllegalArgumentException e) {
            throw new IllegalStateException("Tlv length is mismatch. position = " + position + ", length = " + length, e);
        }
        return b;
    }

    /**
     * Reads are signed Java types, so a stored 0xFFFF comes back as -1.
     */
    public short getUint16() {
        return buffer.getShort();
    }

    public int getUint32() {
        return buffer.getInt();
    }

    public long getUint64() {
        return buffer.getLong();
    }

    /**
     * Copies from the current position to the limit, which is the unread rest of the slice. The
     * position does not move.
     */
    public byte[] getValue() {
        return Arrays.copyOfRange(buffer.array(), buffer.position(), buffer.position() + buffer.remaining());
    }

    /**
     * Peeks and restores the position. It returns false when fewer than 2 bytes remain, which ends
     * the callers' collection loops.
     */
    public boolean isTag(short tag) {
        boolean b = false;
        if (2 <= buffer.remaining()) {
            int position = buffer.position();
            if (tag == buffer.getShort()) b = true;
            ((Buffer) buffer).position(position);
        }
        return b;
    }
}
