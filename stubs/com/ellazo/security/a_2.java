// Stand-in for the ellazo security library's provider entry (com.ellazo.security.a_2), a general crypto
// provider that no registry serves under this name: it hands on to BouncyCastle's provider.
package com.ellazo.security;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public final class a_2 {
    /** The provider's name. */
    public static final String a = BouncyCastleProvider.PROVIDER_NAME;

    private a_2() {
    }

    /** Registers the provider unless it already is. */
    public static synchronized void a() {
        if (Security.getProvider(a) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }
}
