/*
 * Answers a discovery request by sending a JSON description of this client. The description covers
 * the supported protocol versions (only 1.0), a vendor name, the client's own version taken from
 * the app's version name, and the authenticators the manager reports as available. Unlike the
 * other operations, it replies through sendProtocolResponse instead of finish or an error code,
 * and it needs only a context and a messenger in its args.
 */
package com.samsung.android.authfw.client.operation;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.media.session.Checks;

import com.samsung.android.authfw.client.CSLog;
import com.samsung.android.authfw.client.common.message.DiscoveryData;
import com.sec.android.fido.uaf.message.common.Version;

import java.util.ArrayList;
import java.util.List;

public class Discovery extends UafClientOperation {
    private static final String DISCOVERY_TAG = "Discovery";
    /**
     * Cached client version shared by all instances. It is set only after a successful parse, so
     * each 0.0 fallback is computed again on the next call.
     */
    private static Version sClientVersion = null;

    public Discovery(OperationArgs args) {
        super(args);
    }

    /**
     * Takes major and minor from a versionName with exactly three dot-separated parts. Example:
     * "3.1.07" gives 3.1; "3.1" or "3.x.0" gives 0.0, and so does any failure to read the package
     * info.
     */
    private Version getClientVersion() {
        if (sClientVersion != null) {
            return sClientVersion;
        }
        Context context = getArgs().getContext();
        String versionName;
        int major, minor;

        try {
            PackageManager packageManager = context.getPackageManager();
            Checks.checkNotNull("pm is null", packageManager);
            PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            CSLog.w(DISCOVERY_TAG, "PackageManager.getPackageInfo() occur NameNotFoundException");
            return Version.newBuilder(0, 0).build();
        }

        if (versionName == null || versionName.isEmpty()) {
            CSLog.w(DISCOVERY_TAG, "versionName is null");
            return Version.newBuilder(0, 0).build();
        }

        String[] tokenizeVersion = versionName.split("\\.");
        if (3 != tokenizeVersion.length) {
            CSLog.w(DISCOVERY_TAG, "versionName is invalid");
            return Version.newBuilder(0, 0).build();
        }

        try {
            major = Integer.parseInt(tokenizeVersion[0]);
            minor = Integer.parseInt(tokenizeVersion[1]);
        } catch (NumberFormatException e) {
            CSLog.w(DISCOVERY_TAG, "version occur NumberFormatException");
            return Version.newBuilder(0, 0).build();
        }

        sClientVersion = Version.newBuilder(major, minor).build();
        return sClientVersion;
    }

    @Override
    public String getTag() {
        return DISCOVERY_TAG;
    }

    @Override
    public void run() {
        CSLog.v(DISCOVERY_TAG, DISCOVERY_TAG + ".run() is called");

        if (!validateArgs()) {
            sendErrorCode((short) 6, "OperationArgs is invalid");
            return;
        }
        List<Version> supportedUpv = new ArrayList<>();
        supportedUpv.add(Version.newBuilder(1, 0).build());

        Version clientVersion = getClientVersion();
        DiscoveryData discoveryData = DiscoveryData.newBuilder(supportedUpv, "Example Vendor", clientVersion,
                getAuthenticatorManager().getAvailableAuthenticators())
                .build();

        CSLog.v(DISCOVERY_TAG, "Invoke sendProtocolResponse(" + discoveryData + ")");
        getArgs().getOxygenMessenger().sendProtocolResponse(discoveryData.toJson());
    }

    @Override
    public boolean validateArgs() {
        OperationArgs args = getArgs();
        // Only the base check (context and messenger present) applies; discovery parses no UAF
        // message.
        if (args == null || !args.validate()) {
            CSLog.e(getTag(), "Invalid OperationArgs: " + args);
            return false;
        }

        return true;
    }
}
