// Stand-in for the vendor pass SDK (outside code, not on this machine): initialize accepts only
// the maker's devices; the fingerprint feature is the device's own fingerprint hardware.
package com.samsung.android.sdk.pass;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class Spass {
    public static final int DEVICE_FINGERPRINT = 0;

    private Context mContext;

    public void initialize(Context context) throws SsdkUnsupportedException {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        if (!"samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
            throw new SsdkUnsupportedException(Build.MANUFACTURER + " is not supported",
                    SsdkUnsupportedException.VENDOR_NOT_SUPPORTED);
        }
        mContext = context;
    }

    public boolean isFeatureEnabled(int type) {
        if (mContext == null) {
            throw new IllegalStateException("initialize is not called");
        }
        return type == DEVICE_FINGERPRINT
                && mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT);
    }
}
