/*
 * Models a create-data-exchange-key command as a TLV container with tag 0x3536 that holds five
 * required nested elements: user id, device id, time, challenge and DRK key handle. encode()
 * writes them in that order, and the byte[] constructor reads them in the same order. This order
 * differs from the Builder's parameter order, which puts challenge before time. build() runs
 * validate(), which requires every child to be non-null; the parsing constructor does no checks.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvCreateDataExchangeKeyCommand implements Tlv{
    private static final short sTag = 0x3536;

    private final TlvUserId tlvUserId;
    private final TlvDeviceId tlvDeviceId;
    private final TlvChallenge tlvChallenge;
    private final TlvTime tlvTime;
    private final TlvDrkKeyHandle tlvDrkKeyHandle;

    private TlvCreateDataExchangeKeyCommand(Builder builder) {
        this.tlvUserId = builder.tlvUserId;
        this.tlvDeviceId = builder.tlvDeviceId;
        this.tlvChallenge = builder.tlvChallenge;
        this.tlvTime = builder.tlvTime;
        this.tlvDrkKeyHandle = builder.tlvDrkKeyHandle;
    }

    public TlvCreateDataExchangeKeyCommand(byte[] tlv) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, tlv);

        this.tlvUserId = new TlvUserId(decoder.getTlv());
        this.tlvDeviceId = new TlvDeviceId(decoder.getTlv());
        // Time is read before challenge to match encode(); swapping these two lines would give
        // each field the wrong element.
        this.tlvTime = new TlvTime(decoder.getTlv());
        this.tlvChallenge = new TlvChallenge(decoder.getTlv());
        this.tlvDrkKeyHandle = new TlvDrkKeyHandle(decoder.getTlv());
    }

    public static final class Builder {
        private final TlvUserId tlvUserId;
        private final TlvDeviceId tlvDeviceId;
        private final TlvChallenge tlvChallenge;
        private final TlvTime tlvTime;
        private final TlvDrkKeyHandle tlvDrkKeyHandle;
        /**
         * The constructor is public, so callers can use it directly or through newBuilder. Both
         * take challenge before time, unlike the encoded order.
         */
        public Builder(TlvUserId tlvUserId, TlvDeviceId tlvDeviceId, TlvChallenge tlvChallenge, TlvTime tlvTime, TlvDrkKeyHandle tlvDrkKeyHandle) {
            this.tlvUserId = tlvUserId;
            this.tlvDeviceId = tlvDeviceId;
            this.tlvChallenge = tlvChallenge;
            this.tlvTime = tlvTime;
            this.tlvDrkKeyHandle = tlvDrkKeyHandle;
        }

        public TlvCreateDataExchangeKeyCommand build() {
            TlvCreateDataExchangeKeyCommand entity = new TlvCreateDataExchangeKeyCommand(this);
            entity.validate();
            return entity;
        }
    }

    public static Builder newBuilder(TlvUserId tlvUserId, TlvDeviceId tlvDeviceId, TlvChallenge tlvChallenge, TlvTime tlvTime, TlvDrkKeyHandle tlvDrkKeyHandle) {
        return new Builder(tlvUserId, tlvDeviceId, tlvChallenge, tlvTime, tlvDrkKeyHandle);
    }

    /**
     * There are no optional elements, so every field is dereferenced here. A null child throws
     * NullPointerException, which build() prevents by running validate() first.
     */
    public byte[] encode() {
        TlvEncoder builder = TlvEncoder.newEncoder(sTag);
        builder.putValue(tlvUserId.encode());
        builder.putValue(tlvDeviceId.encode());
        builder.putValue(tlvTime.encode());
        builder.putValue(tlvChallenge.encode());
        builder.putValue(tlvDrkKeyHandle.encode());
        return builder.encode();
    }

    public TlvChallenge getTlvChallenge() {
        return tlvChallenge;
    }

    public TlvDeviceId getTlvDeviceId() {
        return tlvDeviceId;
    }

    public TlvDrkKeyHandle getTlvDrkKeyHandle() {
        return tlvDrkKeyHandle;
    }

    public TlvTime getTlvTime() {
        return tlvTime;
    }

    public TlvUserId getTlvUserId() {
        return tlvUserId;
    }

    /**
     * Checks stop at the first null child, in the order user id, device id, challenge, time, DRK
     * handle, so the exception names the earliest missing one.
     */
    public void validate() {
        if(null == tlvUserId){
            throw new IllegalArgumentException("tlvUserId is null");
        }
        tlvUserId.validate();
        if(null == tlvDeviceId){
            throw new IllegalArgumentException("tlvDeviceId is null");
        }
        tlvDeviceId.validate();
        if(null == tlvChallenge){
            throw new IllegalArgumentException("tlvChallenge is null");
        }
        tlvChallenge.validate();
        if(null == tlvTime){
            throw new IllegalArgumentException("tlvTime is null");
        }
        if(null == tlvDrkKeyHandle){
            throw new IllegalArgumentException("tlvDrkKeyHandle is null");
        }
        // The time check runs only after the DRK handle null check, so a missing handle is
        // reported before an invalid time.
        tlvTime.validate();
    }

    public String toString(){
        return "hidden field";
    }
}
