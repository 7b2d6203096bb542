// Stand-in for the ellazo security library's logger factory (com.ellazo.c.d), which no registry
// serves: it hands out loggers over java.util.logging.
package com.ellazo.c;

public class d {
    private static final d INSTANCE = new d();

    public static d a() {
        return INSTANCE;
    }

    public Logger a(Class<?> owner) {
        return new Logger(java.util.logging.Logger.getLogger(owner.getName()));
    }
}
