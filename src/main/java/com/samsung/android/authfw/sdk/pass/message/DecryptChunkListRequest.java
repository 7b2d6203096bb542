/*
 * Bundles a list of string keys and a list of byte-array values with four byte arrays
 * (dkAccessToken, dk, nonce, avt) into one request message. It is made with newBuilder and
 * build(), or parsed with fromJson, and both paths call validate before handing the object out.
 * toJson writes it back through the shared Gson from GsonHelper. Lists and arrays are stored as
 * given, so the message shares them with whoever created it.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

import java.util.List;

public class DecryptChunkListRequest implements Message {
  private final List<String> keys;
  private final List<byte[]> values;
  private final byte[] dkAccessToken;
  private final byte[] dk;
  private final byte[] nonce;
  private final byte[] avt;

  private DecryptChunkListRequest(Builder builder) {
    this.keys = builder.keys;
    this.values = builder.values;
    this.dkAccessToken = builder.dkAccessToken;
    this.dk = builder.dk;
    this.nonce = builder.nonce;
    this.avt = builder.avt;
  }

  public static DecryptChunkListRequest fromJson(String json) {
    DecryptChunkListRequest message;
    try {
      message = GsonHelper.fromJson(json, DecryptChunkListRequest.class);
    } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
      throw new IllegalArgumentException(e);
    }
    message.validate();
    return message;
  }

  public static Builder newBuilder(List<String> keys,
      List<byte[]> values,
      byte[] dkAccessToken,
      byte[] dk,
      byte[] nonce,
      byte[] avt) {
    return new Builder(keys, values, dkAccessToken, dk, nonce, avt);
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

  public List<String> getKeys() {
    return keys;
  }

  public byte[] getNonce() {
    return nonce;
  }

  public List<byte[]> getValues() {
    return values;
  }

  @Override
  public String toJson() {
    return GsonHelper.getGson().toJson(this);
  }

  @Override
  public void validate() {
    // Only the lists themselves are tested here: null or size 0 fails. So an empty ArrayList is
    // rejected, while a list with one entry passes.
    boolean isValid = (keys != null) && (keys.size() > 0);
    ParcelHelper.checkArgument("keys is invalid", isValid);

    isValid = (values != null) && (values.size() > 0);
    ParcelHelper.checkArgument("values is invalid", isValid);

    // The four byte arrays follow the same rule as the lists, non-null and length above 0, and
    // each is reported under its own field name.
    isValid = (dkAccessToken != null) && (dkAccessToken.length > 0);
    ParcelHelper.checkArgument("dkAccessToken is invalid", isValid);

    isValid = (dk != null) && (dk.length > 0);
    ParcelHelper.checkArgument("dk is invalid", isValid);

    isValid = (nonce != null) && (nonce.length > 0);
    ParcelHelper.checkArgument("nonce is invalid", isValid);

    isValid = (avt != null) && (avt.length > 0);
    ParcelHelper.checkArgument("avt is invalid", isValid);
  }

  public static final class Builder implements Message.Builder {
    private final List<String> keys;
    private final List<byte[]> values;
    private final byte[] dkAccessToken;
    private final byte[] dk;
    private final byte[] nonce;
    private final byte[] avt;

    private Builder(List<String> keys,
        List<byte[]> values,
        byte[] dkAccessToken,
        byte[] dk,
        byte[] nonce,
        byte[] avt) {
      this.keys = keys;
      this.values = values;
      this.dkAccessToken = dkAccessToken;
      this.dk = dk;
      this.nonce = nonce;
      this.avt = avt;
    }

    /**
     * The Builder only stores references; all checks run here, after construction and before the
     * message is returned.
     */
    @Override
    public DecryptChunkListRequest build() {
      DecryptChunkListRequest message = new DecryptChunkListRequest(this);
      message.validate();
      return message;
    }
  }
}
