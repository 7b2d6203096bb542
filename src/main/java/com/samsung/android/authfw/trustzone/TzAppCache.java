/*
 * Serves the TzApp binary from the app's files directory, and serves other named files from assets
 * under the matched flavor path. Each borrow call opens the file read-only again, either as a
 * stream or as an AugParcelFd. The matching return methods close what was handed out. The file
 * name and the flavor path come from TzAppFactory. Loading this class calls TzContext.get(), so
 * TzContext.set must run first.
 */
package com.samsung.android.authfw.trustzone;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import com.samsung.android.authfw.common.tz.AugParcelFd;
import com.samsung.android.authfw.trustzone.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Accessor for the TzApp file under the app's files directory. Listing and opening other files
 * go through the assets of the matched flavor path.
 */
class TzAppCache implements BaseTzApp {
    private static final String TAG = TzAppCache.class.getSimpleName();
    /**
     * Fixed when the class loads. getFilePath and getTaFd append the factory's file name, which
     * starts with "/", directly to it.
     */
    private static final String BASE_PATH = TzContext.get().getFilesDir().getPath();

    @Override
    public FileInputStream borrowFileInputStream(Context context) {
        ParcelFileDescriptor pfd = getTaFd();
        if (pfd == null) {
            return null;
        }

        ParcelFileDescriptor.AutoCloseInputStream aci = null;
        // The wrapping stream owns pfd, so closing the returned stream also closes the descriptor.
        try {
            aci = new ParcelFileDescriptor.AutoCloseInputStream(pfd);
        } catch (Exception e) {
            Log.e(TAG, "borrowFileInputStream fails to createInputStream()");
        }

        return aci;
    }

    @Override
    public AugParcelFd borrowParcelFD(Context context) {
        ParcelFileDescriptor pfd = getTaFd();
        if (pfd == null) {
            return null;
        }
        // Covers the whole file: it starts at 0 and spans the file's stat size. The caller gives
        // it back through returnParcelFD.
        return new AugParcelFd(pfd, 0, pfd.getStatSize());
    }

    @Override
    public String getFilePath() {
        return BASE_PATH + TzAppFactory.getTzFileName();
    }

    @Override
    public String[] list(Context context) {
        String flavor = TzAppFactory.getMatchedFlavorPath();

        // No flavor path could be resolved, so an empty array is returned rather than null.
        if (flavor == null) {
            Log.e(TAG, "fails in getChipNameLowerCase()");
            return new String[0];
        }

        try {
            return context.getAssets().list(flavor);
        } catch (IOException e) {
            Log.e(TAG, "assetManager fails in listing files");
            return new String[0];
        }
    }

    @Override
    public InputStream open(Context context, String fileName) {
        InputStream is;
        String flavor = TzAppFactory.getMatchedFlavorPath();

        try {
            is = context.getAssets().open(flavor + "/" + fileName);
        } catch (IOException e) {
            Log.e(TAG, "assetManager fails in opening " + fileName);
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

        // A close failure is only logged, and true is returned in every case.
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

    private ParcelFileDescriptor getTaFd() {
        ParcelFileDescriptor pfd = null;
        Log.i(TAG, "FFD");

        String tzFileName = TzAppFactory.getTzFileName();
        StringBuilder sb = new StringBuilder();
        sb.append(BASE_PATH);
        sb.append(tzFileName);

        File file = new File(sb.toString());
        try {
            // Any failure, including a missing file, yields null, and both borrow methods pass
            // that null on.
            pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (Exception e) {
            Log.e(TAG, "file open fail.. " + e.getMessage());
            return null;
        }

        return pfd;
    }
}
