/*
 * Carries a single wrappedKEK byte array as a message, created through Builder.build or parsed by
 * fromJson. Both paths run validate to require a non-null, non-empty array.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class MakeWrappedKEKResponse implements Message {
  private final byte[] wrappedKEK;

  private MakeWrappedKEKResponse(Builder builder) {
    wrappedKEK = builder.wrappedKEK;
  }

  public static MakeWrappedKEKResponse fromJson(String json) {
    MakeWrappedKEKResponse instance;
    try {
      instance = GsonHelper.fromJson(json, MakeWrappedKEKResponse.class);
    } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
      throw new IllegalArgumentException(e);
    }
    // Gson bypasses the builder, so this call is what enforces the same rule on parsed input, and
    // its failure is not wrapped by the catch.
    instance.validate();
    return instance;
  }

  public static Builder newBuilder(byte[] wrappedKEK) {
    return new Builder(wrappedKEK);
  }

  /**
   * Returns the held array without copying it.
   */
  public byte[] getWrappedKEK() {
    return wrappedKEK;
  }

  @Override
  public String toJson() {
    return GsonHelper.getGson().toJson(this);
  }

  @Override
  public void validate() {
    // A length of zero is rejected as well as null.
    ParcelHelper.checkArgument("wrappedKEK is invalid", wrappedKEK != null && wrappedKEK.length > 0);
  }

  public static final class Builder implements Message.Builder {
    private final byte[] wrappedKEK;

    private Builder(byte[] wrappedKEK) {
      this.wrappedKEK = wrappedKEK;
    }

    @Override
    public MakeWrappedKEKResponse build() {
      MakeWrappedKEKResponse instance = new MakeWrappedKEKResponse(this);
      instance.validate();
      return instance;
    }
  }
}
