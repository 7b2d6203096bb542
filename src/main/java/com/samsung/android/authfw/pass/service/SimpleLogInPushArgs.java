/*
 * Holds the arguments of a pushed simple log-in request, filled from JSON by GsonHelper.fromJson
 * and then checked by validate. The fields start as null and are set by the parse; fromJson turns
 * a null result and JSON or cast errors into IllegalArgumentException, so callers get either a
 * validated object or an exception.
 */
package com.samsung.android.authfw.pass.service;

import android.support.v4.media.session.Checks;
import android.text.TextUtils;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.sec.android.fido.uaf.message.util.GsonHelper;

import java.lang.reflect.Type;

class SimpleLogInPushArgs {
    private final String sPassAppId = null;
    private final String sPassAppVer = null;
    private final String svcEventId = null;
    private final String siteId = null;
    private final String siteUrlHashEnc = null;
    private final String svcBizCode = null;
    private final String seId = null;
    private final String authenticator = null;
    /**
     * The only field validate does not check, so it may be absent or empty.
     */
    private final String additionalData = null;

    private SimpleLogInPushArgs() {

    }

    public String getAppId() {
        return sPassAppId;
    }

    public String getAppVer() {
        return sPassAppVer;
    }

    public String getSvcEventId() {
        return svcEventId;
    }

    public String getSiteUrlHashEnc() {
        return siteUrlHashEnc;
    }

    public String getSiteId() {
        return siteId;
    }

    public String getSeId() {
        return seId;
    }

    public String getAuthenticator() {
        return authenticator;
    }

    public String getSvcBizCode() {
        return svcBizCode;
    }

    public String getAdditionalData() {
        return additionalData;
    }

    /**
     * Example: input whose parse yields null surfaces as IllegalArgumentException wrapping the
     * NullPointerException; an exception from validate is wrapped too when it is one of the four
     * caught types, otherwise it passes through unchanged.
     */
    public static SimpleLogInPushArgs fromJson(String json) {
        SimpleLogInPushArgs args;
        try {
            args = GsonHelper.fromJson(json, (Type) SimpleLogInPushArgs.class);
            if (args == null) {
                throw new NullPointerException("args is null");
            }
            args.validate();

        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        return args;
    }

    /**
     * Requires every field but additionalData to be non-empty; svcBizCode must be exactly three
     * characters, so "AB" or "ABCD" fail, and authenticator must be a name
     * AuthenticatorType.contains accepts. The checks run in order, so the first failing field
     * decides the message.
     */
    public void validate() {
        Checks.checkArgument("sPassAppId is invalid", !TextUtils.isEmpty(sPassAppId));
        Checks.checkArgument("sPassAppVer is invalid", !TextUtils.isEmpty(sPassAppVer));
        Checks.checkArgument("svcEventId is invalid", !TextUtils.isEmpty(svcEventId));
        Checks.checkArgument("siteId is invalid", !TextUtils.isEmpty(siteId));
        Checks.checkArgument("siteUrlHashEnc is invalid", !TextUtils.isEmpty(siteUrlHashEnc));
        Checks.checkArgument("svcBizCode is null", null != svcBizCode);
        Checks.checkArgument("svcBizCode is invalid", !TextUtils.isEmpty(svcBizCode) && (3 == svcBizCode.length()));
        Checks.checkArgument("seId is invalid", !TextUtils.isEmpty(seId));
        Checks.checkArgument("authenticator is invalid", !TextUtils.isEmpty(authenticator));
        Checks.checkArgument("authenticator is null", null != authenticator);
        Checks.checkArgument("not supported authenticator type", AuthenticatorType.contains(authenticator));
    }

    @Override
    public String toString() {
        return "SimpleLogInPushArgs{"
                + "sPassAppId = " + sPassAppId
                + ", sPassAppVer = " + sPassAppVer
                + ", svcEventId = " + svcEventId
                + ", siteId = " + siteId
                + ", siteUrlHashEnc = " + siteUrlHashEnc
                + ", svcBizCode = " + svcBizCode
                + ", seId = " + seId
                + ", authenticator = " + authenticator
                + ", additionalData = " + additionalData + "}";
    }
}
