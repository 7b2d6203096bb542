/*
 * Defines a closed set of operation codes, each a singleton holding a fixed string, and lets
 * callers look one up by its string. The lookup map is built lazily on first use by reflecting
 * over the nested classes, reading each singleton's INSTANCE field and keying it by its value.
 */
package com.samsung.android.authfw.domain.fido2.shared.dictionary.intent

import com.samsung.android.authfw.domain.common.shared.sealedobject.SealedObjectable

sealed class OpCode(override val value: String) : SealedObjectable<String> {
    object CreateCredential : OpCode("create_credential")
    object RequestCredential : OpCode("request_credential")
    object IsUserVerifyingPlatformAuthenticatorAvailable
        : OpCode("is_user_verifying_platform_authenticator_available")

    companion object {

        // Maps each nested object's value to its instance, found by reflection.
        @Suppress("UNCHECKED_CAST")
        private val values: Map<String, SealedObjectable<*>> by lazy {
            // The companion is left out because it has no INSTANCE field; every other nested class
            // must be an object, or getField throws on first lookup.
            val componentDeclaredClassMap =
                OpCode::class.java.declaredClasses.filter { it.simpleName != "Companion" } as List<Class<SealedObjectable<String>>>
            val componentInstanceFields = componentDeclaredClassMap.map {
                it.getField("INSTANCE")
            }
            componentInstanceFields.map {
                val obj = it.get(null) as SealedObjectable<*>
                // If two objects shared a value, toMap would keep only the later one.
                Pair(obj.value as String, obj)
            }.toMap()
        }

        @JvmStatic
        fun contains(value: String) = values.containsKey(value)

        @JvmStatic
        fun valueOf(value: String): OpCode? {
            // Unknown strings give null, not an exception.
            return values[value] as? OpCode
        }
    }
}
