/*
 * Holds authentication arguments read from JSON. fromJson parses through GsonHelper and turns a
 * null result into an error. It then runs validate, which requires a non-empty app id and app
 * version. JSON, cast and null failures are all rethrown as IllegalArgumentException. The
 * remaining fields are optional and may stay null.
 */
package com.samsung.android.authfw.pass.service;

import android.support.v4.media.session.Checks;
import android.text.TextUtils;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.util.GsonHelper;

import java.lang.reflect.Type;

public class FidoAuthenticateArgs {
    // Populated by Gson via reflection
    private final String sPassAppId = null;
    private final String sPassAppVer = null;

    /**
     * These fields are not validated and remain null when absent from the JSON.
     */
    private final String svcUserId = null;
    private final String svcEventId = null;
    private final String svcBizCode = null;
    private final String authenticator = null;
    private final String additionalData = null;
    private final String samsungEventId = null;

    /**
     * The private constructor leaves fromJson, through reflection, as the only way to get an
     * instance.
     */
    private FidoAuthenticateArgs() {
    }

    public static FidoAuthenticateArgs fromJson(String json) {
        try {
            FidoAuthenticateArgs fidoAuthenticateArgs = (FidoAuthenticateArgs) GsonHelper.fromJson(json, (Type) FidoAuthenticateArgs.class);
            // Turning a null parse result into NullPointerException routes it through the same
            // catch, so callers see IllegalArgumentException for it too.
            if (fidoAuthenticateArgs == null) throw new NullPointerException("fidoAuthenticateArgs is null");
            fidoAuthenticateArgs.validate();
            return fidoAuthenticateArgs;
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            // The original exception is kept as the cause of the IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }


    /**
     * Public, so it can be re-run on an instance; only the app id and app version are checked.
     */
    public void validate() {
        Checks.checkArgument("appId is invalid : " + sPassAppId, !TextUtils.isEmpty(sPassAppId));
        Checks.checkArgument("sPassAppVer is invalid : " + sPassAppVer, !TextUtils.isEmpty(sPassAppVer));
    }

    public String getAppId() {
        return this.sPassAppId;
    }

    public String getAppVer() {
        return this.sPassAppVer;
    }

    public String getSvcUserId() {
        return this.svcUserId;
    }

    public String getSvcEventId() {
        return this.svcEventId;
    }

    public String getSamsungEventId() {
        return this.samsungEventId;
    }

    public String getSvcBizCode() {
        return this.svcBizCode;
    }

    public String getAuthenticator() {
        return this.authenticator;
    }

    public String getAdditionalData() {
        return this.additionalData;
    }

    @Override
    public String toString() {
        // Every field, including the service user id and additional data, is printed in full.
        return "FidoAuthenticateArgs{" +
                "sPassAppId = " + sPassAppId +
                ", sPassAppVer = " + sPassAppVer +
                ", svcUserId = " + svcUserId +
                ", svcEventId = " + svcEventId +
                ", samsungEventId = " + samsungEventId +
                ", svcBizCode = " + svcBizCode +
                ", authenticator = " + authenticator +
                ", additionalData = " + additionalData + "}";
    }
}
