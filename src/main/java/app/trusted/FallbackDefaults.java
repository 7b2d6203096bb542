/*
 * Shared backend instance with no cached service; its session handle is left at the int default of
 * zero.
 */
package app.trusted;

public abstract class FallbackDefaults {

    public static final TrustedAppClient DEFAULT;
    static {
        TrustedAppClient instance = new TrustedAppClient();
        instance.service = null;

        DEFAULT = instance;
    }
}
