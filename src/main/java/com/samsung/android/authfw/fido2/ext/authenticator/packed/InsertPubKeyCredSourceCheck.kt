/*
 * Non-negative insert results count as success; a negative one, such as -1, returns false and logs
 * a warning.
 */
package com.samsung.android.authfw.fido2.ext.authenticator.packed

import com.samsung.android.authfw.crosscuttingconcern.logging.Logger

internal object InsertPubKeyCredSourceCheck : (Long) -> Boolean {
    override fun invoke(ipcs: Long) =
        (ipcs >= 0).also { if (it.not()) Logger.w("TzAuthenticator", "ipcs fail") }
}
