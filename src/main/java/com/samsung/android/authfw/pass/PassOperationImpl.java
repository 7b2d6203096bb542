/*
 * Implements the Binder service that client apps call to reach pass features: signing and
 * verification, encryption, certificate lifecycle, tickets, authenticators, account sign-in and
 * device state. Nearly every entry point first checks the caller's permission or license, then
 * passes the arguments and the caller's UID to a helper or manager and returns its result
 * unchanged. Intent-based entry points pick their action from an integer operation code and write
 * their answers back as Intent extras. The reset paths and getState read and clear the same
 * storage classes (SettingStorage, KeyStorage and the info stores) that initialize checks before
 * it preloads the authenticator manager.
 */
package com.samsung.android.authfw.pass;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.text.TextUtils;

import com.samsung.android.authfw.AuthFwApp;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.common.appupdate.UpdateManager;
import com.samsung.android.authfw.common.tz.TzApp;
import com.samsung.android.authfw.common.utils.CommonDevice;
import com.samsung.android.authfw.pass.Account.SamsungAccountManager;
import com.samsung.android.authfw.pass.Account.SamsungPassAccountOperation;
import com.samsung.android.authfw.pass.Account.SamsungPassConfirmPin;
import com.samsung.android.authfw.pass.Account.SamsungPassSignIn;
import com.samsung.android.authfw.pass.Account.SamsungPassSignUp;
import com.samsung.android.authfw.pass.Operation.Cmp.BaseUtil;
import com.samsung.android.authfw.pass.Operation.Cmp.ContinuousSign;
import com.samsung.android.authfw.pass.Operation.Cmp.Info;
import com.samsung.android.authfw.pass.Operation.Cmp.OperationManagerFactory;
import com.samsung.android.authfw.pass.Operation.Cmp.P7Sign;
import com.samsung.android.authfw.pass.Operation.Cmp.P7Verify;
import com.samsung.android.authfw.pass.Operation.Cmp.RValueCache;
import com.samsung.android.authfw.pass.Operation.Cmp.SignPermissionManager;
import com.samsung.android.authfw.pass.Operation.authenticate.AuthenticateManager;
import com.samsung.android.authfw.pass.Operation.authenticate.helper.EncryptionHelper;
import com.samsung.android.authfw.pass.Operation.authenticate.helper.SignatureHelper;
import com.samsung.android.authfw.pass.Operation.dsv.InitDSV;
import com.samsung.android.authfw.pass.Operation.ticket.TicketManager;
import com.samsung.android.authfw.pass.Operation.tid.TidManager;
import com.samsung.android.authfw.pass.activity.DSVInputHelperActivity;
import com.samsung.android.authfw.pass.activity.PassActivityManager;
import com.samsung.android.authfw.pass.authenticator.FaceprintManager;
import com.samsung.android.authfw.pass.authenticator.IAuthenticator;
import com.samsung.android.authfw.pass.authenticator.IFaceprintManager;
import com.samsung.android.authfw.pass.authenticator.IntelligentScanManager;
import com.samsung.android.authfw.pass.authenticator.PassAuthenticatorManager;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.common.ErrorCode;
import com.samsung.android.authfw.pass.common.OpCode;
import com.samsung.android.authfw.pass.common.args.TicketServiceResultArgs;
import com.samsung.android.authfw.pass.common.args.UserDataArgs;
import com.samsung.android.authfw.pass.permission.AppInfoVerifier;
import com.samsung.android.authfw.pass.permission.ChannelInfoVerifier;
import com.samsung.android.authfw.pass.permission.LicenseHelper;
import com.samsung.android.authfw.pass.permission.PackageVerifier;
import com.samsung.android.authfw.pass.storage.AppInfoStorage;
import com.samsung.android.authfw.pass.storage.ChannelAppInfoStorage;
import com.samsung.android.authfw.pass.storage.ChannelInfoStorage;
import com.samsung.android.authfw.pass.storage.KeyInfoStorage;
import com.samsung.android.authfw.pass.storage.KeyStorage;
import com.samsung.android.authfw.pass.storage.SettingStorage;
import com.samsung.android.passservice.DsvInputCallback;
import com.samsung.android.passservice.PassCallback;
import com.samsung.android.passservice.PassService;

import java.security.MessageDigest;
import java.util.List;
import java.util.Map;

/**
 * Binder stub for PassService. Each override runs on a Binder thread, so getCallingUid and
 * getCallingPid give the remote caller's identity only while that call is in progress.
 */
class PassOperationImpl extends PassService.Stub {
    private static final String TAG = PassOperationImpl.class.getSimpleName();

    /**
     * Permission required by most entry points; a caller without it gets a SecurityException from
     * enforceCallingPermission before any work is done.
     */
    private static final String PERMISSION_USE_PASS = "com.samsung.android.pass.permissions.USE_PASS_SERVICE";
    /**
     * Stricter permission required by decrypt, getNonce and signInOperation; several management
     * calls check it through LicenseHelper.checkLicense instead.
     */
    private static final String PERMISSION_MANAGE_PASS = "com.samsung.android.pass.permissions.MANAGE_PASS_SERVICE";

