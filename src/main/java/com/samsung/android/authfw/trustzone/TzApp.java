package com.samsung.android.authfw.trustzone;

import android.content.Context;
import android.os.Binder;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;

import com.samsung.android.authfw.common.tz.AugParcelFd;
import com.samsung.android.authfw.trustzone.tlvattkey.SakKeyBundle;
import com.samsung.android.authfw.trustzone.tlvattkey.TlvKeySpec;
import com.samsung.android.authfw.trustzone.tlvattkey.TlvKeyType;
import com.samsung.android.authfw.trustzone.tlvattkey.TlvSakCertificate;
import com.samsung.android.authfw.trustzone.tlvattkey.TlvSakServiceCertificate;
import com.samsung.android.authfw.trustzone.tlvattkey.TlvSakServiceKeyhandle;
import com.samsung.android.authfw.trustzone.util.Log;
import com.samsung.android.authfw.trustzone.util.SettingStorage;
import com.samsung.android.authfw.trustzone.util.SystemProperties;
import com.samsung.security.securekeyblob.SecureKeyGenParameterSpec;
import com.samsung.security.securekeyblob.SecureKeyGenerator;
import com.samsung.security.securekeyblob.SecureKeyResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import app.trusted.AuthManager;

/**
 * The singleton class which provides wrapper APIs to execute the TEE code by interfacing with backend TAs.
 */
public class TzApp {
    private static final String TAG = TzApp.class.getSimpleName();

    protected static final String TZAPP_UPDATE_KEY_STRING = "maintenance_is_tzapp_updated";

    private static TzApp      sInstance = null;
    private static final ReentrantReadWriteLock RW_LOCK = new ReentrantReadWriteLock();
    /**
     * Held around every TA initialize, process and terminate sequence. getExecLock() exposes it so
     * other code can serialize with TA execution.
     */
    private static final ReentrantLock EXEC_LOCK = new ReentrantLock();
    /**
     * Null means "not evaluated yet", and isTampered() fills it on first use.
     */
    private static Boolean sTampered;
    private GwoSession gwoSession;
    private BaseTzApp mTzImpl;

    private TzApp() {}

    /**
     * @return an ReentrantLock instance associated with TZA execution
     */
    public static ReentrantLock getExecLock() {
        return EXEC_LOCK;
    }

    /**
     * @return a singleton instance of TzApp
     */
    public static synchronized TzApp getInstance() {

        if (sInstance != null) {
            return sInstance;
        }

        sInstance = new TzApp();

        // The container is chosen from the persisted update flag, so an instance recreated after
        // setInstanceNone() picks up a completed update.
        sInstance.updateTzFileImpl(TzAppFactory.getContainer(isTzAppUpdated()));

        return sInstance;
    }

    private static boolean isTzAppUpdated() {
        return SettingStorage.getBooleanSettings(TZAPP_UPDATE_KEY_STRING);
    }

    /**
     * Not synchronized with getInstance(). The next getInstance() builds a new instance, and the
     * previous one's session state is not carried over.
     */
    public static void setInstanceNone() {
        sInstance = null;
    }

    private static void setTzAppUpdateStateToTrue() {
        SettingStorage.setSettings(TZAPP_UPDATE_KEY_STRING, true);
    }

    /**
     * Callers that swap the implementation while streams are borrowed must hold the write lock.
     */
    private void updateTzFileImpl(BaseTzApp tzImpl) {
        mTzImpl = tzImpl;
        Log.i(TAG, "Start using " + getCurrentTzAppType() + " as TzApp");
    }

    /**
     * Borrows a FileInputStream from the TzFileImpl which has a valid Global TA binary from either Asset, Cache or Internal directory. Will lock the update mechanism until the FileInputStream is returned.
     *
     * @return A FileInputStream if borrowing is success, null otherwise.
     */    public FileInputStream borrowFileInputStream() {
        Log.v(TAG, "borrowFileInputStream() using " + getCurrentTzAppType());
        // On success the read lock stays held after this method returns. It is released by
        // returnFileInputStream, which must run on the same thread. Until then update() blocks on
        // the write lock, so mTzImpl cannot be swapped under the borrowed stream.
        RW_LOCK.readLock().lock();
        FileInputStream is = mTzImpl.borrowFileInputStream(TzContext.get());
        if (is == null) {
            Log.e(TAG, "borrowFileInputStream() fails");
            RW_LOCK.readLock().unlock();
        }

        return is;
    }

