// Stand-in for the ellazo security library's logger (com.ellazo.c.c), which no registry serves: a
// java.util.logging logger at debug (FINE) level.
package com.ellazo.c;

import java.util.logging.Level;
import java.util.logging.Logger;

public class c {
    private final Logger logger;

    c(Logger logger) {
        this.logger = logger;
    }

    /** true when debug lines are written. */
    public boolean a() {
        return logger.isLoggable(Level.FINE);
    }

    public void a(String message) {
        logger.fine(message);
    }
}
