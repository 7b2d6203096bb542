/*
 * Static helpers for file work: copying the plain files of one directory, recursive delete,
 * SHA-256 digests of a stream or of a directory, reading a ParcelFileDescriptor into memory under
 * a size cap, and extracting a zip archive. getSha256FromDir hashes each regular file through
 * getSha256FromFile, joins the hex digests in sorted file order, and hashes that text again with
 * HashUtil.digest. Most failures are logged and reported as false, null or an empty array; only
 * unzip throws.
 */
package com.samsung.android.authfw.common.utils;

import android.os.ParcelFileDescriptor;

import com.google.common.io.ByteStreams;
import com.samsung.android.authfw.common.CommonLog;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class FileUtil {

    private static final String TAG = FileUtil.class.getSimpleName();

    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes; readPacelFd refuses data larger than this.
     */
    private static final int LARGE_DATA_SIZE_THRESHOLD = 5 * 1024 * 1024; // 5MB

    private FileUtil() {
        // Thrown so the class cannot be instantiated, even through reflection.
        throw new AssertionError();
    }

    public static String basename(final String fullPath) {
        // With no slash, lastIndexOf gives -1 and the whole string is returned; "a/b/c.txt" gives
        // "c.txt", and a trailing slash gives "".
        return fullPath.substring(fullPath.lastIndexOf("/") + 1);
    }

    /**
     * A null argument is skipped, and an IOException from close is logged as a warning and
     * swallowed.
     */
    public static void closeQuietly(final Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                CommonLog.w(TAG, "fails in close()");
            }
        }
    }

    /**
     * Copies only regular files at the top level, overwriting same-named files in destDir, which
     * must already exist; subdirectories are skipped, not recursed. The first failure returns
     * false and leaves earlier copies in place.
     */
    public static boolean copyDir(final File sourceDir, final File destDir) {
        final String[] fileList = sourceDir.list();
        // list() returns null when the source is not a directory or cannot be read, and that case
        // still counts as success.
        if (fileList == null) {
            CommonLog.w(TAG, "copyDir: source dir. is empty.");
            return true;
        }

        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        for (String filename : fileList) {

            File srcFile = new File(sourceDir.getAbsolutePath() + "/" + filename);
            if (srcFile.isDirectory()) {
                continue;
            }

            try {
                inputStream = new FileInputStream(srcFile);
                outputStream = new FileOutputStream(new File(
                        destDir.getAbsolutePath() + "/" + filename));

                ByteStreams.copy(inputStream, outputStream);
            } catch (FileNotFoundException e) {
                CommonLog.e(TAG, "copyDir() fails : " + e.getMessage());
                return false;
            } catch (IOException e) {
                CommonLog.e(TAG, "copyDir() fails in ByteStreams.copy : " + e.getMessage());
                e.printStackTrace();
                return false;
            } finally {
                // Both streams are closed after every file, so each file's handles are released
                // before the next one is opened.
                closeQuietly(inputStream);
                closeQuietly(outputStream);
            }
        }
        return true;
    }

    public static void deleteRecursively(final File file) {
        // Children are deleted first because File.delete fails on a non-empty directory; for a
        // plain file, listFiles returns null and only the file itself is deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }

        // Failures, including a missing file, are only logged, so callers cannot tell whether the
        // delete worked.
        if (!file.delete()) {
            CommonLog.e(TAG, "Failed to delete " + file);
        }
    }

    public static String getSha256FromDir(final File dir) {

        File[] files = dir.listFiles();
        // null means dir is not a directory or could not be listed.
        if (files == null) {
            CommonLog.e(TAG, dir.getName() + " is not a directory");
            return null;
        }
        if (files.length == 0) {
            CommonLog.e(TAG, "nothing in " + dir.getName());
            return null;
        }

        // Sorting by path makes the result independent of the order the file system lists entries
        // in.
        Arrays.sort(files);

        String accDigest = "";
        for (File file : files) {
            // Subdirectories are ignored, and files that cannot be opened or hashed are skipped,
            // so such a file silently drops out of the result.
            if (file.isFile()) {
                FileInputStream fis = null;
                String digest = null;
                try {
                    fis = new FileInputStream(file);
                    digest = getSha256FromFile(fis);
                } catch (FileNotFoundException e) {
                    CommonLog.w(TAG, "error occurred while handling " + file.getName());
                    continue;
                } finally {
                    closeQuietly(fis);
                }

                if (digest == null) {
                    CommonLog.w(TAG, "failed to getSha256FromFile() for " + file.getName());
                } else {
                    // For two files with hex digests h1 and h2, the hashed text is "h1\nh2\n".
                    accDigest += digest + "\n";
                }
            }
        }

        if (accDigest.length() == 0) {
            CommonLog.e(TAG, "nothing is hashed");
            return null;
        }

        byte[] digest;
        try {
            digest = HashUtil.digest(accDigest.getBytes("UTF-8"), "SHA-256");
        } catch (UnsupportedEncodingException e) {
            CommonLog.e(TAG, "failed to get sha256 of accDigest " + e.getMessage());
            return null;
        }
        // HashUtil.digest returns an empty array when the algorithm is unknown.
        if (digest.length == 0) {
            CommonLog.e(TAG, "failed in hashing accDigest");
            return null;
        }

        return StringUtil.bytesToHex(digest);
    }

    /**
     * Reads the stream to its end in 1024-byte chunks and returns the hex form of the digest; the
     * caller opens and closes the stream.
     */
    public static String getSha256FromFile(final FileInputStream fis) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            CommonLog.e(TAG, "failed to create MessageDigest");
            return null;
        }

        byte[] data = new byte[1024];
        int read;
        int len = 0;
        int total_len;
        try {
            // available() is taken before reading and compared with the bytes actually read, so a
            // stream whose length does not match this figure gives null.
            total_len = fis.available();
            while ((read = fis.read(data)) != -1) {
                digest.update(data, 0, read);
                len += read;
            }
        } catch (IOException e) {
            CommonLog.e(TAG, "failed to read FileInputStream");
            return null;
        }

        if (len != total_len) {
            CommonLog.e(TAG, "failed to fully read FileInputStream");
            return null;
        }
        return StringUtil.bytesToHex(digest.digest());
    }

    /**
     * Reads the whole data of the given descriptor. The file size is checked against
     * {@link FileUtil#LARGE_DATA_SIZE_THRESHOLD}.
     *
     * @param plainDataFd : data fd to read.
     * @return whole data, empty byte array (if the file size is over 5MB) or null on error
     */
    public static byte[] readPacelFd(final ParcelFileDescriptor plainDataFd) {
        byte[] plainData;
        try {
            FileInputStream fis =
                    new ParcelFileDescriptor.AutoCloseInputStream(plainDataFd);

            // The channel size sets the array length, so the loop below fills at most that many
            // bytes.
            int sizeOfData = (int)fis.getChannel().size();
            // Oversized data yields an empty array rather than null, letting callers tell "too
            // large" apart from an error.
            if (sizeOfData > FileUtil.LARGE_DATA_SIZE_THRESHOLD) {
                CommonLog.e(TAG, "plainData is too large");
                plainDataFd.close();
                return new byte[0];
            }

            plainData = new byte[sizeOfData];

            // Each 100 KB chunk is copied into plainData at the running offset.
            byte[] data = new byte[102400];
            int readByte;
            int offset = 0;
            while ((readByte = fis.read(data)) != -1) {
                System.arraycopy(data, 0, plainData, offset, readByte);
                offset += readByte;
            }

            plainDataFd.close();
        } catch (Exception e) {
            CommonLog.e(TAG, "it is too large");
            return null;
        }
        return plainData;
    }

    /**
     * It represents <code>unzip</code> command for Java.
     */
    public static void unzip(final File zipFile, final File targetDir) throws IOException {
        // Any existing contents of targetDir are removed before extraction, and the fresh
        // directory must be created or an IOException is thrown.
        deleteRecursively(targetDir);
        if (!targetDir.mkdirs()) {
            throw new IOException("cannot outer mkdir " + targetDir.getName());
        }

        FileInputStream fis = new FileInputStream(zipFile);
        ZipInputStream zipIs = new ZipInputStream(fis);

        byte[] tempBuffer = new byte[1024];

        try {
            // Canonical paths resolve ".." and symbolic links: with target /data/t, entry
            // "../evil" resolves to /data/evil and is rejected.
            String targetCanonicalPath = targetDir.getCanonicalPath();
            ZipEntry entry;
            while ((entry = zipIs.getNextEntry()) != null) {
                String filename = entry.getName();
                String destFilepath = targetDir.getAbsolutePath() + "/" + filename;

                // reject entries that would be written outside the target directory
                String destCanonicalPath = new File(destFilepath).getCanonicalPath();
                if (!destCanonicalPath.equals(targetCanonicalPath)
                        && !destCanonicalPath.startsWith(targetCanonicalPath + File.separator)) {
                    throw new IOException("invalid zip entry " + filename);
                }

                if (entry.isDirectory()) {
                    File replyDir = new File(destFilepath);
                    // Directory entries are created only when missing, so a repeated directory
                    // entry is harmless.
                    if (!replyDir.isDirectory() && !replyDir.mkdirs()) {
                        throw new IOException("cannot inner mkdir " + replyDir.getName());
                    }
                } else {
                    // A parent directory missing from the archive's earlier entries makes this
                    // constructor throw, which ends the extraction.
                    FileOutputStream fos = new FileOutputStream(destFilepath);
                    try {
                        int readByte;
                        // read returns -1 at the end of the current entry, not the whole archive,
                        // so each file gets only its own bytes.
                        while ((readByte = zipIs.read(tempBuffer)) != -1) {
                            fos.write(tempBuffer, 0, readByte);
                        }
                        zipIs.closeEntry();
                    } finally {
                        closeQuietly(fos);
                    }
                }
            }
        } finally {
            // The zip stream is closed before the underlying file stream, including when an entry
            // is rejected.
            closeQuietly(zipIs);
            closeQuietly(fis);
        }


    }
}
