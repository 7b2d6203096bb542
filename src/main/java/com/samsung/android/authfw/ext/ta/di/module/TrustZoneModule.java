/*
 * Declares two abstract binding methods that map AuthService to TzAppWrapper and TrustedAppUpdater
 * to TaUpdateManagerWrapper; they have no bodies and are never called directly here.
 */
package com.samsung.android.authfw.ext.ta.di.module;

import com.samsung.android.authfw.ext.ta.authservice.AuthService;
import com.samsung.android.authfw.ext.ta.authservice.TzAppWrapper;
import com.samsung.android.authfw.ext.ta.update.TaUpdateManagerWrapper;
import com.samsung.android.authfw.ext.ta.update.TrustedAppUpdater;

public abstract class TrustZoneModule {
    public abstract AuthService bindAuthService(TzAppWrapper tzAppWrapper);

    public abstract TrustedAppUpdater bindTrustedAppUpdater(TaUpdateManagerWrapper taUpdateManagerWrapper);
}
