/*
 * Provides ClientExtensionProcess objects for dependency injection. create returns one shared
 * factory held in a nested holder, while get and newInstance build a new ClientExtensionProcess on
 * every call.
 */
package com.samsung.android.authfw.fido2.domain.interactor;

import javax.inject.Provider;

public final class ClientExtensionProcess_Factory implements Provider {
    /****** Factory implementation ******/

    @Override
    public ClientExtensionProcess get() {
        return newInstance();
    }

    public static ClientExtensionProcess_Factory create() {
        return InstanceHolder.instance();
    }

    public static ClientExtensionProcess newInstance() {
        return new ClientExtensionProcess();
    }

    /**
     * The JVM initialises this holder class only when instance is first called, so INSTANCE is
     * built once and lazily, with no locking written here.
     */
    public static final class InstanceHolder {
        private static final ClientExtensionProcess_Factory INSTANCE =
                new ClientExtensionProcess_Factory();

        private InstanceHolder() {
        }

        public static ClientExtensionProcess_Factory instance() {
            return INSTANCE;
        }
    }
}
