/*
 * Parses little-endian tag-length-value bytes in the layout TlvEncoder writes. A decoder wraps one
 * outer TLV, checking its tag and that its declared length equals the rest of the slice. Callers
 * then read fields in order through getUint16, getUint32, getUint64, getByte, getTlv for nested
 * items and getValue for the remainder. Every read advances one shared ByteBuffer position, so
 * reads must follow the exact field order that was written. isTag lets a caller test the next tag
 * before picking a read, and getTlv records the nested tag for getCurTag.
 */
package com.samsung.android.authfw.crosscuttingconcern.tlv;

import util.KeyUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class TlvDecoder {
    /**
     * Zero until the first getTlv call, then the tag of the last nested TLV it read; isTag does
     * not change it.
     */
    private short curTag;
    private ByteBuffer buffer;

    public static TlvDecoder newDecoder(short tag, byte[] array, int offset, int size) {
        return new TlvDecoder(tag, array, offset, size);
    }

    public static TlvDecoder newDecoder(short tag, byte[] array) {
        return newDecoder(tag, array, 0, array.length);
    }

    // Reads and checks the 2-byte tag and 2-byte length header (little endian).
    private TlvDecoder(short tag, byte[] array, int offset, int size) {
        // An empty slice is rejected here, but a non-empty one shorter than 4 bytes fails in
        // getShort with a BufferUnderflowException instead.
        if (array == null || size == 0) {
            throw new IllegalStateException(KeyUtil.tagMessage(tag, "input array is NULL or EMPTY. tag = "));
        }
        // wrap keeps the whole array as backing store with position set to offset, so the absolute
        // indexes that getValue and getTlv pass to array() stay correct.
        this.buffer = ByteBuffer.wrap(array, offset, size).order(ByteOrder.LITTLE_ENDIAN);
        short decodedTag = this.buffer.getShort();
        if (decodedTag != tag) {
            throw new IllegalStateException(KeyUtil.mismatchMessage("cannot decode tag. decodedTag = ", decodedTag, tag, ", tag = "));
        }
        short decodedLength = this.buffer.getShort();
        // The length counts only the value, so for size 10 the header must hold 6; because it is a
        // signed short, a value longer than 32767 bytes can never match.
        if (decodedLength != size - 4) {
            throw new IllegalStateException(KeyUtil.mismatchMessage("length mismatch. decodedLength = ", decodedLength, size - 4, ", length - 4 = "));
        }
    }

    // Peeks at the next tag without moving the position.
    public boolean isTag(short tag) {
        // Fewer than two bytes left means there is no next tag, so it returns false instead of
        // underflowing.
        if (this.buffer.remaining() < 2) {
            return false;
        }
        int position = this.buffer.position();
        boolean result = tag == this.buffer.getShort();
        this.buffer.position(position);
        return result;
    }

    /**
     * Returns the two bytes as a signed short, so FF FF reads as -1; getUint32 and getUint64 are
     * likewise signed.
     */
    public short getUint16() {
        return this.buffer.getShort();
    }

    public int getUint32() {
        return this.buffer.getInt();
    }

    public long getUint64() {
        return this.buffer.getLong();
    }

    /**
     * Copies from the current position to the limit without moving the position, so later reads
     * still see the same bytes.
     */
    public byte[] getValue() {
        byte[] array = this.buffer.array();
        int start = this.buffer.position();
        int finish = this.buffer.position() + this.buffer.remaining();
        return Arrays.copyOfRange(array, start, finish);
    }

    public byte getByte() {
        return this.buffer.get();
    }

    public short getCurTag() {
        return this.curTag;
    }

    // Returns the next whole TLV, header included, and remembers its tag.
    public byte[] getTlv() {
        // With fewer than 4 bytes left, these header reads throw BufferUnderflowException rather
        // than IllegalStateException.
        int start = this.buffer.position();
        this.curTag = this.buffer.getShort();
        short length = this.buffer.getShort();
        // The length is checked against the bytes left after its own header, so a nested TLV
        // cannot run past the outer limit; with 6 bytes left, a length of 7 is rejected, as is any
        // negative short.
        if (length < 0 || length > this.buffer.remaining()) {
            throw new IllegalStateException(KeyUtil.mismatchMessage("Tlv length is mismatch. position = ", start, length, ", length = "));
        }
        // finish covers the 4-byte header plus the value; for example, start 4 and length 3 give
        // finish 11 and a 7-byte copy.
        int finish = start + 4 + length;
        byte[] tlv = Arrays.copyOfRange(this.buffer.array(), start, finish);
        try {
            this.buffer.position(finish);
            return tlv;
        } catch (IllegalArgumentException e) {
            throw new IllegalStateException(KeyUtil.mismatchMessage("Tlv length is mismatch. position = ", start, length, ", length = "), e);
        }
    }
}
