package com.samsung.android.authfw.pass.activity;

import android.content.Intent;

/**
 * Receives a helper screen's result code and returned intent; the intent may be null.
 */
@FunctionalInterface
public interface PassActivityResult {
    void onFinished(int resultCode, Intent data);
}
