/*
 * Models the four attestation conveyance preference strings as singleton objects that can be
 * passed as Parcelables. A lazily built map from each string to its object backs name lookup, and
 * SealedObjectUtil fills that map by reflection. Each object writes a single int when parceled,
 * and reading one back returns that same singleton.
 */
package com.samsung.android.authfw.domain.fido2.shared.dictionary

import android.os.Parcel
import android.os.Parcelable
import com.samsung.android.authfw.domain.common.shared.sealedobject.SealedObjectUtil
import com.samsung.android.authfw.domain.common.shared.sealedobject.SealedObjectable

// dictionary AttestationConveyancePreference {
//    none,
//    indirect,
//    direct,
//    enterprise,
// };
sealed class AttestationConveyancePreference(override val value: String) : Parcelable, SealedObjectable<String> {

    companion object {
        /**
         * Built on the first contains or valueOf call, so the reflection runs only once; the keys
         * are "none", "indirect", "direct" and "enterprise".
         */
        private val values: Map<String, SealedObjectable<*>> by lazy {
            SealedObjectUtil.extractFields<String, AttestationConveyancePreference>(AttestationConveyancePreference::class.java)
        }

        @JvmStatic
        fun contains(str: String?): Boolean {
            // The match is exact and case-sensitive, so "Direct" or null returns false.
            return values.containsKey(str)
        }

        @JvmStatic
        fun valueOf(str: String?): AttestationConveyancePreference? {
            // The is-check narrows the stored SealedObjectable back to this type; for example
            // "indirect" gives Indirect, and an unknown or null string gives null.
            return values[str]?.let {
                if (it is AttestationConveyancePreference) {
                    it
                } else {
                    null
                }
            }
        }
    }

    object None : AttestationConveyancePreference("none") {

        @JvmField
        val CREATOR: Parcelable.Creator<None> = object : Parcelable.Creator<None> {

            override fun createFromParcel(parcel: Parcel): None {
                // Consumes the int that writeToParcel wrote, keeping the parcel's read position in
                // step; the value isn't checked and the shared singleton is returned.
                val _out = parcel.readInt()
                return None
            }

            override fun newArray(size: Int): Array<None?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // One int, matching the single readInt above; changing only one side would misalign
            // every later read from the same parcel.
            parcel.writeInt(1)
        }
    }

    object Indirect : AttestationConveyancePreference("indirect") {

        /**
         * Same single-int layout as None.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Indirect> = object : Parcelable.Creator<Indirect> {

            override fun createFromParcel(parcel: Parcel): Indirect {
                // Reads and ignores the marker int so later reads stay aligned.
                val _out = parcel.readInt()
                return Indirect
            }

            override fun newArray(size: Int): Array<Indirect?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Must stay paired with the readInt in this object's createFromParcel.
            parcel.writeInt(1)
        }
    }

    object Direct : AttestationConveyancePreference("direct") {

        @JvmField
        val CREATOR: Parcelable.Creator<Direct> = object : Parcelable.Creator<Direct> {

            override fun createFromParcel(parcel: Parcel): Direct {
                // As with the other objects, the int is consumed and the singleton is returned.
                val _out = parcel.readInt()
                return Direct
            }

            override fun newArray(size: Int): Array<Direct?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }
    }

    object Enterprise : AttestationConveyancePreference("enterprise") {

        @JvmField
        val CREATOR: Parcelable.Creator<Enterprise> = object : Parcelable.Creator<Enterprise> {

            override fun createFromParcel(parcel: Parcel): Enterprise {
                // The marker int is read only to advance the parcel.
                val _out = parcel.readInt()
                return Enterprise
            }

            override fun newArray(size: Int): Array<Enterprise?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Writes the same single int as every other case.
            parcel.writeInt(1)
        }
    }
}
