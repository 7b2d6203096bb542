/*
 * Runs one caller's request through a flow keyed by the caller's uid. startTransaction parses the
 * JSON arguments, ties the uid to a package and certificate, and runs SvcTransaction.
 * transactionResponse then starts the prepare step chosen by the numeric operation code, and
 * prepareOperationResponse registers this object with AuthenticateManager before returning the
 * prepare result. A later startFidoOperation call must carry the follow-up code that pairs with
 * that prepare code; fidoOperationResponse then either unregisters and returns the result or hands
 * off to a service step whose output comes back through serviceResponse. The mutable fields are
 * state shared with the helper operation classes through the getters and setters, and
 * verifyAuthAuthToken gives them a locked exchange with a trusted-application session.
 */
package com.samsung.android.authfw.pass.Operation.Authenticate;

import android.content.Context;
import android.os.RemoteException;

import com.samsung.android.a.a.TrustZoneClient;
import com.samsung.android.authfw.client.sdk.ReturnUafRequest;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.Database.AppInfo.AppInfoStorageManager;
import com.samsung.android.authfw.pass.Networks.Message.WhiteListAppInfo;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvNonce;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvServerAuthAuthTokenAssertion;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvVerifyAuthAuthTokenCommand;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvVerifyAuthAuthTokenResponse;
import com.samsung.android.authfw.pass.Operation.state.Device;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.common.CertificateScheme;
import com.samsung.android.authfw.pass.common.KeyScheme;
import com.samsung.android.authfw.pass.common.OpCode;
import com.samsung.android.authfw.pass.common.args.AdditionalData;
import com.samsung.android.authfw.pass.common.args.AuthenticateArgs;
import com.samsung.android.authfw.pass.common.args.RegisterArgs;
import com.samsung.android.authfw.pass.common.args.ResultDataArgs;
import com.samsung.android.authfw.pass.common.utils.Encoding;
import com.samsung.android.authfw.pass.permission.LicenseHelper;
import com.samsung.android.b.g;

/**
 * One instance serves one request from one uid; between the prepare step and the FIDO step it is
 * held by AuthenticateManager under that uid.
 */
public class AuthenticateOperation {

    public static final String TAG = AuthenticateOperation.class.getSimpleName();

    private Context mContext = null;
    private int mUId;
    /**
     * Starts as the code given to the constructor; startFidoOperation overwrites it with the
     * follow-up code once the flow check passes, so sendErrorCode and the logs report whichever
     * phase is current.
     */
    private int mOperationCode;
    private String mArguments = null;

    private String mAppId = null;
    private String mAppGroupId = null;
    private String mAppVer = null;
    private String mAppCert = null;
    /**
     * Authenticator named by the caller's arguments; for codes 19 and 35 startFidoOperation
     * replaces it with the identified authenticator or with a choice made from the wrapped data.
     */
    private String mDefinedAuthenticator = null;
    /**
     * Set through setIdentifiedAuthenticator and read only in startFidoOperation.
     */
    private String mIdentifiedAuthenticator = null;
    private String mAdditionalData = null;
    private String mSvcUserId = null;
    private String mSvcEventId = null;
    private String mSvcBizCode = null;
    private String mServerEventId = null;
    private String mServerCert = null;

    private ReturnUafRequest mReturnUafRequest = null;
    /**
     * Wrapped data taken in startFidoOperation; it stays null for Fingerprint even when the caller
     * supplied some.
     */
    private byte[] mWrappedData = null;

    /**
     * Receives every result and error string via sendResult, so it must be set before sendResult
     * or sendErrorCode run.
     */
    private g mResultListener = null;
    /**
     * These token and certificate fields are only assigned in the setters and returned by the
     * getters; the helper operations fill and read them, and this class does not interpret them.
     */
    private byte[] mFidoAuthAuthToken = null;
    private byte[] mFidoAuthAuthTokenSignature = null;
    private byte[] mFidoAuthVerifyToken = null;
    private String mAuthToken = null;
    private String mBindAssertion = null;
    private String mDeviceRootKeyCert = null;
    private String mUserKeyCert = null;

    /**
     * Stores the raw JSON arguments without parsing them; parsing and validation happen in
     * setArguments during startTransaction.
     */
    public AuthenticateOperation(Context context, int operation, String argv, int uid) {
        mContext = context;
        mOperationCode = operation;
        mArguments = argv;
        mUId = uid;
    }

