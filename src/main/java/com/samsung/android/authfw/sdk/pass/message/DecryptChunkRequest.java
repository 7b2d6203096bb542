/*
 * Packs one string key and one byte-array value together with dkAccessToken, dk, nonce and avt
 * into a request message for a single chunk. Instances come from newBuilder plus build(), or from
 * fromJson. Each path runs validate before returning, and toJson serializes the fields through the
 * Gson from GsonHelper. All six fields are required and are kept by reference.
 */
package com.samsung.android.authfw.sdk.pass.message;

import android.text.TextUtils;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class DecryptChunkRequest implements Message {
  private final String key;
  private final byte[] value;
  private final byte[] dkAccessToken;
  private final byte[] dk;
  private final byte[] nonce;
  private final byte[] avt;

  private DecryptChunkRequest(Builder builder) {
    this.key = builder.key;
    this.value = builder.value;
    this.dkAccessToken = builder.dkAccessToken;
    this.dk = builder.dk;
    this.nonce = builder.nonce;
    this.avt = builder.avt;
  }

  public static DecryptChunkRequest fromJson(String json) {
    DecryptChunkRequest message;
    try {
      message = GsonHelper.fromJson(json, DecryptChunkRequest.class);
    } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
      throw new IllegalArgumentException(e);
    }
    // Validating after parsing holds JSON input to the same rules that build() enforces.
    message.validate();
    return message;
  }

  public static Builder newBuilder(String key,
      byte[] value,
      byte[] dkAccessToken,
      byte[] dk,
      byte[] nonce,
      byte[] avt) {
    return new Builder(key, value, dkAccessToken, dk, nonce, avt);
  }

  public byte[] getAvt() {
    return avt;
  }

  public byte[] getDk() {
    return dk;
  }

  public byte[] getDkAccessToken() {
    return dkAccessToken;
  }

  public String getKey() {
    return key;
  }

  public byte[] getNonce() {
    return nonce;
  }

  public byte[] getValue() {
    return value;
  }

  @Override
  public String toJson() {
    return GsonHelper.getGson().toJson(this);
  }

  @Override
  public void validate() {
    // The key uses TextUtils.isEmpty, which is true for null and "", so a key of " " passes. The
    // key's value is placed inside the brackets of the message, e.g. "key is invalid []".
    final boolean isValid = !TextUtils.isEmpty(key);
    ParcelHelper.checkArgument("key is invalid [" + key + "]", isValid);

    // The five byte arrays share one flag, reassigned before each check. Each must be non-null
    // with length above 0, so new byte[0] for avt fails.
    boolean valueIsValid = (value != null) && (value.length > 0);
    ParcelHelper.checkArgument("value is invalid", valueIsValid);

    valueIsValid = (dkAccessToken != null) && (dkAccessToken.length > 0);
    ParcelHelper.checkArgument("dkAccessToken is invalid", valueIsValid);

    valueIsValid = (dk != null) && (dk.length > 0);
    ParcelHelper.checkArgument("dk is invalid", valueIsValid);

    valueIsValid = (nonce != null) && (nonce.length > 0);
    ParcelHelper.checkArgument("nonce is invalid", valueIsValid);

    valueIsValid = (avt != null) && (avt.length > 0);
    ParcelHelper.checkArgument("avt is invalid", valueIsValid);
  }

  public static final class Builder implements Message.Builder {
    private final String key;
    private final byte[] value;
    private final byte[] dkAccessToken;
    private final byte[] dk;
    private final byte[] nonce;
    private final byte[] avt;

    private Builder(String key,
        byte[] value,
        byte[] dkAccessToken,
        byte[] dk,
        byte[] nonce,
        byte[] avt) {
      this.key = key;
      this.value = value;
      this.dkAccessToken = dkAccessToken;
      this.dk = dk;
      this.nonce = nonce;
      this.avt = avt;
    }

    @Override
    public DecryptChunkRequest build() {
      DecryptChunkRequest message = new DecryptChunkRequest(this);
      message.validate();
      return message;
    }
  }
}
