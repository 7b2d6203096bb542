/*
 * Parses a server transaction response that holds a result code and message, an seId and two
 * certificate strings. The constructor is private, so objects are made only by fromJson, and Gson
 * fills the fields by reflection. validate requires resultCode, resultMessage and seId to be
 * non-empty; the certificate fields may be absent.
 */
package com.samsung.android.authfw.pass.net.message;

import android.text.TextUtils;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.common.base.Preconditions;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class TransactionResponse {
    private String resultCode = null;
    private String resultMessage = null;
    private String seId = null;
    private String serverCert = null;
    private String serviceRootCert = null;

    private TransactionResponse() {
    }

    public static TransactionResponse fromJson(String jsonStr) {
        try {
            TransactionResponse ret = GsonHelper.getGson().fromJson(jsonStr, TransactionResponse.class);
            // Runs inside the try. A failed check throws IllegalArgumentException from
            // Preconditions directly, and a null parse result raises NullPointerException, which
            // the catch wraps.
            ret.validate();
            return ret;
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException ex) {
            throw new IllegalArgumentException(ex);
        }
    }

    public String getResultCode() {
        return this.resultCode;
    }

    public String getResultMessage() {
        return this.resultMessage;
    }

    public String getSeId() {
        return this.seId;
    }

    public String getServerCert() {
        return this.serverCert;
    }

    public String getServiceRootCert() {
        return this.serviceRootCert;
    }

    public void validate() {
        // TextUtils.isEmpty treats both null and "" as empty, so both are rejected.
        Preconditions.checkArgument(!TextUtils.isEmpty(this.resultCode), "resultCode is invalid");
        Preconditions.checkArgument(!TextUtils.isEmpty(this.resultMessage), "resultMessage is invalid");
        Preconditions.checkArgument(!TextUtils.isEmpty(this.seId), "seId is invalid");
    }
}
