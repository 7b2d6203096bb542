/*
 * Collects four byte arrays (two nonces and two tokens) together with an int algorithm code into
 * one message, built through Builder or parsed with fromJson. Both paths call validate, which
 * checks only the four arrays, each for null and zero length. publicKeyAlgorithm passes through
 * unchecked, so any int value is accepted.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class ProcessPreBindRequest implements Message {
  private final byte[] nonce;
  private final byte[] authVerifyToken;
  private final byte[] accessToken;
  private final byte[] svcNonce;
  /**
   * This field is not covered by validate, and when parsed JSON lacks it, Gson leaves it at the
   * int default of 0.
   */
  private final int publicKeyAlgorithm;

  private ProcessPreBindRequest(Builder builder) {
    nonce = builder.nonce;
    authVerifyToken = builder.authVerifyToken;
    accessToken = builder.accessToken;
    svcNonce = builder.svcNonce;
    publicKeyAlgorithm = builder.publicKeyAlgorithm;
  }

  public static ProcessPreBindRequest fromJson(String json) {
    ProcessPreBindRequest instance;
    try {
      instance = GsonHelper.fromJson(json, ProcessPreBindRequest.class);
    } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
      throw new IllegalArgumentException(e);
    }
    // validate runs outside the try, so a failed check or a null parse result propagates without
    // being wrapped.
    instance.validate();
    return instance;
  }

  /**
   * The first four arguments are all byte[], so passing them in the wrong order compiles and also
   * passes validate as long as each is non-empty.
   */
  public static Builder newBuilder(
      byte[] nonce, byte[] authVerifyToken, byte[] accessToken, byte[] svcNonce, int publicKeyAlgorithm) {
    return new Builder(nonce, authVerifyToken, accessToken, svcNonce, publicKeyAlgorithm);
  }

  public byte[] getAccessToken() {
    return accessToken;
  }

  public byte[] getAuthVerifyToken() {
    return authVerifyToken;
  }

  public byte[] getNonce() {
    return nonce;
  }

  public int getPublicKeyAlgorithm() {
    return publicKeyAlgorithm;
  }

  public byte[] getSvcNonce() {
    return svcNonce;
  }

  @Override
  public String toJson() {
    return GsonHelper.getGson().toJson(this);
  }

  @Override
  public void validate() {
    // The checks go nonce, authVerifyToken, accessToken, svcNonce, so the first invalid array in
    // that order is the one reported.
    ParcelHelper.checkArgument("nonce is invalid", nonce != null && nonce.length > 0);
    ParcelHelper.checkArgument("authVerifyToken is invalid", authVerifyToken != null && authVerifyToken.length > 0);
    ParcelHelper.checkArgument("accessToken is invalid", accessToken != null && accessToken.length > 0);
    ParcelHelper.checkArgument("svcNonce is invalid", svcNonce != null && svcNonce.length > 0);
  }

  public static final class Builder implements Message.Builder {
    private final byte[] nonce;
    private final byte[] authVerifyToken;
    private final byte[] accessToken;
    private final byte[] svcNonce;
    private final int publicKeyAlgorithm;

    /**
     * This constructor is public, so callers can create a Builder directly as well as through
     * newBuilder.
     */
    public Builder(
        byte[] nonce, byte[] authVerifyToken, byte[] accessToken, byte[] svcNonce, int publicKeyAlgorithm) {
      this.nonce = nonce;
      this.authVerifyToken = authVerifyToken;
      this.accessToken = accessToken;
      this.svcNonce = svcNonce;
      this.publicKeyAlgorithm = publicKeyAlgorithm;
    }

    @Override
    public ProcessPreBindRequest build() {
      ProcessPreBindRequest instance = new ProcessPreBindRequest(this);
      instance.validate();
      return instance;
    }
  }
}
