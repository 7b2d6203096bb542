/*
 * Integer codes naming transaction kinds, grouped as FIDO 0x00 to 0x02, service 0x0A to 0x0C,
 * ticket 0x1E to 0x20 and simple log-in 0x8E, with NONE as -1 outside every group. TxCode marks
 * int parameters meant to hold one of them, at source level only.
 */
package com.samsung.android.authfw.pass.net;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PassTransactionCode {
    public static final int FIDO_DEREG = 0x01;
    public static final int FIDO_AUTH = 0x02;
    public static final int FIDO_REG = 0x00;

    public static final int NONE = -1;

    public static final int SERVICE_BIND = 0x0A;
    public static final int SERVICE_UNBIND = 0x0B;
    public static final int SERVICE_AUTH = 0x0C;
    public static final int TICKET_BIND = 0x1E;
    public static final int TICKET_UNBIND = 0x1F;
    public static final int TICKET_AUTH = 0x20;
    public static final int SIMPLE_LOG_IN_AUTH = 0x8E;

    @Retention(RetentionPolicy.SOURCE)
    public @interface TxCode {}

    private PassTransactionCode() {
        throw new AssertionError();
    }
}
