/*
 * Builds and sends the pass service's network requests through static helpers; most of them build
 * a request message, turn it into JSON and pass it to an operation object whose sendRequest is
 * called at once, along with the caller's listener. The bind, unbind and authenticate flows add a
 * partner audit block and go through postServiceOperation with a public group id. Three fetches
 * wrap the caller's listener in an adapter that parses the reply and turns every failure into a
 * neutral value. getPassServerCerts stores the server and service root certificates in
 * SessionCrypto, and postSecretTransaction can clear them.
 */
package com.samsung.android.authfw.pass.net.samsungpass;

import util.KeyUtil;

import android.support.v4.media.session.Checks;
import android.text.TextUtils;

import com.samsung.android.authfw.common.net.NetworkOperationResponseListener;
import com.samsung.android.authfw.pass.authentication.pass.WebAuthOperation;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.pass.net.message.AuthenticateRequest;
import com.samsung.android.authfw.pass.net.message.BindRequest;
import com.samsung.android.authfw.pass.net.message.LocationDetail;
import com.samsung.android.authfw.pass.net.message.MaciTransactionRequest;
import com.samsung.android.authfw.pass.net.message.PartnerAuditSupport;
import com.samsung.android.authfw.pass.net.message.TimezoneDetail;
import com.samsung.android.authfw.pass.net.message.TransactionRequest;
import com.samsung.android.authfw.pass.net.message.UnbindRequest;
import com.samsung.android.authfw.pass.net.message.UviDetail;
import com.samsung.android.authfw.pass.net.message.WebAuthRequest;
import com.samsung.android.authfw.pass.storage.SettingStorage;

import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Map;

/**
 * SamsungPass Network Operations.
 */
public class SamsungPassNetworkOperations {

    /**
     * Log tag taken from the simple class name; the anonymous listeners below use it as well.
     */
    private static final String TAG = SamsungPassNetworkOperations.class.getSimpleName();

    /**
     * Public constructors.
     */
    public SamsungPassNetworkOperations() { }


    /**
     * Create PartnerAuditSupport.
     * @param svcBizCode SvcBizCode
     * @return PartnerAuditSupport
     */
    private static PartnerAuditSupport createPartnerAuditSupport(String svcBizCode) {
        // One timestamp feeds both the timezone and the UVI detail, so the two describe the same
        // instant rather than two separate clock reads.
        long ts = System.currentTimeMillis();

        // The auth event id is read from SettingStorage on every call, so each request carries
        // whatever id is stored at the moment the request is built.
        PartnerAuditSupport partnerAuditSupport =
                PartnerAuditSupport.newBuilder(
                        SettingStorage.getAuthEventId(), svcBizCode,
                        new LocationDetail(), new TimezoneDetail(ts),
                        new UviDetail(ts)).build();

        PSLog.d(TAG, "partnerAuditSupport {" + partnerAuditSupport.toString() + "}");
        return partnerAuditSupport;
    }

    /**
     * Create SessionCrypto class.
     * @param authEventId AuthEventId
     * @return SessionCrypto
     */
    public static SessionCrypto createSessionCrypto(String authEventId) {
        // Returns null instead of throwing when the SessionCrypto constructor fails with
        // NoSuchAlgorithmException or CertificateException, so callers must check for null; any
        // other exception still propagates.
        try {
            return new SessionCrypto(authEventId);
        } catch (NoSuchAlgorithmException | CertificateException e) {
            PSLog.w(TAG, "create SessionCrypto failed : " + e.getMessage());
        }

        return null;
    }

    /**
     * Get the channel list.
     * @param publicGroupId publicGroupId
     * @param pageToken pageToken
     * @param listener NetworkOperationResponseListener
     */
    public static void getChannelListRequest(int publicGroupId, long pageToken, final NetworkOperationResponseListener listener) {
        PSLog.d(TAG, "getChannelListRequest");

        // The channel list and the partner list (getPartnerListRequest) use the same
        // GetWhiteListNetworkOperation and differ only in PartnerInfoType, so pageToken paging is
        // passed the same way for both.
        GetWhiteListNetworkOperation getChannelListNetworkOperation = new GetWhiteListNetworkOperation(GetWhiteListNetworkOperation.PartnerInfoType.CHANNEL_LIST,
                publicGroupId, pageToken, listener);
        getChannelListNetworkOperation.sendRequest();
    }

