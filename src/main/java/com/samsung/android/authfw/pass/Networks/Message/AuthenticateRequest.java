/*
 * Carries an authenticate request as an immutable message. The message is either assembled through
 * the nested Builder or parsed from JSON, and is serialized back to JSON with the shared
 * GsonHelper. Both ways of creating it end in validate, so every instance that build or fromJson
 * hands out has a non-empty svcUserId and svcEventId, an authnrType that SupportedAuthenticator
 * accepts, and a non-null partnerAuditSupport, while otpValue stays optional. The Builder
 * constructor leaves svcEventId null, so setSvcEventId must be called before build or build
 * throws.
 */
package com.samsung.android.authfw.pass.Networks.Message;

import com.google.common.base.Preconditions;
import com.google.gson.JsonSyntaxException;
import com.google.gson.JsonIOException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class AuthenticateRequest implements Message {

  private final String svcUserId;
  private final String svcEventId;
  private final int authnrType;
  private final String otpValue;
  private final PartnerAuditSupport partnerAuditSupport;

  /**
   * Copies the Builder's fields without checking them; both callers in this file run validate
   * right afterwards.
   */
  AuthenticateRequest(Builder builder) {
    this.svcUserId = builder.svcUserId;
    this.svcEventId = builder.svcEventId;
    this.authnrType = builder.authnrType;
    this.otpValue = builder.otpValue;
    this.partnerAuditSupport = builder.partnerAuditSupport;
  }

  /**
   * Convenience Method for converting a json string to AuthenticateRequest.
   *
   * @param json a String representation of the json.
   * @return an instance of AuthenticateRequest.
   * @throws IllegalArgumentException for invalid input.
   */
  public static AuthenticateRequest fromJson(String json) {
    AuthenticateRequest message;
    try {
      // Gson fills the fields directly, so a parsed request never goes through the Builder and
      // depends on the validate call below for all of its checks.
      message = GsonHelper.fromJson(json, AuthenticateRequest.class);
    } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
      // Every caught parse failure is rewrapped, so callers only ever see
      // IllegalArgumentException, the same type that validate throws through Preconditions.
      throw new IllegalArgumentException(e);
    }
    message.validate();
    return message;
  }

  public static Builder newBuilder(String svcUserId, int authnrType, PartnerAuditSupport partnerAuditSupport) {
    return new Builder(svcUserId,authnrType, partnerAuditSupport);
  }

  public int getAuthnrType() {
    return authnrType;
  }

  public String getOtpValue() {
    return otpValue;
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
    // Calls partnerAuditSupport.toString, which works because validate keeps that field non-null
    // for both built and parsed instances.
    return "AuthenticateRequest{" +
      "svcUserId = " +svcUserId+ ", "+
      "svcEventId = " +svcEventId+ ", "+
      "authnrType = " +authnrType+ ", "+
      "otpValue = " +otpValue+ ", "+
      "partnerAuditSupport = " +partnerAuditSupport.toString()+
      "}";
  }

  @Override
  public void validate() {
    Preconditions.checkArgument(svcUserId != null && svcUserId.length() > 0, "svcUserId is null");
    Preconditions.checkArgument(svcEventId != null && svcEventId.length() > 0,"svcEventId is null");
    // Guava's checkArgument throws IllegalArgumentException with the given message, and the set of
    // allowed authnrType values is decided by SupportedAuthenticator.contains.
    Preconditions.checkArgument(SupportedAuthenticator.contains(authnrType), "authnrType is Invalid("+authnrType+")");
    Preconditions.checkArgument(partnerAuditSupport != null, "partnerAuditSupport is null");
  }

  /**
   * Mutable holder whose constructor takes the three values every request needs; svcEventId and
   * otpValue start null and are filled in by the chained setters.
   */
  public static final class Builder implements Message.Builder {
    String svcUserId;
    String svcEventId;
    int authnrType;
    String otpValue;
    PartnerAuditSupport partnerAuditSupport;

    public Builder(String svcUserId, int authnrType, PartnerAuditSupport partnerAuditSupport) {
      this.svcUserId = svcUserId;
      this.svcEventId = null;
      this.authnrType = authnrType;
      this.otpValue = null;
      this.partnerAuditSupport = partnerAuditSupport;
    }

    @Override
    public Message build() {
      // The return type is Message, so callers cast to AuthenticateRequest; validate runs before
      // returning, so an incomplete builder fails here with IllegalArgumentException.
      AuthenticateRequest request = new AuthenticateRequest(this);
      request.validate();
      return request;
    }

    public Builder setOtpValue(String otpValue) {
      this.otpValue = otpValue;
      return this;
    }

    public Builder setSvcEventId(String svcEventId) {
      this.svcEventId = svcEventId;
      return this;
    }
  }

}