    /**
     * Context handed to helpers that need one; the permission checks go through AuthFwApp's
     * application context, not this field.
     */
    private Context mContext;

    PassOperationImpl(Context context) {
        mContext = context;
    }

    @Override
    public boolean verify(byte[] input, byte[] signed) {
        // Only the caller's permission is checked here; the method returns true once the check
        // passes.
        AuthFwApp.getAppContext().enforceCallingPermission(
                PERMISSION_USE_PASS,
                "Permission denied - " + PERMISSION_USE_PASS);
        return true;
    }

    @Override
    public int getPassVersion() {
        AuthFwApp.getAppContext().enforceCallingPermission(
                PERMISSION_USE_PASS,
                "Permission denied - " + PERMISSION_USE_PASS);
        // Packs both version parts into one int, major times 10000 plus minor; with 2 and 13 the
        // caller receives 20013.
        return sMajorVersion * 10000 + sMinorVersion;
    }

    @Override
    public String getStringAux(String key) {
        AuthFwApp.getAppContext().enforceCallingPermission(
                PERMISSION_USE_PASS,
                "Permission denied - " + PERMISSION_USE_PASS);
        String retValue = null;

        // Switching on a String throws NullPointerException when key is null; any key other than
        // the two listed leaves retValue as null.
        switch (key) {
            case "LatestSubjectDN":
                retValue = Info.getLatestSubjectDN(mContext);
                break;
            case "LibDigests":
                retValue = Info.getLibDigests();
                break;
            default:
                break;
        }

        return retValue;
    }

    @Override
    public byte[] sign(byte[] input) {
        AuthFwApp.getAppContext().enforceCallingPermission(
                PERMISSION_USE_PASS,
                "Permission denied - " + PERMISSION_USE_PASS);
        // A null key alias tells SignatureHelper to use its default key; signEx passes the
        // caller's alias. Both pass the caller's UID so the helper can apply that app's signing
        // permission.
        return SignatureHelper.sign(mContext, input, getCallingUid(), null);
    }

    @Override
    public byte[] signEx(byte[] input, String keyAlias) {
        AuthFwApp.getAppContext().enforceCallingPermission(
                PERMISSION_USE_PASS,
                "Permission denied - " + PERMISSION_USE_PASS);
        return SignatureHelper.sign(mContext, input, getCallingUid(), keyAlias);
    }

    @Override
    public boolean discardSignPermission() {
        AuthFwApp.getAppContext().enforceCallingPermission(
                PERMISSION_USE_PASS,
                "Permission denied - " + PERMISSION_USE_PASS);
        // Drops the sign permission held for the calling UID; the Ex variant drops it for one key
        // alias only.
        return SignPermissionManager.discard(getCallingUid());
    }

    @Override
    public boolean discardSignPermissionEx(String keyAlias) {
        AuthFwApp.getAppContext().enforceCallingPermission(
                PERMISSION_USE_PASS,
                "Permission denied - " + PERMISSION_USE_PASS);
        return SignPermissionManager.discard(getCallingUid(), keyAlias);
    }

    @Override
    public byte[] getRValue(byte[] hashAlg) {
        AuthFwApp.getAppContext().enforceCallingPermission(
                PERMISSION_USE_PASS,
                "Permission denied - " + PERMISSION_USE_PASS);
        return RValueCache.getRValue(hashAlg);
    }

    @Override
    public byte[] encrypt(byte[] initVector) {
        AuthFwApp.getAppContext().enforceCallingPermission(
                PERMISSION_USE_PASS,
                "Permission denied - " + PERMISSION_USE_PASS);
        // encrypt needs only the use permission, but decrypt and getNonce require the manage
        // permission.
        return EncryptionHelper.encrypt(mContext, initVector);
    }

    @Override
    public byte[] decrypt(byte[] initVector, byte[] stateInfo, String attribute_id,
                          byte[] encryptedMessage) {
        AuthFwApp.getAppContext().enforceCallingPermission(
                PERMISSION_MANAGE_PASS,
                "Permission denied - " + PERMISSION_MANAGE_PASS);
        // Unlike encrypt and getNonce, decrypt gets the caller's UID and no Context.
        return EncryptionHelper.decrypt(getCallingUid(), initVector, stateInfo, attribute_id, encryptedMessage);
    }


    @Override
    public byte[] getNonce(byte[] initVector, String attribute_id) {
        AuthFwApp.getAppContext().enforceCallingPermission(
                PERMISSION_MANAGE_PASS,
                "Permission denied - " + PERMISSION_MANAGE_PASS);
        return EncryptionHelper.getNonce(mContext, initVector, attribute_id);
    }

    @Override
    public byte[] continuousSign(String keyAlias, byte[] data, byte[] context, String parcelDigest) {
        AuthFwApp.getAppContext().enforceCallingPermission(
                PERMISSION_USE_PASS,
                "Permission denied - " + PERMISSION_USE_PASS);
        // A new ContinuousSign is built for each call, so no signing state lives on this stub
        // between calls.
        return new ContinuousSign(mContext, keyAlias, data, context, parcelDigest, getCallingUid()).getSignature();
    }

