/*
 * Reads a little-endian TLV. The constructor checks the outer tag and that the two-byte length
 * equals the input length minus the 4 header bytes. The getters then consume nested TLVs or
 * fixed-width values in order from the current position, and isTag lets a caller peek before
 * consuming.
 */
package com.samsung.android.authfw.common.tz.tlv;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class TlvDecoder {
    private ByteBuffer buffer;
    private short      curTag;

    /**
     * For example, a 6-byte input must start with the expected tag followed by length 2; a
     * declared length of 3 throws. Null or zero-length input throws before any wrapping.
     */
    private TlvDecoder(short tag, byte[] array, int offset, int length) {
        if (array == null || length == 0) {
            throw new IllegalStateException("input array is NULL or EMPTY. tag = " + tag);
        }

        // The position starts at offset, and positions are absolute indexes into the backing
        // array; getTlv and getValue copy from that array directly.
        this.buffer = ByteBuffer.wrap(array, offset, length).order(ByteOrder.LITTLE_ENDIAN);

        short decodedTag = this.buffer.getShort();
        if (decodedTag != tag) {
            throw new IllegalStateException("cannot decode tag. decodedTag = " + decodedTag + ", tag = " + tag);
        }

        short decodedLength = this.buffer.getShort();
        if (decodedLength != length - 4) {
            throw new IllegalStateException("length mismatch. decodedLength = " + decodedLength + ", length - 4 = " + (length - 4));
        }
    }

    public static TlvDecoder newDecoder(short tag, byte[] array) {
        return newDecoder(tag, array, 0, array.length);
    }

    public static TlvDecoder newDecoder(short tag, byte[] array, int offset, int length) {
        return new TlvDecoder(tag, array, offset, length);
    }

    public byte getByte() {
        return this.buffer.get();
    }

    public short getCurTag() {
        return this.curTag;
    }

    /**
     * Copies one whole nested TLV, header included, moves past it and records its tag in curTag.
     * For an inner length of 2 starting at position 4, bytes 4 to 9 are returned and the position
     * becomes 10. If the declared length runs past the limit, setting the position fails and this
     * is reported as IllegalStateException.
     */
    public byte[] getTlv() {
        int oldPosition = this.buffer.position();
        short tag = this.buffer.getShort();
        this.curTag = tag;
        short length = this.buffer.getShort();

        int newPosiotion = oldPosition + 4 + length;
        byte[] array = Arrays.copyOfRange(this.buffer.array(), oldPosition, newPosiotion);

        try {
            ((Buffer) this.buffer).position(newPosiotion);
        } catch (IllegalArgumentException e) {
            throw new IllegalStateException("Tlv length is mismatch. position = " + oldPosition + ", length = " + length, e);
        }

        return array;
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

    /**
     * Returns every unread byte without moving the position, which suits a TLV whose value is the
     * rest of the input.
     */
    public byte[] getValue() {
        int first = this.buffer.position();
        int last = this.buffer.position() + this.buffer.remaining();
        return Arrays.copyOfRange(this.buffer.array(), first, last);
    }

    /**
     * Reads the next two bytes and then restores the position, so a caller can test for an
     * optional element before calling getTlv. Fewer than two remaining bytes gives false.
     */
    public boolean isTag(short tag) {
        if (2 > this.buffer.remaining()) {
            return false;
        }

        int oldPosition = this.buffer.position();
        boolean result = (tag == this.buffer.getShort());
        ((Buffer) this.buffer).position(oldPosition);
        return result;
    }
}
