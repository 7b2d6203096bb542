/*
 * Holds the license string that initializeAPI receives before any toolkit use.
 */
package com.samsung.android.authfw.pass.Operation.Cmp.Fendetra;

public class Util {
    public static final String JUSTOOKIT_LICENSE = "nCInOUwwlvSjORQjOXG1LQ==";
}
