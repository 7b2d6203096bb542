/*
 * Holds the result of a registration as an immutable pair of strings, an assertion and the name of
 * its assertion scheme, and lets out only instances that pass validate. Both build and fromJson
 * create the object and then validate it, and toJson serializes it back through GsonHelper. The
 * assertion must decode as base64url, and the scheme must be listed either in AssertionSchemes or
 * in AssertionSchemesExtension.
 */
package com.sec.android.fido.uaf.message.asm;

import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.internal.ext.AssertionSchemesExtension;
import com.sec.android.fido.uaf.message.registry.AssertionSchemes;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class RegisterOut implements Message {

    private final String assertion;
    private final String assertionScheme;

    private RegisterOut(RegisterOut.Builder builder) {
        assertion       = builder.assertion;
        assertionScheme = builder.assertionScheme;
    }

    /**
     * Builder for <code>RegisterOut</code>
     */
    public static final class Builder implements Message.Builder {

        // mandatory
        private String assertion;
        private String assertionScheme;

        /**
         * Private and reached only through newBuilder, which takes both mandatory values at once,
         * so the builder needs no setters.
         */
        private Builder(String assertion, String assertionScheme) {
            this.assertion       = assertion;
            this.assertionScheme = assertionScheme;
        }

        @Override
        public RegisterOut build() {
            // validate throws for a bad field, so build either returns a checked message or throws
            // before any instance is handed out.
            RegisterOut message = new RegisterOut(this);
            message.validate();
            return message;
        }
    }

    /**
     * Static method for getting the Builder object
     *
     * Ex. RegisterOut.newBuilder(assertion, assertionScheme).build()
     *
     * @param assertion         Mandatory field of RegisterOut
     * @param assertionScheme   Mandatory field of RegisterOut
     * @return Builder object
     */
    public static Builder newBuilder(String assertion, String assertionScheme) {
        return new RegisterOut.Builder(assertion, assertionScheme);
    }

    /**
     * Static method for getting the RegisterOut object
     *
     * Ex. RegisterOut.fromJson(msgStr)
     * 
     * @param json  JSON formatted string
     * @return      The RegisterOut object if succeed
     * @throws IllegalArgumentException  if the JSON cannot be parsed
     */
    public static RegisterOut fromJson(String json) {
        RegisterOut obj;
        try {
            // Gson populates the fields directly rather than through the builder, which is why
            // validate is repeated after parsing.
            obj = GsonHelper.fromJson(json, RegisterOut.class);
            Preconditions.checkArgument(obj != null, "gson.fromJson() return NULL");
        } catch (JsonSyntaxException e) {
            throw new IllegalArgumentException(e);

        } catch (NullPointerException e) {
            throw new IllegalArgumentException(e);

        } catch (ClassCastException e) {
            throw new IllegalArgumentException(e);

        } catch (JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        // Outside the try, so an IllegalStateException from validate reaches the caller unwrapped.
        obj.validate();
        return obj;
    }

    public String getAssertion() {
        return assertion;
    }

    public String getAssertionScheme() {
        return assertionScheme;
    }

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        return "RegisterOut{" +
                "assertion='" + assertion + '\'' +
                ", assertionScheme='" + assertionScheme + '\'' +
                '}';
    }

    /**
     * assertion is checked for null and empty before it is decoded as base64url.
     */
    @Override
    public void validate() {
        // assertion
        Preconditions.checkState(assertion != null, "assertion is NULL");
        Preconditions.checkState(!assertion.isEmpty(), "assertion is EMPTY");
        try {
            // The result is unused; decoding serves only as a format check, and its
            // IllegalArgumentException is turned into IllegalStateException so every assertion
            // failure has one type.
            BaseEncoding.base64Url().decode(assertion);
        } catch (IllegalArgumentException e) {
            throw new IllegalStateException("assertion is NOT encoded as base64url");
        }

        // assertionScheme
        Preconditions.checkState(assertionScheme != null, "assertionScheme is NULL");
        // Either registry is enough: a scheme listed only in the extension registry still passes.
        // Unlike assertion, an empty scheme has no dedicated check and is judged by these lookups
        // alone.
        boolean isValid = AssertionSchemes.contains(assertionScheme) || AssertionSchemesExtension.contains(assertionScheme);
        Preconditions.checkState(isValid, "assertionScheme is unsupported");
    }
}
