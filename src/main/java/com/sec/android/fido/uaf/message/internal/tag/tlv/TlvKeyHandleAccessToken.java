/*
 * Wraps a key-handle access token as a TLV element whose value is the raw byte array. build
 * validates, so builder-made tokens are non-null and at most 32 bytes. The decoding constructor
 * takes whatever value TlvDecoder returns and does not validate, so callers that rely on the size
 * limit must call validate themselves.
 */
package com.sec.android.fido.uaf.message.internal.tag.tlv;

import util.KeyUtil;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

public final class TlvKeyHandleAccessToken extends Tlv {
  private static final short sTag = ((short)10245);

  private final byte[] mKeyHandleAccessToken;

  public static final class Builder extends Tlv.Builder {
    private byte[] mKeyHandleAccessToken;

    private Builder(byte[] keyHandleAccessToken) {
      mKeyHandleAccessToken = keyHandleAccessToken;
    }

    @Override
    public TlvKeyHandleAccessToken build() {
      final TlvKeyHandleAccessToken tlvKeyHandleAccessToken = new TlvKeyHandleAccessToken(this);
      tlvKeyHandleAccessToken.validate();
      return tlvKeyHandleAccessToken;
    }
  }

  private TlvKeyHandleAccessToken(final Builder builder) {
    super(sTag);
    mKeyHandleAccessToken = builder.mKeyHandleAccessToken;
  }

  public TlvKeyHandleAccessToken(final byte[] tlv) {
    super(sTag);
    // The token is the element's entire value as returned by getValue, with no further parsing.
    mKeyHandleAccessToken = TlvDecoder.newDecoder(sTag, tlv).getValue();
  }

  public static Builder newBuilder(final byte[] keyHandleAccessToken) {
    return new Builder(keyHandleAccessToken);
  }

  @Override
  public byte[] encode() {
    return TlvEncoder.newEncoder(sTag).putValue(mKeyHandleAccessToken).encode();
  }

  public byte[] getKeyHandleAccessToken() {
    return mKeyHandleAccessToken;
  }

  @Override
  public String toString() {
    return KeyUtil.appendBytes(new StringBuilder("TlvKeyHandleAccessToken {"
        + " sTag = " + sTag
        + ", mKeyHandleAccessToken = "), mKeyHandleAccessToken, " }");
  }

  @Override
  public void validate() {
    Checks.checkNotNull("mKeyHandleAccessToken is NULL", mKeyHandleAccessToken);
    // The upper bound is inclusive: a 32-byte token passes and a 33-byte one fails; an empty array
    // also passes, since there is no lower bound.
    Checks.checkArgument(mKeyHandleAccessToken.length <= 32, "mKeyHandleAccessToken is TOO LONG(max 32 bytes) : ", mKeyHandleAccessToken.length);
  }

}
