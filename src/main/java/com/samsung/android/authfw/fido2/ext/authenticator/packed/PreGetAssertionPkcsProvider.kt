/*
 * Ignores the step number and returns the list given at construction, the same instance each time,
 * not a copy.
 */
package com.samsung.android.authfw.fido2.ext.authenticator.packed

import com.samsung.android.authfw.domain.fido2.shared.dictionary.entity.PublicKeyCredentialSource

internal class PreGetAssertionPkcsProvider(
    private val pkcsList: ArrayList<PublicKeyCredentialSource>
) : (Int) -> List<PublicKeyCredentialSource> {
    override fun invoke(step: Int): List<PublicKeyCredentialSource> = pkcsList
}
