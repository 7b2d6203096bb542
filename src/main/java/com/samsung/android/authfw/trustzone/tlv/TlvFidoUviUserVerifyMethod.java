/*
 * Holds a 32-bit user verify method value under tag 0x2940 as a TLV element, decoded with
 * getUint32 and encoded with putUint32. The Builder takes a primitive int, and build() runs
 * validate. validate requires the value to pass UserVerifyMethod.contains.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvFidoUviUserVerifyMethod implements Tlv {

    /**
     * Tag value: 0x2940
     */
    private static final short sTag = 0x2940;

    /**
     * Boxed so that validate can report a null value. The builder path always supplies one,
     * because newBuilder takes a primitive int.
     */
    private final Integer fidoUviUserVerifyMethod;

    private TlvFidoUviUserVerifyMethod(Builder builder) {
        fidoUviUserVerifyMethod = builder.fidoUviUserVerifyMethod;
    }

    public TlvFidoUviUserVerifyMethod(byte[] data) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, data);
        fidoUviUserVerifyMethod = decoder.getUint32();
    }

    public static Builder newBuilder(int fidoUviUserVerifyMethod) {
        return new Builder(fidoUviUserVerifyMethod);
    }

    @Override
    public byte[] encode() {
        return TlvEncoder.newEncoder(sTag)
            .putUint32(fidoUviUserVerifyMethod)
            .encode();
    }

    /**
     * Available Content
     * 1 UINT32, one of the {@link UserVerifyMethod} values
     */
    public int getFidoUviUserVerifyMethod() {
        return fidoUviUserVerifyMethod;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        if (fidoUviUserVerifyMethod == null) {
            throw new IllegalArgumentException("fidoUviUserVerifyMethod is null");
        }
        // The lookup uses shortValue, which keeps only the low 16 bits of the int. For example,
        // 0x00000004 is checked as 4, and the upper 16 bits are not part of the check.
        if (!UserVerifyMethod.contains(fidoUviUserVerifyMethod.shortValue())) {
            throw new IllegalArgumentException("fidoUviUserVerifyMethod is invalid");
        }
    }

    public static final class Builder {

        private final Integer fidoUviUserVerifyMethod;

        private Builder(Integer fidoUviUserVerifyMethod) {
            this.fidoUviUserVerifyMethod = fidoUviUserVerifyMethod;
        }

        public TlvFidoUviUserVerifyMethod build() {
            TlvFidoUviUserVerifyMethod tlvFidoUviUserVerifyMethod = new TlvFidoUviUserVerifyMethod(this);
            tlvFidoUviUserVerifyMethod.validate();
            return tlvFidoUviUserVerifyMethod;
        }
    }
}
