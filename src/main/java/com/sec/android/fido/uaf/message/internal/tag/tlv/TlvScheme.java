/*
 * Wraps one TLV element under the fixed tag sTag whose value is a raw byte string naming an
 * assertion scheme. An instance comes from newBuilder followed by build, which validates the bytes
 * against AssertionSchemes, or from the byte[] constructor, which decodes an encoded element
 * without validating it. encode writes the stored bytes back under the same tag, so a decoded
 * value round-trips byte for byte.
 */
package com.sec.android.fido.uaf.message.internal.tag.tlv;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;
import com.sec.android.fido.uaf.message.registry.AssertionSchemes;

/**
 * Scheme element under tag 10250.
 */
public final class TlvScheme extends Tlv
{
  private static final short sTag = 10250;
  /**
   * The array is kept as given, and getScheme returns this same array, so a caller who changes it
   * also changes later encode and validate results.
   */
  private final byte[] mScheme;
  
  private TlvScheme(Builder builder)
  {
    super(sTag);
    this.mScheme = builder.mScheme;
  }
  
  public TlvScheme(byte[] data)
  {
    super(sTag);
    this.mScheme = TlvDecoder.newDecoder(sTag, data).getValue();
  }
  
  /**
   * This is the only way to get a Builder, because the Builder constructor is private; the bytes
   * are held unchecked until build validates them.
   */
  public static Builder newBuilder(byte[] scheme)
  {
    return new Builder(scheme);
  }
  
  @Override
  public byte[] encode()
  {
    return TlvEncoder.newEncoder(sTag).putValue(this.mScheme).encode();
  }
  
  public byte[] getScheme()
  {
    return this.mScheme;
  }
  
  @Override
  public String toString()
  {
    StringBuilder stringBuilder = new StringBuilder().append("TlvScheme { sTag = ").append((int)sTag).append(", mScheme = ");
    String str = new String(this.mScheme);
    return stringBuilder.append(str).append(" }").toString();
  }
  
  @Override
  public void validate()
  {
    Checks.checkNotNull("mScheme is NULL", this.mScheme);
    // The bytes become a String through the platform default charset before the lookup, so only
    // bytes that decode to exactly a listed scheme pass.
    String str = new String(this.mScheme);
    Checks.checkArgument(AssertionSchemes.contains(str), "mScheme is INVALID : " + new String(this.mScheme));
  }
  
  public static final class Builder
    extends Tlv.Builder
  {
    private final byte[] mScheme;
    
    private Builder(byte[] scheme)
    {
      this.mScheme = scheme;
    }
    
    @Override
    public TlvScheme build()
    {
      TlvScheme tlvScheme = new TlvScheme(this);
      tlvScheme.validate();
      return tlvScheme;
    }
  }
}
