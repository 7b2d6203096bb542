/*
 * Represents the server's reply to a bind request. It has a required result code, result message
 * and auth token, plus an optional account key certificate, device root key certificate and OTP
 * token. Required values go into the Builder constructor, and optional ones are added through
 * chained setters that start at null. validate only enforces the three required fields, so a
 * response with every optional field null is valid. Objects come either from Builder.build or from
 * fromJson, and both paths end in validate.
 */
package com.samsung.android.authfw.pass.Networks.Message;

import com.google.gson.JsonSyntaxException;
import com.google.gson.JsonIOException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class BindResponse implements Message {

  // Required fields
  private final String resultCode;
  private final String resultMessage;
  private final String authToken;

  // Optional fields
  private final String accountKeyCert;
  private final String deviceRootKeyCert;
  private final String otpToken;

  BindResponse(Builder builder) {
    this.resultCode = builder.resultCode;
    this.resultMessage = builder.resultMessage;
    this.authToken = builder.authToken;
    this.accountKeyCert = builder.accountKeyCert;
    this.deviceRootKeyCert = builder.deviceRootKeyCert;
    this.otpToken = builder.otpToken;
  }

  /**
   * Convenience Method for converting a json string to BindResponse.
   *
   * @param json a String representation of the json.
   * @return an instance of BindResponse.
   * @throws IllegalArgumentException for invalid input.
   */
  public static BindResponse fromJson(String json) {
    BindResponse bindResponse;
    try {
        // Gson fills the final fields directly, so the Builder's null defaults and setters play no
        // part for parsed responses.
        bindResponse = GsonHelper.getGson().fromJson(json, BindResponse.class);
    } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
        throw new IllegalArgumentException(e);
    }
    // Checks the required fields in the order resultCode, resultMessage, authToken and reports the
    // first one that is null.
    bindResponse.validate();
    return bindResponse;
  }

  public static Builder newBuilder(String resultCode, String resultMessage, String authToken) {
    return new Builder(resultCode, resultMessage, authToken);
  }

  public String getAccountKeyCert() {
    return accountKeyCert;
  }

  public String getAuthToken() {
    return authToken;
  }

  public String getDeviceRootKeyCert() {
    return deviceRootKeyCert;
  }

  public String getOtpToken() {
    return otpToken;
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
    return "BindResponse{"+
      "resultCode = " +resultCode+ ", "+
      "resultMessage = " +resultMessage+ ", "+
      "authToken = " +authToken+ ", "+
      "accountKeyCert = " +accountKeyCert+ ", "+
      "deviceRootKeyCert = " +deviceRootKeyCert+ ", "+
      "otpToken = " +otpToken+
  		"}";
  }

  /**
   * Optional fields are not checked, and empty strings pass for the required ones.
   */
  @Override
  public void validate() {
    if(resultCode == null) {
      throw new IllegalArgumentException("resultCode is null");
    }
    if(resultMessage == null) {
      throw new IllegalArgumentException("resultMessage is null");
    }
    if(authToken == null) {
      throw new IllegalArgumentException("authToken is null");
    }
  }

  public static final class Builder implements Message.Builder {
    /**
    * Required fields
    */
    String resultCode;
    String resultMessage;
    String authToken;

    String accountKeyCert;
    String deviceRootKeyCert;
    String otpToken;


    /**
     * Optional fields start null and stay null unless their setter is called before build.
     */
    public Builder(String resultCode, String resultMessage, String authToken) {
      this.resultCode = resultCode;
      this.resultMessage = resultMessage;
      this.authToken = authToken;
      this.accountKeyCert = null;
      this.deviceRootKeyCert = null;
      this.otpToken = null;
    }

    @Override
    public Message build() {
      // Validation happens before the response is returned; for example, newBuilder("c", null,
      // "t").build() throws with "resultMessage is null".
      BindResponse response = new BindResponse(this);
      response.validate();
      return response;
    }

    public Builder setAccountKeyCert(String accountKeyCert) {
      this.accountKeyCert = accountKeyCert;
      return this;
    }

    public Builder setDeviceRootKeyCert(String deviceRootKeyCert) {
      this.deviceRootKeyCert = deviceRootKeyCert;
      return this;
    }

    public Builder setOtpToken(String otpToken) {
      this.otpToken = otpToken;
      return this;
    }

  }

}
