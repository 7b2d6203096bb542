/*
 * Single compile-time boolean constant, fixed at true, used as a build flag.
 */
package com.samsung.android.authfw.client.common.config;

public final class Version {
    public static final boolean CAN_HAVE_AUTH_SERVICE = true;
}