    /**
     * Borrows a ParcelFileDescriptor instance from the TzFileImpl instance which has a valid Global TA binary from either Asset, Cache or Internal directory. Will lock the update mechanism until
     * the ParcelFileDescriptor instance is returned.
     *
     * @return A ParcelFileDescriptor instance if borrowing is success, null otherwise.
     */    public AugParcelFd borrowParcelFD() {
        Log.i(TAG, "init " + getCurrentTzAppType());
        // Same lock rule as borrowFileInputStream: held until returnParcelFD succeeds, and
        // released here only when borrowing fails.
        RW_LOCK.readLock().lock();

        // fd is the AugParcelFD instance which has ParcelFileDescriptor instance
        AugParcelFd fd = mTzImpl.borrowParcelFD(TzContext.get());
        if (fd == null) {
            Log.e(TAG, "borrowParcelFD() fails");
            RW_LOCK.readLock().unlock();
        }

        return fd;
    }

    /**
     * Close TA which was opened for a wrap object session
     *
     * @return true if success, false if failure
     */    public synchronized boolean closeTA() {
        EXEC_LOCK.lock();
        try {
            boolean result;
            // Only an SPAY session is cleared, so tryTerminateAuthService does not keep the TA
            // open for it. A GWO session still applies.
            if (gwoSession != null && gwoSession.type == SessionType.SPAY) {
                gwoSession = null;
            }
            result = tryTerminateAuthService(AuthManager.getInstance(TzContext.get()));
            if (!result) {
                Log.e(TAG, "terminate TA failed");
            }
            return result;
        } finally {
            EXEC_LOCK.unlock();
        }
    }

    /**
     * Get the certificate corresponds to the given type of biometrics.
     *
     * @param type bit flags of the biometric type (fingerprint, iris, face)
     * @param isSupportRoaming is device supporting roaming or not
     * @param isAlipay is Ali-pay.
     * @return the certificate as a byte array
     */
    public byte[] getCertificate(int type, boolean isSupportRoaming, boolean isAlipay) {
        RW_LOCK.readLock().lock();
        byte[] certificate = null;
        try {
            String targetPath = null;
            InputStream inputStream = null;
            Context context = TzContext.get();
            // find suitable certificate among certificates whose names are changed.
            final String[] assets = mTzImpl.list(context);

            for (String path : assets) {
                // The sub-AAID is the four characters just before a four-character suffix. For a
                // name ending "0401.der" that is "0401", 0x0401 = 1025, and 1025 & 0xc00 = 0x400,
                // so it is a roaming certificate. "0001" gives 1 & 0xc00 = 0, a non-roaming one.
                final int startidx = path.length() - 8;
                final int endidx = path.length() - 4;
                // Each set biometric bit requires its token in the file name: 2 needs _FP_, 0x40
                // _IRIS_, 0x10 _FACE_. Names missing any required token are skipped. Alipay
                // requires _RSA_, everyone else _ECC_.
                if ((type & 2) != 0 && !path.contains("_FP_")) {
                    Log.d(TAG, "Fingerprint, file not contain _FP_");
                } else if ((type & 0x40) != 0 && !path.contains("_IRIS_")) {
                    Log.d(TAG, "Iris, file not contain _IRIS_");
                } else if ((type & 0x10) != 0 && !path.contains("_FACE_")) {
                    Log.d(TAG, "Face, file not contain _FACE_");
                } else if (isAlipay && !path.contains("_RSA_")) {
                    Log.d(TAG, "Alipay, not included RSA");
                } else if (!isAlipay && !path.contains("_ECC_")) {
                    Log.d(TAG, "!Alipay, not included ECC");
                } else {
                    // Only names that passed every token check are parsed, and they must end in
                    // four hex digits plus a four-character suffix. Only IOException is caught
                    // below.
                    final int subAaid = Integer.parseInt(path.substring(startidx, endidx), 16);
                    Log.d(TAG, "subAaid:" + subAaid);
                    // The first name in list order whose roaming bits match isSupportRoaming wins.
                    if (!isSupportRoaming && (subAaid & 0xc00) == 0) {
                        Log.d(TAG, "not roaming, not roaming cert");
                        targetPath = path;
                        break;
                    } else if (isSupportRoaming && (subAaid & 0xc00) != 0) {
                        Log.d(TAG, "roaming, roaming cert");
                        targetPath = path;
                        break;
                    }
                }
            }
            if (targetPath == null) {
                Log.e(TAG, "failed to find a suitable certificate");
                return null;
            } else {
                Log.d(TAG, "certificate path:" + targetPath);
            }
            inputStream = mTzImpl.open(context, targetPath);
            if (inputStream == null) {
                Log.e(TAG, "getCertificate() failed in opening file");
                return null;
            } else {
                // The buffer is sized from available() and filled by a single read. A short read
                // is only logged, and the buffer is still returned.
                int size = inputStream.available();
                certificate = new byte[size];
                size = inputStream.read(certificate);
                inputStream.close();
                if (size != certificate.length) {
                    Log.w(TAG, "Something might be wrong with the certificate.");
                }
                return certificate;
            }
        } catch (IOException e) {
            Log.e(TAG, "IO exception. matched chipset or certificate is not existed.");
        } finally {
            RW_LOCK.readLock().unlock();
        }
        return certificate;
    }

