/*
 * Carries the fields of a request message that Gson can serialise. Callers get a Builder from
 * newBuilder with the seven required values, may add a device id and an SP account through chained
 * setters, and call build. build copies every field into a new instance and validates it. toJson
 * writes an instance as JSON, and fromJson reads one back and runs the same validation. A built
 * object exposes only getters, so its fields do not change after construction.
 */
package com.samsung.android.authfw.pass.Operation.Cmp.Kica.Network;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

/**
 * The fields have no setters. fromJson fills them through Gson by reflection, which bypasses the
 * Builder, so validate must run on that path as well.
 */
public class KicaOcspRequest implements Message {
  private String cert;
  private String companyCode;
  private String serviceCode;
  private String memberId;
  private String cmdCode;
  private String authMethod;
  private String authToken;
  private String deviceId;
  private String spAccount;

  /**
   * Private, so instances come only from Builder.build or fromJson. Values are copied out of the
   * builder, so later builder setter calls do not alter a request that is already built.
   */
  private KicaOcspRequest(KicaOcspRequest.Builder builder) {
    this.cert = Builder.certOf(builder);
    this.companyCode = Builder.companyCodeOf(builder);
    this.serviceCode = Builder.serviceCodeOf(builder);
    this.memberId = Builder.memberIdOf(builder);
    this.cmdCode = Builder.cmdCodeOf(builder);
    this.authMethod = Builder.authMethodOf(builder);
    this.authToken = Builder.authTokenOf(builder);
    this.deviceId = Builder.deviceIdOf(builder);
    this.spAccount = Builder.spAccountOf(builder);
  }

  /**
   * The seven constructor values are fixed once the builder is created. deviceId and spAccount
   * start null and stay null unless they are set before build, and validate accepts them as null.
   */
  public static final class Builder {
    private String cert;
    private String companyCode;
    private String serviceCode;
    private String memberId;
    private String cmdCode;
    private String authMethod;
    private String authToken;
    private String deviceId;
    private String spAccount;

    public Builder(String cert, String companyCode, String serviceCode, String memberId, String cmdCode, String authMethod, String authToken) {
      this.cert = cert;
      this.companyCode = companyCode;
      this.serviceCode = serviceCode;
      this.memberId = memberId;
      this.cmdCode = cmdCode;
      this.authMethod = authMethod;
      this.authToken = authToken;
    }

    static String certOf(Builder builder) {
      return builder.cert;
    }

    static String companyCodeOf(Builder builder) {
      return builder.companyCode;
    }

    static String serviceCodeOf(Builder builder) {
      return builder.serviceCode;
    }

    static String memberIdOf(Builder builder) {
      return builder.memberId;
    }

    static String cmdCodeOf(Builder builder) {
      return builder.cmdCode;
    }

    static String authMethodOf(Builder builder) {
      return builder.authMethod;
    }

    static String authTokenOf(Builder builder) {
      return builder.authToken;
    }

    static String deviceIdOf(Builder builder) {
      return builder.deviceId;
    }

    static String spAccountOf(Builder builder) {
      return builder.spAccount;
    }

    /**
     * Returns this so calls can chain, e.g.
     * newBuilder(...).setDeviceId(d).setSpAccount(s).build().
     */
    public Builder setDeviceId(String deviceId) {
      this.deviceId = deviceId;
      return this;
    }

    public Builder setSpAccount(String spAccount) {
      this.spAccount = spAccount;
      return this;
    }

    /**
     * Validation runs after the copy, so a null required argument given to newBuilder surfaces
     * here as IllegalArgumentException, not when the builder is created.
     */
    public KicaOcspRequest build() {
      KicaOcspRequest request = new KicaOcspRequest(this);
      request.validate();
      return request;
    }
  }

  /**
   * Checks the seven required fields in declaration order and reports only the first null one. For
   * example, with memberId and authToken both null the message is "memberId is null". Empty
   * strings pass, and deviceId and spAccount are not checked.
   */
  public void validate() {
    if (this.cert == null) {
      throw new IllegalArgumentException("base64 encoded Certificate is null");
    } else if (this.companyCode == null) {
      throw new IllegalArgumentException("companyCode is null");
    } else if (this.serviceCode == null) {
      throw new IllegalArgumentException("serviceCode is null");
    } else if (this.memberId == null) {
      throw new IllegalArgumentException("memberId is null");
    } else if (this.cmdCode == null) {
      throw new IllegalArgumentException("cmdCode is null");
    } else if (this.authMethod == null) {
      throw new IllegalArgumentException("authMethod is null");
    } else if (this.authToken == null) {
      throw new IllegalArgumentException("authToken is null");
    }
  }

  public String toJson() {
    return GsonHelper.getGson().toJson(this);
  }

  /**
   * Gson parse failures and the listed runtime exceptions are rethrown as IllegalArgumentException
   * with the original as cause, so callers handle one exception type for bad input. A parsed
   * object lacking a required key fails in validate with the same type.
   */
  public static KicaOcspRequest fromJson(String json) {
    KicaOcspRequest request;
    try {
      request = GsonHelper.getGson().fromJson(json, KicaOcspRequest.class);
    } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException ex) {
      throw new IllegalArgumentException(ex);
    }
    request.validate();
    return request;
  }

  public String getBase64Certificate() {
    return this.cert;
  }

  public String getCompanyCode() {
    return this.companyCode;
  }

  public String getServiceCode() {
    return this.serviceCode;
  }

  public String getMemberId() {
    return this.memberId;
  }

  public String getCmdCode() {
    return this.cmdCode;
  }

  public String getAuthMethod() {
    return this.authMethod;
  }

  public String getAuthToken() {
    return this.authToken;
  }

  public String getDeviceId() {
    return this.deviceId;
  }

  public String getSpAccount() {
    return this.spAccount;
  }

  /**
   * Shortcut for the Builder constructor; the result still needs build to validate.
   */
  public static KicaOcspRequest.Builder newBuilder(String base64Certificate, String companyCode, String serviceCode, String memberId, String cmdCode, String authMethod, String authToken) {
    return new KicaOcspRequest.Builder(base64Certificate, companyCode, serviceCode, memberId, cmdCode, authMethod, authToken);
  }

  /**
   * Prints every field in declaration order; a null value appears as the text null.
   */
  public String toString() {
    StringBuilder stringBuilder0 = new StringBuilder();
    stringBuilder0.append("KicoOcspRequest{");
    stringBuilder0.append("base64Certificate = " + this.cert + ", ");
    stringBuilder0.append("companyCode = " + this.companyCode + ", ");
    stringBuilder0.append("serviceCode = " + this.serviceCode + ", ");
    stringBuilder0.append("memberId = " + this.memberId + ", ");
    stringBuilder0.append("cmdCode = " + this.cmdCode + ", ");
    stringBuilder0.append("authMethod = " + this.authMethod + ", ");
    stringBuilder0.append("authToken = " + this.authToken + ", ");
    stringBuilder0.append("deviceId = " + this.deviceId + ", ");
    stringBuilder0.append("spAccount = " + this.spAccount + "}");
    return stringBuilder0.toString();
  }
}
