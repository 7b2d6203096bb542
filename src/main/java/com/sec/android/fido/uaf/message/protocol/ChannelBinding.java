/*
 * Holds four optional channel-binding values as strings and applies one rule to each: when a value
 * is present it must be non-empty and decode as base64url. Instances come only from
 * Builder.build() or fromJson, and both call validate before returning, so a returned object has
 * passed those checks. Unset fields stay null and are accepted, so an object with no values set is
 * valid. validate throws IllegalStateException on bad content, while fromJson turns parse failures
 * and a null parse result into IllegalArgumentException.
 */
package com.sec.android.fido.uaf.message.protocol;

import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

/* This class is an implementation of JSON-data-type ChannelBinding
 * The data specified in this message is used to do channel-binding on TLS-channel.
 */
public class ChannelBinding implements Message {

    //---------------------- Members ----------------------//

    private final String serverEndPoint;

    private final String tlsServerCertificate;

    private final String tlsUnique;

    private final String cid_pubkey;

    //---------------------- Constructors ----------------------//

    private ChannelBinding(Builder builder) {
        // Copies the builder's current values, so later setter calls on the same builder do not
        // affect this instance.
        serverEndPoint = builder.serverEndPoint;
        tlsServerCertificate = builder.tlsServerCertificate;
        tlsUnique = builder.tlsUnique;
        cid_pubkey = builder.cid_pubkey;
    }


    //---------------------- Static Factory Constructors ----------------------//

    public static ChannelBinding fromJson(String json) {
        ChannelBinding tls_data;
        // Parse errors and the listed runtime exceptions are wrapped in IllegalArgumentException,
        // so callers see one exception type for unusable input.
        try {
            tls_data = GsonHelper.fromJson(json, ChannelBinding.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        Preconditions.checkArgument(tls_data != null, "gson.fromJson() return NULL");
        // Parsing does not go through Builder.build(), so validate must be called here for the
        // same checks to apply.
        tls_data.validate();
        return tls_data;
    }


    //---------------------- Builder constructors ----------------------//

    public static Builder newBuilder() {
        // The builder starts with every field null; setters are optional and chainable.
        return new Builder();
    }


    //---------------------- Getters ----------------------//

    public String getCidPubkey() {return cid_pubkey;}

    public String getServerEndPoint() {
        return serverEndPoint;
    }

    public String getTlsServerCertificate() { return tlsServerCertificate; }

    public String getTlsUnique() { return tlsUnique; }


    //---------------------- Implementations ----------------------//

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        return "TlsData{" +
               "serverEndPoint='" + serverEndPoint + '\'' +
               ", tlsServerCertificate='" + tlsServerCertificate + '\'' +
               ", tlsUnique='" + tlsUnique + '\'' +
                ", cid_pubkey='" + cid_pubkey + '\'' +
               '}';
    }

    @Override
    public void validate() {
        // Each of the four blocks below applies the same rule: null is allowed, but a present
        // value must be non-empty and decodable. For example "ab+c" fails because '+' is not in
        // the base64url alphabet, while "ab-c" is accepted.
        if (serverEndPoint != null) {
            // Rejects "" with its own message before decoding is tried.
            Preconditions.checkState(!serverEndPoint.isEmpty(), "serverEndPoint is EMPTIED");
            try {
                // The decoded bytes are discarded because the call only checks the encoding. Its
                // IllegalArgumentException is rethrown as IllegalStateException to match the other
                // validate failures.
                BaseEncoding.base64Url().decode(serverEndPoint);
            } catch (IllegalArgumentException e) {
                throw new IllegalStateException("serverEndPoint is NOT encoded as base64url");
            }
        }
        if (tlsServerCertificate != null) {
            Preconditions.checkState(!tlsServerCertificate.isEmpty(), "tlsServerCertificate is EMPTIED");
            try {
                BaseEncoding.base64Url().decode(tlsServerCertificate);
            } catch (IllegalArgumentException e) {
                throw new IllegalStateException("tlsServerCertificate is NOT encoded as base64url");
            }
        }
        if (tlsUnique != null) {
            Preconditions.checkState(!tlsUnique.isEmpty(), "tlsUnique is EMPTIED");
            try {
                BaseEncoding.base64Url().decode(tlsUnique);
            } catch (IllegalArgumentException e) {
                throw new IllegalStateException("tlsUnique is NOT encoded as base64url");
            }
        }
        if (cid_pubkey != null) {
            Preconditions.checkState(!cid_pubkey.isEmpty(), "cid_pubkey is EMPTIED");
            try {
                BaseEncoding.base64Url().decode(cid_pubkey);
            } catch (IllegalArgumentException e) {
                throw new IllegalStateException("cid_pubkey is NOT encoded as base64url");
            }
        }
    }


    //---------------------- Nested Builder classes ----------------------//

    public static final class Builder implements Message.Builder {

        private String serverEndPoint;

        private String tlsServerCertificate;

        private String tlsUnique;

        private String cid_pubkey;

        /**
         * Explicit nulls match the field defaults, leaving every value absent until a setter is
         * called.
         */
        private Builder() {
            this.serverEndPoint = null;
            this.tlsServerCertificate = null;
            this.tlsUnique = null;
            this.cid_pubkey = null;
        }

        @Override
        public ChannelBinding build() {
            // Validation runs on the constructed object, so build() throws IllegalStateException
            // rather than returning an instance with a badly encoded value.
            ChannelBinding tls_data = new ChannelBinding(this);
            tls_data.validate();
            return tls_data;
        }

        /**
         * Setters store values unchecked. Passing null clears a field, and encoding errors surface
         * only at build().
         */
        public Builder setCidPubkey(String cid_pubkey) {
            this.cid_pubkey = cid_pubkey;
            return this;
        }

        public Builder setServerEndPoint(String serverEndPoint) {
            this.serverEndPoint = serverEndPoint;
            return this;
        }

        public Builder setTlsServerCertificate(String tlsServerCertificate) {
            this.tlsServerCertificate = tlsServerCertificate;
            return this;
        }

        public Builder setTlsUnique(String tlsUnique) {
            this.tlsUnique = tlsUnique;
            return this;
        }
    }
}