    /**
     * Gets the path of currently used TzAppFile
     *
     * @return A path of TzAppFile
     */    public String getFilePath() {
        return mTzImpl.getFilePath();
    }

    /**
     * Gets the TzFileImpl instance which has a valid Global TA binary from either Asset, Cache or Internal directory.
     *
     * @return A TzFileImpl instance
     */    public BaseTzApp getTzFileImpl() {
        return mTzImpl;
    }

    /**
     * TA related init
     *
     * @param authService AuthManager instance
     * @return boolean for success/failure of the initialization
     */    public boolean initAuthService(AuthManager authService) {
        AugParcelFd apfd = borrowParcelFD();
        if (apfd == null) {
            Log.e(TAG, "failed in borrowParcelFD()");
            return false;
        }
        ParcelFileDescriptor pfd = apfd.getParcelFileDescriptor();
        long offset = apfd.getOffset();
        long size = apfd.getLength();
        boolean returnValue = authService.backend.loadTrustedApp(pfd, offset, size);
        // The read lock taken by borrowParcelFD is released only if the return succeeds, and the
        // return result is not checked here.
        returnParcelFD(apfd);

        return returnValue;
    }

    /**
     * Check whether the TA is provided through a download cache.
     *
     * @return boolean true - if TzAppCache is used for the TA, false - otherwise
     */    public boolean isTaDownloadUsing() {
        if (mTzImpl instanceof TzAppCache) {
            return true;
        }
        return false;
    }

    /**
     * TA is installed or not check.
     *
     * @return boolean implying whether TA is installed or not.
     */    public boolean isTaInstalled() {
        if (mTzImpl instanceof TzAppAsset) {
            return true;
        }
        // The asset implementation always counts as installed, while others need their file to
        // exist on disk.
        File file = new File(mTzImpl.getFilePath());
        if (!file.exists()) {
            return false;
        }

        return true;
    }

