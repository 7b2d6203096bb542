/*
 * Builds RequestCredential use cases from two injected providers. Each get call takes the detector
 * and then the extension process from their providers and passes both to the constructor. It has
 * the same shape as the CreateCredential factory and differs only in the type it builds.
 */
package com.samsung.android.authfw.fido2.domain.interactor;

import javax.inject.Provider;

import com.samsung.android.authfw.fido2.domain.authenticator.AuthenticatorDetector;

public final class RequestCredential_Factory implements Provider {
    /****** Field ******/

    private final Provider authenticatorDetectorProvider;
    private final Provider clientExtensionProcessProvider;

    /****** Factory implementation ******/

    @Override
    public RequestCredential get() {
        // The providers are raw types, so a wrong provider type surfaces as a ClassCastException
        // here rather than at construction.
        return newInstance(
                (AuthenticatorDetector) this.authenticatorDetectorProvider.get(),
                (ClientExtensionProcess) this.clientExtensionProcessProvider.get()
        );
    }

    public RequestCredential_Factory(
            Provider authenticatorDetectorProvider,
            Provider clientExtensionProcessProvider
    ) {
        this.authenticatorDetectorProvider = authenticatorDetectorProvider;
        this.clientExtensionProcessProvider = clientExtensionProcessProvider;
    }

    public static RequestCredential_Factory create(
            Provider authenticatorDetectorProvider,
            Provider clientExtensionProcessProvider
    ) {
        return new RequestCredential_Factory(
                authenticatorDetectorProvider,
                clientExtensionProcessProvider
        );
    }

    /**
     * This builds the use case straight from dependencies already in hand, without going through
     * the providers.
     */
    public static RequestCredential newInstance(
            AuthenticatorDetector authenticatorDetector,
            ClientExtensionProcess clientExtensionProcess
    ) {
        return new RequestCredential(
                authenticatorDetector,
                clientExtensionProcess
        );
    }
}
