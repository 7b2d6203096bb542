/*
 * Groups three byte arrays (an encrypted key, encrypted data and wrapped data) into one message
 * that is built through Builder or parsed from JSON with fromJson. Both paths finish by calling
 * validate, which demands that each array is non-null and non-empty. As a result, a returned
 * instance never carries a missing or zero-length array.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class MakePubKeyResponse implements Message {
  private final byte[] encryptedKey;
  private final byte[] encryptedData;
  private final byte[] wrappedData;

  private MakePubKeyResponse(Builder builder) {
    encryptedKey = builder.encryptedKey;
    encryptedData = builder.encryptedData;
    wrappedData = builder.wrappedData;
  }

  public static MakePubKeyResponse fromJson(String json) {
    MakePubKeyResponse instance;
    try {
      instance = GsonHelper.fromJson(json, MakePubKeyResponse.class);
    } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
      throw new IllegalArgumentException(e);
    }
    // A parse that succeeds but yields missing fields is rejected here by validate, and that
    // exception is not wrapped by the catch above.
    instance.validate();
    return instance;
  }

  /**
   * All three arguments share the type byte[], so the compiler cannot catch them being passed out
   * of order.
   */
  public static Builder newBuilder(byte[] encryptedKey, byte[] encryptedData, byte[] wrappedData) {
    return new Builder(encryptedKey, encryptedData, wrappedData);
  }

  public byte[] getEncryptedData() {
    return encryptedData;
  }

  public byte[] getEncryptedKey() {
    return encryptedKey;
  }

  public byte[] getWrappedData() {
    return wrappedData;
  }

  @Override
  public String toJson() {
    return GsonHelper.getGson().toJson(this);
  }

  @Override
  public void validate() {
    // Fields are checked in declaration order, so when several arrays are bad, the first bad one
    // in this order is reported.
    ParcelHelper.checkArgument("encryptedKey is invalid", encryptedKey != null && encryptedKey.length > 0);
    ParcelHelper.checkArgument("encryptedData is invalid", encryptedData != null && encryptedData.length > 0);
    ParcelHelper.checkArgument("wrappedData is invalid", wrappedData != null && wrappedData.length > 0);
  }

  public static final class Builder implements Message.Builder {
    private final byte[] encryptedKey;
    private final byte[] encryptedData;
    private final byte[] wrappedData;

    private Builder(byte[] encryptedKey, byte[] encryptedData, byte[] wrappedData) {
      this.encryptedKey = encryptedKey;
      this.encryptedData = encryptedData;
      this.wrappedData = wrappedData;
    }

    @Override
    public MakePubKeyResponse build() {
      MakePubKeyResponse instance = new MakePubKeyResponse(this);
      instance.validate();
      return instance;
    }
  }
}
