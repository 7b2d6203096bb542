/*
 * Builds and parses a command element holding two mandatory nested children, a wrapped key
 * followed by a Drk key handle, under a fixed outer tag. Output from the Builder is validated on
 * build, while the byte-array constructor decodes in encode's order without validating. Both
 * children are written on every encode, so each must be non-null by then.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvSaSignUpCommand implements Tlv {
    private static final short sTag = (short) 0x3511;

    private final TlvWrappedKey tlvWrappedKek;
    private final TlvDrkKeyHandle tlvDrkKeyHandle;

    private TlvSaSignUpCommand(Builder builder) {
        tlvWrappedKek = builder.tlvWrappedKek;
        tlvDrkKeyHandle = builder.tlvDrkKeyHandle;
    }

    public static final class Builder {
        private final TlvWrappedKey tlvWrappedKek;
        private final TlvDrkKeyHandle tlvDrkKeyHandle;

        /**
         * This constructor is private, so newBuilder is the entry point, and it passes its
         * arguments through unchanged and in the same order.
         */
        private Builder(TlvWrappedKey tlvWrappedKek, TlvDrkKeyHandle drkKeyHandle) {
            this.tlvWrappedKek = tlvWrappedKek;
            this.tlvDrkKeyHandle = drkKeyHandle;
        }

        public TlvSaSignUpCommand build() {
            TlvSaSignUpCommand tlvSaSignUpCommand = new TlvSaSignUpCommand(this);
            tlvSaSignUpCommand.validate();
            return tlvSaSignUpCommand;
        }
    }

    /**
     * The wrapped key is read before the Drk key handle, mirroring encode, and the two calls must
     * stay in this order.
     */
    public TlvSaSignUpCommand(byte[] value) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, value);
        tlvWrappedKek = new TlvWrappedKey(decoder.getTlv());
        tlvDrkKeyHandle = new TlvDrkKeyHandle(decoder.getTlv());
    }

    public static Builder newBuilder(TlvWrappedKey tlvWrappedKek, TlvDrkKeyHandle drkKeyHandle) {
        return new Builder(tlvWrappedKek, drkKeyHandle);
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(tlvWrappedKek.encode());
        encoder.putValue(tlvDrkKeyHandle.encode());
        return encoder.encode();
    }

    public TlvDrkKeyHandle getTlvDrkKeyHandle() {
        return tlvDrkKeyHandle;
    }

    public TlvWrappedKey getTlvWrappedKek() {
        return tlvWrappedKek;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        // Both children must be non-null and pass their own validate. The wrapped key is checked
        // first, so it is the one reported when both are missing.
        if (tlvWrappedKek == null) {
            throw new IllegalArgumentException("tlvWrappedKek is null");
        }
        tlvWrappedKek.validate();

        if (tlvDrkKeyHandle == null) {
            throw new IllegalArgumentException("tlvDrkKeyHandle is null");
        }
        tlvDrkKeyHandle.validate();
    }
}
