/*
 * Combines a user name element and a key handle element into one composite TLV under tag sTag. Its
 * value is the two nested encodings back to back, user name first. Decoding reads two nested
 * elements from the outer value in that same order and hands each to its own type's byte[]
 * constructor, so swapping them on either side would break round-tripping. validate checks both
 * parts for presence and then calls each part's own validate.
 */
package com.sec.android.fido.uaf.message.internal.tag.tlv;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

public final class TlvUserNameAndKeyHandle
  extends Tlv
{
  private static final short sTag = 14338;
  private final TlvKeyHandle mKeyHandle;
  private final TlvUserName mTlvUserName;
  
  private TlvUserNameAndKeyHandle(Builder builder)
  {
    super(sTag);
    this.mTlvUserName = builder.mTlvUserName;
    this.mKeyHandle = builder.mKeyHandle;
  }
  
  public TlvUserNameAndKeyHandle(byte[] data)
  {
    super(sTag);
    TlvDecoder decoder = TlvDecoder.newDecoder(sTag, data);
    // Neither nested element is validated while decoding; only build runs validate on the parts.
    this.mTlvUserName = new TlvUserName(decoder.getTlv());
    this.mKeyHandle = new TlvKeyHandle(decoder.getTlv());
  }
  
  public static Builder newBuilder(TlvUserName userName, TlvKeyHandle keyHandle)
  {
    return new Builder(userName, keyHandle);
  }
  
  @Override
  public byte[] encode()
  {
    // Each part's full encode output, its own tag included, goes into the outer value, so the
    // outer element holds two complete nested elements.
    return TlvEncoder.newEncoder(sTag).putValue(this.mTlvUserName.encode()).putValue(this.mKeyHandle.encode()).encode();
  }
  
  public TlvKeyHandle getKeyHandle()
  {
    return this.mKeyHandle;
  }
  
  public TlvUserName getTlvUserName()
  {
    return this.mTlvUserName;
  }
  
  @Override
  public String toString()
  {
    StringBuilder stringBuilder = new StringBuilder().append("TlvUserNameAndKeyHandle { sTag = ").append((int)sTag).append(", mTlvUserName = ").append(this.mTlvUserName).append(", mKeyHandle = ");
    return stringBuilder.append(this.mKeyHandle).append(" }").toString();
  }
  
  @Override
  public void validate()
  {
    Checks.checkNotNull("mTlvUserName is NULL", this.mTlvUserName);
    // Each part is null-checked before its validate is called, and the user name is checked before
    // the key handle, so the first failure reported follows that order.
    this.mTlvUserName.validate();
    Checks.checkNotNull("mKeyHandle is NULL", this.mKeyHandle);
    this.mKeyHandle.validate();
  }
  
  public static final class Builder
    extends Tlv.Builder
  {
    private TlvKeyHandle mKeyHandle;
    private TlvUserName mTlvUserName;
    
    private Builder(TlvUserName userName, TlvKeyHandle keyHandle)
    {
      this.mTlvUserName = userName;
      this.mKeyHandle = keyHandle;
    }
    
    @Override
    public TlvUserNameAndKeyHandle build()
    {
      TlvUserNameAndKeyHandle tlvUserNameAndKeyHandle = new TlvUserNameAndKeyHandle(this);
      tlvUserNameAndKeyHandle.validate();
      return tlvUserNameAndKeyHandle;
    }
  }
}
