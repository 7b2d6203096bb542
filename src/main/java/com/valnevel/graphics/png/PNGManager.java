package com.valnevel.graphics.png;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Encodes ARGB pixels, row by row, as a PNG image in memory.
 */
public final class PNGManager {
    private PNGManager() {
    }

    public static byte[] writePNGToMemory(int width, int height, int[] argbPixels) {
        Bitmap bitmap = Bitmap.createBitmap(argbPixels, width, height, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        bitmap.recycle();
        return out.toByteArray();
    }
}
