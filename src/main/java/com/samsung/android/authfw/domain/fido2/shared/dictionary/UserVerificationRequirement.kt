/*
 * Models the three user verification settings as singleton objects of a sealed class, each holding
 * its string value. The companion builds a string-to-object table by reflection on first use, and
 * both contains and valueOf read from it, so a null or unknown string gives false or null. Each
 * object is Parcelable on its own: it writes one int, and its creator reads that int back and
 * returns the same singleton.
 */
package com.samsung.android.authfw.domain.fido2.shared.dictionary

import android.os.Parcel
import android.os.Parcelable
import com.samsung.android.authfw.domain.common.shared.sealedobject.SealedObjectable

sealed class UserVerificationRequirement(override val value: String) : Parcelable,
    SealedObjectable<String> {

    companion object {
        // Maps each value to its nested object, found through the nested classes' INSTANCE fields
        private val values: Map<String, SealedObjectable<*>> by lazy {
            // Companion is filtered out because it has no INSTANCE field, so getField would throw;
            // any other nested class added here must be an object, or the lookup fails the same
            // way.
            val sealedClasses = UserVerificationRequirement::class.java.declaredClasses
                .filter { it.simpleName != "Companion" }
                .map { it.getField("INSTANCE") }
                .map {
                    // INSTANCE is a static field, so get takes null as its receiver.
                    val obj = it.get(null) as SealedObjectable<*>
                    obj.value as String to obj
                }
            // If two objects shared a value, toMap would keep the later one.
            sealedClasses.toMap()
        }

        @JvmStatic
        operator fun contains(value: String?): Boolean {
            return values.containsKey(value)
        }

        @JvmStatic
        fun valueOf(value: String?): UserVerificationRequirement? {
            // Keys match exactly: valueOf("required") gives Required, while "Required" or null
            // gives null.
            return values[value] as? UserVerificationRequirement
        }
    }

    object Preferred : UserVerificationRequirement("preferred"), Parcelable {
        @JvmField
        val CREATOR: Parcelable.Creator<Preferred> = Creator

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        private object Creator : Parcelable.Creator<Preferred> {
            override fun createFromParcel(parcel: Parcel): Preferred {
                // Consumes the int written by writeToParcel so the parcel position stays in step;
                // the result is always the singleton, so identity survives unparcelling.
                parcel.readInt()
                return Preferred
            }

            override fun newArray(size: Int): Array<Preferred?> {
                return arrayOfNulls(size)
            }
        }
    }

    object Required : UserVerificationRequirement("required"), Parcelable {
        @JvmField
        val CREATOR: Parcelable.Creator<Required> = Creator

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        private object Creator : Parcelable.Creator<Required> {
            override fun createFromParcel(parcel: Parcel): Required {
                parcel.readInt()
                return Required
            }

            override fun newArray(size: Int): Array<Required?> {
                return arrayOfNulls(size)
            }
        }
    }

    object Discouraged : UserVerificationRequirement("discouraged"), Parcelable {
        @JvmField
        val CREATOR: Parcelable.Creator<Discouraged> = Creator

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        private object Creator : Parcelable.Creator<Discouraged> {
            override fun createFromParcel(parcel: Parcel): Discouraged {
                // Same pairing as Preferred: one int written, one int read, then the singleton
                // returned.
                parcel.readInt()
                return Discouraged
            }

            override fun newArray(size: Int): Array<Discouraged?> {
                return arrayOfNulls(size)
            }
        }
    }
}
