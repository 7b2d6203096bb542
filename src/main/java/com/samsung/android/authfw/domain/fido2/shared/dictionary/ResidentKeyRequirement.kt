/*
 * Models the resident-key requirement as a sealed set of three singleton objects, discouraged,
 * preferred and required, each carrying its string value. The companion builds a string-to-object
 * map by reflection over the nested objects the first time contains or valueOf is called. Each
 * object parcels as a single int that its own Creator reads and ignores before returning the same
 * singleton, so identity survives a round trip.
 */
package com.samsung.android.authfw.domain.fido2.shared.dictionary

import android.os.Parcel
import android.os.Parcelable
import com.samsung.android.authfw.domain.common.shared.sealedobject.SealedObjectable
import java.lang.reflect.Field

sealed class ResidentKeyRequirement(override val value: String) :
    SealedObjectable<String>, Parcelable {
    companion object {
        // Maps each nested object's value to its INSTANCE, found by reflection
        private val values: Map<String, SealedObjectable<*>> by lazy {
            // The declared classes here are Companion, Discouraged, Preferred and Required;
            // filtering out Companion leaves the three objects, each of which has a static
            // INSTANCE field.
            ResidentKeyRequirement::class.java.declaredClasses
                .filter { it.simpleName != "Companion" }
                .map { it.getField("INSTANCE") }
                .map { field: Field ->
                    val objectable = field.get(null) as SealedObjectable<*>
                    // The value must be a String, or the cast throws while the map is being built.
                    objectable.value as String to objectable
                }
                .toMap()
        }
        @JvmStatic
        fun contains(value: String): Boolean = values.containsKey(value)
        @JvmStatic
        fun valueOf(value: String): ResidentKeyRequirement? {
            // The safe cast gives null for strings not in the map, for example "optional";
            // "required" returns Required.
            return values[value] as? ResidentKeyRequirement
        }
    }

    object Discouraged : ResidentKeyRequirement("discouraged"), Parcelable {
        override fun describeContents(): Int = 0
        override fun writeToParcel(out: Parcel, flags: Int) {
            // The int written here only marks the object; the matching Creator discards it.
            out.writeInt(1)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Discouraged> = Creator()

        class Creator : Parcelable.Creator<Discouraged> {
            override fun createFromParcel(parcel: Parcel): Discouraged {
                parcel.readInt()
                // Returning the existing object keeps a single instance, so comparisons by
                // identity still hold after unparceling.
                return Discouraged
            }

            override fun newArray(size: Int): Array<Discouraged?> = arrayOfNulls(size)
        }
    }

    object Preferred : ResidentKeyRequirement("preferred"), Parcelable {
        override fun describeContents(): Int = 0
        override fun writeToParcel(out: Parcel, flags: Int) {
            // The same single-int marker is used as in Discouraged, read back and dropped by this
            // object's Creator.
            out.writeInt(1)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Preferred> = Creator()

        class Creator : Parcelable.Creator<Preferred> {
            override fun createFromParcel(parcel: Parcel): Preferred {
                parcel.readInt()
                return Preferred
            }

            override fun newArray(size: Int): Array<Preferred?> = arrayOfNulls(size)
        }
    }

    object Required : ResidentKeyRequirement("required"), Parcelable {
        override fun describeContents(): Int = 0
        override fun writeToParcel(out: Parcel, flags: Int) {
            // Written for symmetry with the read in createFromParcel; its value carries no data.
            out.writeInt(1)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Required> = Creator()

        class Creator : Parcelable.Creator<Required> {
            override fun createFromParcel(parcel: Parcel): Required {
                parcel.readInt()
                return Required
            }

            override fun newArray(size: Int): Array<Required?> = arrayOfNulls(size)
        }
    }

}
