/*
 * Stores typed settings as byte arrays through SecurePrefs. Each setter encodes its value in
 * SecurePrefs.BYTE_ORDER (int, float and boolean as 4 bytes, long as 8, string as UTF-8) and calls
 * putBytes. Each getter fetches with getBytes and decodes in the same order. It returns the
 * caller's default when nothing is stored or the bytes are too short. contains, remove and clear
 * bypass SecurePrefs and act on the named SharedPreferences file directly.
 */
package com.samsung.android.authfw.fido2.ext.storage.preference;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import app.channel.SecurePrefs;



import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import kotlin.text.Charsets;

public final class Fido2Preference {
    /**
     * Key name offered to callers; no method here treats it differently from any other key.
     */
    public static final String KEY_CREDENTIAL_DATABASE_PASS = "key_credential_database_pass";
    private static final String FIDO2_PREFERENCE_NAME =
            "com.samsung.android.authfw.ext.fido2.storage.preference.Fido2Preference_PN";
    /**
     * Companion holds no members, and its private constructor makes this field its only instance.
     */
    public static final Companion Companion = new Companion();
    @NonNull
    private final SecurePrefs preference;

    /**
     * The SecurePrefs given here supplies the byte storage and, through its context field, the
     * Context used to open the SharedPreferences file.
     */
    public Fido2Preference(@NonNull SecurePrefs preference) {
        this.preference = preference;
    }


    public final boolean contains(@NonNull String key) {
        // Mode 0 is Context.MODE_PRIVATE.
        return preference.context.getSharedPreferences(FIDO2_PREFERENCE_NAME, 0).contains(key);
    }


    public final boolean getBoolean(@NonNull String key, boolean defaultValue) {
        byte[] bytes = preference.getBytes(key);
        Boolean value = null;
        if (bytes != null) {
            try {
                ByteBuffer buffer = ByteBuffer.wrap(bytes).order(SecurePrefs.BYTE_ORDER);
                // Reads only the first 4 bytes, and any nonzero int counts as true, so bytes
                // written by setInt(key, 5) read back as true.
                value = buffer.getInt() != 0;
            } catch (BufferUnderflowException e) {
                // stored value too short; the default is used
            }
            // Zeroes the array from getBytes once it has been decoded, whether or not decoding
            // succeeded, so the raw value does not stay in memory.
            Arrays.fill(bytes, 0, bytes.length, (byte) 0);
        }
        return value != null ? value : defaultValue;
    }


    @NonNull
    public final byte[] getByteArray(@NonNull String key, @NonNull byte[] defaultValue) {
        byte[] bytes = preference.getBytes(key);
        // Unlike the other getters, this returns the array without wiping it because the caller
        // takes it; an empty stored array is returned rather than the default.
        return bytes != null ? bytes : defaultValue;
    }


    public final float getFloat(@NonNull String key, float defaultValue) {
        byte[] bytes = preference.getBytes(key);
        Float value = null;
        if (bytes != null) {
            try {
                ByteBuffer buffer = ByteBuffer.wrap(bytes).order(SecurePrefs.BYTE_ORDER);
                value = buffer.getFloat();
            } catch (BufferUnderflowException e) {
                // stored value too short; the default is used
            }
            Arrays.fill(bytes, 0, bytes.length, (byte) 0);
        }
        return value != null ? value : defaultValue;
    }


    public final int getInt(@NonNull String key, int defaultValue) {
        byte[] bytes = preference.getBytes(key);
        Integer value = null;
        if (bytes != null) {
            try {
                ByteBuffer buffer = ByteBuffer.wrap(bytes).order(SecurePrefs.BYTE_ORDER);
                // A stored value shorter than 4 bytes, such as an empty array, throws and yields
                // defaultValue. Longer values are cut to their first 4 bytes, so bytes from
                // setLong give only the half that BYTE_ORDER puts first.
                value = buffer.getInt();
            } catch (BufferUnderflowException e) {
                // stored value too short; the default is used
            }
            Arrays.fill(bytes, 0, bytes.length, (byte) 0);
        }
        return value != null ? value : defaultValue;
    }


    public final long getLong(@NonNull String key, long defaultValue) {
        byte[] bytes = preference.getBytes(key);
        Long value = null;
        if (bytes != null) {
            try {
                ByteBuffer buffer = ByteBuffer.wrap(bytes).order(SecurePrefs.BYTE_ORDER);
                // Needs 8 bytes, so a 4-byte value written by setInt underflows and the default is
                // returned.
                value = buffer.getLong();
            } catch (BufferUnderflowException e) {
                // stored value too short; the default is used
            }
            Arrays.fill(bytes, 0, bytes.length, (byte) 0);
        }
        return value != null ? value : defaultValue;
    }


    @NonNull
    public final String getString(@NonNull String key, @NonNull String defaultValue) {
        byte[] bytes = preference.getBytes(key);
        String value;
        if (bytes != null) {
            // The String constructor replaces malformed UTF-8 with U+FFFD; an empty stored array
            // gives "", not defaultValue.
            value = new String(bytes, Charsets.UTF_8);
            Arrays.fill(bytes, 0, bytes.length, (byte) 0);
        } else {
            value = null;
        }
        return value != null ? value : defaultValue;
    }


    public final void remove(@NonNull String key) {
        SharedPreferences.Editor editor = preference.context.getSharedPreferences(FIDO2_PREFERENCE_NAME, 0).edit();
        editor.remove(key);
        // apply updates the in-memory map at once and writes to disk in the background.
        editor.apply();
    }

    public final void setBoolean(@NonNull String key, boolean value) {
        // Stored as a 4-byte int (1 or 0) to match the getInt read in getBoolean.
        byte[] bytes = ByteBuffer.allocate(4).order(SecurePrefs.BYTE_ORDER).putInt(value ? 1 : 0).array();
        preference.putBytes(key, bytes);
    }


    public final void setByteArray(@NonNull String key, @NonNull byte[] value) {
        // Unlike the other setters, the caller's array is left as it is: a copy is stored (and
        // wiped once stored), so the value stays usable after the call.
        preference.putBytes(key, Arrays.copyOf(value, value.length));
    }


    public final void setFloat(@NonNull String key, float value) {
        byte[] bytes = ByteBuffer.allocate(4).order(SecurePrefs.BYTE_ORDER).putFloat(value).array();
        preference.putBytes(key, bytes);
    }


    public final void setInt(@NonNull String key, int value) {
        byte[] bytes = ByteBuffer.allocate(4).order(SecurePrefs.BYTE_ORDER).putInt(value).array();
        preference.putBytes(key, bytes);
    }


    public final void setLong(@NonNull String key, long value) {
        byte[] bytes = ByteBuffer.allocate(8).order(SecurePrefs.BYTE_ORDER).putLong(value).array();
        preference.putBytes(key, bytes);
    }


    public final void setString(@NonNull String key, @NonNull String value) {
        byte[] bytes = value.getBytes(Charsets.UTF_8);
        preference.putBytes(key, bytes);
    }


    public final void clear() {
        SharedPreferences.Editor editor = preference.context.getSharedPreferences(FIDO2_PREFERENCE_NAME, 0).edit();
        // Removes every key in that SharedPreferences file, including keys this class never wrote.
        editor.clear();
        editor.apply();
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
