/*
 * Stores byte values under string names in one of two places, chosen by size. Values up to 30 KiB
 * are Base64Url-encoded, encrypted and kept in the "pass_mdl_mv_storage" preference store. Larger
 * ones go to a file of the same name in the app-private "mdl" directory, behind a header holding a
 * version, a 32-byte body hash and the body length. store calls remove first because read checks
 * the preference store before the file, so an older small copy would otherwise hide a newer large
 * one. A second preference store holds six fixed settings, and removeAll clears both stores and
 * the directory.
 */
package com.samsung.android.authfw.pass.mcmdl;

import util.KeyUtil;

import android.content.Context;
import android.text.TextUtils;

import com.samsung.android.authfw.common.utils.SharedPreferenceUtil;
import com.samsung.android.authfw.common.utils.StorageCrypto;
import com.samsung.android.authfw.pass.PassInjection;
import com.samsung.android.authfw.pass.common.utils.Encoding;
import com.samsung.android.authfw.pass.logger.PSLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class MdlStorage {
    private static final String TAG = "MdlStorage";
    private static final String MDL_ST_STORE_NAME = "pass_mdl_st_storage";
    private static final String MDL_MV_STORE_NAME = "pass_mdl_mv_storage";
    private static final String MDL_DEVICE_KEY_HANDLE = "mdl_dkh";
    private static final String MDL_DEVICE_KEY_HANDLE_ACCESS_TOKEN = "mdl_dkh_at";
    private static final String MDL_ACCOUNT_KEY_HANDLE = "mdl_akh";
    private static final String MDL_ACCOUNT_KEY_HANDLE_ACCESS_TOKEN = "mdl_akh_at";
    private static final String MDL_AUTH_VERIFY_TOKEN_ONLINE = "mdl_avto";
    private static final String MDL_AUTH_VERIFY_TOKEN_ONLINE_ACCESS_TOKEN = "mdl_avto_at";

    private static final int FILE_VERSION = 1;
    private static final int FILE_VERSION_SIZE = Integer.BYTES;
    private static final int FILE_INTEGRITY_HASH_SIZE = 32;
    private static final int FILE_BODY_SIZE = Integer.BYTES;
    /**
     * Header is 4 + 32 + 4 = 40 bytes: version, hash, then body length, with both ints
     * little-endian; the body starts at byte 40.
     */
    private static final int FILE_HEADER_SIZE = FILE_VERSION_SIZE + FILE_INTEGRITY_HASH_SIZE + FILE_BODY_SIZE;
    /**
     * Compared with the raw value length before encoding, so a value of exactly 30720 bytes still
     * goes to the preference store and 30721 goes to a file.
     */
    private static final int BIG_CONTENT_MIN_SIZE = 30 * 1024;

    /**
     * Returns "" when the key is absent or empty, without decrypting; otherwise the decrypted text
     * is the Base64Url string that the getters decode.
     */
    private static String readSetting(String key) {
        String base64 = SharedPreferenceUtil.get(MDL_ST_STORE_NAME, key);
        if (TextUtils.isEmpty(base64)) {
            return "";
        }
        String base64encoded = StorageCrypto.decrypt(base64);
        return base64encoded;
    }

    private static boolean storeSetting(String key, String base64encoded) {
        String base64 = StorageCrypto.encrypt(base64encoded);
        return SharedPreferenceUtil.set(MDL_ST_STORE_NAME, key, base64);
    }

    private static boolean removeSetting(String key) {
        return SharedPreferenceUtil.remove(MDL_ST_STORE_NAME, key);
    }
    /**
     * Deletes every plain file in the directory and then the directory itself, continuing past
     * failed deletes and reporting false if any failed. A subdirectory throws mid-loop, leaving
     * later entries in place; when listFiles gives null, only the directory delete is tried.
     */
    private static boolean removeAllBigContents() {
        File rootDir = retrieveRootDir();
        if (!rootDir.exists()) {
            return true;
        }
        File[] elems = rootDir.listFiles();
        if (elems == null) {
            return rootDir.delete();
        }
        boolean result = true;
        for (File elem : elems) {
            if (elem.isDirectory()) {
                throw new IllegalStateException("subdirectories in ST for mdl BC are not allowed");
            } else if (!elem.delete()) { // best effort.
                result = result && false;
            }
        }
        // The directory delete is written first so it is still attempted when result is already
        // false; with the operands swapped, && would skip it.
        result = rootDir.delete() && result;
        return result;
    }
    private static boolean removeBigContents(String storeName) {
        File f = retrieveTargetFile(storeName);
        if (!f.exists()) {
            return true;
        }
        return f.delete();
    }
    /**
     * Returns an empty array when the file is missing or any header, size, hash or I/O check
     * fails; failures are logged, not thrown to callers.
     */
    private static byte[] readBigContents(String storeName) {
        File f = retrieveTargetFile(storeName);
        if (!f.exists()) {
            PSLog.i(TAG, "bc is not existing");
            return new byte[0];
        }
        PSLog.v(TAG, "readBigContents : bc file length = " + f.length());
        try (FileInputStream fin = new FileInputStream(f)) {
            byte[] header = new byte[FILE_HEADER_SIZE];
            readStream(fin, header);
            ByteBuffer headerBuf = ByteBuffer.wrap(header);
            headerBuf.order(ByteOrder.LITTLE_ENDIAN);

            // Only version 1 is accepted; any other value throws, and the throw is turned into an
            // empty result by the catch below.
            int version = headerBuf.getInt();
            if (FILE_VERSION != version) {
                throw new IllegalStateException("version mismatch found : " + version);
            }

            byte[] refHash = new byte[FILE_INTEGRITY_HASH_SIZE];
            headerBuf.get(refHash);

            int bodySize = headerBuf.getInt();
            // The declared body length must equal the file length minus the 40-byte header; a
            // 1000-byte file must declare 960, which also rejects truncated or padded files.
            int expectedSize = (int)f.length() - FILE_HEADER_SIZE;
            if (bodySize != expectedSize) {
                throw new IllegalStateException("invalid payload size found : " + bodySize + ", " + expectedSize);
            }

            byte[] body = new byte[bodySize];
            readStream(fin, body);
            // The hash covers the Base64Url text bytes rather than the decoded value, matching how
            // storeBigContents computed it.
            byte[] actualHash = Encoding.hash(body);
            if (!Arrays.equals(refHash, actualHash)) {
                throw new IllegalStateException("Checking integrity failed");
            }

            return Encoding.Base64Url.decode(new String(body, StandardCharsets.UTF_8));
        } catch (IOException | IllegalStateException e) { // FileNotFound is subclass of IOException
            KeyUtil.logError(e, new StringBuilder("Reading bc failed : "), TAG);
        }
        return new byte[0];
    }
    /**
     * Writes the header and then the Base64Url text of value; the hash and length in the header
     * describe that text, which is what readBigContents checks. FileOutputStream truncates any
     * existing file of the same name.
     */
    private static boolean storeBigContents(String storeName, byte[] value) {
        File f = retrieveTargetFile(storeName);

        byte[] header = new byte[FILE_HEADER_SIZE];
        byte[] payload = Encoding.Base64Url.encode(value).getBytes(StandardCharsets.UTF_8);

        ByteBuffer headerBuf = ByteBuffer.wrap(header);
        headerBuf.order(ByteOrder.LITTLE_ENDIAN);
        headerBuf.putInt(FILE_VERSION);
        headerBuf.put(Encoding.hash(payload));
        headerBuf.putInt(payload.length);

        try (FileOutputStream fout = new FileOutputStream(f)) {
            fout.write(header);
            fout.write(payload);
        } catch (IOException e) {
            PSLog.e(TAG, "Writing bc failed : " + e.getMessage());
            return false;
        }
        return true;
    }
    /**
     * Loops because a single read may return fewer bytes than asked; reaching end of stream before
     * the buffer is full throws IOException.
     */
    private static void readStream(FileInputStream stream, byte[] buffer) throws IOException {
        int cntToRead = buffer.length;
        int totalReadCnt = 0;
        while (totalReadCnt < cntToRead) {
            int readCnt = stream.read(buffer, totalReadCnt, cntToRead - totalReadCnt);
            if (readCnt < 0) {
                throw new IOException("file reading failed; supposed to read " + (cntToRead - totalReadCnt));
            }
            totalReadCnt += readCnt;
        }
    }
    /**
     * getDir creates the "mdl" directory if it is absent, so rootDir.exists() in
     * removeAllBigContents is normally true.
     */
    private static File retrieveRootDir() {
        Context appContext = PassInjection.getAppContext();
        return appContext.getDir("mdl", Context.MODE_PRIVATE);
    }
    /**
     * Uses the same "mdl" directory as retrieveRootDir, so removeAllBigContents reaches every file
     * written here.
     */
    private static File retrieveTargetFile(String fileName) {
        Context appContext = PassInjection.getAppContext();
        File dir = appContext.getDir("mdl", Context.MODE_PRIVATE);
        return new File(dir, fileName);
    }
    /**
     * True if the name is in the preference store or a file of that name exists; the file's header
     * and hash are not checked here.
     */
    public static boolean isExist(String storeName) {
        if (SharedPreferenceUtil.contains(MDL_MV_STORE_NAME, storeName)) {
            PSLog.i(TAG, "ST1 exists : " + storeName);
            return true;
        }
        if (retrieveTargetFile(storeName).exists()) {
            PSLog.i(TAG, "ST2 exists : " + storeName);
            return true;
        }
        PSLog.i(TAG, "Not found in ST1 and ST2: " + storeName);
        return false;
    }
    /**
     * A missing name and a file that fails its checks both return an empty array, so callers
     * cannot tell them apart.
     */
    public static byte[] read(String storeName) {
        String base64enc = SharedPreferenceUtil.get(MDL_MV_STORE_NAME, storeName);
        if (!TextUtils.isEmpty(base64enc)) {
            PSLog.i(TAG, "Found contents");
            return Encoding.Base64Url.decode(StorageCrypto.decrypt(base64enc));
        }
        byte[] value = readBigContents(storeName);
        if (value.length == 0) {
            PSLog.e(TAG, "Reading contents failed");
            value = new byte[0];
        }
        return value;
    }

    public static boolean store(String storeName, byte[] value) {
        // Clears both places first; without this, a shrinking value stored in a file could leave a
        // stale file, and a growing one could stay shadowed by its old preference entry.
        remove(storeName);
        boolean result;
        if (value.length > BIG_CONTENT_MIN_SIZE) {
            result = storeBigContents(storeName, value);
        } else {
            String base64 = StorageCrypto.encrypt(Encoding.Base64Url.encode(value));
            result = SharedPreferenceUtil.set(MDL_MV_STORE_NAME, storeName, base64);
        }
        if (!result) {
            PSLog.e(TAG, "Storing contents failed");
        }
        return result;
    }

    /**
     * File removal runs even when preference removal fails, because removeBigContents is evaluated
     * first; a name stored nowhere counts as success.
     */
    public static boolean remove(String storeName) {
        boolean result = true;
        if (SharedPreferenceUtil.contains(MDL_MV_STORE_NAME, storeName)) {
            result = SharedPreferenceUtil.remove(MDL_MV_STORE_NAME, storeName);
        }
        return removeBigContents(storeName) && result;
    }

    /**
     * Each of the three removals is held in its own variable, so all three run even when an
     * earlier one fails.
     */
    public static boolean removeAll() {
        boolean mvRemoved = SharedPreferenceUtil.removeAll(MDL_MV_STORE_NAME);
        boolean stRemoved = SharedPreferenceUtil.removeAll(MDL_ST_STORE_NAME);
        boolean bigContentsRemoved = removeAllBigContents();
        return  mvRemoved &&
                stRemoved &&
                bigContentsRemoved;
    }

    /**
     * Each getter decrypts through readSetting and Base64Url-decodes the result; for an absent key
     * the decoder receives "".
     */
    public static byte[] getAccountKeyHandle() {
        return Encoding.Base64Url.decode(readSetting(MDL_ACCOUNT_KEY_HANDLE));
    }

    public static byte[] getAccountKeyHandleAccessToken() {
        return Encoding.Base64Url.decode(readSetting(MDL_ACCOUNT_KEY_HANDLE_ACCESS_TOKEN));
    }

    public static byte[] getAuthVerifyTokenOnline() {
        return Encoding.Base64Url.decode(readSetting(MDL_AUTH_VERIFY_TOKEN_ONLINE));
    }

    public static byte[] getAuthVerifyTokenOnlineAccessToken() {
        return Encoding.Base64Url.decode(readSetting(MDL_AUTH_VERIFY_TOKEN_ONLINE_ACCESS_TOKEN));
    }

    public static byte[] getDeviceKeyHandle() {
        return Encoding.Base64Url.decode(readSetting(MDL_DEVICE_KEY_HANDLE));
    }

    public static byte[] getDeviceKeyHandleAccessToken() {
        return Encoding.Base64Url.decode(readSetting(MDL_DEVICE_KEY_HANDLE_ACCESS_TOKEN));
    }

    /**
     * The removers drop the boolean from removeSetting, so callers get no failure signal.
     */
    public static void removeAccountKeyHandle() {
        removeSetting(MDL_ACCOUNT_KEY_HANDLE);
    }

    public static void removeAccountKeyHandleAccessToken() {
        removeSetting(MDL_ACCOUNT_KEY_HANDLE_ACCESS_TOKEN);
    }

    public static void removeAuthVerifyTokenOnline() {
        removeSetting(MDL_AUTH_VERIFY_TOKEN_ONLINE);
    }

    public static void removeAuthVerifyTokenOnlineAccessToken() {
        removeSetting(MDL_AUTH_VERIFY_TOKEN_ONLINE_ACCESS_TOKEN);
    }

    public static void removeDeviceKeyHandle() {
        removeSetting(MDL_DEVICE_KEY_HANDLE);
    }

    public static void removeDeviceKeyHandleAccessToken() {
        removeSetting(MDL_DEVICE_KEY_HANDLE_ACCESS_TOKEN);
    }

    /**
     * The setters Base64Url-encode and then encrypt through storeSetting, and the boolean it
     * returns is not passed on.
     */
    public static void setAccountKeyHandle(byte[] accountKeyHandle) {
        storeSetting(MDL_ACCOUNT_KEY_HANDLE, Encoding.Base64Url.encode(accountKeyHandle));
    }

    public static void setAccountKeyHandleAccessToken(byte[] accountKeyHandleAccessToken) {
        storeSetting(MDL_ACCOUNT_KEY_HANDLE_ACCESS_TOKEN, Encoding.Base64Url.encode(accountKeyHandleAccessToken));
    }

    public static void setAuthVerifyTokenOnline(byte[] authVerifyTokenOnline) {
        storeSetting(MDL_AUTH_VERIFY_TOKEN_ONLINE, Encoding.Base64Url.encode(authVerifyTokenOnline));
    }

    public static void setAuthVerifyTokenOnlineAccessToken(byte[] authVerifyTokenOnlineAccessToken) {
        storeSetting(MDL_AUTH_VERIFY_TOKEN_ONLINE_ACCESS_TOKEN, Encoding.Base64Url.encode(authVerifyTokenOnlineAccessToken));
    }

    public static void setDeviceKeyHandle(byte[] deviceKeyHandle) {
        storeSetting(MDL_DEVICE_KEY_HANDLE, Encoding.Base64Url.encode(deviceKeyHandle));
    }

    public static void setDeviceKeyHandleAccessToken(byte[] deviceKeyHandleAccessToken) {
        storeSetting(MDL_DEVICE_KEY_HANDLE_ACCESS_TOKEN, Encoding.Base64Url.encode(deviceKeyHandleAccessToken));
    }

}
