/*
 * Wraps optional PRF outputs for parceling. The encoding is one int flag, 0 for absent and 1 for
 * present, followed by the nested outputs' own encoding, and it is read back in that order.
 */
package com.samsung.android.authfw.domain.fido2.shared.dictionary

import android.os.Parcel
import android.os.Parcelable
import com.samsung.android.authfw.domain.common.shared.message.Message

@marker.ParcelableType
data class AuthenticationExtensionsClientOutputs(
    val prf: AuthenticationExtensionsPRFOutputs? = null
) : Parcelable, Message {

    companion object CREATOR : Parcelable.Creator<AuthenticationExtensionsClientOutputs> {
        override fun createFromParcel(parcel: Parcel) =
            AuthenticationExtensionsClientOutputs(
                if (parcel.readInt() == 0) null else AuthenticationExtensionsPRFOutputs.CREATOR.createFromParcel(parcel)
            )

        override fun newArray(size: Int): Array<AuthenticationExtensionsClientOutputs?> =
            Array(size) { null }
    }

    override fun describeContents(): Int = 0

    /**
     * When prf is null the safe call yields null, and the elvis operator turns that into Unit, so
     * nothing is checked and validate still returns Unit.
     */
    override fun validate() = prf?.run { validate() } ?: Unit

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        if (prf == null) writeInt(0)
        else {
            writeInt(1)
            prf.writeToParcel(this, flags)
        }
    }
}
