/*
 * Chooses one of two shared TrustedAppClient instances by platform feature and SDK level, hands it
 * the context, and forwards byte processing to it. getInstance keeps a single, lazily created
 * manager. isSupported makes the same choice to test whether the authenticator service can be
 * resolved.
 */
package app.trusted;

import android.content.Context;
import android.os.Build;

import com.samsung.android.authsdk.log.AuthLog;

public final class AuthManager {

    public final AuthBackend backend;

    public static AuthManager instance;

    public AuthManager(Context context) {
        AuthBackend backend;
        // The session instance is used on SDK 31 when the feature is present, or on any SDK 32 or
        // later; every other device gets the fallback instance.
        if ((context.getPackageManager().hasSystemFeature("com.samsung.android.authfw.tahal")
                && Build.VERSION.SDK_INT == 31) || Build.VERSION.SDK_INT >= 32) {
            backend = SessionDefaults.DEFAULT;
        } else {
            backend = FallbackDefaults.DEFAULT;
        }

        this.backend = backend;
        this.backend.setContext(context);
        String version = AuthManager.class.getPackage().getImplementationVersion();
    }

    public static AuthManager getInstance(Context context) {
        // Once an instance exists, the context passed on later calls is ignored.
        if (instance == null) {
            instance = new AuthManager(context);
        }
        return instance;
    }

    public static boolean isSupported(Context context) {
        if (context == null) {
            AuthLog.logError("c", "context error");
            return false;
        }

        boolean supported;
        if ((context.getPackageManager().hasSystemFeature("com.samsung.android.authfw.tahal") && Build.VERSION.SDK_INT == 31) || Build.VERSION.SDK_INT >= 32) {
            supported = SessionDefaults.DEFAULT.getAuthnrService() != null;
        } else {
            supported = FallbackDefaults.DEFAULT.getAuthnrService() != null;
        }

        return supported;
    }

    public byte[] processBytes(byte[] data) {
        return backend.process(data);
    }
}
