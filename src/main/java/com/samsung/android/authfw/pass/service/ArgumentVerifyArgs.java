/*
 * Parses a JSON request into a read-only holder for a verification type, an arguments string and
 * optional wrapped bytes. Instances come only from fromJson, which runs validate before returning
 * one.
 */
package com.samsung.android.authfw.pass.service;

import android.support.v4.media.session.Checks;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.sec.android.fido.uaf.message.util.GsonHelper;

import java.lang.reflect.Type;

/**
 * ArgumentVerifyArgs that encapsulates the ArgumentVerifyArgs JSON object.
 */
class ArgumentVerifyArgs {
    /**
     * These final fields start as null and Gson fills them through reflection, so a key missing
     * from the JSON leaves its field null.
     */
    private final String usedVerificationType = null;
    private final String arguments = null;
    private final byte[] wrappedData = null;

    private ArgumentVerifyArgs() {
    }

    /**
     * Creates a new ArgumentVerifyArgs from JSON string.
     *
     * @param jsonString ArgumentVerifyArgs JSON string
     */
    public static ArgumentVerifyArgs fromJson(String jsonString) {
        try {
            // A null result, such as for the JSON literal null, is turned into a
            // NullPointerException so it gets the same IllegalArgumentException wrapping as a
            // parse error.
            ArgumentVerifyArgs args = (ArgumentVerifyArgs) GsonHelper.fromJson(jsonString, (Type) ArgumentVerifyArgs.class);
            if (args == null) {
                throw new NullPointerException("args is null");
            }

            // Validation runs before the return, so the caller never receives an instance that has
            // not passed validate.
            args.validate();
            return args;
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException error) {
            throw new IllegalArgumentException(error);
        }
    }

    public String getArguments() {
        return arguments;
    }

    public String getUsedVerificationType() {
        return usedVerificationType;
    }

    public byte[] getWrappedData() {
        return wrappedData;
    }

    @Override
    public String toString() {
        // Only the byte count of wrappedData is printed, and 0 when it is null, so the bytes
        // themselves never reach the log text.
        return "ArgumentVerifyArgs{" +
                "usedVerificationType = " + usedVerificationType + ", " +
                "arguments = " + arguments + ", " +
                "wrappedData = " + (wrappedData == null ? 0 : wrappedData.length) +
                "}";
    }

    /**
     * The type must be non-empty before it is looked up in AuthenticatorType, and arguments must
     * be non-empty; wrappedData is not checked here and may stay null.
     */
    public void validate() {
        Checks.checkArgument("usedVerificationType is invalid", (usedVerificationType != null
                && (usedVerificationType.length() > 0)));
        Checks.checkArgument("not supported authenticator type", AuthenticatorType.contains(usedVerificationType));

        Checks.checkArgument("arguments is invalid", (arguments != null && (arguments.length() > 0)));
    }
}
