/*
 * Serves the trusted app image from a fixed directory inside an APEX mount, opened read-only as a
 * ParcelFileDescriptor at APEX_PATH joined with TzAppFactory.getTzFileName. Each borrow call opens
 * a new descriptor, and only the return methods, or closing the handed-out stream, release it. The
 * borrow methods ignore their Context. list and open skip the APEX directory and read app assets
 * under TzAppFactory.getMatchedFlavorPath.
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

import text.Strings;

class TzAppApex implements BaseTzApp {
    private static final String APEX_PATH = "/apex/com.samsung.android.authfw.ta/etc/ta";
    private static final String TAG = "TzAppApex";

    public TzAppApex() {
    }

    public static String getApexPath() {
        return APEX_PATH;
    }

    /**
     * Open failures of any kind are logged and turned into null, which both borrow methods pass on
     * to their callers.
     */
    private ParcelFileDescriptor getTaFd() {
        Log.i(TAG, "FFD");
        String strFileName = TzAppFactory.getTzFileName();
        File fileToAppModule = new File(Strings.concat(APEX_PATH, strFileName));
        try {
            // 268435456 = ParcelFileDescriptor.MODE_READ_ONLY
            return ParcelFileDescriptor.open(fileToAppModule, 268435456);
        } catch (Exception e) {
            Log.e(TAG, "file open fail.. " + e.getMessage());
            return null;
        }
    }

    @Override // com.samsung.android.authfw.trustzone.BaseTzApp
    public FileInputStream borrowFileInputStream(Context ctx) {
        ParcelFileDescriptor pfd = getTaFd();
        if (pfd == null) {
            return null;
        }
        try {
            // Closing this stream also closes the descriptor opened by getTaFd.
            ParcelFileDescriptor.AutoCloseInputStream fileInputStream = new ParcelFileDescriptor.AutoCloseInputStream(pfd);
            return fileInputStream;
        } catch (Exception e) {
            Log.e(TAG, "borrowFileInputStream fails to createInputStream()");
            return null;
        }
    }

    @Override // com.samsung.android.authfw.trustzone.BaseTzApp
    public AugParcelFd borrowParcelFD(Context ctx) {
        ParcelFileDescriptor pfd = getTaFd();
        if (pfd == null) {
            return null;
        }
        // The region spans the whole file, from offset 0 to the size reported by stat.
        long fdSize = pfd.getStatSize();
        return new AugParcelFd(pfd, 0, fdSize);
    }

    @Override // com.samsung.android.authfw.trustzone.BaseTzApp
    public String getFilePath() {
        String strFileName = TzAppFactory.getTzFileName();
        // APEX_PATH has no trailing slash, so any separator has to come from the file name.
        // getTaFd builds the same path through Strings.concat.
        return APEX_PATH + strFileName;
    }

    @Override // com.samsung.android.authfw.trustzone.BaseTzApp
    public String[] list(Context ctx) {
        String basePath = TzAppFactory.getMatchedFlavorPath();
        if (basePath == null) {
            Log.e(TAG, "fails in getChipNameLowerCase()");
            return new String[0];
        }
        try {
            return ctx.getAssets().list(basePath);
        } catch (IOException e) {
            Log.e(TAG, "assetManager fails in listing files");
            return new String[0];
        }
    }

    @Override // com.samsung.android.authfw.trustzone.BaseTzApp
    public InputStream open(Context ctx, String fileName) {
        String assetPath = TzAppFactory.getMatchedFlavorPath() + "/" + fileName;
        try {
            // An IOException while opening is logged and yields null.
            return ctx.getAssets().open(assetPath);
        } catch (IOException e) {
            Log.e(TAG, "assetManager fails in opening " + fileName);
            return null;
        }
    }

    @Override // com.samsung.android.authfw.trustzone.BaseTzApp
    public boolean returnFileInputStream(FileInputStream fis) {
        // Reports true whether or not close succeeds; a failure is only logged.
        try {
            fis.close();
            return true;
        } catch (IOException e) {
            Log.w(TAG, "returnParcelFD fails to close()");
            return true;
        }
    }

    @Override // com.samsung.android.authfw.trustzone.BaseTzApp
    public boolean returnParcelFD(AugParcelFd augParcelFd) {
        try {
            // Closes only the wrapped descriptor taken from the AugParcelFd, and the result is
            // true even when close throws.
            augParcelFd.getParcelFileDescriptor().close();
            return true;
        } catch (IOException e) {
            Log.w(TAG, "returnParcelFD fails to close()");
            return true;
        }
    }
}
