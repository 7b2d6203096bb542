/*
 * Accepts a file only when GlobalNetworkConfig reports it as a custom server file.
 */
package com.samsung.android.authfw.common.net;

import java.io.File;
import java.io.FileFilter;

public final class NetworkConfigFileFilter implements FileFilter {
    @Override
    public final boolean accept(File file) {
        return GlobalNetworkConfig.isCustomServerFile(file);
    }
}