    public String getAdditionalData() {
        return mAdditionalData;
    }

    // each operation is only allowed right after its matching prepare operation
    private boolean checkOperationFlow(int operationType) {
        // For example, an instance built with 34 accepts only 35; once 35 is stored in
        // mOperationCode no pair matches, so each instance passes this check once. Code 20 appears
        // in no pair and never passes.
        return (17 == operationType && 16 == mOperationCode) ||
                (19 == operationType && 18 == mOperationCode) ||

                (33 == operationType && 32 == mOperationCode) ||
                (35 == operationType && 34 == mOperationCode) ||

                (37 == operationType && 36 == mOperationCode);
    }

    /**
     * Fingerprint requests drop any wrapped data and always pass; every other authenticator needs
     * non-null wrapped data, which is kept for getWrappedData. An empty non-null array passes.
     * mDefinedAuthenticator must already be non-null here.
     */
    private boolean checkWrappedData(byte[] wd) {
        boolean ret = true;

        if (mDefinedAuthenticator.equals("Fingerprint")) {
            if (wd != null) {
                PSLog.w(TAG, "WD is not null");
            }
            mWrappedData = null;
        } else if (wd == null) {
            PSLog.w(TAG, "WD is null");
            ret = false;
        } else {
            mWrappedData = wd;
        }

        return ret;
    }

    /**
     * Returns a copy of the verify token on success and an empty array on any handled failure,
     * never null. isClosable records whether terminateTa is still owed and loadable whether
     * closeDrkSession is, so each opened resource is released once.
     */
    private byte[] doVerifyAuthAuthToken(byte[] serverAssertion, byte[] continuousNonce) {
        TrustZoneClient drHelper = TrustZoneClient.getInstance(mContext);
        byte[] avt = null;
        int avtRet = 255;
        boolean isClosable = true;
        boolean loadable = true;

        PSLog.i(TAG, "vaat");

        // Locking Object.class serializes every caller in the process that locks the same class
        // object, so two instances cannot interleave session open, command and close.
        synchronized (Object.class) {
            PSLog.i(TAG, "vaat start");

            // Invalid input or a failed session open leaves both flags false, since nothing was
            // opened; a failed TA init clears only isClosable, so the session is still closed
            // below.
            if (serverAssertion == null || serverAssertion.length == 0) {
                PSLog.e(TAG, "input data is invalid");
                isClosable = false;
                loadable = false;
            } else if (!drHelper.openDrkSession()) {
                PSLog.e(TAG, "DRK is not supported");
                isClosable = false;
                loadable = false;
            } else if (!drHelper.initializeTa(Device.getTzAppPath())) {
                PSLog.e(TAG, "TA init failed");
                isClosable = false;
            } else {
                TlvNonce tlvNonce = null;

                // Without a nonce the command is built with a null TlvNonce passed to setTlvNonce.
                if (continuousNonce != null) {
                    PSLog.v(TAG, "continuousNonce is available");

                    tlvNonce = TlvNonce
                            .newBuilder(continuousNonce)
                            .build();
                }

                byte[] verifyAuthAuthTokenCommand = TlvVerifyAuthAuthTokenCommand.newBuilder(new TlvServerAuthAuthTokenAssertion(serverAssertion)).setTlvNonce(tlvNonce).build().encode();

                // An empty command or an empty response falls through with both flags still true,
                // so the cleanup after this block releases the TA and the session.
                if (verifyAuthAuthTokenCommand == null || verifyAuthAuthTokenCommand.length == 0) {
                    PSLog.e(TAG, "getting command failed");
                } else {
                    byte[] verifyAuthAuthTokenResponse = drHelper.sendCommand(verifyAuthAuthTokenCommand);

                    if (verifyAuthAuthTokenResponse == null || verifyAuthAuthTokenResponse.length == 0) {
                        PSLog.e(TAG, "process failed");
                    } else {
                        // Once a response arrives the TA and the session are released right away
                        // and both flags cleared, so the later cleanup is skipped and the response
                        // is parsed after release.
                        if (!drHelper.terminateTa()) {
                            PSLog.e(TAG, "TA terminate failed");
                        }
                        isClosable = false;

                        if (!drHelper.closeDrkSession()) {
                            PSLog.e(TAG, "drk terminate failed");
                        }
                        loadable = false;

                        TlvVerifyAuthAuthTokenResponse response = new TlvVerifyAuthAuthTokenResponse(verifyAuthAuthTokenResponse);
                        short status = response.getTlvStatusCode().getStatusCode();
                        // Only status 0 with a non-empty token sets avtRet to 0; any other status
                        // or an empty token keeps 255 and yields an empty array.
                        if (status != 0) {
                            PSLog.e(TAG, "process failed : " + status);
                        } else {
                            avt = response.getTlvAuthVerifyToken().getAuthVerifyToken();
                            if (avt == null || avt.length == 0) {
                                PSLog.e(TAG, "avt is null");
                            } else {
                                avtRet = 0;
                            }
                        }
                    }
                }
            }

            if (isClosable && !drHelper.terminateTa()) {
                PSLog.e(TAG, "TA terminate failed");
            }

            if (loadable && !drHelper.closeDrkSession()) {
                PSLog.e(TAG, "TA terminate failed");
            }

            // Cloning keeps the returned array separate from the one held by the response object.
            if (avtRet == 0) {
                return avt.clone();
            } else {
                return new byte[0];
            }
        }
    }

