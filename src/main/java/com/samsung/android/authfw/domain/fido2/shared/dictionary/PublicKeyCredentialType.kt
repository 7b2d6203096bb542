/*
 * Represents the credential type as a sealed set of singleton objects, each carrying its string
 * value, with a string-to-object lookup built by reflection on first use of contains or valueOf.
 * Each singleton writes a single int to a parcel, and its Creator reads that int, ignores it, and
 * hands back the same object.
 */
package com.samsung.android.authfw.domain.fido2.shared.dictionary

import android.os.Parcel
import android.os.Parcelable
import com.samsung.android.authfw.domain.common.shared.sealedobject.SealedObjectable
import java.lang.reflect.Field

sealed class PublicKeyCredentialType(override val value: String) : SealedObjectable<String>, Parcelable {
    companion object {
        // Maps each nested object's value to its INSTANCE, found by reflection
        private val values: Map<String, SealedObjectable<*>> by lazy {
            // The scan covers only classes declared directly in the sealed class, so PublicKey's
            // own Creator is not included; any other nested class added here must expose a static
            // INSTANCE field, or getField throws on the first lookup.
            PublicKeyCredentialType::class.java.declaredClasses
                .filter { it.simpleName != "Companion" }
                .map { it.getField("INSTANCE") }
                .map { field: Field ->
                    val objectable = field.get(null) as SealedObjectable<*>
                    // If two objects shared a value, toMap would keep the later one.
                    objectable.value as String to objectable
                }
                .toMap()
        }
        @JvmStatic
        fun contains(value: String): Boolean = values.containsKey(value)
        @JvmStatic
        fun valueOf(value: String): PublicKeyCredentialType? = values[value] as? PublicKeyCredentialType
    }

    object PublicKey : PublicKeyCredentialType("public-key"), Parcelable {
        override fun describeContents(): Int = 0
        override fun writeToParcel(out: Parcel, flags: Int) {
            // This int only marks the object; createFromParcel reads and discards it, because the
            // type is fully known from which Creator is used.
            out.writeInt(1)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<PublicKey> = Creator()

        class Creator : Parcelable.Creator<PublicKey> {
            override fun createFromParcel(parcel: Parcel): PublicKey {
                parcel.readInt()
                return PublicKey
            }
            override fun newArray(size: Int): Array<PublicKey?> = arrayOfNulls(size)
        }
    }
}
