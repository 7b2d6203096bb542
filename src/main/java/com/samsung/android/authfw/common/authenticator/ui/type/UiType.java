/*
 * Lists five UI states, from Default through Timeout, with no fields or methods.
 */
package com.samsung.android.authfw.common.authenticator.ui.type;

public enum UiType {
    Default,
    QualityFail,
    AuthenticationFail,
    Lockout,
    Timeout
}
