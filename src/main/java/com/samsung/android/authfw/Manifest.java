/*
 * Holds permission names as string constants, so other code can name a permission by field rather
 * than repeat the literal text; nothing here grants or checks any permission.
 */
package com.samsung.android.authfw;

public final class Manifest {
    /**
     * Each value is a full dotted permission string whose last segment equals its field name, so
     * changing one without the other leaves them mismatched.
     */
    public static final class permission {
        public static final String ACTIVATE_LICENSE = "com.samsung.android.authfw.permissions.license.ACTIVATE_LICENSE";
        /**
         * The prefixes differ between entries, so a value cannot be rebuilt from one shared
         * package prefix plus the field name.
         */
        public static final String FIDO_CLIENT = "org.fidoalliance.uaf.permissions.FIDO_CLIENT";
        public static final String FIDO_UAF_ASM = "com.sec.android.fido.uaf.asm.permissions.FIDO_UAF_ASM";
        public static final String FIDO_UAF_CLIENT_PRIVILEGED = "com.samsung.android.fido.uaf.client.permissions.FIDO_UAF_CLIENT_PRIVILEGED";
        public static final String MANAGE_PASS_SERVICE = "com.samsung.android.pass.permissions.MANAGE_PASS_SERVICE";
        public static final String MONITOR_BIOMETRIC = "com.samsung.android.authfw.permissions.MONITOR_BIOMETRIC";
        public static final String READ_CONTENT_PROVIDER = "com.samsung.android.authservice.permission.READ_CONTENT_PROVIDER";
        public static final String USE_PASS_SERVICE = "com.samsung.android.pass.permissions.USE_PASS_SERVICE";
        public static final String WRITE_CONTENT_PROVIDER = "com.samsung.android.authservice.permission.WRITE_CONTENT_PROVIDER";
    }
}
