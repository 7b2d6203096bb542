/*
 * Carries one opaque byte array under its own tag and converts it to and from bytes. Objects made
 * through Builder.build are checked by validate, which refuses a null or zero-length array.
 * Objects made by the byte constructor are not checked unless a caller invokes validate.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvFidoPassVerifyTicket implements Tlv {

    private static final short sTag = (short) 0x293f;

    private final byte[] fidoPassVerifyTicket;

    private TlvFidoPassVerifyTicket(final Builder builder) {
        this.fidoPassVerifyTicket = builder.fidoPassVerifyTicket;
    }

    public TlvFidoPassVerifyTicket(final byte[] bytes) {
        TlvDecoder tlvDecoder = TlvDecoder.newDecoder(sTag, bytes);
        // Stores the decoded value as is. An empty value passes through unchecked here.
        this.fidoPassVerifyTicket = tlvDecoder.getValue();
    }

    public static Builder newBuilder(final byte[] fidoPassVerifyTicket) {
        return new Builder(fidoPassVerifyTicket);
    }

    @Override
    public byte[] encode() {
        return TlvEncoder.newEncoder(sTag)
                .putValue(fidoPassVerifyTicket)
                .encode();
    }

    public byte[] getFidoPassVerifyTicket() {
        return fidoPassVerifyTicket;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        if (fidoPassVerifyTicket == null) {
            throw new IllegalArgumentException("fidoPassVerifyTicket is null");
        } else {
            if (fidoPassVerifyTicket.length == 0) {
                throw new IllegalArgumentException("fidoPassVerifyTicket is invalid");
            }
        }
    }

    public static final class Builder {

        private final byte[] fidoPassVerifyTicket;

        private Builder(final byte[] fidoPassVerifyTicket) {
            // The caller's array is stored directly, with no copy, so later changes to it show up
            // in the built object.
            this.fidoPassVerifyTicket = fidoPassVerifyTicket;
        }

        /**
         * Build object.
         *
         * @return TlvFidoPassVerifyTicket
         * @throws IllegalArgumentException if any fields of built object is not valid
         */
        public TlvFidoPassVerifyTicket build() {
            TlvFidoPassVerifyTicket o = new TlvFidoPassVerifyTicket(this);
            o.validate();
            return o;
        }
    }
}
