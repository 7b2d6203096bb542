/*
 * Runs a bound service through which a caller can hand over a hashed password, which is then
 * passed on to another service. onCreate builds one PassHelperImpl stub and onBind returns it.
 * setHashedPassword first has isSamsungAccount check the calling uid: it resolves the uid's
 * packages with getPkgNameList and compares certificate hashes from getAppCertificationHash or
 * checkSignatures results. If the caller is accepted and the input is non-empty, a new
 * SamsungPassHelperServiceConnection binds to a fixed component, calls setHashedPassword on it
 * once and then unbinds.
 */
package com.samsung.android.authfw.pass.Account;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.pass.IPassHelper;
import com.samsung.android.pass.PassHelperStub;

import com.google.common.io.BaseEncoding;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PassHelper extends Service {
    private static final String TAG = "PassHelper";
    /**
     * Set once in onCreate and returned from every onBind, so all bound clients share this one
     * stub.
     */
    private PassHelperImpl mPassHelperImpl;

    public static String getTag() {
        return TAG;
    }

    public class PassHelperImpl extends PassHelperStub {
        /**
         * Two accepted values for the older account package, compared as whole strings against the
         * output of getAppCertificationHash(Context, String).
         */
        private static final String SA_CLIENT_APP_CERT_HASH = "cWo3b1JPL1U5dS9WM3ZIaDkzZkhRaCszdnE3dE5KZmMxNFBrdEdSSEFiRQ";
        private static final String SA_CLIENT_APP_CERT_HASH_DEBUG = "MUJEeUF3N0YwOUgxUjNWQXRnMnBlamRYaGhiRllXNGtNUHdSaHRlRjRQTQ";
        private static final String SA_CLIENT_NEW_PACKAGE_NAME = "com.samsung.android.mobileservice";
        private static final String SA_CLIENT_PACKAGE_NAME = "com.osp.app.signin";

        private PassHelperImpl() {
            // Registering the stub under its descriptor lets asInterface in the same process
            // return this object directly instead of a proxy.
            attachInterface(this, "com.samsung.android.pass.IPassHelper");
        }

        public String getAppCertificationHash(Context context, int uId) {
            // For a shared uid, getPackagesForUid returns several packages, but only the first
            // one's certificates are hashed.
            ArrayList<String> pkgList = getPkgNameList(context, uId);
            if (pkgList.size() == 0) {
                PSLog.e(PassHelper.getTag(), "pkg is empty for calling uid(" + uId + ")");
                // An empty string stands for "no package", so callers can compare the result
                // without a null check.
                return "";
            }
            if (pkgList.size() > 1) {
                PSLog.w(PassHelper.getTag(), "It use SharedUserId");
            }
            return getAppCertificationHash(context, pkgList.get(0));
        }

        public String getAppCertificationHash(Context context, String packageName) {
            // Each signature adds 43 bytes, the unpadded base64 of a 32-byte SHA-256 digest, so
            // one signature gives 43 bytes and the final base64url result is 58 characters.
            ByteBuffer buffer = ByteBuffer.allocate(1024);
            for (String str : getCallerId(context, packageName)) {
                buffer.put(str.getBytes(StandardCharsets.UTF_8));
            }
            // Only the bytes written so far are encoded, so the unused tail of the 1024-byte
            // buffer never reaches the result.
            return BaseEncoding.base64Url().omitPadding().encode(Arrays.copyOfRange(buffer.array(), 0, buffer.position()));
        }

        @SuppressLint("PackageManagerGetSignatures")
        private List<String> getCallerId(Context context, String packageName) {
            ArrayList<String> callerList = new ArrayList<>();
            PackageInfo packageInfo = null;
            try {
                // The flag has to make the package manager fill packageInfo.signatures, because
                // the loop below reads it; an unknown package returns an empty list, and the hash
                // of that list is an empty string.
                packageInfo = context.getPackageManager().getPackageInfo(packageName, 64);
            } catch (PackageManager.NameNotFoundException e) {
                PSLog.e(PassHelper.getTag(), "PackageManager.NameNotFoundException" + e.getMessage());
                return callerList;
            }
            for (Signature signature : packageInfo.signatures) {
                try {
                    // Each signature is hashed with its own digest; if SHA-256 is not available,
                    // that signature is logged and skipped rather than failing the whole list.
                    MessageDigest md = MessageDigest.getInstance("SHA-256");
                    md.update(signature.toByteArray());
                    callerList.add(BaseEncoding.base64().omitPadding().encode(md.digest()));
                } catch (NoSuchAlgorithmException e) {
                    PSLog.e(PassHelper.getTag(), "NoSuchAlgorithmException");
                }
            }
            return callerList;
        }

        @Override
        public boolean setHashedPassword(byte[] hashedPassword) {
            PSLog.w(PassHelper.getTag(), "setHashedPassword");
            // During an incoming binder transaction, Binder.getCallingUid gives the caller's uid,
            // so the caller check runs before the input is looked at.
            if (!isSamsungAccount(Binder.getCallingUid())) {
                PSLog.e(PassHelper.getTag(), "invalid package");
                return false;
            } else if (hashedPassword == null || hashedPassword.length <= 0) {
                PSLog.e(PassHelper.getTag(), "invalid input. hashed client pass = null or 0");
                return false;
            } else {
                PSLog.d(PassHelper.getTag(), "hashedPassword length : " + hashedPassword.length);
                // true means only that a bind was requested; the password is forwarded later in
                // onServiceConnected, so the return value does not confirm delivery.
                new SamsungPassHelperServiceConnection(PassHelper.this.getApplicationContext(), hashedPassword).bind();
                return true;
            }
        }

        private boolean isSamsungAccount(int i) {
            ArrayList<String> pkgNameList = getPkgNameList(PassHelper.this.getApplicationContext(), i);
            PackageManager packageManager = PassHelper.this.getApplicationContext().getPackageManager();
            // Whether the older package is present decides the branch; if it is present but fails
            // every test, the newer package is never considered.
            if (pkgNameList.contains("com.osp.app.signin")) {
                String hash = getAppCertificationHash(PassHelper.this.getApplicationContext(), "com.osp.app.signin");
                // Any one of three tests is enough: either expected hash, or checkSignatures
                // returning 0, which means the older package's signatures match this app's.
                if (SA_CLIENT_APP_CERT_HASH.equals(hash) || SA_CLIENT_APP_CERT_HASH_DEBUG.equals(hash) || packageManager.checkSignatures(PassHelper.this.getApplicationContext().getPackageName(), "com.osp.app.signin") == 0) {
                    PSLog.d(PassHelper.getTag(), "SA OV");
                    return true;
                }
            } else if (!pkgNameList.contains("com.samsung.android.mobileservice") || packageManager.checkSignatures(PassHelper.this.getApplicationContext().getPackageName(), "com.samsung.android.mobileservice") != 0) {
                PSLog.d(PassHelper.getTag(), "Not SA");
                return false;
            } else {
                PSLog.d(PassHelper.getTag(), "SA NV");
                return true;
            }
            // Reached only when the older package is present but none of its three tests passed.
            PSLog.d(PassHelper.getTag(), "Not SA");
            return false;
        }

        public ArrayList<String> getPkgNameList(Context context, int i) {
            // getPackagesForUid returns null for a uid with no packages; that becomes an empty
            // list, so callers can always call size or contains.
            String[] packageList = context.getPackageManager().getPackagesForUid(i);
            if (packageList != null) {
                return new ArrayList<>(Arrays.asList(packageList));
            }
            PSLog.e(PassHelper.getTag(), "packageList is null");
            return new ArrayList<>();
        }
    }

    public static class SamsungPassHelperServiceConnection implements ServiceConnection {
        private final Context mContext;
        private final byte[] mHashedPassword;
        /**
         * Set on connect and cleared on unbind, so unbindService runs at most once for each
         * connection object.
         */
        private boolean mIsConnected = false;

        public SamsungPassHelperServiceConnection(Context context, byte[] hashedPassword) {
            this.mContext = context;
            this.mHashedPassword = hashedPassword;
        }

        private void unbind() {
            if (this.mIsConnected) {
                PSLog.i(PassHelper.getTag(), "unbind");
                this.mContext.unbindService(this);
                this.mIsConnected = false;
            }
        }

        public void bind() {
            PSLog.i(PassHelper.getTag(), "bind");
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.samsung.android.samsungpass", "com.samsung.android.samsungpass.passservice.Account.PassHelper"));
            intent.setAction("com.samsung.android.pass.IPassHelper");
            // This object is passed as the callback, so the forwarding happens in
            // onServiceConnected and not here.
            this.mContext.bindService(intent, this, 1);
        }

        @Override // android.content.ServiceConnection
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            PSLog.i(PassHelper.getTag(), "connected");
            // The flag is set before the remote call so that the unbind at the end still runs when
            // the call throws.
            this.mIsConnected = true;
            try {
                IPassHelper iPassHelper = PassHelperStub.asInterface(iBinder);
                if (iPassHelper == null) {
                    // A null interface is turned into an exception so that the same catch logs it
                    // and falls through to unbind.
                    throw new NullPointerException("iPassHelper is null");
                }
                iPassHelper.setHashedPassword(this.mHashedPassword);
            } catch (NullPointerException | RemoteException e) {
                PSLog.e(PassHelper.getTag(), "RemoteException : " + e.getMessage());
            }
            // After one forwarding attempt, whether it worked or not, the connection is released,
            // so each instance serves a single password.
            unbind();
        }

        @Override // android.content.ServiceConnection
        public void onServiceDisconnected(ComponentName componentName) {
            PSLog.w(PassHelper.getTag(), "disconnected");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.mPassHelperImpl;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PSLog.i(TAG, "Start PassHelper");
        // The guard keeps the existing stub if onCreate runs again while the field is already set.
        if (this.mPassHelperImpl == null) {
            this.mPassHelperImpl = new PassHelperImpl();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Start requests do nothing here; every request returns the same fixed start-mode
        // constant.
        return 2;
    }
}
