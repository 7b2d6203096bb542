/*
 * Builds one tag-length-value element in a fixed 9216-byte little-endian buffer: the tag goes in
 * bytes 0-1, bytes 2-3 are kept for the length, and every put appends to the value from byte 4.
 * Writing past 9216 bytes raises BufferOverflowException.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class TlvEncoder {
    private ByteBuffer buffer = ByteBuffer.allocate(9216);

    private TlvEncoder(short tag) {
        this.buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.buffer.putShort(tag);
        // skip the 2-byte length field, filled in by encode()
        ((Buffer) this.buffer).position(4);
    }

    public static TlvEncoder newEncoder(short tag) {
        return new TlvEncoder(tag);
    }

    /**
     * The length is the count of value bytes, written at byte 2 without moving the position; for
     * example, a 5-byte value leaves the position at 9, stores length 5 and returns 9 bytes.
     */
    public byte[] encode() {
        short length = (short) (this.buffer.position() - 4);
        this.buffer.putShort(2, length);
        return Arrays.copyOfRange(this.buffer.array(), 0, this.buffer.position());
    }

    public TlvEncoder putByte(byte value) {
        this.buffer.put(value);
        return this;
    }

    public TlvEncoder putBytes(byte[] value) {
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

    public TlvEncoder putValue(byte[] data) {
        this.buffer.put(data);
        return this;
    }
}
