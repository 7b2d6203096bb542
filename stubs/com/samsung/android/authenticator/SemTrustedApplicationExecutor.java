// Stand-in for com.samsung.android.authenticator.SemTrustedApplicationExecutor, the platform service that
// loads the trusted application into TrustZone and carries commands to it. There is no TrustZone here: a
// load opens a session for a readable asset, and a command sent to it gets no answer (null).
package com.samsung.android.authenticator;

import android.content.res.AssetFileDescriptor;

import java.util.HashSet;
import java.util.Set;

public class SemTrustedApplicationExecutor {
    public enum TrustedAppAssetType {
        PASS_AUTHENTICATOR
    }

    private static final Set<Integer> sSessions = new HashSet<>();
    private static int sNextHandle;

    public int load(TrustedAppAssetType type, AssetFileDescriptor asset) {
        if (type == null || asset == null || asset.getParcelFileDescriptor() == null) {
            return -1;
        }
        synchronized (sSessions) {
            int handle = sNextHandle++;
            sSessions.add(handle);
            return handle;
        }
    }

    public byte[] execute(int handle, byte[] command) {
        synchronized (sSessions) {
            if (!sSessions.contains(handle)) {
                throw new IllegalStateException("no session " + handle);
            }
        }
        return null;
    }

    public boolean unload(int handle) {
        synchronized (sSessions) {
            return sSessions.remove(handle);
        }
    }
}