    @Override
    public byte[] p7Sign(String keyAlias, byte[] data, byte[] context, String parcelDigest, boolean detach, ParcelFileDescriptor pfd) {
        AuthFwApp.getAppContext().enforceCallingPermission(
                PERMISSION_USE_PASS,
                "Permission denied - " + PERMISSION_USE_PASS);
        // The signature can cover inline data or content read from pfd; detach is passed through
        // to P7Sign unchanged.
        return new P7Sign(mContext, keyAlias, data, context, parcelDigest, detach, pfd, getCallingUid()).getP7Signature();
    }

    @Override
    public byte[] p7Verify(byte[] signed, ParcelFileDescriptor pfd, byte[] input) {
        AuthFwApp.getAppContext().enforceCallingPermission(
                PERMISSION_USE_PASS,
                "Permission denied - " + PERMISSION_USE_PASS);

        // P7Verify takes the signed blob and an optional file descriptor and returns the recovered
        // plain data.
        byte[] data = new P7Verify(signed, pfd).getPlainData();
        // Large payloads are returned as a SHA-256 digest copied into input instead
        if (data.length > 921600) {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                md.update(data);
                byte[] digest = md.digest();
                // Copies input.length bytes from a 32-byte digest, so an input longer than 32
                // bytes raises an exception here; the catch below logs it and the full data is
                // returned instead.
                System.arraycopy(digest, 0, input, 0, input.length);
                // Replacing data after the copy means the caller gets an empty array when it
                // succeeds.
                data = new byte[0];
            } catch (Exception e) {
                PSLog.e(TAG, "unknown exception. " + e.getMessage());
            }
        }

