// Stand-in for the vendor iris SDK (outside code, not on this machine): initialize accepts only
// the maker's devices; the iris feature is the device's own iris hardware.
package com.samsung.android.camera.sdk.iris;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class SIris {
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
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_IRIS);
    }
}
