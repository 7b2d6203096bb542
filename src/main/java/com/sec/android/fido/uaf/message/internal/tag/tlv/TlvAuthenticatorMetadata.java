/*
 * Holds seven numeric authenticator properties as one flat TLV element with no nested children.
 * The builder takes all of them as primitives, and build validates the result. The byte-array
 * constructor reads them with TlvDecoder in exactly the order encode writes them with TlvEncoder,
 * and does not validate. validate null-checks every field and checks each one except the
 * key-handle count against its registry class's contains method, so only values known to those
 * registries pass.
 */
package com.sec.android.fido.uaf.message.internal.tag.tlv;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;
import com.sec.android.fido.uaf.message.internal.tag.common.AuthenticatorType;
import com.sec.android.fido.uaf.message.registry.AuthenticationAlgorithm;
import com.sec.android.fido.uaf.message.registry.KeyProtection;
import com.sec.android.fido.uaf.message.registry.MatcherProtection;
import com.sec.android.fido.uaf.message.registry.TcDisplay;
import com.sec.android.fido.uaf.message.registry.UserVerification;

public final class TlvAuthenticatorMetadata extends Tlv {
  private static final short sTag = ((short)10249);

  /**
   * Boxed types give validate something to null-check; on the builder path they are filled from
   * primitives by autoboxing, so they are never null there.
   */
  private final Short mAuthenticatorType;
  /**
   * Stored as a signed byte; getMaxKeyHandles reads it back as unsigned.
   */
  private final Byte mMaxKeyHandles;
  private final Integer mUserVerification;
  private final Short mKeyProtection;
  private final Short mMatcherProtection;
  private final Short mTransactionConfirmationDisplay;
  private final Short mAuthenticationAlg;

  public static final class Builder extends Tlv.Builder {
    private Short mAuthenticatorType;
    private Byte mMaxKeyHandles;
    private Integer mUserVerification;
    private Short mKeyProtection;
    private Short mMatcherProtection;
    private Short mTransactionConfirmationDisplay;
    private Short mAuthenticationAlg;

    /**
     * Private and reached through newBuilder; the argument order matches both newBuilder and the
     * order in which encode writes the fields.
     */
    private Builder(final short authenticatorType,
                    final byte maxKeyHandles,
                    final int userVerification,
                    final short keyProtection,
                    final short matcherProtection,
                    final short transactionConfirmationDisplay,
                    final short authenticationAlg) {
      mAuthenticatorType = authenticatorType;
      mMaxKeyHandles = maxKeyHandles;
      mUserVerification = userVerification;
      mKeyProtection = keyProtection;
      mMatcherProtection = matcherProtection;
      mTransactionConfirmationDisplay = transactionConfirmationDisplay;
      mAuthenticationAlg = authenticationAlg;
    }

    @Override
    public TlvAuthenticatorMetadata build() {
      final TlvAuthenticatorMetadata tlvAuthenticatorMetadata = new TlvAuthenticatorMetadata(this);
      // Validation runs on the finished object, so a value outside its registry makes build fail
      // instead of returning.
      tlvAuthenticatorMetadata.validate();
      return tlvAuthenticatorMetadata;
    }
  }

  /**
   * Copies the builder's values without checks; build runs validate right after.
   */
  private TlvAuthenticatorMetadata(final Builder builder) {
    super(sTag);
    mAuthenticatorType = builder.mAuthenticatorType;
    mMaxKeyHandles = builder.mMaxKeyHandles;
    mUserVerification = builder.mUserVerification;
    mKeyProtection = builder.mKeyProtection;
    mMatcherProtection = builder.mMatcherProtection;
    mTransactionConfirmationDisplay = builder.mTransactionConfirmationDisplay;
    mAuthenticationAlg = builder.mAuthenticationAlg;
  }

  /**
   * Reads each value in sequence from the element's value bytes; the getter kinds (uint16, byte,
   * uint32, then four uint16) must match encode's put calls one for one.
   */
  public TlvAuthenticatorMetadata(final byte[] tlv) {
    super(sTag);
    final TlvDecoder tlvDecoder = TlvDecoder.newDecoder(sTag, tlv);
    mAuthenticatorType = tlvDecoder.getUint16();
    mMaxKeyHandles = tlvDecoder.getByte();
    mUserVerification = tlvDecoder.getUint32();
    mKeyProtection = tlvDecoder.getUint16();
    mMatcherProtection = tlvDecoder.getUint16();
    mTransactionConfirmationDisplay = tlvDecoder.getUint16();
    mAuthenticationAlg = tlvDecoder.getUint16();
  }

