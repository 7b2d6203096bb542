package com.samsung.android.authfw.trustzone.tlvattkey;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * TLV encoder
 */
public class TlvEncoder {
    /**
     * The limit covers tag, length and value together, so at most 10237 value bytes fit. Writing
     * past it throws BufferOverflowException.
     */
    private final int MAX_BUFFER_SIZE = 10240;
    private final int TAG_SIZE = 1;
    /**
     * The length is a 2-byte little-endian field that follows the 1-byte tag.
     */
    private final int LENGTH_SIZE = 2;

    private ByteBuffer buffer;

    private TlvEncoder(byte tag) {
        buffer = ByteBuffer.allocate(MAX_BUFFER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(tag);
        // Skips the length field. Its value is only known once all values are written, and
        // encode() fills it in.
        buffer.position(TAG_SIZE + LENGTH_SIZE);
    }

    /**
     * Create a new TlvEncoder object.
     *
     * @param tag Specify the tag of this TLV.
     * @return New TLV encoder.
     */
    public static TlvEncoder newEncoder(byte tag) {
        return new TlvEncoder(tag);
    }

    /**
     * Encoding the TLV data.
     *
     * @return The encoded byte array
     */
    public byte[] encode() {
        // set length
        short valueLength = (short) (buffer.position() - TAG_SIZE - LENGTH_SIZE);
        // Absolute putShort does not move the position, so the returned copy still ends after the
        // last value. For example, tag 0x0F with one putUint32 leaves position 7, length 4, and
        // output 0F 04 00 followed by 4 value bytes.
        buffer.putShort(TAG_SIZE, valueLength);

        return Arrays.copyOfRange(buffer.array(), 0, buffer.position());
    }

    /**
     * Encoding a byte value.
     *
     * <pre>
     * Value structure:
     *  byte(byteValue)
     * </pre>
     * @param byteValue Byte value to encode.
     * @return this TLV encoder.
     */
    public TlvEncoder putByte(byte byteValue) {
        buffer.put(byteValue);
        return this;
    }

    /**
     * Encoding a byte array.
     *
     * <pre>
     * Value structure:
     *  byte[](valueBytes)
     * </pre>
     *
     * @param valueBytes Byte array to encode.
     * @return this TLV encoder.
     */
    public TlvEncoder putBytes(byte[] valueBytes) {
        buffer.put(valueBytes);
        return this;
    }

    /**
     * Encoding a uint16_t value.
     *
     * <pre>
     * Value structure:
     *  uint16_t:16(uInt16Value)
     * </pre>
     *
     * @param uint16Value uint16_t value to encode.
     * @return this TLV encoder.
     */
    public TlvEncoder putUint16(short uint16Value) {
        // All multi-byte values are little-endian. The uint types are written as their signed Java
        // bit pattern.
        buffer.putShort(uint16Value);
        return this;
    }

    /**
     * Encoding a uint32_t value.
     *
     * <pre>
     * Value structure:
     *  uint32_t:32(uInt32Value)
     * </pre>
     *
     * @param uint32Value uint32_t value to encode.
     * @return this TLV encoder.
     */
    public TlvEncoder putUint32(int uint32Value) {
        buffer.putInt(uint32Value);
        return this;
    }

    /**
     * Encoding a uint64_t value.
     *
     * <pre>
     * Value structure:
     *  uint64_t(uInt64Value)
     * </pre>
     *
     * @param uint64Value uint64_t value to encode.
     * @return this TLV encoder.
     */
    public TlvEncoder putUint64(long uint64Value) {
        buffer.putLong(uint64Value);
        return this;
    }

    /**
     * Encoding a TLV value.
     *
     * <pre>
     * Value structure:
     *  byte[](value)
     * </pre>
     * @param value Encoded TLV to put.
     * @return this TLV encoder.
     */
    public TlvEncoder putValue(byte[] value) {
        // Copies the bytes as given, with no length prefix of their own.
        buffer.put(value);
        return this;
    }
}
