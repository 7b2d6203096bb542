/*
 * Keeps one process-wide registry of authenticators: a list of registered instances, and a map
 * from each authenticator index to the instance that reported it. start fills the list with one
 * default authenticator, then runs a GetInfo round that rebuilds the map only from authenticators
 * whose response carries status 0. getAuthenticator reads only the map, so a lookup can succeed
 * only after start has run, and stop clears both collections. Methods that read or change the
 * started state synchronize on the single instance, while register, unregister and list copies
 * rely on the concurrent collections.
 */
package com.samsung.android.authfw.asm.authenticator;

import android.content.Context;

import com.samsung.android.authfw.asm.AsmLog;
import com.samsung.android.authfw.asm.authenticator.basic.DefaultAuthenticator;
import com.samsung.android.authfw.asm.authenticator.op.cmd.AuthenticatorCommandOperations;
import com.sec.android.fido.uaf.message.asm.AuthenticatorInfo;
import com.sec.android.fido.uaf.message.internal.tag.cmdtlv.TlvGetInfoCommand;
import com.sec.android.fido.uaf.message.internal.tag.cmdtlv.TlvGetInfoResponse;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class manages the list of authenticators available in this user device.
 *
 */
public class AuthenticatorManager {
    private static final String TAG = AuthenticatorManager.class.getSimpleName();
    /**
     * Set by start and cleared by stop; start runs its setup again when this is set but the map is
     * empty, so a GetInfo round that found nothing is retried.
     */
    private boolean mIsStarted = false;
    /**
     * Copy-on-write, so a loop over a snapshot is not affected by register or unregister calls
     * made at the same time.
     */
    private List<Authenticator> mAuthenticatorList = new CopyOnWriteArrayList<>();
    /**
     * Several indexes can point to the same authenticator when its info list holds more than one
     * entry.
     */
    private Map<Short, Authenticator> mAuthenticatorMap = new ConcurrentHashMap<>();

    /**
     * Singleton instance holder class
     */
    public static class AuthenticatorManagerHolder {
        /**
         * The JVM initializes the holder class once, on first use, so this instance is created
         * once and lazily.
         */
        private static final AuthenticatorManager INSTANCE = new AuthenticatorManager();

        private AuthenticatorManagerHolder() {}

        /**
         * To get singleton instance of AuthenticatorManager
         *
         * @return instance of AuthenticatorManager
         */
        public static AuthenticatorManager getInstance() {
            return INSTANCE;
        }
    }

    /**
     * To prevent multiple instances with new operator when user needs unique instance for
     * multiple times use this getInstance() method
     */
    public static AuthenticatorManager getInstance(Context context) {

        // Every call runs start, which returns early after a setup that filled the map.
        AuthenticatorManagerHolder.getInstance().start(context);
        return AuthenticatorManagerHolder.getInstance();
    }

    /**
     * Private Constructor for Singleton instance
     */
    private AuthenticatorManager() {
        //No need to do anything in the constructor.
    }

    private void registerAllBoundAuthenticators(Context context) {
        // Only one authenticator is registered here, so after start the list holds exactly one
        // entry.
        registerAuthenticator(new DefaultAuthenticator(context,
                AuthenticatorCommandOperations.create(2, context)));
    }

    /**
     * To get the authenticator which has an authenticator index which is provided as a parameter.
     *
     * @param authenticatorIndex Authenticator index.
     * @return authenticator.
     */
    public Authenticator getAuthenticator(short authenticatorIndex) {
        synchronized (this) {
            AsmLog.v(TAG, "getAuthenticator : authenticatorIndex = " + authenticatorIndex);
            Authenticator authenticator = mAuthenticatorMap.get(authenticatorIndex);

            if (authenticator != null) {
                return authenticator;
            }

            // Callers get null for any index not in the map, including every index before start or
            // after stop.
            AsmLog.e(TAG, "authenticatorIndex " + authenticatorIndex + " is not available");
            return null;
        }
    }

