package com.sec.android.fido.uaf.message.internal.ext.sec.tag;

import util.KeyUtil;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

/**
 * Optional TLV of the KRD and of the signed data that tells which enrolled user id matched. Its
 * value is kept as the raw bytes.
 */
public final class SecTlvUserMatchedIdInfo extends Tlv {

    private static final short sTag = 260;

    private final byte[] mUserMatchedIdInfo;

    public SecTlvUserMatchedIdInfo(final byte[] valueBytes) {
        super(sTag);

        mUserMatchedIdInfo = TlvDecoder.newDecoder(sTag, valueBytes).getValue();
    }

    @Override
    public byte[] encode() {
        return TlvEncoder.newEncoder(sTag).putValue(mUserMatchedIdInfo).encode();
    }

    public byte[] getUserMatchedIdInfo() {
        return mUserMatchedIdInfo;
    }

    @Override
    public void validate() {
        Checks.checkNotNull("mUserMatchedIdInfo is NULL", mUserMatchedIdInfo);
    }

    @Override
    public String toString() {
        return KeyUtil.appendBytes(new StringBuilder("SecTlvUserMatchedIdInfo { sTag = " + sTag + ", mUserMatchedIdInfo = "),
                mUserMatchedIdInfo, " }");
    }
}