    private AuthenticateManager getAuthenticatorManager() {
        return AuthenticateManager.getInstance();
    }

    /**
     * Unregisters this object from AuthenticateManager under mUId; used when a request ends,
     * normally or through sendErrorCode.
     */
    private void removeClass() {
        getAuthenticatorManager().removeOperationMap(mUId);
    }

    /**
     * Registers this object under mUId so it is held between the prepare step and
     * startFidoOperation.
     */
    private void saveClass() {
        getAuthenticatorManager().setOperationMap(mUId, this);
    }

    /**
     * Parses mArguments according to the operation code, validates the fields each code needs,
     * then ties the calling uid to a package and loads that package's certificate into mAppCert;
     * it returns false on any failure and leaves reporting the error to the caller.
     */
    private boolean setArguments() {
        String[] packageNameList;

        switch (mOperationCode) {
            // Codes 16 and 20 carry RegisterArgs, which set no service user, event or business
            // ids, so those fields stay null.
            case 16:
            case 20:
            try {
                RegisterArgs argv = RegisterArgs.fromJson(mArguments);
                PSLog.v(TAG, argv.toString());

                mAppId = argv.getAppId();
                mAppVer = argv.getAppVer();
                mDefinedAuthenticator = argv.getAuthenticator();
                mAdditionalData = argv.getAdditionalData();
            } catch (IllegalArgumentException | IllegalStateException e) {
                PSLog.e(TAG, "RegisterArgs.fromJson(mArgs =" + mArguments + ") occurred Illegal Exception");
                return false;
            }
            break;

            case 18:
            case 32:
            case 34:
            case 36:
            try {
                AuthenticateArgs argv = AuthenticateArgs.fromJson(mArguments);
                PSLog.d(TAG, argv.toString());

                mAppId = argv.getAppId();
                mAppVer = argv.getAppVer();
                mDefinedAuthenticator = argv.getAuthenticator();
                mAdditionalData = argv.getAdditionalData();

                mSvcUserId = argv.getSvcUserId();
                mSvcEventId = argv.getSvcEventId();
                mSvcBizCode = argv.getSvcBizCode();
            } catch (IllegalArgumentException | IllegalStateException e) {
                PSLog.e(TAG, "AuthenticateArgs.fromJson(mArgs =" + mArguments + ") occurred Illegal Exception");
                return false;
            }

            // Every authenticate-args code except 18 needs both the service user id and the event
            // id; for example 34 with a missing svcEventId returns false.
            if (18 != mOperationCode &&
                    (mSvcUserId == null || mSvcEventId == null)) {
                PSLog.e(TAG, "svcUserId or svcEventId is null");
                return false;
            }

            // Only 32 and 36 also require a known authenticator name at this point.
            if ((32 == mOperationCode || 36 == mOperationCode)
                    && (mDefinedAuthenticator == null || !AuthenticatorType.contains(mDefinedAuthenticator))) {
                PSLog.e(TAG, "Selected Authenticator is not valid");
                return false;
            }
            break;

            default:
                PSLog.e(TAG, "Operation code is wrong");
                return false;
        }

        // getPackagesForUid returns null when the uid has no packages, which fails the request.
        packageNameList = mContext.getPackageManager().getPackagesForUid(mUId);
        if (packageNameList == null) {
            PSLog.e(TAG, "packageNameList is null");
            return false;
        }

        String packageName = null;
        // When mAppId is in the stored app list, the uid must own that entry's package and its
        // group id is kept; otherwise the uid's first package is used and mAppGroupId stays null.
        WhiteListAppInfo appInfo = AppInfoStorageManager.getInstance().getApplicationInfo(mAppId);
        if (appInfo != null) {
            mAppGroupId = appInfo.getAppGroupId();
            PSLog.v(TAG, "mAppGroupId - " + mAppGroupId);

            boolean pkgNameMatchStatus = false;

            for (String pkgName : packageNameList) {
                if (appInfo.getPackageName().equals(pkgName)) {
                    pkgNameMatchStatus = true;
                    break;
                }
            }

            if (!pkgNameMatchStatus) {
                PSLog.e(TAG, "package is not matched");
                return false;
            }

            packageName = appInfo.getPackageName();
        } else {
            packageName = packageNameList[0];
        }

        // The certificate comes from whichever package was chosen above; null fails the request.
        mAppCert = LicenseHelper.getAppCertByPkgName(mContext, packageName);
        if (mAppCert == null) {
            PSLog.e(TAG, "application Cert is null!");
            return false;
        }

        PSLog.v(TAG, "application is {" + mAppCert + "}");

        return true;
    }