    /**
     * Check the CI is already exist or not.
     * @param appId Application ID
     * @param appVersion Application Version
     * @param appCertHash Application CertHash
     * @param listener NetworkOperationResponseListener
     */
    public static void getCiStatus(String appId, String appVersion, String appCertHash, final NetworkOperationResponseListener listener) {
        PSLog.d(TAG, "getCiStatus");
        // The listener goes straight to the operation; this method never inspects the reply
        // itself.
        GetCiExistenceOperation getCiExistenceOperation = new GetCiExistenceOperation(appId, appVersion, appCertHash, listener);
        getCiExistenceOperation.sendRequest();
    }

    /**
     * Get the partner list request.
     * @param publicGroupId publicGroupId
     * @param pageToken pageToken
     * @param listener NetworkOperationResponseListener
     */
    public static void getPartnerListRequest(int publicGroupId, long pageToken, final NetworkOperationResponseListener listener) {
        PSLog.d(TAG, "getPartnerListRequest");

        GetWhiteListNetworkOperation getPublicGroupNetworkOperation = new GetWhiteListNetworkOperation(GetWhiteListNetworkOperation.PartnerInfoType.WHITE_LIST,
                publicGroupId, pageToken, listener);
        getPublicGroupNetworkOperation.sendRequest();
    }

    /**
     * Get Pass Server Certs.
     * @param listener UpdateServerCertsListener After getting response, send true if the server certs were stored
     */
    public static void getPassServerCerts(final UpdateServerCertsListener listener) {

        // This adapter turns the raw JSON reply into a yes or no answer. Every path through
        // onResult and onError calls listener.onResult exactly once, and the value is true only
        // when both certificates are present and non-empty.
        final NetworkOperationResponseListener statusListener = new NetworkOperationResponseListener() {
            @Override
            public void onResult(String response) {
                GetPassServerCert.ServerCertResponse serverCertResponse;
                try {
                    // fromJson reports malformed input with IllegalArgumentException; the raw
                    // response is logged through KeyUtil.log and the caller gets false.
                    serverCertResponse = GetPassServerCert.ServerCertResponse.fromJson(response);
                } catch (IllegalArgumentException e) {
                    KeyUtil.log("SecretValuesResponse parsing failed = {", response, "}", TAG);
                    listener.onResult(false);
                    return;
                }

                String serverCert = serverCertResponse.getServerCert();
                // TextUtils.isEmpty treats null the same as "", so a reply that lacks the field
                // also takes this branch.
                if (TextUtils.isEmpty(serverCert)) {
                    PSLog.w(TAG, "ServerCert is empty");
                    listener.onResult(false);
                    return;
                }

                String serviceRootCert = serverCertResponse.getServiceRootCert();
                if (TextUtils.isEmpty(serviceRootCert)) {
                    PSLog.w(TAG, "ServerCert is empty");
                    listener.onResult(false);
                    return;
                }

                // Both certificates are checked before either one is stored, so a reply that
                // carries only one of them leaves the previously stored pair untouched.
                SessionCrypto.setServerCert(serverCert);
                SessionCrypto.setServiceRootCert(serviceRootCert);
                listener.onResult(true);
            }

            @Override
            public void onError(int errorCode) {
                // The error code is only logged and is not passed on; the caller sees the same
                // false as for a bad reply.
                PSLog.w(TAG, "getPassServerCerts Error : " + errorCode);
                listener.onResult(false);
            }
        };

        GetPassServerCert getPassServerCert = new GetPassServerCert(statusListener);
        getPassServerCert.sendRequest();
    }

