/*
 * Carries a supported extension identifier as raw bytes in one TLV element under tag sTag, and
 * requires those bytes to be well-formed UTF-8. build runs validate on the builder's bytes, while
 * the byte[] constructor only decodes the element. encode and getSupportedExtensionId return the
 * stored bytes without checking them again.
 */
package com.sec.android.fido.uaf.message.internal.tag.tlv;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.MalformedInputException;

public final class TlvSupportedExtensionId
  extends Tlv
{
  private static final short sTag = 10258;
  private final byte[] mSupportedExtensionId;
  
  private TlvSupportedExtensionId(Builder builder)
  {
    super(sTag);
    this.mSupportedExtensionId = builder.mSupportedExtensionId;
  }
  
  public TlvSupportedExtensionId(byte[] data)
  {
    super(sTag);
    this.mSupportedExtensionId = TlvDecoder.newDecoder(sTag, data).getValue();
  }
  
  public static Builder newBuilder(byte[] supportedExtensionId)
  {
    return new Builder(supportedExtensionId);
  }
  
  @Override
  public byte[] encode()
  {
    return TlvEncoder.newEncoder(sTag).putValue(this.mSupportedExtensionId).encode();
  }
  
  public byte[] getSupportedExtensionId()
  {
    return this.mSupportedExtensionId;
  }
  
  @Override
  public String toString()
  {
    StringBuilder stringBuilder = new StringBuilder().append("TlvSupportedExtensionId { sTag = ").append((int)sTag).append(", mSupportedExtensionId = ");
    // The String constructor replaces invalid sequences instead of failing, so toString still
    // works on bytes that validate would reject.
    String str = new String(this.mSupportedExtensionId, Charset.forName("UTF-8"));
    return stringBuilder.append(str).append(" }").toString();
  }
  
  @Override
  public void validate()
  {
    Checks.checkNotNull("mSupportedExtensionId is NULL", this.mSupportedExtensionId);
    // A fresh decoder set to REPORT on malformed and unmappable input makes decode throw instead
    // of substituting replacement characters, which is how bad bytes become an exception here.
    CharsetDecoder decoder = Charset.forName("UTF-8").newDecoder();
    CodingErrorAction action = CodingErrorAction.REPORT;
    decoder.onMalformedInput(action);
    decoder.onUnmappableCharacter(action);
    ByteBuffer buffer = ByteBuffer.wrap(this.mSupportedExtensionId);
    try
    {
      // The decoded result is thrown away, because the call is made only for its exception. An
      // empty array decodes to nothing and passes, so new byte[0] is accepted.
      decoder.decode(buffer);
      return;
    }
    catch (MalformedInputException e)
    {
      throw new IllegalArgumentException("MalformedInputException : mSupportedExtensionId is not UTF-8 character set");
    }
    catch (CharacterCodingException e)
    {
      throw new IllegalArgumentException("CharacterCodingException : mSupportedExtensionId is not UTF-8 character set");
    }
  }
  
  public static final class Builder
    extends Tlv.Builder
  {
    private byte[] mSupportedExtensionId;
    
    private Builder(byte[] supportedExtensionId)
    {
      this.mSupportedExtensionId = supportedExtensionId;
    }
    
    @Override
    public TlvSupportedExtensionId build()
    {
      TlvSupportedExtensionId tlvSupportedExtensionId = new TlvSupportedExtensionId(this);
      tlvSupportedExtensionId.validate();
      return tlvSupportedExtensionId;
    }
  }
}
