/*
 * Holds the data for a certificate update as an immutable message that is either built in code or
 * read from JSON, and both paths end in validate(). A caller passes all five values to newBuilder
 * (or the public Builder constructor) and calls build(), or passes a JSON string to fromJson.
 * Either way, a result is returned only after algorithm, encodedX509Certificate, caAddress and
 * certificationToken pass their checks. Both writing and parsing use the shared Gson instance in
 * GsonHelper.
 */
package com.samsung.android.authfw.pass.sdk.v2.message;

import com.samsung.android.authfw.sdk.pass.message.Message;

import android.text.TextUtils;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.common.base.Preconditions;

public class CertificateUpdateInfo
        implements Message
{
    private final String algorithm;
    /**
     * Held by reference: the array handed to the builder is the same one the getter returns, so
     * later changes by a caller show up in this object.
     */
    private final byte[] encodedX509Certificate;
    private final String caAddress;
    /**
     * The only field validate() does not check, so it may be null; default Gson leaves null fields
     * out of toJson output.
     */
    private final byte[] magicCode;
    private final String certificationToken;

    private CertificateUpdateInfo(Builder builder)
  {
    this.algorithm = builder.algorithm;
    this.encodedX509Certificate = builder.encodedX509Certificate;
    this.caAddress = builder.caAddress;
    this.magicCode = builder.magicCode;
    this.certificationToken = builder.certificationToken;
  }
  
  /**
   * Gson fills the final fields by reflection without running the private constructor, so
   * validate() below is the only check on parsed input, and a missing required key stays null and
   * fails there. Each caught Gson or runtime error is rethrown as IllegalArgumentException with
   * the original as its cause, the same type validate() throws.
   */
  public static CertificateUpdateInfo fromJson(String json)
  {
    CertificateUpdateInfo certificateUpdateInfo = null;
    try
    {
      CertificateUpdateInfo parsedInfo = GsonHelper.fromJson(json, CertificateUpdateInfo.class);
      certificateUpdateInfo = parsedInfo;
    }
    catch (JsonSyntaxException e)
    {
      throw new IllegalArgumentException(e);
    }
    catch (NullPointerException e)
    {
      throw new IllegalArgumentException(e);
    }
    catch (ClassCastException e)
    {
      throw new IllegalArgumentException(e);
    }
    catch (JsonIOException e)
    {
      throw new IllegalArgumentException(e);
    }
    certificateUpdateInfo.validate();
    return certificateUpdateInfo;
  }
  
  public static Builder newBuilder(String algorithm, byte[] encodedX509Certificate, String caAddress, byte[] magicCode, String certificationToken)
  {
    return new Builder(algorithm, encodedX509Certificate, caAddress, magicCode, certificationToken);
  }
  
  public String getAlgorithm()
  {
    return this.algorithm;
  }
  
  public String getCaAddress()
  {
    return this.caAddress;
  }
  
  public String getCertificationToken()
  {
    return this.certificationToken;
  }
  
  public byte[] getEncodedX509Certificate()
  {
    return this.encodedX509Certificate;
  }
  
  public byte[] getMagicCode()
  {
    return this.magicCode;
  }
  
  @Override
  public String toJson()
  {
    // Byte arrays are written as JSON arrays of numbers by default Gson, e.g. a two-byte
    // certificate {1, 2} becomes [1,2].
    return GsonHelper.getGson().toJson(this);
  }
  
  @Override
  public String toString()
  {
    return toJson();
  }
  
  @Override
  public void validate()
  {
    // TextUtils.isEmpty is true for both null and "", so either fails; checkArgument then throws
    // IllegalArgumentException with the given message.
    Preconditions.checkArgument(!TextUtils.isEmpty(this.algorithm), "algorithm is invalid");
    // Only null is rejected; a zero-length array passes.
    Preconditions.checkArgument(this.encodedX509Certificate != null, "encodedX509Certificate is invalid");
    Preconditions.checkArgument(!TextUtils.isEmpty(this.caAddress), "caAddress is invalid");
    Preconditions.checkArgument(!TextUtils.isEmpty(this.certificationToken), "certificationToken is invalid");
  }
  
  public static final class Builder
          implements Message.Builder<CertificateUpdateInfo>
  {
      private final String algorithm;
      private final byte[] encodedX509Certificate;
      private final String caAddress;
      private final byte[] magicCode;
      private final String certificationToken;

      /**
       * Public, so callers can use it directly as well as through newBuilder; the values are
       * stored unchecked until build().
       */
      public Builder(String algorithm, byte[] encodedX509Certificate, String caAddress, byte[] magicCode, String certificationToken)
      {
        this.algorithm = algorithm;
        this.encodedX509Certificate = encodedX509Certificate;
        this.caAddress = caAddress;
        this.magicCode = magicCode;
        this.certificationToken = certificationToken;
      }

      @Override
      public CertificateUpdateInfo build()
      {
          // Validating before returning means build() either throws IllegalArgumentException or
          // hands back an object whose four checked fields are set.
          CertificateUpdateInfo certificateUpdateInfo = new CertificateUpdateInfo(this);
          certificateUpdateInfo.validate();
          return certificateUpdateInfo;
      }
  }
}
