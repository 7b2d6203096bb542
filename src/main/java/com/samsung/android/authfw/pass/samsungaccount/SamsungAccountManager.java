package com.samsung.android.authfw.pass.samsungaccount;

import android.accounts.AccountManager;
import android.content.Intent;
import android.text.TextUtils;

import com.samsung.android.authfw.common.CommonContext;
import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.pass.permission.PackageVerifier;
import com.samsung.android.authfw.pass.storage.SettingStorage;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * SamsungAccountManager
 *
 * Access token manager to refresh access token
 * this manager have to two logic to get access token
 */
public class SamsungAccountManager {
    public static final String TAG = SamsungAccountManager.class.getSimpleName();

    static final String SAMSUNG_ACCOUNT_PKG_NAME = "com.osp.app.signin";
    static final String BUNDLE_NAME_ADDITIONAL_DATA = "additional";
    static final String BUNDLE_NAME_EXPIRED_ACCESS_TOKEN = "expired_access_token";

    static final String CLIENT_SECRET = "";
    public static final String CLIENT_ID = "YOUR_CLIENT_ID";
    
    // Refresh every 1 day
    private static final int REFRESH_PERIOD = 24 * 60 * 60 * 1000;

    /**
     * Persisted flag read by isAuthTokenExpired. It is separate from the in-memory
     * mIsAccessTokenExpired.
     */
    private static final String SETTING_KEY_TOKEN_EXPIRED
            = SamsungAccountManager.class.getCanonicalName() + ".key_token_expired";
    private static final String SETTING_KEY_TOKEN_REFRESH_TIME
            = SamsungAccountManager.class.getCanonicalName() + ".key_token_refresh_time";
    private static final String SP_KEY_SAMSUNG_ACCOUNT_DATA
            = SamsungAccountManager.class.getCanonicalName() + ".samsung_account_data";

    private static SamsungAccountManager INSTANCE = null;

    /**
     * Listeners waiting on the one refresh in flight. Copy-on-write lets the callbacks iterate
     * while the refresh methods add to it.
     */
    private CopyOnWriteArrayList<SamsungAccountListener> mSamsungAccountListenerList =
            new CopyOnWriteArrayList<>();
    /**
     * In memory only, so it is false again in a new instance. A successful refresh clears it.
     */
    private boolean mIsAccessTokenExpired = false;
    private SignedSamsungAccount mSamsungAccount = null;