    /**
     * Get the secrets.
     * @param svcUserSeqNo svcUserSeqNo
     * @param listener SecretsListener
     */
    public static void getSecrets(String svcUserSeqNo, final SecretsListener listener) {
        // Every failure is reported as an empty map: a parse error, a missing or empty map, or a
        // network error. SecretsListener therefore never receives null from here, and callers
        // treat an empty map as failure.
        final NetworkOperationResponseListener statusListener = new NetworkOperationResponseListener() {

            // A new mutable map is created for each failure instead of sharing one instance.
            private void sendEmptyMap() {
                Map<String, String> secrets = new HashMap<>();
                listener.onResult(secrets);
            }

            @Override
            public void onResult(String response) {
                GetSecretValues.SecretValuesResponse secretValuesResponse;
                try {
                    // A malformed reply throws IllegalArgumentException here; it is logged with
                    // the raw response and becomes an empty result.
                    secretValuesResponse = GetSecretValues.SecretValuesResponse.fromJson(response);
                } catch (IllegalArgumentException e) {
                    KeyUtil.log("SecretValuesResponse parsing failed = {", response, "}", TAG);
                    sendEmptyMap();
                    return;
                }

                Map<String, String> secrets = secretValuesResponse.getSecrets();
                // Null and empty are handled alike; for example, a reply whose secrets field is
                // absent takes this branch, and the caller still gets an empty map.
                if (null == secrets || secrets.isEmpty()) {
                    PSLog.w(TAG, "secrets is empty");
                    sendEmptyMap();
                    return;
                }

                listener.onResult(secrets);
            }

            @Override
            public void onError(int errorCode) {
                PSLog.w(TAG, "GetSecretValues Error : " + errorCode);
                // Network errors give the same empty map as a bad reply, so the caller cannot tell
                // the two apart.
                sendEmptyMap();
            }
        };

        GetSecretValues getSecretValues = new GetSecretValues(svcUserSeqNo, statusListener);
        getSecretValues.sendRequest();
    }
    /**
     * Send Authentication request.
     * @param appVersion Application Version
     * @param appId Application ID
     * @param accessToken AccessToken
     * @param userId User ID
     * @param svcEventId Service Event ID
     * @param svcBizCode Service Code
     * @param publicGroupId Public Group ID
     * @param channelId Channel ID
     * @param listener NetworkOperationResponseListener
     */
    public static void postAuthenticationRequest(String appVersion, String appId, String accessToken,
                                                 String userId, String svcEventId, String svcBizCode, String publicGroupId, int channelId, NetworkOperationResponseListener listener) {
        PSLog.d(TAG, "postAuthenticationRequest");

        // The audit block is built together with the request, so its timestamp is the moment of
        // sending; svcEventId is added through the builder setter, not the newBuilder arguments.
        AuthenticateRequest requestMessage =
                AuthenticateRequest.newBuilder(userId, channelId, createPartnerAuditSupport(svcBizCode))
                        .setSvcEventId(svcEventId)
                        .build();

        postServiceOperation(PostPassServiceOperation.OperationType.AUTHENTICATION, appVersion, appId, accessToken, requestMessage.toJson(), publicGroupId, listener);
    }

    /**
     * Send Auto Fill Statistics.
     * @param svcUserSeqNo svcUserSeqNo
     * @param listener NetworkOperationResponseListener
     */
    public static void postAutoFillStatistics(String svcUserSeqNo, final NetworkOperationResponseListener listener) {
        PSLog.d(TAG, "postAutoFillStatistics");

        PostAutoFillStatisticsOperation postAutoFillStatisticsOperation = new PostAutoFillStatisticsOperation(svcUserSeqNo, listener);
        postAutoFillStatisticsOperation.sendRequest();
    }

    /**
     * Send Bind request.
     * @param appVersion Application Version
     * @param appId Application ID
     * @param accessToken AccessToken
     * @param userId User ID
     * @param svcEventId Service Event ID
     * @param svcBizCode Service Code
     * @param publicGroupId Public Group ID
     * @param channelId Channel ID
     * @param flag1 flag1
     * @param listener NetworkOperationResponseListener
     */
    public static void postBindRequest(String appVersion, String appId, String accessToken,
                                       String userId, String svcEventId, String svcBizCode, String publicGroupId, int channelId, String flag1, NetworkOperationResponseListener listener) {
        PSLog.d(TAG, "postBindRequest");

        // The two computed booleans are true when the stored account key certificate or the stored
        // DRK certificate is empty, with a fixed false between them. For example, an account key
        // certificate that is stored while no DRK certificate is stored gives false, false, true.
        BindRequest requestMessage =
                BindRequest.newBuilder(userId, channelId, flag1,
                        TextUtils.isEmpty(SettingStorage.getAccountKeyCert()),
                        false,
                        TextUtils.isEmpty(SettingStorage.getDRKCert()),
                        createPartnerAuditSupport(svcBizCode))
                        .setSvcEventId(svcEventId)
                        .build();

        postServiceOperation(PostPassServiceOperation.OperationType.BIND, appVersion, appId, accessToken, requestMessage.toJson(), publicGroupId, listener);
    }

