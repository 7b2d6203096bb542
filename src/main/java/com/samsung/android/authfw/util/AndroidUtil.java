package com.samsung.android.authfw.util;

import android.content.Intent;

/**
 * Android object helpers of the pass service.
 */
public final class AndroidUtil {
    private AndroidUtil() {
    }

    /** An empty intent, for results carried in its extras. */
    public static Intent createIntent() {
        return new Intent();
    }
}
