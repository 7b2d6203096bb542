/*
 * Holds one byte-array serverAssertion as a JSON message converted by GsonHelper. Both creation
 * paths, newBuilder(...).build() and fromJson, call validate on the new instance. validate accepts
 * only a non-null array longer than zero bytes.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class VerifyCryptoAuthTokenRequest implements Message {

    private byte[] serverAssertion;

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public void validate() {
        ParcelHelper.check("serverAssertion is invalid",
                this.serverAssertion != null && this.serverAssertion.length > 0);
    }

    /**
     * Errors from parsing are wrapped in IllegalArgumentException, and a parsed object then gets
     * the same validate call as one from build.
     */
    public static VerifyCryptoAuthTokenRequest fromJson(String json) {
        VerifyCryptoAuthTokenRequest instance;
        try {
            instance = GsonHelper.fromJson(json, VerifyCryptoAuthTokenRequest.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException |
                JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        instance.validate();
        return instance;
    }

    private VerifyCryptoAuthTokenRequest(Builder builder) {
        this.serverAssertion = builder.serverAssertion;
    }

    public static Builder newBuilder(byte[] serverAssertion) {
        return new Builder(serverAssertion);
    }

    public static final class Builder implements Message.Builder {
        private byte[] serverAssertion;

        private Builder(byte[] serverAssertion) {
            this.serverAssertion = serverAssertion;
        }

        /**
         * For example, newBuilder(new byte[0]).build() reaches validate with length 0, so the
         * check's condition is false.
         */
        @Override
        public VerifyCryptoAuthTokenRequest build() {
            VerifyCryptoAuthTokenRequest instance = new VerifyCryptoAuthTokenRequest(this);
            instance.validate();
            return instance;
        }

    }

    /**
     * Returns the held array, not a copy.
     */
    public byte[] getServerAssertion() {
        return this.serverAssertion;
    }
}
