/*
 * Represents a composite TLV element with tag 0x22 that nests a challenge element followed by a
 * user-name element. Instances come either from the Builder, which validates on build(), or from
 * decoding an encoded byte array, which does not validate. encode() writes the two children in the
 * same order that the decoding constructor reads them.
 */
package com.sec.android.fido.uaf.message.internal.ext.ap.tag;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

public final class ApTlvRegisterData extends Tlv {
    
    private final ApTlvChallenge mApTlvChallenge;
    
    private final ApTlvUserName mApTlvUserName;
    
    /**
     * Used only by Builder.build(). It copies the builder's references without checking them,
     * because build() calls validate() right after this returns.
     */
    private ApTlvRegisterData(final Builder builder) {
        super(sTag);
        mApTlvChallenge = builder.mApTlvChallenge;
        mApTlvUserName = builder.mApTlvUserName;
    }
    
    /**
     * Each getTlv() result feeds the next child decoder, challenge first and user name second, so
     * the input must follow the order encode() writes.
     */
    public ApTlvRegisterData(final byte[] encoded) {
        super(sTag);
        final TlvDecoder decoder = TlvDecoder.newDecoder(sTag, encoded);
        mApTlvChallenge = new ApTlvChallenge(decoder.getTlv());
        mApTlvUserName = new ApTlvUserName(decoder.getTlv());
    }
    
    public static Builder newBuilder(final ApTlvChallenge apTlvChallenge,
            final ApTlvUserName apTlvUserName) {
        return new Builder(apTlvChallenge, apTlvUserName);
    }
    
    @Override
    public byte[] encode() {
        final TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(mApTlvChallenge.encode());
        encoder.putValue(mApTlvUserName.encode());
        return encoder.encode();
    }
    
    public ApTlvChallenge getApTlvChallenge() {
        return mApTlvChallenge;
    }
    
    public ApTlvUserName getApTlvUserName() {
        return mApTlvUserName;
    }
    
    @Override
    public String toString() {
        return "ApTlvRegisterData { sTag = " + sTag + ", mApTlvChallenge = "
                + mApTlvChallenge + ", mApTlvUserName = " + mApTlvUserName
                + " }";
    }
    
    /**
     * Each child goes to checkNotNull before its own validate() is called on it. Validating this
     * element therefore walks the whole subtree.
     */
    @Override
    public void validate() {
        Checks.checkNotNull("mApTlvChallenge is NULL", mApTlvChallenge);
        mApTlvChallenge.validate();
        Checks.checkNotNull("mApTlvUserName is NULL", mApTlvUserName);
        mApTlvUserName.validate();
    }
    
    public static final class Builder extends Tlv.Builder {
        
        private ApTlvChallenge mApTlvChallenge;
        
        private ApTlvUserName mApTlvUserName;
        
        private Builder(final ApTlvChallenge apTlvChallenge,
                final ApTlvUserName apTlvUserName) {
            mApTlvChallenge = apTlvChallenge;
            mApTlvUserName = apTlvUserName;
        }
        
        @Override
        public ApTlvRegisterData build() {
            final ApTlvRegisterData apTlvRegisterData =
                    new ApTlvRegisterData(this);
            apTlvRegisterData.validate();
            return apTlvRegisterData;
        }
    }
    
    /**
     * Tag written by encode() and expected by the decoding constructor.
     */
    private static final short sTag = 0x22;
}
