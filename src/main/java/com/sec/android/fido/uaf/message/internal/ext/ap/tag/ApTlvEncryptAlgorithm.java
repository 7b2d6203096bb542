/*
 * Holds an encryption algorithm code as a 16-bit TLV item with tag 73. The code is written with
 * putUint16 and read back with getUint16. Builder takes a primitive short, and build() runs
 * validate(), which accepts only the value 0x0001.
 */
package com.sec.android.fido.uaf.message.internal.ext.ap.tag;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

public final class ApTlvEncryptAlgorithm extends Tlv {
    public static final class Builder extends Tlv.Builder {
        /**
         * The value is a boxed Short so that validate() can report a missing value. Through this
         * builder it is boxed from a primitive, so it cannot be null here.
         */
        private Short mEncryptAlgorithm;

        private Builder(short encryptAlgorithm) {
            mEncryptAlgorithm = encryptAlgorithm;
        }

        @Override
        public ApTlvEncryptAlgorithm build() {
            ApTlvEncryptAlgorithm instance = new ApTlvEncryptAlgorithm(this);
            instance.validate();
            return instance;
        }
    }

    private static final short sTag = 73;

    private final Short mEncryptAlgorithm;

    private ApTlvEncryptAlgorithm(Builder builder) {
        super(sTag);
        mEncryptAlgorithm = builder.mEncryptAlgorithm;
    }

    /**
     * This path makes no validate() call, so a decoded code other than 0x0001 is accepted until
     * validate() is run.
     */
    public ApTlvEncryptAlgorithm(byte[] encodedTlv) {
        super(sTag);
        mEncryptAlgorithm = TlvDecoder
                .newDecoder(sTag, encodedTlv)
                .getUint16();
    }

    public static Builder newBuilder(short encryptAlgorithm) {
        return new Builder(encryptAlgorithm);
    }

    @Override
    public byte[] encode() {
        return TlvEncoder
                .newEncoder(sTag)
                .putUint16(mEncryptAlgorithm)
                .encode();
    }

    public short getEncryptAlgorithm() {
        return mEncryptAlgorithm;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder
                .append("ApTlvEncryptAlgorithm { ")
                .append("sTag = ").append(sTag).append(", ")
                .append("mEncryptAlgorithm = ").append(mEncryptAlgorithm)
                .append(" }");
        // The boxed value is appended in decimal, so the valid code 0x0001 appears as 1.
        return builder.toString();
    }

    @Override
    public void validate() {
        Checks.checkNotNull("mEncryptAlgorithm is NULL", mEncryptAlgorithm);

        // For example, 0x0001 passes, while 0x0002 or 0 throws. The comparison unboxes
        // mEncryptAlgorithm, which the null check just before it makes possible.
        Checks.checkArgument(0x0001 == mEncryptAlgorithm,
                "mEncryptAlgorithm is INVALID :  " + mEncryptAlgorithm);
    }
}