    /**
     * open TA to make SWO or GWO
     *
     * @return result of openning TA
     */    public synchronized boolean openTA() {
        Log.d(TAG, "Open TA for WrapObject Session");
        boolean result = false;
        EXEC_LOCK.lock();
        try {
            result = initAuthService(AuthManager.getInstance(TzContext.get()));
            if (!result) {
                Log.e(TAG, "initializing TA failed");
            }

            // A new SPAY session replaces the current one unless it still has at least 25000 ms
            // left. Because a GWO session never has more than 2000 ms, it is always replaced. The
            // session is created even when initialization failed.
            if ((gwoSession != null && gwoSession.getRemainingTime() >= SessionType.SPAY.timeLimit) == false) {
                gwoSession = new GwoSession(SessionType.SPAY, Binder.getCallingUid(), Thread.currentThread(), SystemClock.elapsedRealtime(), false);
            }

            return result;

        } finally {
            EXEC_LOCK.unlock();
        }
    }

    /**
     * Returns the previously borrowed FileInputStream to the TzFileImpl which has a valid Global TA binary from either Asset, Cache or Internal directory. Will unlock the update mechanism.
     *
     * @param is The FileInputStream that was previously borrowed.
     * @return true if return is success, false otherwise.
     */    public boolean returnFileInputStream(FileInputStream is) {
        Log.v(TAG, "returnFileInputStream() using " + getCurrentTzAppType());
        boolean result = mTzImpl.returnFileInputStream(is);
        // The read lock is released only when the implementation accepts the stream. Because
        // update() cannot run while the lock is held, mTzImpl here is the same object that lent
        // the stream.
        if (result) {
            RW_LOCK.readLock().unlock();
        }

        return result;
    }

    /**
     * Returns the previously borrowed ParcelFileDescriptor to the TzFileImpl which has a valid Global TA binary from either Asset, Cache or Internal directory. Will unlock the update mechanism.
     *
     * @param apfd The ParcelFileDescriptor that was previously borrowed.
     * @return true if return is success, false otherwise.
     */    public boolean returnParcelFD(AugParcelFd apfd) {
        Log.v(TAG, "returnParcelFD() using " + getCurrentTzAppType());
        boolean result = mTzImpl.returnParcelFD(apfd);
        if (result) {
            RW_LOCK.readLock().unlock();
        }

        return result;
    }

    /**
     * Terminates the TA unless a wrap object session is still active.
     *
     * @param authManager AuthManager instance
     * @return true if the session is kept alive or the TA was terminated, false if terminating failed
     */    public boolean tryTerminateAuthService(AuthManager authManager) {

        // Within the session's time limit the TA is kept open for callers other than its owner.
        // The owner is the creating thread, or the creating uid when
        // useAnotherThreadForRemainingJob is set. Returning true here means "left open", not
        // "terminated".
        if (gwoSession != null && (SystemClock.elapsedRealtime() - gwoSession.timeStamp < gwoSession.getTimeLimit())) {
            if ((gwoSession.useAnotherThreadForRemainingJob == false && gwoSession.thread != Thread.currentThread())
                    || (gwoSession.useAnotherThreadForRemainingJob == true && gwoSession.uid != Binder.getCallingUid())) {
                Log.w(TAG, "This TA session is not closed because GWO thread is still active");
                return true;
            }

            // The outer check already ensures elapsed < limit, so remaining time is positive here.
            // An SPAY session therefore stays open for its own owner too, while a GWO session
            // falls through and is terminated by its owner.
            if (gwoSession.type == SessionType.SPAY && gwoSession.getRemainingTime() > 0) {
                Log.w(TAG, "This TA session is not closed because SWO thread is still active");
                return true;
            }
        }
        // The session is dropped before terminating, so whether or not the backend call succeeds,
        // the next call starts without a session.
        gwoSession = null;

        return authManager.backend.terminate();
    }

    /**
     * Updates the Global TA binary using the given data.
     *
     * @param data A path of file which contains Global TA binary data.
     * @return true if update is success, false otherwise.
     */    public boolean update(String data) {
        Log.d(TAG, "update: ReadLockCount " + RW_LOCK.getReadLockCount() + ", WriteHoldCount " + RW_LOCK.getWriteHoldCount());
        // Waits until every outstanding borrowed stream or descriptor has been returned, so the
        // switch to the internal implementation never happens mid-read.
        RW_LOCK.writeLock().lock();
        try {
            TzAppInternal tzAppInternal = TzAppFactory.getTzAppInternal();
            boolean result = tzAppInternal.update(TzContext.get(), data);
            if (!result) {
                Log.e(TAG, "TzAppInternal.write() fails");
                return false;
            } else {
                updateTzFileImpl(tzAppInternal);
                // The flag is persisted only after a successful write, so a later getInstance()
                // picks the updated container. On failure the current implementation stays in use.
                setTzAppUpdateStateToTrue();
            }
        } finally {
            RW_LOCK.writeLock().unlock();
        }

        return true;
    }

