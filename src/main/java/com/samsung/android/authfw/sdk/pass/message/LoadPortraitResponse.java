/*
 * Holds one byte array of portrait data as a message. Instances come from the builder or from
 * fromJson, and each path calls validate, so the array is non-null with a length of at least one.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class LoadPortraitResponse implements Message {
  private final byte[] portraitData;

  public LoadPortraitResponse(Builder builder) {
    this.portraitData = builder.portraitData;
  }

  public static LoadPortraitResponse fromJson(String json) {
    try {
      LoadPortraitResponse response = GsonHelper.fromJson(json, LoadPortraitResponse.class);
      response.validate();
      return response;
    } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
      throw new IllegalArgumentException(e);
    }
  }

  public static Builder newBuilder(byte[] portraitData) {
    return new Builder(portraitData);
  }

  /**
   * Returns the stored array itself, the same reference passed to the builder, so changes a caller
   * makes to it show through this message.
   */
  public byte[] getPortraitData() {
    return portraitData;
  }

  @Override
  public String toJson() {
    return GsonHelper.getGson().toJson(this);
  }

  @Override
  public void validate() {
    // A zero-length array fails just like null.
    ParcelHelper.checkArgument("resultPortraitData is invalid", portraitData != null && portraitData.length > 0);
  }

  public static final class Builder implements Message.Builder {
    private final byte[] portraitData;

    public Builder(byte[] portraitData) {
      this.portraitData = portraitData;
    }

    @Override
    public LoadPortraitResponse build() {
      LoadPortraitResponse instance = new LoadPortraitResponse(this);
      instance.validate();
      return instance;
    }
  }
}
