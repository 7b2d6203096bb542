/*
 * Builds a POST that asks the server to open a secret transaction for one secret group, and
 * decodes the reply. The request carries the common query parameters plus the group name, the
 * common headers plus this app's id, version and signing-certificate hash, and a JSON body holding
 * the encrypted session key. The base operation's sendRequest calls getParams, getHeaders, getUri
 * and getBody in turn and maps errors. Callers turn a successful reply string into a checked
 * object with SecretTransactionResponse.fromJson.
 */
package com.samsung.android.authfw.pass.net.samsungpass;

import android.text.TextUtils;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.authfw.common.net.NetworkOperationResponseListener;
import com.samsung.android.authfw.common.utils.NetworkStringUtil;
import com.samsung.android.authfw.pass.PassInjection;
import com.google.common.base.Preconditions;
import com.samsung.android.authfw.pass.permission.PackageVerifier;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

import java.util.Collections;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class PostSecretTransaction extends SamsungPassNetworkOperation {

    private static final String TAG = PostSecretTransaction.class.getSimpleName();

    private static final String QUERY_SECRET_GROUP = "secretGroup";
    private static final String API_RESOURCE = "/p/v2/secrets/transaction";

    private final SecretGroup mSecretGroup;
    private final String mSessionKeyEnc;

    public PostSecretTransaction(SecretGroup secretGroup, String sessionKeyEnc,
            NetworkOperationResponseListener listener) {
        super(listener);
        mSecretGroup = secretGroup;
        mSessionKeyEnc = sessionKeyEnc;
    }

    @Override
    public int getMethod() {
        // POST
        return 1;
    }

    @Override
    public String getUri(Map<String, String> params) {
        // The query is built from the map passed in, so the base class can call this once with a
        // token-free copy for logging and once with the full map for sending.
        return getCommonUri() + API_RESOURCE + "?" + NetworkStringUtil.encodeParameters(params, "UTF-8")
                .trim();
    }

    @Override
    public Map<String, String> getParams() {
        // Copied because getCommonParams returns an unmodifiable map; each call also gets a new
        // random reqId from it.
        Map<String, String> map = new HashMap<>(super.getCommonParams());
        // The constant's name is sent as is, so BILLING gives secretGroup=BILLING.
        map.put(QUERY_SECRET_GROUP, mSecretGroup.name());
        return Collections.unmodifiableMap(map);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap(super.getCommonHeaders());
        headers.put("x-spass-appId", "YOUR_SPASS_APP_ID");
        headers.put("x-spass-appVer", PassInjection.getVersionName());
        // The hash is taken for this app's own package, read from the application context.
        headers.put("x-spass-appCertHash", PackageVerifier.getAppCertificationHash(
                PassInjection.getAppContext().getPackageName()));
        return Collections.unmodifiableMap(headers);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public String getBody() {
        // A null or empty session key fails the argument check in RequestBody, and that failure or
        // any other exception gives an empty body instead of escaping from sendRequest.
        try {
            return new RequestBody(mSessionKeyEnc).toJson();
        } catch (Exception e) {
            return "";
        }
    }

    public enum SecretGroup {
        BILLING
    }

    /**
     * Gson serializes its single field, so the JSON has one member, sessionKeyEnc.
     */
    public static final class RequestBody implements Message {
        private final String sessionKeyEnc;

        public RequestBody(String sessionKeyEnc) {
            this.sessionKeyEnc = sessionKeyEnc;
            // Checking in the constructor means no RequestBody exists with a null or empty key.
            validate();
        }

        @Override
        public String toJson() {
            return GsonHelper.getGson().toJson(this);
        }

        @Override
        public void validate(){
            Preconditions.checkArgument(!TextUtils.isEmpty(sessionKeyEnc), "sessionKeyEnc is invalid");
        }
    }

    /**
     * Gson fills these fields by reflection; only resultCode and resultMessage are checked, so
     * seIdEnc may be null.
     */
    public static final class SecretTransactionResponse {
        private String resultCode;
        private String resultMessage;
        private String seIdEnc;

        public String getResultCode() {
            return resultCode;
        }

        public String getResultMessage() {
            return resultMessage;
        }

        public String getSeIdEnc() {
            return seIdEnc;
        }

        /**
         * Every failure surfaces as IllegalArgumentException: parse and null failures are wrapped
         * with their cause, and a failed validate already throws that type directly.
         */
        public static SecretTransactionResponse fromJson(String response) {
            try {
                SecretTransactionResponse statement =
                        (SecretTransactionResponse) GsonHelper.fromJson(response,
                                (Type) SecretTransactionResponse.class);
                // A null parse result is turned into an exception so the catch below reports it
                // like malformed JSON.
                if (statement == null) {
                    throw new NullPointerException("response is null");
                }
                statement.validate();
                return statement;
            } catch (JsonSyntaxException | NullPointerException | ClassCastException |
                    JsonIOException e) {
                throw new IllegalArgumentException(e);
            }
        }

        private void validate() {
            Preconditions.checkArgument(!TextUtils.isEmpty(resultCode), "resultCode is invalid");
            Preconditions.checkArgument(!TextUtils.isEmpty(resultMessage), "resultMessage is invalid");
        }
    }
}
