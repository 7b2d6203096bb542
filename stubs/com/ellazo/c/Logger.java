// Stand-in for the ellazo security library's logger (package com.ellazo.c), which no registry serves:
// a java.util.logging logger at debug (FINE) level.
package com.ellazo.c;

import java.util.logging.Level;

public class Logger {
    private final java.util.logging.Logger logger;

    Logger(java.util.logging.Logger logger) {
        this.logger = logger;
    }

    /** true when debug lines are written. */
    public boolean isEnabled() {
        return logger.isLoggable(Level.FINE);
    }

    public void log(String message) {
        logger.fine(message);
    }
}
