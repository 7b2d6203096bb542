/*
 * Holds the fields of a recovery-key command and converts them to and from a TLV byte form under
 * tag 0x3530. Callers build an instance through newBuilder and the Builder, whose build() runs
 * validate(). They can also parse received bytes with the byte-array constructor, which reads the
 * fields in sequence and does not validate. encode() writes the same sequence the parser reads, so
 * in both directions the two optional assertions sit between the user id and the wrapped key.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvRecoveryKeyCommand implements Tlv {
    /**
     * Outer tag given to both TlvEncoder.newEncoder and TlvDecoder.newDecoder, so output from
     * encode() is parsed back here under the same value.
     */
    private static final short sTag = 0x3530;

    private final TlvUserId tlvUserId;
    /**
     * The two assertion fields are not final because the parsing constructor assigns them only
     * when their tag is found; otherwise they stay null.
     */
    private TlvProvisionAssertion tlvProvisionAssertion;
    private TlvProvisionAssertionPsk tlvProvisionAssertionPsk;
    private final TlvWrappedKey tlvWrappedPkek;
    private final TlvHash tlvKeyHash;
    private final TlvKeyType tlvKeyType;

    /**
     * Copies the builder's references as they are; checking is left to build(), which calls
     * validate() right after this constructor.
     */
    private TlvRecoveryKeyCommand(Builder builder) {
        this.tlvUserId = builder.tlvUserId;
        this.tlvProvisionAssertion = builder.tlvProvisionAssertion;
        this.tlvProvisionAssertionPsk = builder.tlvProvisionAssertionPsk;
        this.tlvWrappedPkek = builder.tlvWrappedPkek;
        this.tlvKeyHash = builder.tlvKeyHash;
        this.tlvKeyType = builder.tlvKeyType;
    }

    /**
     * validate() is not called here, so a message carrying neither assertion is accepted and both
     * assertion getters then return null.
     */
    public TlvRecoveryKeyCommand(byte[] data) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, data);
        // The fields are read in the order encode() writes them: user id, then each assertion
        // only if its tag is the next one, then wrapped key, hash and key type.
        this.tlvUserId = new TlvUserId(decoder.getTlv());
        // Optional provision assertion
        if (decoder.isTag((short) 0x3906)) {
            this.tlvProvisionAssertion = new TlvProvisionAssertion(decoder.getTlv());
        }
        // Optional PSK provision assertion
        if (decoder.isTag((short) 0x2958)) {
            this.tlvProvisionAssertionPsk = new TlvProvisionAssertionPsk(decoder.getTlv());
        }
        // The last three fields are read by position with no tag check, so they must follow the
        // assertions in exactly this order.
        this.tlvWrappedPkek = new TlvWrappedKey(decoder.getTlv());
        this.tlvKeyHash = new TlvHash(decoder.getTlv());
        this.tlvKeyType = new TlvKeyType(decoder.getTlv());
    }

    /**
     * Takes the four mandatory fields; the assertions are added through the Builder setters before
     * build().
     */
    public static Builder newBuilder(TlvUserId tlvUserId,
                                     TlvWrappedKey tlvWrappedPkek,
                                     TlvHash tlvKeyHash,
                                     TlvKeyType tlvKeyType) {
        return new Builder(tlvUserId, tlvWrappedPkek, tlvKeyHash, tlvKeyType);
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(this.tlvUserId.encode());
        if (tlvProvisionAssertion != null) {
            encoder.putValue(this.tlvProvisionAssertion.encode());
        }
        if (tlvProvisionAssertionPsk != null) {
            encoder.putValue(this.tlvProvisionAssertionPsk.encode());
        }
        encoder.putValue(this.tlvWrappedPkek.encode());
        encoder.putValue(this.tlvKeyHash.encode());
        encoder.putValue(this.tlvKeyType.encode());
        return encoder.encode();
    }

    public TlvHash getTlvKeyHash() {
        return tlvKeyHash;
    }

    public TlvKeyType getTlvKeyType() {
        return tlvKeyType;
    }

    public TlvProvisionAssertion getTlvProvisionAssertion() {
        return tlvProvisionAssertion;
    }

    public TlvProvisionAssertionPsk getTlvProvisionAssertionPsk() {
        return tlvProvisionAssertionPsk;
    }

    public TlvUserId getTlvUserId() {
        return tlvUserId;
    }

    public TlvWrappedKey getTlvWrappedPkek() {
        return tlvWrappedPkek;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        if (tlvUserId == null) {
            throw new IllegalArgumentException("tlvUserId is null");
        }
        tlvUserId.validate();

        // At least one assertion must be present; having both is allowed, and both are then
        // validated.
        if (tlvProvisionAssertion == null && tlvProvisionAssertionPsk == null) {
            throw new IllegalArgumentException("tlvProvisionAssertion or "
                                               + "tlvProvisionAssertionPsk is null");
        }
        if (tlvProvisionAssertion != null) {
            tlvProvisionAssertion.validate();
        }
        if (tlvProvisionAssertionPsk != null) {
            tlvProvisionAssertionPsk.validate();
        }

        if (tlvWrappedPkek == null) {
            throw new IllegalArgumentException("tlvWrappedPkek is null");
        }
        tlvWrappedPkek.validate();

        if (tlvKeyHash == null) {
            throw new IllegalArgumentException("tlvKeyHash is null");
        }
        tlvKeyHash.validate();

        if (tlvKeyType == null) {
            throw new IllegalArgumentException("tlvKeyType is null");
        }
        tlvKeyType.validate();
    }

    public static final class Builder {
        private final TlvUserId tlvUserId;
        private TlvProvisionAssertion tlvProvisionAssertion;
        private TlvProvisionAssertionPsk tlvProvisionAssertionPsk;
        private final TlvWrappedKey tlvWrappedPkek;
        private final TlvHash tlvKeyHash;
        private final TlvKeyType tlvKeyType;

        private Builder(TlvUserId tlvUserId, TlvWrappedKey tlvWrappedPkek, TlvHash tlvKeyHash, TlvKeyType tlvKeyType) {
            this.tlvUserId = tlvUserId;
            this.tlvWrappedPkek = tlvWrappedPkek;
            this.tlvKeyHash = tlvKeyHash;
            this.tlvKeyType = tlvKeyType;
        }

        /**
         * Validation runs before the object is returned, so a missing mandatory field surfaces as
         * an exception here rather than later inside encode().
         */
        public TlvRecoveryKeyCommand build() {
            TlvRecoveryKeyCommand object = new TlvRecoveryKeyCommand(this);
            object.validate();
            return object;
        }

        public Builder setTlvProvisionAssertion(TlvProvisionAssertion tlvProvisionAssertion) {
            this.tlvProvisionAssertion = tlvProvisionAssertion;
            return this;
        }

        public Builder setTlvProvisionAssertionPsk(TlvProvisionAssertionPsk tlvProvisionAssertionPsk) {
            this.tlvProvisionAssertionPsk = tlvProvisionAssertionPsk;
            return this;
        }
    }
}
