/*
 * Stores and looks up key records in KeyInfoDBOperation, keyed by app group id, app certificate
 * hash, service user id and authenticator type. Overloads taking a certification token or
 * operation arguments first resolve the app id through AppInfoStorage to get the group id and
 * hash, and give null or false when the app is not whitelisted. All public methods are static
 * synchronized on the class.
 */
package com.samsung.android.authfw.pass.storage;

import com.samsung.android.authfw.pass.Operation.authenticate.OperationArgs;
import com.samsung.android.authfw.pass.authentication.partner.CertificationToken;
import com.samsung.android.authfw.pass.common.args.AuthenticateArgs;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.common.utils.Encoding;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.pass.net.message.WhiteListAppInfo;
import com.samsung.android.authfw.pass.storage.db.KeyInfo;
import com.samsung.android.authfw.pass.storage.db.KeyInfoDBOperation;
import com.google.common.base.Preconditions;

public class KeyInfoStorage {
    /**
     * Log lines from this class carry AppInfoStorage's simple name as their tag.
     */
    private static final String TAG = AppInfoStorage.class.getSimpleName();

    public static synchronized KeyInfo get(String appGroupId, String appCertHash, String svcUserId, String authType) {
        KeyInfo search;
        synchronized (KeyInfoStorage.class) {
            // Direct form for callers that already hold the group id and hash; no whitelist check
            // is made.
            search = getKeyInfoDBOperation().search(new KeyInfo(appGroupId, appCertHash, svcUserId, authType));
        }
        return search;
    }

    public static synchronized boolean update(KeyInfo ki) {
        boolean update;
        synchronized (KeyInfoStorage.class) {
            update = getKeyInfoDBOperation().update(ki);
        }
        return update;
    }

    public static synchronized KeyInfo get(CertificationToken certTk) {
        // The token's verification type is turned into its string form with
        // AuthenticatorType.stringValueOf before the lookup.
        return get(certTk.getAppId(), certTk.getSvcUserId(), AuthenticatorType.stringValueOf(certTk.getVerificationType()));
    }

    /**
     * The signature and DSV helpers' form: the calling uid's pending operation names the app, the
     * service user and the verification type.
     */
    public static synchronized KeyInfo get(int callingUid, OperationArgs args) {
        return get(args.getAppId(), args.getSvcUserId(), args.getVerificationType());
    }

    public static synchronized KeyInfo get(int callingUid, AuthenticateArgs args) {
        // AuthenticateArgs supplies the authenticator string directly as the type.
        return get(args.getAppId(), args.getSvcUserId(), args.getAuthenticator());
    }

    /**
     * Not synchronized itself, but every caller is a static synchronized method, so it runs under
     * the class lock. A non-whitelisted app makes checkState throw IllegalStateException, which is
     * caught, logged as a warning and turned into null.
     */
    private static KeyInfo get(String appId, String svcUserId, String AutheticatorType) {
        try {
            WhiteListAppInfo appInfo = AppInfoStorage.get(appId);
            Preconditions.checkState(appInfo != null, "package is not permitted");
            return getKeyInfoDBOperation().search(new KeyInfo(appInfo.getAppGroupId(), appInfo.getAppCertHash(), svcUserId, AutheticatorType));
        } catch (IllegalStateException e) {
            PSLog.w(TAG, "get: " + e.getMessage());
            return null;
        }
    }

    private static KeyInfoDBOperation getKeyInfoDBOperation() {
        return KeyInfoDBOperation.getInstance();
    }

    public static synchronized boolean insert(KeyInfo keyInfo) {
        boolean add;
        synchronized (KeyInfoStorage.class) {
            add = getKeyInfoDBOperation().add(keyInfo);
        }
        return add;
    }

    public static synchronized boolean remove(KeyInfo ki) {
        boolean delete;
        synchronized (KeyInfoStorage.class) {
            PSLog.v(TAG, "keyInfo : " + ki);
            delete = getKeyInfoDBOperation().delete(ki);
        }
        return delete;
    }

    public static synchronized boolean update(CertificationToken certTk, byte[] authToken) {
        return update(certTk.getAppId(), certTk.getSvcUserId(), AuthenticatorType.stringValueOf(certTk.getVerificationType()), authToken);
    }

    public static synchronized boolean update(OperationArgs args, byte[] authToken) {
        return update(args.getAppId(), args.getSvcUserId(), args.getVerificationType(), authToken);
    }

    /**
     * Builds a KeyInfo from the lookup fields plus, only when authToken is non-null, its Base64
     * text; a null token leaves the auth token unset. The nested call to the public update takes
     * the class lock again, which is allowed because Java monitors are reentrant. A
     * non-whitelisted app yields false after a logged warning.
     */
    private static boolean update(String appId, String svcUserId, String AutheticatorType, byte[] authToken) {
        boolean update;
        synchronized (KeyInfoStorage.class) {
            try {
                WhiteListAppInfo appInfo = AppInfoStorage.get(appId);
                Preconditions.checkState(appInfo != null, "package is not permitted");
                KeyInfo keyInfo = new KeyInfo(appInfo.getAppGroupId(), appInfo.getAppCertHash(), svcUserId, AutheticatorType);
                if (authToken != null) {
                    keyInfo.setAuthToken(Encoding.Base64.encode(authToken));
                }
                update = update(keyInfo);
            } catch (IllegalStateException e) {
                PSLog.w(TAG, "update: " + e.getMessage());
                update = false;
            }
        }
        return update;
    }

    public static synchronized boolean removeAll() {
        boolean deleteAll;
        synchronized (KeyInfoStorage.class) {
            deleteAll = getKeyInfoDBOperation().deleteAll();
        }
        return deleteAll;
    }
}
