/*
 * Serves an updated image kept in the app's private "TzAppUpdated" directory, under the file name
 * chosen by the base class. update replaces that directory with the contents of another private
 * directory. The borrow, list and open methods then read from it, and the return methods close
 * what was borrowed.
 */
package com.samsung.android.authfw.common.maintenance;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.common.utils.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

class TzAppInternal extends AbstractTzApp {

    private static final String TAG = "TzAppInternal";
    private static final String UPDATED_TZAPP_DIR = "TzAppUpdated";
    /**
     * Relative form, e.g. "TzAppUpdated" + "/authnr.mbn"; the borrow methods build absolute paths
     * from getDir instead.
     */
    private static final String UPDATED_TZ_FILE_PATH = UPDATED_TZAPP_DIR + TzAppInternal.TZ_FILE_NAME;

    @Override
    public FileInputStream borrowFileInputStream(Context context) {
        // getDir creates the directory when it is missing, so only a missing image file shows up,
        // as FileNotFoundException and a null result.
        File updatedDirRef = context.getDir(UPDATED_TZAPP_DIR, Context.MODE_PRIVATE);
        FileInputStream fileInputStream = null;

        try {
            File targetFileRef = new File(updatedDirRef.getAbsolutePath() + TZ_FILE_NAME);
            fileInputStream = new FileInputStream(targetFileRef);
        } catch (FileNotFoundException e) {
            CommonLog.e(TAG, "borrowFileInputStream fails in creating FileInputStream()");
            return fileInputStream;
        }

        return fileInputStream;
    }

    @Override
    public AugParcelFd borrowParcelFD(Context context) {
        File updatedDirRef = context.getDir(UPDATED_TZAPP_DIR, Context.MODE_PRIVATE);
        File targetFileRef = new File(updatedDirRef.getAbsolutePath() + TZ_FILE_NAME);
        AugParcelFd augParcelFd = null;

        try {
            ParcelFileDescriptor parcelFileDescriptor = ParcelFileDescriptor.open(targetFileRef, ParcelFileDescriptor.MODE_READ_ONLY);
            // A plain file holds only the image, so the offset is 0 and the length is the file
            // size from getStatSize.
            augParcelFd = new AugParcelFd(parcelFileDescriptor, 0, parcelFileDescriptor.getStatSize());
        } catch (FileNotFoundException e) {
            CommonLog.w(TAG, "borrowParcelFD fails in open()");
            return augParcelFd;
        }

        return augParcelFd;
    }

    @Override
    public String getFilePath() {
        return UPDATED_TZ_FILE_PATH;
    }

    @Override
    public String[] list(Context context) {
        File updatedDirRef = context.getDir(UPDATED_TZAPP_DIR, Context.MODE_PRIVATE);
        // File.list returns null rather than an empty array when the directory cannot be read.
        return updatedDirRef.list();
    }

    @Override
    public InputStream open(Context context, String url) {
        File downloadDir = context.getDir(UPDATED_TZAPP_DIR, Context.MODE_PRIVATE);
        InputStream inputStream = null;

        try {
            File file = new File(downloadDir.getAbsolutePath() + "/" + url);
            inputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            CommonLog.w(TAG, "open fails in creating FileInputStream");
            return inputStream;
        }

        return inputStream;
    }

    @Override
    public boolean returnFileInputStream(FileInputStream InputStream) {
        try {
            InputStream.close();
        } catch (IOException e) {
            CommonLog.w(TAG, "returnParcelFD fails to close()");
        }

        return true;
    }

    @Override
    public boolean returnParcelFD(AugParcelFd augParcelFd) {
        try {
            augParcelFd.getParcelFileDescriptor().close();
        } catch (IOException e) {
            CommonLog.w(TAG, "returnParcelFD fails to close()");
        }

        return true;
    }

    /**
     * Deletes the current updated directory before copying the private directory named assetDir
     * into it. On success the source directory is removed and true is returned; on failure it
     * returns false and the source stays in place.
     */
    public boolean update(Context context, String assetDir) {
        File updatedDirRef = context.getDir(UPDATED_TZAPP_DIR, Context.MODE_PRIVATE);
        FileUtil.deleteRecursively(updatedDirRef);

        File sourceFileRef = context.getDir(assetDir, Context.MODE_PRIVATE);
        // getDir is called again after the delete because it recreates the directory, giving
        // copyDir an existing destination.
        File destFileRef = context.getDir(UPDATED_TZAPP_DIR, Context.MODE_PRIVATE);

        if (FileUtil.copyDir(sourceFileRef, destFileRef)) {
            FileUtil.deleteRecursively(sourceFileRef);
            return true;
        }

        return false;
    }
}
