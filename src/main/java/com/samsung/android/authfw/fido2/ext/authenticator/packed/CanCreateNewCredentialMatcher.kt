/*
 * Predicate for the lookup filter: a source matches only when its rpId equals the configured rpId
 * and its type equals the descriptor's.
 */
package com.samsung.android.authfw.fido2.ext.authenticator.packed

import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialDescriptor
import com.samsung.android.authfw.domain.fido2.shared.dictionary.entity.PublicKeyCredentialSource

internal class CanCreateNewCredentialMatcher(
    private val rpId: String,
    private val descriptor: PublicKeyCredentialDescriptor
) : (PublicKeyCredentialSource) -> Boolean {
    /**
     * The infix and evaluates both comparisons; the descriptor id is not compared here.
     */
    override fun invoke(src: PublicKeyCredentialSource) =
        (rpId == src.rpId) and
                (src.type == descriptor.type)
}
