/*
 * Bundles a server nonce, a hashed password and two certificate strings into one message. Builder
 * collects the four values and build calls validate, while fromJson parses through Gson and then
 * validates. Validation requires every string to be non-empty and the byte array to hold at least
 * one byte, so any instance returned by build or fromJson meets those rules.
 */
package com.samsung.android.authfw.sdk.pass.message;

import android.text.TextUtils;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class MakePubKeyRequest implements Message {
  private final String serverNonceStr;
  private final byte[] hashedPassword;
  private final String publicKeyCertificateStr;
  private final String intermediateCertificateStr;

  private MakePubKeyRequest(Builder builder) {
    serverNonceStr = builder.serverNonceStr;
    hashedPassword = builder.hashedPassword;
    publicKeyCertificateStr = builder.publicKeyCertificateStr;
    intermediateCertificateStr = builder.intermediateCertificateStr;
  }

  public static MakePubKeyRequest fromJson(String json) {
    MakePubKeyRequest instance;
    try {
      instance = GsonHelper.fromJson(json, MakePubKeyRequest.class);
    } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
      throw new IllegalArgumentException(e);
    }
    // Unlike the parse call, validate sits outside the try. Its failure, or a NullPointerException
    // from a null parse result, propagates as thrown rather than being wrapped in
    // IllegalArgumentException.
    instance.validate();
    return instance;
  }

  /**
   * Three of the four arguments are strings, so swapping their order still compiles, and only
   * validate catches an argument left null or empty.
   */
  public static Builder newBuilder(
      String serverNonceStr, byte[] hashedPassword, String publicKeyCertificateStr, String intermediateCertificateStr) {
    return new Builder(serverNonceStr, hashedPassword, publicKeyCertificateStr, intermediateCertificateStr);
  }

  public byte[] getHashedPassword() {
    return hashedPassword;
  }

  public String getIntermediateCertificateStr() {
    return intermediateCertificateStr;
  }

  public String getPublicKeyCertificateStr() {
    return publicKeyCertificateStr;
  }

  public String getServerNonceStr() {
    return serverNonceStr;
  }

  @Override
  public String toJson() {
    return GsonHelper.getGson().toJson(this);
  }

  @Override
  public void validate() {
    // The checks run in this order and the first failing one is reported. The string checks place
    // the offending value in brackets, so a null shows as [null].
    ParcelHelper.checkArgument("serverNonceStr is invalid [" + serverNonceStr + "]", !TextUtils.isEmpty(serverNonceStr));
    ParcelHelper.checkArgument(
        "publicKeyCertificateStr is invalid [" + publicKeyCertificateStr + "]",
        !TextUtils.isEmpty(publicKeyCertificateStr));
    ParcelHelper.checkArgument(
        "intermediateCertificateStr is invalid [" + intermediateCertificateStr + "]",
        !TextUtils.isEmpty(intermediateCertificateStr));
    // The byte array check names the field without printing its contents.
    ParcelHelper.checkArgument("hashedPassword is invalid", hashedPassword != null && hashedPassword.length > 0);
  }

  public static final class Builder implements Message.Builder {
    private final String publicKeyCertificateStr;
    private final String intermediateCertificateStr;
    private final String serverNonceStr;
    private final byte[] hashedPassword;

    private Builder(
        String serverNonceStr, byte[] hashedPassword, String publicKeyCertificateStr, String intermediateCertificateStr) {
      this.serverNonceStr = serverNonceStr;
      this.hashedPassword = hashedPassword;
      this.publicKeyCertificateStr = publicKeyCertificateStr;
      this.intermediateCertificateStr = intermediateCertificateStr;
    }

    @Override
    public MakePubKeyRequest build() {
      MakePubKeyRequest instance = new MakePubKeyRequest(this);
      instance.validate();
      return instance;
    }
  }
}
