/*
 * Holds PRF extension inputs: one optional eval value set and an optional map of value sets keyed
 * by credential string. Each part is written after a presence flag. The map is encoded as a count
 * followed by key and value pairs. Reading puts the pairs into a LinkedHashMap, so the written
 * iteration order survives the trip. validate checks only eval and does not check the map entries.
 */
package com.samsung.android.authfw.domain.fido2.shared.dictionary

import android.os.Parcel
import android.os.Parcelable
import com.samsung.android.authfw.domain.common.shared.message.Message

@marker.ParcelableType
data class AuthenticationExtensionsPRFInputs(
    val eval: AuthenticationExtensionsPRFValues? = null,
    val evalByCredential: Map<String, AuthenticationExtensionsPRFValues>? = null
) : Parcelable, Message {

    companion object CREATOR : Parcelable.Creator<AuthenticationExtensionsPRFInputs> {
        // Keys read from the parcel are stored as they come; a null key is rejected
        override fun createFromParcel(parcel: Parcel) =
            AuthenticationExtensionsPRFInputs(
                if (parcel.readInt() == 0) null else AuthenticationExtensionsPRFValues.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null
                else with(parcel) {
                    val size = readInt()
                    // Remaining bytes cap the capacity passed to LinkedHashMap. For example, a
                    // size of 5000 with 100 bytes left throws IllegalArgumentException.
                    require(size in 0..dataAvail()) { "Invalid map size: $size" }
                    val map = LinkedHashMap<String, AuthenticationExtensionsPRFValues>(size)
                    repeat(size) {
                        val key = requireNotNull(readString())
                        val value = AuthenticationExtensionsPRFValues.CREATOR.createFromParcel(parcel)
                        // A repeated key overwrites the earlier value, so the map can end up
                        // smaller than size.
                        map[key] = value
                    }
                    map
                }
            )

        override fun newArray(size: Int): Array<AuthenticationExtensionsPRFInputs?> =
            Array(size) { null }
    }

    override fun describeContents(): Int = 0

    override fun validate() {
        eval?.validate()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        if (eval == null) writeInt(0)
        else {
            writeInt(1)
            eval.writeToParcel(parcel, flags)
        }
        if (evalByCredential == null) writeInt(0)
        else {
            writeInt(1)
            writeInt(evalByCredential.size)
            // Map iteration order sets the order on the wire, and each key is written before its
            // value, as createFromParcel expects.
            for ((k, v) in evalByCredential) {
                writeString(k)
                v.writeToParcel(this, flags)
            }
        }
    }
}
