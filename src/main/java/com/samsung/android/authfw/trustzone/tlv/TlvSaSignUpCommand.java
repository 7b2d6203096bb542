/*
 * Represents a sign-up command as a TLV element tagged 13585 that holds five child elements: user
 * id, device id, timestamp, wrapped key and key handle. It can be built from parts through the
 * Builder, whose build step validates every part. It can also be parsed from bytes, where the
 * children are read in the same fixed order that encode writes them. toString never exposes field
 * values.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvSaSignUpCommand implements Tlv {
    /**
     * Outer tag that encode writes and the decoding constructor expects; the two must agree for
     * bytes to round-trip.
     */
    private static final short sTag = 13585;

    private final TlvUserId tlvUserId;

    private final TlvDeviceId tlvDeviceId;

    private final TlvTime tlvTimestamp;

    private final TlvWrappedKey tlvWrappedKek;

    private final TlvDrkKeyHandle tlvDrkKeyHandle;

    /**
     * Copies the builder's parts unchanged; validation is left to build.
     */
    private TlvSaSignUpCommand(Builder builder) {
        tlvUserId = builder.tlvUserId;
        tlvDeviceId = builder.tlvDeviceId;
        tlvTimestamp = builder.tlvTimestamp;
        tlvWrappedKek = builder.tlvWrappedKek;
        tlvDrkKeyHandle = builder.tlvDrkKeyHandle;
    }

    public static Builder newBuilder(TlvUserId tlvUserId, TlvDeviceId tlvDeviceId,
            TlvTime tlvTimestamp, TlvWrappedKey tlvWrappedKek, TlvDrkKeyHandle tlvDrkKeyHandle) {
        return new Builder(tlvUserId, tlvDeviceId, tlvTimestamp, tlvWrappedKek, tlvDrkKeyHandle);
    }

    /**
     * Parses bytes whose outer tag must match sTag, reading the children strictly in the order
     * user id, device id, timestamp, wrapped key, key handle. Reordering these reads or the puts
     * in encode breaks the round trip. No validate call is made here.
     */
    public TlvSaSignUpCommand(byte[] value) {
        TlvDecoder tlvDecoder = TlvDecoder.newDecoder(sTag, value);
        tlvUserId = new TlvUserId(tlvDecoder.getTlv());
        tlvDeviceId = new TlvDeviceId(tlvDecoder.getTlv());
        tlvTimestamp = new TlvTime(tlvDecoder.getTlv());
        tlvWrappedKek = new TlvWrappedKey(tlvDecoder.getTlv());
        tlvDrkKeyHandle = new TlvDrkKeyHandle(tlvDecoder.getTlv());
    }

    @Override
    public byte[] encode() {
        // Each child encodes itself, and the result is appended to the outer element's value in
        // the order the decoding constructor reads it back.
        TlvEncoder tlvEncoder = TlvEncoder.newEncoder(sTag);
        tlvEncoder.putValue(tlvUserId.encode());
        tlvEncoder.putValue(tlvDeviceId.encode());
        tlvEncoder.putValue(tlvTimestamp.encode());
        tlvEncoder.putValue(tlvWrappedKek.encode());
        tlvEncoder.putValue(tlvDrkKeyHandle.encode());
        return tlvEncoder.encode();
    }

    @Override
    public String toString() {
        // Returns a fixed placeholder so no field value appears in the object's string form.
        return "hidden field";
    }

    @Override
    public void validate() {
        if (tlvUserId == null) {
            throw new IllegalArgumentException("tlvUserId is null");
        }
        tlvUserId.validate();

        if (tlvDeviceId == null) {
            throw new IllegalArgumentException("tlvDeviceId is null");
        }
        tlvDeviceId.validate();

        if (tlvTimestamp == null) {
            throw new IllegalArgumentException("tlvTimestamp is null");
        }
        tlvTimestamp.validate();

        if (tlvWrappedKek == null) {
            throw new IllegalArgumentException("tlvWrappedKek is null");
        }
        tlvWrappedKek.validate();

        if (tlvDrkKeyHandle == null) {
            throw new IllegalArgumentException("tlvDrkKeyHandle is null");
        }
        tlvDrkKeyHandle.validate();
    }

    public TlvDeviceId getTlvDeviceId() {
        return tlvDeviceId;
    }

    public TlvDrkKeyHandle getTlvDrkKeyHandle() {
        return tlvDrkKeyHandle;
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

    public static final class Builder {
        private final TlvUserId tlvUserId;

        private final TlvDeviceId tlvDeviceId;

        private final TlvTime tlvTimestamp;

        private final TlvWrappedKey tlvWrappedKek;

        private final TlvDrkKeyHandle tlvDrkKeyHandle;

        private Builder(TlvUserId tlvUserId, TlvDeviceId tlvDeviceId, TlvTime tlvTimestamp,
                TlvWrappedKey tlvWrappedKek, TlvDrkKeyHandle tlvDrkKeyHandle) {
            this.tlvUserId = tlvUserId;
            this.tlvDeviceId = tlvDeviceId;
            this.tlvTimestamp = tlvTimestamp;
            this.tlvWrappedKek = tlvWrappedKek;
            this.tlvDrkKeyHandle = tlvDrkKeyHandle;
        }

        /**
         * Constructs, then validates, so a built command always has five non-null, individually
         * valid parts; a null passed to newBuilder is reported here, not earlier.
         */
        public TlvSaSignUpCommand build() {
            TlvSaSignUpCommand tlvSaSignUpCommand = new TlvSaSignUpCommand(this);
            tlvSaSignUpCommand.validate();
            return tlvSaSignUpCommand;
        }
    }
}
