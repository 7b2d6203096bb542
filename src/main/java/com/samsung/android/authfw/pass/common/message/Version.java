/*
 * Two-part message version, with major and minor stored as boxed shorts. It is created from JSON
 * or by a Builder that narrows int inputs to short. Both paths end in validate, which rejects a
 * missing part. equals, hashCode and compareTo all work on the pair, ordering by major first and
 * then by minor.
 */
package com.samsung.android.authfw.pass.common.message;

import com.samsung.android.authfw.sdk.pass.message.Message;

import com.google.common.base.Preconditions;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.authfw.pass.common.utils.JsonHelper;

public final class Version implements Message, Comparable<Version> {

    /**
     * Boxed so that validate can detect a part missing from parsed JSON; the getters, compareTo
     * and hashCode unbox it.
     */
    private final Short major;

    private final Short minor;

    private Version(final Version.Builder builder) {
        this.major = builder.major;
        this.minor = builder.minor;
    }

    public static Version fromJson(final String json) {
        Version instance;

        try {
            instance = JsonHelper.fromJson(json, Version.class);
            // A null parse result throws IllegalStateException here, which the catch clauses below
            // do not wrap.
            Preconditions.checkState(instance != null, "gson.fromJson() return NULL");
        } catch (final JsonSyntaxException e) {
            throw new IllegalArgumentException(e);
        } catch (final NullPointerException e){
            throw new IllegalArgumentException(e);
        } catch (final ClassCastException e){
            throw new IllegalArgumentException(e);
        } catch (final JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        instance.validate();

        return instance;
    }

    public static Version.Builder newBuilder(final int major, final int minor) {
        return new Version.Builder(major, minor);
    }

    @Override
    public int compareTo(final Version anotherVersion) {
        // Unboxes and subtracts, so comparing 1.2 with 1.0 gives majorDiff 0 and returns 2, while
        // 2.0 against 1.5 returns 1. Differences of two shorts always fit in an int.
        final int majorDiff = this.major - anotherVersion.major;
        return (majorDiff == 0) ? (this.minor - anotherVersion.minor) : majorDiff;
    }

    @Override
    public boolean equals(final Object o) {
        boolean isEqual;

        if (this == o) {
            isEqual = true;
        } else if (o == null || ! (o instanceof Version)) {
            isEqual = false;
        } else {
            final Version version = (Version) o;

            isEqual = version.major.equals(this.major)
                    && version.minor.equals(this.minor);
        }

        return isEqual;
    }

    public short getMajor() {
        return this.major;
    }

    public short getMinor() {
        return this.minor;
    }

    @Override
    public int hashCode() {
        // Standard 17/31 mix: for version 1.0, 31*17+1 = 528, then 528*31+0 = 16368.
        int result = 17;
        result = (31 * result) + this.major;
        result = (31 * result) + this.minor;
        return result;
    }

    @Override
    public String toJson() {
        return JsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        return "Version{" +
                "major=" + this.major +
                ", minor=" + this.minor +
                '}';
    }

    @Override
    public void validate() {
        if (this.major == null) {
            throw new IllegalArgumentException("major is NULL");
        }
        if (this.minor == null) {
            throw new IllegalArgumentException("minor is NULL");
        }
    }

    public static final class Builder implements Message.Builder {

        private Short major;

        private Short minor;

        private Builder(final int major, final int minor) {
            // The cast keeps only the low 16 bits, so an input of 65537 becomes 1 and 32768
            // becomes -32768.
            this.major = (short) major;
            this.minor = (short) minor;
        }

        @Override
        public Version build() {
            final Version instance = new Version(this);

            instance.validate();

            return instance;
        }
    }
}
