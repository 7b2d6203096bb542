/*
 * Models one registration response: an operation header, the final challenge parameters kept as a
 * base64url-encoded JSON string, and the authenticator registration assertions. The builder
 * accepts the parameters either already encoded or as a FinalChallengeParams object, which it
 * serializes and encodes; getDecodedFcParams reverses that step. Objects from build and from
 * fromJson both pass validate. It requires the header op to be "Reg", a non-empty fcParams string
 * that decodes as base64url, and a non-empty assertion list with no null entries, each validated
 * in turn.
 */
package com.sec.android.fido.uaf.message.protocol;

import com.google.common.base.Preconditions;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

import com.google.common.base.Charsets;

import com.google.common.collect.ImmutableList;

import com.google.common.io.BaseEncoding;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class RegistrationResponse implements ProtocolMessage
{
    private final OperationHeader                    header;
    private final String                             fcParams;
    private final List<AuthenticatorRegistrationAssertion> assertions;

    /**
     * Generates a new Builder instance.
     *
     * @param header   header
     * @param fcParams final challenge parameters, encoded as base64url
     * @param assertions   {@link AuthenticatorRegistrationAssertion} list
     * @return new Builder instance
     */
    public static Builder newBuilder(OperationHeader header, String fcParams, List<AuthenticatorRegistrationAssertion> assertions)
    {
        return new Builder(header, fcParams, assertions);
    }

    private RegistrationResponse(Builder builder) {
        header = builder.header;
        fcParams = builder.fcParams;
        assertions = builder.assertions;
    }

    public static Builder newBuilder(OperationHeader header, FinalChallengeParams fcParams, List<AuthenticatorRegistrationAssertion> assertions)
    {
        return new Builder(header, fcParams, assertions);
    }

    /**
     * Deserialize from a JSON text into this object.
     *
     * @param json JSON text
     * @return object this JSON text represents
     */
    public static RegistrationResponse fromJson(String json)
    {
        RegistrationResponse ret;
        boolean isNotNull;
        try {
            // The parsed object is not made through Builder, so build's validation has not run on
            // it; validate is called explicitly below.
            ret = GsonHelper.fromJson(json, RegistrationResponse.class);

            isNotNull = null != ret;
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        Preconditions.checkState(isNotNull, "gson.fromJson() return NULL");

        ret.validate();

        return ret;
    }

    public List<AuthenticatorRegistrationAssertion> getAuthRegAssertionList() {
        // ImmutableList.copyOf rejects a null list or element, which validate rules out for every
        // object this class returns.
        return ImmutableList.copyOf(assertions);
    }

    public FinalChallengeParams getDecodedFcParams() {
        // Reverses the builder's encoding: base64url-decode, read the bytes as UTF-8 JSON and
        // parse them; a malformed string makes decode throw IllegalArgumentException.
        byte[] decodedFcParams = BaseEncoding.base64Url().decode(fcParams);
        return FinalChallengeParams.fromJson(new String(decodedFcParams, Charsets.UTF_8));
    }

    /**
     * Get fcParams, <U>not decoded final challenge parameters</U>
     *
     * @return not decoded final challenge parameters
     */
    public String getFcParams() {
        return fcParams;
    }

    @Override
    public OperationHeader getOperationHeader()
    {
        return header;
    }

    /**
     * Serialize this object as a JSON text
     *
     * @return JSON text
     */
    @Override
    public String toJson()
    {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString()
    {
        return "RegisterResponse{" +
                "header="     + header     +
                ", fcParams='" + fcParams    + '\'' +
                ", assertions=" + assertions  +
                '}';
    }

    @Override
    public void validate()
    {
        boolean isNotNull;

        isNotNull = null != header;
        Preconditions.checkArgument(isNotNull, "header is NULL");

        // op is checked for null first so the equals call below cannot throw; a header whose op is
        // "Auth", for example, fails with IllegalArgumentException.
        isNotNull = null != header.getOp();
        Preconditions.checkArgument(isNotNull, "header.op is NOT initialized");
        Preconditions.checkArgument(header.getOp().equals("Reg"), "header.op must be \"Reg\"(cur:%s)", header.getOp());

        header.validate();

        isNotNull = null != fcParams;
        Preconditions.checkArgument(isNotNull, "fcParams is NULL");

        boolean isNotEmpty = !fcParams.isEmpty();
        Preconditions.checkArgument(isNotEmpty, "fcParams is EMPTY");

        try {
            // The decoded bytes are discarded; this call only proves the string is valid
            // base64url, and its failure is reported as IllegalStateException.
            BaseEncoding.base64Url().decode(fcParams);
        } catch (IllegalArgumentException e) {
            throw new IllegalStateException("fcParams is NOT encoded as base64url");
        }

        isNotNull = null != assertions;
        Preconditions.checkArgument(isNotNull, "assertions is NULL");

        isNotEmpty = !assertions.isEmpty();
        Preconditions.checkArgument(isNotEmpty, "assertions is EMPTY");

        // Each assertion is null-checked before its own validate runs, so one invalid entry
        // rejects the whole response.
        for (AuthenticatorRegistrationAssertion a : assertions) {
            isNotNull = null != a;
            Preconditions.checkArgument(isNotNull, "assertions has NULL");

            a.validate();
        }
    }

    /**
     * This builder generates instance for {@link RegistrationResponse}
     */
    public static final class Builder implements com.sec.android.fido.uaf.message.Message.Builder
    {
        private OperationHeader header;
        private String          fcParams;
        private List<AuthenticatorRegistrationAssertion> assertions;

        private Builder(OperationHeader header, String fcParams, List<AuthenticatorRegistrationAssertion> assertions)
        {
            this.header = header;
            this.fcParams = fcParams;

            if (assertions != null) {
                // Copies the caller's list so later edits to it do not reach the built response; a
                // null list stays null for validate to reject.
                this.assertions = new ArrayList<>(assertions);
            }
        }

        private Builder (OperationHeader header, FinalChallengeParams fcParams, List<AuthenticatorRegistrationAssertion> assertions)
        {
            this.header = header;

            if(fcParams != null) {
                try {
                    // Serializes the parameters to JSON, takes its UTF-8 bytes and
                    // base64url-encodes them; each 3 bytes become 4 characters, so a 30-byte JSON
                    // text yields 40. A null fcParams leaves the field null, which validate
                    // rejects.
                    byte[] b = fcParams.toJson().getBytes("UTF-8");
                    this.fcParams = BaseEncoding.base64Url().encode(b);
                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException("UnsupportedEncodingException is occurred");
                }
            }

            this.assertions = new ArrayList<>(assertions);
        }

        @Override
        public RegistrationResponse build()
        {
            RegistrationResponse ret = new RegistrationResponse(this);
            // Every built response is validated here, so an invalid combination of arguments
            // surfaces as an exception from build rather than as an object.
            ret.validate();

            return ret;
        }
    }
}
