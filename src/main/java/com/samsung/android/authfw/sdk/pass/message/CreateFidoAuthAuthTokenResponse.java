/*
 * Wraps an auth token byte array as a message that can be turned into JSON. Instances come from
 * Builder.build() or fromJson, and each of these runs validate before returning, so a null or
 * zero-length token is reported as invalid.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class CreateFidoAuthAuthTokenResponse implements Message {
  private final byte[] authToken;

  private CreateFidoAuthAuthTokenResponse(Builder builder) {
    this.authToken = builder.authToken;
  }

  public static CreateFidoAuthAuthTokenResponse fromJson(String json) {
    CreateFidoAuthAuthTokenResponse message;
    try {
      message = GsonHelper.fromJson(json, CreateFidoAuthAuthTokenResponse.class);
    } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
      throw new IllegalArgumentException(e);
    }
    message.validate();
    return message;
  }

  public static Builder newBuilder(byte[] authToken) {
    return new Builder(authToken);
  }

  public byte[] getAuthToken() {
    return authToken;
  }

  @Override
  public String toJson() {
    return GsonHelper.getGson().toJson(this);
  }

  @Override
  public void validate() {
    // A token of length 0, e.g. new byte[0], fails just like null. The array is kept by reference,
    // so later writes to it by the caller show through getAuthToken.
    final boolean isValid = (authToken != null) && (authToken.length > 0);
    ParcelHelper.checkArgument("authToken is invalid", isValid);
  }

  public static final class Builder implements Message.Builder {
    private final byte[] authToken;

    private Builder(byte[] authToken) {
      this.authToken = authToken;
    }

    @Override
    public CreateFidoAuthAuthTokenResponse build() {
      CreateFidoAuthAuthTokenResponse message = new CreateFidoAuthAuthTokenResponse(this);
      message.validate();
      return message;
    }
  }
}
