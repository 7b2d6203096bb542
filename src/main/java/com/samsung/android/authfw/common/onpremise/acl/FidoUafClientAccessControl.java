/*
 * Runs an access-control check for a FIDO UAF client call as a state machine driven by messages on
 * a non-main Looper. The states run in a fixed order: fetch and cache the server's signing
 * certificates, get a challenge from the trusted-application side, and download signed app-info
 * pages from the server. The TA verifies each page before it is written to local storage. After
 * that, the stored records are checked for the calling package and its certificate hash. Network
 * callbacks and start, cancel, timeout and error requests all become handler messages, so every
 * state method runs on the handler thread. Any RuntimeException there ends in TerminalState, which
 * either resumes the caller's operation with an AccessControlPolicy or sends it an error.
 */
package com.samsung.android.authfw.common.onpremise.acl;

import util.KeyUtil;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.media.session.Checks;
import android.text.TextUtils;

import com.google.common.io.BaseEncoding;

import com.samsung.android.authfw.client.operation.OperationArgs;
import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.common.onpremise.net.AclAppInfo;
import com.samsung.android.authfw.common.onpremise.net.AclAppInfoList;
import com.samsung.android.authfw.common.onpremise.net.AclNetworkOperationArgs;
import com.samsung.android.authfw.common.onpremise.net.AclResponse;
import com.samsung.android.authfw.common.onpremise.net.CertsForSignResponse;
import com.samsung.android.authfw.common.onpremise.net.NetworkOperationResponseListener;
import com.samsung.android.authfw.common.onpremise.net.NetworkOperations;
import com.samsung.android.authfw.common.onpremise.storage.AclAppInfoRecord;
import com.samsung.android.authfw.common.onpremise.storage.AclAppInfoStorageAccessor;
import com.samsung.android.authfw.common.utils.DeviceUtil;
import com.samsung.android.authfw.pass.permission.PackageVerifier;
import com.samsung.android.authfw.trustzone.tlv.TlvCertificate;
import com.samsung.android.authfw.trustzone.tlv.TlvClientChallenge;
import com.samsung.android.authfw.trustzone.tlv.TlvClientGenerateChallengeResponse;
import com.samsung.android.authfw.trustzone.tlv.TlvServerVerifyAccessControlListResponse;


import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This class provides ACL operation for client.
 *
 */
