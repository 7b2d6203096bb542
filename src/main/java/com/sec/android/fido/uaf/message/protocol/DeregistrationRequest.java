/*
 * Represents one deregistration message: an operation header whose op must be "Dereg", plus a
 * non-empty list of authenticators to deregister. validate cascades, checking the header itself
 * and then each DeregisterAuthenticator, and both Builder.build() and fromJson call it before
 * returning. The builder copies the caller's list, and the getter returns an immutable copy of the
 * stored one.
 */
package com.sec.android.fido.uaf.message.protocol;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;

public class DeregistrationRequest implements ProtocolMessage {

    //---------------------- Members ----------------------//

    private final OperationHeader header;

    private final List<DeregisterAuthenticator> authenticators;

    //---------------------- Constructors ----------------------//

    private DeregistrationRequest(Builder builder) {
        header = builder.header;
        // Takes the builder's list reference directly, since the builder has already made its own
        // copy of the caller's list.
        authenticators = builder.authenticators;
    }


    //---------------------- Static Factory Constructors ----------------------//

    public static DeregistrationRequest fromJson(String json) {
        DeregistrationRequest deregistrationRequest;
        try {
            deregistrationRequest = GsonHelper.fromJson(json, DeregistrationRequest.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        // A null parse result is rejected as an argument error before validate can dereference it.
        Preconditions.checkArgument(deregistrationRequest != null, "gson.fromJson() return NULL");
        deregistrationRequest.validate();
        return deregistrationRequest;
    }


    //---------------------- Builder constructors ----------------------//

    public static Builder newBuilder(OperationHeader header, List<DeregisterAuthenticator> authenticators) {
        return new Builder(header, authenticators);
    }


    //---------------------- Getters ----------------------//

    public List<DeregisterAuthenticator> getDeregAuthenticatorList() {
        // ImmutableList.copyOf rejects null elements, which validate has already ruled out for any
        // returned instance.
        return ImmutableList.copyOf(authenticators);
    }

    @Override
    public OperationHeader getOperationHeader(){
        return header;
    }


    //---------------------- Implementations ----------------------//

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        return "DeregistrationRequest{" +
                "header=" + header +
                ", authenticators=" + authenticators +
                '}';
    }

    @Override
    public void validate() {
        Preconditions.checkState(header != null, "header is NULL");
        Preconditions.checkState(header.getOp() != null, "header.op is NOT initialized");
        // An op other than "Dereg", such as "Reg", fails with IllegalArgumentException, unlike the
        // IllegalStateException thrown by the surrounding checks.
        Preconditions.checkArgument(header.getOp().equals("Dereg"),
                "header.op must be \"Dereg\"(cur:%s)", new Object[]{header.getOp()});

        // The op is checked first, so a wrong operation is reported with the message above before
        // any other header check runs.
        header.validate();

        Preconditions.checkState(authenticators != null, "authenticators is NULL");
        Preconditions.checkState(!authenticators.isEmpty(), "authenticators is EMPTY");

        // Each entry must be non-null and pass its own validate. The first failure stops the loop
        // with that entry's exception.
        for (DeregisterAuthenticator deregisterAuthenticator : authenticators) {
            Preconditions.checkState(deregisterAuthenticator != null, "authenticators has NULL");
            deregisterAuthenticator.validate();
        }
    }


    //---------------------- Nested Builder classes ----------------------//

    public static final class Builder implements Message.Builder {

        private OperationHeader header;

        private List<DeregisterAuthenticator> authenticators;

        public Builder(OperationHeader header, List<DeregisterAuthenticator> authenticators) {
            this.header = header;
            // A null list stays null, so validate reports "authenticators is NULL" at build().
            if (authenticators != null) this.authenticators = new ArrayList<>(authenticators);
        }


        @Override
        public DeregistrationRequest build() {
            DeregistrationRequest deregistrationRequest = new DeregistrationRequest(this);
            deregistrationRequest.validate();
            return deregistrationRequest;
        }
    }
}
