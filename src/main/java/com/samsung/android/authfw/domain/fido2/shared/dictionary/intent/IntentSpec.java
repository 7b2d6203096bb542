/*
 * Holds four string key constants for an operation code, an operation stage, an is_uvpaa flag and
 * a message; the private constructor blocks instantiation.
 */
package com.samsung.android.authfw.domain.fido2.shared.dictionary.intent;

public final class IntentSpec {
    private IntentSpec() {
    }

    public static final String OP_CODE = "op_code";
    public static final String OP_STAGE = "op_stage";
    public static final String IS_UVPAA = "is_uvpaa";
    public static final String MESSAGE = "message";

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }
    }
}
