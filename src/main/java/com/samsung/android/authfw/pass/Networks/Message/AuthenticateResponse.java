/*
 * Holds the server's reply to an authenticate request: a result code, a result message and an auth
 * token, all three of which must be non-null. Instances come from the Builder or from fromJson,
 * and both paths call validate. Validate throws IllegalArgumentException naming the first null
 * field, checking them in the order resultCode, resultMessage, authToken. toJson and toString turn
 * the fields back into text, through GsonHelper and plain concatenation respectively.
 */
package com.samsung.android.authfw.pass.Networks.Message;

import com.google.gson.JsonSyntaxException;
import com.google.gson.JsonIOException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class AuthenticateResponse implements Message {

  // Required fields
  private final String resultCode;
  private final String resultMessage;
  private final String authToken;

  AuthenticateResponse(Builder builder) {
    this.resultCode = builder.resultCode;
    this.resultMessage = builder.resultMessage;
    this.authToken = builder.authToken;
  }

  /**
   * Convenience Method for converting a json string to AuthenticateResponse.
   *
   * @param json a String representation of the json.
   * @return an instance of AuthenticateResponse.
   * @throws IllegalArgumentException for invalid input.
   */
  public static AuthenticateResponse fromJson(String json) {
    AuthenticateResponse authenticateResponse;
    try {
        // Gson assigns the fields directly and bypasses the Builder, so validation has to happen
        // afterwards, inside this method.
        authenticateResponse = GsonHelper.getGson().fromJson(json, AuthenticateResponse.class);
    } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
        throw new IllegalArgumentException(e);
    }
    // Gson returns null instead of throwing for empty input such as "", so this check turns that
    // case into the same IllegalArgumentException as any other bad input.
    if (authenticateResponse == null) {
        throw new IllegalArgumentException("json is empty");
    }
    authenticateResponse.validate();
    return authenticateResponse;
  }

  public static Builder newBuilder(String resultCode, String resultMessage, String authToken) {
    return new Builder(resultCode, resultMessage, authToken);
  }

  public String getAuthToken() {
    return authToken;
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
    return "AuthenticateResponse{"+
      "resultCode = " +resultCode+ ", "+
      "resultMessage = " +resultMessage+ ", "+
      "authToken = " +authToken+
  		"}";
  }

  /**
   * Only null is rejected, so empty strings pass; for example, a resultCode of "" with a non-null
   * message and token counts as valid.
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

    public Builder(String resultCode, String resultMessage, String authToken) {
      this.resultCode = resultCode;
      this.resultMessage = resultMessage;
      this.authToken = authToken;
    }

    /**
     * Validates before returning, so a Builder given any null argument throws at build time
     * instead of producing a response.
     */
    @Override
    public Message build() {
      AuthenticateResponse response = new AuthenticateResponse(this);
      response.validate();
      return response;
    }

  }

}
