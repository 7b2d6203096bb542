/*
 * Supplies network settings for the Volley-based layer: a retry policy, the server URL from
 * resources, and a helper that works out a server domain from files on external storage. The
 * static block sets Volley's log tag when the class first loads. The domain helper first looks for
 * a user-defined file whose name carries the host. Next it tries a resource table that maps marker
 * file names to URLs, and last it falls back to the default URL resource. getServerUri reads only
 * the default URL resource.
 */
package com.samsung.android.authfw.common.net;

import text.KeyUtil;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.support.v4.media.session.Checks;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyLog;
import com.samsung.android.authfw.common.CommonContext;
import com.samsung.android.authfw.common.R;

import java.io.File;

public final class GlobalNetworkConfig {

    static {
        VolleyLog.setTag("[AUTHFW][VOLLEY]");
        // Network library debug logging stays off
        VolleyLog.DEBUG = false;
    }

    private static final String TAG = "GlobalNetworkConfig";

    private static final int RETRY_POLICY_SOCKET_TIME_OUT = 10 * 1000;
    private static final int RETRY_POLICY_RETRY_COUNT = 1;
    private static final float RETRY_POLICY_MULTIPLIER = 1.0F;
    private static final String CUSTOM_SERVER_FILE_NAME = "pass_custom_server_userdefine_";

    /**
     * The match ignores case, because the path is lowercased and the constant is already
     * lowercase. It matches anywhere in the full path string, including directory names.
     */
    static boolean isCustomServerFile(File file) {
        return file.toString().toLowerCase().contains(CUSTOM_SERVER_FILE_NAME);
    }

    /**
     * Get the server domain URL based on the file present in the mobile.
     *
     * @return generateServerDomain - Server domain URL
     */
    private static String generateServerDomain() {
        Checks.checkArgument("URL configuration should be done in debug mode only", false);

        Resources resources = CommonContext.get().getResources();
        File externalPath = Environment.getExternalStorageDirectory();
        // Check is custom server configuration file
        File[] pathDirectories = externalPath.listFiles(new NetworkConfigFileFilter());

        String generateServerDomain;

        // Only the first entry is used, and listFiles gives no ordering, so with several matching
        // files the choice is unspecified. A null result, for example from an unreadable
        // directory, falls through to the resource lookup.
        if (pathDirectories != null && pathDirectories.length > 0) {

            String configFileName = pathDirectories[0].toString().toLowerCase();

            String userDefinedServerDomain = configFileName.substring(configFileName.lastIndexOf("/") + 1, configFileName.length());

            generateServerDomain = "https://" + userDefinedServerDomain.replace(CUSTOM_SERVER_FILE_NAME, "");

        } else {

            String externalPathString = Environment.getExternalStorageDirectory().getPath();
            // servers_config and servers_url are parallel arrays: the first marker file found at
            // index idx selects urls[idx]. urls must be at least as long as the entries scanned,
            // or indexing throws.
            String[] serversConfigFiles = resources.getStringArray(R.array.servers_config);
            String[] urls = resources.getStringArray(R.array.servers_url);

            String defaultUrl = resources.getString(R.string.default_server_url);
            // Stays the default URL when no marker file exists.
            String targetUrl = defaultUrl;

            for (int idx = 0; idx < serversConfigFiles.length; idx++) {
                File file = new File(KeyUtil.joinPath(externalPathString, "/").append(serversConfigFiles[idx]).toString());
                if (file.exists()) {
                    targetUrl = urls[idx];
                    break;
                }
            }
            generateServerDomain = targetUrl;
        }
        return generateServerDomain;
    }

    /**
     * Builds a new policy on each call: a 10 * 1000 = 10000 ms timeout, one retry, multiplier 1.
     */
    public static DefaultRetryPolicy getDefaultRetryPolicy() {
        return new DefaultRetryPolicy(RETRY_POLICY_SOCKET_TIME_OUT, RETRY_POLICY_RETRY_COUNT,
                RETRY_POLICY_MULTIPLIER);
    }

    /**
     * Ignores the context argument and reads the default URL from CommonContext's resources; it
     * does not call generateServerDomain.
     */
    public static String getServerUri(Context context) {
        return CommonContext.get().getResources().getString(R.string.default_server_url);
    }
}
