/*
 * Holds one public int constant, TimeOut, with the value 10000, and no other members.
 */
package com.samsung.android.authfw.common.authenticator.ui.type;

public class BaseMessageType {
    public static final int TimeOut = 10000;
}
