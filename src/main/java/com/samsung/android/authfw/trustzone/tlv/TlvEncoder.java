package com.samsung.android.authfw.trustzone.tlv;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Builds one element: a 2-byte little-endian tag, a 2-byte length, then the value. The buffer holds
 * a TlvReadResponse with the largest TlvPlainData (10239 bytes); writing past it throws
 * BufferOverflowException.
 */
public class TlvEncoder {
    private final ByteBuffer buffer = ByteBuffer.allocate(16384).order(ByteOrder.LITTLE_ENDIAN);

    private TlvEncoder(short tag) {
        buffer.putShort(tag);
        // the length is filled in by encode()
        ((Buffer) buffer).position(4);
    }

    public static TlvEncoder newEncoder(short tag) {
        return new TlvEncoder(tag);
    }

    public byte[] encode() {
        buffer.putShort(2, (short) (buffer.position() - 4));
        return Arrays.copyOfRange(buffer.array(), 0, buffer.position());
    }

    /**
     * Zero-fills the buffer, which may hold secret values, and leaves it empty.
     */
    public void clear() {
        Arrays.fill(buffer.array(), (byte) 0);
        ((Buffer) buffer).clear();
    }

    public TlvEncoder putByte(byte value) {
        buffer.put(value);
        return this;
    }

    public TlvEncoder putUint16(short value) {
        buffer.putShort(value);
        return this;
    }

    public TlvEncoder putUint32(int value) {
        buffer.putInt(value);
        return this;
    }

    public TlvEncoder putValue(byte[] value) {
        buffer.put(value);
        return this;
    }
}
