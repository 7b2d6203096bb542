/*
 * Pairs a credential type with a numeric algorithm identifier and carries them across Android
 * Parcels.
 */
package com.samsung.android.authfw.domain.fido2.shared.dictionary

import android.os.Parcel
import android.os.Parcelable
import com.samsung.android.authfw.domain.common.shared.message.Message
import com.samsung.android.authfw.domain.common.shared.message.Precondition

data class PublicKeyCredentialParameters(
        val type: String,
        val alg: Long
) : Parcelable, Message {


    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only the type is checked; alg accepts any Long value, including negative ones.
     */
    override fun validate() {
        Precondition.checkArgBoolean(PublicKeyCredentialType.contains(type), "type is invalid : $type")
    }

    /**
     * Written as type then alg, the same order createFromParcel reads them back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeLong(alg)
    }

    companion object CREATOR : Parcelable.Creator<PublicKeyCredentialParameters> {
        override fun createFromParcel(parcel: Parcel): PublicKeyCredentialParameters {
            // The !! throws if the Parcel held a null type.
            return PublicKeyCredentialParameters(parcel.readString()!!, parcel.readLong())
        }

        override fun newArray(size: Int): Array<PublicKeyCredentialParameters?> {
            return arrayOfNulls(size)
        }
    }
}
