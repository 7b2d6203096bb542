/*
 * Models the supported COSE algorithm identifiers, Rs256 as -257 and Es256 as -7, as singleton
 * Parcelable objects with a number-keyed lookup. Parceling and the reflective lookup map follow
 * the same pattern as the transport type: a marker int on the wire and a lazily built map from
 * value to INSTANCE.
 */
package com.samsung.android.authfw.domain.fido2.shared.dictionary

import android.os.Parcel
import android.os.Parcelable
import com.samsung.android.authfw.domain.common.shared.sealedobject.SealedObjectable

sealed class COSEAlgorithmIdentifier private constructor(override val value: Long) : Parcelable, SealedObjectable<Long> {

    object Rs256 : COSEAlgorithmIdentifier(-257) {
        override fun describeContents() = 0

        /**
         * Writes only a marker int, not the numeric value; createFromParcel below reads the int
         * back and returns the singleton.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(1)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<Rs256> {
            override fun newArray(size: Int) = arrayOfNulls<Rs256>(size)

            override fun createFromParcel(parcel: Parcel): Rs256 {
                parcel.readInt()
                return Rs256
            }
        }
    }

    object Es256 : COSEAlgorithmIdentifier(-7) {
        override fun describeContents() = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(1)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<Es256> {
            override fun newArray(size: Int) = arrayOfNulls<Es256>(size)

            override fun createFromParcel(parcel: Parcel): Es256 {
                parcel.readInt()
                return Es256
            }
        }
    }

    companion object {
        // Maps the value of every nested object to its INSTANCE
        private val values: Map<Long, SealedObjectable<*>> by lazy {
            COSEAlgorithmIdentifier::class.java.declaredClasses
                .filter { it.simpleName != "Companion" }
                .map { it.getField("INSTANCE") }
                .map { field ->
                    val objectable = field.get(null) as SealedObjectable<*>
                    (objectable.value as Long) to objectable
                }
                .toMap()
        }

        /**
         * Accepts null, which always yields false because no key in the map is null.
         */
        @JvmStatic
        fun contains(value: Long?) = values.containsKey(value)

        /**
         * Keys are Long, so valueOf(-7) finds Es256, while an unknown number or null returns null.
         */
        @JvmStatic
        fun valueOf(value: Long?) = values[value] as? COSEAlgorithmIdentifier
    }
}
