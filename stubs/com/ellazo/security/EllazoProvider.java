// Stand-in for the ellazo security library's provider entry (package com.ellazo.security), a general
// crypto provider that no registry serves under this name: it hands on to BouncyCastle's provider.
package com.ellazo.security;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public final class EllazoProvider {
    /** The provider's name. */
    public static final String PROVIDER_NAME = BouncyCastleProvider.PROVIDER_NAME;

    private EllazoProvider() {
    }

    /** Registers the provider unless it already is. */
    public static synchronized void addProvider() {
        if (Security.getProvider(PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }
}
