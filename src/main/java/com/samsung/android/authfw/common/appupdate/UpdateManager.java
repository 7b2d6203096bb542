/*
 * Keeps at most one update session per process in a synchronized holder. beginUpdateSession
 * creates a session with a random UUID token and stores it, which first terminates any older
 * session that is still alive, then begins it. The session removes itself through endUpdateSession
 * when it ends, and getCurrentSession lets UpdateHelperActivity look it up to match its token.
 */
package com.samsung.android.authfw.common.appupdate;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.samsung.android.pass.PassCallback;

import java.util.UUID;

public final class UpdateManager {
    // If two sessions requested, the previous one is terminated.
    private static final UpdateSessionHolder sUpdateSessionHolder = new UpdateSessionHolder();

    private UpdateManager() {
        // Throws, so the class cannot be instantiated even through reflection.
        throw new AssertionError();
    }

    public static void beginUpdateSession(@NonNull PassCallback listener) {
        // Create a session and set it to storage
        String token = UUID.randomUUID().toString();
        // If session A is alive when B is created, A gets terminate(), which posts its
        // force-terminate event, reports 255 to A's listener and ends A.
        sUpdateSessionHolder.setUpdateSession(new UpdateSession(token, listener));
        // Begin the session
        sUpdateSessionHolder.getUpdateSession().begin();
    }

    // This method is called only by the session.
    public static void endUpdateSession(@NonNull UpdateSessionOperation session) {
        sUpdateSessionHolder.terminateSession(session);
    }

    @Nullable
    public static UpdateSessionOperation getCurrentSession() {
        return sUpdateSessionHolder.getUpdateSession();
    }

    public static class UpdateSessionHolder {
        @Nullable
        UpdateSessionOperation updateSessionOperation = null;

        private UpdateSessionHolder() {
        }

        /**
         * All three holder methods synchronize on the holder, so reads and replacements of the
         * stored session are serialized.
         */
        public synchronized UpdateSessionOperation getUpdateSession() {
            return updateSessionOperation;
        }

        public synchronized void setUpdateSession(@NonNull UpdateSession updateSessionOperation) {
            if (this.updateSessionOperation != null && this.updateSessionOperation.isAlive()) {
                this.updateSessionOperation.terminate();
            }

            this.updateSessionOperation = updateSessionOperation;
        }

        public synchronized void terminateSession(@NonNull UpdateSessionOperation updateSessionOperation) {
            // The identity check means an older session that ends late leaves a newer stored
            // session in place.
            if (this.updateSessionOperation == updateSessionOperation) {
                this.updateSessionOperation = null;
            }
        }
    }
}
