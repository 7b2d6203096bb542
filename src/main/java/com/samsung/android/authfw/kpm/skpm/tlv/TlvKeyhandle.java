package com.samsung.android.authfw.kpm.skpm.tlv;

import com.samsung.android.authfw.crosscuttingconcern.tlv.Tlv;
import com.samsung.android.authfw.crosscuttingconcern.tlv.TlvDecoder;
import com.samsung.android.authfw.crosscuttingconcern.tlv.TlvEncoder;

/**
 * Tlv holding a key handle as raw bytes.
 */
public class TlvKeyhandle implements Tlv {
    private static final short sTag = 0x2901;
    private final byte[] keyhandle;

    /**
     * Keeps the array the caller handed to newBuilder(); nothing in this class copies it.
     */
    private TlvKeyhandle(Builder builder) {
        this.keyhandle = Builder.extractKeyhandle(builder);
    }

    /**
     * Creates a new instance of TlvKeyHandle using parameter bytes.
     *
     * @param bytes bytes to build the TlvKeyHandle object
     */
    public TlvKeyhandle(byte[] bytes) {
        // Bytes decoded here skip validate(), so an empty key handle read from input is accepted.
        this.keyhandle = TlvDecoder
                .newDecoder(sTag, bytes)
                .getValue();
    }

    /**
     * Creates a Builder object of type Builder.
     *
     * @param keyhandle value to be setted in returned Builder object
     * @return newly created builder object
     */
    public static Builder newBuilder(byte[] keyhandle) {
        return new Builder(keyhandle);
    }

    @Override
    public byte[] encode() {
        return TlvEncoder
                .newEncoder(sTag)
                .putValue(keyhandle)
                .encode();
    }

    /**
     * Returns the held array itself, so changes made through it show up in later encode() output.
     */
    public byte[] getKeyhandle() {
        return keyhandle;
    }

    @Override
    public String toString() {
        // The key handle content is not exposed.
        return "hidden field";
    }

    @Override
    public void validate() {
        // Null and zero-length arrays are both rejected; any non-empty content passes.
        if (this.keyhandle == null || this.keyhandle.length == 0) {
            throw new IllegalArgumentException("Keyhandle is invalid");
        }
    }

    /**
     * Builder object.
     */
    public static final class Builder {
        private final byte[] keyhandle;

        private Builder(byte[] keyhandle) {
            this.keyhandle = keyhandle;
        }

        private static byte[] extractKeyhandle(Builder builder) {
            return builder.keyhandle;
        }

        /**
         * Creates a TlvKeyhandle object.
         * 
         * @return newly created TlvKeyhandle object
         */
        public TlvKeyhandle build() {
            TlvKeyhandle tlvKeyhandle = new TlvKeyhandle(this);
            tlvKeyhandle.validate();
            return tlvKeyhandle;
        }
    }
}
