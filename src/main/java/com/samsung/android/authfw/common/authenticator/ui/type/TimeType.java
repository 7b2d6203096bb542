/*
 * Groups five public int timing constants; nothing in the class converts them, so each caller
 * applies its own unit.
 */
package com.samsung.android.authfw.common.authenticator.ui.type;

public class TimeType {
    public static final int TimeOut = 60000;
    public static final int LockOut = 30000;
    public static final int UiReset = 5000;
    public static final int TimeOutUiPrint = 3000;

    public static final int IdentifyDelay = 100;
}
