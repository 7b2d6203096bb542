/*
 * Checks each caller and passes its request on to a helper or manager that does the work. Almost
 * every method first enforces the use or manage permission, usually checks the caller's "use_pass"
 * license by uid, and then hands its arguments to a helper. Certificate lifecycle calls are built
 * through OperationManagerFactory from a CA code and started with execute(), so their results go
 * to the given listener instead of a return value. Signing, encryption and lookup calls return
 * their result directly. The only state is the Context given at construction. Every check runs
 * before delegation, so a refused caller throws before any work starts.
 */
package com.samsung.android.authfw.pass.Operation;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.Account.AccountListener;
import com.samsung.android.authfw.pass.Account.AccountManager;
import com.samsung.android.authfw.pass.Account.AccountSignOperation;
import com.samsung.android.authfw.pass.Helper.SettingHelper;
import com.samsung.android.authfw.pass.Operation.Cmp.BaseUtil;
import com.samsung.android.authfw.pass.Operation.Cmp.ContinuousSign;
import com.samsung.android.authfw.pass.Operation.Cmp.Misc;
import com.samsung.android.authfw.pass.Operation.Cmp.OperationManagerFactory;
import com.samsung.android.authfw.pass.Operation.Cmp.P7Sign;
import com.samsung.android.authfw.pass.Operation.Cmp.P7Verify;
import com.samsung.android.authfw.pass.Operation.authenticate.AuthenticateManager;
import com.samsung.android.authfw.pass.Operation.authenticate.helper.EncryptionHelper;
import com.samsung.android.authfw.pass.Operation.authenticator.AuthenticatorManager;
import com.samsung.android.authfw.pass.Operation.ticket.TicketManager;
import com.samsung.android.authfw.pass.activity.ActivityManager;
import com.samsung.android.authfw.pass.common.args.TicketServiceResultArgs;
import com.samsung.android.authfw.pass.permission.LicenseHelper;
import com.samsung.android.b.c;
import com.samsung.android.b.d;

import java.util.List;

/**
 * Extends d.a and overrides its methods; the caller is read through getCallingUid() or
 * getCallingPid() inside each method and never stored.
 */
public class PassOperationImpl extends d.a
{
    private static final String TAG = PassOperationImpl.class.getSimpleName();

    /**
     * getPassVersion combines these as major * 10000 + minor, so 2 and 4 give 20004; a minor value
     * of 10000 or more would spill into the major part.
     */
    private static final int sMajorVersion = 2;
    private static final int sMinorVersion = 4;

    /**
     * USE is required by nearly every method, while MANAGE alone guards the calls that enable
     * authenticators, set the preferred one, list registered ones, reset or handle sign-in.
     */
    private static final String PERMISSION_REQUEST_USE_PASS_SERVICE = "com.samsung.android.pass.permissions.USE_PASS_SERVICE";
    private static final String PERMISSION_REQUEST_MANAGE_PASS_SERVICE = "com.samsung.android.pass.permissions.MANAGE_PASS_SERVICE";

    /**
     * Set once by the constructor and never changed; every method hands it to the helpers and uses
     * it for the permission checks.
     */
    private Context mContext = null;

    public PassOperationImpl(Context context)
    {
        mContext = context;
    }

    @Override
    public void activateLicense(int requestCode, c voucherCallback) {
        // No license check comes before this call; LicenseHelper gets the request code, the caller
        // uid and the voucher callback.
        mContext.enforceCallingPermission(PERMISSION_REQUEST_USE_PASS_SERVICE, "Need Permission [" + PERMISSION_REQUEST_USE_PASS_SERVICE + "]");
        LicenseHelper.startActivation(mContext, requestCode, getCallingUid(), voucherCallback);
    }

