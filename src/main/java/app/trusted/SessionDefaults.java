/*
 * Shared backend instance with no cached service and a session handle of -1, which terminate()
 * treats as a session that is already closed.
 */
package app.trusted;

public abstract class SessionDefaults {

    public static final TrustedAppClient DEFAULT;

    static {
        TrustedAppClient instance = new TrustedAppClient();
        instance.service = null;
        instance.sessionHandle = -1;
        DEFAULT = instance;
    }
}
