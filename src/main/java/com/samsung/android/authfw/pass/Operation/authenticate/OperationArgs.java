/*
 * Holds the arguments of one authentication operation. The caller identity and service identifiers
 * are fixed at construction; the Samsung event id, the returned UAF request, the FIDO tokens and
 * the wrapped data are filled in as the flow advances. Every constructor looks up the app
 * certificate hash from the calling uid and starts the mutable fields at empty or null. The
 * verification type has two stages: a pre type set at construction and a post type set later by
 * setUserVerificationType or setWrappedData. getVerificationType returns the post type once it is
 * non-empty.
 */
package com.samsung.android.authfw.pass.Operation.authenticate;

import android.content.Context;
import android.support.v4.media.session.Checks;
import android.text.TextUtils;

import com.samsung.android.authfw.client.sdk.ReturnUafRequest;
import com.samsung.android.authfw.pass.PassInjection;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.common.args.AuthenticateArgs;
import com.samsung.android.authfw.pass.common.args.ChannelAuthenticateArgs;
import com.samsung.android.authfw.pass.permission.PackageVerifier;
import com.samsung.android.authfw.pass.service.FidoAuthenticateArgs;

public class OperationArgs {
    private static final String TAG = "OperationArgs";

    /**
     * Replaces an empty biz code in the AuthenticateArgs-based constructors, and is always used by
     * the FidoAuthenticateArgs constructor.
     */
    private static final String TEMP_BIZ_CODE = "000";
    private final String mAdditionalData;
    private final String mAppCertHash;
    private final String mAppId;
    private final String mAppVer;
    private final int mCallingUid;
    /**
     * The three token arrays stay null until their setters run. The setters store the array
     * reference they are given.
     */
    private byte[] mFidoAuthAuthToken;
    private byte[] mFidoAuthAuthTokenSignature;
    private byte[] mFidoAuthVerifyToken;
    /**
     * Starts as "" in every constructor and takes priority over the pre type in
     * getVerificationType once it is set.
     */
    private String mPostUserVerificationType;
    private String mPreUserVerificationType;
    private String mSamsungEventId;
    private final String mSvcBizCode;
    private final String mSvcEventId;
    private final String mSvcUserId;
    private byte[] mWrappedData;

    private ReturnUafRequest mReturnUafRequest;

    private String getAppCertHash(int callingUid) {
        // Packages are resolved through the application context. When several packages share the
        // uid, only the first one listed is hashed.
        String[] packageNameList = PassInjection.getAppContext().getPackageManager().getPackagesForUid(callingUid);

        Checks.checkArgument(packageNameList != null, "packageNameList is null");

        return PackageVerifier.getAppCertificationHash(packageNameList[0]);
    }

    public String getAppCertHash() {
        return mAppCertHash;
    }

    /**
     * An empty biz code becomes "000" and an empty authenticator becomes "None"; for example,
     * authenticator "" gives a pre type of "None". All other values are copied as given.
     */
    public OperationArgs(int callingUid, AuthenticateArgs authenticateArgs) {
        mSamsungEventId = "";
        mReturnUafRequest = null;
        mWrappedData = null;
        mFidoAuthAuthToken = null;
        mFidoAuthAuthTokenSignature = null;
        mFidoAuthVerifyToken = null;

        this.mCallingUid = callingUid;
        this.mAppId = authenticateArgs.getAppId();
        this.mAppVer = authenticateArgs.getAppVer();
        this.mAppCertHash = getAppCertHash(callingUid);
        this.mSvcUserId = authenticateArgs.getSvcUserId();
        this.mSvcEventId = authenticateArgs.getSvcEventId();
        this.mSvcBizCode = TextUtils.isEmpty(authenticateArgs.getSvcBizCode()) ? TEMP_BIZ_CODE : authenticateArgs.getSvcBizCode();
        this.mPreUserVerificationType = TextUtils.isEmpty(authenticateArgs.getAuthenticator()) ? "None" : authenticateArgs.getAuthenticator();
        this.mPostUserVerificationType = "";
        this.mAdditionalData = authenticateArgs.getAdditionalData();
    }