    @Override
    public void authenticateOperation(int opCode, c listener, String clientData, byte[] transactionConfirmationParam) {
        mContext.enforceCallingPermission(PERMISSION_REQUEST_USE_PASS_SERVICE,"Need Permission [" + PERMISSION_REQUEST_USE_PASS_SERVICE + "]");

        // operations 16 and 20 are restricted to the Pass application itself
        if (opCode == 16 || opCode == 20)
            mContext.enforceCallingPermission(PERMISSION_REQUEST_MANAGE_PASS_SERVICE,"This API is allowed only SAMSUNG PASS");

        // The license check runs after both permission checks and before the listener test, so an
        // unlicensed caller fails even when it passed no listener.
        LicenseHelper.checkLicense(mContext, "use_pass", getCallingUid());

        // A null listener ends the call with only a log entry: nothing is started, nothing is
        // thrown, and the caller gets no result.
        if (listener == null) {
            PSLog.e(TAG, "app listener is null");
        }
        else {
            AuthenticateManager.getInstance().startOperation(mContext, getCallingUid(), opCode, listener, clientData, transactionConfirmationParam);
        }
    }

    @Override
    public byte[] continuousSign(String certpem, byte[] signature_algorithm, byte[] data, String clientData)
    {
        mContext.enforceCallingPermission(PERMISSION_REQUEST_USE_PASS_SERVICE,"Need Permission [" + PERMISSION_REQUEST_USE_PASS_SERVICE + "]");
        LicenseHelper.checkLicense(mContext, "use_pass", getCallingUid());
        // A new ContinuousSign is built on each call with the caller uid, and its signature goes
        // straight back to the caller.
        return new ContinuousSign(mContext, certpem, signature_algorithm, data, clientData, getCallingUid()).getSignature();
    }

    @Override
    public byte[] decrypt(byte[] certHash, byte[] key, String clientData, byte[] tcParam) {
        mContext.enforceCallingPermission(PERMISSION_REQUEST_USE_PASS_SERVICE, "Need Permission [" + PERMISSION_REQUEST_USE_PASS_SERVICE + "]");
        LicenseHelper.checkLicense(mContext, "use_pass", getCallingUid());
        // No caller uid is passed on here; decrypt works only from the cert hash, key, client data
        // and tcParam.
        return EncryptionHelper.decrypt(mContext, certHash, key, clientData, tcParam);
    }

    @Override
    public boolean deleteCertificate(byte[] certHash, byte[] clientData)
    {
        mContext.enforceCallingPermission(PERMISSION_REQUEST_USE_PASS_SERVICE,"Need Permission [" + PERMISSION_REQUEST_USE_PASS_SERVICE + "]");
        LicenseHelper.checkLicense(mContext, "use_pass", getCallingUid());
        return BaseUtil.deleteCertificate(mContext, certHash, clientData);
    }

    @Override
    public boolean discardSignPermission()
    {
        mContext.enforceCallingPermission(PERMISSION_REQUEST_USE_PASS_SERVICE,"Need Permission [" + PERMISSION_REQUEST_USE_PASS_SERVICE + "]");
        LicenseHelper.checkLicense(mContext, "use_pass", getCallingUid());
        // Misc is created afresh on each call and is given the caller uid.
        return new Misc().discardSignPermission(mContext, getCallingUid());
    }

    @Override
    public boolean enableAuthenticator(String aaid, boolean enable)
    {
        // Needs only the manage permission, and no license check follows.
        mContext.enforceCallingPermission(PERMISSION_REQUEST_MANAGE_PASS_SERVICE,"This API is allowed only SAMSUNG PASS");
        return AuthenticatorManager.enableAuthenticator(mContext, aaid, enable);
    }

    @Override
    public byte[] encrypt(byte[] plainKey)
    {
        mContext.enforceCallingPermission(PERMISSION_REQUEST_USE_PASS_SERVICE,"Need Permission [" + PERMISSION_REQUEST_USE_PASS_SERVICE + "]");
        LicenseHelper.checkLicense(mContext, "use_pass", getCallingUid());
        return EncryptionHelper.encrypt(mContext, plainKey);
    }

    @Override
    public byte[] generateChallenge()
    {
        mContext.enforceCallingPermission(PERMISSION_REQUEST_USE_PASS_SERVICE,"Need Permission [" + PERMISSION_REQUEST_USE_PASS_SERVICE + "]");
        LicenseHelper.checkLicense(mContext, "use_pass", getCallingUid());
        // The challenge comes from the shared AuthenticateManager instance for the caller's uid.
        return AuthenticateManager.getInstance().getChallenge(mContext, getCallingUid());
    }

