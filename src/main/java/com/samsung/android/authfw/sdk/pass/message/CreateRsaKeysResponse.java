/*
 * Holds a wrapped private key and an encrypted public key as a response message. It is created by
 * Builder.build() or fromJson and turned into JSON with toJson. Either way of creating it ends in
 * validate, which needs both arrays non-null and at least one byte long.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class CreateRsaKeysResponse implements Message {
  private final byte[] wrappedPrivateKey;
  private final byte[] encPublicKey;

  private CreateRsaKeysResponse(Builder builder) {
    this.wrappedPrivateKey = builder.wrappedPrivateKey;
    this.encPublicKey = builder.encPublicKey;
  }

  public static CreateRsaKeysResponse fromJson(String json) {
    CreateRsaKeysResponse message;
    try {
      message = GsonHelper.fromJson(json, CreateRsaKeysResponse.class);
    } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
      throw new IllegalArgumentException(e);
    }
    message.validate();
    return message;
  }

  public static Builder newBuilder(byte[] wrappedPrivateKey,
      byte[] encPublicKey) {
    return new Builder(wrappedPrivateKey, encPublicKey);
  }

  public byte[] getEncPublicKey() {
    return encPublicKey;
  }

  public byte[] getWrappedPrivateKey() {
    return wrappedPrivateKey;
  }

  @Override
  public String toJson() {
    return GsonHelper.getGson().toJson(this);
  }

  @Override
  public void validate() {
    // wrappedPrivateKey is tested before encPublicKey, each with its own message naming the field.
    // A null or new byte[0] value is invalid.
    boolean isValid = (wrappedPrivateKey != null) && (wrappedPrivateKey.length > 0);
    ParcelHelper.checkArgument("wrappedPrivateKey is invalid", isValid);

    isValid = (encPublicKey != null) && (encPublicKey.length > 0);
    ParcelHelper.checkArgument("encPublicKey is invalid", isValid);
  }

  public static final class Builder implements Message.Builder {
    private final byte[] wrappedPrivateKey;
    private final byte[] encPublicKey;

    /**
     * The arrays are held by reference and passed on unchanged to the response, so the caller
     * keeps sharing them.
     */
    private Builder(byte[] wrappedPrivateKey, byte[] encPublicKey) {
      this.wrappedPrivateKey = wrappedPrivateKey;
      this.encPublicKey = encPublicKey;
    }

    @Override
    public CreateRsaKeysResponse build() {
      CreateRsaKeysResponse message = new CreateRsaKeysResponse(this);
      message.validate();
      return message;
    }
  }
}
