/*
 * Holds one byte string under tag 0x292E. Builder.build requires it to be non-null and non-empty.
 * The byte[] constructor takes the decoded value as is and skips those checks.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvFidoUviAaid implements Tlv {

    private static final short sTag = 0x292E;

    private final byte[] fidoUviAaid;

    private TlvFidoUviAaid(Builder builder) {
        fidoUviAaid = builder.fidoUviAaid;
    }

    public TlvFidoUviAaid(byte[] prefixedValue) {
        final TlvDecoder tlv = TlvDecoder.newDecoder(sTag, prefixedValue);
        // Stored exactly as the decoder returns it, with no length or null check on this path.
        fidoUviAaid = tlv.getValue();
    }

    public static Builder newBuilder(byte[] fidoUviAaid) {
        return new Builder(fidoUviAaid);
    }

    @Override
    public byte[] encode() {
        final TlvEncoder tlv = TlvEncoder.newEncoder(sTag);
        tlv.putValue(fidoUviAaid);
        return tlv.encode();
    }

    public byte[] getFidoUviAaid() {
        // Returns the stored array itself, so changes made by the caller show up in later encode
        // calls.
        return fidoUviAaid;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        if (fidoUviAaid == null) {
            throw new IllegalArgumentException("fidoUviAaid is null");
        }
        // Empty input is rejected separately from null, which gives a different message for each
        // case.
        if (fidoUviAaid.length == 0) {
            throw new IllegalArgumentException("fidoUviAaid is invalid");
        }
    }

    public static final class Builder {

        private final byte[] fidoUviAaid;

        private Builder(byte[] fidoUviAaid) {
            this.fidoUviAaid = fidoUviAaid;
        }

        public TlvFidoUviAaid build() {
            final TlvFidoUviAaid tlv = new TlvFidoUviAaid(this);
            tlv.validate();
            return tlv;
        }
    }
}
