/*
 * Binds a fixed integer index to one of eleven SettingHelper handlers, so that each handler can be
 * stored as a UnaryOperator in SettingHelper's opcode table. apply casts its input to Intent and
 * returns the handler's response Intent.
 */
package com.samsung.android.authfw.pass.tools;

import android.content.Intent;

import java.util.function.UnaryOperator;

public final class SettingDispatcher implements UnaryOperator {
    /**
     * Set at construction. Indices 0 to 9 pick a case; every other value, such as the 10
     * registered for opcode 83, falls to the default branch.
     */
    public final int operation;

    public SettingDispatcher(int operand) {
        this.operation = operand;
    }

    @Override
    public final Object apply(Object input) {
        // A non-Intent argument throws ClassCastException here, because the raw UnaryOperator type
        // does not restrict the input.
        Intent intent = (Intent) input;
        switch (this.operation) {
            case 0:
                return SettingHelper.handleGetCounter(intent);
            case 1:
                return SettingHelper.handleGetSamsungAccountEnableFlag(intent);
            case 2:
                return SettingHelper.handleSamsungAccountEnableFlag(intent);
            case 3:
                return SettingHelper.handleSetCounter(intent);
            case 4:
                return SettingHelper.handleUserData(intent);
            case 5:
                return SettingHelper.handleSignUpCompleteFlag(intent);
            case 6:
                return SettingHelper.handleSamsungAccountLogoutFlag(intent);
            case 7:
                return SettingHelper.handleSamsungAccountLogOutFlag(intent);
            case 8:
                return SettingHelper.handleSamsungPassVersionUpdate(intent);
            case 9:
                return SettingHelper.handleFmmLockFlag(intent);
            default:
                return SettingHelper.handleHasHashedPwFlag(intent);
        }
    }
}
