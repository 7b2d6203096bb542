/*
 * Models one authenticator-information TLV element that nests other TLV elements, and converts it
 * both ways between bytes and objects. Programmatic instances come from newBuilder, which takes
 * the required parts, plus optional setters and build, which constructs and then validates. The
 * byte-array constructor instead decodes the children in a fixed sequence and does not validate.
 * encode writes the children back in that same sequence, so the decoding constructor and encode
 * must be changed together when elements are added or reordered. validate recurses into each
 * child's own validate.
 */
package com.sec.android.fido.uaf.message.internal.tag.tlv;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvAaid;

import java.util.ArrayList;
import java.util.List;

public final class TlvAuthenticatorInfo extends Tlv {
  /**
   * Outer tag handed to both TlvDecoder.newDecoder and TlvEncoder.newEncoder, keeping the framing
   * the same in both directions.
   */
  private static final short sTag = ((short)14353);

  private final TlvAuthenticatorIndex mTlvAuthenticatorIndex;
  private final TlvAaid mTlvAaid;
  private final TlvAuthenticatorMetadata mTlvAuthenticatorMetadata;
  /**
   * Non-final and possibly null: this field, the PNG characteristics list and the extension ID
   * list are optional, and encode and validate skip any that is null.
   */
  private TlvTcDisplayContentType mTlvTcDisplayContentType;
  private List<TlvTcDisplayPngCharacteristics> mTlvTcDisplayPngCharacteristicsList;
  private final TlvScheme mTlvScheme;
  /**
   * Required, and validate rejects it when it is null or empty, so a valid instance carries at
   * least one attestation type.
   */
  private final List<TlvAttestationType> mTlvAttestationTypeList;
  private List<TlvSupportedExtensionId> mTlvSupportedExtensionIdList;

  public static final class Builder extends Tlv.Builder {

    private TlvAuthenticatorIndex mTlvAuthenticatorIndex;
    private TlvAaid mTlvAaid;
    private TlvAuthenticatorMetadata mTlvAuthenticatorMetadata;
    private TlvTcDisplayContentType mTlvTcDisplayContentType;
    private List<TlvTcDisplayPngCharacteristics> mTlvTcDisplayPngCharacteristicsList;
    private TlvScheme mTlvScheme;
    private List<TlvAttestationType> mTlvAttestationTypeList;
    private List<TlvSupportedExtensionId> mTlvSupportedExtensionIdList;

    /**
     * Private so callers go through newBuilder; the attestation list is copied into a new
     * ArrayList, while a null argument leaves the field null for validate to reject in build.
     */
    private Builder(
        final TlvAuthenticatorIndex tlvAuthenticatorIndex,
        final TlvAaid tlvAaid,
        final TlvAuthenticatorMetadata tlvAuthenticatorMetadata,
        final TlvScheme tlvScheme,
        final List<TlvAttestationType> tlvAttestationTypeList) {
      mTlvAuthenticatorIndex = tlvAuthenticatorIndex;
      mTlvAaid = tlvAaid;
      mTlvAuthenticatorMetadata = tlvAuthenticatorMetadata;
      mTlvScheme = tlvScheme;
      if (tlvAttestationTypeList != null) {
        mTlvAttestationTypeList = new ArrayList<>(tlvAttestationTypeList);
      }
    }

    /**
     * Stores the caller's list as given; leaving it null means no extension IDs are encoded.
     */
    public Builder setTlvSupportedExtensionIdList(final List<TlvSupportedExtensionId> tlvSupportedExtensionIdList) {
      mTlvSupportedExtensionIdList = tlvSupportedExtensionIdList;
      return this;
    }

    public Builder setTlvTcDisplayContentType(final TlvTcDisplayContentType tlvTcDisplayContentType) {
      mTlvTcDisplayContentType = tlvTcDisplayContentType;
      return this;
    }

    public Builder setTlvTcDisplayPngCharacteristicsList(final List<TlvTcDisplayPngCharacteristics> tcDisplayPngCharacteristicsList) {
      mTlvTcDisplayPngCharacteristicsList = tcDisplayPngCharacteristicsList;
      return this;
    }

    @Override
    public TlvAuthenticatorInfo build() {
      // Construct first, then validate, so a builder missing a required part fails here instead of
      // returning an instance.
      TlvAuthenticatorInfo tlvAuthenticatorInfo = new TlvAuthenticatorInfo(this);
      tlvAuthenticatorInfo.validate();
      return tlvAuthenticatorInfo;
    }
  }

