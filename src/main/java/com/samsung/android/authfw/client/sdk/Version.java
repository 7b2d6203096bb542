package com.samsung.android.authfw.client.sdk;

import android.support.v4.media.session.Checks;

/**
 * Public wrapper over the message-layer Version exposing only major and minor numbers.
 */
public class Version {
    /**
     * Every accessor reads through this instance; nothing is cached.
     */
    private final com.sec.android.fido.uaf.message.common.Version version;

    /**
     * The constructor Version() creates an instance of {@link Version} with the given {@link
     * com.sec.android.fido.uaf.message.common.Version}.
     *
     * @param version The specified version
     */
    public Version(com.sec.android.fido.uaf.message.common.Version version) {
        Checks.checkArgument("version is null", version != null);
        this.version = version;
    }

    /**
     * The method getMajor() returns major number of the version.
     *
     * @return Major number of the version
     */
    public short getMajor() {
        return version.getMajor();
    }

    /**
     * The method getMinor() returns minor number of the version.
     *
     * @return Minor number of the version
     */
    public short getMinor() {
        return version.getMinor();
    }

    /**
     * The method toString() returns a string representation of this object.
     *
     * @return A string representation of this object
     */
    @Override
    public String toString() {
        // For major 1 and minor 0 this yields "Version{major=1, minor=0}".
        return "Version{" + "major=" + version.getMajor() + ", minor=" + version.getMinor() + '}';
    }
}
