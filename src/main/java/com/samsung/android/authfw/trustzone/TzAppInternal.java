/*
 * Serves TzApp files from the private directory named by UPDATED_TZAPP_DIR, which Context.getDir
 * creates on first use. The borrow and open methods open a fresh read-only stream or descriptor on
 * each call, and return null when the file is missing. The return methods close what was handed
 * out. update replaces the directory's contents with a copy of another app directory.
 */
package com.samsung.android.authfw.trustzone;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import com.samsung.android.authfw.common.tz.AugParcelFd;
import com.samsung.android.authfw.trustzone.util.FileUtil;
import com.samsung.android.authfw.trustzone.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Accessor for the updated TzApp files kept in the app's private "TzAppUpdated" directory.
 */
class TzAppInternal implements BaseTzApp {
    private static final String TAG = TzAppInternal.class.getSimpleName();
    private static final String UPDATED_TZAPP_DIR = "TzAppUpdated";

    @Override
    public FileInputStream borrowFileInputStream(Context context) {
        FileInputStream fis;
        // Mode 0 is Context.MODE_PRIVATE, the same mode that list passes.
        File tzapp_path = context.getDir(UPDATED_TZAPP_DIR, 0);
        try {
            // The factory's file name starts with "/", so it appends directly to the absolute
            // directory path. This is the same file that borrowParcelFD opens.
            fis = new FileInputStream(
                    new File(tzapp_path.getAbsolutePath() + TzAppFactory.getTzFileName()));
        } catch (FileNotFoundException e) {
            Log.e(TAG, "borrowFileInputStream fails in creating FileInputStream()");
            return null;
        }

        return fis;
    }

    @Override
    public AugParcelFd borrowParcelFD(Context context) {
        ParcelFileDescriptor pfd;
        File tzapp_path = context.getDir(UPDATED_TZAPP_DIR, 0);
        String tzFileName = TzAppFactory.getTzFileName();
        File file = new File(tzapp_path.getAbsolutePath() + tzFileName);

        try {
            pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (FileNotFoundException e) {
            Log.w(TAG, "borrowParcelFD fails in open()");
            return null;
        }

        return new AugParcelFd(pfd, 0, pfd.getStatSize());
    }

    @Override
    public String getFilePath() {
        // A relative result: the bare directory name plus the file name, not the absolute path
        // that the borrow methods open.
        return UPDATED_TZAPP_DIR + TzAppFactory.getTzFileName();
    }

    @Override
    public String[] list(Context context) {
        File dir = context.getDir(UPDATED_TZAPP_DIR, Context.MODE_PRIVATE);
        // File.list returns null rather than an empty array when the directory cannot be read.
        return dir.list();
    }

    @Override
    public InputStream open(Context context, String fileName) {
        InputStream is;
        File tzDir = context.getDir(UPDATED_TZAPP_DIR, 0);
        try {
            is = new FileInputStream(new File(tzDir.getAbsolutePath() + "/" + fileName));
        } catch (FileNotFoundException e) {
            Log.w(TAG, "open fails in creating FileInputStream");
            return null;
        }
        return is;
    }

    @Override
    public boolean returnFileInputStream(FileInputStream fis) {
        try {
            fis.close();
        } catch (IOException e) {
            Log.w(TAG, "returnParcelFD fails to close()");
        }

        return true;
    }

    @Override
    public boolean returnParcelFD(AugParcelFd apfd) {
        try {
            ParcelFileDescriptor pfd = apfd.getParcelFileDescriptor();
            pfd.close();
        } catch (IOException e) {
            Log.w(TAG, "returnParcelFD fails to close()");
        }

        return true;
    }

    /**
     * Clears the updated directory, then copies srcDirName into it. The source is deleted only
     * after a successful copy. If the copy fails, false is returned and the source is kept.
     */
    public boolean update(Context context, String srcDirName) {
        FileUtil.deleteRecursively(context.getDir(UPDATED_TZAPP_DIR, 0));
        // getDir creates either directory if it is absent, so both exist before the copy starts.
        File src = context.getDir(srcDirName, 0);
        File dst = context.getDir(UPDATED_TZAPP_DIR, 0);
        if (!FileUtil.copyDir(src, dst)) {
            return false;
        }
        FileUtil.deleteRecursively(src);
        return true;
    }
}
