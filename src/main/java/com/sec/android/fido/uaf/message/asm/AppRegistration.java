package com.sec.android.fido.uaf.message.asm;

import android.support.v4.media.session.Checks;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;
import com.sec.android.fido.uaf.message.util.TypeValidator;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

/**
 * ASM message pairing an application ID with its key IDs.
 * <p>
 * See {@link com.sec.android.fido.uaf.message.Message Message}
 */
public class AppRegistration implements Message {
  private final String appID;
  private final List<String> keyIDs;

  private AppRegistration(final Builder builder) {
    appID = builder.appID;
    keyIDs = builder.keyIDs;
  }

  /**
   * Parses from the specified jsonString and generates a new object of this class.
   *
   * @param jsonString The JSON object representation of the AppRegistration to be parsed.
   * @return newly generated AppRegistration
   * @throws IllegalArgumentException if any unexpected error occurs while parsing
   */
  public static AppRegistration fromJson(final String jsonString) {
    AppRegistration obj;
    boolean rc;
    try {
      // Only Gson and parsing failures are turned into IllegalArgumentException. Anything raised
      // by validate below reaches the caller unwrapped.
      obj = GsonHelper.fromJson(jsonString, AppRegistration.class);
      rc = (obj != null);
    } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
      throw new IllegalArgumentException(e);
    }
    Checks.checkArgument("gson.fromJson() return NULL", rc);
    // A parsed object bypasses the Builder, so validate is run here to hold it to the same rules
    // as a built one.
    obj.validate();
    return obj;
  }

  public static Builder newBuilder(final String appId, final List<String> keyIDs) {
    return new Builder(appId, keyIDs);
  }

  public String getAppId() {
    return appID;
  }

  public List<String> getKeyIdList() {
    return ImmutableList.copyOf(keyIDs);
  }

  @Override
  public String toJson() {
    return GsonHelper.toJson(this);
  }

  @Override
  public String toString() {
    return "AppRegistration{" +
        "appID='" + appID + '\'' +
        ", keyIDs=" + keyIDs +
        '}';
  }

  @Override
  public void validate() {
    // The null condition comes before isEmpty, which would itself throw NullPointerException on a
    // null appID. The same order holds for keyIDs and for each key ID.
    Checks.checkArgument(appID != null, "appId is NULL");
    Checks.checkArgument(!appID.isEmpty(), "appID is EMPTY");

    Checks.checkArgument(keyIDs != null, "keyIds is NULL");
    Checks.checkArgument(!keyIDs.isEmpty(), "keyIDs is EMPTY");
    // Every key ID goes through the same three conditions, so one bad entry affects the whole
    // registration.
    for (final String keyId : keyIDs) {
      Checks.checkArgument(keyId != null, "keyIDs has NULL");
      Checks.checkArgument(!keyId.isEmpty(), "keyIDs has EMPTY string");
      Checks.checkArgument(TypeValidator.isValidKeyId(keyId), "keyIDs has invalid KeyID");
    }
  }

  /**
   * The class generating a new object of AppRegistration's fields and its builder instance.
   * <p>
   * See {@link com.sec.android.fido.uaf.message.Message.Builder Message.Builder}
   */
  public static final class Builder implements Message.Builder {
    private String appID;
    private List<String> keyIDs;

    /**
     * Constructs new builder with specified fields
     *
     * @param appId         the application ID.
     * @param keyIds        the key IDs, copied when not null.
     */
    private Builder(final String appId, final List<String> keyIds) {
      appID = appId;
      keyIDs = null;
      if (keyIds != null) {
        // Copying means later changes to the caller's list do not reach the built registration. A
        // null list stays null and is left to validate.
        keyIDs = new ArrayList<>(keyIds);
      }
    }

    @Override
    public AppRegistration build() {
      final AppRegistration registration = new AppRegistration(this);
      registration.validate();    // parameter validation is implemented in this section.
      return registration;
    }
  }
}
