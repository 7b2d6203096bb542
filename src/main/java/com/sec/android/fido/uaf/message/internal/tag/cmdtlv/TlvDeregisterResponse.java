/*
 * Models the deregister response TLV: a status code, followed by optional extensions when the
 * status value is 0. It is built through the Builder or parsed from bytes, and both paths end in
 * validate. validate restricts the status to a fixed set of values and checks extensions only for
 * status 0.
 */
package com.sec.android.fido.uaf.message.internal.tag.cmdtlv;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;
import com.sec.android.fido.uaf.message.internal.tag.tlv.TlvStatusCode;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvExtension;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvExtensionCritical;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvExtensionNormal;

import java.util.ArrayList;
import java.util.List;

/**
 * Deregister response TLV; sTag = 0x3604
 */
public final class TlvDeregisterResponse extends Tlv {
  /** This TLV has tag 0x3604 */
  private static final short sTag = 13828;

  /**
   * Stays null when no extensions follow or the status value is not 0.
   */
  private List<TlvExtension> mTlvExtensionList;
  private final TlvStatusCode mTlvStatusCode;

  private TlvDeregisterResponse(
      Builder builder)
  {
    super(sTag);
    mTlvStatusCode = builder.mTlvStatusCode;
    mTlvExtensionList = builder.mTlvExtensionList;
  }

  public TlvDeregisterResponse(byte[] val) {
    super(sTag);
    TlvDecoder tlvDecoder = TlvDecoder.newDecoder(sTag, val);
    mTlvStatusCode = new TlvStatusCode(tlvDecoder.getTlv());
    // extensions are only read on success: critical (0x3E11) or normal (0x3E12)
    if (mTlvStatusCode.getValue() == 0) {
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
    // Validating here makes parsing itself throw for an unaccepted status value.
    validate();
  }

  /** Builder to build Deregister Response. */
  public static final class Builder extends Tlv.Builder {

    private TlvStatusCode mTlvStatusCode;
    private List<TlvExtension> mTlvExtensionList;


    private Builder(TlvStatusCode tlvStatusCode) {
      mTlvStatusCode = tlvStatusCode;
    }

    @Override
    public TlvDeregisterResponse build() {
      final TlvDeregisterResponse tlvDeregisterCommand = new TlvDeregisterResponse(this);
      tlvDeregisterCommand.validate();
      return tlvDeregisterCommand;
    }

    /**
     * Copies the list so the caller's later changes do not leak in; null keeps any earlier list.
     */
    public Builder setTlvExtensionList(List<TlvExtension> tlvExtensionList) {
      if (tlvExtensionList != null) {
        mTlvExtensionList = new ArrayList<TlvExtension>(tlvExtensionList);
      }
      return this;
    }
  }

  /** Returns a new builder with the specified parameters. */
  public static Builder newBuilder(TlvStatusCode tlvStatusCode) {
    return new Builder(tlvStatusCode);
  }

  @Override
  public byte[] encode() {
    // Extensions are written whenever the list is set, whatever the status value, though validate
    // checks them only for status 0.
    TlvEncoder tlvEncoder = TlvEncoder.newEncoder(sTag);
    tlvEncoder.putValue(mTlvStatusCode.encode());
    if (mTlvExtensionList != null) {
      for (Tlv tlv : mTlvExtensionList) {
        tlvEncoder.putValue(tlv.encode());
      }
    }
    return tlvEncoder.encode();
  }

  /** Returns the list of TLV Extensions (either critical or non-critical). */
  public List<TlvExtension> getTlvExtensionList() {
    // An immutable copy keeps callers from changing the stored list.
    return (mTlvExtensionList == null) ? null : ImmutableList.copyOf(mTlvExtensionList);
  }

  /** Returns the Deregister Response's TLV Status Code. */
  public TlvStatusCode getTlvStatusCode() {
    return mTlvStatusCode;
  }

  @Override
  public String toString() {
    return "TlvDeregisterResponse { sTag = " + sTag
        + ", mTlvStatusCode = " + mTlvStatusCode
        + " mTlvExtensionList = "+ mTlvExtensionList + " }";
  }

  @Override
  public void validate() {
    Preconditions.checkNotNull(mTlvStatusCode, "mTlvStatusCode is NULL");
    mTlvStatusCode.validate();
    short statusCode = mTlvStatusCode.getValue();
    // Accepts only 0, 1, 2 and 6; a value of 3, for example, makes checkState throw
    // IllegalStateException.
    Preconditions.checkState(statusCode == 0
        || 2 == statusCode
        || 6 == statusCode
        || 1 == statusCode, "mTlvStatusCode is INVALID");

    // For status 0, a null extension entry fails with NullPointerException and each other entry
    // validates itself.
    if (mTlvStatusCode.getValue() == 0) {
      if (mTlvExtensionList != null) {
        for (Tlv tlv : mTlvExtensionList) {
          Preconditions.checkNotNull(tlv, "tlvExtension is NULL");
          tlv.validate();
        }
      }
    }
  }
}
