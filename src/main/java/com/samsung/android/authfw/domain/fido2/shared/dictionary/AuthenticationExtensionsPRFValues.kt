/*
 * Holds one or two byte arrays of PRF results and moves them through a Parcel, writing first then
 * second and reading them back in that order; validate accepts any contents.
 */
package com.samsung.android.authfw.domain.fido2.shared.dictionary

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.samsung.android.authfw.domain.common.shared.message.Message

@Keep
data class AuthenticationExtensionsPRFValues(
    val first: ByteArray,
    val second: ByteArray? = null
) : Parcelable, Message {
    /**
     * createByteArray yields null for an array written as null, so second round-trips as null
     * while first, which writeToParcel never writes as null, is asserted non-null.
     */
    private constructor(source: Parcel) : this(
        first = source.createByteArray()!!,
        second = source.createByteArray()
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun validate() = Unit

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeByteArray(first)
        dest.writeByteArray(second)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AuthenticationExtensionsPRFValues> =
            object : Parcelable.Creator<AuthenticationExtensionsPRFValues> {
                override fun createFromParcel(source: Parcel): AuthenticationExtensionsPRFValues = AuthenticationExtensionsPRFValues(source)
                override fun newArray(size: Int): Array<AuthenticationExtensionsPRFValues?> = arrayOfNulls(size)
            }
    }
}