    public static class GwoSession {
        private final SessionType type;
        private final int uid;
        private final Thread thread;
        private final long timeStamp;
        private final boolean useAnotherThreadForRemainingJob;

        public GwoSession(SessionType type, int uid, Thread thread, long timeStamp, boolean useAnotherThreadForRemainingJob) {
            this.type = type;
            this.uid = uid;
            this.thread = thread;
            this.timeStamp = timeStamp;
            this.useAnotherThreadForRemainingJob = useAnotherThreadForRemainingJob;
        }

        /**
         * Negative once the time limit has passed since timeStamp.
         */
        public long getRemainingTime() {
            return getTimeLimit() - (SystemClock.elapsedRealtime() - timeStamp);
        }

        public long getTimeLimit() {
            return type.timeLimit;
        }
    }

    public enum SessionType {
        /**
         * Limits are in milliseconds and are compared against SystemClock.elapsedRealtime().
         */
        GWO(2000L), // 2 seconds
        SPAY(25000L); // 25 seconds

        private final long timeLimit;

        SessionType(long timeLimit) {
            this.timeLimit = timeLimit;
        }
    }

    /**
     * execute TZApp operation in secure world
     *
     * @param command command data
     * @return response from TA
     */
    public synchronized byte[] execSecurely(byte[] command) {
        // Performs the tamper check on JDM devices.
        return execSecurely(command, true);
    }

    /**
     * execute TZApp operation in secure world without tamper check
     *
     * @param command command data
     * @return response from TA
     */
    public synchronized byte[] execSecurelyWithNoTamperCheck(byte[] command) {
        return execSecurely(command, false);
    }

    /**
     * execute TZApp operation in secure world
     *
     * @param command command data
     * @param checkTamperStatus whether the tamper status of the device is checked
     * @return response from TA
     */
    private byte[] execSecurely(byte[] command, boolean checkTamperStatus) {

        // The tamper check applies only on JDM devices and only when checkTamperStatus is true.
        // Every failure returns an empty array, never null.
        if (SystemProperties.isJdmDevice() && checkTamperStatus && isTampered()) {
            Log.e(TAG, "tampered device");
            return new byte[0];
        }

        AuthManager authService = AuthManager.getInstance(TzContext.get());

        if (command.length == 0) {
            Log.e(TAG, "command is invalid");
            return new byte[0];
        }

        // These checks run before EXEC_LOCK is taken, so a missing downloaded TA fails fast
        // without waiting for another execution.
        if (isTaDownloadUsing()) {
            if (!isTaInstalled()) {
                Log.w(TAG, "TA is not installed");
                return new byte[0];
            }
        }

        EXEC_LOCK.lock();
        try {

            byte[] response;

            if (!initAuthService(authService)) {
                Log.e(TAG, "initializing TA failed");
                return new byte[0];
            }

            response = authService.backend.process(command);
            if (response == null || response.length == 0) {
                Log.e(TAG, "executing TA failed");
                return new byte[0];
            }

            return response;

        } catch (Exception e) {
            Log.w(TAG, "exesecu exception " + e.getMessage());
            return new byte[0];
        } finally {
            // This runs on every path after the lock is taken, including early returns and
            // exceptions. The TA may still stay open if a session defers termination.
            if (!tryTerminateAuthService(authService)) {
                Log.w(TAG, "terminating TA failed");
            }
            EXEC_LOCK.unlock();
        }
    }

