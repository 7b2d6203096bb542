/*
 * Checks through the package manager whether named packages are installed; the combined check is
 * true only when both required packages are present.
 */
package auth;

import android.content.Context;
import android.content.pm.PackageManager;

public abstract class PackageChecker {
    public static final String tag = "f:"+PackageChecker.class.getSimpleName();

    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean installed = false;
        try {
            // The name is trimmed before lookup.
            if (context.getPackageManager().getPackageInfo(packageName.trim(), PackageManager.GET_META_DATA) != null) {
                installed = true;
            }
            return installed;
        } catch (PackageManager.NameNotFoundException e) {
            PassLog.logWarn(tag, "Name not found Exception : "+e);
            return false;
        }
    }

    public static boolean isSamsungPassInstalled(Context context) {
        return isPackageInstalled(context, "com.samsung.android.samsungpass") && isPackageInstalled(context, "com.samsung.android.authfw");
    }
}
