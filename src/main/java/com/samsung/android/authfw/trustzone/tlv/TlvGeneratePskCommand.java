/*
 * Carries the six inputs of a PSK generation request as one tagged container, which encode()
 * writes and the byte[] constructor reads back. Callers create it through newBuilder(...).build(),
 * which copies all six parts and then runs validate(), so a built instance has every part non-null
 * and individually valid. The decoding constructor reads the nested elements in a fixed order
 * (user id, device id, timestamp, wrapped PKEK, wrapped ASK, DRK key handle), and encode() writes
 * them in that same order, so the two must change together. The decoding constructor does not call
 * validate().
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvGeneratePskCommand implements Tlv
{
    public static final class Builder
    {
        public TlvGeneratePskCommand build()
        {
            // The private constructor only copies references; validate() then throws
            // IllegalArgumentException on the first null or invalid part, so build() never hands
            // back a partially filled command.
            TlvGeneratePskCommand ret = new TlvGeneratePskCommand(this);
            ret.validate();
            return ret;
        }

        /**
         * All six parts are required up front and there are no setters, so this constructor,
         * reachable only through newBuilder, fixes the builder's whole content.
         */
        private Builder
        (
            TlvUserId tlvUserId,
            TlvDeviceId tlvDeviceId,
            TlvTime tlvTimestamp,
            TlvWrappedKey tlvWrappedPkek,
            TlvDeviceKeyHandle tlvWrappedAsk,
            TlvDrkKeyHandle tlvDrkKeyHandle
        )
        {
            this.tlvUserId = tlvUserId;
            this.tlvDeviceId = tlvDeviceId;
            this.tlvTimestamp = tlvTimestamp;
            this.tlvWrappedPkek = tlvWrappedPkek;
            this.tlvWrappedAsk = tlvWrappedAsk;
            this.tlvDrkKeyHandle = tlvDrkKeyHandle;
        }

        private final TlvUserId tlvUserId;
        private final TlvDeviceId tlvDeviceId;
        private final TlvTime tlvTimestamp;
        private final TlvWrappedKey tlvWrappedPkek;
        private final TlvDeviceKeyHandle tlvWrappedAsk;
        private final TlvDrkKeyHandle tlvDrkKeyHandle;
    }

    /**
     * Arguments are stored without any checks here; null and validity checks are deferred to
     * build().
     */
    public static Builder newBuilder
    (
        TlvUserId tlvUserId,
        TlvDeviceId tlvDeviceId,
        TlvTime tlvTimestamp,
        TlvWrappedKey tlvWrappedPkek,
        TlvDeviceKeyHandle tlvWrappedAsk,
        TlvDrkKeyHandle tlvDrkKeyHandle
    )
    {
        return new Builder
        (
            tlvUserId,
            tlvDeviceId,
            tlvTimestamp,
            tlvWrappedPkek,
            tlvWrappedAsk,
            tlvDrkKeyHandle
        );
    }

    public TlvDeviceId getTlvDeviceId()
    {
        return tlvDeviceId;
    }

    public TlvDrkKeyHandle getTlvDrkKeyHandle()
    {
        return tlvDrkKeyHandle;
    }

    public TlvTime getTlvTimestamp()
    {
        return tlvTimestamp;
    }

    public TlvUserId getTlvUserId()
    {
        return tlvUserId;
    }

    public TlvDeviceKeyHandle getTlvWrappedAsk()
    {
        return tlvWrappedAsk;
    }

    public TlvWrappedKey getTlvWrappedPkek()
    {
        return tlvWrappedPkek;
    }

    /**
     * Decodes a command from raw bytes by opening a decoder for sTag over value; each getTlv()
     * call consumes the next nested element in sequence, so the assignment order below is the wire
     * order. Each element goes straight to its wrapper type, and nothing here runs validate().
     */
    public TlvGeneratePskCommand(byte[] value)
    {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, value);
        tlvUserId = new TlvUserId(decoder.getTlv());
        tlvDeviceId = new TlvDeviceId(decoder.getTlv());
        tlvTimestamp = new TlvTime(decoder.getTlv());
        tlvWrappedPkek = new TlvWrappedKey(decoder.getTlv());
        tlvWrappedAsk = new TlvDeviceKeyHandle(decoder.getTlv());
        tlvDrkKeyHandle = new TlvDrkKeyHandle(decoder.getTlv());
    }

    @Override
    public byte[] encode()
    {
        // Writes the nested encodings in the same order the byte[] constructor reads them;
        // reordering either side alone breaks round-tripping.
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(tlvUserId.encode());
        encoder.putValue(tlvDeviceId.encode());
        encoder.putValue(tlvTimestamp.encode());
        encoder.putValue(tlvWrappedPkek.encode());
        encoder.putValue(tlvWrappedAsk.encode());
        encoder.putValue(tlvDrkKeyHandle.encode());
        return encoder.encode();
    }

    @Override
    public void validate()
    {
        // Checks run in field order and stop at the first failure, so the exception message names
        // the earliest missing part.
        if (tlvUserId == null)
            throw new IllegalArgumentException("tlvUserId is null");
        tlvUserId.validate();
        if (tlvDeviceId == null)
            throw new IllegalArgumentException("tlvDeviceId is null");
        tlvDeviceId.validate();
        if (tlvTimestamp == null)
            throw new IllegalArgumentException("tlvTimestamp is null");
        tlvTimestamp.validate();
        if (tlvWrappedPkek == null)
            throw new IllegalArgumentException("tlvWrappedPkek is null");
        tlvWrappedPkek.validate();
        if (tlvWrappedAsk == null)
            throw new IllegalArgumentException("tlvWrappedAsk is null");
        tlvWrappedAsk.validate();
        if (tlvDrkKeyHandle == null)
            throw new IllegalArgumentException("tlvDrkKeyHandle is null");
        tlvDrkKeyHandle.validate();
    }

    @Override
    public String toString()
    {
        // Returns a fixed string, so none of the fields' contents appear in string output or logs
        // built from it.
        return "hidden field";
    }

    private TlvGeneratePskCommand(Builder builder)
    {
        tlvUserId = builder.tlvUserId;
        tlvDeviceId = builder.tlvDeviceId;
        tlvTimestamp = builder.tlvTimestamp;
        tlvWrappedPkek = builder.tlvWrappedPkek;
        tlvWrappedAsk = builder.tlvWrappedAsk;
        tlvDrkKeyHandle = builder.tlvDrkKeyHandle;
    }

    private final TlvUserId tlvUserId;
    private final TlvDeviceId tlvDeviceId;
    private final TlvTime tlvTimestamp;
    private final TlvWrappedKey tlvWrappedPkek;
    private final TlvDeviceKeyHandle tlvWrappedAsk;
    private final TlvDrkKeyHandle tlvDrkKeyHandle;

    /**
     * Outer tag of this command; encode() writes it and the decoding constructor opens its decoder
     * with it.
     */
    private static final short sTag = 13615;
}