    /**
     * To fetch the authenticator list
     *
     * @return AuthenticatorList which holds the list of authenticator.
     */
    public List<Authenticator> getAuthenticatorList() {
        return ImmutableList.copyOf(mAuthenticatorList);
    }

    public boolean initializeWithGetInfo() {
        synchronized (this) {
            // The map is rebuilt from scratch, so an authenticator whose GetInfo now fails loses
            // all its indexes.
            mAuthenticatorMap.clear();
            for (Authenticator authenticator : getAuthenticatorList()) {
                TlvGetInfoCommand getInfoCommand = new TlvGetInfoCommand();
                TlvGetInfoResponse getInfoResponse = authenticator.getInfo(getInfoCommand);

                if (getInfoResponse == null) {
                    AsmLog.e(TAG, "TlvGetInfoCommand failed - response is null");
                    continue;
                }

                if (getInfoResponse.getTlvStatusCode() == null) {
                    AsmLog.e(TAG, "TlvGetInfoCommand failed - status code is null");
                    continue;
                }

                // Only status value 0 counts as success; any other value skips this authenticator
                // and leaves its indexes unmapped.
                if (getInfoResponse.getTlvStatusCode().getValue() != 0) {
                    AsmLog.e(TAG, "TlvGetInfoCommand failed - status code is invalid");
                    continue;
                }

                // Indexes come from the authenticator's own info list, not from the response; if
                // two authenticators report the same index, the later one in list order wins.
                for (AuthenticatorInfo authenticatorInfo : authenticator.getAuthenticatorInfoList()) {
                    mAuthenticatorMap.put(authenticatorInfo.getAuthenticatorIndex(), authenticator);
                    AsmLog.v(TAG, "GetInfo found authenticatorInfo index " + authenticatorInfo.getAuthenticatorIndex());
                }
            }
        }

        // Returns true even when every authenticator was skipped, so the map, not this result,
        // shows what succeeded.
        return true;
    }

    public boolean registerAuthenticator(Authenticator auth) {
        return mAuthenticatorList.add(auth);
    }

    /**
     * Called when the ASM is started
     *
     * @param context Application context used in plugin and authenticator.
     */
    public synchronized void start(Context context) {

        // Example: a first start whose GetInfo failed everywhere leaves mIsStarted true and the
        // map empty, so this call redoes the setup instead of returning.
        if (mIsStarted && (!mAuthenticatorMap.isEmpty())) {
            AsmLog.v(TAG, "AuthenticatorManager already started");
            return;
        }

        // Clearing first keeps a repeated setup from adding a second default authenticator.
        mAuthenticatorList.clear();
        mAuthenticatorMap.clear();
        registerAllBoundAuthenticators(context);
        initializeWithGetInfo();

        mIsStarted = true;
    }

    public synchronized List<AuthenticatorInfo> startAndGetAuthenticatorInfoList() {
        List<AuthenticatorInfo> authenticatorInfoList = new ArrayList<>();
        // Reads the current snapshot without running start or GetInfo, so the result is not
        // filtered by the index map and may include info from authenticators that failed GetInfo.
        List<Authenticator> authenticatorList = getAuthenticatorList();
        for (Authenticator authenticator : authenticatorList) {
            for (AuthenticatorInfo authenticatorInfo : authenticator.getAuthenticatorInfoList()) {
                authenticatorInfoList.add(authenticatorInfo);
            }
        }

        return authenticatorInfoList;
    }

    /**
     * Called when the ASM is stopped
     */
    public synchronized void stop() {

        if (!mIsStarted) {
            AsmLog.v(TAG, "AuthenticatorManager already stopped");
            return;
        }

        mAuthenticatorList.clear();
        mAuthenticatorMap.clear();
        mIsStarted = false;
    }

    public boolean unregisterAuthenticator(Authenticator authenticator) {
        // Removes the entry from the list only; indexes mapped to it stay in the map until the
        // next GetInfo round or stop.
        return mAuthenticatorList.remove(authenticator);
    }
}