    /**
     * Picks the service step for the current follow-up code: 33 runs SvcBind, 35 SvcAuthenticate,
     * 37 SvcUnbind; any other code throws, so this must run only after startFidoOperation stored
     * one of those codes.
     */
    private void startServiceOperation() {
        SvcOperations svc_op;

        PSLog.i(TAG, "[SSO]" + " O[" + OpCode.hexStringValueOf(mOperationCode) + "]");

        switch (mOperationCode) {
            case 33:
                svc_op = new SvcBind(this);
                break;

            case 35:
                svc_op = new SvcAuthenticate(this);
                break;

            case 37:
                svc_op = new SvcUnbind(this);
                break;

            default:
                throw new IllegalArgumentException("Unsupported Operation");
        }

        svc_op.execute();
    }

    /**
     * A null result becomes error 255. Codes 17, 19 and 20 unregister the object before sending
     * the result, while 33, 35 and 37 do not forward the result string here; they keep the
     * registration and run the service step.
     */
    protected void fidoOperationResponse(String result) {
        if (result == null) {
            PSLog.e(TAG, "[FOR] result is null");
            sendErrorCode(255);
            return;
        }

        PSLog.i(TAG, "[FOR]" + " O[" + OpCode.hexStringValueOf(mOperationCode) + "]");

        switch (mOperationCode) {
            case 17:
            case 19:
            case 20:
                removeClass();
                sendResult(result);
                break;

            case 33:
            case 35:
            case 37:
                startServiceOperation();
                break;

            default:
                throw new IllegalArgumentException("Unsupported Operation");
        }
    }

    /**
     * Falls back to the app id when setArguments found no group id.
     */
    public String getAppGroupId() {
        return (null == mAppGroupId) ? mAppId : mAppGroupId;
    }

    public String getApplicationCert() {
        return mAppCert;
    }

    public String getApplicationId() {
        return mAppId;
    }

    public String getApplicationVersion() {
        return mAppVer;
    }

    public String getAuthToken() {
        return mAuthToken;
    }

    public String getAuthenticator() {
        return mDefinedAuthenticator;
    }

    public String getBindAssertion() {
        return mBindAssertion;
    }

    /**
     * Builds a fresh GenerateChallenge on each call, so repeated calls run it again.
     */
    public byte[] getChallenge() {
        GenerateChallenge op = new GenerateChallenge(this);

        return op.execute();
    }

    public Context getContext() {
        return mContext;
    }

    public String getDeviceRootKeyCert() {
        return mDeviceRootKeyCert;
    }

    public byte[] getFidoAuthAuthToken() {
        return mFidoAuthAuthToken;
    }

    public byte[] getFidoAuthAuthTokenSignature() {
        return mFidoAuthAuthTokenSignature;
    }

    public byte[] getFidoAuthVerifyToken() {
        return mFidoAuthVerifyToken;
    }

    public int getOperationCode() {
        return mOperationCode;
    }

    public ReturnUafRequest getReturnUafRequest() {
        return mReturnUafRequest;
    }

    public String getServerEventId() {
        return mServerEventId;
    }

    public String getSvcBizCode() {
        return mSvcBizCode;
    }

    public String getSvcEventId() {
        return mSvcEventId;
    }

