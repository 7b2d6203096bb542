/*
 * Holds one signed-in account's credentials (access token, user id, sacc2, login id, API server
 * URI, device IMEI and cc) as an immutable message. A Builder reads them from an Intent's extras
 * or a Bundle under the Extra keys, reformatting the MCC and IMEI values, and build() validates
 * the result before returning it; fromJson takes the same validate step after parsing.
 * getEmptyAccount is the one route that yields an unvalidated, all-null instance, which isEmpty
 * detects through the access token.
 */
package com.samsung.android.authfw.pass.samsungaccount;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.session.Checks;
import android.text.TextUtils;


import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.common.utils.MobileCountryCode;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class SignedSamsungAccount implements Message {
    private static final String TAG = SignedSamsungAccount.class.getSimpleName();
    private final String accessToken;
    private final String userId;
    /**
     * Result of MobileCountryCode.getCCISO2fromMCC on the MCC extra, not the raw MCC text, which
     * is kept nowhere in the account.
     */
    private final String sacc2;
    private final String loginId;
    private final String apiServerUri;
    private final String deviceIMEI;
    private final String cc;

    /**
     * Copies every value once in its constructor, so the Intent and Bundle paths read the same
     * seven keys and must be kept in step.
     */
    public static final class Builder implements Message.Builder {
        private final String accessToken;
        private final String userId;
        private final String sacc2;
        private final String loginId;
        private final String apiServerUri;
        private final String deviceIMEI;
        private final String cc;

        private Builder(Intent intent) {
            accessToken = intent.getStringExtra(Extra.ACCESS_TOKEN);
            userId = intent.getStringExtra(Extra.USER_ID);
            MobileCountryCode mcc = new MobileCountryCode();
            sacc2 = mcc.getCCISO2fromMCC(intent.getStringExtra(Extra.MCC));
            loginId = intent.getStringExtra(Extra.LOGIN_ID);
            apiServerUri = intent.getStringExtra(Extra.API_SERVER_URL);
            deviceIMEI = parsingIMEI(intent.getStringExtra(Extra.DEVICE_IMEI));
            cc = intent.getStringExtra(Extra.CC);
        }

        private Builder(Bundle bundle) {
            accessToken = bundle.getString(Extra.ACCESS_TOKEN);
            userId = bundle.getString(Extra.USER_ID);
            MobileCountryCode mcc = new MobileCountryCode();
            sacc2 = mcc.getCCISO2fromMCC(bundle.getString(Extra.MCC));
            loginId = bundle.getString(Extra.LOGIN_ID);
            apiServerUri = bundle.getString(Extra.API_SERVER_URL);
            deviceIMEI = parsingIMEI(bundle.getString(Extra.DEVICE_IMEI));
            cc = bundle.getString(Extra.CC);
        }

        @Override
        public SignedSamsungAccount build() {
            final SignedSamsungAccount account = new SignedSamsungAccount(this);
            // Validation runs on the finished object, so a missing or empty extra is reported at
            // build time rather than when a getter is called.
            account.validate();
            return account;
        }

        /**
         * For a raw value "a:b" this returns "b", and for "a:b:c" also "b"; the value is expected
         * to hold a ':' with text after it. A null or empty input is logged and yields null, which
         * then fails the device IMEI check in validate().
         */
        private String parsingIMEI(String imei) {
            if (TextUtils.isEmpty(imei)) {
                CommonLog.e(TAG, "IMEI is null or empty.");
                return null;
            }

            // the IMEI is the second ':'-separated field
            String[] split = imei.split(":");
            return split[1];
        }

    }

    public static SignedSamsungAccount.Builder newBuilder(final Intent intent) {
        return new Builder(intent);
    }

    public static SignedSamsungAccount.Builder newBuilder(final Bundle bundle) {
        return new Builder(bundle);
    }

    private SignedSamsungAccount(final Builder builder) {
        accessToken = builder.accessToken;
        userId = builder.userId;
        sacc2 = builder.sacc2;
        loginId = builder.loginId;
        apiServerUri = builder.apiServerUri;
        deviceIMEI = builder.deviceIMEI;
        cc = builder.cc;
    }

    /**
     * Used by getEmptyAccount; leaves every field null and is not validated.
     */
    private SignedSamsungAccount() {
        this.accessToken = null;
        this.userId = null;
        this.sacc2 = null;
        this.loginId = null;
        this.apiServerUri = null;
        this.deviceIMEI = null;
        this.cc = null;
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * A returned account has passed the same checks as build(); parse and cast failures, and any
     * NullPointerException raised here, are rethrown as IllegalArgumentException with the original
     * as cause.
     */
    public static SignedSamsungAccount fromJson(final String json) {
        try {
            final SignedSamsungAccount signedSamsungAccount = GsonHelper.fromJson(json, SignedSamsungAccount.class);
            signedSamsungAccount.validate();
            return signedSamsungAccount;
        } catch (final JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException cause) {
            throw new IllegalArgumentException(cause);
        }
    }

    /**
     * Every key except the access token, in a new array each call; MCC is the raw key even though
     * the account stores the converted sacc2.
     */
    public static String[] getAdditionalDataKeyArray() {
        String[] keyArray = { Extra.USER_ID,
                Extra.MCC,
                Extra.LOGIN_ID,
                Extra.API_SERVER_URL,
                Extra.DEVICE_IMEI,
                Extra.CC};
        return keyArray;
    }

    public static SignedSamsungAccount getEmptyAccount() {
        final SignedSamsungAccount account = new SignedSamsungAccount();
        return account;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getApiServerUri() {
        return apiServerUri;
    }

    public String getCc() {
        return cc;
    }

    public String getDeviceIMEI() {
        return deviceIMEI;
    }

    public String getLoginId() {
        return loginId;
    }

    public String getSacc2() {
        return sacc2;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Judges emptiness by the access token alone, so an account with other fields set but no token
     * still counts as empty.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(accessToken);
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public String toString() {
        return toJson();
    }

    @Override
    public void validate() {
        // Each of the seven fields must be non-null and non-empty; every message embeds the
        // field's current value.
        Checks.checkArgument("access token is invalid [" + accessToken + "]", !TextUtils.isEmpty(accessToken));
        Checks.checkArgument("user id is invalid [" + userId + "]", !TextUtils.isEmpty(userId));
        Checks.checkArgument("sacc2 is invalid [" + sacc2 + "]", !TextUtils.isEmpty(sacc2));
        Checks.checkArgument("log in id is invalid [" + loginId + "]", !TextUtils.isEmpty(loginId));
        Checks.checkArgument("api sever uri invalid [" + apiServerUri + "]", !TextUtils.isEmpty(apiServerUri));
        Checks.checkArgument("device imei is invalid [" + deviceIMEI + "]", !TextUtils.isEmpty(deviceIMEI));
        Checks.checkArgument("cc is invalid [" + cc + "]", !TextUtils.isEmpty(cc));
    }


    /**
     * Key names shared by both Builder constructors and getAdditionalDataKeyArray; the DEVICE_IMEI
     * key string differs from the constant's name, so match on the value.
     */
    public @interface Extra {
        String ACCESS_TOKEN = "access_token";
        String USER_ID = "user_id";
        String MCC = "mcc";
        String LOGIN_ID = "login_id";
        String API_SERVER_URL = "api_server_url";
        String DEVICE_IMEI = "device_physical_address_text";
        String CC = "cc";
    }
}