  private TlvAuthenticatorInfo(final Builder builder) {
    super(sTag);
    mTlvAuthenticatorIndex = builder.mTlvAuthenticatorIndex;
    mTlvAaid = builder.mTlvAaid;
    mTlvAuthenticatorMetadata = builder.mTlvAuthenticatorMetadata;
    mTlvTcDisplayContentType = builder.mTlvTcDisplayContentType;
    mTlvTcDisplayPngCharacteristicsList = builder.mTlvTcDisplayPngCharacteristicsList;
    mTlvScheme = builder.mTlvScheme;
    mTlvAttestationTypeList = builder.mTlvAttestationTypeList;
    mTlvSupportedExtensionIdList = builder.mTlvSupportedExtensionIdList;
  }

  /**
   * Each getTlv call consumes the next child element, so the reads below must follow the wire
   * order exactly; nothing here calls validate.
   */
  public TlvAuthenticatorInfo(final byte[] tlv) {
    super(sTag);

    final TlvDecoder tlvDecoder = TlvDecoder.newDecoder(sTag, tlv);
    mTlvAuthenticatorIndex = new TlvAuthenticatorIndex(tlvDecoder.getTlv());

    mTlvAaid = new TlvAaid(tlvDecoder.getTlv());

    mTlvAuthenticatorMetadata = new TlvAuthenticatorMetadata(tlvDecoder.getTlv());

    // Optional element: it is read only when the next tag equals the checked constant, otherwise
    // the field stays null and the same position is tried for the next element.
    if (tlvDecoder.isTag((short) 10252)) {
      mTlvTcDisplayContentType = new TlvTcDisplayContentType(tlvDecoder.getTlv());
    }

    // Zero or more repeated elements; the list is created only when at least one is present, so
    // none leaves it null, which encode treats like an empty list by writing nothing.
    if (tlvDecoder.isTag((short) 10251)) {
      mTlvTcDisplayPngCharacteristicsList = new ArrayList<>();
      while(tlvDecoder.isTag((short) 10251)) {
        mTlvTcDisplayPngCharacteristicsList.add(new TlvTcDisplayPngCharacteristics(tlvDecoder.getTlv()));
      }
    }

    mTlvScheme = new TlvScheme(tlvDecoder.getTlv());

    // The first attestation type is read without a tag check, so at least one is required; the
    // loop then collects any further ones that follow directly, e.g. two consecutive matching
    // elements give a list of size two.
    mTlvAttestationTypeList = new ArrayList<>();
    mTlvAttestationTypeList.add(new TlvAttestationType(tlvDecoder.getTlv()));
    while(tlvDecoder.isTag((short) 10247)) {
      mTlvAttestationTypeList.add(new TlvAttestationType(tlvDecoder.getTlv()));
    }

    // Trailing optional repeated elements, collected the same way as the PNG characteristics list.
    if (tlvDecoder.isTag((short) 10258)) {
      mTlvSupportedExtensionIdList = new ArrayList<>();
      while(tlvDecoder.isTag((short) 10258)) {
        mTlvSupportedExtensionIdList.add(new TlvSupportedExtensionId(tlvDecoder.getTlv()));
      }
    }
  }

  public static Builder newBuilder(
      final TlvAuthenticatorIndex tlvAuthenticatorIndex,
      final TlvAaid tlvAaid,
      final TlvAuthenticatorMetadata tlvAuthenticatorMetadata,
      final TlvScheme tlvScheme,
      final List<TlvAttestationType> tlvAttestationTypeList) {
    return new Builder(
        tlvAuthenticatorIndex,
        tlvAaid,
        tlvAuthenticatorMetadata,
        tlvScheme,
        tlvAttestationTypeList);
  }

  @Override
  public byte[] encode() {
    // Writes the children in the decoding constructor's order: index, AAID, metadata, optional
    // display content type, PNG characteristics, scheme, attestation types, extension IDs.
    final TlvEncoder tlvEncoder = TlvEncoder.newEncoder(sTag)
        .putValue(mTlvAuthenticatorIndex.encode())
        .putValue(mTlvAaid.encode())
        .putValue(mTlvAuthenticatorMetadata.encode());
    if (null != mTlvTcDisplayContentType) {
      tlvEncoder.putValue(mTlvTcDisplayContentType.encode());
    }
    if (null != mTlvTcDisplayPngCharacteristicsList) {
      for (TlvTcDisplayPngCharacteristics tlvTcDisplayPngCharacteristics : mTlvTcDisplayPngCharacteristicsList) {
        tlvEncoder.putValue(tlvTcDisplayPngCharacteristics.encode());
      }
    }
    tlvEncoder.putValue(mTlvScheme.encode());
    for (TlvAttestationType tlvAttestationType : mTlvAttestationTypeList) {
      tlvEncoder.putValue(tlvAttestationType.encode());
    }
    if (null != mTlvSupportedExtensionIdList) {
      for (TlvSupportedExtensionId tlvSupportedExtensionId : mTlvSupportedExtensionIdList) {
        tlvEncoder.putValue(tlvSupportedExtensionId.encode());
      }
    }
    return tlvEncoder.encode();
  }