    /**
     * Send CiAuthenticate request.
     * @param appVersion Application Version
     * @param appId Application ID
     * @param accessToken AccessToken
     * @param svcEventId Service Event ID
     * @param svcBizCode Service Code
     * @param publicGroupId Public Group ID
     * @param channelId Channel ID
     * @param listener NetworkOperationResponseListener
     */
    public static void postCiAuthenticate(String appVersion, String appId, String accessToken,
                                          String svcEventId, String svcBizCode, String publicGroupId,
                                          int channelId, final NetworkOperationResponseListener listener) {
        PSLog.d(TAG, "postCiAuthenticate");

        // The fixed marker string fills the site id and site URL hash positions, which the
        // partner-info flows fill from PartnerInfo instead.
        WebAuthRequest requestMessage =
                WebAuthRequest.newBuilder(svcEventId, "__SPASS_PARAM_NA__", "__SPASS_PARAM_NA__", channelId, createPartnerAuditSupport(svcBizCode))
                        .build();

        // Sent as MCI_AUTH, the same operation type that postSimpleLogInResult uses.
        postServiceOperation(PostPassServiceOperation.OperationType.MCI_AUTH, appVersion, appId, accessToken, requestMessage.toJson(), publicGroupId, listener);
    }

    /**
     * Sends a CI transaction: builds a MaciTransactionRequest from CI_AUTH's code, siteId and
     * needServerCert, with the session key as attachment, and posts it as MCI_TRANSACTION without
     * a public group id. If the builder throws IllegalArgumentException, the listener gets
     * onError(255) and nothing is sent.
     */
    public static void postCiTransaction(String appVersion, String appId, String accessToken, String svcEventId, String siteId, boolean needServerCert,
                                         String sessionKey, final NetworkOperationResponseListener listener) {
        PSLog.d(TAG, "postCiTransaction");

        //
        // Setup request message.
        //
        String requestJson;
        try {
            // needServerCert is passed exactly as given, without the stored-certificate check that
            // postTransaction makes.
            requestJson =
                    MaciTransactionRequest.newBuilder(svcEventId, TransactionType.CI_AUTH.getCode(), siteId, needServerCert)
                            .setAttachment(sessionKey)
                            .build()
                            .toJson();
        } catch (final IllegalArgumentException e) {
            PSLog.w(TAG, "MaciTransactionRequest build failed : " + e.getMessage());
            listener.onError(255);
            return;
        }

        // Built directly with the six-argument PostPassServiceOperation constructor, which takes
        // no public group id.
        PostPassServiceOperation postPassServiceOperation =
                new PostPassServiceOperation(PostPassServiceOperation.OperationType.MCI_TRANSACTION,
                        appVersion, appId, accessToken, requestJson, listener);
        postPassServiceOperation.sendRequest();
    }

