/*
 * Holds a shared default context configuration and a separate, mutable current one.
 */
package app.coroutine;

import config.ContextConfig;

public abstract class ContextDefaults {
    public static final ContextConfig DEFAULT_CONFIG = new ContextConfig(null, null, null, 16);

    public static ContextConfig currentConfig;
}
