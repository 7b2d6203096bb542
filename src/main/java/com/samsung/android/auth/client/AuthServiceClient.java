/*
 * Gives the app one shared entry point that picks a backend by platform API level and then
 * forwards every public call to it unchanged. On API 26 or later the backend is the shared
 * instance from AuthnrClient, and on older levels the one from LegacyAuthClient. The choice is
 * made once, in the constructor, which also calls init with the Context before any forwarding
 * method can run. isAvailable makes the same API-level split through static checks, without
 * creating the shared instance.
 */
package com.samsung.android.auth.client;

import android.content.Context;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.samsung.android.authsdk.log.AuthLog;

import java.util.List;

public class AuthServiceClient {
    private static final String TAG = AuthServiceClient.class.getSimpleName();
    /**
     * Created on the first getInstance call; the Context passed on any later call is ignored.
     */
    private static AuthServiceClient instance;
    private final AuthBackend backend;

    private AuthServiceClient(Context context) {
        // API 26 and above use a different backend than older releases
        if (Build.VERSION.SDK_INT >= 26) {
            this.backend = AuthnrClient.getInstance();
        } else {
            this.backend = LegacyAuthClient.getInstance();
        }
        // init runs here, before the instance is returned, so every forwarding method sees a
        // backend that has already received the Context.
        this.backend.init(context);
        // getImplementationVersion returns null when the jar manifest carries no version, and the
        // log then reads "version:null".
        String version = this.getClass().getPackage().getImplementationVersion();
        AuthLog.logInfo(TAG, "version:" + version);
    }

    public static AuthServiceClient getInstance(Context context) {
        if (instance == null) {
            instance = new AuthServiceClient(context);
        }
        return instance;
    }

    /**
     * Returns false for a null Context; otherwise it asks the static feature check of the same
     * backend class the constructor would pick for this API level.
     */
    public static boolean isAvailable(Context context) {
        if (context == null) {
            AuthLog.logError(TAG, "context error");
            return false;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            return AuthnrClient.isFeatureEnabled(context);
        }
        return LegacyAuthClient.isFeatureEnabled(context);
    }

    public List<String> listEntries(String inputPath, String encFilePath) {
        return this.backend.listEntries(inputPath, encFilePath);
    }

    public boolean getVersion() {
        return this.backend.getVersion();
    }

    public boolean processFile(ParcelFileDescriptor pfd, long offset, long length) {
        return this.backend.processFile(pfd, offset, length);
    }

    public boolean checkToken(String accountType) {
        return this.backend.checkToken(accountType);
    }

    public boolean verifySignature(byte[] data, String signature) {
        return this.backend.verifySignature(data, signature);
    }

    public byte[] encryptData(byte[] input) {
        return this.backend.encryptData(input);
    }

    public boolean isInitialized() {
        return this.backend.isInitialized();
    }

    public boolean storeToken(byte[] input) {
        return this.backend.storeToken(input);
    }

    public boolean isEnabled() {
        return this.backend.isEnabled();
    }

    public byte[] decryptData(byte[] input) {
        return this.backend.decryptData(input);
    }

    public byte[] getCertificate() {
        return this.backend.getCertificate();
    }
}
