/*
 * Carries a user verification token as an opaque byte array in one TLV element under tag sTag.
 * build requires only that the array is present, with no length or content rule, and the byte[]
 * constructor decodes an existing element without validating it. encode writes the stored array
 * back unchanged, and getUserVerifyToken returns that same array rather than a copy.
 */
package com.sec.android.fido.uaf.message.internal.tag.tlv;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

public final class TlvUserVerifyToken
  extends Tlv
{
  private static final short sTag = 10243;
  /**
   * This array is shared with the builder and with callers of getUserVerifyToken, so writes
   * through any of those references change what encode produces.
   */
  private final byte[] mUserVerifyToken;
  
  private TlvUserVerifyToken(Builder builder)
  {
    super(sTag);
    this.mUserVerifyToken = builder.mUserVerifyToken;
  }
  
  public TlvUserVerifyToken(byte[] data)
  {
    super(sTag);
    this.mUserVerifyToken = TlvDecoder.newDecoder(sTag, data).getValue();
  }
  
  public static Builder newBuilder(byte[] userVerifyToken)
  {
    return new Builder(userVerifyToken);
  }
  
  @Override
  public byte[] encode()
  {
    return TlvEncoder.newEncoder(sTag).putValue(this.mUserVerifyToken).encode();
  }
  
  public byte[] getUserVerifyToken()
  {
    return this.mUserVerifyToken;
  }
  
  @Override
  public String toString()
  {
    StringBuilder stringBuilder = new StringBuilder().append("TlvUserVerifyToken { sTag = ").append((int)sTag).append(", sTag = ");
    return stringBuilder.append(this.mUserVerifyToken).append(" }").toString();
  }
  
  @Override
  public void validate()
  {
    Checks.checkNotNull("mUserVerifyTokens is NULL", this.mUserVerifyToken);
  }
  
  public static final class Builder
    extends Tlv.Builder
  {
    private byte[] mUserVerifyToken;
    
    private Builder(byte[] userVerifyToken)
    {
      this.mUserVerifyToken = userVerifyToken;
    }
    
    @Override
    public TlvUserVerifyToken build()
    {
      TlvUserVerifyToken tlvUserVerifyToken = new TlvUserVerifyToken(this);
      tlvUserVerifyToken.validate();
      return tlvUserVerifyToken;
    }
  }
}
