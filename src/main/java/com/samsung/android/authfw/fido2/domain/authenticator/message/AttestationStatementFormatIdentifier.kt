/*
 * Defines the attestation statement format identifiers as a sealed set of singleton objects, each
 * carrying its format string. The companion looks them up by that string, and each object
 * implements Parcelable without transferring any data.
 */
package com.samsung.android.authfw.fido2.domain.authenticator.message

import android.os.Parcel
import android.os.Parcelable

import com.samsung.android.authfw.domain.common.shared.sealedobject.SealedObjectable

sealed class AttestationStatementFormatIdentifier(override val value: String) :
    Parcelable,
    SealedObjectable<String> {

    companion object {
        // Maps each nested object's value to its INSTANCE, found by reflection
        private val values: Map<String, SealedObjectable<*>> by lazy {
            // Every nested class other than Companion must be a Kotlin object with a String value;
            // a nested class without a static INSTANCE field makes the first lookup throw. For the
            // two objects shown, the map sends none to None and packed to Packed.
            AttestationStatementFormatIdentifier::class.java.declaredClasses
                .filter { it.simpleName != "Companion" }
                .map { it.getField("INSTANCE") }
                .map {
                    val sealedObject = it.get(null) as SealedObjectable<*>
                    (sealedObject.value as String) to sealedObject
                }
                .toMap()
        }

        @JvmStatic
        fun valueOf(value: String?): AttestationStatementFormatIdentifier? {
            // An unknown or null string returns null rather than throwing.
            return values[value] as? AttestationStatementFormatIdentifier
        }

        @JvmStatic
        fun contains(value: String?): Boolean {
            return values.containsKey(value)
        }
    }

    object None : AttestationStatementFormatIdentifier("none") {
        @JvmField
        val CREATOR = object : Parcelable.Creator<None> {
            override fun createFromParcel(parcel: Parcel): None {
                parcel.readInt()
                return None
            }

            override fun newArray(size: Int): Array<None?> =
                arrayOfNulls(size)
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            // Writes a placeholder int so the parcel is not empty; createFromParcel reads and
            // discards it, then returns the singleton.
            out.writeInt(1)
        }
    }

    object Packed : AttestationStatementFormatIdentifier("packed") {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Packed> {
            override fun createFromParcel(parcel: Parcel): Packed {
                parcel.readInt()
                return Packed
            }

            override fun newArray(size: Int): Array<Packed?> =
                arrayOfNulls(size)
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(1)
        }
    }
}
