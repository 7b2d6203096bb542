/*
 * Immutable transaction request sent as the body of a ticket transaction call, holding a
 * transaction code, the service user and event ids, and whether the server should return its
 * certificates. GsonHelper turns it into JSON. Both build and fromJson run validate, so every
 * instance they return holds a code of 30, 31 or 32.
 */
package com.samsung.android.authfw.pass.Operation.ticket;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

class TransactionRequest implements Message {
    private final int txCode;
    private final String svcUserId;
    private final String svcEventId;
    private final boolean needServerCert;

    public static final class Builder implements com.sec.android.fido.uaf.message.Message.Builder {
        private final int txCode;
        private String svcUserId;
        private String svcEventId;
        private final boolean needServerCert;

        /**
         * The user and event ids start null and stay null unless their setters are called.
         */
        public Builder(int txCode, boolean needServerCert) {
            this.txCode = txCode;
            this.svcUserId = null;
            this.svcEventId = null;
            this.needServerCert = needServerCert;
        }

        @Override
        public TransactionRequest build() {
            TransactionRequest result = new TransactionRequest(this);
            result.validate();
            return result;
        }

        public Builder setSvcEventId(String svcEventId) {
            this.svcEventId = svcEventId;
            return this;
        }

        public Builder setSvcUserId(String svcUserId) {
            this.svcUserId = svcUserId;
            return this;
        }
    }

    public static TransactionRequest fromJson(String json) {
        TransactionRequest result;
        try {
            // Gson errors, null pointers and casting failures all become IllegalArgumentException,
            // so callers catch one type.
            result = GsonHelper.getGson().fromJson(json, TransactionRequest.class);
        } catch (JsonSyntaxException e) {
            throw new IllegalArgumentException(e);
        } catch (NullPointerException e) {
            throw new IllegalArgumentException(e);
        } catch (ClassCastException e) {
            throw new IllegalArgumentException(e);
        } catch (JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        result.validate();
        return result;
    }

    public static Builder newBuilder(int txCode, boolean needServerCert) {
        return new Builder(txCode, needServerCert);
    }

    private TransactionRequest(Builder builder) {
        this.svcUserId = builder.svcUserId;
        this.svcEventId = builder.svcEventId;
        this.txCode = builder.txCode;
        this.needServerCert = builder.needServerCert;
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

    public boolean isNeedServerCert() {
        return this.needServerCert;
    }

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        return toJson();
    }

    @Override
    public void validate() {
        // Only codes 30, 31 and 32 pass; e.g. txCode 33 throws "txCode is Invalid(33)". The ids
        // are not checked.
        if(!(30 == txCode || 32 == txCode || 31 == txCode)) {
            throw new IllegalArgumentException("txCode is Invalid(" + txCode + ")");
        }
    }
}
