/*
 * Wraps an opaque key handle as a TLV element whose whole value is the raw byte array; build
 * validates, while the byte-array constructor takes the decoded value without validating.
 */
package com.sec.android.fido.uaf.message.internal.tag.tlv;

import util.KeyUtil;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

public final class TlvKeyHandle extends Tlv {
  private static final short sTag = ((short)10241);

  private final byte[] mValue;

  public static final class Builder extends Tlv.Builder {
    private byte[] mValue;

    /**
     * Keeps the caller's array reference, so later changes to that array show up in the built
     * element and its encoding.
     */
    private Builder(byte[] value) {
      mValue = value;
    }

    @Override
    public TlvKeyHandle build() {
      TlvKeyHandle tlvKeyHandle = new TlvKeyHandle(this);
      tlvKeyHandle.validate();
      return tlvKeyHandle;
    }
  }

  private TlvKeyHandle(final Builder builder) {
    super(sTag);
    mValue = builder.mValue;
  }

  public TlvKeyHandle(final byte[] tlv) {
    super(sTag);
    mValue = TlvDecoder.newDecoder(sTag, tlv).getValue();
  }

  public static Builder newBuilder(final byte[] value) {
    return new Builder(value);
  }

  @Override
  public byte[] encode() {
    return TlvEncoder.newEncoder(sTag).putValue(mValue).encode();
  }

  public byte[] getValue() {
    return mValue;
  }

  @Override
  public String toString() {
    return KeyUtil.appendBytes(new StringBuilder("TlvkeyHandle {"
        + " sTag = " + sTag
        + ", mValue = "), mValue, " }");
  }

  @Override
  public void validate() {
    // Only null is rejected; a zero-length handle passes.
    Checks.checkNotNull("mValue is NULL", mValue);
  }
}
