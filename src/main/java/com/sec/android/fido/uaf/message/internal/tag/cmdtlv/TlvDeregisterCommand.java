/*
 * Models the deregister command TLV. It is either assembled through the Builder, which validates
 * on build, or parsed from bytes, and encode writes it back. Both directions use one field order:
 * authenticator index, optional app id, key id, key handle access token, then zero or more
 * extensions. The parser relies on that order because optional fields are found only by peeking at
 * the next tag. validate requires the three mandatory parts and validates every child present.
 */
package com.sec.android.fido.uaf.message.internal.tag.cmdtlv;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;
import com.sec.android.fido.uaf.message.internal.tag.tlv.TlvAppId;
import com.sec.android.fido.uaf.message.internal.tag.tlv.TlvAuthenticatorIndex;
import com.sec.android.fido.uaf.message.internal.tag.tlv.TlvKeyHandleAccessToken;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvExtension;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvExtensionCritical;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvExtensionNormal;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvKeyId;

import java.util.ArrayList;
import java.util.List;

/**
 * Deregister command TLV; sTag = 0x3404
 */
public final class TlvDeregisterCommand extends Tlv {
  /** This TLV has tag 0x3404 */
  private static final short sTag = 13316;

  /**
   * Not final because the byte constructor sets it only when the app id tag is present; otherwise
   * it stays null and encode leaves it out.
   */
  private TlvAppId mTlvAppId;
  private final TlvAuthenticatorIndex mTlvAuthenticatorIndex;
  private final TlvKeyHandleAccessToken mTlvKeyHandleAccessToken;
  private final TlvKeyId mTlvKeyId;
  /**
   * Null means no extensions, which encodes the same as an empty list.
   */
  private List<TlvExtension> mTlvExtensionList;

  private TlvDeregisterCommand(Builder builder) {
    super(sTag);
    mTlvAuthenticatorIndex = builder.mTlvAuthenticatorIndex;
    mTlvAppId = builder.mTlvAppId;
    mTlvKeyId = builder.mTlvKeyId;
    mTlvKeyHandleAccessToken = builder.mTlvKeyHandleAccessToken;
    mTlvExtensionList = builder.mTlvExtensionList;
  }

  public TlvDeregisterCommand(byte[] val) {
    super(sTag);
    // Throws IllegalStateException when the outer tag or length does not match val.
    TlvDecoder tlvDecoder = TlvDecoder.newDecoder(sTag, val);
    // Each getTlv call consumes the next child, so reading these out of sequence would hand a
    // child another field's bytes.
    mTlvAuthenticatorIndex = new TlvAuthenticatorIndex(tlvDecoder.getTlv());
    // optional app id (tag 0x2804)
    if (tlvDecoder.isTag((short) 10244)) {
      mTlvAppId = new TlvAppId(tlvDecoder.getTlv());
    }
    mTlvKeyId = new TlvKeyId(tlvDecoder.getTlv());
    mTlvKeyHandleAccessToken = new TlvKeyHandleAccessToken(
        tlvDecoder.getTlv());
    // extensions: critical (0x3E11) or normal (0x3E12)
    if (tlvDecoder.isTag((short) 15889) || tlvDecoder.isTag((short) 15890)) {
      mTlvExtensionList = new ArrayList<TlvExtension>();
      while (tlvDecoder.isTag((short) 15889) || tlvDecoder.isTag((short) 15890)) {
        if (tlvDecoder.isTag((short) 15889)) {
          mTlvExtensionList.add(new TlvExtensionCritical(tlvDecoder
              .getTlv()));
        } else {
          mTlvExtensionList.add(new TlvExtensionNormal(tlvDecoder
              .getTlv()));
        }
      }
    }

  }

  /** Builder to build Deregister Command. */
  public static final class Builder extends Tlv.Builder {
    private TlvAppId mTlvAppId;
    private TlvAuthenticatorIndex mTlvAuthenticatorIndex;
    private TlvKeyHandleAccessToken mTlvKeyHandleAccessToken;
    private TlvKeyId mTlvKeyId;
    private List<TlvExtension> mTlvExtensionList;

    /**
     * The mandatory parts are stored unchecked here. A null only surfaces when build runs
     * validate, as a NullPointerException from checkNotNull.
     */
    private Builder(TlvAuthenticatorIndex tlvAuthenticatorIndex,
        TlvKeyId tlvKeyId,
        TlvKeyHandleAccessToken tlvKeyHandleAccessToken) {

      mTlvAuthenticatorIndex = tlvAuthenticatorIndex;
      mTlvKeyId = tlvKeyId;
      mTlvKeyHandleAccessToken = tlvKeyHandleAccessToken;
    }

