/*
 * Throws IllegalStateException through error when the consent result is false; true simply returns
 * Unit.
 */
package com.samsung.android.authfw.fido2.ext.authenticator.packed

internal object ObtainUserConsentCheck : (Boolean) -> Unit {
    override fun invoke(ok: Boolean) {
        if (!ok) {
            error("setChallenge failed")
        }
    }
}