    public String getSvcUserId() {
        return mSvcUserId;
    }

    public int getUid() {
        return mUId;
    }

    public String getUserKeyCert() {
        return mUserKeyCert;
    }

    public byte[] getWrappedData() {

        return mWrappedData;
    }

    /**
     * Grants use of additional data only when its app id equals this request's app id and at least
     * one package of the calling uid, paired with its own certificate, matches a stored entry with
     * that same app id; the first such match returns true.
     */
    public boolean isAdditionalDataAllowed(String additionalDataAppId) {
        if (additionalDataAppId == null) {
            PSLog.e(TAG, "[IADA] appId is null");
            return false;
        }

        if (!additionalDataAppId.equals(getApplicationId())) {
            PSLog.e(TAG, "[IADA] appId is invalid");
            return false;
        }

        String[] packageNames = mContext.getPackageManager().getPackagesForUid(getUid());
        if (packageNames == null) {
            PSLog.e(TAG, "[IADA] packageNames is null");
            return false;
        }

        for (String packageName : packageNames) {
            String certificate = LicenseHelper.getAppCertByPkgName(mContext, packageName);

            PSLog.d(TAG, "[IADA] Caller is {" + packageName + "}{" + certificate + "}");

            WhiteListAppInfo appInfo = AppInfoStorageManager.getInstance().getMatchedAppInfo(packageName, certificate);
            if (appInfo == null || !appInfo.getAppId().equals(additionalDataAppId)) {
                PSLog.w(TAG, "[IADA] Denied" + "{" + packageName + "}");
            } else {
                PSLog.v(TAG, "[IADA] Grant" + " - DB");
                return true;
            }
        }

        return false;
    }

    /**
     * True only when the additional data parses, is allowed for the caller, names a known
     * certificate scheme and that scheme's integer value is 2; empty or missing data, a parse
     * error or a non-numeric scheme gives false.
     */
    public boolean isExternalCertificateRequired() {
        final AdditionalData additionalData;
        if (getAdditionalData() == null || getAdditionalData().length() == 0) {
            PSLog.v(TAG, "additionalData is invalid");
            return false;
        }

        try {
            additionalData = AdditionalData.fromJson(getAdditionalData());
        } catch (IllegalArgumentException | NullPointerException e) {
            PSLog.v(TAG, "additionalData is invalid");
            return false;
        }

        if (!isAdditionalDataAllowed(additionalData.getAppId())) {
            PSLog.v(TAG, "additionalData is not allowed");
            return false;
        } else if (!CertificateScheme.contains(additionalData.getCertificateScheme())) {
            PSLog.v(TAG, "additionalData is not allowed");
            return false;
        } else {
            try {
                return (Integer.valueOf(additionalData.getCertificateScheme()) == 2);
            } catch (NumberFormatException e) {
                return false;
            }
        }
    }

    /**
     * Same checks as isExternalCertificateRequired but on the key scheme, testing the bit with
     * value 2: scheme 3 gives 3 & 2 = 2, true, while scheme 1 gives 0, false.
     */
    public boolean isNonVolatileFidoAuthVerifyTokenRequired() {
        final AdditionalData additionalData;
        if (getAdditionalData() == null || getAdditionalData().length() == 0) {
            PSLog.v(TAG, "additionalData is invalid");
            return false;
        }

        try {
            additionalData = AdditionalData.fromJson(getAdditionalData());
        } catch (IllegalArgumentException | NullPointerException e) {
            PSLog.v(TAG, "additionalData is invalid");
            return false;
        }

        if (!isAdditionalDataAllowed(additionalData.getAppId())) {
            PSLog.v(TAG, "additionalData is not allowed");
            return false;
        } else if (!KeyScheme.contains(additionalData.getKeyScheme())) {
            PSLog.v(TAG, "additionalData is not allowed");
            return false;
        } else {
            try {
                return ((Integer.valueOf(additionalData.getKeyScheme()) & 2) == 2);
            } catch (NumberFormatException e) {
                return false;
            }
        }
    }

    /**
     * The request object is stored before the result is checked, so it is kept even when the
     * result is null; only a full success registers the object, and startFidoOperation rejects a
     * null mReturnUafRequest.
     */
    protected void prepareOperationResponse(String result, ReturnUafRequest returnUafRequest) {
        if (returnUafRequest == null) {
            PSLog.e(TAG, "[POR] ReturnUafRequest is null");
            sendErrorCode(255);
            return;
        }

        mReturnUafRequest = returnUafRequest;
        if (result == null) {
            PSLog.e(TAG, "[POR] prepareOperation result is null");
            sendErrorCode(255);
            return;
        }

        saveClass();
        sendResult(result);
    }

