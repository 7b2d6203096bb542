/*
 * Defines one short command constant, ctap, as 0x3801; the Companion instance has no members.
 */
package com.samsung.android.authfw.ext.ta;

public final class TrustZoneCommand {
    public static final short ctap = 0x3801;
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }
    }
}