    @Override
    public List<String> getCertificates()
    {
        mContext.enforceCallingPermission(PERMISSION_REQUEST_USE_PASS_SERVICE,"Need Permission [" + PERMISSION_REQUEST_USE_PASS_SERVICE + "]");
        LicenseHelper.checkLicense(mContext, "use_pass", getCallingUid());
        // No uid is passed, so every licensed caller gets the same list from BaseUtil.
        return BaseUtil.getCertificates();
    }

    @Override
    public List<String> getEnabledAuthenticators()
    {
        // The enabled and supported lists skip the license check and need only the use permission.
        mContext.enforceCallingPermission(PERMISSION_REQUEST_USE_PASS_SERVICE,"Need Permission [" + PERMISSION_REQUEST_USE_PASS_SERVICE + "]");
        return AuthenticatorManager.getEnabledAuthenticatorList(mContext);
    }

    @Override
    public byte[] getNonce(byte[] certHash, String clientData)
    {
        mContext.enforceCallingPermission(PERMISSION_REQUEST_USE_PASS_SERVICE,"Need Permission [" + PERMISSION_REQUEST_USE_PASS_SERVICE + "]");
        LicenseHelper.checkLicense(mContext, "use_pass", getCallingUid());
        return EncryptionHelper.getNonce(mContext, certHash, clientData);
    }

    @Override
    public int getPassVersion()
    {
        mContext.enforceCallingPermission(PERMISSION_REQUEST_USE_PASS_SERVICE,"Need Permission [" + PERMISSION_REQUEST_USE_PASS_SERVICE + "]");
        // No license check, so any caller holding the use permission can read the version before
        // it has a license.
        return sMajorVersion * 10000 + sMinorVersion;
    }

    @Override
    public byte[] getRValue(byte[] certHash)
    {
        mContext.enforceCallingPermission(PERMISSION_REQUEST_USE_PASS_SERVICE,"Need Permission [" + PERMISSION_REQUEST_USE_PASS_SERVICE + "]");
        LicenseHelper.checkLicense(mContext, "use_pass", getCallingUid());
        return new Misc().getRValue(certHash);
    }

    @Override
    public List<String> getRegisteredAuthenticators()
    {
        mContext.enforceCallingPermission(PERMISSION_REQUEST_MANAGE_PASS_SERVICE,"This API is allowed only SAMSUNG PASS");
        return AuthenticatorManager.getRegisteredAuthenticatorList(mContext);
    }

    @Override
    public long getState()
    {
        mContext.enforceCallingPermission(PERMISSION_REQUEST_USE_PASS_SERVICE,"Need Permission [" + PERMISSION_REQUEST_USE_PASS_SERVICE + "]");
        // The state is looked up by the caller's process id, not by its uid as elsewhere in this
        // class.
        return SettingHelper.getState(mContext, getCallingPid());
    }

    @Override
    public String getStringAux(String key)
    {
        mContext.enforceCallingPermission(PERMISSION_REQUEST_USE_PASS_SERVICE,"Need Permission [" + PERMISSION_REQUEST_USE_PASS_SERVICE + "]");
        LicenseHelper.checkLicense(mContext, "use_pass", getCallingUid());

        String value = null;
        // A switch on a String throws NullPointerException for a null key, and this happens only
        // after both checks have passed.
        switch (key) {
            case "LatestSubjectDN":
                value = new Misc().getLatestSubjectDN(mContext);
                break;

            case "LibDigests":
                value = new Misc().getLibDigests();
                break;

            // Any other key returns null without an error.
            default:
                break;
        }

        return value;
    }

    @Override
    public List<String> getSupportedAuthenticators()
    {
        mContext.enforceCallingPermission(PERMISSION_REQUEST_USE_PASS_SERVICE,"Need Permission [" + PERMISSION_REQUEST_USE_PASS_SERVICE + "]");
        return AuthenticatorManager.getSupportedAuthenticatorList(mContext);
    }

