/*
 * Keeps per-authenticator usage counts for the pass authenticators, caching them in a
 * ConcurrentHashMap and persisting each one under its name plus "_COUNTER" in SettingStorage.
 * getAuthenticatorCount fills the cache from storage on first use, and setAuthenticatorCount
 * replaces the cache and writes every pass authenticator back.
 */
package com.samsung.android.authfw.pass.authenticator;

import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.storage.SettingStorage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The class to save and list the Pass authenticators using count
 */
class PassAuthenticatorCounter {
    private static final String COUNTER = "_COUNTER";

    private final ConcurrentHashMap<String, Integer> mAuthenticationCounterMap = new ConcurrentHashMap<String, Integer>();

    public PassAuthenticatorCounter() {
    }

    private int getCount(final String authenticatorName) {
        return SettingStorage.getIntSettings(authenticatorName + COUNTER, 0);
    }

    private void setCount(final String authenticatorName, final int value) {
        SettingStorage.setSettings(authenticatorName + COUNTER, value);
    }

    public ConcurrentHashMap<String, Integer> getAuthenticatorCount() {
        // An empty cache triggers a reload, so setting an empty map leaves a cache that is
        // refilled from storage, where every count was just written as 0.
        if (mAuthenticationCounterMap.isEmpty()) {
            for (final String authenticatorName : AuthenticatorType.getPassAuthenticators()) {
                mAuthenticationCounterMap.put(authenticatorName, getCount(authenticatorName));
            }
        }

        return mAuthenticationCounterMap;
    }

    public void setAuthenticatorCount(final Map<String, Integer> newCounter) {
        mAuthenticationCounterMap.clear();
        // ConcurrentHashMap rejects null keys and values, so newCounter must contain none. Names
        // outside the pass list stay in the cache but are not stored.
        mAuthenticationCounterMap.putAll(newCounter);

        for (final String authenticatorName : AuthenticatorType.getPassAuthenticators()) {
            // Pass authenticators missing from newCounter are stored as 0 while staying absent
            // from the cache.
            setCount(authenticatorName, mAuthenticationCounterMap.getOrDefault(authenticatorName, 0));
        }
    }
}