    /**
     * Send Post Secret Transaction request.
     * @param svcEventId Service Event ID
     * @param listener PostSecretTransactionCallback
     */
    public static void postSecretTransaction(String svcEventId, final PostSecretTransactionCallback listener) {
        // This adapter reduces the reply to the seIdEnc string. Every failure path hands the
        // callback an empty string, so callers test for emptiness rather than for null.
        final NetworkOperationResponseListener statusListener = new NetworkOperationResponseListener() {

            private void sendEmptyString() {
                listener.onResult("");
            }

            @Override
            public void onResult(String response) {
                PostSecretTransaction.SecretTransactionResponse secretTransactionResponse;
                try {
                    // A malformed reply throws IllegalArgumentException here; it is logged with
                    // the raw response and becomes an empty string.
                    secretTransactionResponse = PostSecretTransaction.SecretTransactionResponse.fromJson(response);
                } catch (IllegalArgumentException e) {
                    KeyUtil.log("SecretTransactionResponse parsing failed = {", response, "}", TAG);
                    sendEmptyString();
                    return;
                }

                String secret = secretTransactionResponse.getSeIdEnc();
                // An empty or null seIdEnc counts as failure even when the JSON parsed without
                // error.
                if (TextUtils.isEmpty(secret)) {
                    PSLog.w(TAG, "seIdEnc is empty");
                    sendEmptyString();
                    return;
                }

                listener.onResult(secret);
            }

            @Override
            public void onError(int errorCode) {
                PSLog.w(TAG, "PostSecretTransaction Error : " + errorCode);
                // Error code 80: clear the stored server certificates.
                if (80 == errorCode) {
                    // Only this code clears the certificates, and both are set to empty strings.
                    // Any other code leaves them as they are, and every code still ends with the
                    // empty-string result.
                    SessionCrypto.setServiceRootCert("");
                    SessionCrypto.setServerCert("");
                }
                sendEmptyString();
            }
        };

        // The secret group is fixed to BILLING; callers choose only the service event id.
        PostSecretTransaction postSecretTransaction = new PostSecretTransaction(PostSecretTransaction.SecretGroup.BILLING, svcEventId, statusListener);
        postSecretTransaction.sendRequest();
    }

    /**
     * Send postServiceOperation API.
     * @param operationType OperationType
     * @param appVersion AppVersion
     * @param appId Application ID
     * @param userId User ID
     * @param body body
     * @param publicGroupId Public Group ID
     * @param listener NetworkOperationResponseListener
     */
    private static void postServiceOperation(PostPassServiceOperation.OperationType operationType, String appVersion,
                                             String appId, String userId, String body, String publicGroupId, NetworkOperationResponseListener listener) {
        // Shared sender for the bind, unbind and authentication flows. It passes the JSON body and
        // publicGroupId through the seven-argument PostPassServiceOperation constructor and sends
        // the request at once. Its userId parameter receives the access token from every caller in
        // this class.
        PostPassServiceOperation postPassServiceOperation =
                new PostPassServiceOperation(operationType, appVersion, appId, userId, publicGroupId, body, listener);
        postPassServiceOperation.sendRequest();
    }

    /**
     * Send Simple Login Result. (CI)
     * @param appVersion AppVersion
     * @param appId Application ID
     * @param accessToken AccessToken
     * @param partnerInfo PartnerInfo
     * @param publicGroupId publicGroupId
     * @param channelId channelId
     * @param listener NetworkOperationResponseListener
     */
    public static void postSimpleLogInResult(String appVersion, String appId, String accessToken,
                                             WebAuthOperation.PartnerInfo partnerInfo, String publicGroupId, int channelId,
                                             final NetworkOperationResponseListener listener) {
        PSLog.d(TAG, "postSimpleLogInResult");

        // All request fields, including svcBizCode for the audit block, come from PartnerInfo;
        // partnerInfo must be non-null because its getters are called directly.
        WebAuthRequest requestMessage =
                WebAuthRequest.newBuilder(partnerInfo.getSvcEventId(), partnerInfo.getSiteId(), partnerInfo.getSiteUrlHash(), channelId,
                        createPartnerAuditSupport(partnerInfo.getSvcBizCode()))
                        .build();

        postServiceOperation(PostPassServiceOperation.OperationType.MCI_AUTH, appVersion, appId, accessToken, requestMessage.toJson(), publicGroupId, listener);
    }

