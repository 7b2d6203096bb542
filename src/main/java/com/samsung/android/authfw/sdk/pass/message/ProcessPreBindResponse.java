/*
 * Carries the four byte arrays returned by a pre-bind step (an attest key handle, two certificates
 * and a bind assertion) as an immutable message that can be built in code, parsed from JSON and
 * written back to JSON. Builder.build() goes through the private constructor, which reads each
 * array reference out of the builder through its static accessors. fromJson lets GsonHelper fill
 * the fields directly, so it calls validate() itself. Either path returns an object only after
 * validate() has been run on all four fields, each of which must be non-null and non-empty.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class ProcessPreBindResponse implements Message {
    private final byte[] attestKeyKeyHandle;
    private final byte[] userKeyCert;
    private final byte[] deviceRootKeyCert;
    private final byte[] bindAssertion;

    private ProcessPreBindResponse(Builder builder) {
        attestKeyKeyHandle = Builder.getAttestKeyKeyHandle2(builder);
        userKeyCert = Builder.getUserKeyCert2(builder);
        deviceRootKeyCert = Builder.getDeviceRootKeyCert7(builder);
        bindAssertion = Builder.getBindAssertion4(builder);
    }

    /**
     * Any of the four caught parsing failures is rethrown as IllegalArgumentException with the
     * original exception as its cause, so callers deal with a single exception type for bad input.
     */
    public static ProcessPreBindResponse fromJson(String data) {
        ProcessPreBindResponse resp;
        try {
            resp = GsonHelper.fromJson(data, ProcessPreBindResponse.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException
                | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        // The parsed object was not made through the Builder, so the checks that build() applies
        // have to be repeated here.
        resp.validate();

        return resp;
    }

    /**
     * Only creates the Builder; nothing is checked until build() is called on it.
     */
    public static ProcessPreBindResponse.Builder newBuilder(byte[] attestKeyKeyHandle, byte[] userKeyCert,
                                                            byte[] deviceRootKeyCert, byte[] bindAssertion) {
        return new ProcessPreBindResponse.Builder(attestKeyKeyHandle, userKeyCert, deviceRootKeyCert, bindAssertion);
    }

    public byte[] getAttestKeyKeyHandle() {
        return attestKeyKeyHandle;
    }

    public byte[] getUserKeyCert() {
        return userKeyCert;
    }

    public byte[] getDeviceRootKeyCert() {
        return deviceRootKeyCert;
    }

    public byte[] getBindAssertion() {
        return bindAssertion;
    }


    public static final class Builder implements Message.Builder {
        private final byte[] attestKeyKeyHandle;
        private final byte[] userKeyCert;
        private final byte[] deviceRootKeyCert;
        private final byte[] bindAssertion;

        public Builder(byte[] attestKeyKeyHandle, byte[] userKeyCert, byte[] deviceRootKeyCert, byte[] bindAssertion) {
            this.attestKeyKeyHandle = attestKeyKeyHandle;
            this.userKeyCert = userKeyCert;
            this.deviceRootKeyCert = deviceRootKeyCert;
            this.bindAssertion = bindAssertion;
        }

        /**
         * These numbered static accessors are how the outer constructor reads the builder's
         * private fields; they are public, so any code holding a Builder can read them too.
         */
        public static byte[] getBindAssertion4(ProcessPreBindResponse.Builder builder) {
            return builder.bindAssertion;
        }

        public static byte[] getAttestKeyKeyHandle2(ProcessPreBindResponse.Builder builder) {
            return builder.attestKeyKeyHandle;
        }

        public static byte[] getUserKeyCert2(ProcessPreBindResponse.Builder builder) {
            return builder.userKeyCert;
        }

        public static byte[] getDeviceRootKeyCert7(ProcessPreBindResponse.Builder builder) {
            return builder.deviceRootKeyCert;
        }

        @Override
        public ProcessPreBindResponse build() {
            ProcessPreBindResponse resp = new ProcessPreBindResponse(this);
            resp.validate();
            return resp;
        }
    }

    @Override
    public String toJson() {
        // Serializes the four fields through the Gson instance held by GsonHelper.
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public void validate() {
        // Each call passes ParcelHelper.require a message and a condition that is true only for a
        // non-null array of at least one byte, so an empty array is treated like null.
        ParcelHelper.require("fullNonce is invalid", attestKeyKeyHandle != null && attestKeyKeyHandle.length > 0);
        ParcelHelper.require("userKeyCert is invalid", userKeyCert != null && userKeyCert.length > 0);
        ParcelHelper.require("deviceRootKeyCert is invalid", deviceRootKeyCert != null && deviceRootKeyCert.length > 0);
        ParcelHelper.require("bindAssertion is invalid", bindAssertion != null && bindAssertion.length > 0);
    }

}
