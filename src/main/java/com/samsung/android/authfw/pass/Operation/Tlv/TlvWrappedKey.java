/*
 * Carries a wrapped key as a single TLV element with tag 0x2929. The public constructor reads the
 * key out of encoded bytes, while newBuilder followed by build creates one from a raw array and
 * checks it first.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvWrappedKey implements Tlv
{
    private static final short sTag = 0x2929;

    private final byte[] wrappedKey;

    public TlvWrappedKey(byte[] value)
    {
        // Only the decoder's value is stored, and unlike build, nothing here rejects an empty or
        // null result.
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, value);
        this.wrappedKey = decoder.getValue();
    }

    private TlvWrappedKey(Builder builder)
    {
        this.wrappedKey = builder.wrappedKey;
    }

    public static Builder newBuilder(byte[] wrappedKey)
    {
        return new Builder(wrappedKey);
    }

    @Override
    public byte[] encode()
    {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(wrappedKey);
        return encoder.encode();
    }

    public byte[] getWrappedKey()
    {
        // The stored array itself is returned, so changing it changes what encode later writes.
        return wrappedKey;
    }

    @Override
    public String toString()
    {
        // A constant string keeps the key bytes out of logs and debug output.
        return "hidden field";
    }

    @Override
    public void validate()
    {
        if (wrappedKey == null || wrappedKey.length == 0) {
            throw new IllegalArgumentException("wrappedKey is invalid");
        }
    }

    public static final class Builder
    {
        private final byte[] wrappedKey;

        private Builder(byte[] wrappedKey)
        {
            this.wrappedKey = wrappedKey;
        }

        public TlvWrappedKey build()
        {
            TlvWrappedKey msg = new TlvWrappedKey(this);
            msg.validate();
            return msg;
        }
    }
}
