/*
 * Wraps one byte array as a TLV element under tag 0x292A. An instance comes either from decoding
 * received bytes or from newBuilder with a raw value. encode writes the tag and value back out
 * through TlvEncoder, and toString hides the contents.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvWrappedData implements Tlv
{
    private static final short sTag = 0x292A;

    private final byte[] wrappedData;

    public TlvWrappedData(byte[] value)
    {
        // The decoder gets this class's tag together with the input, and the field keeps whatever
        // value it returns. validate is not run on this path.
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, value);
        this.wrappedData = decoder.getValue();
    }

    private TlvWrappedData(Builder builder)
    {
        this.wrappedData = builder.wrappedData;
    }

    public static Builder newBuilder(byte[] wrappedData)
    {
        return new Builder(wrappedData);
    }

    @Override
    public byte[] encode()
    {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(wrappedData);
        return encoder.encode();
    }

    public byte[] getWrappedData()
    {
        return wrappedData;
    }

    @Override
    public String toString()
    {
        return "hidden field";
    }

    @Override
    public void validate()
    {
        // Null and zero-length values are both rejected.
        if (wrappedData == null || wrappedData.length == 0) {
            throw new IllegalArgumentException("wrappedData is invalid");
        }
    }

    public static final class Builder
    {
        private final byte[] wrappedData;

        private Builder(byte[] wrappedData)
        {
            this.wrappedData = wrappedData;
        }

        public TlvWrappedData build()
        {
            // build runs validate, so a builder holding an empty or null array throws instead of
            // returning an instance.
            TlvWrappedData msg = new TlvWrappedData(this);
            msg.validate();
            return msg;
        }
    }
}
