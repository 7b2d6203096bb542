/*
 * Holds the server's reply to a web authentication request, created only by Gson from JSON since
 * the constructor is private. fromJson turns parse errors and empty input into
 * IllegalArgumentException and then requires resultCode, resultMessage and authTokenEnc to be
 * non-empty; deviceRootKeyCert is optional.
 */
package com.samsung.android.authfw.pass.net.message;

import android.support.v4.media.session.Checks;
import android.text.TextUtils;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class WebAuthResponse implements Message {
    /**
     * These null defaults are replaced only for keys present in the JSON; missing keys stay null,
     * which fails validate for the three required fields.
     */
    private String resultCode = null;
    private String resultMessage = null;
    private String authTokenEnc = null;
    private String deviceRootKeyCert = null;

    private WebAuthResponse() {
    }

    public static WebAuthResponse fromJson(String json) {
        WebAuthResponse webAuthResponse;
        try {
            webAuthResponse = GsonHelper.getGson().fromJson(json, WebAuthResponse.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        // Gson yields null rather than an object for empty input, so this check keeps validate
        // from running on null.
        if (webAuthResponse == null) {
            throw new IllegalArgumentException("json is empty");
        }
        webAuthResponse.validate();
        return webAuthResponse;
    }

    public String getAuthTokenEnc() {
        return this.authTokenEnc;
    }

    public String getDeviceRootKeyCert() {
        return this.deviceRootKeyCert;
    }

    public String getResultCode() {
        return this.resultCode;
    }

    public String getResultMessage() {
        return this.resultMessage;
    }

    @Override // com.sec.android.fido.uaf.message.Message
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    public String toString() {
        return toJson();
    }

    @Override // com.sec.android.fido.uaf.message.Message
    public void validate() {
        // deviceRootKeyCert is not checked here, so getDeviceRootKeyCert may return null on a
        // response that passed validation.
        Checks.checkArgument("resultCode is invalid", !TextUtils.isEmpty(this.resultCode));
        Checks.checkArgument("resultMessage is null", !TextUtils.isEmpty(this.resultMessage));
        Checks.checkArgument("authTokenEnc is null", !TextUtils.isEmpty(this.authTokenEnc));
    }
}
