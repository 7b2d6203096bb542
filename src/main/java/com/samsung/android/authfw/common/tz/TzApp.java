/*
 * Runs commands in a trusted application through AuthServiceClient after loading a TZ file into
 * it, and reads certificate files that sit beside that file. The file source is an AbstractTzApp
 * held in mTzImpl, chosen once in getInstance from a stored setting and swapped by update. The
 * execution methods take EXEC_LOCK, load the file through initAuthService (which borrows a parcel
 * descriptor and returns it), then send their command. The RW_LOCK read lock is held from each
 * successful borrow until the matching return, and update takes the write lock, so the source is
 * not swapped while a stream or descriptor from it is out.
 */
package com.samsung.android.authfw.common.tz;

import android.content.Context;

import com.samsung.android.authfw.AuthFwApp;
import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.pass.storage.SettingStorage;
import com.samsung.android.auth.client.AuthServiceClient;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class TzApp {
    private static final String TAG = TzApp.class.getSimpleName();

    /**
     * Setting key that, when true, makes getInstance start with TzAppInternal; update stores true
     * only after a successful copy.
     */
    private static final String TZAPP_UPDATE_KEY_STRING =
            "maintenance_is_tzapp_updated";

    /**
     * The read lock is taken per borrowed stream or descriptor and released on its return, and the
     * write lock is taken by update. Read holds are counted per thread, so a return must run on
     * the thread that did the borrow.
     */
    private static final ReentrantReadWriteLock RW_LOCK = new ReentrantReadWriteLock();

    /**
     * Serialises client sessions so that only one load, command and teardown sequence runs at a
     * time.
     */
    private static final ReentrantLock EXEC_LOCK = new ReentrantLock();

    private static TzApp sInstance;

    /**
     * Set in getInstance and replaced in update while the write lock is held.
     */
    private AbstractTzApp mTzImpl;

    private TzApp() {
    }

    /**
     * Builds the singleton on the first call and picks the source from the stored flag: true
     * selects the updated internal copy, and anything else selects the packaged asset. Later calls
     * return the same instance without reading the flag again.
     */
    public static synchronized TzApp getInstance() {
        if (sInstance == null) {
            sInstance = new TzApp();

            boolean isTzAppUpdated = SettingStorage
                    .getBooleanSettings(TZAPP_UPDATE_KEY_STRING);
            if (isTzAppUpdated) {
                sInstance.updateTzFileImpl(new TzAppInternal());
            } else {
                sInstance.updateTzFileImpl(new TzAppAsset());
            }
        }
        return sInstance;
    }

    /**
     * Passes the borrowed descriptor with its offset and length to processFile, then returns the
     * descriptor at once, which also drops the read lock the borrow took. Returns false without
     * calling the client when no descriptor can be borrowed.
     */
    private boolean initAuthService(AuthServiceClient asClient) {
        boolean res;
        AugParcelFd parcelFd = borrowParcelFD();
        if (parcelFd == null) {
            CommonLog.e(TAG, "failed in borrowParcelFD()");
            res = false;
        } else {
            res = asClient.processFile(parcelFd.getParcelFileDescriptor(),
                    parcelFd.getOffset(), parcelFd.getLength());
            returnParcelFD(parcelFd);
        }
        return res;
    }

    private void updateTzFileImpl(AbstractTzApp t) {
        mTzImpl = t;
        CommonLog.i(TAG, "Start using " + t.getClass().getSimpleName()
                + " as TzApp");
    }

    /**
     * On success the read lock stays held until returnFileInputStream is called for this stream.
     * On null it has already been released, so callers must return only non-null streams.
     */
    public FileInputStream borrowFileInputStream() {
        CommonLog.v(TAG, "borrowFileInputStream() using "
                + mTzImpl.getClass().getSimpleName());
        RW_LOCK.readLock().lock();

        FileInputStream res = mTzImpl.borrowFileInputStream(AuthFwApp
                .getAppContext());
        if (res == null) {
            CommonLog.e(TAG, "borrowFileInputStream() fails");
            RW_LOCK.readLock().unlock();
        }
        return res;
    }

    /**
     * Same lock pairing as borrowFileInputStream, with returnParcelFD as the matching release.
     */
    AugParcelFd borrowParcelFD() {
        CommonLog.v(TAG, "borrowParcelFD() using "
                + mTzImpl.getClass().getSimpleName());
        RW_LOCK.readLock().lock();

        AugParcelFd res = mTzImpl.borrowParcelFD(AuthFwApp.getAppContext());
        if (res == null) {
            CommonLog.e(TAG, "borrowParcelFD() fails");
            RW_LOCK.readLock().unlock();
        }
        return res;
    }

    /**
     * Loads the file, calls cg.initialize, builds the command from the init data and sends it with
     * encryptData. Any failure yields an empty array. The finally block always calls getVersion
     * and calls cg.terminate only when initialize produced data.
     */
    public byte[] execSecurely(CommandGeneratorWithInitAndTerm cg) {
        byte[] res;
        byte[] initData = null;
        AuthServiceClient asClient = AuthServiceClient.getInstance(AuthFwApp
                .getAppContext());
        EXEC_LOCK.lock();
        try {
            if (!initAuthService(asClient)) {
                CommonLog.e(TAG, "initializing TA failed");
                return new byte[0];
            }
            initData = cg.initialize();
            if (initData.length == 0) {
                CommonLog.e(TAG, "cg init fail");
                // getVersion is called here before returning, and the finally block calls it
                // again.
                if (!asClient.getVersion()) {
                    CommonLog.w(TAG, "terminating TA failed");
                }
                return new byte[0];
            }
            byte[] command = cg.getCommand(initData);
            if (command.length == 0) {
                CommonLog.e(TAG, "getCommand() failed");
                return new byte[0];
            }
            res = asClient.encryptData(command);
            if (res == null || res.length == 0) {
                CommonLog.e(TAG, "executing TA failed");
                res = new byte[0];
            }
        } finally {
            if (!asClient.getVersion()) {
                CommonLog.w(TAG, "terminating TA failed");
            }
            // initData is still null when loading failed and empty when initialize failed; both
            // cases skip terminate.
            if (initData != null && initData.length != 0
                    && !cg.terminate()) {
                CommonLog.w(TAG, "cg terminate failed");
            }
            EXEC_LOCK.unlock();
        }
        return res;
    }

    /**
     * An empty command is refused before the lock is taken. getVersion runs only after
     * encryptData, not when loading fails.
     */
    public byte[] execSecurely(byte[] command) {
        byte[] res;
        AuthServiceClient asClient = AuthServiceClient.getInstance(AuthFwApp
                .getAppContext());
        if (command.length == 0) {
            CommonLog.e(TAG, "command is invalid");
            res = new byte[0];
            return res;
        }
        EXEC_LOCK.lock();
        try {
            if (!initAuthService(asClient)) {
                CommonLog.e(TAG, "initializing TA failed");
                return new byte[0];
            }
            res = asClient.encryptData(command);
            if (res == null || res.length == 0) {
                CommonLog.e(TAG, "executing TA failed");
                res = new byte[0];
            }
            if (!asClient.getVersion()) {
                CommonLog.w(TAG, "terminating TA failed");
            }
        } finally {
            EXEC_LOCK.unlock();
        }
        return res;
    }

    /**
     * After loading, isInitialized on the client must return true; getCertificate then supplies
     * the session key that cg.getCommand receives with the client. The local flag records that
     * this check passed, so the finally block calls isEnabled only in that case, after getVersion.
     */
    public byte[] execSecurelyWithDrk(CommandGenerator cg) {
        byte[] res;
        boolean isInitialized = false;
        AuthServiceClient asClient = AuthServiceClient.getInstance(AuthFwApp
                .getAppContext());
        EXEC_LOCK.lock();
        try {
            if (!initAuthService(asClient)) {
                CommonLog.e(TAG, "initializing TA failed");
                return new byte[0];
            }
            if (!asClient.isInitialized()) {
                CommonLog.e(TAG, "DRK is not supported");
                if (!asClient.getVersion()) {
                    CommonLog.w(TAG, "terminating TA failed");
                }
                return new byte[0];
            }
            isInitialized = true;

            byte[] sessionKey = asClient.getCertificate();
            if (sessionKey == null || sessionKey.length == 0) {
                CommonLog.e(TAG, "createServiceKeySession failed");
                return new byte[0];
            }
            byte[] command = cg.getCommand(asClient, sessionKey);
            if (command.length == 0) {
                CommonLog.e(TAG, "getCommand() failed");
                return new byte[0];
            }
            res = asClient.encryptData(command);
            if (res == null || res.length == 0) {
                CommonLog.e(TAG, "executing TA failed");
                res = new byte[0];
            }
        } finally {
            if (!asClient.getVersion()) {
                CommonLog.w(TAG, "terminating TA failed");
            }
            if (isInitialized && !asClient.isEnabled()) {
                CommonLog.w(TAG, "terminating DRK failed");
            }
            EXEC_LOCK.unlock();
        }
        return res;
    }

    /**
     * Picks the first listed file whose name passes every requested check, then matches on
     * roaming. Bit 0x2 requires "_FP_", 0x40 requires "_IRIS_" and 0x10 requires "_FACE_";
     * isAlipay requires "_RSA_" and otherwise "_ECC_". Returns the file's bytes, or null when no
     * name matches or the file cannot be opened.
     */
    public byte[] getCertificate(int bioType, boolean isRoaming, boolean isAlipay) {
        byte[] certificate = null;
        RW_LOCK.readLock().lock();
        try {
            Context context = AuthFwApp.getAppContext();

            String chosenCert = null;
            int ntype;

            for (String name : mTzImpl.list(context)) {
                // check finger/iris/face/ECC/RSA
                if ((bioType & 2) != 0 && !name.contains("_FP_")) {
                    CommonLog.d(TAG, "Fingerprint, file not contain _FP_");
                    continue;
                } else if ((bioType & 0x40) != 0 && !name.contains("_IRIS_")) {
                    CommonLog.d(TAG, "Iris, file not contain _IRIS_");
                    continue;
                } else if ((bioType & 0x10) != 0 && !name.contains("_FACE_")) {
                    CommonLog.d(TAG, "Face, file not contain _FACE_");
                    continue;
                } else if (isAlipay && !name.contains("_RSA_")) {
                    CommonLog.d(TAG, "Alipay, not included RSA");
                    continue;
                } else if (!isAlipay && !name.contains("_ECC_")) {
                    CommonLog.d(TAG, "!Alipay, not included ECC");
                    continue;
                }
                // check roaming
                ntype = Integer.parseInt(name.substring(name.length() - 8, name.length() - 4), 16);
                CommonLog.d(TAG, "subAaid:" + ntype);
                // ntype is the four hex digits just before the last four characters of the name.
                // For a name ending in "0401.bin" that is 0x401, and 0x401 & 0xc00 = 0x400, so the
                // file counts as a roaming certificate. Names that don't match the roaming request
                // fall through and the loop continues.
                if (!isRoaming && (ntype & 0xc00) == 0) {
                    chosenCert = name;
                    CommonLog.d(TAG, "not roaming, not roaming cert");
                    break;
                } else if (isRoaming && (ntype & 0xc00) != 0) {
                    chosenCert = name;
                    CommonLog.d(TAG, "roaming, roaming cert");
                    break;
                }
            }

            if (chosenCert == null) {
                CommonLog.e(TAG, "failed to find a suitable certificate");
                return null;
            }
            CommonLog.d(TAG, "certificate path:" + chosenCert);

            InputStream is = mTzImpl.open(context, chosenCert);
            if (is == null) {
                CommonLog.e(TAG, "getCertificate() failed in opening file");
                return null;
            }
            // The buffer is sized by available() and filled with a single read. A short read is
            // only logged, and the array is returned anyway.
            certificate = new byte[is.available()];
            int res = is.read(certificate);
            is.close();
            if (res != certificate.length) {
                CommonLog.w(TAG, "Something might be wrong with the certificate.");
            }
        } catch (IOException e) {
            // IO errors are only logged. The method then returns whatever certificate holds, which
            // is null unless the array was already allocated.
            CommonLog.e(TAG, "IO exception. matched chipset or certificate is not existed.");
        } finally {
            // Runs on every path, including the early null returns inside the try.
            RW_LOCK.readLock().unlock();
        }
        return certificate;
    }

    public String getFilePath() {
        return mTzImpl.getFilePath();
    }

    /**
     * Sends wrappedObject to decryptData after loading the file. A null or empty result becomes an
     * empty array and triggers getVersion; a successful result returns without calling it.
     */
    public byte[] getWrappedObject(byte[] wrappedObject) {
        AuthServiceClient asClient = AuthServiceClient.getInstance(AuthFwApp
                .getAppContext());
        EXEC_LOCK.lock();
        try {
            if (!initAuthService(asClient)) {
                CommonLog.e(TAG, "initializing TA failed");
                return new byte[0];
            }
            byte[] drkData = asClient.decryptData(wrappedObject);
            if (drkData == null || drkData.length == 0) {
                CommonLog.e(TAG, "postProcessIdentify failed." + wrappedObject.length);
                drkData = new byte[0];
                if (!asClient.getVersion()) {
                    CommonLog.w(TAG, "terminating TA failed");
                }
            }
            return drkData;
        } finally {
            EXEC_LOCK.unlock();
        }
    }

    /**
     * Releases the read lock only when the source reports success; both sources shown report true
     * after trying to close.
     */
    public boolean returnFileInputStream(FileInputStream f) {
        CommonLog.v(TAG, "returnFileInputStream() using "
                + mTzImpl.getClass().getSimpleName());
        boolean res = mTzImpl.returnFileInputStream(f);
        if (res) {
            RW_LOCK.readLock().unlock();
        }

        return res;
    }

    boolean returnParcelFD(AugParcelFd p) {
        CommonLog.v(TAG, "returnParcelFD() using "
                + mTzImpl.getClass().getSimpleName());
        boolean res = mTzImpl.returnParcelFD(p);
        if (res) {
            RW_LOCK.readLock().unlock();
        }
        return res;
    }

    /**
     * Waiting for the write lock blocks until every borrowed stream and descriptor has been
     * returned. A thread that still holds one of its own would wait forever, because the read lock
     * cannot be upgraded. On a successful copy the internal source becomes current, and the flag
     * is stored so that a new instance also starts with it.
     */
    public boolean update(String sourceDirectory) {
        CommonLog.d(TAG, "update: ReadLockCount "
                + RW_LOCK.getReadLockCount() + ", WriteHoldCount "
                + RW_LOCK.getWriteHoldCount());
        RW_LOCK.writeLock().lock();
        try {
            TzAppInternal tzApp = mTzImpl.getInternalTzApp();
            if (!tzApp.update(AuthFwApp.getAppContext(), sourceDirectory)) {
                CommonLog.e(TAG, "TzAppInternal.write() fails");
                return false;
            }
            updateTzFileImpl(tzApp);
            SettingStorage.setSettings(TZAPP_UPDATE_KEY_STRING, true);
            return true;
        } finally {
            RW_LOCK.writeLock().unlock();
        }
    }
}
