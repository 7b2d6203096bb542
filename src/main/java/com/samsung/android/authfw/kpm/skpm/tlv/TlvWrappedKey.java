package com.samsung.android.authfw.kpm.skpm.tlv;

import com.samsung.android.authfw.crosscuttingconcern.tlv.Tlv;
import com.samsung.android.authfw.crosscuttingconcern.tlv.TlvDecoder;
import com.samsung.android.authfw.crosscuttingconcern.tlv.TlvEncoder;

/**
 * Wrapped Key tlv object.
 */
public class TlvWrappedKey implements Tlv {
    private static final short sTag = 0x2904;
    private final byte[] wrappedKey;

    /**
     * Keeps the array the caller passed to newBuilder(); nothing in this class copies it.
     */
    private TlvWrappedKey(Builder builder) {
        this.wrappedKey = Builder.extractWrappedKey(builder);
    }

    /**
     * Creates a new instance of TlvWrappedKey using parameter bytes.
     *
     * @param bytes bytes to build the TlvWrappedKey object
     */
    public TlvWrappedKey(byte[] bytes) {
        // Bytes decoded here skip validate(), so an empty wrapped key read from input is kept.
        this.wrappedKey = TlvDecoder
                .newDecoder(sTag, bytes)
                .getValue();
    }

    /**
     * creates a Builder object of type Builder.
     *
     * @param wrappedKey value to be setted in returned Builder object
     * @return newly created builder object
     */
    public static Builder newBuilder(byte[] wrappedKey) {
        return new Builder(wrappedKey);
    }

    @Override
    public byte[] encode() {
        return TlvEncoder
                .newEncoder(sTag)
                .putValue(wrappedKey)
                .encode();
    }

    /**
     * Getter method.
     * 
     * @return wrappedKey
     */
    public byte[] getWrappedKey() {
        // Returns the held array itself, so changes made through it alter later encode() output.
        return wrappedKey;
    }

    @Override
    public String toString() {
        // The object contains hidden field
        return "hidden field";
    }

    @Override
    public void validate() {
        // Null and zero-length arrays are both rejected; any non-empty content passes.
        if (this.wrappedKey == null || this.wrappedKey.length == 0) {
            throw new IllegalArgumentException("wrappedKey is invalid");
        }
    }

    /**
     * Builder object.
     */
    public static final class Builder {
        private final byte[] wrappedKey;

        private Builder(byte[] wrappedKey) {
            this.wrappedKey = wrappedKey;
        }

        private static byte[] extractWrappedKey(Builder builder) {
            return builder.wrappedKey;
        }

        /**
         * Build a TlvWrappedKey object.
         * 
         * @return newly created TlvWrappedKey object
         */
        public TlvWrappedKey build() {
            TlvWrappedKey tlvWrappedKey
                    = new TlvWrappedKey(this);
            // Validation runs before the object is returned, so build() throws
            // IllegalArgumentException instead of producing an empty wrapped key.
            tlvWrappedKey.validate();
            return tlvWrappedKey;
        }
    }
}
