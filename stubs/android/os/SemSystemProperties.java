// Stand-in for the vendor system properties class (not in AOSP): reads the platform's system
// properties through android.os.SystemProperties.
package android.os;

public class SemSystemProperties {
    public static String getSalesCode() {
        return SystemProperties.get("ro.csc.sales_code", "");
    }

    public static String getDeviceSerialNumber() {
        return SystemProperties.get("ro.serialno", "");
    }
}