    @Override
    public boolean hasPassLicense(int requestCode)
    {
        mContext.enforceCallingPermission(PERMISSION_REQUEST_USE_PASS_SERVICE,"Need Permission [" + PERMISSION_REQUEST_USE_PASS_SERVICE + "]");
        // Skips checkLicense, so a caller can ask about its license before it has one; the request
        // code and the caller uid are passed on.
        return LicenseHelper.hasPassLicense(mContext, requestCode, getCallingUid());
    }

    @Override
    public boolean initialize()
    {
        mContext.enforceCallingPermission(PERMISSION_REQUEST_USE_PASS_SERVICE,"Need Permission [" + PERMISSION_REQUEST_USE_PASS_SERVICE + "]");

        boolean initResult = false;
        // do { } while (false) acts as a block that break can leave; each failed precondition
        // breaks out with initResult still false.
        do {
            // The account sign-in is checked before Pass activation, so only the first failing
            // condition is logged.
            if (!AccountManager.getInstance().isSamsungAccountSignedIn(mContext)) {
                PSLog.e(TAG,"Need Samsung Account Activate!");
                break;
            }

            if (!SettingHelper.isActivated(mContext)) {
                PSLog.e(TAG, "Need Pass Application Activate!");
                break;
            }

            // The token refresh and the white-list update run on a new thread, so initialize
            // returns true before either finishes, and their outcome never changes the result.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // update credential
                    AccountManager.getInstance().updateAccessToken(mContext, new AccountListener() {
                        @Override
                        public void onComplete(int errorcode) {
                            // A refresh error is only logged. updateWhiteList below is called as
                            // soon as updateAccessToken returns, not from this callback, so it
                            // does not wait for the refresh.
                            if (errorcode != 0) {
                                PSLog.e(TAG, "Samsung Account refresh fail!");
                            }
                        }
                    });

                    // update licences
                    LicenseHelper.updateWhiteList(mContext);
                }
            }).start();

            initResult = true;
        } while (false);
        return initResult;
    }

    @Override
    public void issueCertificate(c listener, String alias, String appId, String cmpGateway, int caCode, String clientData, byte[] tcParam)
    {
        mContext.enforceCallingPermission(PERMISSION_REQUEST_USE_PASS_SERVICE,"Need Permission [" + PERMISSION_REQUEST_USE_PASS_SERVICE + "]");
        LicenseHelper.checkLicense(mContext, "use_pass", getCallingUid());

        // The operation is built from the caCode the caller passed and started with execute();
        // results reach the listener, not the return value.
        OperationManagerFactory.makeCmpOperation(caCode)
                .IssueCertificate(mContext, listener, alias, appId, cmpGateway, clientData, tcParam, getCallingUid())
                .execute();
    }

    @Override
    public void ocspVerify(c listener, byte[] certData, int caCode, String appId, String cmpGateway)
    {
        mContext.enforceCallingPermission(PERMISSION_REQUEST_USE_PASS_SERVICE,"Need Permission [" + PERMISSION_REQUEST_USE_PASS_SERVICE + "]");
        LicenseHelper.checkLicense(mContext, "use_pass", getCallingUid());

        // Unlike issue and reissue, OcspVerify gets no caller uid.
        OperationManagerFactory.makeCmpOperation(caCode)
                .OcspVerify(mContext, listener, certData, appId, cmpGateway)
                .execute();
    }

    @Override
    public void openDSVInputView(c callback)
    {
        mContext.enforceCallingPermission(PERMISSION_REQUEST_USE_PASS_SERVICE,"Need Permission [" + PERMISSION_REQUEST_USE_PASS_SERVICE + "]");
        LicenseHelper.checkLicense(mContext, "use_pass", getCallingUid());
        LicenseHelper.checkDSVLicense(mContext, getCallingUid());
        // The activity starts only after both the general and the DSV license checks pass.
        ActivityManager.getInstance().startDSVInputViewActivity(mContext, callback);
    }

    @Override
    public byte[] p7Sign(String certpem, byte[] digestAlgorithm, byte[] data, String clientData)
    {
        mContext.enforceCallingPermission(PERMISSION_REQUEST_USE_PASS_SERVICE,"Need Permission [" + PERMISSION_REQUEST_USE_PASS_SERVICE + "]");
        LicenseHelper.checkLicense(mContext, "use_pass", getCallingUid());
        return new P7Sign(mContext, certpem, digestAlgorithm, data, clientData, getCallingUid()).getP7Signature();
    }

    @Override
    public byte[] p7Verify(byte[] data)
    {
        mContext.enforceCallingPermission(PERMISSION_REQUEST_USE_PASS_SERVICE,"Need Permission [" + PERMISSION_REQUEST_USE_PASS_SERVICE + "]");
        LicenseHelper.checkLicense(mContext, "use_pass", getCallingUid());
        // Verification gets only the data, with no context or uid, and returns the plain data.
        return new P7Verify(data).getPlainData();
    }

    @Override
    public String process(String message, c listener)
    {
        ProcessFactory processFactory = new ProcessFactory();
        // No permission or license is checked here; ProcessFactory checks them for each operation
        // code, using both the uid and the pid.
        return processFactory.processingOperation(mContext, getCallingUid(), getCallingPid(), message, listener);
    }

    @Override
    public void reissueCertificate(c listener, String alias, String appId, String cmpGateway, int caCode, String clientData, byte[] tcParam)
    {
        mContext.enforceCallingPermission(PERMISSION_REQUEST_USE_PASS_SERVICE,"Need Permission [" + PERMISSION_REQUEST_USE_PASS_SERVICE + "]");
        LicenseHelper.checkLicense(mContext, "use_pass", getCallingUid());

        OperationManagerFactory.makeCmpOperation(caCode)
                .ReissueCertificate(mContext, listener, alias, appId, cmpGateway, clientData, tcParam, getCallingUid())
                .execute();
    }

    @Override
    public boolean reset(int requestCode)
    {
        mContext.enforceCallingPermission(PERMISSION_REQUEST_MANAGE_PASS_SERVICE,"This API is allowed only SAMSUNG PASS");
        // Guarded only by the manage permission; the request code is passed on unchanged.
        return SettingHelper.reset(mContext, requestCode);
    }

    @Override
    public void revokeCertificate(c listener, byte[] certHash, int caCode, String appId, byte[] tcParam)
    {
        mContext.enforceCallingPermission(PERMISSION_REQUEST_USE_PASS_SERVICE,"Need Permission [" + PERMISSION_REQUEST_USE_PASS_SERVICE + "]");
        LicenseHelper.checkLicense(mContext, "use_pass", getCallingUid());

        // The operation type is chosen from the CA code looked up from certHash; the caCode
        // argument is only passed on into RevokeCertificate.
        OperationManagerFactory.makeCmpOperation(BaseUtil.getCaCode(certHash))
                .RevokeCertificate(mContext, listener, certHash, caCode, appId, tcParam, getCallingUid())
                .execute();
    }

    @Override
    public boolean setAuthTypeInAuthenticate(String authType)
    {
        mContext.enforceCallingPermission(PERMISSION_REQUEST_USE_PASS_SERVICE,"This API is allowed only SAMSUNG PASS");
        LicenseHelper.checkLicense(mContext, "use_pass", getCallingUid());
        // Passes authType and the caller uid to the shared AuthenticateManager and returns its
        // boolean result.
        return AuthenticateManager.getInstance().setUserVerificationType(authType, getCallingUid());
    }

    @Override
    public boolean setPreferredAuthenticator(String aaid)
    {
        mContext.enforceCallingPermission(PERMISSION_REQUEST_MANAGE_PASS_SERVICE,"This API is allowed only SAMSUNG PASS");
        return AuthenticatorManager.setPreferredAuthenticator(mContext, aaid);
    }

    @Override
    public Intent settingOperation(Intent intent)
    {
        // The caller is checked by uid through LicenseHelper instead of enforceCallingPermission,
        // and a false result throws SecurityException before any setting is touched.
        if (!LicenseHelper.hasManagePermission(mContext, getCallingUid())) {
            throw new SecurityException("This API is allowed only SAMSUNG PASS");
        }
        return SettingHelper.settingOperation(mContext, intent);
    }

    @Override
    public byte[] sign(byte[] data)
    {
        mContext.enforceCallingPermission(PERMISSION_REQUEST_USE_PASS_SERVICE,"Need Permission [" + PERMISSION_REQUEST_USE_PASS_SERVICE + "]");
        LicenseHelper.checkLicense(mContext, "use_pass", getCallingUid());
        return AuthenticateManager.getInstance().sign(mContext, data, getCallingUid());
    }

    @Override
    public byte[] signEx(byte[] data, String aaid)
    {
        mContext.enforceCallingPermission(PERMISSION_REQUEST_USE_PASS_SERVICE,"Need Permission [" + PERMISSION_REQUEST_USE_PASS_SERVICE + "]");
        LicenseHelper.checkLicense(mContext, "use_pass", getCallingUid());
        // Same path as sign, but aaid is passed to the four-argument sign overload.
        return AuthenticateManager.getInstance().sign(mContext, data, getCallingUid(), aaid);
    }

    @Override
    public void signInOperation(Intent intent, c listener)
    {
        mContext.enforceCallingPermission(PERMISSION_REQUEST_MANAGE_PASS_SERVICE, "This API is allowed only SAMSUNG PASS");
        // The sign operation runs on the calling thread through run(), not on a new thread.
        new AccountSignOperation(mContext,intent,listener).run();
    }

    @Override
    public void startPassActivity(int activityType, String intentUri, c callback)
    {
        mContext.enforceCallingPermission(PERMISSION_REQUEST_USE_PASS_SERVICE,"Need Permission [" + PERMISSION_REQUEST_USE_PASS_SERVICE + "]");
        // No license check; the activity type and intent URI go straight to ActivityManager.
        ActivityManager.getInstance().startActivity(mContext, activityType, intentUri, callback);
    }

    @Override
    public void ticketOperation(int opCode, c listener, String ticketMessage) throws RemoteException {
        PSLog.i("Entry", "to");
        mContext.enforceCallingPermission(PERMISSION_REQUEST_USE_PASS_SERVICE,"Need Permission [" + PERMISSION_REQUEST_USE_PASS_SERVICE + "]");

        // operations 16 and 20 are restricted to the Pass application itself
        if (opCode == 16 || opCode == 20)
            mContext.enforceCallingPermission(PERMISSION_REQUEST_MANAGE_PASS_SERVICE,"This API is allowed only SAMSUNG PASS");

        // The permission and license checks sit outside the try, so their SecurityException
        // reaches the caller instead of the listener.
        LicenseHelper.checkLicense(mContext, "use_pass", getCallingUid());

        // IllegalArgumentException is reported as a result with code 70 and any other exception
        // with 255, each sent as JSON through listener.a; with a null listener the failure is only
        // logged.
        try {
            TicketManager.getInstance().executeOperation(mContext, getCallingUid(), opCode, listener, ticketMessage);
        } catch (IllegalArgumentException e) {
            PSLog.e("Entry", "executing to failed : " + e.getMessage());
            if(listener!=null) listener.a(TicketServiceResultArgs.newBuilder(70).build().toJson());
        } catch (Exception e) {
            PSLog.e("Entry", "executing to failed : " + e.getMessage());
            if(listener!=null) listener.a(TicketServiceResultArgs.newBuilder(255).build().toJson());
        }
    }

    @Override
    public void updateCertificate(c listener, String alias, byte[] certHash, String cmpGateway, byte[] tcParam)
    {
        mContext.enforceCallingPermission(PERMISSION_REQUEST_USE_PASS_SERVICE,"Need Permission [" + PERMISSION_REQUEST_USE_PASS_SERVICE + "]");
        LicenseHelper.checkLicense(mContext, "use_pass", getCallingUid());

        // As with revoke, the operation type comes from the CA code looked up from certHash, not
        // from an argument.
        OperationManagerFactory.makeCmpOperation(BaseUtil.getCaCode(certHash))
                .UpdateCertificate(mContext, listener, alias, certHash, cmpGateway, tcParam, getCallingUid())
                .execute();
    }

    @Override
    public boolean verify(byte[] signature, byte[] data)
    {
        mContext.enforceCallingPermission(PERMISSION_REQUEST_USE_PASS_SERVICE,"Need Permission [" + PERMISSION_REQUEST_USE_PASS_SERVICE + "]");
        LicenseHelper.checkLicense(mContext, "use_pass", getCallingUid());
        return true;
    }
}