    /**
     * Send authentication transaction.
     * @param args TransactionArguments
     * @param listener NetworkOperationResponseListener
     */
    public static void postTransaction(TransactionArguments args, final NetworkOperationResponseListener listener) {
        PSLog.d(TAG, "postTransaction");

        //
        // Setup request message.
        //
        String requestJson;
        try {
            // needServerCert becomes true when the caller set it or when either stored certificate
            // is empty. For example, a flag of false with the server certificate stored and the
            // service root certificate empty gives true.
            final boolean needServerCert = TransactionArguments.getNeedServerCert(args) ||
                    TextUtils.isEmpty(SettingStorage.getServerCert()) ||
                    TextUtils.isEmpty(SettingStorage.getServiceRootCert());
            final TransactionRequest.Builder builder = TransactionRequest.newBuilder(
                    TransactionArguments.getTransactionType(args).getCode(), needServerCert);

            // Optional fields are set only when non-empty, so both null and "" are left out of the
            // request rather than sent as blank values.
            if (!TextUtils.isEmpty(TransactionArguments.getSvcUserId(args))) {
                builder.setSvcUserId(TransactionArguments.getSvcUserId(args));
            }
            if (!TextUtils.isEmpty(TransactionArguments.getSvcEventId(args))) {
                builder.setSvcEventId(TransactionArguments.getSvcEventId(args));
            }
            if (!TextUtils.isEmpty(TransactionArguments.getSiteId(args))) {
                builder.setSiteId(TransactionArguments.getSiteId(args));
            }
            if (!TextUtils.isEmpty(TransactionArguments.getSiteUrlHash(args))) {
                builder.setSiteUrlHash(TransactionArguments.getSiteUrlHash(args));
            }

            final TransactionRequest requestMessage = builder.build();
            requestJson = requestMessage.toJson();

        } catch (final Exception e) {
            // Any exception during building, not only IllegalArgumentException, becomes
            // onError(255), and no request is sent.
            PSLog.e(TAG, "Exception : " + e.getMessage());
            listener.onError(255);
            return;
        }

        // Transactions are sent without a public group id, through the six-argument constructor
        // that postCiTransaction also uses.
        PostPassServiceOperation postPassServiceOperation =
                new PostPassServiceOperation(PostPassServiceOperation.OperationType.TRANSACTION, TransactionArguments.getAppId(args), TransactionArguments.getAppVersion(args),
                        TransactionArguments.getAppCertHash(args), requestJson, listener);
        postPassServiceOperation.sendRequest();
    }

    /**
     * Send a UAF request.
     * @param appVersion AppVersion
     * @param appId Application ID
     * @param accessToken AccessToken
     * @param svcEventId Service Event ID
     * @param publicGroupId publicGroupId
     * @param channelId channelId
     * @param listener NetworkOperationResponseListener
     */
    public static void postUafRequest(String appVersion, String appId, String accessToken,
                                      String svcEventId, String publicGroupId, int channelId, final NetworkOperationResponseListener listener) {
        PSLog.d(TAG, "postUafRequest");

        // The UAF request and response senders differ only in UafOperationType; both pass
        // svcEventId, publicGroupId and channelId on without building a message here.
        PostUafServiceOperation postUafServiceOperation =
                new PostUafServiceOperation(PostUafServiceOperation.UafOperationType.REQUEST,
                        appVersion, appId, accessToken, svcEventId, publicGroupId, channelId, listener);
        postUafServiceOperation.sendRequest();
    }

    /**
     * Send a UAF response.
     * @param appVersion AppVersion
     * @param appId Application ID
     * @param accessToken AccessToken
     * @param svcEventId Service Event ID
     * @param publicGroupId publicGroupId
     * @param channelId channelId
     * @param listener NetworkOperationResponseListener
     */
    public static void postUafResponse(String appVersion, String appId, String accessToken,
                                       String svcEventId, String publicGroupId, int channelId, final NetworkOperationResponseListener listener) {
        PSLog.d(TAG, "postUafResponse");

        PostUafServiceOperation postUafServiceOperation =
                new PostUafServiceOperation(PostUafServiceOperation.UafOperationType.RESPONSE,
                        appVersion, appId, accessToken, svcEventId, publicGroupId, channelId, listener);
        postUafServiceOperation.sendRequest();
    }

    /**
     * Send Unbind request.
     * @param appVersion Application Version
     * @param appId Application ID
     * @param accessToken AccessToken
     * @param svcUserSeqNo svcUserSeqNo
     * @param svcEventId Service Event ID
     * @param svcBizCode Service Code
     * @param publicGroupId Public Group ID
     * @param channelId Channel ID
     * @param listener NetworkOperationResponseListener
     */
    public static void postUnbindRequest(String appVersion, String appId, String accessToken, String svcUserSeqNo,
                                         String svcEventId, String svcBizCode, String publicGroupId, int channelId, NetworkOperationResponseListener listener) {
        PSLog.d(TAG, "postUnbindRequest");

        // Unbind identifies the user by svcUserSeqNo, whereas bind and authenticate pass userId.
        UnbindRequest requestMessage =
                UnbindRequest.newBuilder(svcUserSeqNo, channelId, createPartnerAuditSupport(svcBizCode))
                        .setSvcEventId(svcEventId)
                        .build();

        postServiceOperation(PostPassServiceOperation.OperationType.UNBIND, appVersion, appId, accessToken, requestMessage.toJson(), publicGroupId, listener);
    }