  public static Builder newBuilder(final short authenticatorType,
                                   final byte maxKeyHandles,
                                   final int userVerification,
                                   final short keyProtection,
                                   final short matcherProtection,
                                   final short transactionConfirmationDisplay,
                                   final short authenticationAlg) {
    return new Builder(authenticatorType,
        maxKeyHandles,
        userVerification,
        keyProtection,
        matcherProtection,
        transactionConfirmationDisplay,
        authenticationAlg);
  }

  @Override
  public byte[] encode() {
    // Same field order and value kinds as the decoding constructor; reordering either side alone
    // breaks round-tripping.
    return TlvEncoder.newEncoder(sTag)
        .putUint16(mAuthenticatorType)
        .putByte(mMaxKeyHandles)
        .putUint32(mUserVerification)
        .putUint16(mKeyProtection)
        .putUint16(mMatcherProtection)
        .putUint16(mTransactionConfirmationDisplay)
        .putUint16(mAuthenticationAlg)
        .encode();
  }

  public short getAuthenticationAlg() {
    return mAuthenticationAlg;
  }

  public short getAuthenticatorType() {
    return mAuthenticatorType;
  }

  public short getKeyProtection() {
    return mKeyProtection;
  }

  public short getMatcherProtection() {
    return mMatcherProtection;
  }

  /**
   * Masks with 0xFF so the byte reads as unsigned 0 to 255: a stored byte of -1 (bits 0xFF)
   * returns 255, while 5 returns 5.
   */
  public short getMaxKeyHandles() {
    return (short)(0xFF & mMaxKeyHandles);
  }

  public short getTransactionConfirmationDisplay() {
    return mTransactionConfirmationDisplay;
  }

  public int getUserVerification() {
    return mUserVerification;
  }

  @Override
  public String toString() {
    return "TlvAuthenticatorMetadata {"
        + " sTag = " + sTag
        + ", mAuthenticatorType = " + mAuthenticatorType
        + ", mMaxKeyHandles = " + mMaxKeyHandles
        + ", mUserVerification = " + mUserVerification
        + ", mKeyProtection = " + mKeyProtection
        + ", mMatchProtection = " + mMatcherProtection
        + ", mTransactionConfirmationDisplay = " + mTransactionConfirmationDisplay
        + ", mAuthenticationAlg = " + mAuthenticationAlg
        + " }";
  }

  @Override
  public void validate() {
    Checks.checkNotNull("mAuthenticatorType is NULL", mAuthenticatorType);
    // Each enumerated field must be a value its registry class accepts; the failure message
    // includes the rejected value.
    Checks.checkArgument(AuthenticatorType.contains(mAuthenticatorType), "mAuthenticatorType is INVALID : " + mAuthenticatorType);

    // Only null-checked: any byte value is accepted as a key-handle count.
    Checks.checkNotNull("mMaxKeyHandles is NULL", mMaxKeyHandles);

    Checks.checkNotNull("mUserVerification is NULL", mUserVerification);
    Checks.checkArgument(UserVerification.contains(mUserVerification), "mUserVerification is INVALID : " + mUserVerification);

    Checks.checkNotNull("mKeyProtection is NULL", mKeyProtection);
    Checks.checkArgument(KeyProtection.contains(mKeyProtection), "mKeyProtection is INVALID : " + mKeyProtection);

    Checks.checkNotNull("mMatcherProtection is NULL", mMatcherProtection);
    Checks.checkArgument(MatcherProtection.contains(mMatcherProtection), "mMatcherProtection is INVALID : " + mMatcherProtection);

    Checks.checkNotNull("mTransactionConfirmationDisplay is NULL", mTransactionConfirmationDisplay);
    Checks.checkArgument(TcDisplay.contains(mTransactionConfirmationDisplay), "mTransactionConfirmationDisplay is INVALID : " + mTransactionConfirmationDisplay);

    Checks.checkNotNull("mAuthenticationAlg is NULL", mAuthenticationAlg);
    Checks.checkArgument(AuthenticationAlgorithm.contains(mAuthenticationAlg), "mAuthenticationAlg is INVALID : " + mAuthenticationAlg);
  }
}
