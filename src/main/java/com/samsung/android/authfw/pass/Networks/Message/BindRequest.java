/*
 * Models a bind request as an immutable message that is built through the nested Builder or parsed
 * from JSON, then serialized with GsonHelper. Besides the user, event and authenticator type, it
 * carries an authenticator certificate and three flags. The flags ask for an account key
 * certificate, a device root key certificate and OTP token provisioning. Both creation paths
 * finish with validate, which requires non-empty svcUserId and svcEventId, an authnrType that
 * SupportedAuthenticator accepts, and non-null authnrCert and partnerAuditSupport. The flags are
 * not checked, since any boolean is acceptable. svcEventId is not a Builder constructor argument,
 * so setSvcEventId has to be called before build.
 */
package com.samsung.android.authfw.pass.Networks.Message;

import com.google.common.base.Preconditions;
import com.google.gson.JsonSyntaxException;
import com.google.gson.JsonIOException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class BindRequest implements Message {

  private final String svcUserId;
  private final String svcEventId;
  private final int authnrType;
  private final String authnrCert;
  private final boolean needAccountKeyCert;
  private final boolean needDeviceRootKeyCert;
  private final boolean needOtpTokenProvision;
  private final PartnerAuditSupport partnerAuditSupport;

  /**
   * Copies the fields without checks; both callers in this file validate immediately afterwards.
   */
  BindRequest(Builder builder) {
    this.svcUserId = builder.svcUserId;
    this.svcEventId = builder.svcEventId;
    this.authnrType = builder.authnrType;
    this.authnrCert = builder.authnrCert;
    this.needAccountKeyCert = builder.needAccountKeyCert;
    this.needDeviceRootKeyCert = builder.needDeviceRootKeyCert;
    this.needOtpTokenProvision = builder.needOtpTokenProvision;
    this.partnerAuditSupport = builder.partnerAuditSupport;
  }

  /**
   * Convenience Method for converting a json string to BindRequest.
   *
   * @param json a String representation of the json.
   * @return an instance of BindRequest.
   * @throws IllegalArgumentException for invalid input.
   */
  public static BindRequest fromJson(String json) {
    BindRequest message;
    try {
      // The parsed object skips the Builder, so fields missing from the JSON keep Gson's defaults
      // (null for strings, 0 for authnrType, false for the flags) until validate checks the
      // required ones.
      message = GsonHelper.fromJson(json, BindRequest.class);
    } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
      // Every caught parse failure is reported as IllegalArgumentException, the same type that
      // validate raises.
      throw new IllegalArgumentException(e);
    }
    message.validate();
    return message;
  }

  /**
   * Takes the same seven arguments as the Builder constructor, in the same order, and leaves
   * svcEventId to setSvcEventId.
   */
  public static Builder newBuilder(
          String svcUserId, int authnrType, String authnrCert,
          boolean needAccountKeyCert, boolean needDeviceRootKeyCert,
          boolean needOtpTokenProvision, PartnerAuditSupport partnerAuditSupport) {
      return new Builder(
              svcUserId, authnrType, authnrCert,
              needAccountKeyCert, needDeviceRootKeyCert,needOtpTokenProvision,
              partnerAuditSupport);
  }

  public String getAuthnrCert() {
    return authnrCert;
  }

  public int getAuthnrType() {
    return authnrType;
  }

  public boolean getNeedAccountKeyCert() {
    return needAccountKeyCert;
  }

  public boolean getNeedDeviceRootKeyCert() {
    return needDeviceRootKeyCert;
  }

  public boolean getNeedOtpTokenProvision() {
    return needOtpTokenProvision;
  }

  public PartnerAuditSupport getPartnerAuditSupport() {
    return partnerAuditSupport;
  }

  public String getSvcEventId() {
    return svcEventId;
  }

  public String getSvcUserId() {
    return svcUserId;
  }

  @Override
  public String toJson() {
    return GsonHelper.getGson().toJson(this);
  }

  @Override
  public String toString() {
    // Calls partnerAuditSupport.toString, which depends on validate having rejected a null
    // partnerAuditSupport.
    return "BindRequest{"+
      "svcUserId = " +svcUserId+ ", "+
      "svcEventId = " +svcEventId+ ", "+
      "authnrType = " +authnrType+ ", "+
      "authnrCert = " +authnrCert+ ", "+
      "needAccountKeyCert = " +needAccountKeyCert+ ", "+
      "needDeviceRootKeyCert = " +needDeviceRootKeyCert+ ", "+
      "needOtpTokenProvision = " +needOtpTokenProvision+ ", "+
      "partnerAuditSupport = " +partnerAuditSupport.toString()+
      "}";
  }

  @Override
  public void validate() {
    Preconditions.checkArgument(svcUserId != null && svcUserId.length() > 0,"svcUserId is null" );
    Preconditions.checkArgument(svcEventId != null && svcEventId.length() > 0,"svcEventId is null" );
    Preconditions.checkArgument(SupportedAuthenticator.contains(authnrType), "authnrType is Invalid("+authnrType+")");
    // authnrCert is only checked for null, so an empty string passes, whereas svcUserId and
    // svcEventId must also have a length above zero.
    Preconditions.checkArgument(authnrCert != null,"authnrCert is null" );
    Preconditions.checkArgument(partnerAuditSupport != null,"partnerAuditSupport is null" );
  }

  public static final class Builder implements Message.Builder {
    /**
    * Required fields
    */
    String svcUserId;
    String svcEventId;
    int authnrType;
    String authnrCert;
    boolean needAccountKeyCert;
    boolean needDeviceRootKeyCert;
    boolean needOtpTokenProvision;
    PartnerAuditSupport partnerAuditSupport;

    public Builder(
            String svcUserId, int authnrType, String authnrCert,
            boolean needAccountKeyCert, boolean needDeviceRootKeyCert,
            boolean needOtpTokenProvision, PartnerAuditSupport partnerAuditSupport) {
      this.svcUserId = svcUserId;
      // svcEventId starts null, so build fails unless setSvcEventId supplies a non-empty value
      // first.
      this.svcEventId = null;
      this.authnrType = authnrType;
      this.authnrCert = authnrCert;
      this.needAccountKeyCert = needAccountKeyCert;
      this.needDeviceRootKeyCert = needDeviceRootKeyCert;
      this.needOtpTokenProvision = needOtpTokenProvision;
      this.partnerAuditSupport = partnerAuditSupport;
    }

    @Override
    public Message build() {
      // The return type is Message, so callers cast to BindRequest to reach its getters.
      BindRequest request = new BindRequest(this);
      request.validate();
      return request;
    }

    public Builder setSvcEventId(String svcEventId) {
      this.svcEventId = svcEventId;
      return this;
    }

  }

}
