/*
 * Holds the four inputs of a registration request (application id, user name, final challenge and
 * attestation type) as an immutable message that is created only through the builder or from JSON.
 * Both routes run validate before handing the object out. The builder copies its arguments into
 * the private constructor and build validates the new instance, while fromJson lets GsonHelper
 * fill the fields and then applies the same check. toJson sends the fields back through
 * GsonHelper. Parse failures surface as IllegalArgumentException, and a missing, empty or
 * unsupported field mostly surfaces as IllegalStateException.
 */
package com.sec.android.fido.uaf.message.asm;

import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.registry.TagType;
import com.sec.android.fido.uaf.message.util.GsonHelper;
import com.sec.android.fido.uaf.message.util.TypeValidator;

public class RegisterIn implements Message {

    private final String appID;
    private final String username;
    private final String finalChallenge;
    /**
     * Boxed, so JSON input that lacks the field leaves it null, which validate then rejects; the
     * builder path always sets it from a primitive.
     */
    private final Short  attestationType;

    private RegisterIn(RegisterIn.Builder builder) {
        appID           = builder.appID;
        username        = builder.username;
        finalChallenge  = builder.finalChallenge;
        attestationType = builder.attestationType;
    }

    /**
     * Builder for <code>RegisterIn</code>
     */
    public static final class Builder implements Message.Builder {

        // mandatory
        private String appID;
        private String username;
        private String finalChallenge;
        private Short  attestationType;

        /**
         * Private, so newBuilder is the only way to get a builder; the primitive short parameter
         * is boxed into the Short field here.
         */
        private Builder(String appID, String username, String finalChallenge, short attestationType) {
            this.appID           = appID;
            this.username        = username;
            this.finalChallenge  = finalChallenge;
            this.attestationType = attestationType;
        }

        @Override
        public RegisterIn build() {
            // Validation runs on the finished message, so an invalid builder state throws here and
            // no unchecked RegisterIn escapes.
            RegisterIn message = new RegisterIn(this);
            message.validate();
            return message;
        }
    }

    /**
     * Static method for getting the Builder object
     *
     * Ex. RegisterIn.newBuilder(appID, username, finalChallenge, attestationType).build()
     *
     * @param appID             Mandatory field of RegisterIn
     * @param username          Mandatory field of RegisterIn
     * @param finalChallenge    Mandatory field of RegisterIn
     * @param attestationType   Mandatory field of RegisterIn
     * @return Builder object
     */
    public static Builder newBuilder(String appID, String username, String finalChallenge, short attestationType) {
        return new RegisterIn.Builder(appID, username, finalChallenge, attestationType);
    }

    /**
     * Static method for getting the RegisterIn object
     *
     * Ex. RegisterIn.fromJson(msgStr)
     *
     * @param json  JSON formatted string
     * @return      The RegisterIn object if succeed
     * @throws IllegalArgumentException  if the JSON cannot be parsed
     */
    public static RegisterIn fromJson(String json) {
        RegisterIn obj = null;
        try {
            // GsonHelper fills the fields directly and bypasses the builder, so nothing is checked
            // until validate runs after the try block.
            obj = GsonHelper.fromJson(json, RegisterIn.class);
            // A null result is reported as IllegalArgumentException, the same type the catch
            // blocks below produce, although this one is thrown as is rather than wrapped.
            Preconditions.checkArgument(obj != null, "gson.fromJson() return NULL");
        } catch (JsonSyntaxException e) {
            // Each parse failure is rewrapped as IllegalArgumentException with the original as its
            // cause, so callers need to catch only one type for unreadable input.
            throw new IllegalArgumentException(e);

        } catch (NullPointerException e) {
            throw new IllegalArgumentException(e);

        } catch (ClassCastException e) {
            throw new IllegalArgumentException(e);

        } catch (JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        // Runs outside the try, so errors from validate reach the caller with their own type
        // instead of being rewrapped.
        obj.validate();
        return obj;
    }

    public String getAppId() {
        return appID;
    }

    /**
     * Unboxes the Short field; validate has already rejected null on every object returned by
     * build or fromJson, so this does not throw for those.
     */
    public short getAttestationType() {
        return attestationType;
    }

    public String getFinalChallenge() {
        return finalChallenge;
    }
    
    public String getUserName() {
        return username;
    }

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        return "RegisterIn{" +
                "appID='" + appID + '\'' +
                ", username='" + username + '\'' +
                ", finalChallenge='" + finalChallenge + '\'' +
                ", attestationType=" + attestationType +
                '}';
    }

    @Override
    public void validate() {
        // appID
        Preconditions.checkState(appID != null, "appID is NULL");
        // The null check above must come first, because isEmpty on a null appID would throw
        // NullPointerException instead of the labelled IllegalStateException.
        Preconditions.checkState(!appID.isEmpty(), "appID is EMPTY");

        // username
        Preconditions.checkState(username != null, "username is NULL");
        Preconditions.checkState(!username.isEmpty(), "username is EMPTY");

        // finalChallenge
        Preconditions.checkState(finalChallenge != null, "finalChallenge is NULL");
        Preconditions.checkState(!finalChallenge.isEmpty(), "finalChallenge is EMPTY");
        // An IllegalArgumentException from the base64url decoder is reported as IllegalStateException, so
        // callers see one exception type for a bad finalChallenge.
        try {
            // The decoded bytes are discarded; the call only proves that finalChallenge is valid
            // base64url.
            BaseEncoding.base64Url().decode(finalChallenge);
        } catch (IllegalArgumentException e) {
            throw new IllegalStateException("finalChallenge is NOT encoded as base64url");
        }

        // attestationType
        Preconditions.checkState(attestationType != null, "attestationType is NULL");
        // Unlike the neighbouring checks this one uses checkArgument, so a value the validator
        // rejects throws IllegalArgumentException, while an in-range but unsupported value throws
        // IllegalStateException on the next line.
        Preconditions.checkArgument(TypeValidator.isUnsignedShort(attestationType), "attestationType is invalid value(cur:%d)", attestationType);
        Preconditions.checkState(TagType.containAttestationType(attestationType), "attestationType is unsupported type");
    }
}
