/*
 * Static helpers that report identity and integrity data. One returns the latest subject DN by
 * delegating to BaseUtil. The other returns JSON that pairs a fixed Zenbevex digest with a SHA-256
 * digest computed at runtime. To compute it, getLibDigests borrows a file stream from TzApp,
 * hashes the stream and returns it before building the JSON.
 */
package com.samsung.android.authfw.pass.Operation.Cmp;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.authfw.common.utils.FileUtil;
import com.samsung.android.authfw.pass.common.args.JsonHelper;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.trustzone.TzApp;

import java.io.FileInputStream;
import java.lang.reflect.Type;

public final class Info {
    private static final String TAG = "Info";

    /**
     * Throws so the class cannot be instantiated, even through reflection.
     */
    private Info() {
        throw new AssertionError();
    }

    public static String getLatestSubjectDN(final Context context){
        return BaseUtil.getLatestSubjectDN(context);
    }

    /**
     * Returns null when no stream is available or hashing fails, and otherwise the JSON holding
     * both digests.
     */
    public static String getLibDigests() {
        String teeDigest;

        FileInputStream fis = TzApp.getInstance().borrowFileInputStream();
        if (fis == null) {
            PSLog.e(TAG, "oops, got null from borrowFileInputStream()");
            return null;
        }

        teeDigest = FileUtil.getSha256FromFile(fis);
        // The stream goes back to TzApp right after hashing and before the digest is checked, so
        // it is returned even when hashing fails.
        TzApp.getInstance().returnFileInputStream(fis);

        if (teeDigest == null) {
            PSLog.e(TAG, "getSha256FromFile() failed");
            return null;
        }

        return new LibDigests(teeDigest).toJson();
    }

    /**
     * Zenbevex is a fixed value and TEE is computed at runtime. Renaming either field changes the
     * JSON output.
     */
    public static final class LibDigests {
        // Field names are the JSON keys
        private final String Zenbevex = "dae05fdb92c504073ed47940cb79466d5adae2380019f3717350c1e5005721d0";
        private String TEE = null;

        public LibDigests(final String teeDigest) {
            TEE = teeDigest;
        }

        /**
         * Does not use this instance. It returns a new object parsed from value, or null when
         * parsing throws one of the listed exceptions.
         */
        public LibDigests fromJson(String value) {
            try {
                return (LibDigests) JsonHelper.fromJson(value, (Type) LibDigests.class);
            } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
                return null;
            }
        }

        public String toJson() {
            Gson gson = JsonHelper.getGson();
            return gson.toJson(this);
        }
    }
}