    /**
     * Execute platform wrapObject operation in secure world.
     *
     * @param input which wrapobject need to execute in secure world.
     * @return result of wrapobject.
     */
    public byte[] getWrappedObject(byte[] input) {
        // Never reuses the TA from a separate thread, because useAnotherThreadForRemainingJob is
        // false.
        return getWrappedObject(input, false);
    }

    /**
     * Execute platform wrapObject operation in secure world.
     *
     * @param input which wrapobject need to execute in secure world.
     * @return result of wrapobject.
     */
    public synchronized byte[] getWrappedObject(byte[] input, boolean useAnotherThreadForRemainingJob) {
        byte[] response;
        byte[] result = new byte[0];
        AuthManager authService = AuthManager.getInstance(TzContext.get());
        EXEC_LOCK.lock();
        try {
            if (!initAuthService(authService)) {
                Log.e(TAG, "initializing TA failed");
                return result;
            }
            // If the backend throws, the exception propagates with the TA still open, because
            // there is no catch or terminate in finally.
            response = authService.backend.signData(input);
            if (response == null || response.length == 0) {
                Log.e(TAG, "postProcessIdentify failed." + input.length);
                if (!tryTerminateAuthService(authService)) {
                    Log.w(TAG, "terminating TA failed");
                }
                return new byte[0];
            }

            // A GWO session is started unless the current session has at least 2000 ms left. For
            // example, an SPAY session started 20 s ago still has 5000 ms and is kept. On success
            // the TA is left open for that session, and only the failure path terminates it.
            if (gwoSession == null || (gwoSession.getRemainingTime() >= SessionType.GWO.timeLimit) == false) {
                gwoSession = new GwoSession(SessionType.GWO, Binder.getCallingUid(), Thread.currentThread(), SystemClock.elapsedRealtime(), useAnotherThreadForRemainingJob);
            }

            return response;
        } finally {
            EXEC_LOCK.unlock();
        }
    }

    /**
     * Execute a list of commands in secure world and get list of responses from TA.
     *
     * @param commandList commands to execute
     * @return responses from TA.
     */
    public synchronized List<byte[]> execSecurely(List<byte[]> commandList) {

        List<byte[]> responseList = new ArrayList<byte[]>();

        if (SystemProperties.isJdmDevice() && isTampered()) {
            Log.e(TAG, "tampered device");
            return Collections.emptyList();
        }

        AuthManager authService = AuthManager.getInstance(TzContext.get());

        if (commandList.isEmpty()) {
            Log.e(TAG, "commands is invalid");
            return Collections.emptyList();
        }

        if (isTaDownloadUsing()) {
            if (!isTaInstalled()) {
                Log.w(TAG, "TA is not installed");
                return Collections.emptyList();
            }
        }

        EXEC_LOCK.lock();
        try {
            byte[] response;
            if (!initAuthService(authService)) {
                Log.e(TAG, "initializing TA failed");
                // Initialization failure or an exception returns an empty list, not one entry per
                // command.
                return Collections.emptyList();
            }

            for (byte[] command : commandList) {

                // An empty command or a failed response adds an empty entry, so each response
                // stays at the same index as its command.
                if (command.length == 0) {
                    Log.e(TAG, "command is invalid");
                    responseList.add(new byte[0]);
                    continue;
                }

                response = authService.backend.process(command);
                if (response == null || response.length == 0) {
                    Log.e(TAG, "executing TA failed");
                    responseList.add(new byte[0]);
                    continue;
                }
                responseList.add(response);
            }
            return responseList;

        } catch (Exception e) {
            Log.w(TAG, "exesecu exception. " + e.getMessage());
            return Collections.emptyList();
        } finally {
            if (!tryTerminateAuthService(authService)) {
                Log.w(TAG, "terminating TA failed");
            }
            EXEC_LOCK.unlock();
        }
    }

