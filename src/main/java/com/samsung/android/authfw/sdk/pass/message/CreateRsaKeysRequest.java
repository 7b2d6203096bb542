/*
 * Groups five byte arrays (akAccessToken, dkAccessToken, dk, nonce, avt) into one request message.
 * The message is built through Builder or parsed from JSON, and toJson writes it out. Both build()
 * and fromJson call validate last, and validate requires each of the five arrays to be non-null
 * and non-empty.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class CreateRsaKeysRequest implements Message {
  private final byte[] akAccessToken;
  private final byte[] dkAccessToken;
  private final byte[] dk;
  private final byte[] nonce;
  private final byte[] avt;

  private CreateRsaKeysRequest(Builder builder) {
    this.akAccessToken = builder.akAccessToken;
    this.dkAccessToken = builder.dkAccessToken;
    this.dk = builder.dk;
    this.nonce = builder.nonce;
    this.avt = builder.avt;
  }

  public static CreateRsaKeysRequest fromJson(String json) {
    CreateRsaKeysRequest message;
    try {
      message = GsonHelper.fromJson(json, CreateRsaKeysRequest.class);
    } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
      throw new IllegalArgumentException(e);
    }
    // Parsed objects do not pass through Builder.build(), so this call applies the same field
    // rules to JSON input.
    message.validate();
    return message;
  }

  public static Builder newBuilder(byte[] akAccessToken,
      byte[] dkAccessToken,
      byte[] dk,
      byte[] nonce,
      byte[] avt) {
    return new Builder(akAccessToken, dkAccessToken, dk, nonce, avt);
  }

  public byte[] getAkAccessToken() {
    return akAccessToken;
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

  public byte[] getNonce() {
    return nonce;
  }

  @Override
  public String toJson() {
    return GsonHelper.getGson().toJson(this);
  }

  @Override
  public void validate() {
    // Each array is tested the same way: null or length 0 marks it invalid. For example, new
    // byte[0] for nonce fails while a one-byte array passes.
    boolean isValid = (akAccessToken != null) && (akAccessToken.length > 0);
    ParcelHelper.checkArgument("akAccessToken is invalid", isValid);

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
    private final byte[] akAccessToken;
    private final byte[] dkAccessToken;
    private final byte[] dk;
    private final byte[] nonce;
    private final byte[] avt;

    /**
     * This constructor is public, so a Builder can be made directly as well as through newBuilder.
     * Either way nothing is checked until build().
     */
    public Builder(byte[] akAccessToken,
        byte[] dkAccessToken,
        byte[] dk,
        byte[] nonce,
        byte[] avt) {
      this.akAccessToken = akAccessToken;
      this.dkAccessToken = dkAccessToken;
      this.dk = dk;
      this.nonce = nonce;
      this.avt = avt;
    }

    /**
     * build() validates before returning, so a Builder holding an empty array still constructs but
     * fails here.
     */
    @Override
    public CreateRsaKeysRequest build() {
      CreateRsaKeysRequest message = new CreateRsaKeysRequest(this);
      message.validate();
      return message;
    }
  }
}
