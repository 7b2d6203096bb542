/*
 * Wraps transaction content as an opaque byte array inside one TLV element under tag sTag. The
 * only rule validate enforces is that the array is present, so any length and any bytes, including
 * an empty array, pass build. The byte[] constructor decodes an existing element's value without
 * validating it. encode writes the stored array back under the same tag, so values round-trip byte
 * for byte.
 */
package com.sec.android.fido.uaf.message.internal.tag.tlv;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

public final class TlvTransactionContent
  extends Tlv
{
  private static final short sTag = 10256;
  private final byte[] mTransactionContent;
  
  private TlvTransactionContent(Builder builder)
  {
    super(sTag);
    this.mTransactionContent = builder.mTransactionContent;
  }
  
  public TlvTransactionContent(byte[] data)
  {
    super(sTag);
    this.mTransactionContent = TlvDecoder.newDecoder(sTag, data).getValue();
  }
  
  public static Builder newBuilder(byte[] transactionContent)
  {
    return new Builder(transactionContent);
  }
  
  @Override
  public byte[] encode()
  {
    return TlvEncoder.newEncoder(sTag).putValue(this.mTransactionContent).encode();
  }
  
  public byte[] getTransactionContent()
  {
    return this.mTransactionContent;
  }
  
  @Override
  public String toString()
  {
    StringBuilder stringBuilder = new StringBuilder().append("TlvTransactionContent { sTag = ").append((int)sTag).append(", mTransactionContent = ");
    // The array object itself is appended here, so the output shows the array reference rather
    // than its bytes.
    return stringBuilder.append(this.mTransactionContent).append(" }").toString();
  }
  
  @Override
  public void validate()
  {
    Checks.checkNotNull("mTransactionContent is NULL", this.mTransactionContent);
  }
  
  public static final class Builder
    extends Tlv.Builder
  {
    private byte[] mTransactionContent;
    
    private Builder(byte[] transactionContent)
    {
      this.mTransactionContent = transactionContent;
    }
    
    @Override
    public TlvTransactionContent build()
    {
      TlvTransactionContent tlvTransactionContent = new TlvTransactionContent(this);
      tlvTransactionContent.validate();
      return tlvTransactionContent;
    }
  }
}