    /**
     * Send Web Authenticate Result.
     * @param appVersion AppVersion
     * @param appId Application ID
     * @param accessToken AccessToken
     * @param partnerInfo PartnerInfo
     * @param publicGroupId publicGroupId
     * @param channelId channelId
     * @param listener NetworkOperationResponseListener
     */
    public static void postWebAuthenticateResult(String appVersion, String appId, String accessToken,
                                                 WebAuthOperation.PartnerInfo partnerInfo, String publicGroupId, int channelId, final NetworkOperationResponseListener listener) {
        PSLog.d(TAG, "postWebAuthenticateResult");

        WebAuthRequest requestMessage =
                WebAuthRequest.newBuilder(partnerInfo.getSvcEventId(), partnerInfo.getSiteId(), partnerInfo.getSiteUrlHash(), channelId,
                        createPartnerAuditSupport(partnerInfo.getSvcBizCode()))
                        .build();

        // The three web flows build the same WebAuthRequest shape and differ in operation type:
        // MBI_AUTH here, MBI_BIND and MBI_UNBIND below.
        postServiceOperation(PostPassServiceOperation.OperationType.MBI_AUTH, appVersion, appId, accessToken, requestMessage.toJson(), publicGroupId, listener);
    }

    /**
     * Send Web Bind Result.
     * @param appVersion AppVersion
     * @param appId Application ID
     * @param accessToken AccessToken
     * @param partnerInfo PartnerInfo
     * @param publicGroupId publicGroupId
     * @param channelId channelId
     * @param listener NetworkOperationResponseListener
     */
    public static void postWebBindResult(String appVersion, String appId, String accessToken,
                                         WebAuthOperation.PartnerInfo partnerInfo, String publicGroupId, int channelId, final NetworkOperationResponseListener listener) {
        PSLog.d(TAG, "postWebBindResult");

        // Of the web flows, only bind sets needDeviceRootKeyCert, and it sets it explicitly to
        // false.
        WebAuthRequest requestMessage =
                WebAuthRequest.newBuilder(partnerInfo.getSvcEventId(), partnerInfo.getSiteId(), partnerInfo.getSiteUrlHash(), channelId,
                        createPartnerAuditSupport(partnerInfo.getSvcBizCode()))
                        .setNeedDeviceRootKeyCert(false)
                        .build();

        postServiceOperation(PostPassServiceOperation.OperationType.MBI_BIND, appVersion, appId, accessToken, requestMessage.toJson(), publicGroupId, listener);
    }

    /**
     * Send Web Unbind Result.
     * @param appVersion AppVersion
     * @param appId Application ID
     * @param accessToken AccessToken
     * @param partnerInfo PartnerInfo
     * @param publicGroupId publicGroupId
     * @param channelId channelId
     * @param listener NetworkOperationResponseListener
     */
    public static void postWebUnbindResult(String appVersion, String appId, String accessToken,
                                           WebAuthOperation.PartnerInfo partnerInfo, String publicGroupId, int channelId, final NetworkOperationResponseListener listener) {
        PSLog.d(TAG, "postWebUnbindResult");

        WebAuthRequest requestMessage =
                WebAuthRequest.newBuilder(partnerInfo.getSvcEventId(), partnerInfo.getSiteId(), partnerInfo.getSiteUrlHash(), channelId,
                        createPartnerAuditSupport(partnerInfo.getSvcBizCode()))
                        .build();

        postServiceOperation(PostPassServiceOperation.OperationType.MBI_UNBIND, appVersion, appId, accessToken, requestMessage.toJson(), publicGroupId, listener);
    }

