package com.sec.android.fido.uaf.message.asm;

import android.support.v4.media.session.Checks;

import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.common.Version;
import com.sec.android.fido.uaf.message.protocol.Extension;
import com.sec.android.fido.uaf.message.util.GsonHelper;
import com.sec.android.fido.uaf.message.util.TypeValidator;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

/**
 * ASM request message carrying the request type and its type-specific arguments.
 * <p>
 * See {@link com.sec.android.fido.uaf.message.Message Message}
 */
public class AsmRequest implements Message {
  /**
   * requestType and args belong together: args must be the In-message class named by requestType.
   */
  private final String requestType;
  private final Version asmVersion;
  private final Short authenticatorIndex;
  private final Object args;
  private final List<Extension> exts;

  private AsmRequest(final Builder builder) {
    requestType = builder.requestType;
    asmVersion = builder.asmVersion;
    authenticatorIndex = builder.authenticatorIndex;
    args = builder.args;
    exts = builder.exts;
  }

  /**
   * Parses from the specified jsonString and generates a new object of this class.
   *
   * @param jsonString The JSON object representation of the AsmRequest to be parsed.
   * @return newly generated AsmRequest
   * @throws IllegalArgumentException if any unexpected error occurs while parsing
   * @throws IllegalStateException    if any unexpected error occurs while parsing or casting args
   */
  public static AsmRequest fromJson(final String jsonString) {
    AsmRequest obj;
    boolean rc;
    try {
      // (0) parsing everything except for the 'args'
      obj = GsonHelper.fromJson(jsonString, AsmRequest.class);
      rc = (obj != null);
    } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
      throw new IllegalArgumentException(e);
    }
    Checks.checkArgument("gson.fromJson() return NULL", rc);
    // (1) initialize Builder
    Builder builder =
        newBuilder(obj.getRequestType()).setAsmVersion(obj.getAsmVersion()).setAuthenticatorIndex(obj.getAuthenticatorIndex()).setExtensionList(obj.getExtensionList());
    // (2) parsing for the field of 'args'
    try {
      // Every field except args has already been copied into a fresh Builder, so build() validates
      // the result. When args is absent, the request is built without one.
      if (obj.getArgs() != null) {
        // The Object-typed 'args' is parsed again from its own JSON once the request type tells its class.
        // (2-0) construct the JsonObject of the field of 'args'
        JsonParser jp = new JsonParser();
        // The raw JSON is parsed a second time because the first pass left args untyped. The cast
        // below throws ClassCastException when args is not a JSON object, for example an array.
        JsonObject requestObj = jp.parse(jsonString).getAsJsonObject();
        requestObj = (JsonObject) requestObj.get("args");
        final String argsJson = requestObj.toString();
        // (2-1) parse 'args' with the message class of the request type
        final String requestType = obj.getRequestType();
        // A switch on a null String throws NullPointerException, so requestType must be non-null
        // before this point.
        Checks.checkArgument(requestType != null, "requestType is NOT initialized");
        Message args;
        // These cases must stay in step with the casts in validate(). A type parsed here but cast
        // differently there ends as IllegalStateException.
        switch (requestType) {
          case "Register":
            args = RegisterIn.fromJson(argsJson);
            break;
          case "Authenticate":
            args = AuthenticateIn.fromJson(argsJson);
            break;
          case "Deregister":
            args = DeregisterIn.fromJson(argsJson);
            break;
          default:
            // This exception is caught below and wrapped in another IllegalStateException.
            throw new IllegalStateException("Unsupported RequestType");
        }
        builder.setArgs(args);
      }
    } catch (ClassCastException | JsonParseException | IllegalStateException e) {
      // Errors in args surface as IllegalStateException, while errors in the outer message surface
      // as IllegalArgumentException.
      throw new IllegalStateException(e);
    }
    // (3) construct new object
    return builder.build();
  }

  public static Builder newBuilder(final String requestType) {
    return new Builder(requestType);
  }

  public Object getArgs() {
    return args;
  }

  public Version getAsmVersion() {
    return asmVersion;
  }

  public Short getAuthenticatorIndex() {
    return authenticatorIndex;
  }

  public List<Extension> getExtensionList() {
    // Null stays null rather than becoming an empty list, since validate skips its extension block
    // only for null.
    return exts == null ? exts : ImmutableList.copyOf(exts);
  }

  public String getRequestType() {
    return requestType;
  }

  @Override
  public String toJson() {
    return GsonHelper.toJson(this);
  }

  @Override
  public String toString() {
    return "AsmRequest{" +
        "requestType='" + requestType + '\'' +
        ", asmVersion=" + asmVersion +
        ", authenticatorIndex=" + authenticatorIndex +
        ", args=" + args +
        ", exts=" + exts +
        '}';
  }

  @Override
  public void validate() {
    Checks.checkArgument(requestType != null, "requestType is NULL");
    Checks.checkArgument(Request.contains(requestType),
        "requestType is invalid. %s is not supported in Request", requestType);

    if (asmVersion != null) {
      asmVersion.validate();
    }
    // A null index skips the range condition entirely.
    if (authenticatorIndex != null) {
      Checks.checkArgument(TypeValidator.isUnsignedShort(authenticatorIndex),
          "authenticatorIndex is invalid value(cur:%d)", authenticatorIndex);
    }
    if (args != null) {
      // A ClassCastException here means args does not match requestType. It is reported as
      // IllegalStateException.
      try {
        switch (requestType) {
          case "Register":
            ((RegisterIn) args).validate();
            break;
          case "Authenticate":
            ((AuthenticateIn) args).validate();
            break;
          case "Deregister":
            ((DeregisterIn) args).validate();
            break;
          default:
            throw new IllegalStateException("Unsupported RequestType");
        }
      } catch (ClassCastException e) {
        throw new IllegalStateException("ClassCastException is occurred for casting of args");
      }
    }
    // A null list skips these conditions, but an empty list does not.
    if (exts != null) {
      Checks.checkArgument(!exts.isEmpty(), "exts is EMPTY");
      for (final Extension ext : exts) {
        Checks.checkArgument(ext != null, "exts has NULL");
        ext.validate();
      }
    }
  }

  /**
   * The class generating a new object of AsmRequest's fields and its builder instance.
   * <p>
   * See {@link com.sec.android.fido.uaf.message.Message.Builder Message.Builder}
   */
  public static final class Builder implements Message.Builder {
    private String requestType;
    private Version asmVersion;
    private Short authenticatorIndex;
    private Object args;
    private List<Extension> exts;

    /**
     * Constructs new builder with specified fields
     *
     * @param requestType the type of the ASM request.
     */
    private Builder(final String requestType) {
      this.requestType = requestType;
      asmVersion = null;
      authenticatorIndex = null;
      args = null;
      exts = null;
    }

    @Override
    public AsmRequest build() {
      AsmRequest request = new AsmRequest(this);
      request.validate(); // parameter validation is implemented in this section
      return request;
    }

    /**
     * args is typed Message here but stored as Object. It must be the class matching requestType,
     * or build() throws IllegalStateException from validate.
     */
    public Builder setArgs(final Message args) {
      this.args = args;
      return this;
    }

    public Builder setAsmVersion(final Version asmVersion) {
      this.asmVersion = asmVersion;
      return this;
    }

    public Builder setAuthenticatorIndex(final Short authenticatorIndex) {
      this.authenticatorIndex = authenticatorIndex;
      return this;
    }

    public Builder setExtensionList(final List<Extension> exts) {
      if (exts != null) {
        // Null leaves exts unset. A non-null list is copied, so later caller changes do not reach
        // the request.
        this.exts = new ArrayList<>(exts);
      }
      return this;
    }
  }
}
