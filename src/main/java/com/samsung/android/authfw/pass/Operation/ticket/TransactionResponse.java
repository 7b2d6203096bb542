/*
 * Server reply to a transaction request, parsed from JSON with Gson. fromJson turns parse failures
 * and empty input into IllegalArgumentException, which the ticket listeners catch and report as
 * 255. validate requires the result code, message and session event id, while the two certificates
 * may be absent and the listeners skip empty ones.
 */
package com.samsung.android.authfw.pass.Operation.ticket;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

class TransactionResponse implements Message {
    private final String resultCode;
    private final String resultMessage;
    private final String seId;
    private final String serverCert;
    private final String serviceRootCert;

    public static final class Builder implements com.sec.android.fido.uaf.message.Message.Builder {
        private final String resultCode;
        private final String resultMessage;
        private final String seId;
        private String serverCert;
        private String serviceRootCert;

        /**
         * Takes every field at once; build validates the same three required fields as fromJson.
         */
        public Builder(String resultCode, String resultMessage, String seId, String serverCert, String serviceRootCert) {
            this.resultCode = resultCode;
            this.resultMessage = resultMessage;
            this.seId = seId;
            this.serverCert = serverCert;
            this.serviceRootCert = serviceRootCert;
        }

        @Override
        public Message build() {
            TransactionResponse result = new TransactionResponse(this);
            result.validate();
            return result;
        }
    }

    public static TransactionResponse fromJson(String json) {
        TransactionResponse result;
        try {
            // Gson returns null rather than throwing for empty input such as "", so the null check
            // below is what rejects it.
            result = GsonHelper.getGson().fromJson(json, TransactionResponse.class);
        } catch (JsonSyntaxException e) {
            throw new IllegalArgumentException(e);
        } catch (NullPointerException e) {
            throw new IllegalArgumentException(e);
        } catch (ClassCastException e) {
            throw new IllegalArgumentException(e);
        } catch (JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        if (result == null) {
            throw new IllegalArgumentException("response is empty");
        }
        result.validate();
        return result;
    }

    public static Builder newBuilder(String resultCode, String resultMessage, String seId, String serverCert, String serviceRootCert) {
        return new Builder(resultCode, resultMessage, seId, serverCert, serviceRootCert);
    }

    private TransactionResponse(Builder builder) {
        this.resultCode= builder.resultCode;
        this.resultMessage= builder.resultMessage;
        this.seId= builder.seId;
        this.serverCert = builder.serverCert;
        this.serviceRootCert = builder.serviceRootCert;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public String getSeId() {
        return seId;
    }

    public String getServerCert() {
        return serverCert;
    }

    public String getServiceRootCert() {
        return serviceRootCert;
    }

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        return toJson();
    }

    /**
     * Checks presence only; the value of the result code is not inspected here.
     */
    @Override
    public void validate() {
        if(null == resultCode) {
            throw new IllegalArgumentException("resultCode is null");
        }

        if(null == resultMessage) {
            throw new IllegalArgumentException("resultMessage is null");
        }

        // seId is required because the transaction listener stores it as the session event id used
        // by later requests and the ticket nonce.
        if(null == seId) {
            throw new IllegalArgumentException("seId is null");
        }
    }
}
