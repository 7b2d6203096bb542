/*
 * Carries a registration request made of an operation header whose op must be "Reg", a server
 * challenge, a username and a Policy. Instances come from fromJson or from newBuilder followed by
 * Builder.build, and each path ends in validate. That method checks the header first, then the
 * challenge and the username, and finally the nested policy. The builder stores the given
 * references without copying, and the getters return the stored objects directly.
 */
package com.sec.android.fido.uaf.message.protocol;

import com.google.common.base.Preconditions;
import com.google.common.collect.Range;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;
import com.sec.android.fido.uaf.message.util.TypeValidator;

/**
 * a message containing a policy describing an acceptable set of authenticators and an authenticator-independent (server)challenge
 */
public class RegistrationRequest implements ProtocolMessage{
    /*****************************************************
     * MEMBER VARIABLE DEFINITIONS
     *****************************************************/
    private final OperationHeader header;
    private final String challenge;
    private final String username;
    private final Policy policy;

    /*****************************************************
     * LIFECYCLE METHOD DEFINITIONS
     *****************************************************/
    /* private */
    private RegistrationRequest(Builder builder) {
        this.header = builder.header;
        this.challenge = builder.challenge;
        this.username = builder.username;
        this.policy = builder.policy;
    }

    /*****************************************************
     * STATIC FACTORY METHOD DEFINITIONS
     *****************************************************/
    public static RegistrationRequest fromJson(String json) {
        RegistrationRequest registrationRequest = null;
        boolean isParsed;
        try {
            // The nested header and policy are filled in by deserialisation too, so their own
            // checks are reached only through validate below.
            registrationRequest = GsonHelper.fromJson(json, RegistrationRequest.class);
            isParsed = registrationRequest != null;
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            // Parse errors become IllegalArgumentException, the same type raised for a null
            // result.
            throw new IllegalArgumentException(e);
        }

        Preconditions.checkArgument(isParsed, "gson.fromJson() return NULL");

        registrationRequest.validate();
        return registrationRequest;
    }

    public static Builder newBuilder(OperationHeader header, String serverChallenge, String username, Policy policy) {
        return new Builder(header, serverChallenge, username, policy);
    }

    /*****************************************************
   * INTERFACE METHOD DEFINITIONS(OVERRIDE)
   *****************************************************/
    @Override
    public void validate() {
        // The null and missing-op checks come before the equals call, so a null op gives a clear
        // IllegalStateException rather than a NullPointerException. A wrong op raises
        // IllegalArgumentException, and only after that is the header itself validated.
        Preconditions.checkState(header != null, "header is NULL");
        Preconditions.checkState(header.getOp() != null, "header.op is NOT initialized");
        Preconditions.checkArgument(header.getOp().equals("Reg"), "header.op must be \"Reg\"(cur:%s)", header.getOp());
        header.validate();

        Preconditions.checkState(challenge != null, "challenge is NULL");
        Preconditions.checkState(!challenge.isEmpty(), "challenge is EMPTY");
        // The empty check runs first with its own message; any further length or format rule is
        // left to TypeValidator.
        Preconditions.checkState(TypeValidator.isValidServerChallenge(challenge), "Length of raw challenge is invalid(min:8, max:64)");

        Preconditions.checkState(username != null, "username is NULL");
        // Closed range 1 to 128 on String.length(): "" gives 0 and fails, a 128-character name
        // passes and 129 fails, all with IllegalArgumentException.
        Preconditions.checkArgument(Range.closed(1, 128).contains(username.length()), "Length of username is invalid(cur:%s, max:128)", username.length());

        Preconditions.checkState(policy != null, "policy is NULL");
        // Applies the same checks that Policy.build does, so a policy read from JSON is held to
        // the same rules.
        policy.validate();
    }

    /*****************************************************
     * GETTER AND SETTER DEFINITIONS
     *****************************************************/
    @Override
    public OperationHeader getOperationHeader() {
        return header;
    }

    public Policy getPolicy() {
        return policy;
    }

    public String getServerChallenge() {
        return challenge;
    }

    public String getUsername() {
        return username;
    }


    /*****************************************************
     * OVERRIDE DEFINITIONS(Object)
     *****************************************************/
    @Override
    public String toString() {
        return "RegisterRequest{" +
                "header=" + header +
                ", challenge='" + challenge + '\'' +
                ", username='" + username + '\'' +
                ", policy=" + policy +
                '}';
    }

    /*****************************************************
     * PUBLIC METHOD DEFINITIONS
     *****************************************************/
    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    /*****************************************************
     * NESTED CLASS DEFINITIONS
     *****************************************************/
    public static final class Builder implements Message.Builder {
        private OperationHeader header;
        private String challenge;
        private String username;
        private Policy policy;

        /* private */
        private Builder(OperationHeader header, String challenge, String username, Policy policy) {
            // Arguments are stored as given, with no copying and no checks; a null is caught only
            // when build calls validate.
            this.header = header;
            this.challenge = challenge;
            this.username = username;
            this.policy = policy;
        }

        @Override
        public RegistrationRequest build() {
            RegistrationRequest registrationRequest = new RegistrationRequest(this);
            // Any failed check throws from build, so no unvalidated RegistrationRequest leaves the
            // builder.
            registrationRequest.validate();
            return registrationRequest;
        }
    }
}
