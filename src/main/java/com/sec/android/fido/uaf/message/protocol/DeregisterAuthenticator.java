/*
 * Pairs an aaid with a keyID to name one authenticator registration to remove, and requires both
 * to be present and well formed. Builder.build() and fromJson each call validate before returning,
 * so callers only receive instances whose values passed TypeValidator's checks.
 */
package com.sec.android.fido.uaf.message.protocol;

import com.google.common.base.Preconditions;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;
import com.sec.android.fido.uaf.message.util.TypeValidator;

public class DeregisterAuthenticator implements Message {

    //---------------------- Members ----------------------//

    private final String aaid;

    private final String keyID;


    //---------------------- Constructors ----------------------//

    private DeregisterAuthenticator(Builder builder) {
        aaid = builder.aaid;
        keyID = builder.keyID;
    }


    //---------------------- Static Factory Constructors ----------------------//

    public static DeregisterAuthenticator fromJson(String json) {
        DeregisterAuthenticator deregisterAuthenticator;
        // Unparsable JSON and the listed runtime exceptions become IllegalArgumentException;
        // content problems surface later from validate as IllegalStateException.
        try {
            deregisterAuthenticator =
                    GsonHelper.fromJson(json, DeregisterAuthenticator.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        Preconditions.checkArgument(deregisterAuthenticator != null, "gson.fromJson() return NULL");
        // Parsing skips Builder.build(), so the checks are applied here.
        deregisterAuthenticator.validate();
        return deregisterAuthenticator;
    }


    //---------------------- Builder constructors ----------------------//

    public static Builder newBuilder(String aaid, String keyID) {
        // Both values are required up front and there are no setters, so the builder exists only
        // to run validation in build().
        return new Builder(aaid, keyID);
    }


    //---------------------- Getters ----------------------//

    public String getAaid() {
        return aaid;
    }

    public String getKeyID() {
        return keyID;
    }


    //---------------------- Implementations ----------------------//


    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        return "DeregisterAuthenticator{" +
               "aaid='" + aaid + '\'' +
               ", keyID='" + keyID + '\'' +
               '}';
    }

    @Override
    public void validate() {
        // Null checks come before each TypeValidator call, so the validator is never handed null
        // and a missing value gets its own message.
        Preconditions.checkState(aaid != null, "aaid is NULL");

        Preconditions.checkState(TypeValidator.isValidAaid(aaid), "aaid is INVALID format");

        Preconditions.checkState(keyID != null, "keyID is NULL");

        // The message text states the decoded length bounds; the rule itself is decided by
        // TypeValidator.isValidKeyId.
        Preconditions.checkState(TypeValidator.isValidKeyId(keyID), "Length of decoded keyID is invalid(min:32, max:2048)");
    }


    //---------------------- Nested Builder classes ----------------------//

    public static final class Builder implements Message.Builder {

        private String aaid;

        private String keyID;

        private Builder(String aaid, String keyID) {
            this.aaid = aaid;
            this.keyID = keyID;
        }


        @Override
        public DeregisterAuthenticator build() {
            // Constructing first and then validating the instance lets build() share one
            // validation routine with fromJson.
            DeregisterAuthenticator deregisterAuthenticator = new DeregisterAuthenticator(this);
            deregisterAuthenticator.validate();
            return deregisterAuthenticator;
        }
    }
}
