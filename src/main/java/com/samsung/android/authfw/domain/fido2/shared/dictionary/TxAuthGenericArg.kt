/*
 * Holds a generic transaction-authorization argument made of a content type string and raw content
 * bytes, with validation and parceling. Equality and hashing are written by hand so that the
 * content array is compared by value. The parcel layout is the content type followed by the
 * content bytes, and the Creator reads them back in that order.
 */
package com.samsung.android.authfw.domain.fido2.shared.dictionary

import android.os.Parcel
import android.os.Parcelable
import com.samsung.android.authfw.domain.common.shared.message.Message
import com.samsung.android.authfw.domain.common.shared.message.Precondition
import com.samsung.android.authfw.domain.common.shared.message.Precondition.checkArgByteArrayMinSize
import com.samsung.android.authfw.domain.common.shared.message.Precondition.checkArgStringMinSize

data class TxAuthGenericArg(
    // MIME-Type
    val contentType: String,
    val content: ByteArray
) : Parcelable, Message {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TxAuthGenericArg> = Creator()
    }

    override fun describeContents(): Int = 0

    /**
     * The generated data-class equals would compare content by reference; this version compares
     * the bytes, so two args with the same type and bytes are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as TxAuthGenericArg

        if (contentType != other.contentType) return false
        if (!content.contentEquals(other.content)) return false

        return true
    }

    /**
     * Hashes the array contents, which keeps the result consistent with equals.
     */
    override fun hashCode(): Int {
        var result = contentType.hashCode()
        result = 31 * result + content.contentHashCode()
        return result
    }

    override fun validate() {
        run {
            // Both fields must be non-empty: an empty contentType string or a zero-length content
            // array is rejected.
            checkArgStringMinSize(
                contentType,
                1,
                "contentType")
            checkArgByteArrayMinSize(
                content,
                1,
                "content")
        }
    }

    /**
     * The order here must match the reads in createFromParcel.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(contentType)
        out.writeByteArray(content)
    }

    class Creator : Parcelable.Creator<TxAuthGenericArg> {
        override fun createFromParcel(parcel: Parcel): TxAuthGenericArg {
            // Both values are read before the constructor call, so the read order matches the
            // write order; a null for either field makes the non-null assertions below throw.
            val contentType = parcel.readString()
            val content = parcel.createByteArray()
            return TxAuthGenericArg(
                contentType = contentType!!,
                content = content!!
                                   )
        }

        override fun newArray(size: Int): Array<TxAuthGenericArg?> {
            return arrayOfNulls(size)
        }
    }
}
