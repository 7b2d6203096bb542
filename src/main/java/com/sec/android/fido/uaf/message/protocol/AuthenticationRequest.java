package com.sec.android.fido.uaf.message.protocol;

import android.support.v4.media.session.Checks;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.common.Transaction;
import com.sec.android.fido.uaf.message.util.GsonHelper;
import com.sec.android.fido.uaf.message.util.TypeValidator;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

/**
 * Server request for a UAF authentication operation. Instances come only from Builder.build() or
 * fromJson(), and both run validate() before returning, so every returned request has passed the
 * checks below.
 */
public class AuthenticationRequest implements ProtocolMessage
{
    private final OperationHeader header;
    private final String challenge;
    private final List<Transaction> transaction;  // optional
    private final Policy policy;

    /**
     * Takes the builder's list reference as is. The builder holds its own copy, so the request
     * never shares the caller's list.
     */
    private AuthenticationRequest(Builder builder)
    {
        this.header = builder.header;
        this.challenge = builder.challenge;
        this.transaction = builder.transaction;
        this.policy = builder.policy;
    }

    /**
     * Creates a new {@code Builder} object.
     */
    public static Builder newBuilder(OperationHeader header, String challenge, Policy policy)
    {
        return new Builder(header, challenge, policy);
    }

    /**
     * Creates an {@code AuthenticationRequest} object from a JSON-formatted string.
     *
     * @param jsonString The string to parse as an {@code AuthenticationRequest} object.
     * @return The {@code AuthenticationRequest} object.
     * @throws IllegalArgumentException if the string could not be parsed.
     */
    public static AuthenticationRequest fromJson(String jsonString)
    {
        AuthenticationRequest authRequest;
        // Every listed parse failure, NullPointerException included, reaches the caller as
        // IllegalArgumentException with the original as cause.
        try {
            // The parser fills the fields without going through Builder, so the validate() call
            // below is the only check on parsed input.
            authRequest = GsonHelper.fromJson(jsonString, AuthenticationRequest.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        Checks.checkArgument("gson.fromJson() return NULL", (null != authRequest));

        authRequest.validate();

        return authRequest;
    }


    /**
     * Returns the authentication operation header.
     *
     * @return The authentication operation header.
     */
    @Override
    public OperationHeader getOperationHeader()
    {
        return header;
    }

    /**
     * Returns the authenticator policy for this authentication request.
     *
     * @return The authenticator policy for this authentication request.
     */
    public Policy getPolicy()
    {
        return this.policy;
    }

    /**
     * Returns the challenge sent from the UAF server.
     *
     * @return The challenge sent from the UAF server.
     */
    public String getServerChallenge()
    {
        return this.challenge;
    }

    /**
     * Returns a copy of the list of {@code Transaction} objects, or {@code null} if none was set.
     *
     * @return The list of {@code Transaction} objects, or {@code null}.
     */
    public List<Transaction> getTransactionList()
    {
        return (transaction != null) ? ImmutableList.copyOf(transaction) : null;
    }

    /**
     * Returns the JSON-format representation of this {@code AuthenticationRequest} object.
     */
    @Override
    public String toJson()
    {
        return GsonHelper.toJson(this);
    }

    /**
     * Returns a string representation of this {@code AuthenticationRequest} object.
     */
    @Override
    public String toString()
    {
        return "AuthenticationRequest{" +
                "header=" + this.header +
                ", challenge='" + this.challenge + '\'' +
                ", transaction=" + this.transaction +
                ", policy=" + this.policy +
                '}';
    }

    /**
     * Validates the fields of this {@code AuthenticationRequest} object.
     */
    @Override
    public void validate()
    {
        // header
        Checks.checkArgument((null != this.header), "header is NULL");
        // Checks are ordered so each reference is tested for null before it is dereferenced; keep
        // that order when adding fields.
        Checks.checkArgument((null != this.header.getOp()), "header.op is NOT initialized");
        // The comparison is case-sensitive, so "auth" is rejected.
        Checks.checkArgument(this.header.getOp().equals("Auth"), "header.op must be \"Auth\"(cur:%s)", this.header.getOp());
        this.header.validate();

        // challenge
        Checks.checkArgument((null != challenge), "challenge is NULL");
        Checks.checkArgument((!challenge.isEmpty()), "challenge is EMPTY");
        // The length bounds quoted in the message are enforced inside TypeValidator; keep the text
        // in step if those bounds change.
        Checks.checkArgument(TypeValidator.isValidServerChallenge(challenge), "Length of raw challenge is invalid(min:8, max:64)");

        // transaction
        if (null != transaction) {
            // A present list must hold at least one entry. Leave the field null, not empty, when
            // there are no transactions.
            Checks.checkArgument((!transaction.isEmpty()), "transaction is EMPTY");
            // Inside this loop the name transaction refers to the element and shadows the field.
            for (Transaction transaction : transaction) {
                Checks.checkArgument((null != transaction), "transaction has NULL");
                transaction.validate();
            }
        }

        // policy
        Checks.checkArgument((null != policy), "policy is NULL");
        policy.validate();
    }

    /**
     * Builder for {@code AuthenticationRequest} objects.
     */
    public static final class Builder implements Message.Builder
    {
        private OperationHeader header;
        private String challenge;
        private List<Transaction> transaction;  //optional
        private Policy policy;

        private Builder(OperationHeader header, String challenge, Policy policy)
        {
            this.header = header;
            this.challenge = challenge;
            this.transaction = null;
            this.policy = policy;
        }

        /**
         * Sets the list of {@code Transaction} objects; a {@code null} list is ignored.
         */
        public Builder setTransactionList(List<Transaction> transaction)
        {
            // A null argument keeps any earlier list. An empty list is accepted here but fails
            // validate() in build(). The copy keeps later changes by the caller out of the
            // request.
            if (null != transaction) {
                this.transaction = new ArrayList<>(transaction);
            }
            return this;
        }

        @Override
        public AuthenticationRequest build()
        {
            AuthenticationRequest authRequest = new AuthenticationRequest(this);

            // build() never returns a request that has not passed validate().
            authRequest.validate();

            return authRequest;
        }
    }
}
