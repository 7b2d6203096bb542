/*
 * Defines the closed set of authenticator attachment kinds, each a singleton carrying its string
 * value, and finds a kind from that string.
 */
package com.samsung.android.authfw.domain.fido2.shared.dictionary

import android.os.Parcel
import android.os.Parcelable
import com.samsung.android.authfw.domain.common.shared.sealedobject.SealedObjectable
import kotlinx.parcelize.Parcelize

sealed class AuthenticatorAttachment private constructor(override val value: String) : Parcelable,
    SealedObjectable<String> {
    override fun describeContents() = 0

    companion object {
        // Maps each nested object's value to its INSTANCE, found by reflection
        private val values: Map<String, SealedObjectable<*>> by lazy {
            AuthenticatorAttachment::class.java.declaredClasses
                .filter { it.simpleName != "Companion" }
                .map { it.getField("INSTANCE") }
                .map {
                    val sealedObject = it.get(null) as SealedObjectable<*>
                    (sealedObject.value as String) to sealedObject
                }
                .toMap()
        }

        @JvmStatic
        fun contains(arg: String?): Boolean = values.containsKey(arg)

        /**
         * Returns null for a null or unknown string.
         */
        @JvmStatic
        fun valueOf(arg: String?): AuthenticatorAttachment? = values[arg] as? AuthenticatorAttachment
    }

    @Parcelize
    object Platform : AuthenticatorAttachment("platform"), Parcelable

    @Parcelize
    object CrossPlatform : AuthenticatorAttachment("cross-platform"), Parcelable
}
