/*
 * Wraps android.util.Log so every SDK message carries a fixed tag prefix; debug and verbose output
 * depend on compile-time flags, while info, warning and error calls always reach Log.
 */
package com.samsung.android.authfw.sdk.fido2.api.logging

import android.util.Log

/** base logger class for Fido2 SDK. */
class Logger private constructor() {
    companion object {
        /**
         * With both flags false, d and v skip Log and return 0; v logs only when DEBUG and
         * LOG_VERBOSE are both true.
         */
        private const val DEBUG = false
        private const val LOG_VERBOSE = false
        /**
         * Joined to the caller's tag without a separator, so tag "Client" becomes
         * "[AUTHFW][SDK]Client".
         */
        private const val PREFIX = "[AUTHFW][SDK]"

        @JvmStatic
        @Suppress("UNUSED")
        fun v(tag: String, msg: String, throwable: Throwable? = null): Int =
            if (DEBUG && LOG_VERBOSE) Log.v("$PREFIX$tag", msg, throwable) else 0

        @JvmStatic
        fun d(tag: String, msg: String, throwable: Throwable? = null): Int =
            if (DEBUG) Log.d("$PREFIX$tag", msg, throwable) else 0

        @JvmStatic
        @Suppress("UNUSED")
        fun i(tag: String, msg: String, throwable: Throwable? = null): Int =
            Log.i("$PREFIX$tag", msg, throwable)

        @JvmStatic
        @Suppress("UNUSED")
        fun w(tag: String, msg: String, throwable: Throwable? = null): Int =
            Log.w("$PREFIX$tag", msg, throwable)

        @JvmStatic
        fun e(tag: String, msg: String, throwable: Throwable? = null): Int =
            Log.e("$PREFIX$tag", msg, throwable)

        @JvmStatic
        @Suppress("UNUSED")
        fun getStackTraceString(tr: Throwable): String = Log.getStackTraceString(tr)
    }
}
