/*
 * Non-negative update results mean success; a negative one, such as -2, returns false and logs a
 * warning.
 */
package com.samsung.android.authfw.fido2.ext.authenticator.packed

import com.samsung.android.authfw.crosscuttingconcern.logging.Logger

internal object UpdatePubKeyCredSourceCheck : (Int) -> Boolean {
    override fun invoke(upcs: Int) =
        (upcs >= 0).also { if (it.not()) Logger.w("TzAuthenticator", "upcs fail") }
}
