package com.samsung.android.authfw.domain.fido2.shared.dictionary

import android.os.Parcel
import android.os.Parcelable
import com.samsung.android.authfw.domain.common.shared.message.Message
import com.samsung.android.authfw.domain.common.shared.message.Precondition

/**
 * This dictionary is used to supply additional Relying Party attributes
 * when creating a new credential.
 *
 * 1. Member Variables and Methods
 *  - From PublicKeyCredentialEntity
 *      - id: The relying party identifier. (Optional)
 *      - icon: A serialized URL which resolves to an image associated with the entity. (Optional)
 *      - name: A human-palatable name for the entity. Its function depends on what the PublicKeyCredentialEntity represents
 *              (Required)
 *  - From Message
 *      - validate
 *  - From Parcelable
 *      - describeContents
 *      - writeToParcel
 */
data class PublicKeyCredentialRpEntity(
    val id: String? = null,
    val icon: String? = null,
    val name: String
) : Parcelable, Message {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * id, when present, must be 1 to 64 characters. icon and name are checked by the shared entity
     * validator.
     */
    override fun validate() {
        id?.let {
            Precondition.checkArgStringMinSize(it, 1, "id")
            Precondition.checkArgStringMaxSize(it, 64, "id")
        }
        PublicKeyCredentialEntityValidator.validate(icon, name)
    }

    /**
     * The order id, icon, name must match Creator.createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(icon)
        parcel.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PublicKeyCredentialRpEntity> = Creator()
    }

    class Creator : Parcelable.Creator<PublicKeyCredentialRpEntity> {
        override fun createFromParcel(parcel: Parcel): PublicKeyCredentialRpEntity {
            // name is a non-null property and is always written, so the !! holds for parcels
            // written by writeToParcel.
            return PublicKeyCredentialRpEntity(
                id = parcel.readString(),
                icon = parcel.readString(),
                name = parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<PublicKeyCredentialRpEntity?> {
            return arrayOfNulls(size)
        }
    }
}
