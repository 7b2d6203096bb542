package app.trusted;

import common.LoggerFactory;

public abstract class FallbackDefaults {

    /**
     * AuthManager uses this instance when the platform feature and SDK level check fails.
     */
    public static final LoggerFactory DEFAULT;
    static {
        LoggerFactory instance = new LoggerFactory(27);
        instance.service = null;

        DEFAULT = instance;
    }
}
