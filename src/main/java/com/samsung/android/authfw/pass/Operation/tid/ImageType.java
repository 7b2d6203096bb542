/*
 * Names the four image kinds as string constants and collects them in ALL_TYPES.
 */
package com.samsung.android.authfw.pass.Operation.tid;

public final class ImageType {
    /**
     * The constants below are compile-time constants, so referring to them before their
     * declaration still yields their values here.
     */
    public static String[] ALL_TYPES = {
            ImageType.SELFIE,
            ImageType.DL_BACK,
            ImageType.DL_FRONT,
            ImageType.PASSPORT
    };

    public static final String SELFIE = "selfie";
    public static final String DL_BACK = "dlBack";
    public static final String DL_FRONT = "dlFront";
    public static final String PASSPORT = "passport";
}
