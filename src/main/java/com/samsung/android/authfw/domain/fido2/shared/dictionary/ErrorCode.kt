package com.samsung.android.authfw.domain.fido2.shared.dictionary

import com.samsung.android.authfw.domain.common.shared.sealedobject.SealedObjectUtil
import com.samsung.android.authfw.domain.common.shared.sealedobject.SealedObjectable

/**
 * The error names that an AuthenticatorErrorResponse carries: the WebAuthn DOMException names, and
 * UserCancel for a user who dismissed the prompt.
 */
sealed class ErrorCode(override val value: String) : SealedObjectable<String> {
    companion object {
        private val values: Map<String, SealedObjectable<*>> by lazy {
            SealedObjectUtil.extractFields<String, ErrorCode>(ErrorCode::class.java)
        }

        @JvmStatic
        fun contains(value: String?): Boolean = values.containsKey(value)

        @JvmStatic
        fun valueOf(value: String?): ErrorCode? = values[value] as? ErrorCode
    }

    object AbortError : ErrorCode("AbortError")
    object ConstraintError : ErrorCode("ConstraintError")
    object InvalidStateError : ErrorCode("InvalidStateError")
    object NotAllowedError : ErrorCode("NotAllowedError")
    object NotSupportedError : ErrorCode("NotSupportedError")
    object SecurityError : ErrorCode("SecurityError")
    object SyntaxError : ErrorCode("SyntaxError")
    object UnknownError : ErrorCode("UnknownError")
    object UserCancel : ErrorCode("UserCancel")
}
