/*
 * Holds a user name as raw bytes in one TLV element under tag sTag. build validates that the bytes
 * exist and fit within a 128-byte limit, while the byte[] constructor only decodes and leaves the
 * limit unchecked. TlvUserNameAndKeyHandle nests this element and calls its validate.
 */
package com.sec.android.fido.uaf.message.internal.tag.tlv;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

public final class TlvUserName
  extends Tlv
{
  private static final short sTag = 10246;
  private final byte[] mUserName;
  
  private TlvUserName(Builder builder)
  {
    super(sTag);
    this.mUserName = builder.mUserName;
  }
  
  public TlvUserName(byte[] data)
  {
    super(sTag);
    this.mUserName = TlvDecoder.newDecoder(sTag, data).getValue();
  }
  
  public static Builder newBuilder(byte[] userName)
  {
    return new Builder(userName);
  }
  
  @Override
  public byte[] encode()
  {
    return TlvEncoder.newEncoder(sTag).putValue(this.mUserName).encode();
  }
  
  public byte[] getUserName()
  {
    return this.mUserName;
  }
  
  @Override
  public String toString()
  {
    StringBuilder stringBuilder = new StringBuilder().append("TlvUserName { sTag = ").append((int)sTag).append(", mUserName = ");
    String str = new String(this.mUserName);
    return stringBuilder.append(str).append(" }").toString();
  }
  
  @Override
  public void validate()
  {
    Checks.checkNotNull("mUserName is NULL", this.mUserName);
    // The limit counts bytes, not characters: 128 single-byte characters pass, exactly 128 bytes
    // is allowed, and 65 two-byte UTF-8 characters (130 bytes) fail.
    Checks.checkArgument(128 >= this.mUserName.length, "mUserName is TOO LONG(max 128 bytes) : " + this.mUserName.length);
  }
  
  public static final class Builder
    extends Tlv.Builder
  {
    private byte[] mUserName;
    
    private Builder(byte[] userName)
    {
      this.mUserName = userName;
    }
    
    @Override
    public TlvUserName build()
    {
      TlvUserName tlvUserName = new TlvUserName(this);
      tlvUserName.validate();
      return tlvUserName;
    }
  }
}
