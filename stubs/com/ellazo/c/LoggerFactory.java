// Stand-in for the ellazo security library's logger factory (package com.ellazo.c), which no
// registry serves: it hands out loggers over java.util.logging.
package com.ellazo.c;

public class LoggerFactory {
    private static final LoggerFactory INSTANCE = new LoggerFactory();

    public static LoggerFactory getInstance() {
        return INSTANCE;
    }

    public Logger getLogger(Class<?> owner) {
        return new Logger(java.util.logging.Logger.getLogger(owner.getName()));
    }
}
