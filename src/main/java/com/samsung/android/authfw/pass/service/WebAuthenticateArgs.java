/*
 * Turns a JSON request into a set of string fields and rejects it unless they pass validate. The
 * private constructor leaves fromJson as the class's sole factory. Gson fills the fields; a null
 * result or any of the listed parse and cast exceptions is rewrapped as IllegalArgumentException;
 * and validate runs before the object is returned. A returned instance has therefore passed every
 * check, and its getters hand out the stored strings as they are.
 */
package com.samsung.android.authfw.pass.service;

import util.KeyUtil;

import android.support.v4.media.session.Checks;
import android.text.TextUtils;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.sec.android.fido.uaf.message.util.GsonHelper;

import java.lang.reflect.Type;

class WebAuthenticateArgs {

    /**
     * These stay null until Gson fills them from matching JSON keys. A key missing from the input
     * leaves its field null, which validate rejects for every field except additionalData; that
     * one may stay null.
     */
    private final String additionalData = null;
    private final String authenticator = null;
    private final String seId = null;
    private final String svcBizCode = null;
    private final String siteUrlHashEnc = null;
    private final String siteId = null;
    private final String svcEventId = null;
    private final String svcUserId = null;
    private final String sPassAppVer = null;
    private final String sPassAppId = null;

    private WebAuthenticateArgs() {}

    public static WebAuthenticateArgs fromJson(String json) {
        try {
            WebAuthenticateArgs args = (WebAuthenticateArgs) GsonHelper.fromJson(json, (Type) WebAuthenticateArgs.class);
            // The helper may yield null. Throwing here sends that case through the same wrapping
            // catch as a parse error.
            if (args == null) {
                throw new NullPointerException("args is null");
            }
            // Validation runs before the instance escapes, so a caller never receives an object
            // that failed a check.
            args.validate();
            return args;
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getAdditionalData() {
        return additionalData;
    }

    public String getAppId() {
        return sPassAppId;
    }

    public String getAuthenticator() {
        return authenticator;
    }

    public String getSeId() {
        return seId;
    }

    public String getSiteId() {
        return siteId;
    }

    public String getSiteUrlHashEnc() {
        return siteUrlHashEnc;
    }

    public String getSvcBizCode() {
        return svcBizCode;
    }

    public String getSvcEventId() {
        return svcEventId;
    }

    public String getSvcUserId() {
        return svcUserId;
    }

    @Override
    public String toString() {
        return KeyUtil.appendAndBuild(new StringBuilder("SimpleLogInPushArgs{sPassAppId = ").append(sPassAppId)
                .append(", sPassAppVer = ").append(sPassAppVer)
                .append(", svcUserId = ").append(svcUserId)
                .append(", svcEventId = ").append(svcEventId)
                .append(", siteId = ").append(siteId)
                .append(", siteUrlHashEnc = ").append(siteUrlHashEnc)
                .append(", svcBizCode = ").append(svcBizCode)
                .append(", seId = ").append(seId)
                .append(", authenticator = ").append(authenticator)
                .append(", additionalData = "), additionalData, "}");
    }

    /**
     * Each condition below is passed to Checks.checkArgument together with the message for that field.
     */
    public void validate() {

        // The supported-type test is applied first, directly to the raw field value.
        Checks.checkArgument("not supported authenticator type",
                AuthenticatorType.contains(authenticator));

        Checks.checkArgument("authenticator is null", authenticator != null);

        Checks.checkArgument("authenticator is invalid", !TextUtils.isEmpty(authenticator));

        Checks.checkArgument("seId is invalid", !TextUtils.isEmpty(seId));

        // Exactly three characters are required: "A01" passes, while null, "" or "A0" fail. The
        // null test comes first, so length() is never called on null.
        Checks.checkArgument("svcBizCode is invalid", svcBizCode != null && (3 == svcBizCode.length()));

        Checks.checkArgument("siteUrlHashEnc is invalid", !TextUtils.isEmpty(siteUrlHashEnc));

        Checks.checkArgument("siteId is invalid", !TextUtils.isEmpty(siteId));

        Checks.checkArgument("svcEventId is invalid", !TextUtils.isEmpty(svcEventId));

        Checks.checkArgument("svcUserId is invalid", !TextUtils.isEmpty(svcUserId));

        Checks.checkArgument("sPassAppVer is invalid", !TextUtils.isEmpty(sPassAppVer));

        Checks.checkArgument("sPassAppId is invalid", !TextUtils.isEmpty(sPassAppId));
    }
}