    /**
     * Generate the command with the generator and execute it in secure world.
     *
     * @param generator command generator with initialize and terminate steps
     * @return response from TA
     */
    public synchronized byte[] execSecurely(CommandGeneratorWithInitAndTerm generator) {

        boolean needTermKeystore = false;

        if (SystemProperties.isJdmDevice() && isTampered()) {
            Log.e(TAG, "tampered device");
            return new byte[0];
        }

        AuthManager authService = AuthManager.getInstance(TzContext.get());

        if (isTaDownloadUsing()) {
            if (!isTaInstalled()) {
                Log.e(TAG, "TA is not installed");
                return new byte[0];
            }
        }

        EXEC_LOCK.lock();
        try {
            byte[] byteData;
            byte[] response;

            if (!initAuthService(authService)) {
                Log.e(TAG, "initializing TA failed");
                return new byte[0];
            }
            // The generator's own terminate() runs in finally only if initialize() returned true.
            needTermKeystore = generator.initialize();

            if (!needTermKeystore) {
                Log.e(TAG, "cmdgen initializing TA failed");
                return new byte[0];
            }
            // There is no catch here, so exceptions from the generator or backend propagate after
            // the finally block runs.
            byteData = generator.process(null);

            if (byteData.length == 0) {
                Log.e(TAG, "getCommand() failed");
                return new byte[0];
            }

            response = authService.backend.process(byteData);
            if (response == null || response.length == 0) {
                Log.e(TAG, "executing TA failed");
                return new byte[0];
            }

            return response;

        } finally {
            // The TA is terminated before the generator's terminate() step.
            if (!tryTerminateAuthService(authService)) {
                Log.w(TAG, "terminating TA failed");
            }
            if (needTermKeystore && !generator.terminate()) {
                Log.w(TAG, "terminating SKPM failed");
            }
            EXEC_LOCK.unlock();
        }
    }

    /**
     * execute TZApp operation in secure world
     *
     * @param commandGenerator DRK command generator
     * @return response from TA
     */
    private synchronized byte[] execSecurelyWithDrk(CommandGenerator commandGenerator) {

        boolean isServiceSessionOpen = false;

        if (SystemProperties.isJdmDevice() && isTampered()) {
            Log.e(TAG, "tampered device");
            return new byte[0];
        }

        AuthManager authService = AuthManager.getInstance(TzContext.get());

        Log.i(TAG, "execdrk");

        if (isTaDownloadUsing()) {
            if (!isTaInstalled()) {
                Log.e(TAG, "TA is not installed");
                return new byte[0];
            }
        }

        EXEC_LOCK.lock();
        try {
            byte[] serviceKey, command, response;
            if (!initAuthService(authService)) {
                Log.e(TAG, "initializing TA failed");
                return new byte[0];
            }

            if (!authService.backend.isEnrolled()) {
                Log.e(TAG, "DRK is not supported");
                if (!tryTerminateAuthService(authService)) {
                    Log.w(TAG, "terminating TA failed");
                }
                return new byte[0];
            }
            // Set before createServiceKeySession so that terminateDrk() runs in finally even if
            // session creation fails or throws.
            isServiceSessionOpen = true;

            serviceKey = authService.backend.getPublicKey();

            if (serviceKey == null || serviceKey.length == 0) {
                Log.e(TAG, "createServiceKeySession failed");
                return new byte[0];
            }

            command = commandGenerator.getCommand(authService, serviceKey);

            if (command.length == 0) {
                Log.e(TAG, "getCommand() failed");
                return new byte[0];
            }

            response = authService.backend.process(command);
            if (response == null || response.length == 0) {
                Log.e(TAG, "executing TA failed");
                return new byte[0];
            }
            return response;

        } finally {
            if (!tryTerminateAuthService(authService)) {
                Log.w(TAG, "terminating TA failed");
            }
            if (isServiceSessionOpen) {
                if (!authService.backend.isReady()) {
                    Log.w(TAG, "terminating DRK failed");
                }
            }
            EXEC_LOCK.unlock();
        }
    }

