/*
 * Builds one TLV in a fixed 8192-byte little-endian buffer. The tag is written first and two bytes
 * are reserved for the length. Values are then appended in call order, and encode writes the
 * length into the reserved slot.
 */
package com.samsung.android.authfw.common.tz.tlv;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class TlvEncoder {
    private ByteBuffer       buffer;

    private TlvEncoder(short tag) {
        this.buffer = ByteBuffer.allocate(8192).order(ByteOrder.LITTLE_ENDIAN);

        // Moving to position 4 skips the length slot that encode fills in later.
        this.buffer.putShort(tag);
        ((Buffer) this.buffer).position(4);
    }

    public static TlvEncoder newEncoder(short tag) {
        return new TlvEncoder(tag);
    }

    /**
     * The length counts everything after the 4-byte header: after a 6-byte nested TLV is appended,
     * the position is 10 and the value 6 is written at index 2. The length is written at a fixed
     * index, so calling encode again gives the same bytes.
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

    public TlvEncoder putValue(byte[] value) {
        this.buffer.put(value);
        return this;
    }
}
