/*
 * Models a command as one tagged TLV value that holds six nested TLVs in a fixed order: user id,
 * device id, timestamp, provision assertion, wrapped key and key handle. Instances come either
 * from the builder or from raw bytes. The builder's build() runs validate() before returning; the
 * byte constructor only parses and does not call validate(). encode() writes the children in the
 * same order the byte constructor reads them, so both must change together.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvSaSignInCommand implements Tlv {
    private final TlvUserId tlvUserId;
    private final TlvDeviceId tlvDeviceId;
    private final TlvTime tlvTimestamp;
    private final TlvProvisionAssertion tlvProvisionAssertion;
    private final TlvWrappedKey tlvWrappedKek;
    private final TlvDrkKeyHandle tlvDrkKeyHandle;

    /**
     * Outer tag used by the decoder in the byte constructor and by the encoder in encode(), so
     * output from encode() carries the tag the byte constructor expects.
     */
    private static final short sTag = 0x3512;

    /**
     * Copies the builder's references as they are; only build() runs validate() afterwards, so
     * this constructor never rejects nulls itself.
     */
    private TlvSaSignInCommand(Builder builder) {
        tlvUserId = builder.tlvUserId;
        tlvDeviceId = builder.tlvDeviceId;
        tlvTimestamp = builder.tlvTimestamp;
        tlvProvisionAssertion = builder.tlvProvisionAssertion;
        tlvWrappedKek = builder.tlvWrappedKek;
        tlvDrkKeyHandle = builder.tlvDrkKeyHandle;
    }

    /**
     * Each getTlv() call takes the next child, so the six reads must stay in encode() order;
     * swapping two lines would hand one field's bytes to another type's constructor.
     */
    public TlvSaSignInCommand(byte[] value) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, value);
        tlvUserId = new TlvUserId(decoder.getTlv());
        tlvDeviceId = new TlvDeviceId(decoder.getTlv());
        tlvTimestamp = new TlvTime(decoder.getTlv());
        tlvProvisionAssertion = new TlvProvisionAssertion(decoder.getTlv());
        tlvWrappedKek = new TlvWrappedKey(decoder.getTlv());
        tlvDrkKeyHandle = new TlvDrkKeyHandle(decoder.getTlv());
    }

    /**
     * All six parts are given at once because the builder has no setters; a null argument is
     * accepted here and rejected later by build().
     */
    public static Builder newBuilder(TlvUserId tlvUserId, TlvDeviceId tlvDeviceId,
            TlvTime tlvTimestamp, TlvProvisionAssertion tlvProvisionAssertion,
            TlvWrappedKey tlvWrappedKek, TlvDrkKeyHandle tlvDrkKeyHandle) {
        return new Builder(tlvUserId, tlvDeviceId, tlvTimestamp, tlvProvisionAssertion,
                tlvWrappedKek, tlvDrkKeyHandle);
    }

    /**
     * Checks the fields in declaration order and stops at the first null with an
     * IllegalArgumentException naming it; each non-null part runs its own validate(), whose
     * exceptions pass through.
     */
    @Override
    public void validate() {
        if (tlvUserId == null) {
            throw new IllegalArgumentException("tlvUserId is null");
        } else tlvUserId.validate();

        if (tlvDeviceId == null) {
            throw new IllegalArgumentException("tlvDeviceId is null");
        } else tlvDeviceId.validate();

        if (tlvTimestamp == null) {
            throw new IllegalArgumentException("tlvTimestamp is null");
        } else {
            tlvTimestamp.validate();
        }

        if (tlvProvisionAssertion == null) {
            throw new IllegalArgumentException("tlvProvisionAssertion is null");
        } else {
            tlvProvisionAssertion.validate();
        }

        if (tlvWrappedKek == null) {
            throw new IllegalArgumentException("tlvWrappedKek is null");
        } else {
            tlvWrappedKek.validate();
        }

        if (tlvDrkKeyHandle == null) {
            throw new IllegalArgumentException("tlvDrkKeyHandle is null");
        } else {
            tlvDrkKeyHandle.validate();
        }
    }

    /**
     * The child order here is the order the byte constructor parses, so the bytes returned decode
     * back into the same fields.
     */
    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(tlvUserId.encode());
        encoder.putValue(tlvDeviceId.encode());
        encoder.putValue(tlvTimestamp.encode());
        encoder.putValue(tlvProvisionAssertion.encode());
        encoder.putValue(tlvWrappedKek.encode());
        encoder.putValue(tlvDrkKeyHandle.encode());
        return encoder.encode();
    }

    /**
     * Returns a fixed text so field contents never show up in string output.
     */
    @Override
    public String toString() {
        return "hidden field";
    }

    public TlvDeviceId getTlvDeviceId() {
        return tlvDeviceId;
    }

    public TlvDrkKeyHandle getTlvDrkKeyHandle() {
        return tlvDrkKeyHandle;
    }

    public TlvProvisionAssertion getTlvProvisionAssertion() {
        return tlvProvisionAssertion;
    }

    public TlvTime getTlvTimestamp() {
        return tlvTimestamp;
    }

    public TlvUserId getTlvUserId() {
        return tlvUserId;
    }

    public TlvWrappedKey getTlvWrappedKek() {
        return tlvWrappedKek;
    }

    /**
     * Holds the six parts captured by newBuilder; the fields are final, so every build() call
     * makes a command with the same part references.
     */
    public static final class Builder {
        private final TlvUserId tlvUserId;
        private final TlvDeviceId tlvDeviceId;
        private final TlvTime tlvTimestamp;
        private final TlvProvisionAssertion tlvProvisionAssertion;
        private final TlvWrappedKey tlvWrappedKek;
        private final TlvDrkKeyHandle tlvDrkKeyHandle;

        private Builder(TlvUserId tlvUserId, TlvDeviceId tlvDeviceId,
                TlvTime tlvTimestamp, TlvProvisionAssertion tlvProvisionAssertion,
                TlvWrappedKey tlvWrappedKek, TlvDrkKeyHandle tlvDrkKeyHandle) {
            this.tlvUserId = tlvUserId;
            this.tlvDeviceId = tlvDeviceId;
            this.tlvTimestamp = tlvTimestamp;
            this.tlvProvisionAssertion = tlvProvisionAssertion;
            this.tlvWrappedKek = tlvWrappedKek;
            this.tlvDrkKeyHandle = tlvDrkKeyHandle;
        }

        /**
         * Validates right after construction, so a missing or invalid part throws and no command
         * is returned.
         */
        public TlvSaSignInCommand build() {
            TlvSaSignInCommand command = new TlvSaSignInCommand(this);
            command.validate();
            return command;
        }
    }
}
