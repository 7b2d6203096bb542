/*
 * Wraps android.util.Log so every tag starts with one fixed marker, keeping this code's log lines
 * easy to filter. Debug and verbose output are switched by constant flags, while info, warning and
 * error calls always reach Log. Byte arrays can be dumped as a hex grid, and that dump goes
 * through the verbose path.
 */
package com.samsung.android.authfw.crosscuttingconcern.logging

import android.util.Log

class Logger private constructor() {

    companion object {

        /**
         * Joined straight onto each tag with no separator, so tag "Auth" becomes "[AUTHFW]Auth".
         */
        private const val PREFIX: String = "[AUTHFW]"

        private const val LOG_VERBOSE = false // if true, verbose logs will be displayed
        /**
         * Gates d() the way LOG_VERBOSE gates v(); while both are false, those two calls emit
         * nothing.
         */
        private val DEBUG = false

        @JvmStatic
        fun d(tag: String, msg: String, tr: Throwable? = null): Int {
            // Returns Log's result when enabled and 0 when suppressed, so a 0 alone doesn't show
            // whether anything was written.
            return if (DEBUG) {
                Log.d("$PREFIX$tag", msg, tr)
            } else {
                0
            }
        }

        @JvmStatic
        fun v(tag: String, msg: String, tr: Throwable? = null): Int {
            return if (LOG_VERBOSE) {
                Log.v("$PREFIX$tag", msg, tr)
            } else {
                0
            }
        }

        @JvmStatic
        fun i(tag: String, msg: String, tr: Throwable? = null): Int {
            return Log.i("$PREFIX$tag", msg, tr)
        }

        @JvmStatic
        fun w(tag: String, msg: String, tr: Throwable? = null): Int {
            return Log.w("$PREFIX$tag", msg, tr)
        }

        @JvmStatic
        fun e(tag: String, msg: String, tr: Throwable? = null): Int {
            return Log.e("$PREFIX$tag", msg, tr)
        }

        @JvmStatic
        fun getStackTraceString(tr: Throwable): String {
            return Log.getStackTraceString(tr)
        }

        @JvmStatic
        fun showByteArray(tag: String, name: String, data: ByteArray) {
            // Checked here as well so the hex strings are never built while v() would drop every
            // line anyway.
            if (LOG_VERBOSE) {
                showDecoratedByteArray(tag, name, data)
            }
        }

        @JvmStatic
        private fun showDecoratedByteArray(tag: String, name: String, array: ByteArray) {

            val countOfBytesPerLine = 16
            val stringBuilder = StringBuilder()

            // Header row labels the columns 00 to 0F, so a byte's offset within its row can be
            // read off the grid.
            for (i in 0 until countOfBytesPerLine) {
                stringBuilder.append(String.format("|%02X|", i))
            }

            v(tag, "=================== $name ===================")
            v(tag, "$name length = ${array.size}")
            v(tag, stringBuilder.toString())
            // The same builder is reused for data rows, so it is cleared once the header is
            // logged.
            stringBuilder.delete(0, stringBuilder.length)

            var counter = 0
            for (b in array) {
                stringBuilder.append(String.format("[%02X]", b))
                counter++
                if (counter % countOfBytesPerLine == 0) {
                    v(tag, stringBuilder.toString())
                    stringBuilder.delete(0, stringBuilder.length)
                }
            }

            // Skipped when the size is an exact multiple of 16, including an empty array, so no
            // blank row is logged.
            if (stringBuilder.isNotEmpty()) {
                v(tag, stringBuilder.toString())
            }
            v(tag, "====================================================")
        }
    }
}