    @Override
    public TlvDeregisterCommand build() {
      final TlvDeregisterCommand tlvDeregisterCommand = new TlvDeregisterCommand(
          this);
      tlvDeregisterCommand.validate();
      return tlvDeregisterCommand;
    }

    /** Use this to set the TLV App ID for the Deregister Command. */
    public Builder setTlvAppId(TlvAppId tlvAppId) {
      mTlvAppId = tlvAppId;
      return this;
    }

    /** Use this to set the TLV Extensions (critical or non-critical). */
    public Builder setTlvExtensionList(List<TlvExtension> tlvExtensionList) {
      // Copies the list so later changes to the caller's list do not reach the command; passing
      // null keeps any list set before.
      if (tlvExtensionList != null) {
        mTlvExtensionList = new ArrayList<TlvExtension>(tlvExtensionList);
      }
      return this;
    }
  }

  /** Returns a new builder with the parameters set for the Deregister Command.*/
  public static Builder newBuilder(TlvAuthenticatorIndex tlvAuthenticatorIndex,
      TlvKeyId tlvKeyId,
      TlvKeyHandleAccessToken tlvKeyHandleAccessToken) {
    return new Builder(
        tlvAuthenticatorIndex,
        tlvKeyId,
        tlvKeyHandleAccessToken);
  }

  @Override
  public byte[] encode() {
    // Writes children in the same order the byte constructor reads them, so reordering here would
    // make encoded output unparsable by this class.
    TlvEncoder tlvEncoder = TlvEncoder.newEncoder(sTag);
    tlvEncoder.putValue(mTlvAuthenticatorIndex.encode());
    if (mTlvAppId != null) {
      tlvEncoder.putValue(mTlvAppId.encode());
    }
    tlvEncoder.putValue(mTlvKeyId.encode());
    tlvEncoder.putValue(mTlvKeyHandleAccessToken.encode());

    if (mTlvExtensionList != null) {
      for (Tlv tlv : mTlvExtensionList) {
        tlvEncoder.putValue(tlv.encode());
      }
    }
    return tlvEncoder.encode();
  }

  /** Returns the TLV App ID. */
  public TlvAppId getTlvAppId() {
    return mTlvAppId;
  }

  /** Returns the TLV Authenticator Index. */
  public TlvAuthenticatorIndex getTlvAuthenticatorIndex() {
    return mTlvAuthenticatorIndex;
  }

  /** Returns the list of TLV Extensions (either critical or non-critical). */
  public List<TlvExtension> getTlvExtensionList() {
    // An immutable copy keeps callers from changing the stored list; a null list is returned as
    // null.
    return (mTlvExtensionList == null) ? null : ImmutableList.copyOf(mTlvExtensionList);
  }

  /** Returns the TLV Key Handle Access Token. */
  public TlvKeyHandleAccessToken getTlvKeyHandleAccessToken() {
    return mTlvKeyHandleAccessToken;
  }

  /** Returns the TLV Key ID for the Deregister Command. */
  public TlvKeyId getTlvKeyId() {
    return mTlvKeyId;
  }

  @Override
  public String toString() {
    return "TlvDeregisterCommand { sTag = " + sTag
        + ", mTlvAuthenticatorIndex = " + mTlvAuthenticatorIndex
        + ", mTlvAppId = " + mTlvAppId
        + ", mTlvKeyId = " + mTlvKeyId
        + ", mTlvKeyHandleAccessToken = " + mTlvKeyHandleAccessToken
        + " mTlvExtensionList = " + mTlvExtensionList + " }";
  }

  @Override
  public void validate() {
    Preconditions.checkNotNull(mTlvAuthenticatorIndex, "mTlvAuthenticatorIndex is NULL");
    mTlvAuthenticatorIndex.validate();

    // optional field.
    if (mTlvAppId != null) {
      mTlvAppId.validate();
    }

    Preconditions.checkNotNull(mTlvKeyId, "mTlvKeyId is NULL");
    mTlvKeyId.validate();

    Preconditions.checkNotNull(mTlvKeyHandleAccessToken, "mTlvKeyHandleAccessToken is NULL");
    mTlvKeyHandleAccessToken.validate();

    // optional field.
    if (mTlvExtensionList != null) {
      for (Tlv tlv : mTlvExtensionList) {
        Preconditions.checkNotNull(tlv, "tlvExtension is NULL");
        tlv.validate();
      }
    }
  }
}
