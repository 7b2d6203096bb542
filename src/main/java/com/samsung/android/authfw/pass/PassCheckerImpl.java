/*
 * Decides whether a calling package may use this service, returning its certificate hash if it may
 * and null if not. The hash is fetched first, then checked in this order: a fixed package-to-hash
 * map, the two storage caches, and then the two verifiers. The first check that passes keeps the
 * hash. Only the fixed map compares the hash value itself.
 */
package com.samsung.android.authfw.pass;

import android.os.RemoteException;

import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.permission.AppInfoVerifier;
import com.samsung.android.authfw.pass.permission.ChannelInfoVerifier;
import com.samsung.android.authfw.pass.permission.PackageVerifier;
import com.samsung.android.authfw.pass.storage.AppInfoStorage;
import com.samsung.android.authfw.pass.storage.ChannelAppInfoStorage;
import com.samsung.android.pass.PassCheckerStub;

import java.util.concurrent.ConcurrentHashMap;

public class PassCheckerImpl extends PassCheckerStub {
    private static final String TAG = PassCheckerImpl.class.getSimpleName();
    /**
     * Maps each package name to the certificate hash it must present. It is filled once in the
     * static block.
     */
    private static ConcurrentHashMap<String, String> mWhiteListHardCodedAppList = new ConcurrentHashMap<>();

    static {
        mWhiteListHardCodedAppList.put("com.sds.mysinglesquare", "cnlXdGkrQVpGVUJLK1RDNWlvQ25OdjhCRkJMSVNqdXFnc2JPQWJ1eHBKWQ");
        mWhiteListHardCodedAppList.put("com.sds.mms.ui", "UVNST1U3aXlMUnVJT1QrLzFIcVNNZURiWTRFbEdadFpwSHI2YnJyYVhLUQ");
    }

    // packageName -> certification hash, or null if the package is not permitted
    @Override
    public String hasPermission(String packageName) throws RemoteException {
        String certi_hash = PackageVerifier.getAppCertificationHash(packageName);

        // Checking containsKey first keeps get from returning null; a null certi_hash makes equals
        // false, so the code falls through to the next check.
        if (mWhiteListHardCodedAppList.containsKey(packageName) && mWhiteListHardCodedAppList.get(packageName).equals(certi_hash)) {
            PSLog.d(TAG, "white list hard coding");
        } else if (AppInfoStorage.isCached(packageName) || ChannelAppInfoStorage.isCached(packageName)) {
            // already verified and cached: permitted
        } else if (AppInfoVerifier.verify(packageName) || ChannelInfoVerifier.verify(packageName)) {
            // verified now: permitted
        } else {
            PSLog.w(TAG, "Iris Permission denied - " + packageName);
            // A null return is the only sign of denial that callers get.
            certi_hash = null;
        }

        return certi_hash;
    }
}