    public OperationArgs(int callingUid, ChannelAuthenticateArgs channelAuthenticateArgs) {
        // Unwraps the inner AuthenticateArgs and applies the same defaults as the AuthenticateArgs
        // constructor.
        AuthenticateArgs authenticateArgs = channelAuthenticateArgs.getAuthenticateArgs();

        mSamsungEventId = "";
        mReturnUafRequest = null;
        mWrappedData = null;
        mFidoAuthAuthToken = null;
        mFidoAuthAuthTokenSignature = null;
        mFidoAuthVerifyToken = null;

        this.mCallingUid = callingUid;
        this.mAppId = authenticateArgs.getAppId();
        this.mAppVer = authenticateArgs.getAppVer();
        this.mAppCertHash = getAppCertHash(callingUid);
        this.mSvcUserId = authenticateArgs.getSvcUserId();
        this.mSvcEventId = authenticateArgs.getSvcEventId();
        this.mSvcBizCode = TextUtils.isEmpty(authenticateArgs.getSvcBizCode()) ? TEMP_BIZ_CODE : authenticateArgs.getSvcBizCode();
        this.mPreUserVerificationType = TextUtils.isEmpty(authenticateArgs.getAuthenticator()) ? "None" : authenticateArgs.getAuthenticator();
        this.mPostUserVerificationType = "";
        this.mAdditionalData = authenticateArgs.getAdditionalData();
    }

    /**
     * Copies every value without defaults, so the caller must supply the biz code and pre type
     * itself; MaciOperationArgs, for instance, passes "" and "None".
     */
    public OperationArgs(int callingUid, String appId, String appVer, String svcUserId, String svcEventId, String svcBizCode, String preUserVerificationType, String additionalData) {
        mSamsungEventId = "";
        mReturnUafRequest = null;
        mWrappedData = null;
        mFidoAuthAuthToken = null;
        mFidoAuthAuthTokenSignature = null;
        mFidoAuthVerifyToken = null;

        this.mCallingUid = callingUid;
        this.mAppId = appId;
        this.mAppVer = appVer;
        this.mAppCertHash = getAppCertHash(callingUid);
        this.mSvcUserId = svcUserId;
        this.mSvcEventId = svcEventId;
        this.mSvcBizCode = svcBizCode;
        this.mPreUserVerificationType = preUserVerificationType;
        this.mPostUserVerificationType = "";
        this.mAdditionalData = additionalData;
    }

    /** The web, push and TID arguments pass their context too; the caller's packages come from the uid. */
    public OperationArgs(Context context, int callingUid, String appId, String appVer, String svcUserId, String svcEventId, String svcBizCode, String preUserVerificationType, String additionalData) {
        // Delegates with the context left unused; the certificate hash is still looked up through
        // the application context.
        this(callingUid, appId, appVer, svcUserId, svcEventId, svcBizCode, preUserVerificationType, additionalData);
    }

    /**
     * Null or empty user and event ids become "", and the biz code is always "000". The Samsung
     * event id is taken from the arguments, replacing the "" set first.
     */
    public OperationArgs(int callingUid, FidoAuthenticateArgs args) {
        mSamsungEventId = "";
        mReturnUafRequest = null;
        mWrappedData = null;
        mFidoAuthAuthToken = null;
        mFidoAuthAuthTokenSignature = null;
        mFidoAuthVerifyToken = null;

        this.mCallingUid = callingUid;
        this.mAppId = args.getAppId();
        this.mAppVer = args.getAppVer();
        this.mAppCertHash = getAppCertHash(callingUid);
        this.mSvcUserId = TextUtils.isEmpty(args.getSvcUserId()) ? "" : args.getSvcUserId();
        this.mSvcEventId = TextUtils.isEmpty(args.getSvcEventId()) ? "" : args.getSvcEventId();
        this.mSvcBizCode = TEMP_BIZ_CODE;
        this.mPreUserVerificationType = TextUtils.isEmpty(args.getAuthenticator()) ? "None" : args.getAuthenticator();
        this.mPostUserVerificationType = "";
        this.mAdditionalData = args.getAdditionalData();
        this.mSamsungEventId = args.getSamsungEventId();
    }

