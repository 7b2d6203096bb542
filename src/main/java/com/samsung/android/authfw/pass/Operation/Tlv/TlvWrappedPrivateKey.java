/*
 * Holds a wrapped private key as a TLV element with tag 0x2918, following the same decode, build,
 * validate and encode pattern as the other single-value elements here. Values given to newBuilder
 * are checked by validate inside build, whereas decoded values are stored as received.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvWrappedPrivateKey implements Tlv
{
    private static final short sTag = 0x2918;

    private final byte[] wrappedPrivateKey;

    public TlvWrappedPrivateKey(byte[] value)
    {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, value);
        this.wrappedPrivateKey = decoder.getValue();
    }

    private TlvWrappedPrivateKey(Builder builder)
    {
        this.wrappedPrivateKey = builder.wrappedPrivateKey;
    }

    public static Builder newBuilder(byte[] wrappedPrivateKey)
    {
        return new Builder(wrappedPrivateKey);
    }

    @Override
    public byte[] encode()
    {
        // The output is the tag followed by the encoder's serialization of the array, and the
        // exact layout is left to TlvEncoder.
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(wrappedPrivateKey);
        return encoder.encode();
    }

    public byte[] getWrappedPrivateKey()
    {
        return wrappedPrivateKey;
    }

    @Override
    public String toString()
    {
        return "hidden field";
    }

    @Override
    public void validate()
    {
        // Null and empty are reported with separate messages, so the exception text shows which
        // case failed.
        if (wrappedPrivateKey == null) {
            throw new IllegalArgumentException("publicKey is null");
        }

        if (wrappedPrivateKey.length == 0) {
            throw new IllegalArgumentException("publicKey is invalid");
        }
    }

    public static final class Builder
    {
        private final byte[] wrappedPrivateKey;

        private Builder(byte[] wrappedPrivateKey)
        {
            this.wrappedPrivateKey = wrappedPrivateKey;
        }

        public TlvWrappedPrivateKey build()
        {
            // The constructor only copies the reference. Validation happens afterward and throws
            // before the instance is returned.
            TlvWrappedPrivateKey msg = new TlvWrappedPrivateKey(this);
            msg.validate();
            return msg;
        }
    }
}
