/*
 * Encodes the pixel array as PNG bytes in memory through PNGManager, then writes them to the
 * stream in one call.
 */
package com.valnevel.graphics;

import com.valnevel.graphics.png.PNGManager;

import java.io.IOException;
import java.io.OutputStream;

public class PngWriter {

	public static void writePng(int[] rgbPixels, int intWidth, int intHeight, OutputStream out) throws IOException {
		out.write(PNGManager.writePNGToMemory(intWidth, intHeight, rgbPixels));
	}

}
