package com.samsung.android.authfw.common.maintenance;

import com.samsung.android.a.a.TrustZoneClient;
import com.samsung.android.authfw.common.CommonContext;
import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.pass.storage.SettingStorage;

import java.io.FileInputStream;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Holder of the pass operations' trusted application file (bundled asset or updated internal
 * copy): lends its stream and loads it into the TrustZone client.
 */
public class TzApp {
    private static final String TAG = TzApp.class.getSimpleName();

    private static final String TZAPP_UPDATE_KEY_STRING = "maintenance_is_tzapp_updated";

    /** Each borrow holds the read lock until its matching return. */
    private static final ReentrantReadWriteLock RW_LOCK = new ReentrantReadWriteLock();

    private static TzApp sInstance;

    private AbstractTzApp mTzImpl;

    private TzApp() {
    }

    /** The source is picked once per process from the persisted update flag. */
    public static synchronized TzApp getInstance() {
        if (sInstance == null) {
            sInstance = new TzApp();
            if (SettingStorage.getBooleanSettings(TZAPP_UPDATE_KEY_STRING)) {
                sInstance.mTzImpl = new TzAppInternal();
            } else {
                sInstance.mTzImpl = new TzAppAsset();
            }
            CommonLog.i(TAG, "Start using " + sInstance.mTzImpl.getClass().getSimpleName() + " as TzApp");
        }
        return sInstance;
    }

    /** Loads the trusted application into the client; the descriptor is held only for the load. */
    public boolean initAuthService(TrustZoneClient client) {
        RW_LOCK.readLock().lock();
        AugParcelFd parcelFd = mTzImpl.borrowParcelFD(CommonContext.get());
        if (parcelFd == null) {
            RW_LOCK.readLock().unlock();
            CommonLog.e(TAG, "failed in borrowParcelFD()");
            return false;
        }
        boolean res = client.initializeTa(parcelFd.getParcelFileDescriptor(), parcelFd.getOffset(), parcelFd.getLength());
        if (mTzImpl.returnParcelFD(parcelFd)) {
            RW_LOCK.readLock().unlock();
        }
        return res;
    }

    /** A non-null stream must be given back through returnFileInputStream() on the same thread. */
    public FileInputStream borrowFileInputStream() {
        RW_LOCK.readLock().lock();
        FileInputStream res = mTzImpl.borrowFileInputStream(CommonContext.get());
        if (res == null) {
            CommonLog.e(TAG, "borrowFileInputStream() fails");
            RW_LOCK.readLock().unlock();
        }
        return res;
    }

    public boolean returnFileInputStream(FileInputStream f) {
        boolean res = mTzImpl.returnFileInputStream(f);
        if (res) {
            RW_LOCK.readLock().unlock();
        }
        return res;
    }
}
