/*
 * Two string constants for selfie liveness states: passed and unchecked.
 */
package com.samsung.android.authfw.pass.Operation.tid;

public final class SelfieLiveness {
    public static final String PASSED = "passed";
    public static final String UNCHECKED = "unchecked";
}
