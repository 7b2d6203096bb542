package com.sec.android.fido.uaf.message.protocol;

import com.b.a.b.x;
import com.b.b.m;
import com.b.b.u;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A deregistration request is a header whose op is "Dereg" plus a non-empty list of authenticators
 * to remove.
 */
public class DeregistrationRequest implements ProtocolMessage {

    //---------------------- Members ----------------------//

    private final OperationHeader header;

    private final List<DeregisterAuthenticator> authenticators;

    //---------------------- Constructors ----------------------//

    private DeregistrationRequest(Builder builder) {
        header = builder.header;
        authenticators = builder.authenticators;
    }


    //---------------------- Static Factory Constructors ----------------------//

    public static DeregistrationRequest fromJson(String json) {
        DeregistrationRequest deregistrationRequest;
        try {
            deregistrationRequest = GsonHelper.fromJson(json, DeregistrationRequest.class);
        } catch (u | NullPointerException | ClassCastException | m e) {
            throw new IllegalArgumentException(e);
        }
        com.b.a.a.m.a(deregistrationRequest != null, "gson.fromJson() return NULL");
        deregistrationRequest.validate();
        return deregistrationRequest;
    }


    //---------------------- Builder constructors ----------------------//

    public static Builder newBuilder(OperationHeader header, List<DeregisterAuthenticator> authenticators) {
        return new Builder(header, authenticators);
    }


    //---------------------- Getters ----------------------//

    public List<DeregisterAuthenticator> getDeregAuthenticatorList() {
        // There is no null check here because validate() rejects a null list on both paths that
        // create an instance.
        return x.a(authenticators);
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
        com.b.a.a.m.b(header != null, "header is NULL");
        // op is checked for null before equals() is called on it. The op value is checked before
        // header.validate(), so a wrong operation type gets its own message.
        com.b.a.a.m.b(header.getOp() != null, "header.op is NOT initialized");
        com.b.a.a.m.a(header.getOp().equals("Dereg"),
                "header.op must be \"Dereg\"(cur:%s)", new Object[]{header.getOp()});

        header.validate();

        com.b.a.a.m.b(authenticators != null, "authenticators is NULL");
        com.b.a.a.m.b(!authenticators.isEmpty(), "authenticators is EMPTY");

        // Any null entry or invalid authenticator fails the whole request.
        for (DeregisterAuthenticator deregisterAuthenticator : authenticators) {
            com.b.a.a.m.b(deregisterAuthenticator != null, "authenticators has NULL");
            deregisterAuthenticator.validate();
        }
    }


    //---------------------- Nested Builder classes ----------------------//

    public static final class Builder implements Message.Builder {

        private OperationHeader header;

        private List<DeregisterAuthenticator> authenticators;

        public Builder(OperationHeader header, List<DeregisterAuthenticator> authenticators) {
            this.header = header;
            // The list is copied so later changes to the caller's list do not reach the request. A
            // null list stays null, and validate() rejects it.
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
