// Stand-in for the TA downloader SDK's helpers (outside code, not on this machine): number parsing
// and the package lookup that the update check uses.
package tadcommon;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class ParcelUtil {
    public static int parseInt(String value) {
        return Integer.parseInt(value);
    }

    public static PackageInfo getPackageInfo(Context context, String packageName)
            throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(packageName, 0);
    }
}
