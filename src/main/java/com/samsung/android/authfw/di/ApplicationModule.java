package com.samsung.android.authfw.di;

import com.samsung.android.authfw.crosscuttingconcern.interfaces.kpm.KeyProvisioningManager;
import com.samsung.android.authfw.crosscuttingconcern.interfaces.trustzone.TrustZoneApplication;
import com.samsung.android.authfw.ext.ta.TzApplication;
import com.samsung.android.authfw.kpm.SamsungKeyProvisioningManager;

/**
 * Binding-only module. The methods have no bodies. Each one says the parameter's concrete class is
 * supplied wherever the returned interface is requested.
 */
public abstract class ApplicationModule {
    /**
     * Binds KeyProvisioningManager to {@link SamsungKeyProvisioningManager}.
     *
     * @param samsungKeyProvisioningManager A concrete implementation of the
     *     {@link KeyProvisioningManager} interface.
     * @return samsungKeyProvisioningManager as {@link KeyProvisioningManager}
     */
    public abstract KeyProvisioningManager bindKeyProvisioningManager(
        final SamsungKeyProvisioningManager samsungKeyProvisioningManager
    );

    /**
     * Binds TrustZoneApplication to
     * {@link com.samsung.android.authfw.ext.ta.TzApplication}.
     *
     * @param tzApplication A concrete implementation of the
     *     {@link TrustZoneApplication} interface.
     * @return TzApplication as {@link TrustZoneApplication}
     */
    public abstract TrustZoneApplication bindTrustZoneApplication(
        final TzApplication tzApplication
    );
}