    /**
     * Transaction kinds, each with the numeric code that postTransaction and postCiTransaction put
     * into the request. The codes are not contiguous, so send getCode() rather than ordinal().
     */
    public enum TransactionType {
        PASS_REG(0x00),         // reg PASS
        PASS_DEREG(0x01),       // de-reg PASS
        PASS_AUTH(0x02),        // auth PASS
        SAAS_BIND(0x0A),        // bind    Partner
        SAAS_UNBIND(0x0B),      // unbind Partner
        SAAS_AUTH(0x0C),        // auth    Partner
        CI_AUTH(0x8e),          // auth CI
        TICKET_BIND(0x1e),      // bind    TICKET
        TICKET_UNBIND(0x1f),    // unbind TICKET
        TICKET_AUTH(0x20),      // auth    TICKET
        TID_AUTH(0x2a);         // auth    TID

        private final int mCode;

        TransactionType(int code) {
            mCode = code;
        }

        public int getCode() {
            return mCode;
        }
    }

    /**
     * Parameter holder for postTransaction. The type and the three app fields are fixed and
     * checked in the constructor, while the service and site fields are optional and set
     * afterwards. Values are read through static getters that take the instance.
     */
    public static final class TransactionArguments {

        private final TransactionType transactionType;

        private final String appId;

        private final String appVersion;

        private final String appCertHash;

        private String svcUserId;

        private String svcEventId;

        private String siteId;

        private String siteUrlHash;

        /**
         * Defaults to false; postTransaction still asks for certificates when either stored
         * certificate is empty.
         */
        private boolean needServerCert = false;

        public TransactionArguments(TransactionType transactionType, String appId,
                                    String appVersion, String appCertHash) {

            this.transactionType = transactionType;
            this.appId = appId;
            this.appVersion = appVersion;
            this.appCertHash = appCertHash;

            // Optional fields start as null; postTransaction skips any that are still null or
            // empty when it builds the request.
            this.svcUserId = null;
            this.svcEventId = null;
            this.siteId = null;
            this.siteUrlHash = null;
            // Validation runs once, after the required fields are assigned. Setters are not
            // checked, and the required fields are final, so they stay as validated.
            validate();
        }

        public static String getAppCertHash(TransactionArguments args) {
            return args.appCertHash;
        }

        public static String getAppId(TransactionArguments args) {
            return args.appId;
        }

        public static String getAppVersion(TransactionArguments args) {
            return args.appVersion;
        }

        public static boolean getNeedServerCert(TransactionArguments args) {
            return args.needServerCert;
        }

        public static String getSiteId(TransactionArguments args) {
            return args.siteId;
        }

        public static String getSiteUrlHash(TransactionArguments args) {
            return args.siteUrlHash;
        }

        public static String getSvcEventId(TransactionArguments args) {
            return args.svcEventId;
        }

        public static String getSvcUserId(TransactionArguments args) {
            return args.svcUserId;
        }

        public static TransactionType getTransactionType(TransactionArguments args) {
            return args.transactionType;
        }

        public void setNeedServerCert(boolean needServerCert) {
            this.needServerCert = needServerCert;
        }

        public void setSiteId(String siteId) {
            this.siteId = siteId;
        }

        public void setSiteUrlHash(String siteUrlHash) {
            this.siteUrlHash = siteUrlHash;
        }

        public void setSvcEventId(String svcEventId) {
            this.svcEventId = svcEventId;
        }

        public void setSvcUserId(String svcUserId) {
            this.svcUserId = svcUserId;
        }

        public void validate() {
            // Each required string must be non-empty; the message passed to checkArgument includes
            // the value that failed.
            Checks.checkArgument("appId is invalid : " + appId, ! TextUtils.isEmpty(appId));
            Checks.checkArgument("appVersion is invalid : " + appVersion, ! TextUtils.isEmpty(appVersion));
            Checks.checkArgument("appHash is invalid : " + appCertHash, ! TextUtils.isEmpty(appCertHash));
        }
    }

    /**
     * Receives seIdEnc from postSecretTransaction, or an empty string on any failure.
     */
    public interface PostSecretTransactionCallback {
        void onResult(String response);
    }

    /**
     * Receives the parsed secrets from getSecrets, or an empty map on any failure.
     */
    public interface SecretsListener {
        void onResult(Map<String, String> secrets);
    }

    /**
     * Receives true only after both certificates have been stored in SessionCrypto, and false on
     * every other path.
     */
    public interface UpdateServerCertsListener {
        void onResult(boolean success);
    }
}
