/*
 * Builds one little-endian TLV in a fixed buffer. The constructor writes the tag and skips the
 * length slot, the put methods append fields in call order, and encode back-fills the length and
 * returns a copy of the bytes written so far. encode leaves the position unchanged, so puts after
 * it extend the same TLV.
 */
package com.samsung.android.authfw.crosscuttingconcern.tlv;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class TlvEncoder {
    private ByteBuffer buffer;

    public static TlvEncoder newEncoder(short tag) {
        return new TlvEncoder(tag);
    }

    // Writes the tag and leaves room for the 2-byte length filled in by encode().
    private TlvEncoder(short tag) {
        // The capacity is fixed, so writing past 8192 bytes throws BufferOverflowException.
        this.buffer = ByteBuffer.allocate(8192).order(ByteOrder.LITTLE_ENDIAN);
        this.buffer.putShort(tag);
        this.buffer.position(4);
    }

    public byte[] encode() {
        // The value length excludes the 4-byte header; after one putUint32 and one putUint16 the
        // position is 10, giving a length of 6.
        short length = (short) (this.buffer.position() - 4);
        // The absolute put writes the length at index 2 without moving the position, so the copy
        // still ends after the last value byte.
        this.buffer.putShort(2, length);
        return Arrays.copyOfRange(this.buffer.array(), 0, this.buffer.position());
    }

    public TlvEncoder putByte(byte value) {
        this.buffer.put(value);
        return this;
    }

    public TlvEncoder putUint16(short value) {
        this.buffer.putShort(value);
        return this;
    }

    public TlvEncoder putUint32(int value) {
        this.buffer.putInt(value);
        return this;
    }

    public TlvEncoder putUint64(long value) {
        this.buffer.putLong(value);
        return this;
    }

    public TlvEncoder putBytes(byte[] array) {
        this.buffer.put(array);
        return this;
    }

    public TlvEncoder putValue(byte[] value) {
        this.buffer.put(value);
        return this;
    }
}
