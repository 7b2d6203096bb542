package com.samsung.android.authfw.domain.common.shared.message

/**
 * A message of the FIDO2 dictionaries: validate throws IllegalArgumentException (through
 * Precondition) when a field breaks the rules of its dictionary.
 */
interface Message {
    fun validate()

    /**
     * Builds the message from its fields and validates it before handing it out.
     */
    interface Builder {
        fun build(): Message
    }
}
