/*
 * Intent extra keys used to pass the authenticator list in and return the selection.
 */
package com.samsung.android.authfw.client.ui;

public final class UiCommon {
    public static final String KEY_LIST = "AuthenticatorInfoList";
    public static final String KEY_IS_SELECTED = "IsSelected";
    public static final String KEY_SELECTED_INDEX = "AuthenticatorInfoSelectedIndex";
}