    /**
     * execute TZApp operation in secure world with SAK
     *
     * @param commandGenerator command generator
     * @param spec device attestation key spec
     * @return response from TA
     */
    private synchronized byte[] execSecurelyWithSak(CommandGenerator commandGenerator, DeviceAttestationKeySpec spec) {

        if (SystemProperties.isJdmDevice() && isTampered()) {
            Log.e(TAG, "tampered device");
            return new byte[0];
        }

        AuthManager authService = AuthManager.getInstance(TzContext.get());

        Log.i(TAG, "execsak");

        if (isTaDownloadUsing()) {
            if (!isTaInstalled()) {
                Log.w(TAG, "TA is not installed");
                return new byte[0];
            }
        }

        EXEC_LOCK.lock();
        try {
            SecureKeyGenerator generator = new SecureKeyGenerator();

            String serviceName = "authnr";
            Log.d(TAG, "taName:" + serviceName);

            SecureKeyGenParameterSpec sakParam = DeviceAttestationKey.getSakParam(spec, serviceName);
            if (sakParam == null) {
                Log.e(TAG, "not supported key spec");
                return new byte[0];
            }

            // Key generation happens before the TA is initialized. The result must carry the
            // service ID "authnr" as platform-default bytes and at least two certificates.
            SecureKeyResult result = generator.generateKeyPair(sakParam);
            if (result == null || !Arrays.equals(serviceName.getBytes(), result.getServiceID()) || result.getCertificates().length < 2) {
                Log.e(TAG, "sakg fail");
                return new byte[0];
            }

            Log.d(TAG, "key gen success");
            // Certificate index 1 goes into the SAK certificate field and index 0 into the service
            // certificate field.
            SakKeyBundle bundle = SakKeyBundle.newBuilder(TlvKeyType.newBuilder(DeviceAttestationKey.getSakType().getType()).build(), TlvKeySpec.newBuilder(spec.getSpec()).build(),
                    TlvSakServiceKeyhandle.newBuilder(result.getServiceKey()).build(), TlvSakCertificate.newBuilder(result.getCertificates()[1].getEncoded()).build(),
                    TlvSakServiceCertificate.newBuilder(result.getCertificates()[0].getEncoded()).build()).build();

            if (!initAuthService(authService)) {
                Log.e(TAG, "initializing TA failed");
                return new byte[0];
            }

            byte[] command = commandGenerator.getCommand(authService, bundle.encode());
            if (command.length == 0) {
                Log.e(TAG, "getCommand() failed");
                return new byte[0];
            }

            byte[] response = authService.processBytes(command);
            if (response == null || response.length == 0) {
                Log.e(TAG, "executing TA failed");
                return new byte[0];
            }

            return response;

        } catch (Exception e) {
            Log.w(TAG, "exesecu exception.. " + e.getMessage());
            return new byte[0];
        } finally {
            if (!tryTerminateAuthService(authService)) {
                Log.w(TAG, "terminating TA failed");
            }
            EXEC_LOCK.unlock();
        }
    }

    /**
     * execute TZApp operation in secure world with device attestation key
     *
     * @param commandGenerator command generator
     * @param spec device attestation key spec
     * @return response from TA
     */
    public synchronized byte[] execSecurelyWithDeviceKey(CommandGenerator commandGenerator, DeviceAttestationKeySpec spec) {
        DeviceAttestationKeyType type = DeviceAttestationKey.getSakType();

        // NONE and DRK both use the DRK path, and every other type uses SAK generation.
        if (type == DeviceAttestationKeyType.NONE || type == DeviceAttestationKeyType.DRK) {
            return execSecurelyWithDrk(commandGenerator);
        } else {
            return execSecurelyWithSak(commandGenerator, spec);
        }
    }

    /**
     * get current TZApp type
     *
     * @return TZApp type
     */
    private String getCurrentTzAppType() {
        return mTzImpl.getClass().getSimpleName();
    }

    private boolean isTampered() {
        // The tamper state is evaluated once, then cached in a static field for the life of the
        // process.
        if(sTampered == null) {
            sTampered = TzUtil.isDeviceTampered();
            Log.i(TAG, "settp:" + sTampered);
        }
        Log.i(TAG, "catp:" + sTampered);
        return sTampered;
    }
}
