/*
 * Holds a 16-bit authenticator command status code as one TLV element under tag sTag. build checks
 * that AuthenticatorCommandStatusCode accepts the code, while the byte[] constructor reads it with
 * getUint16 and skips that check. encode writes the same 16 bits back with putUint16.
 */
package com.sec.android.fido.uaf.message.internal.tag.tlv;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;
import com.sec.android.fido.uaf.message.internal.tag.common.AuthenticatorCommandStatusCode;

public final class TlvStatusCode
  extends Tlv
{
  private static final short sTag = 10248;
  /**
   * This is a boxed Short so validate can null-check it; getValue unboxes it with shortValue.
   */
  private final Short mValue;
  
  private TlvStatusCode(Builder builder)
  {
    super(sTag);
    this.mValue = builder.mValue;
  }
  
  public TlvStatusCode(byte[] data)
  {
    super(sTag);
    this.mValue = TlvDecoder.newDecoder(sTag, data).getUint16();
  }
  
  public static Builder newBuilder(short value)
  {
    return new Builder(value);
  }
  
  @Override
  public byte[] encode()
  {
    return TlvEncoder.newEncoder(sTag).putUint16(this.mValue).encode();
  }
  
  public short getValue()
  {
    return this.mValue.shortValue();
  }
  
  @Override
  public String toString()
  {
    return "TlvStatusCode { sTag = " + sTag + ", mValue = " + this.mValue + " }";
  }
  
  @Override
  public void validate()
  {
    Checks.checkNotNull("mValue is NULL", this.mValue);
    // The message casts the value to int, so the code prints as a signed decimal: a stored 0xFFFF
    // shows as -1.
    Checks.checkArgument(AuthenticatorCommandStatusCode.contains(this.mValue), "mValue is INVALID value : " + (int)this.mValue.shortValue());
  }
  
  public static final class Builder
    extends Tlv.Builder
  {
    private Short mValue;
    
    private Builder(short value)
    {
      this.mValue = Short.valueOf(value);
    }
    
    @Override
    public TlvStatusCode build()
    {
      TlvStatusCode tlvStatusCode = new TlvStatusCode(this);
      tlvStatusCode.validate();
      return tlvStatusCode;
    }
  }
}
