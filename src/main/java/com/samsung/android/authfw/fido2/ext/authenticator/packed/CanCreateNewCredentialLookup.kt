/*
 * Finds stored credentials that a descriptor refers to for one rpId: the authenticator lookup by
 * descriptor id becomes an Observable, its list is flattened into single sources, and only sources
 * matching rpId and type pass.
 */
package com.samsung.android.authfw.fido2.ext.authenticator.packed

import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialDescriptor
import com.samsung.android.authfw.domain.fido2.shared.dictionary.entity.PublicKeyCredentialSource
import io.reactivex.rxjava3.core.ObservableSource

internal class CanCreateNewCredentialLookup(
    private val authenticator: TzAuthenticator,
    private val rpId: String
) : (PublicKeyCredentialDescriptor) -> ObservableSource<PublicKeyCredentialSource> {
    /**
     * The result emits nothing when the lookup holds no source with this rpId and the descriptor's
     * type.
     */
    override fun invoke(descriptor: PublicKeyCredentialDescriptor) =
        authenticator.lookupCredSource(descriptor.id)
            .toObservable()
            .flatMap(CanCreateNewCredentialListMapper)
            .filter(CanCreateNewCredentialMatcher(rpId, descriptor))
}
