/*
 * Serves the trusted app image from the app's own assets, at TzAppFactory.getMatchedFlavorPath
 * joined with TzAppFactory.getTzFileName. getAssetFileDescriptor is the single open point for both
 * borrow methods and isTzAppExists. Each call yields a fresh descriptor, which the return methods
 * or isTzAppExists close. list and open read sibling asset files in the flavor directory,
 * inserting a slash between directory and name.
 */
package com.samsung.android.authfw.trustzone;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.ParcelFileDescriptor;

import com.samsung.android.authfw.common.tz.AugParcelFd;
import com.samsung.android.authfw.trustzone.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

class TzAppAsset implements BaseTzApp {
    private static final String TAG = "TzAppAsset";

    public TzAppAsset() {
    }

    /**
     * openFd only succeeds for assets stored uncompressed; the descriptor then points into the
     * package file rather than a standalone file.
     */
    private AssetFileDescriptor getAssetFileDescriptor(Context ctx) {
        Log.i(TAG, "AFD");
        AssetManager assetManager = ctx.getAssets();
        try {
            String strFileName = TzAppFactory.getTzFileName();
            // Unlike open and list, no slash is inserted here, so flavor path and file name are
            // joined directly.
            String fileName = TzAppFactory.getMatchedFlavorPath() + strFileName;
            return assetManager.openFd(fileName);
        } catch (IOException e) {
            Log.w(TAG, "getAssetFileDescriptor fails to openFd()");
            return null;
        }
    }

    @Override // com.samsung.android.authfw.trustzone.BaseTzApp
    public FileInputStream borrowFileInputStream(Context ctx) {
        AssetFileDescriptor afd = getAssetFileDescriptor(ctx);
        if (afd == null) {
            return null;
        }
        try {
            // The stream covers only the asset's region inside the package file.
            return afd.createInputStream();
        } catch (IOException e) {
            Log.e(TAG, "borrowFileInputStream fails to createInputStream()");
            return null;
        }
    }

    @Override // com.samsung.android.authfw.trustzone.BaseTzApp
    public AugParcelFd borrowParcelFD(Context ctx) {
        AssetFileDescriptor afd = getAssetFileDescriptor(ctx);
        if (afd == null) {
            return null;
        }
        Log.d(TAG, "offset:" + afd.getStartOffset() + ", length:" + afd.getLength());
        ParcelFileDescriptor pfd = afd.getParcelFileDescriptor();
        // The offset and length are passed along because the descriptor covers the whole package
        // file and the asset is one region of it. For example, an asset starting at byte 4096 with
        // length 2000 spans bytes 4096 to 6095.
        return new AugParcelFd(pfd, afd.getStartOffset(), afd.getLength());
    }

    @Override // com.samsung.android.authfw.trustzone.BaseTzApp
    public String getFilePath() {
        return TzAppFactory.getMatchedFlavorPath() + TzAppFactory.getTzFileName();
    }

    /**
     * Probes with TzContext.get rather than a passed Context and closes the probe descriptor right
     * away. A failed close is only logged, and the asset is still reported as found.
     */
    public boolean isTzAppExists() {
        AssetFileDescriptor afd = null;
        try {
            Context ctx = TzContext.get();
            afd = getAssetFileDescriptor(ctx);
            if (afd == null) {
                Log.i(TAG, "Not found");
                return false;
            }
            afd.close();
        } catch (IOException e) {
            Log.d(TAG, "close failed");
        }
        Log.i(TAG, "Found");
        return true;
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
            return ctx.getAssets().open(assetPath);
        } catch (IOException e) {
            Log.e(TAG, "assetManager fails in opening " + fileName);
            return null;
        }
    }

    @Override // com.samsung.android.authfw.trustzone.BaseTzApp
    public boolean returnFileInputStream(FileInputStream fis) {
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
            // Closes the wrapped descriptor, which holds the package file open, and reports true
            // even when close throws.
            augParcelFd.getParcelFileDescriptor().close();
            return true;
        } catch (IOException e) {
            Log.w(TAG, "returnParcelFD fails to close()");
            return true;
        }
    }
}