        return data;
    }

    @Override
    public Intent settingOperation(Intent srcIntent) {
        AuthFwApp.getAppContext().enforceCallingPermission(
                PERMISSION_USE_PASS,
                "Permission denied - " + PERMISSION_USE_PASS);
        // Starts empty, so op codes that write nothing (69, 86, 96, 66, and unknown codes) return
        // an Intent with no extras.
        Intent resultIntent = new Intent();
        // A missing operation_code extra gives -1, which falls through to the default branch.
        int opCode = srcIntent.getIntExtra("operation_code", -1);

        switch (opCode) {
            // set user data
            case 67: {
                // Both a JSON parse failure and a storage error land in the outer catch, which
                // reports false under the result key made from code 255.
                try {
                    String extra = srcIntent.getStringExtra(OpCode.stringValueOf(67));
                    UserDataArgs userDataArgs;
                    try {
                        userDataArgs = UserDataArgs.fromJson(extra);
                    } catch (IllegalArgumentException | IllegalStateException e) {
                        // Wraps the parse exception so the outer catch below handles it and writes
                        // false instead of letting it escape the Binder call.
                        throw new Exception("userDataArgs.fromJson(args=" + extra + ") occurred IllegalStateException.");
                    }
                    PSLog.v(TAG, "UserDataArgs : " + userDataArgs.toString());
                    boolean isSetUserData = SettingStorage.setSamsungPassUserData(userDataArgs);
                    // The answer goes under the key OpCode produces for 255, the key most branches
                    // use for their boolean result.
                    resultIntent = new Intent().putExtra(OpCode.stringValueOf(Integer.valueOf(255)), isSetUserData);
                } catch (Exception e) {
                    PSLog.e(TAG, "Exception : " + e.getMessage());
                    resultIntent = new Intent().putExtra(OpCode.stringValueOf(Integer.valueOf(255)), false);
                }

                break;
            }
            // is auth token expired
            case 84: {
                // Reports the account manager's current token-expired flag in the result extra.
                boolean b = SamsungAccountManager.getInstance().isAuthTokenExpired();
                PSLog.w(TAG, "Samsung account auth token is expired : " + b);
                resultIntent.putExtra(OpCode.stringValueOf(Integer.valueOf(255)), b);
                break;
            }
            // mark auth token expired
            case 69: {
                // The flag is set inside the log call itself, so removing the log line would also
                // remove the state change.
                PSLog.w(TAG, "Samsung account auth token is expired : "
                        + SamsungAccountManager.getInstance().setAuthTokenExpired());
                break;
            }
            // set sign up complete flag
            case 68: {
                // A missing extra is taken as false, which clears the sign-up-complete flag.
                boolean extra = srcIntent.getBooleanExtra(OpCode.stringValueOf(Integer.valueOf(68)), false);
                boolean isSet = SettingStorage.setFlagUserSignUpComplete(extra);
                resultIntent.putExtra(OpCode.stringValueOf(Integer.valueOf(255)), isSet);
                break;
            }

            // get flag: Samsung account uses Samsung Pass
            case 85: {
                boolean b = SettingStorage.getFlagSamsungAccountUseSamsungPass();
                resultIntent.putExtra(OpCode.stringValueOf(Integer.valueOf(255)), b);
                break;
            }

            // set flag: Samsung account uses Samsung Pass
            case 86: {
                // Writes the flag but adds nothing to the result Intent, so the caller gets no
                // success value.
                boolean extra = srcIntent.getBooleanExtra(OpCode.stringValueOf(86), false);
                SettingStorage.setFlagSamsungAccountUseSamsungPass(extra);
                break;
            }

            // get authenticator counters
            case 64: {
                // Puts one extra per pass authenticator, keyed by the authenticator name and
                // holding its stored counter.
                for (String authenticator : AuthenticatorType.getPassAuthenticators()) {
                    resultIntent.putExtra(authenticator, SettingStorage.getAuthenticationCounter(authenticator));
                }
                break;
            }
            // set authenticator counters
            case 65: {
                boolean isSet = true;
                // Uses non-short-circuit &=, so every counter is written even after one write
                // fails. With three authenticators where the second write fails, all three are
                // attempted and isSet ends false. An authenticator missing from the Intent is set
                // to 0.
                for (String authenticator : AuthenticatorType.getPassAuthenticators()) {
                    isSet &= SettingStorage.setAuthenticationCounter(authenticator, srcIntent.getIntExtra(authenticator, 0));
                }

                resultIntent = new Intent().putExtra(OpCode.stringValueOf(Integer.valueOf(255)), isSet);
                break;
            }

            // set FMM lock flag
            case 96: {
                boolean extra = srcIntent.getBooleanExtra(OpCode.stringValueOf(96), false);
                PSLog.i(TAG, "setFlagFmmLockState: " + extra);
                SettingStorage.setFlagDeviceIsLockedByFMM(extra);
                break;
            }

            case 83: {
                // Always answers false and does nothing else.
                resultIntent = new Intent().putExtra(OpCode.stringValueOf(Integer.valueOf(255)), false);
                break;
            }

            // update complete result
            case 82: {
                // A missing extra defaults to 0, which is treated as success.
                int updateResultCode = srcIntent.getIntExtra(OpCode.stringValueOf(82), 0);
                PSLog.v(TAG, "doUpdateComplete(" + ErrorCode.stringValueOf(updateResultCode) + ")");

                switch (updateResultCode) {
                    case 0:
                        // Only on success is the currently installed app version saved into
                        // settings; any non-zero code is just logged.
                        String version = PackageVerifier.getCurrentSamsungPassAppVersion();
                        SettingStorage.setSamsungPassVersion(version);
                        break;
                    default:
                        PSLog.e(TAG, "Update Failure");

                        break;
                }
                break;
            }

            // set server url
            case 66: {
                String url = srcIntent.getStringExtra(OpCode.stringValueOf(66));
                // Stores the URL exactly as given; a missing extra passes null on to
                // setPassServerUrl.
                SettingStorage.setPassServerUrl(url);
                break;
            }

            // provisioning info
            case 8192: {
                String tdInfo = TidManager.retrievePi();

                // An empty result is reported as failure; otherwise the value goes under the key
                // for 8192 and success under the key for 255.
                if (tdInfo.length() == 0) {
                    PSLog.w(TAG, "pi is empty");
                    resultIntent.putExtra(OpCode.stringValueOf(Integer.valueOf(255)), false);
                } else {
                    PSLog.v(TAG, "pi " + tdInfo);
                    resultIntent.putExtra(OpCode.stringValueOf(Integer.valueOf(8192)), tdInfo);
                    resultIntent.putExtra(OpCode.stringValueOf(Integer.valueOf(255)), true);
                }
                break;
            }

            // issued status
            case 8194: {
                // Stays empty unless TidManager reports issued, and the call itself still reports
                // success.
                String status = "";

                if (TidManager.issued()) {
                    status = "issued";
                }

                PSLog.v(TAG, "status : " + status);
                resultIntent.putExtra(OpCode.stringValueOf(Integer.valueOf(8194)), status);
                resultIntent.putExtra(OpCode.stringValueOf(Integer.valueOf(255)), true);
                break;
            }

            // base64 image cache chunk
            case 8195: {
                // The clear flag comes from the 8196 key and the last-chunk flag from the 8197
                // key, while the chunk text itself comes from the 8195 key.
                boolean clearCache = srcIntent.getBooleanExtra(OpCode.stringValueOf(8196), false);
                boolean isLast = srcIntent.getBooleanExtra(OpCode.stringValueOf(8197), false);

                // The cache is cleared before appending, so a first chunk sent with the clear flag
                // starts a new image and is not added to earlier data.
                if (clearCache) {
                    TidManager.clearBase64ImageCache();
                }

                String img = srcIntent.getStringExtra(OpCode.stringValueOf(8195));

                // An empty or missing chunk skips the append but still reports success, which lets
                // a caller send a clear request with no data.
                if (!TextUtils.isEmpty(img)) {
                    TidManager.concatBase64ImageCache(img, isLast);
                }

                resultIntent.putExtra(OpCode.stringValueOf(Integer.valueOf(255)), true);
                break;
            }

            default:
                PSLog.e(TAG, "Operation Code is wrong!");
                break;
        }

        return resultIntent;
    }

    @Override
    public void signInOperation(Intent intent, PassCallback callback) {
        AuthFwApp.getAppContext().enforceCallingPermission(
                PERMISSION_MANAGE_PASS,
                "Permission denied - " + PERMISSION_MANAGE_PASS);
        // Stored data is wiped, with authenticator counters kept, before the op code is read, so
        // even an unsupported code clears the store before the AssertionError.
        resetUser();

        SamsungPassAccountOperation operation;

        // 1 signs up, 2 signs in with the account secret key, and 3 confirms a PIN with its secret
        // key and code. A missing code (-1) or any other value throws AssertionError back to the
        // caller.
        switch (intent.getIntExtra("operation_code", -1)) {
            case 1:
                operation = new SamsungPassSignUp(callback);
                break;
            case 2:
                operation = new SamsungPassSignIn(intent.getByteArrayExtra("samsung_account_data_secret_key"), callback);
                break;
            case 3:
                operation = new SamsungPassConfirmPin(intent.getByteArrayExtra("pin_data_secret_key"), intent.getByteArrayExtra("pin_code"), callback);
                break;
            default:
                throw new AssertionError();
        }

        // start is called on whichever account operation was chosen; results go back through the
        // callback, not through a return value.
        operation.start();
    }

    @Override
    public void startPassActivity(int operationCode, String endPoint, PassCallback passCallback) {
        AuthFwApp.getAppContext().enforceCallingPermission(
                PERMISSION_USE_PASS,
                "Permission denied - " + PERMISSION_USE_PASS);
        // Only 0, 4 and 97 start an activity. Any other code is logged and the callback is never
        // called.
        switch (operationCode) {
            case 0:
                PassActivityManager.enrollUserBiometrics(endPoint, passCallback);
                break;
            case 4:
                // Passes the operation code itself, which is always 4 on this branch.
                PassActivityManager.confirmSamsungAccount(operationCode, passCallback);
                break;
            case 97:
                PassActivityManager.unlockFMM(passCallback);
                break;
            default:
                PSLog.e(TAG, "Not supported operation!");
                break;
        }
    }

    @Override
    public void update(PassCallback callback) {
        AuthFwApp.getAppContext().enforceCallingPermission(
                PERMISSION_USE_PASS,
                "Permission denied - " + PERMISSION_USE_PASS);
        // Control passes to UpdateManager, which reports through the callback.
        UpdateManager.beginUpdateSession(callback);
    }

    @Override
    public List<String> getCertificates() {
        AuthFwApp.getAppContext().enforceCallingPermission(
                PERMISSION_USE_PASS,
                "Permission denied - " + PERMISSION_USE_PASS);
        return BaseUtil.getCertificates();
    }

    @Override
    public void issueCertificate(PassCallback callback, String wpkiInfo, String subject, String serverUrl, int caCode, String input3, byte[] input4) {
        AuthFwApp.getAppContext().enforceCallingPermission(
                PERMISSION_USE_PASS,
                "Permission denied - " + PERMISSION_USE_PASS);

        // caCode picks the CMP implementation from the factory; the caller's UID is passed along
        // so the issued certificate can be tied to that app.
        OperationManagerFactory.makeCmpOperation(caCode)
                .IssueCertificate(mContext, callback, wpkiInfo, subject, serverUrl, input3, input4, getCallingUid()).execute();
    }

    @Override
    public void updateCertificate(PassCallback callback, String svrUrl, byte[] cert, String num, byte[] userData) {
        AuthFwApp.getAppContext().enforceCallingPermission(
                PERMISSION_USE_PASS,
                "Permission denied - " + PERMISSION_USE_PASS);

        // Here the CA code comes from the certificate being updated, not from the caller;
        // revokeCertificate uses the same rule.
        OperationManagerFactory.makeCmpOperation(BaseUtil.getCaCode(cert))
                .UpdateCertificate(mContext, callback, svrUrl, cert, num, userData, getCallingUid()).execute();
    }

    @Override
    public void ticketOperation(int operation, PassCallback callback, String extra) throws RemoteException {
        // Entry log written before the permission check, so rejected callers are logged too.
        PSLog.i("Entry", "to");
        AuthFwApp.getAppContext().enforceCallingPermission(
                PERMISSION_USE_PASS,
                "Permission denied - " + PERMISSION_USE_PASS);

        // The permission check sits outside this try, so a SecurityException still goes back to
        // the caller. Failures inside are instead turned into a callback result.
        try {
            TicketManager.getInstance().executeOperation(mContext, getCallingUid(), operation, callback, extra);

        } catch (IllegalArgumentException e) {
            PSLog.e("Entry", "executing to failed : " + e.getMessage());
            if (callback != null) {
                TicketServiceResultArgs result = TicketServiceResultArgs.newBuilder(70).build();
                callback.onResult(result.toJson());
            }

        } catch (Exception e) {
            PSLog.e("Entry", "executing to failed : " + e.getMessage());
            if (callback != null) {
                TicketServiceResultArgs result = TicketServiceResultArgs.newBuilder(255).build();
                callback.onResult(result.toJson());
            }
        }
    }

    @Override
    public void ocspVerify(PassCallback callback, byte[] cert, int caCode, String svrUrl, String reqUrl) {
        AuthFwApp.getAppContext().enforceCallingPermission(
                PERMISSION_USE_PASS,
                "Permission denied - " + PERMISSION_USE_PASS);

        // Unlike the other CMP calls, OCSP verification does not receive the caller's UID.
        OperationManagerFactory.makeCmpOperation(caCode).OcspVerify(mContext, callback, cert, svrUrl, reqUrl).execute();
    }

    @Override
    public void reissueCertificate(PassCallback callback, String certSubject, String trID, String oldCertSubject, int caCode, String caName, byte[] p10Content) {
        AuthFwApp.getAppContext().enforceCallingPermission(
                PERMISSION_USE_PASS,
                "Permission denied - " + PERMISSION_USE_PASS);

        // Reissue takes the CA code explicitly, like issueCertificate, instead of reading it from
        // a certificate.
        OperationManagerFactory.makeCmpOperation(caCode)
                .ReissueCertificate(mContext, callback, certSubject, trID, oldCertSubject, caName, p10Content, getCallingUid()).execute();
    }

    @Override
    public void revokeCertificate(PassCallback callback, byte[] cert, int revokeReason, String certNo, byte[] userData) {
        AuthFwApp.getAppContext().enforceCallingPermission(
                PERMISSION_USE_PASS,
                "Permission denied - " + PERMISSION_USE_PASS);

        OperationManagerFactory.makeCmpOperation(BaseUtil.getCaCode(cert))
                .RevokeCertificate(mContext, callback, cert, revokeReason, certNo, userData, getCallingUid()).execute();
    }

    @Override
    public void openDSVInputView(DsvInputCallback callback, String serverUrl, String trID) {
        // Checks the DSV license for the caller's UID in place of a manifest permission; initDSV
        // uses the same license string.
        LicenseHelper.checkLicense("Samsung Pass DSV License", getCallingUid());

        // Opens the input screen for the caller's UID; the server URL and callback are handed to
        // the activity manager.
        PassActivityManager.getInstance().startDSVInputViewActivity(mContext, getCallingUid(), callback, serverUrl);
    }

    @Override
    public boolean deleteCertificate(byte[] input1, byte[] input2) {
        AuthFwApp.getAppContext().enforceCallingPermission(
                PERMISSION_USE_PASS,
                "Permission denied - " + PERMISSION_USE_PASS);

        // Returns whatever BaseUtil reports; the two byte arrays are passed through without being
        // checked here.
        return BaseUtil.deleteCertificate(mContext, input1, input2);
    }

    @Override
    public boolean initialize() {
        AuthFwApp.getAppContext().enforceCallingPermission(
                PERMISSION_USE_PASS,
                "Permission denied - " + PERMISSION_USE_PASS);

        // Checks run in this order and the first missing requirement returns false: account signed
        // in, device key handle, user ID, then device ID.
        if (!SamsungAccountManager.getInstance().isSamsungAccountSignedIn()) {
            PSLog.e(TAG, "Need Samsung Account Activate!");
            return false;
        }

        if (TextUtils.isEmpty(KeyStorage.getDeviceKeyHandle())) {
            PSLog.w(TAG, "Need Pass Application Activate - provision key");
            return false;
        }

        if (TextUtils.isEmpty(SettingStorage.getSamsungPassUserId()) ) {
            PSLog.w(TAG, "Need Pass Application Activate - User Id");
            return false;
        }

        if (TextUtils.isEmpty(SettingStorage.getSamsungPassDeviceId())) {
            PSLog.w(TAG, "Need Pass Application Activate - Device Id");
            return false;
        }

        // Posts to the main looper so the authenticator manager singleton is created on the main
        // thread. initialize returns true before that work runs.
        Handler mWakeUpHandler = new Handler(Looper.getMainLooper());
        mWakeUpHandler.post(new PreloadRunner());
        return true;
    }

    /**
     * Static nested class, so the posted task holds no reference to this stub.
     */
    private static class PreloadRunner implements Runnable {
        PreloadRunner() {}

        @Override
        public void run() {
            // Only the call to getInstance matters; the returned manager is not used.
            PassAuthenticatorManager.getInstance();
        }
    }

    @Override
    public boolean reset(int resetPart) {
        boolean result = true;

        // Guarded by a license check keyed on the manage permission string, not by
        // enforceCallingPermission.
        LicenseHelper.checkLicense(PERMISSION_MANAGE_PASS, getCallingUid());

        // 80 wipes everything, 81 wipes everything but keeps authenticator counters, and 8193
        // resets only TidManager state and returns its result. Any other value returns false and
        // changes nothing.
        switch (resetPart) {
            case 80:
                reset();
                break;
            case 81:
                resetUser();
                break;
            case 8193:
                result = TidManager.reset();
                break;
            default:
                result = false;
                break;
        }

        return result;
    }

    @Override
    public boolean enableAuthenticator(String biometricType, boolean enable) {
        // Both enableAuthenticator and setPreferredAuthenticator need the manage license and
        // return the manager's own result.
        LicenseHelper.checkLicense(PERMISSION_MANAGE_PASS, getCallingUid());
        return PassAuthenticatorManager.getInstance().enableAuthenticator(biometricType, enable);
    }

    @Override
    public boolean setPreferredAuthenticator(String biometricType) {
        LicenseHelper.checkLicense(PERMISSION_MANAGE_PASS, getCallingUid());
        return PassAuthenticatorManager.getInstance().setPreferredAuthenticator(biometricType);
    }

    /**
     * Full wipe: a failed certificate deletion is only logged, and the storage clearing still
     * runs. The authenticator manager is reset last, after the stores it may read from are empty.
     */
    private void reset() {
        PSLog.i(TAG, "rst");

        if (!BaseUtil.deleteAllCertificate()) {
            PSLog.w(TAG, "cert remove error");
        }

        AppInfoStorage.removeAll();
        ChannelInfoStorage.removeAll();
        ChannelAppInfoStorage.removeAll();
        KeyInfoStorage.removeAll();
        SettingStorage.removeSettingStorage();
        KeyStorage.removeKeyStorage();

        PassAuthenticatorManager.getInstance().reset();
    }

    private void resetUser() {
        // Counters are read before reset because removeSettingStorage clears them. They are
        // written back afterwards so a user reset keeps authentication counts.
        Map<String, Integer> authenticators = SettingStorage.getAllAuthenticatorCounter();
        reset();
        SettingStorage.setAllAuthenticatorCounter(authenticators);
    }

    @Override
    public byte[] generateChallenge() {
        AuthFwApp.getAppContext().enforceCallingPermission(
                PERMISSION_USE_PASS,
                "Permission denied - " + PERMISSION_USE_PASS);
        // The challenge is tied to the calling UID, which authenticateOperation later passes to
        // the same manager.
        return AuthenticateManager.getInstance().getChallenge(mContext, getCallingUid());
    }

    @Override
    public boolean setAuthTypeInAuthenticate(String userVerificationType) {
        AuthFwApp.getAppContext().enforceCallingPermission(
                PERMISSION_USE_PASS,
                "Permission denied - " + PERMISSION_USE_PASS);
        // Stores the verification type for this caller's UID; call it before authenticateOperation
        // for it to apply.
        return AuthenticateManager.getInstance()
                .setUserVerificationType(getCallingUid(), userVerificationType);
    }

    @Override
    public void authenticateOperation(int operationCode, PassCallback passCallback, String endPoint, byte[] challenge) {
        AuthFwApp.getAppContext().enforceCallingPermission(
                PERMISSION_USE_PASS,
                "Permission denied - " + PERMISSION_USE_PASS);
        // Starts the flow for the caller's UID with the given challenge; results arrive through
        // passCallback.
        AuthenticateManager.getInstance().startAuthenticate(operationCode, endPoint, getCallingUid(), passCallback, challenge);
    }

    @Override
    public List<String> getRegisteredAuthenticators() {
        // Unlike the enrolled, enabled and supported lists, the registered list needs the manage
        // license.
        LicenseHelper.checkLicense(PERMISSION_MANAGE_PASS, getCallingUid());
        return PassAuthenticatorManager.getInstance().getRegisteredAuthenticatorList();
    }

    @Override
    public List<String> getEnrolledAuthenticators() {
        AuthFwApp.getAppContext().enforceCallingPermission(
                PERMISSION_USE_PASS,
                "Permission denied - " + PERMISSION_USE_PASS);
        return PassAuthenticatorManager.getInstance().getEnrolledAuthenticatorList();
    }

    @Override
    public List<String> getEnabledAuthenticators() {
        AuthFwApp.getAppContext().enforceCallingPermission(
                PERMISSION_USE_PASS,
                "Permission denied - " + PERMISSION_USE_PASS);
        return PassAuthenticatorManager.getInstance().getEnabledAuthenticatorList();
    }

    @Override
    public List<String> getSupportedAuthenticators() {
        AuthFwApp.getAppContext().enforceCallingPermission(
                PERMISSION_USE_PASS,
                "Permission denied - " + PERMISSION_USE_PASS);
        return PassAuthenticatorManager.getInstance().getSupportedAuthenticatorList();
    }

    @Override
    public IAuthenticator getAuthenticator(int authType) {
        AuthFwApp.getAppContext().enforceCallingPermission(
                PERMISSION_USE_PASS,
                "Permission denied - " + PERMISSION_USE_PASS);

        IAuthenticator authenticator = null;
        // Allowed when the caller has manage permission, or when its package passes both the
        // app-info and channel-info checks. A denied caller gets null, not an exception.
        if (PackageVerifier.hasManagePermission() ||
                (AppInfoVerifier.verify(PackageVerifier.getPackageName(
                        getCallingUid())) && ChannelInfoVerifier.verify(PackageVerifier.getPackageName(getCallingUid())))) {
            // Only type 4 is supported; an allowed caller asking for any other type gets
            // IllegalArgumentException.
            switch (authType) {
                case 4:
                    authenticator = IntelligentScanManager.getInstance();
                    break;
                default:
                    throw new IllegalArgumentException("Not supported biometricType");
            }
        } else {
            PSLog.w(TAG, "Identify denied");
        }

        return authenticator;
    }

    @Override
    public IFaceprintManager getFaceprintManager() {
        AuthFwApp.getAppContext().enforceCallingPermission(
                PERMISSION_USE_PASS,
                "Permission denied - " + PERMISSION_USE_PASS);

        return FaceprintManager.getInstance();
    }

    @Override
    public long getState() {
        AuthFwApp.getAppContext().enforceCallingPermission(
                PERMISSION_USE_PASS,
                "Permission denied - " + PERMISSION_USE_PASS);
        // Bit mask of problems; 0 means none of the conditions below were found.
        long errorState = 0;

        // Each check ORs in its bit when its condition holds. For example, a device with no key
        // handle and no enabled authenticator ends with 2 | 4 = 6, logged as "110".
        try {
            // not installed
            errorState = addFlag(errorState, !PackageVerifier.isSamsungPassInstalled(),
                    1L);

            // not activated
            errorState = addFlag(errorState, TextUtils.isEmpty(KeyStorage.getDeviceKeyHandle()),
                    2L);

            // no TZ app file
            errorState = addFlag(errorState, TextUtils.isEmpty(TzApp.getInstance().getFilePath()),
                    32L);

            // sign up not complete
            errorState = addFlag(errorState, !SettingStorage.getFlagUserSignUpComplete(),
                    256L);

            // no enabled authenticator
            errorState = addFlag(errorState, PassAuthenticatorManager.getInstance().getEnabledAuthenticatorList().size() <= 0,
                    4L);

            // rooting
            errorState = addFlag(errorState, AuthFwApp.isOnTamperedDev(),
                    128L);

            // user can not use samsung account
            errorState = addFlag(errorState, !SamsungAccountManager.getInstance().canUseSamsungAccount(getCallingUid()),
                    512L);

            // fmm locked
            errorState = addFlag(errorState, SettingStorage.getFlagDeviceIsLockedByFMM(),
                    1280L);

            // no android id
            errorState = addFlag(errorState, TextUtils.isEmpty(CommonDevice.getAndroidID()),
                    64L);

            // No user ID
            errorState = addFlag(errorState, TextUtils.isEmpty(SettingStorage.getSamsungPassUserId())
                    || TextUtils.isEmpty(SettingStorage.getSamsungPassDeviceId()), 8L);

        } catch (Exception e) {
            // Checks after the one that threw are skipped, so the mask holds only the bits found
            // before the failure.
            PSLog.e(TAG, "Exception : " + e.getMessage());
        }

        // Logs UID, PID and the mask in binary.
        PSLog.i(TAG, "[" + getCallingUid() +"][" + getCallingPid() + "][" + Long.toBinaryString(errorState) + "]");

        return errorState;
    }

    @Override
    public void activateLicense(int license, PassCallback passCallback) {
        AuthFwApp.getAppContext().enforceCallingPermission(
                PERMISSION_USE_PASS,
                "Permission denied - " + PERMISSION_USE_PASS);

        // Activation is done for the caller's package name, and the result goes back through
        // passCallback.
        AppInfoVerifier.activate(license, PackageVerifier.getPackageName(getCallingUid()), passCallback);
    }

    @Override
    public boolean hasPassLicense(int requestedLicense) {
        AuthFwApp.getAppContext().enforceCallingPermission(
                PERMISSION_USE_PASS,
                "Permission denied - " + PERMISSION_USE_PASS);

        // The result depends only on whether the caller's package passes AppInfoVerifier.verify.
        String callerName = PackageVerifier.getPackageName(getCallingUid());
        boolean contains = AppInfoVerifier.verify(callerName);
        PSLog.v(TAG, callerName + " is contains white list : " + contains);
        return contains;
    }

    @Override
    public int initDSV() {
        LicenseHelper.checkLicense("Samsung Pass DSV License", getCallingUid());

        // A null third argument is passed to InitDSV, and its int status is returned to the caller
        // as is.
        return new InitDSV(mContext, getCallingUid(), null).initDSV();
    }

    @Override
    public void setDSVData(int type, ParcelFileDescriptor pfd, int extraType, ParcelFileDescriptor extraPfd) {
        // Stores the DSV data statically on DSVInputHelperActivity, which
        // startDSVInputViewActivity opens; the caller needs the manage license.
        LicenseHelper.checkLicense(PERMISSION_MANAGE_PASS, getCallingUid());
        DSVInputHelperActivity.setDSVData(type, pfd, extraType, extraPfd);
    }

    /**
     * Both version constants are combined by getPassVersion.
     */
    private static final int sMajorVersion = 2;
    private static final int sMinorVersion = 13;

    /**
     * Returns orig with toAppend ORed in when condition is true; for example, addFlag(2, true, 4)
     * gives 6 and addFlag(2, false, 4) gives 2. Flag 1280 sets both 1024 and 256, so it shares the
     * 256 bit with the sign-up flag.
     */
    private static long addFlag(final long orig, boolean condition, final long toAppend) {
        return condition ? orig | toAppend : orig;
    }
}
