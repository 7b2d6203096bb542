/*
 * Holds a credential type, an id byte array and an optional list of transport names, and carries
 * them across Android Parcels. validate checks the values against the known type and transport
 * sets. Equality and hashing treat the id by its bytes, so a descriptor rebuilt from a Parcel
 * matches the one that was written.
 */
package com.samsung.android.authfw.domain.fido2.shared.dictionary

import android.os.Parcel
import android.os.Parcelable
import com.samsung.android.authfw.domain.common.shared.message.Message
import com.samsung.android.authfw.domain.common.shared.message.Precondition

data class PublicKeyCredentialDescriptor(
        val type: String,
        val id: ByteArray,
        val transports: List<String>? = null
) : Parcelable, Message {
    override fun describeContents(): Int {
        return 0
    }

    // Compares the id by content, not by array reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PublicKeyCredentialDescriptor

        if (type != other.type) return false
        if (!id.contentEquals(other.id)) return false
        if (transports != other.transports) return false

        return true
    }

    /**
     * Uses contentHashCode for the id to match equals, so descriptors with equal id bytes get
     * equal hashes; a null transports list adds 0.
     */
    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + id.contentHashCode()
        result = 31 * result + (transports?.hashCode() ?: 0)
        return result
    }

    /**
     * A null transports list skips the transport check entirely, while an empty id fails the
     * minimum size of 1.
     */
    override fun validate() {
        Precondition.checkArgBoolean(PublicKeyCredentialType.contains(type), "type is invalid : $type")
        Precondition.checkArgByteArrayMinSize(id, 1, "id")

        transports?.forEach {
            Precondition.checkArgBoolean(AuthenticatorTransport.contains(it), "transport is invalid : $it")
        }
    }

    /**
     * Field order here must match createFromParcel: type, then id, then transports.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeByteArray(id)
        parcel.writeStringList(transports)
    }

    companion object CREATOR : Parcelable.Creator<PublicKeyCredentialDescriptor> {
        /**
         * The !! throws if the Parcel held a null type or id; transports may come back null.
         */
        override fun createFromParcel(parcel: Parcel): PublicKeyCredentialDescriptor {
            return PublicKeyCredentialDescriptor(
                parcel.readString()!!, parcel.createByteArray()!!, parcel.createStringArrayList()
            )
        }

        override fun newArray(size: Int): Array<PublicKeyCredentialDescriptor?> {
            return arrayOfNulls(size)
        }
    }

}
