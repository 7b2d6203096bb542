package com.samsung.android.authfw.fido2.domain.authenticator.message;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Command bytes for authenticator messages; vendor commands occupy 0x40 through 0xbf inclusive.
 */
public final class CommandRegistry {
    /****** Byte values for each command ******/

    public static final byte authenticatorGetNextAssertion = 0x08;

    public static final byte authenticatorReset = 0x07;

    public static final byte authenticatorClientPIN = 0x06;

    public static final byte authenticatorGetInfo = 0x04;

    public static final byte authenticatorGetAssertion = 0x02;

    public static final byte authenticatorMakeCredential = 0x01;

    /****** Byte values for beginning / ending vendor range of command ******/

    public static final byte authenticatorVendorFirst = 0x40;

    /**
     * Compare it against the command byte read as unsigned (b & 0xff); a signed byte never equals
     * 191.
     */
    public static final short authenticatorVendorLast = 0xbf; // converted to short because this value exceeds (signed) byte range

    /****** Companion object ******/

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        /**
         * Used only to build the static Companion; the marker argument is ignored.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
