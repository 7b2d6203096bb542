/*
 * Declares access to one binary file plus a directory of related files. Borrow methods hand out a
 * stream or descriptor, return methods take it back, and list and open read named files.
 */
package com.samsung.android.authfw.trustzone;

import android.content.Context;

import com.samsung.android.authfw.common.tz.AugParcelFd;

import java.io.FileInputStream;
import java.io.InputStream;

public interface BaseTzApp {
    FileInputStream borrowFileInputStream(Context context);

    AugParcelFd borrowParcelFD(Context context);

    String getFilePath();

    String[] list(Context context);

    InputStream open(Context context, String fileName);

    boolean returnFileInputStream(FileInputStream fileInputStream);

    boolean returnParcelFD(AugParcelFd augParcelFd);
}
