package com.samsung.android.authfw.domain.fido2.util

import com.samsung.android.authfw.sdk.fido2.api.logging.Logger

class ClientDataUtil {
    companion object {
        private const val TAG = "ClientDataUtil"
        fun getCallerOrigin(rpId: String, origin: String?): String {
            return (origin
                ?: if (rpId.startsWith("https://")) {
                    rpId
                } else {
                    "https://$rpId"
                }).also {
                Logger.d(TAG, "origin:$it")
            }
        }
    }
}
