package com.samsung.android.authfw.trustzone.tlv;

/**
 * UVI policies that a sign command may carry: the only one sent is 1, which lets the trusted
 * application accept a verification that matches any enrolled UVI.
 */
public final class UviPolicy {
    public static final int ALLOW_MULTI_MATCH = 1;

    private UviPolicy() {
        throw new AssertionError();
    }

    public static boolean contains(Integer uviPolicy) {
        return uviPolicy != null && uviPolicy == ALLOW_MULTI_MATCH;
    }
}
