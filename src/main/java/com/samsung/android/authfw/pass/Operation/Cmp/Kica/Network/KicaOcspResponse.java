/*
 * Holds the result code and result message of a response, either built through Builder or parsed
 * from JSON with Gson. Both paths end in validate, so every instance they return has both fields
 * non-null.
 */
package com.samsung.android.authfw.pass.Operation.Cmp.Kica.Network;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class KicaOcspResponse implements Message {
  private String resultCode;
  private String resultMessage;

  private KicaOcspResponse(KicaOcspResponse.Builder builder) {
    this.resultCode = Builder.resultCodeOf(builder);
    this.resultMessage = Builder.resultMessageOf(builder);
  }

  public static final class Builder {
    private String resultCode;
    private String resultMessage;

    public Builder(String resultCode, String resultMessage) {
      this.resultCode = resultCode;
      this.resultMessage = resultMessage;
    }

    static String resultCodeOf(Builder builder) {
      return builder.resultCode;
    }

    static String resultMessageOf(Builder builder) {
      return builder.resultMessage;
    }

    public KicaOcspResponse build() {
      KicaOcspResponse kcaOcspResponse = new KicaOcspResponse(this);
      kcaOcspResponse.validate();
      return kcaOcspResponse;
    }
  }

  /**
   * resultCode is checked first, so a response missing both fields reports "result code is null".
   * Empty strings pass.
   */
  public void validate() {
    if (this.resultCode == null) {
      throw new IllegalArgumentException("result code is null");
    } else if (this.resultMessage == null) {
      throw new IllegalArgumentException("result message is null");
    }
  }

  public String toJson() {
    return GsonHelper.getGson().toJson(this);
  }

  /**
   * Syntax and I/O errors from Gson, along with the listed runtime exceptions, become
   * IllegalArgumentException carrying the original cause.
   */
  public static KicaOcspResponse fromJson(String json) {
    KicaOcspResponse response;
    try {
      response = GsonHelper.getGson().fromJson(json, KicaOcspResponse.class);
    } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException ex) {
      throw new IllegalArgumentException(ex);
    }

    // Gson returns null instead of throwing when the input holds no JSON value. This check turns
    // that case into the same exception type before validate would dereference it.
    if (response == null) {
      throw new IllegalArgumentException("response is null");
    }
    response.validate();
    return response;
  }


  public String getResultCode() {
    return this.resultCode;
  }

  public String getResultMessage() {
    return this.resultMessage;
  }

  /**
   * Same as new Builder(resultCode, resultMessage); call build to get a validated response.
   */
  public static KicaOcspResponse.Builder newBuilder(String resultCode, String resultMessage) {
    return new KicaOcspResponse.Builder(resultCode, resultMessage);
  }

  public String toString() {
    StringBuilder stringBuilder0 = new StringBuilder();
    stringBuilder0.append("KicoOcspResponse{");
    stringBuilder0.append("resultCode = " + this.resultCode + ", ");
    stringBuilder0.append("resultMessage = " + this.resultMessage + "}");
    return stringBuilder0.toString();
  }
}
