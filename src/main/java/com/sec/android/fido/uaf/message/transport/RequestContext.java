/*
 * Mutable holder for a transaction data string and a user name, converted to and from JSON with
 * the shared Gson instance. Setters return this so calls can be chained. Unlike the message
 * classes beside it, fromJson runs no field checks. It only turns parse errors into
 * IllegalArgumentException and rejects a null result, so either field may be null or empty.
 */
package com.sec.android.fido.uaf.message.transport;

import android.support.v4.media.session.Checks;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class RequestContext {

    private String transactionData;
    private String userName;

    public static RequestContext fromJson(String json) {
        RequestContext msg;
        try {
            msg = GsonHelper.getGson().fromJson(json, RequestContext.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        Checks.checkArgument("gson.fromJson() return NULL", msg!=null);

        return msg;
    }

    public String getTransactionData() {
        return transactionData;
    }

    public String getUserName() {
        return userName;
    }

    public RequestContext setTransactionData(String transactionData) {
        this.transactionData = transactionData;
        return this;
    }

    public RequestContext setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }
}
