/*
 * Holds the reply data named for PSK generation: seven byte arrays, a list of certificates, a
 * signing algorithm name, and sign data with its signature. It also moves that data to and from
 * JSON. An instance comes either from newBuilder followed by build, or from fromJson, and both
 * paths run validate before returning the object. Every object built or parsed this way therefore
 * started with each field present and non-empty. toJson writes the object back out through the
 * shared Gson instance without checking it again.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

import java.util.List;

public class AccountGeneratePskResponse implements Message {

  /**
   * Each field is final and is set only by the private constructor from a Builder, or directly by
   * Gson when fromJson parses input.
   */
  private final byte[] deviceKeyhandlePsk;
  private final byte[] askAssertion;
  private final byte[] askHash;
  private final byte[] askHashSignature;
  private final byte[] pskAssertion;
  private final byte[] pskHash;
  private final byte[] pskHashSignature;
  private final List<byte[]> certificates;
  private final String signAlgorithm;
  private final byte[] signData;
  private final byte[] signature;

  /**
   * Only build calls this constructor, and it copies the builder's references rather than the
   * array contents, so the message shares its arrays and list with whatever was passed to
   * newBuilder.
   */
  private AccountGeneratePskResponse(Builder builder) {
    this.deviceKeyhandlePsk = builder.deviceKeyhandlePsk;
    this.askAssertion = builder.askAssertion;
    this.askHash = builder.askHash;
    this.askHashSignature = builder.askHashSignature;
    this.pskAssertion = builder.pskAssertion;
    this.pskHash = builder.pskHash;
    this.pskHashSignature = builder.pskHashSignature;
    this.certificates = builder.certificates;
    this.signAlgorithm = builder.signAlgorithm;
    this.signData = builder.signData;
    this.signature = builder.signature;
  }

  /**
   * Parse failures from GsonHelper (JsonSyntaxException, JsonIOException, NullPointerException and
   * ClassCastException) are rethrown as IllegalArgumentException with the original as cause, so a
   * caller needs to catch only that one type.
   */
  public static AccountGeneratePskResponse fromJson(String in) {
    AccountGeneratePskResponse res;

    try {
      res = GsonHelper.fromJson(in, AccountGeneratePskResponse.class);
    } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
      throw new IllegalArgumentException(e);
    }

    // Gson fills the final fields without going through the Builder, so this call applies the same
    // non-empty rules to parsed input; a JSON object that lacks pskHash leaves that field null and
    // fails here.
    res.validate();
    return res;
  }

  /**
   * Takes all eleven values at once and stores them unchecked; nothing is validated until build is
   * called on the returned Builder.
   */
  public static Builder newBuilder(
      byte[] deviceKeyhandlePsk,
      byte[] askAssertion,
      byte[] askHash,
      byte[] askHashSignature,
      byte[] pskAssertion,
      byte[] pskHash,
      byte[] pskHashSignature,
      List<byte[]> certificates,
      String signAlgorithm,
      byte[] signData,
      byte[] signature) {
    return new Builder(
        deviceKeyhandlePsk,
        askAssertion,
        askHash,
        askHashSignature,
        pskAssertion,
        pskHash,
        pskHashSignature,
        certificates,
        signAlgorithm,
        signData,
        signature);
  }

  /**
   * The getters return the stored array or list itself, so a caller that edits it changes this
   * message after it was validated.
   */
  public byte[] getDeviceKeyhandlePsk() {
    return deviceKeyhandlePsk;
  }

  public byte[] getAskAssertion() {
    return askAssertion;
  }

  public byte[] getAskHash() {
    return askHash;
  }

  public byte[] getAskHashSignature() {
    return askHashSignature;
  }

  public byte[] getPskAssertion() {
    return pskAssertion;
  }

  public byte[] getPskHash() {
    return pskHash;
  }

  public byte[] getPskHashSignature() {
    return pskHashSignature;
  }

  public List<byte[]> getCertificates() {
    return certificates;
  }

  public String getSignAlgorithm() {
    return signAlgorithm;
  }

  public byte[] getSignData() {
    return signData;
  }

  public byte[] getSignature() {
    return signature;
  }

  /**
   * Serializes the current field values as they are, without calling validate first.
   */
  @Override
  public String toJson() {
    return GsonHelper.getGson().toJson(this);
  }

  @Override
  public void validate() {
    // Each byte array condition requires a non-null array with length at least one, so a
    // zero-length array is treated the same as null. The conditions are checked in field order.
    ParcelHelper.checkArgument("deviceKeyhandlePsk is invalid", deviceKeyhandlePsk != null && deviceKeyhandlePsk.length > 0);
    ParcelHelper.checkArgument("askAssertion is invalid", askAssertion != null && askAssertion.length > 0);
    ParcelHelper.checkArgument("askHash is invalid", askHash != null && askHash.length > 0);
    ParcelHelper.checkArgument("askHashSignature is invalid", askHashSignature != null && askHashSignature.length > 0);
    ParcelHelper.checkArgument("pskAssertion is invalid", pskAssertion != null && pskAssertion.length > 0);
    ParcelHelper.checkArgument("pskHash is invalid", pskHash != null && pskHash.length > 0);
    ParcelHelper.checkArgument("pskHashSignature is invalid", pskHashSignature != null && pskHashSignature.length > 0);
    // The list needs at least one entry, and each entry must itself be a non-empty array. For a
    // list of two certificates where the second has length 0, the size check passes and the loop
    // throws "cert is invalid" on the second element.
    if (certificates == null || certificates.size() == 0) {
      throw new IllegalArgumentException("certificates is invalid");
    }
    for (byte[] cert : certificates) {
      if (cert == null || cert.length == 0) {
        throw new IllegalArgumentException("cert is invalid");
      }
    }
    // An empty algorithm string fails the same way as null; the content of the name is not
    // checked.
    ParcelHelper.checkArgument("signAlgorithm is invalid", signAlgorithm != null && signAlgorithm.length() > 0);
    ParcelHelper.checkArgument("signData is invalid", signData != null && signData.length > 0);
    ParcelHelper.checkArgument("signature is invalid", signature != null && signature.length > 0);
  }

  /**
   * Holds the values until build. Its fields are final, so a Builder is set once by newBuilder,
   * and each build call makes a new message over the same references.
   */
  public static final class Builder implements Message.Builder {

    private final byte[] deviceKeyhandlePsk;
    private final byte[] askAssertion;
    private final byte[] askHash;
    private final byte[] askHashSignature;
    private final byte[] pskAssertion;
    private final byte[] pskHash;
    private final byte[] pskHashSignature;
    private final List<byte[]> certificates;
    private final String signAlgorithm;
    private final byte[] signData;
    private final byte[] signature;

    private Builder(
        byte[] deviceKeyhandlePsk,
        byte[] askAssertion,
        byte[] askHash,
        byte[] askHashSignature,
        byte[] pskAssertion,
        byte[] pskHash,
        byte[] pskHashSignature,
        List<byte[]> certificates,
        String signAlgorithm,
        byte[] signData,
        byte[] signature) {
      this.deviceKeyhandlePsk = deviceKeyhandlePsk;
      this.askAssertion = askAssertion;
      this.askHash = askHash;
      this.askHashSignature = askHashSignature;
      this.pskAssertion = pskAssertion;
      this.pskHash = pskHash;
      this.pskHashSignature = pskHashSignature;
      this.certificates = certificates;
      this.signAlgorithm = signAlgorithm;
      this.signData = signData;
      this.signature = signature;
    }

    @Override
    public AccountGeneratePskResponse build() {
      // validate runs before the new message is returned, so build is where bad input is reported
      // to the caller.
      AccountGeneratePskResponse res = new AccountGeneratePskResponse(this);
      res.validate();
      return res;
    }
  }
}