    /**
     * Always unregisters first, then sends a ResultDataArgs JSON built from the current operation
     * code and the given code; 255 is the code this class uses for its own failures, and
     * transactionResponse passes a failing status through unchanged.
     */
    protected void sendErrorCode(int errorCode) {
        removeClass();

        ResultDataArgs resultArgs = ResultDataArgs
                .newBuilder(mOperationCode, errorCode)
                .build();

        sendResult(resultArgs.toJson());
    }

    /**
     * A RemoteException from the listener is logged and dropped, so callers never see delivery
     * failures; mResultListener must be non-null.
     */
    protected void sendResult(String result) {
        try {
            PSLog.d(TAG, "Authenticate Result {" + result + "}");
            mResultListener.a(result);
        } catch (RemoteException e) {
            PSLog.e(TAG, "RemoteException - " + e.getMessage());
        }
    }

    /**
     * Forwards the service step's result unchanged; only null becomes error 255, which also
     * unregisters.
     */
    protected void serviceResponse(String result) {
        if (result == null) {
            PSLog.e(TAG, "[SR] Result data is null");
            sendErrorCode(255);
            return;
        }
        sendResult(result);
    }

    public void setAuthToken(String authToken) {
        mAuthToken = authToken;
    }

    public void setBindAssertion(String bindAssertion) {
        mBindAssertion = bindAssertion;
    }

    public void setDeviceRootKeyCert(String deviceRootKeyCert) {
        mDeviceRootKeyCert = deviceRootKeyCert;
    }

    public void setFidoAuthAuthToken(byte[] authAuthToken) {
        mFidoAuthAuthToken = authAuthToken;
    }

    public void setFidoAuthAuthTokenSignature(byte[] authAuthTokenSignature) {
        mFidoAuthAuthTokenSignature = authAuthTokenSignature;
    }

    public void setFidoAuthVerifyToken(byte[] verifyToken) {
        mFidoAuthVerifyToken = verifyToken;
    }


    /**
     * Always returns true; the stored value takes effect only in startFidoOperation's authenticate
     * branch.
     */
    boolean setIdentifiedAuthenticator(String identifiedAuthenticator) {
        PSLog.i(TAG, "[SIA] " + "[" + AuthenticatorType.integerValueOf(identifiedAuthenticator) + "]");

        mIdentifiedAuthenticator = identifiedAuthenticator;
        return true;
    }

    public void setUserKeyCert(String userKeyCert) {
        mUserKeyCert = userKeyCert;
    }

    /**
     * A null listener returns without any report, since sendResult would have no target. The flow
     * check reads the prepare code still held in mOperationCode, so it must run before that field
     * is replaced.
     */
    public void startFidoOperation(int operation, g listener, byte[] wd) {
        FidoOperations op;

        if (listener == null) {
            PSLog.e(TAG, "Listener is null");
            return;
        }
        mResultListener = listener;

        if (!checkOperationFlow(operation)) {
            PSLog.e(TAG, "[SFO] Operation Flow is wrong");
            sendErrorCode(255);
            return;
        }

        if (mReturnUafRequest == null) {
            PSLog.e(TAG, "[SFO] ReturnUafRequest is null");
            sendErrorCode(255);
            return;
        }
        mOperationCode = operation;

        switch (mOperationCode) {
            case 17:
                op = new FidoRegister(this);
                break;

            case 19:
            case 35:
            case 38:
                // An identified authenticator wins; otherwise the wrapped data decides: null
                // selects Fingerprint and non-null selects Iris, which checkWrappedData then
                // accepts. Example: no identified type and wd null gives Fingerprint with
                // mWrappedData null.
                if (AuthenticatorType.contains(mIdentifiedAuthenticator)) {
                    mDefinedAuthenticator = mIdentifiedAuthenticator;
                } else if (wd == null) {
                    mDefinedAuthenticator = "Fingerprint";
                } else {
                    mDefinedAuthenticator = "Iris";
                }
                op = new FidoAuthenticate(this);
                break;

            // For 33 and 37 the authenticator from the arguments is kept unchanged.
            case 33:
            case 37:
                op = new FidoAuthenticate(this);
                break;

            default:
                sendErrorCode(255);
                return;
        }

        // Runs after the authenticator is settled because the check depends on
        // mDefinedAuthenticator.
        if (!checkWrappedData(wd)) {
            PSLog.i(TAG, "WD is wrong");
            sendErrorCode(255);
            return;
        }

        // The marker is X for null wrapped data, N for an empty array and O otherwise.
        PSLog.i(TAG, "[SFO]"
                                + "[" + AuthenticatorType.hexStringValueOf(mDefinedAuthenticator) + "]"
                                + "[" + (mWrappedData == null ? "X" : (mWrappedData.length == 0 ? "N" : "O")) + "]");

        op.execute();
    }

