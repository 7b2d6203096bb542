/*
 * Carries an encrypted secret key and an encrypted message as a value built through
 * newBuilder().build() or parsed by fromJson, and serialized back with the shared Gson helper.
 * Both creation paths call validate, which rejects a null in either field with
 * IllegalArgumentException. SAEncKeyNetworkOperation reads the two values through the getters to
 * fill its request body.
 */
package com.samsung.android.authfw.pass.net;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class SAEncKeyNetworkOperationArgs implements Message {

    // Creates a builder for the encrypted secret key and message.
    public static com.samsung.android.authfw.pass.net.SAEncKeyNetworkOperationArgs.Builder
            newBuilder(String encryptedSecretKey, String encryptedMessage) {
        // The secret key comes first and the message second, the reverse of the getter order, so
        // swapped arguments would not be caught by validate.
        return new com.samsung.android.authfw.pass.net.SAEncKeyNetworkOperationArgs.Builder
                (encryptedSecretKey, encryptedMessage);
    }

    private final String encryptedSecretKey;
    private final String encryptedMessage;

    private SAEncKeyNetworkOperationArgs
            (com.samsung.android.authfw.pass.net.SAEncKeyNetworkOperationArgs.Builder builder) {
        this.encryptedSecretKey = builder.encryptedSecretKey;
        this.encryptedMessage = builder.encryptedMessage;
    }

    public static com.samsung.android.authfw.pass.net.SAEncKeyNetworkOperationArgs fromJson(
            String json) {
        com.samsung.android.authfw.pass.net.SAEncKeyNetworkOperationArgs object = null;
        try {
            // Parse errors of the four listed types are wrapped in IllegalArgumentException,
            // matching the exception build and validate throw.
            object = GsonHelper.getGson().fromJson(json, com.samsung.android.authfw.pass.net.SAEncKeyNetworkOperationArgs.class);
        } catch (JsonSyntaxException
                | NullPointerException
                | ClassCastException
                | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        // Parsed objects never pass through the builder, so this is the only null check on JSON
        // input.
        object.validate();
        return object;
    }


    public String getEncryptedMessage() {
        return encryptedMessage;
    }

    public String getEncryptedSecretKey() {
        return encryptedSecretKey;
    }

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        return toJson();
    }

    @Override
    public void validate() {
        // Only nulls are rejected; empty strings for either value pass.
        com.google.common.base.Preconditions.checkArgument(encryptedSecretKey != null,
                "encryptedSecretKey is invalid");

        com.google.common.base.Preconditions.checkArgument(encryptedMessage != null,
                "encryptedMessage is invalid");

    }

    /**
     * Fields are set once through newBuilder and there are no setters, so a builder always
     * produces the same pair of values.
     */
    public static final class Builder implements Message.Builder {

        private final String encryptedSecretKey;

        private final String encryptedMessage;

        private Builder(
                String encryptedSecretKey,
                String encryptedMessage) {
            this.encryptedSecretKey = encryptedSecretKey;
            this.encryptedMessage = encryptedMessage;
        }

        @Override
        public com.samsung.android.authfw.pass.net.SAEncKeyNetworkOperationArgs build() {
            com.samsung.android.authfw.pass.net.SAEncKeyNetworkOperationArgs gcmRequest
                    = new com.samsung.android.authfw.pass.net.SAEncKeyNetworkOperationArgs(this);
            // Validating before returning means an instance is never handed out with a null field.
            gcmRequest.validate();
            return gcmRequest;
        }

    }
}
