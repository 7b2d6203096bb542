/*
 * Serves the TZ file and certificate files from a private app directory, which update fills by
 * copying another private directory into it. TzApp uses this source once an update has succeeded.
 * Each borrow opens the file afresh, and each return closes it and reports success.
 */
package com.samsung.android.authfw.common.tz;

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

    private static final String UPDATED_TZ_FILE_PATH =
            UPDATED_TZAPP_DIR + TZ_FILE_NAME;

    /**
     * Clears the destination first and then copies into it, since getDir recreates the directory
     * just deleted. The source directory is deleted only when the copy succeeds, so after a failed
     * copy the source is kept but the old destination contents are already gone.
     */
    public boolean update(Context context, String updateDir) {
        FileUtil.deleteRecursively(context.getDir(UPDATED_TZAPP_DIR, Context.MODE_PRIVATE));

        File srcDir = context.getDir(updateDir, Context.MODE_PRIVATE);
        File dstDir = context.getDir(UPDATED_TZAPP_DIR, Context.MODE_PRIVATE);
        if (FileUtil.copyDir(srcDir, dstDir)) {
            FileUtil.deleteRecursively(srcDir);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public FileInputStream borrowFileInputStream(Context context) {
        FileInputStream f;
        // TZ_FILE_NAME is appended to the absolute directory path with no separator added here.
        File dir = context.getDir(UPDATED_TZAPP_DIR, Context.MODE_PRIVATE);
        try {
            f = new FileInputStream(new File(dir.getAbsolutePath() + TZ_FILE_NAME));
        } catch (FileNotFoundException e) {
            CommonLog.e(TAG, "borrowFileInputStream fails in creating FileInputStream()");
            f = null;
        }
        return f;
    }

    @Override
    public AugParcelFd borrowParcelFD(Context context) {
        File dir = context.getDir(UPDATED_TZAPP_DIR, Context.MODE_PRIVATE);
        File f = new File(dir.getAbsolutePath() + TZ_FILE_NAME);
        AugParcelFd apfd;
        try {
            ParcelFileDescriptor pfd =
                    ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
            // A plain file is read from its start, so the offset is 0 and the length is its stat
            // size.
            apfd = new AugParcelFd(pfd, 0L, pfd.getStatSize());
        } catch (FileNotFoundException e) {
            CommonLog.w(TAG, "borrowParcelFD fails in open()");
            apfd = null;
        }
        return apfd;
    }

    @Override
    public String getFilePath() {
        return UPDATED_TZ_FILE_PATH;
    }

    /**
     * Already the internal source, so update copies into this same instance's directory.
     */
    @Override
    TzAppInternal getInternalTzApp() {
        return this;
    }

    /**
     * Returns File.list of the directory, which is null if the directory cannot be read.
     */
    @Override
    public String[] list(Context context) {
        File dir = context.getDir(UPDATED_TZAPP_DIR, Context.MODE_PRIVATE);
        return dir.list();
    }

    @Override
    public InputStream open(Context context, String name) {
        InputStream is;
        File dir = context.getDir(UPDATED_TZAPP_DIR, Context.MODE_PRIVATE);
        try {
            is = new FileInputStream(new File(dir.getAbsolutePath() + "/" + name));
        } catch (FileNotFoundException e) {
            CommonLog.w(TAG, "open fails in creating FileInputStream");
            is = null;
        }
        return is;
    }

    @Override
    public boolean returnFileInputStream(FileInputStream f) {
        try {
            f.close();
        } catch (IOException e) {
            CommonLog.w(TAG, "returnParcelFD fails to close()");
        }
        return true;
    }

    /**
     * Returns true after trying to close, even when close fails, so TzApp always releases the read
     * lock.
     */
    @Override
    public boolean returnParcelFD(AugParcelFd apfd) {
        try {
            apfd.getParcelFileDescriptor().close();
        } catch (IOException e) {
            CommonLog.w(TAG, "returnParcelFD fails to close()");
        }
        return true;
    }
}