    public String getAdditionalData() {
        return this.mAdditionalData;
    }

    public String getAppId() {
        return this.mAppId;
    }

    public String getAppVer() {
        return this.mAppVer;
    }

    public int getCallingUid() {
        return this.mCallingUid;
    }

    public byte[] getFidoAuthAuthToken() {
        return this.mFidoAuthAuthToken;
    }

    public byte[] getFidoAuthAuthTokenSignature() {
        return this.mFidoAuthAuthTokenSignature;
    }

    public byte[] getFidoAuthVerifyToken() {
        return mFidoAuthVerifyToken;
    }

    public ReturnUafRequest getReturnUafRequest() {
        return mReturnUafRequest;
    }

    public String getSamsungEventId() {
        return mSamsungEventId;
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

    /** The partner whose keys these are: the calling app, unless a web partner group stands for it. */
    public String getPartnerGroupId() {
        // Here the value is always the app id, unchanged.
        return mAppId;
    }

    public String getTag() {
        return TAG;
    }

    /**
     * Example: with pre type "None", a call to setWrappedData(null) on an empty post type sets it
     * to "Fingerprint", which is then returned instead of "None".
     */
    public String getVerificationType() {
        if(mPostUserVerificationType.isEmpty()){
            return mPreUserVerificationType;
        }
        return mPostUserVerificationType;
    }

    public byte[] getWrappedData() {
        return mWrappedData;
    }

    public void setFidoAuthAuthToken(byte[] fidoAuthAuthToken) {
        this.mFidoAuthAuthToken = fidoAuthAuthToken;
    }

    public void setFidoAuthAuthTokenSignature(byte[] fidoAuthAuthTokenSignature) {
        this.mFidoAuthAuthTokenSignature = fidoAuthAuthTokenSignature;
    }

    public void setFidoAuthVerifyToken(byte[] fidoAuthVerifyToken) {
        mFidoAuthVerifyToken = fidoAuthVerifyToken;
    }

    /**
     * Stores the value without the AuthenticatorType check that setUserVerificationType applies.
     * It only affects getVerificationType while the post type is still empty.
     */
    public void setPreUserVerificationType(String userVerificationType) {
        mPreUserVerificationType = userVerificationType;
    }

    public void setReturnUafRequest(ReturnUafRequest asmRequest) {
        mReturnUafRequest = asmRequest;
    }

    public void setSamsungEventId(String samsungEventId) {
        mSamsungEventId = samsungEventId;
    }

    public void setUserVerificationType(String verificationType) {
        // Rejects names that AuthenticatorType does not contain. An accepted value overrides the
        // pre type from then on.
        Checks.checkArgument("verificationType is invalid", AuthenticatorType.contains(verificationType));
        mPostUserVerificationType = verificationType;
    }

    /**
     * Sets the wrapped data, inferring the post verification type when none has been set yet.
     */
    public void setWrappedData(byte[] wrappedData) {
        // Infers the type only when none is set: non-null data means "Iris" and null means
        // "Fingerprint".
        if (mPostUserVerificationType.isEmpty()) {
            if (wrappedData != null) {
                mPostUserVerificationType = "Iris";
            } else {
                mPostUserVerificationType = "Fingerprint";
            }
        }

        // For every type except "Fingerprint", null is replaced by an empty array. Example: with
        // post type "Iris", setWrappedData(null) stores byte[0], while with "Fingerprint" it
        // stores null.
        if (!"Fingerprint".equals(mPostUserVerificationType)) {
            if (wrappedData == null) {
                wrappedData = new byte[0];
            }
        }

        mWrappedData = wrappedData;
    }
}
