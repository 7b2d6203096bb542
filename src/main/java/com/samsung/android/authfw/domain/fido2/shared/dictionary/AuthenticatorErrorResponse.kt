/*
 * Carries a failure result: a required error code string, an optional message and the required
 * client data bytes. It is passed as a Parcel whose constructor reads the three fields in the
 * order writeToParcel writes them. validate only accepts an errorCode that ErrorCode.contains
 * recognises, together with non-empty client data.
 */
package com.samsung.android.authfw.domain.fido2.shared.dictionary

import android.os.Parcel
import android.os.Parcelable
import com.samsung.android.authfw.domain.common.shared.message.Message
import com.samsung.android.authfw.domain.common.shared.message.Precondition

data class AuthenticatorErrorResponse(
        val errorCode: String,
        val errorMessage: String? = null,
        val clientDataJSON: ByteArray
) : AuthenticatorResponse(), Parcelable, Message {
    /**
     * errorCode and clientDataJSON are asserted non-null, so a parcel holding null in either slot
     * throws; errorMessage may come back null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString(),
            parcel.createByteArray()!!
    )

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Unlike the attestation response, equality here compares every field, including the optional
     * message.
     */
    override fun equals(other: Any?): Boolean {
        if(this === other) return true
        if(AuthenticatorErrorResponse::class.java != other?.javaClass) return false

        other as AuthenticatorErrorResponse

        if(errorCode != other.errorCode) return false
        if(errorMessage != other.errorMessage) return false
        if(!clientDataJSON.contentEquals(other.clientDataJSON)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = errorCode.hashCode()
        result = 31 * result + (errorMessage?.hashCode() ?: 0)
        result = 31 * result + clientDataJSON.contentHashCode()
        return result
    }

    override fun toString(): String {
        return "AuthenticatorErrorResponse(" +
                "errorCode=$errorCode, " +
                "errorMessage=$errorMessage, " +
                "clientDataJSON=${clientDataJSON.contentToString()})"
    }

    /**
     * errorMessage is not checked. errorCode must pass ErrorCode.contains, and clientDataJSON
     * needs at least one byte.
     */
    override fun validate() {
        Precondition.checkArgBoolean(ErrorCode.contains(errorCode), "invalid errorCode : $errorCode")
        Precondition.checkArgByteArrayMinSize(clientDataJSON, 1, "clientDataJSON")
    }

    /**
     * writeString accepts a null errorMessage, and readString in the constructor returns it as
     * null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(errorCode)
        parcel.writeString(errorMessage)
        parcel.writeByteArray(clientDataJSON)
    }

    companion object CREATOR : Parcelable.Creator<AuthenticatorErrorResponse> {
        override fun createFromParcel(parcel: Parcel): AuthenticatorErrorResponse {
            return AuthenticatorErrorResponse(parcel)
        }

        override fun newArray(size: Int): Array<AuthenticatorErrorResponse?> {
            return arrayOfNulls(size)
        }
    }

}
