/*
 * Describes PNG image characteristics for a transaction confirmation display as one TLV element
 * under tag sTag. The element holds width and height as 32-bit fields, then five single-byte
 * fields, then an optional palette. The decoding constructor and encode walk the fields in the
 * same order, so both must change together if a field is added or moved. The builder takes the
 * seven required fields up front and the palette through setPlte, and build checks each required
 * field for presence and checks the palette length, while decoding checks neither.
 */
package com.sec.android.fido.uaf.message.internal.tag.tlv;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

public final class TlvTcDisplayPngCharacteristics
  extends Tlv
{
  private static final short sTag = 10251;
  private final Byte mBitDepth;
  private final Byte mColourType;
  private final Byte mCompression;
  private final Byte mFilter;
  private final Integer mHeight;
  private final Byte mInterlace;
  /**
   * This field is not final because the decoding constructor assigns it inside the try block and
   * again in the catch; null means no palette was read or set.
   */
  private byte[] mPlte;
  private final Integer mWidth;
  
  private TlvTcDisplayPngCharacteristics(Builder builder)
  {
    super(sTag);
    this.mWidth = builder.mWidth;
    this.mHeight = builder.mHeight;
    this.mBitDepth = builder.mBitDepth;
    this.mColourType = builder.mColourType;
    this.mCompression = builder.mCompression;
    this.mFilter = builder.mFilter;
    this.mInterlace = builder.mInterlace;
    this.mPlte = builder.mPlte;
  }
  
  public TlvTcDisplayPngCharacteristics(byte[] data)
  {
    super(sTag);
    // Each get call consumes the next bytes from this one decoder: width takes the first four
    // value bytes, height the next four, and then five single bytes follow.
    TlvDecoder decoder = TlvDecoder.newDecoder(sTag, data);
    this.mWidth = decoder.getUint32();
    this.mHeight = decoder.getUint32();
    this.mBitDepth = decoder.getByte();
    this.mColourType = decoder.getByte();
    this.mCompression = decoder.getByte();
    this.mFilter = decoder.getByte();
    this.mInterlace = decoder.getByte();
    try
    {
      // If reading this trailing value throws ArrayIndexOutOfBoundsException, the catch records
      // the palette as absent instead of failing the whole decode.
      this.mPlte = decoder.getValue();
    }
    catch (ArrayIndexOutOfBoundsException e)
    {
      // The palette is optional
      this.mPlte = null;
    }
  }
  
  public static Builder newBuilder(int width, int height, byte bitDepth, byte colourType, byte compression, byte filter, byte interlace)
  {
    return new Builder(width, height, bitDepth, colourType, compression, filter, interlace);
  }
  
  @Override
  public byte[] encode()
  {
    TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
    encoder.putUint32(this.mWidth);
    encoder.putUint32(this.mHeight);
    encoder.putByte(this.mBitDepth);
    encoder.putByte(this.mColourType);
    encoder.putByte(this.mCompression);
    encoder.putByte(this.mFilter);
    encoder.putByte(this.mInterlace);
    // Leaving the palette out when it is null lets an element decoded without one encode to the
    // same layout it was read from.
    if (this.mPlte != null) {
      encoder.putValue(this.mPlte);
    }
    return encoder.encode();
  }
  
  public short getBitDepth()
  {
    // Masking with 0xFF reads the stored signed byte as unsigned, so a stored -1 (0xFF) returns
    // 255; the other byte getters work the same way.
    return (short)(0xFF & this.mBitDepth.byteValue());
  }
  
  public short getColourType()
  {
    return (short)(0xFF & this.mColourType.byteValue());
  }
  
  public short getCompression()
  {
    return (short)(0xFF & this.mCompression.byteValue());
  }
  
  public short getFilter()
  {
    return (short)(0xFF & this.mFilter.byteValue());
  }
  
  public long getHeight()
  {
    // The long mask keeps the full unsigned 32-bit range, so a stored int of -1 returns
    // 4294967295; getWidth works the same way.
    return 0xFFFFFFFFL & this.mHeight.intValue();
  }
  
  public short getInterlace()
  {
    return (short)(0xFF & this.mInterlace.byteValue());
  }
  
  public byte[] getPlte()
  {
    return this.mPlte;
  }
  
  public long getWidth()
  {
    return 0xFFFFFFFFL & this.mWidth.intValue();
  }
  
  @Override
  public String toString()
  {
    StringBuilder stringBuilder = new StringBuilder().append("TlvTcDisplayPngCharacteristics { sTag = ").append((int)sTag).append(", mWidth = ").append(this.mWidth).append(", mHeight = ").append(this.mHeight).append(", mBitDepth = ").append(this.mBitDepth).append(", mColourType = ").append(this.mColourType).append(", mCompression = ").append(this.mCompression).append(", mFilter = ").append(this.mFilter).append(", mInterlace = ").append(this.mInterlace).append(", mPlte = ");
    return stringBuilder.append(this.mPlte).append("  ").toString();
  }
  
  @Override
  public void validate()
  {
    Checks.checkNotNull("mWidth is INVALID", this.mWidth);
    Checks.checkNotNull("mHeight is INVALID", this.mHeight);
    Checks.checkNotNull("mBitDepth is INVALID", this.mBitDepth);
    Checks.checkNotNull("mColourType is INVALID", this.mColourType);
    Checks.checkNotNull("mCompression is INVALID", this.mCompression);
    Checks.checkNotNull("mFilter is INVALID", this.mFilter);
    Checks.checkNotNull("mInterlace is INVALID", this.mInterlace);
    // A null or empty palette counts as absent and skips the length rule; any other palette must
    // be exactly 1536 bytes, so a 768-byte palette fails the check.
    if (this.mPlte != null && this.mPlte.length != 0) {
      Checks.checkArgument(1536 == this.mPlte.length, "mInterlace is INVALID");
    }
  }
  
  public static final class Builder
    extends Tlv.Builder
  {
    private Byte mBitDepth;
    private Byte mColourType;
    private Byte mCompression;
    private Byte mFilter;
    private Integer mHeight;
    private Byte mInterlace;
    private byte[] mPlte;
    private Integer mWidth;
    
    private Builder(int width, int height, byte bitDepth, byte colourType, byte compression, byte filter, byte interlace)
    {
      this.mWidth = Integer.valueOf(width);
      this.mHeight = Integer.valueOf(height);
      this.mBitDepth = Byte.valueOf(bitDepth);
      this.mColourType = Byte.valueOf(colourType);
      this.mCompression = Byte.valueOf(compression);
      this.mFilter = Byte.valueOf(filter);
      this.mInterlace = Byte.valueOf(interlace);
      // The palette starts out absent, and only setPlte changes it before build.
      this.mPlte = null;
    }
    
    @Override
    public TlvTcDisplayPngCharacteristics build()
    {
      TlvTcDisplayPngCharacteristics characteristics = new TlvTcDisplayPngCharacteristics(this);
      characteristics.validate();
      return characteristics;
    }
    
    /**
     * Returns this builder for chaining; passing null or an empty array still satisfies build's
     * palette check.
     */
    public Builder setPlte(byte[] plte)
    {
      this.mPlte = plte;
      return this;
    }
  }
}
