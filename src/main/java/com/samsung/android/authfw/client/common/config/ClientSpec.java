/*
 * Spec name constants; the legacy privileged constant's value differs from its name, so compare by
 * value.
 */
package com.samsung.android.authfw.client.common.config;

public final class ClientSpec {
    public static final String NORMAL_SPEC_1 = "NORMAL_SPEC_1";
    public static final String PRIVILEGED_SPEC_1 = "PRIVILEGED_SPEC_1";
    public static final String PRIVILEGED_SPEC_1_LEGACY = "TEST_LOCAL_CHALLENGE";
}
