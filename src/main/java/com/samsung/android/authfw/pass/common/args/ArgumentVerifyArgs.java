/*
 * Holds the arguments for a verify request: the verification type used, an argument string and
 * wrapped bytes. Instances come either from newBuilder(...).build() or from fromJson, and both
 * paths end in validate, so a returned object has passed its checks. toJson and toString write it
 * back out.
 */
package com.samsung.android.authfw.pass.common.args;

import com.google.common.base.Preconditions;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.common.utils.Encoding;

@SuppressWarnings("unused")
public class ArgumentVerifyArgs implements Arguments {
    private final String usedVerificationType;
    private final String arguments;
    private final byte[] wrappedData;

    private ArgumentVerifyArgs(Builder builder) {
        this.usedVerificationType = builder.usedVerificationType;
        this.arguments = builder.arguments;
        this.wrappedData = builder.wrappedData;
    }

    /**
     * Parse errors are rethrown as the same exception type, with the cause or message carried
     * over. The parsed object is then validated, which throws IllegalArgumentException on any
     * failed check.
     */
    public static ArgumentVerifyArgs fromJson(String json) {
        ArgumentVerifyArgs result = null;
        try {
            result = JsonHelper.fromJson(json, ArgumentVerifyArgs.class);
        }
        catch (JsonSyntaxException e) {
            throw new JsonSyntaxException(e);
        }
        catch (final NullPointerException e) {
            throw new NullPointerException(e.getMessage());
        }
        catch (final ClassCastException e) {
            throw new ClassCastException(e.getMessage());
        }
        catch (final JsonIOException e) {
            throw new JsonIOException(e);
        }
        result.validate();

        return result;
    }


    public static Builder newBuilder(String usedVerificationType, String arguments, byte[] wrappedData) {
        return new Builder(usedVerificationType, arguments, wrappedData);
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
    public String toJson() {
        return JsonHelper.getGson().toJson(this);
    }


    @Override
    public String toString() {
        // wrappedData is shown Base64-encoded rather than as an array reference.
        return "ArgumentVerifyArgs{" +
                "usedVerificationType = " + usedVerificationType +
                ", arguments = " + arguments +
                ", wrappedData = " + Encoding.Base64.encode(wrappedData) +
                "}";
    }

    /**
     * All checks use Preconditions.checkArgument, so the first failure throws
     * IllegalArgumentException with its message. usedVerificationType must be non-empty and
     * accepted by AuthenticatorType.contains, and arguments must be non-empty.
     */
    @Override
    public void validate() {
        Preconditions.checkArgument(this.usedVerificationType != null && this.usedVerificationType.length() > 0, "usedVerificationType is invalid");
        Preconditions.checkArgument(AuthenticatorType.contains(this.usedVerificationType), "not supported authenticator type");

        Preconditions.checkArgument(this.arguments != null && this.arguments.length() > 0, "arguments is invalid");

        // wrappedData may be null or empty only for "Fingerprint"; any other accepted type with an
        // empty array fails.
        if( !"Fingerprint".equals(this.usedVerificationType) ) {
            Preconditions.checkArgument( this.wrappedData != null && this.wrappedData.length > 0, "wrappedData is invalid");
        }
    }

    public static final class Builder implements Arguments.Builder {
        private final String usedVerificationType;
        private final String arguments;
        private final byte[] wrappedData;

        private Builder(String usedVerificationType, String arguments, byte[] wrappedData) {
            this.usedVerificationType = usedVerificationType;
            this.arguments = arguments;
            this.wrappedData = wrappedData;
        }


        /**
         * Validates before returning, so an invalid combination of builder values never yields an
         * instance.
         */
        @Override
        public ArgumentVerifyArgs build() {
            final ArgumentVerifyArgs argumentVerifyArgs = new ArgumentVerifyArgs(this);
            argumentVerifyArgs.validate();
            return argumentVerifyArgs;
        }
    }
}
