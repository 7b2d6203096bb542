/*
 * Wraps one string of wrapped portrait data as a message. The private constructor is reached only
 * through Builder.build, while fromJson creates instances through Gson, and both paths call
 * validate before returning.
 */
package com.samsung.android.authfw.sdk.pass.message;

import android.text.TextUtils;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class LoadPortraitRequest implements Message {
  private final String wrappedPortraitData;

  private LoadPortraitRequest(Builder builder) {
    this.wrappedPortraitData = builder.wrappedPortraitData;
  }

  public static LoadPortraitRequest fromJson(String json) {
    try {
      // Because validate runs inside the try, a null result from the parser surfaces as
      // IllegalArgumentException rather than NullPointerException.
      LoadPortraitRequest request = GsonHelper.fromJson(json, LoadPortraitRequest.class);
      request.validate();
      return request;
    } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
      throw new IllegalArgumentException(e);
    }
  }

  public static Builder newBuilder(String wrappedPortraitData) {
    return new Builder(wrappedPortraitData);
  }

  public String getWrappedPortraitData() {
    return wrappedPortraitData;
  }

  @Override
  public String toJson() {
    return GsonHelper.getGson().toJson(this);
  }

  @Override
  public void validate() {
    // TextUtils.isEmpty is true for null and for zero-length strings, so both are rejected, while
    // a string of only spaces passes.
    ParcelHelper.checkArgument("wrappedPortraitData is invalid", !TextUtils.isEmpty(wrappedPortraitData));
  }

  public static final class Builder implements Message.Builder {
    private final String wrappedPortraitData;

    public Builder(String wrappedPortraitData) {
      this.wrappedPortraitData = wrappedPortraitData;
    }

    @Override
    public LoadPortraitRequest build() {
      LoadPortraitRequest instance = new LoadPortraitRequest(this);
      instance.validate();
      return instance;
    }
  }
}
