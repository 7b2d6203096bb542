/*
 * Carries a server error reply made of a result code and a result message, both required to be
 * non-null. It is built through the Builder or parsed from JSON with GsonHelper. Both paths call
 * validate, which throws IllegalArgumentException for the first null field. toJson and toString
 * render the two fields back to text.
 */
package com.samsung.android.authfw.pass.Networks.Message;

import com.google.gson.JsonSyntaxException;
import com.google.gson.JsonIOException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class ErrorResponse implements Message {

  // Required fields
  private final String resultCode;
  private final String resultMessage;

  ErrorResponse(Builder builder) {
    this.resultCode = builder.resultCode;
    this.resultMessage = builder.resultMessage;
  }

  /**
   * Convenience Method for converting a json string to ErrorResponse.
   *
   * @param json a String representation of the json.
   * @return an instance of ErrorResponse.
   * @throws IllegalArgumentException for invalid input.
   */
  public static ErrorResponse fromJson(String json) {
    ErrorResponse errorResponse;
    try {
        // Gson sets the fields without using the Builder, so the validate call below is the only
        // check a parsed error response gets.
        errorResponse = GsonHelper.getGson().fromJson(json, ErrorResponse.class);
    } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
        // All caught parse failures become IllegalArgumentException, so callers handle a single
        // exception type.
        throw new IllegalArgumentException(e);
    }
    errorResponse.validate();
    return errorResponse;
  }

  public static Builder newBuilder(String resultCode, String resultMessage) {
    return new Builder(resultCode, resultMessage);
  }

  public String getResultCode() {
    return resultCode;
  }

  public String getResultMessage() {
    return resultMessage;
  }

  @Override
  public String toJson() {
    return GsonHelper.toJson(this);
  }

  @Override
  public String toString() {
    return "ErrorResponse{"+
      "resultCode = " +resultCode+ ", "+
      "resultMessage = " +resultMessage+
  		"}";
  }

  /**
   * Null is rejected, but empty strings are accepted for both fields.
   */
  @Override
  public void validate() {
    if(resultCode == null) {
      throw new IllegalArgumentException("resultCode is null");
    }
    if(resultMessage == null) {
      throw new IllegalArgumentException("resultMessage is null");
    }
  }

  public static final class Builder implements Message.Builder {
    /**
    * Required fields
    */
    String resultCode;
    String resultMessage;

    public Builder(String resultCode, String resultMessage) {
      this.resultCode = resultCode;
      this.resultMessage = resultMessage;
    }

    @Override
    public Message build() {
      // Validation runs before the response is returned, so new Builder(null, "msg").build()
      // throws with "resultCode is null".
      ErrorResponse response = new ErrorResponse(this);
      response.validate();
      return response;
    }

  }

}
