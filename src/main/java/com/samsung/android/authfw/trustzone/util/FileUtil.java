package com.samsung.android.authfw.trustzone.util;

import com.google.common.io.ByteStreams;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileUtil {
    private static final String TAG = FileUtil.class.getSimpleName();

    private FileUtil() {
        throw new AssertionError();
    }

    /**
     * close fail will just ignored.
     * @param closeable The object implement Closeable interface.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.w(TAG, "fails in close()");
            }
        }
    }

    /**
     * copy all file in a directory to another directory.
     * @param srcDir The directory you want to copy.
     * @param cpyDir The directory you want to paste.
     * @return if all sub-file copy success, return true.
     */
    public static boolean copyDir(File srcDir, File cpyDir) {
        Closeable bufferedIns = null;
        Closeable bufferedOos = null;
        // list() returns null when srcDir is missing or not a directory; that case counts as
        // success.
        String[] files = srcDir.list();
        if (files == null) {
            Log.w(TAG, "copyDir: source dir. is empty.");
            return true;
        }

        try {
            for (String file : files) {
                File srcFile = new File(srcDir.getAbsolutePath() + "/" + file);
                // Only regular files at the top level are copied; subdirectories are skipped, not
                // recursed into.
                if (srcFile.isDirectory()) continue;

                try {
                    bufferedIns = new FileInputStream(srcFile);
                    // A file of the same name already in cpyDir is overwritten.
                    bufferedOos = new FileOutputStream(new File(cpyDir.getAbsolutePath() + "/" + file));
                    ByteStreams.copy((FileInputStream) bufferedIns, (FileOutputStream) bufferedOos);
                } catch (FileNotFoundException e) {
                    Log.e(TAG, "copyDir() fails : " + e.getMessage());
                    // The first failure ends the copy; files already written to cpyDir stay there.
                    return false;
                } catch (IOException e) {
                    Log.e(TAG, "copyDir() fails in ByteStreams.copy : " + e.getMessage());
                    e.printStackTrace();
                    return false;
                } finally {
                    closeQuietly(bufferedIns);
                    closeQuietly(bufferedOos);
                }
            }
        } finally {
            closeQuietly(bufferedIns);
            closeQuietly(bufferedOos);
        }

        return true;
    }

    /**
     * Delete a file, or a directory together with all its contents.
     * @param targetFile The file or directory you want delete.
     */
    public static void deleteRecursively(File targetFile) {
        // listFiles() returns null for a plain file, which ends the recursion. Children go first
        // because delete() fails on a non-empty directory.
        File[] files = targetFile.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteRecursively(file);
            }
        }

        // A failed delete is only logged. The caller gets no signal, and deleting the parent
        // directory will then fail too.
        if (!targetFile.delete()) {
            Log.e(TAG, "Failed to delete " + targetFile);
        }
    }
}
