/*
 * Pairs an encryptedKeyEncryptionKey string with a wrapped byte array in one message. Builder and
 * fromJson are the two ways to get an instance, and each runs validate before returning it.
 */
package com.samsung.android.authfw.sdk.pass.message;

import android.text.TextUtils;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class MakeWrappedKEKRequest implements Message {
  private final String encryptedKeyEncryptionKey;
  private final byte[] wrappedData;

  private MakeWrappedKEKRequest(Builder builder) {
    encryptedKeyEncryptionKey = builder.encryptedKeyEncryptionKey;
    wrappedData = builder.wrappedData;
  }

  public static MakeWrappedKEKRequest fromJson(String json) {
    MakeWrappedKEKRequest instance;
    try {
      instance = GsonHelper.fromJson(json, MakeWrappedKEKRequest.class);
    } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
      throw new IllegalArgumentException(e);
    }
    // Validation runs after the try block, so a null parse result or a failed check escapes
    // without being turned into IllegalArgumentException.
    instance.validate();
    return instance;
  }

  public static Builder newBuilder(String encryptedKeyEncryptionKey, byte[] wrappedData) {
    return new Builder(encryptedKeyEncryptionKey, wrappedData);
  }

  public String getEncryptedKeyEncryptionKey() {
    return encryptedKeyEncryptionKey;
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
    // The string is echoed in the error text inside brackets, and TextUtils.isEmpty rejects both
    // null and zero-length values.
    ParcelHelper.checkArgument(
        "encryptedKeyEncryptionKey is invalid [" + encryptedKeyEncryptionKey + "]",
        !TextUtils.isEmpty(encryptedKeyEncryptionKey));
    // wrappedData must hold at least one byte, and its bytes are left out of the error text.
    ParcelHelper.checkArgument("wrappedData is invalid", wrappedData != null && wrappedData.length > 0);
  }

  public static final class Builder implements Message.Builder {
    private final String encryptedKeyEncryptionKey;
    private final byte[] wrappedData;

    private Builder(String encryptedKeyEncryptionKey, byte[] wrappedData) {
      this.encryptedKeyEncryptionKey = encryptedKeyEncryptionKey;
      this.wrappedData = wrappedData;
    }

    @Override
    public MakeWrappedKEKRequest build() {
      MakeWrappedKEKRequest instance = new MakeWrappedKEKRequest(this);
      instance.validate();
      return instance;
    }
  }
}