  /**
   * Flattens the attestation elements to their short values in list order, e.g. two elements give
   * a two-entry list; an empty list yields null rather than an empty list.
   */
  public List<Short> getAttestationTypeList() {
    List<Short> shortList = null;
    if (mTlvAttestationTypeList.size() > 0) {
      shortList = new ArrayList<>();
      for (TlvAttestationType tlvAttestationType : mTlvAttestationTypeList) {
        shortList.add(tlvAttestationType.getAttestationType());
      }
    }
    return shortList;
  }

  public TlvAaid getTlvAaid() {
    return mTlvAaid;
  }

  public List<TlvAttestationType> getTlvAttestationTypeList() {
    return mTlvAttestationTypeList;
  }

  public TlvAuthenticatorIndex getTlvAuthenticatorIndex() {
    return mTlvAuthenticatorIndex;
  }

  public TlvAuthenticatorMetadata getTlvAuthenticatorMetadata() {
    return mTlvAuthenticatorMetadata;
  }

  public TlvScheme getTlvScheme() {
    return mTlvScheme;
  }

  public List<TlvSupportedExtensionId> getTlvSupportedExtensionIdList() {
    return mTlvSupportedExtensionIdList;
  }

  public TlvTcDisplayContentType getTlvTcDisplayContentType() {
    return mTlvTcDisplayContentType;
  }

  public List<TlvTcDisplayPngCharacteristics> getTlvTcDisplayPngCharacteristicsList() {
    return mTlvTcDisplayPngCharacteristicsList;
  }

  @Override
  public String toString() {
    return "TlvAuthenticatorInfo {"
        + " sTag = " + sTag
        + ", mTlvAuthenticatorIndex = " + mTlvAuthenticatorIndex
        + ", mTlvAaid = " + mTlvAaid
        + ", mTlvAuthenticatorMetadata = " + mTlvAuthenticatorMetadata
        + ", mTlvTcDisplayContentType = " + mTlvTcDisplayContentType
        + ", mTlvTcDisplayPngCharacteristicsList = " + mTlvTcDisplayPngCharacteristicsList
        + ", mTlvScheme = " + mTlvScheme
        + ", mTlvAttestationTypeList = " + mTlvAttestationTypeList
        + ", mTlvSupportedExtensionIdList = " + mTlvSupportedExtensionIdList
        + " }";
  }

  @Override
  public void validate() {
    // Required children are null-checked before their own validate is called, so a missing one
    // fails on the check rather than on the method call.
    Checks.checkNotNull("mTlvAuthenticatorIndex is NULL", mTlvAuthenticatorIndex);
    mTlvAuthenticatorIndex.validate();

    Checks.checkNotNull("mTlvAaid is NULL", mTlvAaid);
    mTlvAaid.validate();

    Checks.checkNotNull("mTlvAuthenticatorMetadata is NULL", mTlvAuthenticatorMetadata);
    mTlvAuthenticatorMetadata.validate();

    if (null != mTlvTcDisplayContentType) {
      mTlvTcDisplayContentType.validate();
    }

    // Optional lists are skipped when null, but each element that is present must be non-null and
    // valid.
    if (null != mTlvTcDisplayPngCharacteristicsList) {
      for (TlvTcDisplayPngCharacteristics tlvTcDisplayPngCharacteristics : mTlvTcDisplayPngCharacteristicsList) {
        Checks.checkNotNull("tlvTcDisplayPngCharacteristics is NULL", tlvTcDisplayPngCharacteristics);
        tlvTcDisplayPngCharacteristics.validate();
      }
    }

    Checks.checkNotNull("mTlvScheme is NULL", mTlvScheme);
    mTlvScheme.validate();

    Checks.checkNotNull("mTlvAttestationTypeList is NULL", mTlvAttestationTypeList);
    // An empty list passes the null check, so emptiness is checked separately.
    Checks.checkArgument(!mTlvAttestationTypeList.isEmpty(), "mTlvAttestationTypeList is EMPTY");
    for (TlvAttestationType tlvAttestationType : mTlvAttestationTypeList) {
      Checks.checkNotNull("tlvAttestationType is NULL", tlvAttestationType);
      tlvAttestationType.validate();
    }

    if (null != mTlvSupportedExtensionIdList) {
      for (TlvSupportedExtensionId tlvSupportedExtensionId : mTlvSupportedExtensionIdList) {
        Checks.checkNotNull("tlvSupportedExtensionId is NULL", tlvSupportedExtensionId);
        tlvSupportedExtensionId.validate();
      }
    }
  }

}
