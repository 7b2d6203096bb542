/*
 * Describes a transaction request to be sent to the server: a transaction code, a flag asking for
 * the server certificate, and optional user, event and site fields. The Builder takes the two
 * required values in its constructor and the optional ones through chained setters; build() then
 * runs validate. fromJson parses with the shared Gson and reports parse errors as
 * IllegalArgumentException.
 */
package com.samsung.android.authfw.pass.net.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class TransactionRequest implements Message {
    private final String svcUserId;
    private final String svcEventId;
    private final int txCode;
    private final boolean needServerCert;
    private final String siteId;
    private final String siteUrlHash;

    public static final class Builder implements Message.Builder {
        private boolean needServerCert;
        private String siteId;
        private String siteUrlHash;
        private String svcEventId;
        private String svcUserId;
        private int txCode;

        /**
         * Only txCode and needServerCert are required; svcUserId, svcEventId, siteId and
         * siteUrlHash stay null unless their setters are called.
         */
        public Builder(int txCode, boolean needServerCert) {
            this.txCode = txCode;
            this.svcUserId = null;
            this.svcEventId = null;
            this.siteId = null;
            this.siteUrlHash = null;
            this.needServerCert = needServerCert;
        }

        /**
         * Each setter returns this so calls can be chained, for example newBuilder(code,
         * true).setSvcUserId(u).setSvcEventId(e).build().
         */
        public Builder setSvcUserId(String svcUserId) {
            this.svcUserId = svcUserId;
            return this;
        }

        public Builder setSvcEventId(String svcEventId) {
            this.svcEventId = svcEventId;
            return this;
        }

        public Builder setSiteId(String siteId) {
            this.siteId = siteId;
            return this;
        }

        public Builder setSiteUrlHash(String siteUrlHash) {
            this.siteUrlHash = siteUrlHash;
            return this;
        }

        @Override
        public TransactionRequest build() {
            TransactionRequest ret = new TransactionRequest(this);
            ret.validate();
            return ret;
        }
    }

    /**
     * Copies every builder field, including the site fields, which this class exposes only through
     * toJson and toString.
     */
    private TransactionRequest(Builder builder) {
        this.svcUserId = builder.svcUserId;
        this.svcEventId = builder.svcEventId;
        this.txCode = builder.txCode;
        this.needServerCert = builder.needServerCert;
        this.siteId = builder.siteId;
        this.siteUrlHash = builder.siteUrlHash;
    }

    public static TransactionRequest fromJson(String jsonStr) {
        TransactionRequest ret;
        try {
            ret = GsonHelper.getGson().fromJson(jsonStr, TransactionRequest.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException ex) {
            // Gson and null-input failures all surface as IllegalArgumentException wrapping the
            // cause.
            throw new IllegalArgumentException(ex);
        }
        ret.validate();
        return ret;
    }

    /**
     * The second argument is stored as needServerCert.
     */
    public static Builder newBuilder(int txCode, boolean needCertChain) {
        return new Builder(txCode, needCertChain);
    }

    public boolean getNeedServerCert() {
        return this.needServerCert;
    }

    public String getSvcEventId() {
        return this.svcEventId;
    }

    public String getSvcUserId() {
        return this.svcUserId;
    }

    public int getTxCode() {
        return this.txCode;
    }

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("TransactionRequest{");
        sb.append("txCode = " + this.txCode);
        sb.append(", svcUserId = " + this.svcUserId);
        sb.append(", svcEventId = " + this.svcEventId);
        sb.append(", siteId = " + this.siteId);
        sb.append(", siteUrlHash = " + this.siteUrlHash);
        sb.append(", needServerCert = " + this.needServerCert);
        return sb.toString();
    }

    @Override
    public void validate() {
    }
}
