/*
 * Reads a little-endian tag-length-value structure. The constructor checks the outer 2-byte tag
 * and the 2-byte length against the input. The get methods then consume the value in order from
 * one shared buffer position. getTlv splits off one nested element at a time and records its tag
 * in curTag, while getValue copies all bytes left without moving the position.
 */
package com.sec.android.fido.uaf.message.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class TlvDecoder {

    private short curTag;
    private ByteBuffer buffer;

    private TlvDecoder(short tag, byte[] buffer, int offset, int length) {
        // Null or zero-length input is rejected here. Inputs of 1 to 3 bytes fail instead inside
        // getShort.
        if (buffer == null || length == 0) {
            throw new IllegalStateException(
                    "input array is NULL or EMPTY. tag = " + tag
            );
        }

        // wrap keeps the whole array as backing store, with position at offset and limit at offset
        // + length.
        this.buffer = ByteBuffer.wrap(buffer, offset, length).order(ByteOrder.LITTLE_ENDIAN);

        int decodedTag = this.buffer.getShort();

        if (decodedTag != tag) {
            throw new IllegalStateException(
                    "cannot decode tag. decodedTag = " + decodedTag + ", tag = " + tag
            );
        }

        int decodedLength = this.buffer.getShort();
        // The declared length must equal exactly the bytes after the 4-byte header. For example, a
        // 10-byte input must declare 6.
        int actualLength = length - 2 - 2;

        if (decodedLength != actualLength) {
            throw new IllegalStateException(
                    "length mismatch. decodedLength = " + decodedLength + ", length - 4 = " + actualLength
            );
        }
    }

    public byte getByte() {
        return buffer.get();
    }

    public short getCurTag() {
        return curTag;
    }

    public byte[] getTlv() {
        // pos is taken before reading, so the copy includes the element's own 4-byte header.
        final int pos = buffer.position();

        curTag = buffer.getShort();

        int length = buffer.getShort();
        // For example, at position 4 with length 3, the element spans bytes 4 to 10 and nextPos is
        // 11.
        int nextPos = pos + 2 + 2 + length;

        // Uses array indices directly, which match buffer positions because wrap keeps the whole
        // array.
        byte[] tlv = Arrays.copyOfRange(buffer.array(), pos, nextPos);

        try {
            // position throws IllegalArgumentException when nextPos lies beyond the limit. It is
            // rethrown as IllegalStateException, like the constructor's errors.
            buffer.position(nextPos);
        } catch (IllegalArgumentException e) {
            throw new IllegalStateException("Tlv length is mismatch. position = " + pos + ", length = " + length, e);
        }

        return tlv;
    }

    public short getUint16() {
        return buffer.getShort();
    }

    public int getUint32() {
        return buffer.getInt();
    }

    public byte[] getValue() {

        byte[] array = buffer.array();
        int from = buffer.position();
        // position + remaining equals the limit, so the copy stops at the end of the outer
        // element.
        int to = buffer.position() + buffer.remaining();

        return Arrays.copyOfRange(array, from, to);
    }

    public static TlvDecoder newDecoder(short tag, byte[] buffer, int offset, int length) {
        return new TlvDecoder(tag, buffer, offset, length);
    }

    public static TlvDecoder newDecoder(short tag, byte[] buffer) {
        return newDecoder(tag, buffer, 0, buffer.length);
    }
}
