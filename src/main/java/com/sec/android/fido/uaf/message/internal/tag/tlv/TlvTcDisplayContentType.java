/*
 * Represents a transaction confirmation display content type as a TLV element under tag sTag whose
 * value is raw bytes. build checks that the bytes, read as a string, are accepted by
 * TcDisplayContentType.contains, but decoding through the public byte[] constructor does no such
 * check. encode writes the bytes back unchanged under the same tag.
 */
package com.sec.android.fido.uaf.message.internal.tag.tlv;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;
import com.sec.android.fido.uaf.message.internal.tag.common.TcDisplayContentType;

public final class TlvTcDisplayContentType
  extends Tlv
{
  private static final short sTag = 10252;
  private final byte[] mContentType;
  
  private TlvTcDisplayContentType(Builder builder)
  {
    super(sTag);
    this.mContentType = builder.mContentType;
  }
  
  public TlvTcDisplayContentType(byte[] data)
  {
    super(sTag);
    // getValue gives the element's whole value, unchecked, so a decoded instance can hold a type
    // that build would reject.
    this.mContentType = TlvDecoder.newDecoder(sTag, data).getValue();
  }
  
  public static Builder newBuilder(byte[] contentType)
  {
    return new Builder(contentType);
  }
  
  @Override
  public byte[] encode()
  {
    return TlvEncoder.newEncoder(sTag).putValue(this.mContentType).encode();
  }
  
  public byte[] getContentType()
  {
    return this.mContentType;
  }
  
  @Override
  public String toString()
  {
    StringBuilder stringBuilder = new StringBuilder().append("TlvTcDisplayContentType { sTag = ").append((int)sTag).append(", mContentType = ");
    String str = new String(this.mContentType);
    return stringBuilder.append(str).append(" }").toString();
  }
  
  @Override
  public void validate()
  {
    Checks.checkNotNull("mContentType is NULL", this.mContentType);
    // The default-charset conversion is followed by an exact membership test, with no trimming or
    // case folding, so only bytes that spell a listed type exactly pass.
    String str = new String(this.mContentType);
    Checks.checkArgument(TcDisplayContentType.contains(str), "mContentType is INVALID : " + new String(this.mContentType));
  }
  
  public static final class Builder
    extends Tlv.Builder
  {
    private byte[] mContentType;
    
    private Builder(byte[] contentType)
    {
      this.mContentType = contentType;
    }
    
    @Override
    public TlvTcDisplayContentType build()
    {
      TlvTcDisplayContentType tlvTcDisplayContentType = new TlvTcDisplayContentType(this);
      tlvTcDisplayContentType.validate();
      return tlvTcDisplayContentType;
    }
  }
}
