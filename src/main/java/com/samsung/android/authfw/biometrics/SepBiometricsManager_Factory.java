/*
 * javax.inject Provider for SepBiometricsManager, with one shared factory object and a new manager
 * built on every get().
 */
package com.samsung.android.authfw.biometrics;

import javax.inject.Provider;

public final class SepBiometricsManager_Factory implements Provider {

    /**
     * Holder idiom: the JVM builds INSTANCE when InstanceHolder is first initialised, which
     * happens on the first create() call.
     */
    public static final class InstanceHolder {

        private static final SepBiometricsManager_Factory INSTANCE = new SepBiometricsManager_Factory();

        public static SepBiometricsManager_Factory getInstance() {
            return INSTANCE;
        }

        private InstanceHolder() {
        }
    }

    @Override
    public SepBiometricsManager get() {
        // No caching takes place, so two get() calls return two distinct managers.
        return newInstance();
    }

    public static SepBiometricsManager_Factory create() {
        return InstanceHolder.getInstance();
    }

    public static SepBiometricsManager newInstance() {
        return new SepBiometricsManager();
    }
}
