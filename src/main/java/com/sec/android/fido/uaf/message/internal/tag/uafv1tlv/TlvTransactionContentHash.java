/*
 * Wraps one transaction content hash byte array as a single TLV, decoded from bytes or built with
 * an optional hash. encode writes the tag with the hash as its value, or with no value when the
 * hash is null.
 */
package com.sec.android.fido.uaf.message.internal.tag.uafv1tlv;

import util.KeyUtil;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

public final class TlvTransactionContentHash extends Tlv {

    private static final short sTag = 11792;

    private final byte[] mTcHash;

    private TlvTransactionContentHash(Builder builder) {
        super(sTag);
        mTcHash = builder.mTcHash;
    }

    public TlvTransactionContentHash(byte[] tlvBytes) {
        super(sTag);
        TlvDecoder tlvDecoder = TlvDecoder.newDecoder(sTag, tlvBytes);
        // The whole value of the TLV becomes the hash; no length or content is checked here.
        mTcHash = tlvDecoder.getValue();
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public byte[] encode() {
        if (mTcHash != null) {
            return TlvEncoder.newEncoder(sTag).putValue(mTcHash).encode();
        } else {
            return TlvEncoder.newEncoder(sTag).encode();
        }
    }

    /**
     * Returns the stored array itself, not a copy, so changes by the caller alter this object.
     */
    public byte[] getTcHash() {
        return mTcHash;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("TlvTransactionContentHash { " + "sTag = " + sTag + ", mTcHash = ");
        return KeyUtil.appendBytes(builder, mTcHash == null ? null : mTcHash, " }");
    }

    /**
     * Performs no checks, so a hash of any length, and a null hash, both pass.
     */
    @Override
    public void validate() {
    }

    public static final class Builder extends Tlv.Builder {
        private byte[] mTcHash;

        private Builder() {
        }

        @Override
        public TlvTransactionContentHash build() {
            TlvTransactionContentHash tlvTransactionContentHash = new TlvTransactionContentHash(this);
            tlvTransactionContentHash.validate();
            return tlvTransactionContentHash;
        }

        /**
         * Keeps the caller's array reference; leaving it unset gives an object that encodes as the
         * tag with no value.
         */
        public Builder setTcHash(byte[] tcHash) {
            mTcHash = tcHash;
            return this;
        }
    }

}
