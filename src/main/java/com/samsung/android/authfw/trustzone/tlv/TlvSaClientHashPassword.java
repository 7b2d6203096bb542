/*
 * Wraps a single byte array as the value of one TLV element with no nested children: parsing takes
 * the raw value, and encode writes it back under the same tag. Builder.build runs validate, which
 * rejects only a null array.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvSaClientHashPassword implements Tlv {
    private static final short sTag = 10535;

    /**
     * Held by reference, exactly as given to the builder or as returned by the decoder; the getter
     * hands back the same array, so changes made through it show up in later encodes.
     */
    private final byte[] saClientHashPassword;

    public TlvSaClientHashPassword(byte[] payload) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, payload);

        // getValue takes the raw value bytes here, rather than a nested element as the container
        // types do.
        saClientHashPassword = decoder.getValue();
    }

    private TlvSaClientHashPassword(Builder builder) {
        saClientHashPassword = builder.saClientHashPassword;
    }

    public static Builder newBuilder(byte[] saClientHashPassword) {
        return new Builder(saClientHashPassword);
    }

    public byte[] getSaClientHashPassword() {
        return saClientHashPassword;
    }

    @Override
    public byte[] encode() {
        TlvEncoder tlvEncoder = TlvEncoder.newEncoder(sTag)
                .putValue(saClientHashPassword);

        return tlvEncoder.encode();
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        // An empty array passes; only null is rejected.
        if (saClientHashPassword == null) {
            throw new IllegalArgumentException("sa server nonce is null");
        }
    }

    public static final class Builder {

        private final byte[] saClientHashPassword;

        private Builder(byte[] nonce) {
            this.saClientHashPassword = nonce;
        }

        public TlvSaClientHashPassword build() {
            TlvSaClientHashPassword object = new TlvSaClientHashPassword(this);
            object.validate();

            return object;
        }

    }
}
