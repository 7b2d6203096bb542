/*
 * Serves the TZ file and certificate files from the app's packaged assets under
 * MATCHED_FLAVOR_PATH. TzApp uses this source until an update succeeds. Each borrow opens a fresh
 * stream or descriptor, and the matching return method closes it and always reports success.
 */
package com.samsung.android.authfw.common.tz;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.ParcelFileDescriptor;

import com.samsung.android.authfw.common.CommonLog;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

class TzAppAsset extends AbstractTzApp {
    private static final String TAG = "TzAppAsset";

    private static final String ASSET_TZ_FILE_PATH =
            MATCHED_FLAVOR_PATH + TZ_FILE_NAME;

    @Override
    public FileInputStream borrowFileInputStream(Context context) {
        FileInputStream f = null;
        AssetFileDescriptor afd = getAssetFileDescriptor(context);
        if (afd != null) {
            try {
                f = afd.createInputStream();
            } catch (IOException e) {
                CommonLog.e(TAG, "borrowFileInputStream fails to createInputStream()");
            }
        }
        return f;
    }

    /**
     * An asset descriptor can point into a larger file such as the APK, so its start offset and
     * length are carried along to mark where the asset lies.
     */
    @Override
    public AugParcelFd borrowParcelFD(Context context) {
        AugParcelFd apfd = null;

        AssetFileDescriptor afd = getAssetFileDescriptor(context);
        if (afd != null) {
            ParcelFileDescriptor pfd = afd.getParcelFileDescriptor();
            apfd = new AugParcelFd(pfd, afd.getStartOffset(), afd.getLength());
        }
        return apfd;
    }

    @Override
    public String getFilePath() {
        return ASSET_TZ_FILE_PATH;
    }

    /**
     * Returns a new TzAppInternal, so update copies into a fresh internal source.
     */
    @Override
    TzAppInternal getInternalTzApp() {
        return new TzAppInternal();
    }

    /**
     * Lists the names in the flavour asset directory. Returns an empty array when the path
     * constant is null or listing fails.
     */
    @Override
    public String[] list(Context context) {
        String chipName = MATCHED_FLAVOR_PATH;
        if (chipName == null) {
            CommonLog.e(TAG, "fails in getChipNameLowerCase()");
            return new String[0];
        }

        String[] files;
        try {
            files = context.getAssets().list(chipName);
        } catch (IOException e) {
            CommonLog.e(TAG, "assetManager fails in listing files");
            files = new String[0];
        }
        return files;
    }

    /**
     * Joins the flavour path and the name with a slash. Returns null when the asset cannot be
     * opened.
     */
    @Override
    public InputStream open(Context context, String name) {
        InputStream is;
        try {
            is = context.getAssets().open(MATCHED_FLAVOR_PATH + "/" + name);
        } catch (IOException e) {
            CommonLog.e(TAG, "assetManager fails in opening " + name);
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
     * Closes only the ParcelFileDescriptor and returns true even when closing fails, so TzApp
     * always releases the read lock.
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

    /**
     * Returns null when openFd fails, which TzApp treats as a failed borrow.
     */
    private AssetFileDescriptor getAssetFileDescriptor(Context context) {
        AssetManager assetManager = context.getAssets();
        AssetFileDescriptor afd = null;
        try {
            afd = assetManager.openFd(getFilePath());
        } catch (IOException e) {
            CommonLog.w(TAG, "getAssetFileDescriptor fails to openFd()");
        }
        return afd;
    }
}
