/*
 * Matches the create step for assertions: unless uvType is 0x04, it passes the clientDataHash
 * nested in the request's authenticatorGetAssertion to doSetChallenge; otherwise it emits true
 * without calling the authenticator.
 */
package com.samsung.android.authfw.fido2.ext.authenticator.packed

import com.samsung.android.authfw.fido2.domain.authenticator.message.AuthenticatorGetAssertionRequest
import io.reactivex.rxjava3.core.SingleSource
import kotlinx.coroutines.rx3.rxSingle

internal class PreGetAssertionStep(
    private val uvType: Int?,
    private val authenticator: TzAuthenticator,
    private val agar: AuthenticatorGetAssertionRequest
) : (Int) -> SingleSource<Boolean> {
    override fun invoke(step: Int): SingleSource<Boolean> =
        if ((uvType == null) || (uvType != 0x04))
            authenticator.doSetChallenge(agar.authenticatorGetAssertion.clientDataHash)
        else
            rxSingle { true }
}
