/*
 * Holds a token-binding status and id as two strings and moves them through a Parcel, writing and
 * reading them in the same order.
 */
package com.samsung.android.authfw.domain.fido2.shared.dictionary

import android.os.Parcel
import android.os.Parcelable
import com.samsung.android.authfw.domain.common.shared.message.Message

data class TokenBinding(
    val status: String,
    val id: String
) : Parcelable, Message {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TokenBinding> = Creator()
    }

    override fun describeContents(): Int = 0

    override fun validate() {
        TODO("Not yet implemented")
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The status, then id order must match the reads in createFromParcel.
        out.writeString(status)
        out.writeString(id)
    }

    class Creator : Parcelable.Creator<TokenBinding> {
        /**
         * Both reads are asserted non-null, so a parcel holding a null string for either field
         * throws NullPointerException.
         */
        override fun createFromParcel(parcel: Parcel): TokenBinding {
            return TokenBinding(
                status = parcel.readString()!!,
                id = parcel.readString()!!
                              )
        }

        override fun newArray(size: Int): Array<TokenBinding?> {
            return arrayOfNulls(size)
        }

    }
}
