package com.samsung.android.authfw.asm.config;

/**
 * A {@code Version} class tells whether an Auth Service may be present.
 */
public final class Version {

    /**
     * This is a compile-time constant, so javac inlines it into the classes that read it. Changing
     * it means rebuilding those classes.
     */
    public static final boolean CAN_HAVE_AUTH_SERVICE = true;

}