/* package */ final class FidoUafClientAccessControl extends OnPremiseAccessControlOperation {

    private static final String TAG = FidoUafClientAccessControl.class.getSimpleName();

    /**
     * start() posts this message, and the handler passes it to the current state's onProvision.
     */
    private static final int EVENT_START_PROVISION = 1;

    /**
     * These control events end the operation early. The timeout and cancel messages carry nothing;
     * the error message must carry an Integer in msg.obj.
     */
    private static final int EVENT_OPERATION_TIMEOUT = 2;
    private static final int EVENT_CANCEL = 3;
    private static final int EVENT_ERROR = 4;

    /**
     * Network listeners post these two events with the raw JSON response String in msg.obj.
     */
    private static final int EVENT_CERT_SERVER_RESPONSE = 5;
    private static final int EVENT_ACL_SERVER_RESPONSE = 6;

    /**
     * 2 * 60 * 1000 = 120000 ms, two minutes; setOperationTimeout schedules it and TerminalState
     * removes it.
     */
    private static final long TIME_OUT = 2 * 60 * 1000L;

    /**
     * With a limit of 1, a failed ACL signature check triggers one fresh certificate download; a
     * second failure sets error 6 and ends the operation.
     */
    private static final int MAX_SERVER_CERTIFICATES_RECOVERY_RETRY_COUNT = 1;
    /**
     * Fallback server ACL update time used when none is stored, so the first ACL request asks with
     * 0.
     */
    private static final long INIT_ACL_UPDATE_TIME = 0L;

    /**
     * SOURCE retention keeps this annotation out of the class files.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface EventHandlerMessage {}

    private final FidoUafClientAccessControlOperationArgs mOperationArgs;

    /**
     * Counts certificate re-downloads after failed ACL verification; it is read and written only
     * from state code on the handler thread, without the object lock.
     */
    private int mServerCertificatesRecoveryRetryCount = 0;

    /**
     * The active state; changeState replaces it, and the event handler routes each message to it.
     */
    private State mCurrentState = null;

    /**
     * 0 means success, and any other value makes TerminalState send an error. Values set in this
     * class are 1, 5, 6 and 7, or whatever Integer an EVENT_ERROR message carries.
     */
    private int mErrorCode = 0;

    public FidoUafClientAccessControl(final Context context, final Object args) {
        super(context);

        // Requires the application-wide context, since the context is used from the handler thread
        // and from an executor thread after this call returns.
        Checks.checkArgument("context is wrong", context instanceof Application);

        // A wrong argument type is reported as IllegalArgumentException with the
        // ClassCastException as its cause.
        try {
            mOperationArgs = (FidoUafClientAccessControlOperationArgs) args;
        } catch (final ClassCastException e) {
            throw new IllegalArgumentException(
                    "Needs FidoUafClientAccessControlOperationArgs", e);
        }

        // ServerCertProvisionState.onEnter only logs, so nothing runs until start() posts
        // EVENT_START_PROVISION.
        changeState(new ServerCertProvisionState(this));
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * Runs the old state's onExit, then the new state's onEnter. Several onEnter methods call
     * changeState again on the same thread; the lock is reentrant, so these nested transitions
     * complete inside the outer call.
     */
    private synchronized void changeState(final State newState) {
        CommonLog.v(TAG, "Change State : " + ((mCurrentState == null) ?
                "Start" : mCurrentState.getClass().getSimpleName()) + " --> " +
                newState.getClass().getSimpleName());

        if (mCurrentState != null) {
            mCurrentState.onExit();
        }

        mCurrentState = newState;
        mCurrentState.onEnter();
    }

    private FidoUafClientAccessControlOperationArgs getOperationArgs() {
        return mOperationArgs;
    }

    /**
     * The error code is written from the handler thread and read in TerminalState, so both
     * accessors share the object lock.
     */
    private synchronized int getErrorCode() {
        return mErrorCode;
    }

    private synchronized void setErrorCode(final int errorCode) {
        mErrorCode = errorCode;
    }

    @Override
    public void start() {
        CommonLog.i(TAG, "[1]" + "[1]");

        CommonLog.v(TAG, "start");

        // Posts the start event instead of calling onProvision directly, so provisioning runs on
        // the handler's thread.
        getEventHandler().obtainMessage(EVENT_START_PROVISION).sendToTarget();
    }

    @Override
    public void cancel() {
        CommonLog.v(TAG, "cancel");

        // Cancellation is also posted, so it is handled in order with network responses already
        // queued.
        getEventHandler().obtainMessage(EVENT_CANCEL).sendToTarget();
    }

    @Override
    public Handler createHandler(final Looper looper) {
        CommonLog.v(TAG, "createHandler");
        return new EventHandler(looper);
    }

    @Override
    public void setOperationTimeout() {
        // TerminalState removes this pending message, so a finished operation does not time out
        // later.
        getEventHandler().sendEmptyMessageDelayed(EVENT_OPERATION_TIMEOUT, TIME_OUT);
    }

    /**
     * Default event handlers for all states. Any event a subclass does not override throws
     * UnsupportedOperationException, which EventHandler catches as a RuntimeException; it sets
     * error 1 if no code is set and moves to TerminalState.
     */
    private abstract class State {

        private final FidoUafClientAccessControl mClient;

        State(final FidoUafClientAccessControl client) {
            mClient = client;
        }

        public final FidoUafClientAccessControl getClient() {
            return mClient;
        }

        public void onProvision() {
            CommonLog.v(TAG, getClass().getSimpleName() + " : " + "onProvision");
            throw new UnsupportedOperationException(
                    "onProvision is not supported on " + getClass().getSimpleName());
        }

        /**
         * Cancellation leaves the error code unchanged, so TerminalState reports according to
         * whatever code is already set.
         */
        public void onCancel() {
            CommonLog.v(TAG, getClass().getSimpleName() + " : " + "onCancel");

            final FidoUafClientAccessControl client = getClient();
            client.changeState(new TerminalState(client));
        }

        public void onEnter() {
            CommonLog.v(TAG, getClass().getSimpleName() + " : " + "onEnter");
        }

        public void onExit() {
            CommonLog.v(TAG, getClass().getSimpleName() + " : " + "onExit");
        }

        public void onCertServerComplete(final String result) {
            CommonLog.v(TAG, getClass().getSimpleName() + " : " + "onCertServerComplete");
            throw new UnsupportedOperationException(
                    "onCertServerComplete is not supported on " + getClass().getSimpleName());
        }

        public void onAclServerComplete(final String result) {
            CommonLog.v(TAG, getClass().getSimpleName() + " : " + "onAclServerComplete");
            throw new UnsupportedOperationException(
                    "onAclServerComplete is not supported on " + getClass().getSimpleName());
        }
    }

    /**
     * First state. It uses the stored server subject and issuer certificates, or fetches them from
     * the server and saves them, then moves to ServerAclProvisionState.
     */
    private final class ServerCertProvisionState extends State {
        public ServerCertProvisionState(final FidoUafClientAccessControl client) {
            super(client);
        }

        @Override
        public void onProvision() {
            final FidoUafClientAccessControl client = getClient();
            final Context context = client.getContext();
            final AclAppInfoStorageAccessor accessor = new AclAppInfoStorageAccessor();
            final String serverCertSubjectDer = accessor.getServerSubjectCertForAclSign(
                    context, "");
            final String serverCertIssuerDer = accessor.getServerIssuerCertForAclSign(
                    context, "");

            // Cached certificates are used only while the retry count is 0. After a failed ACL
            // signature check the count is at least 1, so the certificates are always fetched
            // again even if both are stored.
            if (!TextUtils.isEmpty(serverCertSubjectDer) &&
                !TextUtils.isEmpty(serverCertIssuerDer) &&
                getServerCertificatesRecoveryRetryCount(FidoUafClientAccessControl.this) <= 0) {
                client.changeState(new ServerAclProvisionState(client));
            } else {
                CommonLog.i(TAG, "SCPS-S");

                // The response comes back through MyCertsForSignNetworkOperationResponseListener,
                // which posts EVENT_CERT_SERVER_RESPONSE; this state then handles it in
                // onCertServerComplete.
                NetworkOperations.createOperation(context, 2,
                        new MyCertsForSignNetworkOperationResponseListener(client), null).sendRequest();
            }
        }

        /**
         * Parses the certificate response, stores only the certificates that differ from the
         * stored ones, and continues to ACL provisioning. A parse failure is rethrown as
         * RuntimeException and ends the operation with error 1.
         */
        @Override
        public void onCertServerComplete(final String result) {
            final FidoUafClientAccessControl client = getClient();

            final CertsForSignResponse certsForSignResponse;

            try {
                certsForSignResponse = CertsForSignResponse.fromJson(result);

            } catch (final IllegalArgumentException e) {
                CommonLog.e(TAG, "CertsForSignResponse.fromJson failed");
                throw new RuntimeException(e);
            }

            final Context context = client.getContext();
            final AclAppInfoStorageAccessor accessor = new AclAppInfoStorageAccessor();
            final String prevServerCertSubjectDer = accessor.getServerSubjectCertForAclSign(
                    context, "");
            final String prevServerCertIssuerDer = accessor.getServerIssuerCertForAclSign(
                    context, "");
            final String newServerCertSubjectDer = certsForSignResponse.getServerCert();
            final String newServerCertIssuerDer = certsForSignResponse.getServiceRootCert();

            // Storage is rewritten only when there is no previous value or the new value differs,
            // so an unchanged certificate is not written again.
            if (!TextUtils.isEmpty(prevServerCertSubjectDer) &&
                    prevServerCertSubjectDer.equals(newServerCertSubjectDer)) {
                CommonLog.i(TAG, "CRS1");

            } else {
                accessor.setServerSubjectCertForAclSign(context, newServerCertSubjectDer);
            }

            if (!TextUtils.isEmpty(prevServerCertIssuerDer) &&
                    prevServerCertIssuerDer.equals(newServerCertIssuerDer)) {
                CommonLog.i(TAG, "CRS2");

            } else {
                accessor.setServerIssuerCertForAclSign(context, newServerCertIssuerDer);
            }

            client.changeState(new ServerAclProvisionState(client));
        }
    }

    /**
     * Gets a signed challenge from the TA, sends it to the ACL server, and checks and applies the
     * returned page. A new instance of this state is created for each further page, so each
     * request uses a fresh challenge.
     */
    private final class ServerAclProvisionState extends State {

        /**
         * Challenge from onEnter. onAclServerComplete needs it so the TA can check that the signed
         * list answers this request.
         */
        private byte[] mClientChallenge = null;

        public ServerAclProvisionState(final FidoUafClientAccessControl client) {
            super(client);
        }

        /**
         * Runs the TA challenge command, creating and storing the client key handle and
         * certificates on first use, then sends the ACL request with the challenge, its signature
         * and the stored server ACL update time.
         */
        @Override
        public void onEnter() {
            CommonLog.v(TAG, getClass().getSimpleName() + " : " + "onEnter");

            final FidoUafClientAccessControl client = getClient();
            final Context context = client.getContext();
            final AclAppInfoStorageAccessor accessor = new AclAppInfoStorageAccessor();

            final String clientAclSignKeyHandleBase16;
            final String clientIssuerCertForAclSignDer;
            final String clientSubjectCertForAclSignDer;

            // The lock is the class object, shared by all instances, so the key handle and both
            // certificates are read as one consistent set while another operation may be storing
            // them.
            synchronized (FidoUafClientAccessControl.class) {
                clientAclSignKeyHandleBase16 = accessor.getClientAclKeyHandle(context, "");
                clientSubjectCertForAclSignDer =
                        accessor.getClientSubjectCertForAclKeyHandleSign(context, "");
                clientIssuerCertForAclSignDer =
                        accessor.getClientIssuerCertForAclKeyHandleSign(context, "");
            }

            final TlvClientGenerateChallengeResponse clientGenerateChallengeResponseTlv;

            // With all three stored values present, the stored key handle is base64-decoded and
            // passed to the TA. Otherwise null is passed, and the key handle and certificates in
            // the response are stored.
            if (!TextUtils.isEmpty(clientAclSignKeyHandleBase16) &&
                !TextUtils.isEmpty(clientSubjectCertForAclSignDer) &&
                !TextUtils.isEmpty(clientIssuerCertForAclSignDer)) {
                final BaseEncoding byteCodec = BaseEncoding.base64();
                clientGenerateChallengeResponseTlv =
                        executeClientGenerateChallengeTaCommand(
                                byteCodec.decode(clientAclSignKeyHandleBase16));
            } else {
                clientGenerateChallengeResponseTlv = executeClientGenerateChallengeTaCommand(null);
                storeClientCertsAndKeyHandle(clientGenerateChallengeResponseTlv);
            }

            final TlvClientChallenge clientChallengeTlv =
                    clientGenerateChallengeResponseTlv.getTlvClientChallenge();
            mClientChallenge = clientChallengeTlv.getClientChallenge();
            final byte[] clientChallengeSignature =
                    clientGenerateChallengeResponseTlv.getTlvSignature().getSignature();
            // The stored server ACL update time tells the server where to resume;
            // onAclServerComplete raises it after each applied page.
            final long clientAclUpdateTime =
                    accessor.getServerAclLastUpdateTime(context, INIT_ACL_UPDATE_TIME);
            final String clientIssuerCertForAclKeyHandleSign;
            final String clientSubjectCertForAclKeyHandleSign;

            // Reads the certificates again so the request carries what is stored now, including
            // values just written by storeClientCertsAndKeyHandle.
            synchronized(FidoUafClientAccessControl.class) {
                clientIssuerCertForAclKeyHandleSign =
                        accessor.getClientIssuerCertForAclKeyHandleSign(context, "");
                clientSubjectCertForAclKeyHandleSign =
                        accessor.getClientSubjectCertForAclKeyHandleSign(context, "");
            }

            sendServerRequest(clientIssuerCertForAclKeyHandleSign,
                              clientSubjectCertForAclKeyHandleSign,
                              clientChallengeTlv.encode(), clientChallengeSignature,
                              clientAclUpdateTime);
        }

        /**
         * A null response or a nonzero TA status sets error 5 and throws. The handler keeps that
         * code because it is already nonzero.
         */
        private TlvClientGenerateChallengeResponse executeClientGenerateChallengeTaCommand(
                final byte[] clientAclSignKeyHandleInDer) throws RuntimeException {
            final FidoUafClientAccessControl client = getClient();

            final OnPremiseTaOperation taOperation = new OnPremiseTaOperation();
            final TlvClientGenerateChallengeResponse tlvClientGenerateChallengeResponse =
                    taOperation.generateClientChallengeResponse(
                            generateAclAccessToken(), clientAclSignKeyHandleInDer);

            if (tlvClientGenerateChallengeResponse == null ||
                    tlvClientGenerateChallengeResponse.getTlvStatusCode().getStatusCode() != 0) {
                client.setErrorCode(5);
                throw new RuntimeException("TA operation failed");
            }

            return tlvClientGenerateChallengeResponse;
        }

        // The access token is the Android ID hashed three times with SHA-256.
        private byte[] generateAclAccessToken() {
            final FidoUafClientAccessControl client = getClient();
            final Context context = client.getContext();

            final String aid = DeviceUtil.getAndroidId(context);
            Checks.checkNotNull("aid is null", aid);

            // Each SHA-256 round turns its input into a 32-byte digest, so the token is always 32
            // bytes whatever the ID's length.
            byte[] token = aid.getBytes(StandardCharsets.UTF_8);

            final int hashIteration = 3;

            for (int i = 0; i < hashIteration; i++) {
                token = getHash(token);
            }

            return token;
        }

        /**
         * Uses a new MessageDigest per call. Java platforms must provide SHA-256, so the catch
         * only turns the checked exception into a RuntimeException.
         */
        private byte[] getHash(final byte[] token) {
            final String algorithm = "SHA-256";

            final MessageDigest md;

            try {
                md = MessageDigest.getInstance(algorithm);
                md.update(token);

            } catch (final NoSuchAlgorithmException e) {
                CommonLog.e(TAG, "hash failed : " + e.getMessage());
                throw new RuntimeException(e);
            }

            return md.digest();
        }

        /**
         * Stores the new key handle and both certificates base64-encoded under the class lock, so
         * readers in onEnter never see a partial set.
         */
        private void storeClientCertsAndKeyHandle(
                final TlvClientGenerateChallengeResponse returnValue) {
            final Context context = getClient().getContext();

            synchronized(FidoUafClientAccessControl.class) {
                final AclAppInfoStorageAccessor accessor = new AclAppInfoStorageAccessor();
                final BaseEncoding byteCodec = BaseEncoding.base64();
                accessor.setClientAclKeyHandle(
                        context,
                        byteCodec.encode(returnValue.getTlvClientAccessControlListKeyHandle()
                                .getClientAccessControlListKeyHandle()));

                // The first certificate is stored as the subject and the second as the issuer.
                // Fewer than two certificates throws IndexOutOfBoundsException, which ends the
                // operation with error 1.
                final List<TlvCertificate> certs = returnValue.getTlvCertificates();

                accessor.setClientSubjectCertForAclKeyHandleSign(
                        context,
                        byteCodec.encode(certs.get(0).encode()));
                accessor.setClientIssuerCertForAclKeyHandleSign(
                        context,
                        byteCodec.encode(certs.get(1).encode()));
            }
        }

        /**
         * Records the client's request time, builds the request arguments, and sends the ACL
         * request. The reply comes back as EVENT_ACL_SERVER_RESPONSE.
         */
        private void sendServerRequest(
                final String clientIssuerCertForAclSignDer,
                final String clientSubjectCertForAclSignDer,
                final byte[] clientChallenge, final byte[] clientChallengeSignature,
                final long aclUpdateTime) {
            final FidoUafClientAccessControl client = getClient();
            final Context context = client.getContext();

            final AclAppInfoStorageAccessor accessor = new AclAppInfoStorageAccessor();
            accessor.setClientAclLastUpdateTime(context, System.currentTimeMillis());

            final BaseEncoding byteCodec = BaseEncoding.base64();

            // The builder takes the issuer certificate before the subject certificate; the
            // challenge and its signature are base64-encoded.
            final AclNetworkOperationArgs aclNetworkOperationArgs =
                    AclNetworkOperationArgs.newBuilder(clientIssuerCertForAclSignDer,
                                                       clientSubjectCertForAclSignDer,
                                                       byteCodec.encode(clientChallenge),
                                                       byteCodec.encode(clientChallengeSignature),
                                                       aclUpdateTime)
                            .build();

            CommonLog.i(TAG, "SAPS-S");

            NetworkOperations.createOperation(client.getContext(), 1,
                    new MyAclNetworkOperationResponseListener(client),
                    aclNetworkOperationArgs).sendRequest();
        }

        /**
         * Verifies the returned page against this state's challenge and the stored server
         * certificates, applies it to local records, and then requests the next page or moves on
         * to checking.
         */
        @Override
        public void onAclServerComplete(final String result) {
            final FidoUafClientAccessControl client = getClient();
            final Context context = client.getContext();

            final AclResponse aclResponse;

            try {
                aclResponse = AclResponse.fromJson(result);

            } catch (final IllegalArgumentException e) {
                CommonLog.e(TAG, "AclResponse.fromJson failed");
                throw new RuntimeException(e);
            }

            final String aclAppInfoListBase64 = aclResponse.getAppInfoList();
            final String clientServerSignatureBase64 = aclResponse.getSignatureResult();

            final AclAppInfoStorageAccessor accessor = new AclAppInfoStorageAccessor();
            final String serverCertSubjectDer = accessor.getServerSubjectCertForAclSign(context, "");
            final String serverCertIssuerDer = accessor.getServerIssuerCertForAclSign(context, "");

            // When verification fails, the stored server certificates may be stale, so this branch
            // refreshes them once before giving up.
            if (!isValidAppInfoList(mClientChallenge, aclAppInfoListBase64,
                                    clientServerSignatureBase64,
                                    serverCertSubjectDer, serverCertIssuerDer)) {
                // On the second failure the count is 1, which meets MAX (1), so error 6 is set.
                // The throw skips the recovery, and the handler keeps code 6.
                if (getServerCertificatesRecoveryRetryCount(FidoUafClientAccessControl.this) >=
                        MAX_SERVER_CERTIFICATES_RECOVERY_RETRY_COUNT) {
                    client.setErrorCode(6);
                    throw new RuntimeException("TA operation failed");
                }

                CommonLog.i(TAG, "SCPS-R");

                // The count must rise before onProvision is called, so onProvision skips the
                // cached certificates and downloads new ones.
                setServerCertificatesRecoveryRetryCount(FidoUafClientAccessControl.this,
                        getServerCertificatesRecoveryRetryCount(FidoUafClientAccessControl.this) + 1);

                client.changeState(new ServerCertProvisionState(client));
                // Called directly because no EVENT_START_PROVISION is posted here. After the
                // certificates arrive, a new ServerAclProvisionState repeats the request with a
                // new challenge.
                getCurrentState(client).onProvision();

                return;
            }

            // The verified list is base64 text that decodes to UTF-8 JSON.
            final BaseEncoding byteCodec = BaseEncoding.base64();
            final byte[] aclAppInfoListDer = byteCodec.decode(aclAppInfoListBase64);
            final String jsonAppInfoList = new String(aclAppInfoListDer,
                                                      StandardCharsets.UTF_8);
                    CommonLog.v(TAG, "jsonAppInfoList = " + jsonAppInfoList);

            final AclAppInfoList aclAppInfoList;

            try {
                aclAppInfoList = AclAppInfoList.fromJson(jsonAppInfoList);

            } catch (final IllegalArgumentException e) {
                CommonLog.e(TAG, "AclAppInfoList.fromJson failed");
                throw new RuntimeException(e);
            }

            // Starts from the stored value so the saved time never moves backward, even if every
            // item in this page is older.
            long aclLastUpdateTime = accessor.getServerAclLastUpdateTime(context, INIT_ACL_UPDATE_TIME);

            // Deleted entries remove the record matched by certificate hash and package name. All
            // other entries are stored with the server's update time and the current device time.
            for (final AclAppInfo aclAppInfo : aclAppInfoList.getAclAppInfoList()) {
                if (aclAppInfo.getDeleted()) {
                    accessor.deleteAclAppInfoRecord(context,
                            AclAppInfoRecord.newBuilder(4)
                                    .setAppCertHash(aclAppInfo.getAppCertHash())
                                    .setPackageName(aclAppInfo.getPackageName())
                                    .build());
                } else {
                    accessor.createAclAppInfoRecord(context,
                            AclAppInfoRecord.newBuilder(1)
                                    .setAppId(aclAppInfo.getAppId())
                                    .setAppCertHash(aclAppInfo.getAppCertHash())
                                    .setPackageName(aclAppInfo.getPackageName())
                                    .setFidoVerifyMethods(aclAppInfo.getFidoVerifyMethods())
                                    .setFidoType(aclAppInfo.getFidoType())
                                    .setServerUpdateTime(aclAppInfo.getUpdatedMillis())
                                    .setDeviceUpdateTime(System.currentTimeMillis())
                                    .build());
                }

                // Keeps the largest update time. For example, a stored 1000 and items at 1500 and
                // 1200 give 1500.
                if (aclLastUpdateTime < aclAppInfo.getUpdatedMillis()) {
                    aclLastUpdateTime = aclAppInfo.getUpdatedMillis();
                }
            }

            accessor.setServerAclLastUpdateTime(context, aclLastUpdateTime);

            // A new ServerAclProvisionState sends the next request using the update time just
            // saved, so paging continues from the newest applied item.
            if (aclResponse.getHasMore()) {
                client.changeState(new ServerAclProvisionState(client));
            } else {
                client.changeState(new CheckAclProvisionState(client));
            }
        }

        /**
         * Returns true only when the TA reports status 0. A nonzero status returns false and
         * starts certificate recovery; a null response sets error 5 and throws instead.
         */
        private boolean isValidAppInfoList(final byte[] clientChallenge,
                final String aclAppInfoListBase64,
                final String encodedServerSignature,
                final String base64DerEncodedServerCertSubject,
                final String base64DerEncodedServerCertIssuer) throws RuntimeException {
            final FidoUafClientAccessControl client = getClient();

            final OnPremiseTaOperation taOperation = new OnPremiseTaOperation();
            final TlvServerVerifyAccessControlListResponse tlvServerVerifyAccessControlListResponse =
                    taOperation.verifyServerAccessControlListCommand(clientChallenge,
                            aclAppInfoListBase64, encodedServerSignature,
                            base64DerEncodedServerCertSubject, base64DerEncodedServerCertIssuer);

            if (tlvServerVerifyAccessControlListResponse == null) {
                client.setErrorCode(5);
                throw new RuntimeException("TA operation failed");
            }

            return tlvServerVerifyAccessControlListResponse
                    .getTlvStatusCode().getStatusCode() == 0;
    }
    }

    /**
     * Decides the result from local records alone: the caller is allowed only if a record matches
     * its package name and the certificate hash PackageVerifier reports for that package.
     */
    private final class CheckAclProvisionState extends State {
        public CheckAclProvisionState(final FidoUafClientAccessControl client) {
            super(client);
        }

        @Override
        public void onEnter() {
            CommonLog.v(TAG, getClass().getSimpleName() + " : " + "onEnter");

            final FidoUafClientAccessControl client = getClient();
            final Context context = client.getContext();
            final OperationArgs args = client.getOperationArgs().getArgs();
            final String appId = args.getCallerPackageName();
            final String appCertHash = PackageVerifier.getAppCertificationHash(appId);

            final AclAppInfoStorageAccessor accessor = new AclAppInfoStorageAccessor();

            final List<AclAppInfoRecord> aclAppInfoRecords = accessor.readAclAppInfoRecords(
                    context,
                    AclAppInfoRecord.newBuilder(2)
                            .setPackageName(appId)
                            .setAppCertHash(appCertHash)
                            .build());

            // With no matching record, error 7 makes TerminalState send an error instead of
            // resuming.
            if (aclAppInfoRecords.size() == 0) {
                client.setErrorCode(7);
            }

            client.changeState(new TerminalState(client));
        }
    }

    /**
     * Final state. It reports the result once, stops the timeout, and ends the event thread;
     * cancel, timeout, errors and successful checks all lead here.
     */
    private final class TerminalState extends State {
        public TerminalState(final FidoUafClientAccessControl client) {
            super(client);
        }

        @Override
        public void onEnter() {
            final FidoUafClientAccessControl client = getClient();
            final Context context = client.getContext();
            final FidoUafClientAccessControlOperationArgs clientArgs = client.getOperationArgs();

            CommonLog.i(TAG, "[1]" + "[2]" + "[" + client.getErrorCode() + "]");

            // Only zero versus nonzero matters here. sendErrorResult always sends 255, and the
            // exact code appears only in the log line above.
            if (client.getErrorCode() == 0) {
                postResumeReceiverOperation(context, clientArgs);
            } else {
                sendErrorResult(clientArgs);
            }

            // Removing the timeout first keeps a later EVENT_OPERATION_TIMEOUT from entering
            // TerminalState again. The handler thread is then told to quit, since the operation is
            // over.
            client.getEventHandler().removeMessages(EVENT_OPERATION_TIMEOUT);
            client.getEventHandlerThread().quitSafely();

            CommonLog.i(TAG, "[1]" + "[3]");
        }

        /**
         * Resumes the caller's operation on its own single-thread executor, so realExecute does
         * not run on the event thread that is quitting.
         */
        private void postResumeReceiverOperation(final Context context,
                final FidoUafClientAccessControlOperationArgs arg) {
            final ExecutorService executor = Executors.newSingleThreadExecutor();
            final FidoUafClientAccessControlOperationArgs args = arg;

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    final OperationArgs operationArgs = args.getArgs();

                    final String appId = operationArgs.getCallerPackageName();
                    final String appCertHash = PackageVerifier.getAppCertificationHash(appId);

                    final AclAppInfoStorageAccessor accessor = new AclAppInfoStorageAccessor();

                    // The records are read again on the executor thread. If none match by now, the
                    // caller gets error 255 instead of being resumed.
                    final List<AclAppInfoRecord> aclAppInfoRecords = accessor.readAclAppInfoRecords(context,
                            AclAppInfoRecord.newBuilder(2)
                                    .setPackageName(appId)
                                    .setAppCertHash(appCertHash)
                                    .build());

                    if (aclAppInfoRecords.size() == 0) {
                        CommonLog.e(TAG, "invalid status");
                        sendErrorResult(args);
                        return;
                    }

                    // Only the first matching record supplies the FIDO type and verify methods for
                    // the policy.
                    final AclAppInfoRecord aclAppInfoRecord = aclAppInfoRecords.get(0);

                    final AccessControlPolicy accessControlPolicy =
                            new AccessControlPolicy(
                                    aclAppInfoRecord.getFidoType(),
                                    aclAppInfoRecord.getFidoVerifyMethods());

                    // Copies the caller's arguments unchanged except that the last two arguments
                    // are set to false and the policy built above; the response code is narrowed
                    // to short.
                    final OperationArgs opArgs = new OperationArgs(
                            operationArgs.getContext(),
                            operationArgs.getOxygenMessenger(),
                            operationArgs.getUafMessage(),
                            operationArgs.getOrigin(),
                            operationArgs.getChannelBindings(),
                            (short) operationArgs.getResponseCode(),
                            operationArgs.getCallerPackageName(),
                            operationArgs.getSession(),
                            false,
                            accessControlPolicy);

                    args.getReceiver().realExecute(args.getType(), opArgs);
                }
            });
        }

        /**
         * Sends 255 through the caller's messenger whatever value mErrorCode holds.
         */
        private void sendErrorResult(final FidoUafClientAccessControlOperationArgs clientArgs) {
            clientArgs.getArgs().getOxygenMessenger().sendErrorCode((short) 255);
        }
    }

    /**
     * Receives all events for this operation and turns any RuntimeException into a transition to
     * TerminalState, so a failing state still sends a result.
     */
    private final class EventHandler extends Handler {

        public EventHandler(final Looper looper) {
            super(looper);

            // The main looper is refused so TA and storage work never runs on the UI thread.
            Checks.checkArgument("main looper is not allowed", looper != Looper.getMainLooper());
        }

        @Override
        public void handleMessage(final Message msg) {
            CommonLog.v(TAG, "handleMessage : " + msg.what);

            final FidoUafClientAccessControl client = FidoUafClientAccessControl.this;

            try {
                doHandleMessage(client, msg);

            } catch (final RuntimeException e) {
                CommonLog.w(TAG, "handleMessage failed: "
                        + msg.what + ", " + e.getMessage());

                // A code already set by the failing step (5, 6 or 7) is kept; only an unset code
                // becomes 1.
                if (client.getErrorCode() == 0) {
                    client.setErrorCode(1);
                }

                client.changeState(new TerminalState(FidoUafClientAccessControl.this));
            }
        }

        /**
         * Routes each event to the current state. Timeout and error go straight to TerminalState;
         * an unknown what value throws and is handled as a failure.
         */
        private void doHandleMessage(final FidoUafClientAccessControl client,
                final Message msg) {
            switch (msg.what) {
                case EVENT_START_PROVISION:
                    getCurrentState(client).onProvision();
                    break;

                case EVENT_OPERATION_TIMEOUT:
                    CommonLog.i(TAG, "[2]" + "[1]");
                    client.changeState(new TerminalState(client));
                    break;

                case EVENT_CANCEL:
                    getCurrentState(client).onCancel();
                    break;

                case EVENT_ERROR:
                    // msg.obj must be an Integer. A null or a value of another type throws, and
                    // the catch above then sets error 1 if no code is set.
                    client.setErrorCode((int) msg.obj);
                    client.changeState(new TerminalState(client));
                    break;

                case EVENT_CERT_SERVER_RESPONSE:
                    getCurrentState(client).onCertServerComplete((String) msg.obj);
                    break;

                case EVENT_ACL_SERVER_RESPONSE:
                    getCurrentState(client).onAclServerComplete((String) msg.obj);
                    break;

                default:
                    throw new UnsupportedOperationException();
            }
        }
    }

    /**
     * Receives the certificate download result and passes it to the event thread as a message, so
     * state code never runs on the network callback thread.
     */
    private static final class MyCertsForSignNetworkOperationResponseListener
            implements NetworkOperationResponseListener {

        /**
         * Holds the operation weakly so a pending network callback does not keep a finished
         * operation alive.
         */
        private final WeakReference<FidoUafClientAccessControl> mClient;

        public MyCertsForSignNetworkOperationResponseListener(
                final FidoUafClientAccessControl client) {
            mClient = new WeakReference<>(client);
        }

        @Override
        public void onResult(final String result) {
            CommonLog.v(TAG, MyCertsForSignNetworkOperationResponseListener.class.getSimpleName() +
                    " : " + "onResult");
            final FidoUafClientAccessControl client = mClient.get();

            Checks.checkNotNull("client is null", client);

            // The JSON reaches ServerCertProvisionState.onCertServerComplete through the handler.
            client.getEventHandler().obtainMessage(EVENT_CERT_SERVER_RESPONSE, (result)).sendToTarget();
        }

        @Override
        public void onError(final int errorCode) {
            CommonLog.v(TAG, MyCertsForSignNetworkOperationResponseListener.class.getSimpleName() +
                    " : " + "onError");
            final FidoUafClientAccessControl client = mClient.get();

            Checks.checkNotNull("client is null", client);

            KeyUtil.postEventMessage(EVENT_OPERATION_TIMEOUT,
                    client.getEventHandler(), EVENT_ERROR);
        }
    }

    /**
     * Same as the certificate listener, but success posts EVENT_ACL_SERVER_RESPONSE for
     * ServerAclProvisionState.onAclServerComplete.
     */
    private static final class MyAclNetworkOperationResponseListener
            implements NetworkOperationResponseListener {

        private final WeakReference<FidoUafClientAccessControl> mClient;

        public MyAclNetworkOperationResponseListener(
                final FidoUafClientAccessControl client) {
            mClient = new WeakReference<>(client);
        }

        @Override
        public void onResult(final String result) {
            CommonLog.v(TAG, MyAclNetworkOperationResponseListener.class.getSimpleName() +
                    " : " + "onResult");
            final FidoUafClientAccessControl client = mClient.get();

            Checks.checkNotNull("client is null", client);

            client.getEventHandler().obtainMessage(EVENT_ACL_SERVER_RESPONSE, (result)).sendToTarget();
        }

        @Override
        public void onError(final int errorCode) {
            CommonLog.v(TAG, MyAclNetworkOperationResponseListener.class.getSimpleName() +
                    " : " + "onError");
            final FidoUafClientAccessControl client = mClient.get();

            Checks.checkNotNull("client is null", client);

            KeyUtil.postEventMessage(EVENT_ERROR,
                    client.getEventHandler(), EVENT_ERROR);
        }
    }

    /**
     * Static accessors for state code. The retry count is accessed without the object lock; all
     * callers here run on the handler thread.
     */
    private static int getServerCertificatesRecoveryRetryCount(
            final FidoUafClientAccessControl client) {
        return client.mServerCertificatesRecoveryRetryCount;
    }

    private static void setServerCertificatesRecoveryRetryCount(
            final FidoUafClientAccessControl client, final int serverCertificatesRecoveryRetryCount) {
        client.mServerCertificatesRecoveryRetryCount = serverCertificatesRecoveryRetryCount;
    }

    private static FidoUafClientAccessControlOperationArgs getClientOperationArgs(
            final FidoUafClientAccessControl client) {
        return client.getOperationArgs();
    }

    private static int getClientErrorCode(
            final FidoUafClientAccessControl client) {
        return client.getErrorCode();
    }

    private static void setClientErrorCode(
            final FidoUafClientAccessControl client, final int errorCode) {
        client.setErrorCode(errorCode);
    }

    private static void transitionTo(final FidoUafClientAccessControl client,
            final State state) {
        client.changeState(state);
    }

    private static String getLogTag() {
        return TAG;
    }

    /**
     * Reads mCurrentState without the lock that changeState holds; in this class it is called from
     * code on the handler thread.
     */
    private static State getCurrentState(final FidoUafClientAccessControl client) {
        return client.mCurrentState;
    }
}
