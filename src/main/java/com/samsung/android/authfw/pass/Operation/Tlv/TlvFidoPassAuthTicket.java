/*
 * Wraps one opaque byte array as a single tagged TLV element and converts it to and from bytes.
 * Builder.build runs validate, which rejects a null or empty array. The byte constructor stores
 * the decoded value without checking it.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvFidoPassAuthTicket implements Tlv {

    private static final short sTag = (short) 0x293e;

    private final byte[] fidoPassAuthTicket;

    private TlvFidoPassAuthTicket(final Builder builder) {
        this.fidoPassAuthTicket = builder.fidoPassAuthTicket;
    }

    /**
     * The element's whole value becomes the ticket. validate is not called here, so an empty
     * decoded value is kept until a caller validates it.
     */
    public TlvFidoPassAuthTicket(final byte[] bytes) {
        TlvDecoder tlvDecoder = TlvDecoder.newDecoder(sTag, bytes);
        this.fidoPassAuthTicket = tlvDecoder.getValue();
    }

    public static Builder newBuilder(final byte[] fidoPassAuthTicket) {
        return new Builder(fidoPassAuthTicket);
    }

    @Override
    public byte[] encode() {
        return TlvEncoder.newEncoder(sTag)
                .putValue(fidoPassAuthTicket)
                .encode();
    }

    /**
     * Returns the stored array itself, so changes the caller makes to it also change what encode
     * later writes.
     */
    public byte[] getFidoPassAuthTicket() {
        return fidoPassAuthTicket;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        if (fidoPassAuthTicket == null) {
            throw new IllegalArgumentException("fidoPassAuthTicket is null");
        } else {
            if (fidoPassAuthTicket.length == 0) {
                throw new IllegalArgumentException("fidoPassAuthTicket is invalid");
            }
        }
    }

    public static final class Builder {

        private final byte[] fidoPassAuthTicket;

        private Builder(final byte[] fidoPassAuthTicket) {
            this.fidoPassAuthTicket = fidoPassAuthTicket;
        }

        /**
         * Build object.
         *
         * @return TlvFidoPassAuthTicket
         * @throws IllegalArgumentException if any fields of built object is not valid
         */
        public TlvFidoPassAuthTicket build() {
            TlvFidoPassAuthTicket o = new TlvFidoPassAuthTicket(this);
            o.validate();
            return o;
        }
    }
}
