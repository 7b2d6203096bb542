/*
 * Models a command message holding a single required key-handle element under the command's own
 * tag; it can be built with validation through the Builder or decoded from bytes, and encode()
 * writes the same single element the decoding constructor reads.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvKmxPreRecoverCredentialCommand implements Tlv {
    private static final short sTag = (short) 0x3532;

    private final TlvDrkKeyHandle tlvDrkKeyHandle;

    private TlvKmxPreRecoverCredentialCommand(Builder builder) {
        tlvDrkKeyHandle = builder.tlvDrkKeyHandle;
    }

    /**
     * Reads exactly one element from the decoder; validate() is not called here, unlike in
     * build().
     */
    public TlvKmxPreRecoverCredentialCommand(byte[] tlv) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, tlv);
        tlvDrkKeyHandle = new TlvDrkKeyHandle(decoder.getTlv());
    }

    public static Builder newBuilder(TlvDrkKeyHandle tlvDrkKeyHandle) {
        return new Builder(tlvDrkKeyHandle);
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(tlvDrkKeyHandle.encode());
        return encoder.encode();
    }

    public TlvDrkKeyHandle getTlvDrkKeyHandle() {
        return tlvDrkKeyHandle;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        if (tlvDrkKeyHandle == null) {
            throw new IllegalArgumentException("tlvDrkKeyHandle is null");
        }
        tlvDrkKeyHandle.validate();
    }

    public static final class Builder {
        private final TlvDrkKeyHandle tlvDrkKeyHandle;

        private Builder(TlvDrkKeyHandle tlvDrkKeyHandle) {
            this.tlvDrkKeyHandle = tlvDrkKeyHandle;
        }

        /**
         * Throws IllegalArgumentException from validate() when the handle given to newBuilder was
         * null.
         */
        public TlvKmxPreRecoverCredentialCommand build() {
            TlvKmxPreRecoverCredentialCommand command = new TlvKmxPreRecoverCredentialCommand(this);
            command.validate();
            return command;
        }
    }
}
