/*
 * Carries one assertion string as a message that can be built in code or parsed from JSON, and
 * written back out with toJson. Both ways of creating it, Builder.build() and fromJson, end by
 * calling validate, so a null or empty assertion is handed to ParcelHelper.checkArgument as
 * invalid.
 */
package com.samsung.android.authfw.sdk.pass.message;

import android.text.TextUtils;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class CreateFidoAuthAuthTokenRequest implements Message {
  private final String assertion;

  public CreateFidoAuthAuthTokenRequest(Builder builder) {
    this.assertion = builder.assertion;
  }

  public static CreateFidoAuthAuthTokenRequest fromJson(String json) {
    CreateFidoAuthAuthTokenRequest message;
    try {
      message = GsonHelper.fromJson(json, CreateFidoAuthAuthTokenRequest.class);
    } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
      throw new IllegalArgumentException(e);
    }
    message.validate();
    return message;
  }

  public static Builder newBuilder(String assertion) {
    return new Builder(assertion);
  }

  public String getAssertion() {
    return assertion;
  }

  @Override
  public String toJson() {
    return GsonHelper.getGson().toJson(this);
  }

  @Override
  public void validate() {
    // TextUtils.isEmpty is true for null and for "", so a value of " " (one space) still passes;
    // the value goes inside the brackets of the message, e.g. "assertion is invalid []".
    final boolean isValid = !TextUtils.isEmpty(assertion);
    ParcelHelper.checkArgument("assertion is invalid [" + assertion + "]", isValid);
  }

  public static final class Builder implements Message.Builder {
    private final String assertion;

    private Builder(String assertion) {
      this.assertion = assertion;
    }

    @Override
    public CreateFidoAuthAuthTokenRequest build() {
      CreateFidoAuthAuthTokenRequest message = new CreateFidoAuthAuthTokenRequest(this);
      message.validate();
      return message;
    }
  }
}