    public static synchronized SamsungAccountManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SamsungAccountManager();
        }
        return INSTANCE;
    }

    public static synchronized void reset() {
        // Drops the cached account, the in-memory expired flag and any waiting listeners. The
        // persisted settings stay.
        INSTANCE = new SamsungAccountManager();
    }

    public SignedSamsungAccount getStoredSamsungAccount() {
        // Parsed once and cached. A parse failure caches the empty account, so storage is not read
        // again until storeSamsungAccount.
        if (mSamsungAccount == null) {
            try {
                mSamsungAccount = SignedSamsungAccount.fromJson(
                        SettingStorage.getStringSettings(SP_KEY_SAMSUNG_ACCOUNT_DATA));
            } catch (IllegalArgumentException ignored) {
                CommonLog.w(TAG, "Samsung account is empty");
                mSamsungAccount = SignedSamsungAccount.getEmptyAccount();
            }
        }
        return mSamsungAccount;
    }

    public boolean isAuthTokenExpired() {
        return SettingStorage.getBooleanSettings(SETTING_KEY_TOKEN_EXPIRED);
    }

    /**
     * Checks Samsung Account access token valid. Token validation is based on the following process:
     *  1. If access token is empty or marked as expired, it will be expired.
     *  2. If Samsung account imei or cc is empty, it will be expired.
     *  3. If it is the time to refresh access token (YES), it will be expired.
     */
    public boolean isSamsungAccountAccessTokenExpired() {
        // REFRESH_PERIOD is 24 × 60 × 60 × 1000 = 86,400,000 ms, well inside int range. Once more
        // than that has passed since the last store, the token counts as expired. An empty token,
        // IMEI or cc, or the in-memory flag, also makes it expired.
        if (!(System.currentTimeMillis() - SettingStorage.getLongSettings(SETTING_KEY_TOKEN_REFRESH_TIME) > REFRESH_PERIOD)
                && !TextUtils.isEmpty(getStoredSamsungAccount().getAccessToken())
                && !TextUtils.isEmpty(getStoredSamsungAccount().getDeviceIMEI())
                && !TextUtils.isEmpty(getStoredSamsungAccount().getCc())
                && !mIsAccessTokenExpired) {
            return false;
        }
        CommonLog.w(TAG, "Samsung account access token is expired");
        return true;
    }

    /**
     * Checks Samsung account is signed in or not basically.
     *
     * @return true when samsung account is signed in.
     */
    public boolean isSamsungAccountSignedIn() {
        AccountManager ga = AccountManager.get(CommonContext.get());
        if (ga == null) {
            CommonLog.w(TAG, "ga is null");
            return false;
        }
        return ga.getAccountsByType(SamsungAccountManager.SAMSUNG_ACCOUNT_PKG_NAME).length > 0;
    }

    /**
     * It is the case when samsung account is signed in, auth token is expired and the
     * package list for the given value contains Samsung Internet or Samsung Pass autofill.
     */
    public boolean isSamsungAccountTokenExpired(int authFwLicenseStatus) {
        // Returns true only when all three hold: signed in, the persisted flag set, and the
        // package list for the status naming one of the two packages.
        if (!isSamsungAccountSignedIn()) {
            CommonLog.w(TAG, "Samsung account is empty");
            return false;
        }

        if (!isAuthTokenExpired()) {
            return false;
        }

        if (PackageVerifier.getPkgNameList(authFwLicenseStatus).contains("com.sec.android.app.sbrowser") ||
                PackageVerifier.getPkgNameList(authFwLicenseStatus).contains("com.samsung.android.samsungpassautofill")) {
            CommonLog.w(TAG, "Samsung account auth token is expired");
            return true;
        }

        return false;
    }

    public void onError(String errorCode) {
        // The waiting listeners are taken and the list emptied together, then each is told once,
        // so the next refresh call starts a new request.
        CopyOnWriteArrayList<SamsungAccountListener> listeners;
        synchronized (this) {
            listeners = new CopyOnWriteArrayList<>(mSamsungAccountListenerList);
            mSamsungAccountListenerList.clear();
        }
        for (SamsungAccountListener samsungAccountListener : listeners) {
            samsungAccountListener.onError(errorCode);
        }
    }

    public void onRefreshSuccess(SignedSamsungAccount saData) {
        // Clears both flags: the in-memory one here and the persisted one inside
        // storeSamsungAccount.
        mIsAccessTokenExpired = false;
        storeSamsungAccount(saData);
        CopyOnWriteArrayList<SamsungAccountListener> listeners;
        synchronized (this) {
            listeners = new CopyOnWriteArrayList<>(mSamsungAccountListenerList);
            mSamsungAccountListenerList.clear();
        }
        for (SamsungAccountListener samsungAccountListener : listeners) {
            samsungAccountListener.onSuccess();
        }
    }

    /**
     * method to refresh Samsung account access token by activity
     */
    public synchronized void refreshAccessTokenByActivity(SamsungAccountListener samsungAccountListener) {

        // Only the first caller starts the activity; later callers wait on the same result. The
        // list is shared with the service path, so a request already in flight by either path is
        // joined.
        if (mSamsungAccountListenerList.isEmpty()) {
            Intent intentToS = new Intent(
                    CommonContext.get(), SamsungAccountHelperActivity.class);
            intentToS.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

            CommonContext.get().startActivity(intentToS);
        }
        mSamsungAccountListenerList.add(samsungAccountListener);
    }

    /**
     * method to refresh Samsung Account token by service
     */
    public synchronized void refreshAccessTokenByService(SamsungAccountListener samsungAccountListener) {

        // Same rule as the activity path: only an empty list starts a bind.
        if (mSamsungAccountListenerList.isEmpty()) {
            // Request Access Token
            SamsungAccountBinder.getInstance().getAccessToken();
        }
        mSamsungAccountListenerList.add(samsungAccountListener);
    }

    public void setAccessTokenExpired(boolean isAccessTokenExpired) {
        this.mIsAccessTokenExpired = isAccessTokenExpired;
    }

    public void setAuthTokenExpired() {
        // Only sets the persisted flag; storeSamsungAccount is what clears it.
        SettingStorage.setSettings(SETTING_KEY_TOKEN_EXPIRED, true);
    }

    public void storeSamsungAccount(SignedSamsungAccount saData) {
        mSamsungAccount = saData;
        // Also clears the persisted expired flag and stamps the refresh time, which restarts the
        // REFRESH_PERIOD window.
        SettingStorage.setSettings(SP_KEY_SAMSUNG_ACCOUNT_DATA, saData.toJson());
        SettingStorage.setSettings(SETTING_KEY_TOKEN_EXPIRED, false);
        SettingStorage.setSettings(SETTING_KEY_TOKEN_REFRESH_TIME, System.currentTimeMillis());
    }

    /**
     * Interface to listen if it succeeds to refresh access token or not
     * it handles data with error code
     */
    public interface SamsungAccountListener {

        void onSuccess();

        void onError(String errorCode);
    }
}
