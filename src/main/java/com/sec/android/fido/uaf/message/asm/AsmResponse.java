package com.sec.android.fido.uaf.message.asm;

import android.support.v4.media.session.Checks;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.protocol.Extension;
import com.sec.android.fido.uaf.message.util.GsonHelper;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

/**
 * ASM response message carrying a status code, optional response data and extensions.
 * <p>
 * See {@link com.sec.android.fido.uaf.message.Message Message}
 */
public class AsmResponse implements Message {
  private final Short statusCode;
  private final Object responseData;
  private final List<Extension> exts;

  private AsmResponse(final Builder builder) {
    statusCode = builder.statusCode;
    responseData = builder.responseData;
    exts = builder.exts;
  }

  /**
   * Parses from the specified jsonString and generates a new object of this class.
   *
   * @param jsonString The JSON object representation of the AsmResponse to be parsed.
   * @return newly generated AsmResponse
   * @throws IllegalArgumentException if any unexpected error occurs while parsing
   */
  public static AsmResponse fromJson(final String jsonString) {
    AsmResponse obj;
    boolean rc;
    try {
      // (0) parsing everything
      obj = GsonHelper.fromJson(jsonString, AsmResponse.class);
      rc = (obj != null);
    } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
      // Unlike the other messages, this one keeps the raw JSON as the exception message.
      throw new IllegalArgumentException(jsonString, e);
    }
    Checks.checkArgument("gson.fromJson() return NULL", rc);
    // A parsed response bypasses the Builder, so validate is run here as well.
    obj.validate();
    return obj;
  }

  /**
   * Takes a primitive short, so a built response always has a statusCode. Only a parsed one can
   * carry null.
   */
  public static Builder newBuilder(final short statusCode) {
    return new Builder(statusCode);
  }

  public List<Extension> getExtensionList() {
    return exts == null ? null : ImmutableList.copyOf(exts);
  }

  public String getResponseData() {
    if (responseData == null) {
      return null;
    }
    // Returns the payload re-serialized as a JSON string by the shared Gson instance, not the
    // Message object given to the builder.
    return GsonHelper.getGson().toJson(responseData);
  }

  public short getStatusCode() {
    // Unboxing a null statusCode throws NullPointerException here.
    return statusCode;
  }

  @Override
  public String toJson() {
    return GsonHelper.toJson(this);
  }

  @Override
  public String toString() {
    return "AsmResponse{"
        + ", statusCode=" + StatusCode.stringValueOf(statusCode)
        + ", responseData=" + responseData
        + ", exts=" + exts
        + '}';
  }

  @Override
  public void validate() {
    Checks.checkArgument(statusCode != null, "statusCode is NULL");
    Checks.checkArgument(StatusCode.contains(statusCode), "statusCode is invalid : " + statusCode);
    // Unlike AsmRequest, there is no empty-list condition here, so an empty exts list passes
    // through the loop untouched.
    if (exts != null) {
      for (final Extension ext : exts) {
        Checks.checkArgument(ext != null, "exts has NULL");
        ext.validate();
      }
    }
  }

  /**
   * The class generating a new object of AsmResponse's fields and its builder instance.
   * <p>
   * See {@link com.sec.android.fido.uaf.message.Message.Builder Message.Builder}
   */
  public static final class Builder implements Message.Builder {
    private Short statusCode;
    private Object responseData;
    private List<Extension> exts;

    /**
     * Constructs new builder with specified fields
     *
     * @param statusCode the status code of the operation.
     */
    private Builder(final short statusCode) {
      this.statusCode = statusCode;
      responseData = null;
      exts = null;
    }

    @Override
    public AsmResponse build() {
      AsmResponse tlvMessage = new AsmResponse(this);
      tlvMessage.validate();    // The parameter validation is handled in this section.
      return tlvMessage;
    }

    public Builder setExtensionList(final List<Extension> exts) {
      if (exts != null) {
        // Null leaves exts unset. A non-null list is copied, so later caller changes do not reach
        // the response.
        this.exts = new ArrayList<>(exts);
      }
      return this;
    }

    public Builder setResponseData(final Message responseData) {
      this.responseData = responseData;
      return this;
    }
  }
}
