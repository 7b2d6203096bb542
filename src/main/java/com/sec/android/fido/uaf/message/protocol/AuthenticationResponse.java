package com.sec.android.fido.uaf.message.protocol;

import android.support.v4.media.session.Checks;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

import com.google.common.base.Charsets;

import com.google.common.collect.ImmutableList;

import com.google.common.io.BaseEncoding;

import java.util.ArrayList;
import java.util.List;

/**
 * Client response to an authentication request. fcParams is stored in its base64url-encoded form,
 * and getDecodedFcParams() decodes it again on every call.
 */
public class AuthenticationResponse implements ProtocolMessage
{
    private final OperationHeader header;
    private final String fcParams;
    private final List<AuthenticatorSignAssertion> assertions;

    private AuthenticationResponse(Builder builder)
    {
        this.header = builder.header;
        this.fcParams = builder.fcParams;
        this.assertions = builder.assertions;
    }

    /**
     * Creates a new {@code Builder} object.
     */
    public static Builder newBuilder(OperationHeader header, String fcParams, List<AuthenticatorSignAssertion> assertions)
    {
        return new Builder(header, fcParams, assertions);
    }

    /**
     * Creates an {@code AuthenticationResponse} object from a JSON-formatted string.
     *
     * @param   authResponse The string to parse as an {@code AuthenticationResponse} object.
     * @return  The {@code AuthenticationResponse} object.
     * @throws  IllegalArgumentException if the string could not be parsed.
     */
    public static AuthenticationResponse fromJson(String authResponse)
    {
        AuthenticationResponse authsResponse;
        try {
            // The parser fills the fields without going through Builder, so validate() below is
            // the only check on parsed input. Parse failures become IllegalArgumentException.
            authsResponse = GsonHelper.fromJson(authResponse, AuthenticationResponse.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        Checks.checkArgument("gson.fromJson() return NULL", (null != authsResponse));

        authsResponse.validate();

        return authsResponse;
    }

    /**
     * Returns a copy of the list of signed authenticator assertions.
     *
     * @return  A copy of the authenticator sign assertion list.
     */
    public List<AuthenticatorSignAssertion> getAuthSignAssertionList()
    {
        return ImmutableList.copyOf(this.assertions);
    }

    /**
     * Returns the FinalChallengeParams object decoded from the base64url-encoded fcParams.
     *
     * @return  The FinalChallengeParams object.
     */
    public FinalChallengeParams getDecodedFcParams()
    {
        // validate() only checks that fcParams decodes and does not parse its content, so
        // malformed FinalChallengeParams text first shows up here. The decoded bytes are read as
        // UTF-8.
        byte[] output = BaseEncoding.base64Url().decode(fcParams);

        return FinalChallengeParams.fromJson(new String(output, Charsets.UTF_8));
    }

    /**
     * Returns the encoded version of an {@code FinalChallengeParams} object for this {@code AuthenticationResponse}.
     *
     * @return  The encoded version of an {@code FinalChallengeParams} object for this {@code AuthenticationResponse}.
     */
    public String getFcParams()
    {
        return this.fcParams;
    }

    /**
     * Returns the operation header.
     *
     * @return  The operation header.
     */
    @Override
    public OperationHeader getOperationHeader()
    {
        return this.header;
    }

    /**
     * Returns the JSON-format representation of this {@code AuthenticationResponse} object.
     */
    @Override
    public String toJson()
    {
        return GsonHelper.toJson(this);
    }

    /**
     * Returns a string representation of this {@code AuthenticationResponse} object.
     */
    @Override
    public String toString()
    {
        return "AuthenticationResponse{" +
                "header=" + this.header +
                ", fcParams='" + this.fcParams + '\'' +
                ", assertions=" + this.assertions +
                '}';
    }

    /**
     * Validates the fields of this {@code AuthenticationResponse} object.
     */
    @Override
    public void validate()
    {
        // header
        Checks.checkArgument((null != this.header), "header is NULL");
        Checks.checkArgument((null != this.header.getOp()), "header.op is NOT initialized");
        // The comparison is case-sensitive, so "auth" is rejected.
        Checks.checkArgument(this.header.getOp().equals("Auth"), "header.op must be \"Auth\"(cur:%s)", this.header.getOp());
        this.header.validate();

        // fcParams
        Checks.checkArgument((null != this.fcParams), "fcParams is NULL");
        Checks.checkArgument((!this.fcParams.isEmpty()), "fcParams is EMPTY");
        // The decoded bytes are discarded. This block only proves the string is valid base64url,
        // and a decoding failure is rethrown as IllegalStateException without its cause.
        try {
            byte[] fcParamsDecoded = BaseEncoding.base64Url().decode(this.fcParams);
        } catch (IllegalArgumentException e) {
            throw new IllegalStateException("fcParams is NOT encoded as base64url");
        }

        // assertions
        Checks.checkArgument((null != assertions), "assertions is NULL");
        // Unlike the optional lists in the request, assertions is required and must hold at least
        // one entry.
        Checks.checkArgument((!assertions.isEmpty()), "assertions is EMPTY");
        for (AuthenticatorSignAssertion assertion : assertions) {
            Checks.checkArgument((null != assertion), "assertions has NULL");
            assertion.validate();
        }
    }

    /**
     * Builder for {@code AuthenticationResponse} objects.
     */
    public static final class Builder implements Message.Builder
    {
        private OperationHeader header;
        private String fcParams;
        private List<AuthenticatorSignAssertion> assertions;

        private Builder(OperationHeader header, String fcParams, List<AuthenticatorSignAssertion> assertions)
        {
            this.header = header;
            this.fcParams = fcParams;
            // A null list leaves the field null, so build() fails validation. A non-null list is
            // copied, so later changes by the caller do not reach the response.
            if (null != assertions) {
                this.assertions = new ArrayList<>(assertions);
            }
        }

        @Override
        public AuthenticationResponse build()
        {
            AuthenticationResponse authsResponse = new AuthenticationResponse(this);

            authsResponse.validate();

            return authsResponse;
        }
    }
}
