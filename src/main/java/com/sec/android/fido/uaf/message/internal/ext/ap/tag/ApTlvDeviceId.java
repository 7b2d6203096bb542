/*
 * Wraps a device identifier byte string as a TLV item with tag 45. Instances are created through
 * Builder, whose build() validates them, or by decoding an encoded TLV with that tag. encode()
 * writes the bytes back as the item's value.
 */
package com.sec.android.fido.uaf.message.internal.ext.ap.tag;

import util.KeyUtil;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

public final class ApTlvDeviceId extends Tlv {
    public static final class Builder extends Tlv.Builder {
        private byte[] mDeviceId;

        private Builder(byte[] deviceId) {
            this.mDeviceId = deviceId;
        }

        @Override
        public ApTlvDeviceId build() {
            ApTlvDeviceId instance = new ApTlvDeviceId(this);
            instance.validate();
            return instance;
        }
    }

    private static final short sTag = 45;

    private final byte[] mDeviceId;

    private ApTlvDeviceId(Builder builder) {
        super(sTag);
        mDeviceId = builder.mDeviceId;
    }

    /**
     * Unlike build(), this decoding path does not call validate().
     */
    public ApTlvDeviceId(byte[] encodedTlv) {
        super(sTag);
        mDeviceId = TlvDecoder
                .newDecoder(sTag, encodedTlv)
                .getValue();
    }

    public static Builder newBuilder(byte[] deviceId) {
        return new Builder(deviceId);
    }

    @Override
    public byte[] encode() {
        return TlvEncoder
                .newEncoder(sTag)
                .putValue(mDeviceId)
                .encode();
    }

    public byte[] getDeviceId() {
        return mDeviceId;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ApTlvDeviceId { ")
                .append("sTag = ").append(sTag).append(", ")
                .append("mDeviceId = ");

        // KeyUtil.appendBytes adds the byte contents and the closing " }" to the builder, and its
        // result is returned as the string.
        return KeyUtil.appendBytes(builder, mDeviceId, " }");
    }

    @Override
    public void validate() {
        // Only presence is checked, so any length passes, including an empty array. This differs
        // from the 8..64 byte limit on ApTlvChallenge.
        Checks.checkNotNull("mDeviceId is NULL", mDeviceId);
    }
}
