package com.valnevel.codec;

import android.graphics.Bitmap;

public class BitmapEncoder {
    public static int[] encodeBitmap(Bitmap input, byte[] data) {
        int[] pixels = new int[input.getHeight() * input.getWidth()];

        input.getPixels(pixels,0,input.getWidth(),0,0,input.getWidth(),input.getHeight());

        PixelEncoder.PixelImage image = new PixelEncoder.PixelImage(input.getWidth(), input.getHeight(), input.getWidth(), pixels);

        PixelEncoder encoder = new PixelEncoder(PixelEncoder.PixelFormat.ARGB);

        return encoder.encode(image, data);
    }
}
