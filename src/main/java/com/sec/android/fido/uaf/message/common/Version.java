/*
 * Represents a major/minor version pair as an immutable, validated message that can be ordered and
 * used as a key in hashed collections. Instances come from the builder, which narrows two ints to
 * shorts, or from JSON through GsonHelper, and both paths finish with validate. compareTo orders
 * by major first and by minor second, while equals and hashCode use the same two fields, so
 * ordering and equality agree.
 */
package com.sec.android.fido.uaf.message.common;

import com.google.common.base.Preconditions;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;
import com.sec.android.fido.uaf.message.util.TypeValidator;

public final class Version implements Message, Comparable<Version> {

    private final Short major;
    private final Short minor;

    private Version(Version.Builder builder) {
        major = builder.major;
        minor = builder.minor;
    }

    /**
     * Builder for <code>Version</code>
     */
    public static final class Builder implements Message.Builder {

        // mandatory
        private Short major;
        private Short minor;

        private Builder(int major, int minor) {
            // The cast keeps only the low 16 bits, so for example 65537 becomes 1 and 40000
            // becomes -25536 before validate sees the value.
            this.major = (short) major;
            this.minor = (short) minor;
        }

        @Override
        public Version build() {
            Version message = new Version(this);
            message.validate();
            return message;
        }
    }

    /**
     * Static method for getting the Builder object
     *
     * Ex. Version.newBuilder(major, minor).build()
     *
     * @param major     Mandatory field of Version
     * @param minor     Mandatory field of Version
     * @return Builder object
     */
    public static Builder newBuilder(int major, int minor) {
        return new Version.Builder(major, minor);
    }

    /**
     * Static method for getting the Version object
     *
     * Ex. Version.fromJson(msgStr)
     *
     * @param json  JSON formatted msg
     * @return      The Version object if succeed
     * @throws IllegalArgumentException  if the JSON cannot be parsed
     */
    public static Version fromJson(String json) {
        Version obj;
        try {
            obj = GsonHelper.fromJson(json, Version.class);
            Preconditions.checkArgument(obj != null, "gson.fromJson() return NULL");
        } catch (JsonSyntaxException e) {
            throw new IllegalArgumentException(e);

        } catch (NullPointerException e) {
            throw new IllegalArgumentException(e);

        } catch (ClassCastException e) {
            throw new IllegalArgumentException(e);

        } catch (JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        obj.validate();
        return obj;
    }

    @Override
    public int compareTo(Version another) {
        // Both shorts are widened to int before subtracting, so the difference cannot overflow; a
        // positive result means this version sorts after the other.
        int majorDiff = major - another.major;
        // Minor is compared only when the majors match, so 2.0 ranks above 1.9 because majorDiff
        // is 1, and 1.2 against 1.0 gives 2 from the minor step.
        if (majorDiff != 0)
            return majorDiff;

        return minor - another.minor;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // The class is final, so passing the instanceof test means obj is exactly a Version.
        if (obj == null || !(obj instanceof Version)) {
            return false;
        }

        Version other = (Version) obj;

        // Compares the boxed Shorts by value through equals rather than by reference.
        return other.major.equals(major) && other.minor.equals(minor);
    }

    /**
     * Unboxes the field, which validate has already checked is non-null on every instance from
     * build or fromJson.
     */
    public short getMajor() {
        return major;
    }

    public short getMinor() {
        return minor;
    }

    @Override
    public int hashCode() {
        int hash = 17;
        // Mixes both fields with the usual 17/31 scheme; for version 1.0 it gives (31*17+1)*31+0 =
        // 528*31 = 16368.
        hash = 31 * hash + major;
        hash = 31 * hash + minor;

        return hash;
    }

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        return "Version{" +
                "major=" + major +
                ", minor=" + minor +
                '}';
    }

    @Override
    public void validate() {
        // major
        Preconditions.checkState(major != null, "major is NULL");
        // Uses checkArgument, so a value the validator rejects throws IllegalArgumentException,
        // whereas a null major throws IllegalStateException.
        Preconditions.checkArgument(TypeValidator.isUnsignedShort(major), "major is invalid value", major);

        // minor
        Preconditions.checkState(minor != null, "minor is NULL");
        Preconditions.checkArgument(TypeValidator.isUnsignedShort(minor), "minor is invalid value", minor);
    }
}
