/*
 * Holds one upv and one av Version, set once in the private constructor and read back through
 * getters; instances are made through newUpvAvPair.
 */
package com.samsung.android.authfw.client.version;

import com.sec.android.fido.uaf.message.common.Version;

class UpvAvPair {

    private Version mUpv;

    private Version mAv;

    private UpvAvPair(final Version upv, final Version av) {
        mUpv = upv;
        mAv = av;
    }

    public static UpvAvPair newUpvAvPair(final Version upv, final Version av) {
        return new UpvAvPair(upv, av);
    }

    public Version getAv() {
        return mAv;
    }

    public Version getUpv() {
        return mUpv;
    }

}
