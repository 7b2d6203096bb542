/*
 * Builds one little-endian TLV element. The tag is written first and two bytes are left for the
 * length. Callers append the value through chained put calls, and encode fills in the length and
 * returns a copy of the written bytes.
 */
package com.sec.android.fido.uaf.message.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class TlvEncoder {

    private ByteBuffer buffer;

    private TlvEncoder(short tag) {
        // The buffer is fixed at 8192 bytes, and writing past it throws BufferOverflowException.
        buffer = ByteBuffer.allocate(8192).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort(tag);
        // Skips bytes 2 and 3, which encode fills in later.
        buffer.position(4);
    }

    public byte[] encode() {
        // The length excludes the 4 header bytes. For example, after a single putUint32 the
        // position is 8 and 4 is stored.
        short valueLength = (short) (buffer.position() - 2 - 2);

        // An absolute put leaves the position unchanged, so more values can be appended and encode
        // called again.
        buffer.putShort(2, valueLength);

        return Arrays.copyOfRange(buffer.array(), 0, buffer.position());
    }

    public TlvEncoder putByte(byte data) {
        buffer.put(data);
        return this;
    }

    public TlvEncoder putBytes(byte[] data) {
        buffer.put(data);
        return this;
    }

    public TlvEncoder putUint16(short data) {
        buffer.putShort(data);
        return this;
    }

    public TlvEncoder putUint32(int data) {
        buffer.putInt(data);
        return this;
    }

    public TlvEncoder putValue(byte[] value) {
        buffer.put(value);
        return this;
    }

    public static TlvEncoder newEncoder(short tag) {
        return new TlvEncoder(tag);
    }
}
