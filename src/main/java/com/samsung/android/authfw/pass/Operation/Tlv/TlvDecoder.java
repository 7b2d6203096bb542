/*
 * Parses one little-endian TLV whose header is a 2-byte tag followed by a 2-byte body length, and
 * checks both against the expected tag and the input size when it is created. The buffer then sits
 * at the start of the body. Callers either copy the whole body with getValue, or walk nested TLVs
 * with getTlv and use isTag to peek at the next tag.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class TlvDecoder {
    private short curTag;
    private ByteBuffer buffer;

    private TlvDecoder(short tag, byte[] input, int offset, int size) {
        if (input == null || size == 0) {
            throw new IllegalStateException("input array is NULL or EMPTY. tag = " + tag);
        }
        this.buffer = ByteBuffer.wrap(input, offset, size).order(ByteOrder.LITTLE_ENDIAN);
        short decodedTag = this.buffer.getShort();
        if (decodedTag != tag) {
            throw new IllegalStateException("cannot decode tag. decodedTag = " + decodedTag + ", tag = " + tag);
        }
        short decodedLength = this.buffer.getShort();
        // The length is read as a signed short and must equal size minus 4, so a 10-byte input
        // must declare 6, and only bodies of 0 to 32767 bytes can match.
        if (decodedLength != size - 4) {
            throw new IllegalStateException("length mismatch. decodedLength = " + decodedLength + ", length - 4 = " + (size - 4));
        }
    }

    public static TlvDecoder newDecoder(short tag, byte[] input) {
        return newDecoder(tag, input, 0, input.length);
    }

    public static TlvDecoder newDecoder(short tag, byte[] input, int offset, int size) {
        return new TlvDecoder(tag, input, offset, size);
    }

    public short getCurTag() {
        return this.curTag;
    }

    public byte getByte() {
        return this.buffer.get();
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
        int position = this.buffer.position();
        return Arrays.copyOfRange(array, position, this.buffer.remaining() + position);
    }

    public byte[] getTlv() {
        int startPosition = this.buffer.position();
        this.curTag = this.buffer.getShort();
        short tlvLength = this.buffer.getShort();
        // endPosition covers the nested header plus its body; for example, start 4 with length 3
        // gives 11. The copy keeps that header so it can go to another decoder, and an end past
        // the limit surfaces as IllegalStateException.
        int endPosition = startPosition + 4 + tlvLength;
        byte[] result = Arrays.copyOfRange(this.buffer.array(), startPosition, endPosition);
        try {
            ((Buffer) this.buffer).position(endPosition);
            return result;
        } catch (IllegalArgumentException e) {
            throw new IllegalStateException("Tlv length is mismatch. position = " + startPosition + ", length = " + tlvLength, e);
        }
    }

    public boolean isTag(short expectedTag) {
        boolean match = false;
        // Fewer than 2 bytes left means no tag can follow, so optional-field checks return false
        // at the end of input instead of throwing.
        if (2 <= this.buffer.remaining()) {
            int position = this.buffer.position();
            if (expectedTag == this.buffer.getShort()) {
                match = true;
            }
            ((Buffer) this.buffer).position(position);
        }
        return match;
    }
}
