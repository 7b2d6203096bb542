/*
 * Runs before credential creation: unless uvType is 0x04, it sends the request's clientDataHash to
 * the authenticator through doSetChallenge; otherwise it yields a Single of true.
 */
package com.samsung.android.authfw.fido2.ext.authenticator.packed

import com.samsung.android.authfw.fido2.domain.authenticator.message.AuthenticatorMakeCredential
import io.reactivex.rxjava3.core.SingleSource
import kotlinx.coroutines.rx3.rxSingle

internal class PreCreateCredentialStep(
    private val uvType: Int?,
    private val authenticator: TzAuthenticator,
    private val amc: AuthenticatorMakeCredential
) : (Int) -> SingleSource<Boolean> {
    /**
     * The step argument is ignored; only uvType picks the branch.
     */
    override fun invoke(step: Int): SingleSource<Boolean> =
        if ((uvType == null) || (uvType != 0x04))
            authenticator.doSetChallenge(amc.clientDataHash)
        else
            rxSingle { true }
}
