/*
 * Each call builds a fresh Completable, so every subscriber gets its own immediate completion and
 * no error path exists.
 */
package com.samsung.android.authfw.fido2.ext.authenticator.packed

import com.samsung.android.authfw.fido2.biometric.Biometric
import io.reactivex.rxjava3.core.Completable

// Ignores the biometric response and completes immediately
internal class ObtainUserConsentDisposer : (Biometric.Resp) -> Completable {
    override fun invoke(resp: Biometric.Resp) = Completable.create { it.onComplete() }
}
