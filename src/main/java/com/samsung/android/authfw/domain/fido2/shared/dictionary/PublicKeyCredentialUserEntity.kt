/*
 * Holds a user entity made of a raw byte id, a display name, an optional icon and a name, and can
 * validate these fields and move through a Parcel. Equality and hashing are written by hand so
 * that the id array is compared by content. Fields are written to and read back from a parcel in
 * the same fixed order.
 */
package com.samsung.android.authfw.domain.fido2.shared.dictionary

import android.os.Parcel
import android.os.Parcelable
import com.samsung.android.authfw.domain.common.shared.message.Message
import com.samsung.android.authfw.domain.common.shared.message.Precondition
import com.samsung.android.authfw.domain.common.shared.message.Precondition.checkArgByteArrayMaxSize
import com.samsung.android.authfw.domain.common.shared.message.Precondition.checkArgByteArrayMinSize
import com.samsung.android.authfw.domain.common.shared.message.Precondition.checkArgStringMinSize

data class PublicKeyCredentialUserEntity(
    val id: ByteArray,
    val displayName: String,
    val icon: String? = null,
    val name: String
) : Parcelable, Message {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PublicKeyCredentialUserEntity> = Creator()
    }

    override fun describeContents(): Int = 0

    /**
     * The generated data-class equals would compare the id arrays by reference, so two entities
     * with identical id bytes would differ; this version compares the array contents.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PublicKeyCredentialUserEntity

        if (!id.contentEquals(other.id)) return false
        if (displayName != other.displayName) return false
        if (icon != other.icon) return false
        if (name != other.name) return false

        return true
    }

    /**
     * Kept consistent with equals by hashing the id contents; a null icon contributes 0.
     */
    override fun hashCode(): Int {
        var result = id.contentHashCode()
        result = 31 * result + displayName.hashCode()
        result = 31 * result + (icon?.hashCode() ?: 0)
        result = 31 * result + name.hashCode()
        return result
    }

    override fun validate() {
        run {
            // The id must be between 1 and 64 bytes, so an empty array or a 65-byte array is
            // rejected.
            checkArgByteArrayMinSize(id, 1, "id")
            checkArgByteArrayMaxSize(id, 64, "id")
            // A minimum of 0 means an empty displayName passes.
            checkArgStringMinSize(
                displayName,
                0,
                "displayName")
        }
        // The icon and name checks are handed to PublicKeyCredentialEntityValidator.
        PublicKeyCredentialEntityValidator.validate(icon, name)
    }

    /**
     * The order id, displayName, icon, name must match the read order in createFromParcel, or the
     * fields would be assigned wrongly.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeByteArray(id)
        out.writeString(displayName)
        out.writeString(icon)
        out.writeString(name)
    }

    class Creator : Parcelable.Creator<PublicKeyCredentialUserEntity> {
        /**
         * The null assertions throw NullPointerException if id, displayName or name come back
         * null; only icon may be null.
         */
        override fun createFromParcel(parcel: Parcel): PublicKeyCredentialUserEntity {
            return PublicKeyCredentialUserEntity(
                id = parcel.createByteArray()!!,
                displayName = parcel.readString()!!,
                icon = parcel.readString(),
                name = parcel.readString()!!
                                                )
        }

        override fun newArray(size: Int): Array<PublicKeyCredentialUserEntity?> {
            return arrayOfNulls(size)
        }
    }
}