    /**
     * Runs the first step for the constructor's code; code 20 runs FidoDeregister in this phase,
     * and fidoOperationResponse accepts 20 as a final code. Unknown codes throw instead of
     * reporting an error.
     */
    public void startPrepareOperation() {
        PSLog.d(TAG, "[SPO]" + "[" + OpCode.hexStringValueOf(mOperationCode) + "]");

        FidoOperations op;

        switch (mOperationCode) {
            case 16:
                op = new FidoPrepareForRegister(this);
                break;

            case 18:
            case 32:
            case 34:
            case 36:
                op = new FidoPrepareForAuthenticate(this);
                break;

            case 20:
                op = new FidoDeregister(this);
                break;

            default:
                PSLog.e(TAG, "Unsupported OperationCode");
                throw new IllegalArgumentException("Unsupported OperationCode");
        }

        op.execute();
    }

    /**
     * First call of a request: stores the listener, parses and checks the arguments, then starts
     * SvcTransaction; an argument failure is reported as error 255 and the transaction is not
     * started.
     */
    public void startTransaction(g listener) {
        if (listener == null) {
            PSLog.e(TAG, "[ST] Listener is null");
            return;
        }
        mResultListener = listener;

        if (mContext == null) {
            PSLog.e(TAG, "[ST] Context is null");
            sendErrorCode(255);
        }

        if (!setArguments()) {
            PSLog.e(TAG, "[ST] Failure to make arguments");
            sendErrorCode(255);
        } else {
            new SvcTransaction(this).execute();
        }
    }

    /**
     * A non-zero status is passed on as the error code; on status 0 a server event id is required.
     * The server and root certificates are stored only when both are present, and then the prepare
     * step starts.
     */
    protected void transactionResponse(int status, String seId, String serverCert, String serviceRootCert) {
        if (status != 0) {
            PSLog.e(TAG, "[TR] Transaction fail");
            sendErrorCode(status);
            return;
        }
        if (seId == null) {
            PSLog.e(TAG, "[TR] Server event Id is null");
            sendErrorCode(255);
            return;
        }
        PSLog.d(TAG, "[TR] status(" + status + ") seId(" + seId + ") serverCert(" + serverCert + ") serviceRootCert(" + serviceRootCert + ")");

        mServerEventId = seId;
        if (serverCert != null && serviceRootCert != null) {
            PSLog.i(TAG, "[TR]" + " SC&SRC");

            Certification.setServerCert(serverCert);
            Certification.setServiceRootCert(serviceRootCert);
        }
        startPrepareOperation();
    }

    /**
     * Delegates with no nonce, so the command carries no TlvNonce.
     */
    public byte[] verifyAuthAuthToken(byte[] serverAssertion) {
        return verifyAuthAuthToken(serverAssertion, null);
    }

    /**
     * Logs both inputs as Base64 and returns null only when an exception escapes; otherwise it
     * returns the token copy or an empty array, so callers must test for both null and zero
     * length.
     */
    public byte[] verifyAuthAuthToken(byte[] serverAssertion, byte[] continuousNonce) {
        byte[] avt = null;

        PSLog.v(TAG, "[VAAT] serverAssertion is {" + ((serverAssertion == null) ? "NULL" : Encoding.Base64.encode(serverAssertion)) + "}");
        PSLog.v(TAG, "[VAAT] continuousNonce is {" + ((continuousNonce == null) ? "NULL" : Encoding.Base64.encode(continuousNonce)) + "}");

        try {
            avt = doVerifyAuthAuthToken(serverAssertion, continuousNonce);
        } catch (Exception e) {
            PSLog.e(TAG, "doVerifyAuthAuthToken failed");
            return null;
        }
        return avt;
    }
}
