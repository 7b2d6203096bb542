/*
 * Represents an assertion response from an authenticator: authenticator data, signature, optional
 * user handle, credential ID, client data JSON, a signature counter and optional client extension
 * outputs. It crosses processes as a Parcelable: writeToParcel emits the five arrays, then the
 * counter, then a presence flag and the nested extension outputs, and the private Parcel
 * constructor must read them in exactly that order. equals and hashCode work on array contents
 * rather than references, and validate checks the fields before use.
 */
package com.samsung.android.authfw.domain.fido2.shared.dictionary

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.samsung.android.authfw.domain.common.shared.message.Message
import com.samsung.android.authfw.domain.common.shared.message.Precondition
import com.samsung.android.authfw.domain.common.shared.message.Precondition.checkArgByteArrayMinSize

@Keep
data class AuthenticatorAssertionResponse(
    val authenticatorData: ByteArray,
    val signature: ByteArray,
    val userHandle: ByteArray? = null,
    val credentialId: ByteArray,
    val clientDataJSON: ByteArray,
    val signCounter: Long,
    val clientExtensionResults: AuthenticationExtensionsClientOutputs? = null
) : AuthenticatorResponse(), Parcelable, Message {

    /**
     * userHandle is the only array that may come back null; the other four are asserted non-null,
     * matching the non-null properties that writeToParcel writes.
     */
    private constructor(source: Parcel): this(
        authenticatorData = source.createByteArray()!!,
        signature = source.createByteArray()!!,
        userHandle = source.createByteArray(),
        credentialId = source.createByteArray()!!,
        clientDataJSON = source.createByteArray()!!,
        signCounter = source.readLong(),
        clientExtensionResults = if (source.readInt() == 0) null
        else AuthenticationExtensionsClientOutputs.CREATOR.createFromParcel(source)
    )

    // Compares array contents; clientExtensionResults is not part of equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AuthenticatorAssertionResponse

        if (!authenticatorData.contentEquals(other.authenticatorData)) return false
        if (!signature.contentEquals(other.signature)) return false
        // Two null user handles count as equal; if exactly one is null, the objects are unequal.
        if (userHandle != null) {
            if (other.userHandle == null) return false
            if (!userHandle.contentEquals(other.userHandle)) return false
        } else if (other.userHandle != null) return false
        if (!credentialId.contentEquals(other.credentialId)) return false
        if (!clientDataJSON.contentEquals(other.clientDataJSON)) return false
        return signCounter == other.signCounter
    }

    /**
     * Leaves out signCounter and clientExtensionResults; since equals compares every field hashed
     * here, equal objects still get equal hashes.
     */
    override fun hashCode(): Int {
        var result = authenticatorData.contentHashCode()
        result = 31 * result + signature.contentHashCode()
        result = 31 * result + (userHandle?.contentHashCode() ?: 0)
        result = 31 * result + credentialId.contentHashCode()
        result = 31 * result + clientDataJSON.contentHashCode()
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each required array must hold at least one byte, and userHandle is checked only when
     * present, e.g. an empty signature is rejected while a null userHandle passes; extension
     * outputs are then validated in turn.
     */
    override fun validate() {
        run {
            checkArgByteArrayMinSize(authenticatorData, 1, "authenticatorData")
            checkArgByteArrayMinSize(signature, 1, "signature")
            if (userHandle != null)
            {
                checkArgByteArrayMinSize(userHandle!!, 1, "userHandle")
            }
            checkArgByteArrayMinSize(credentialId, 1, "credentialId")
            checkArgByteArrayMinSize(clientDataJSON, 1, "clientDataJSON")
            clientExtensionResults?.validate()
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeByteArray(authenticatorData)
        dest.writeByteArray(signature)
        dest.writeByteArray(userHandle)
        dest.writeByteArray(credentialId)
        dest.writeByteArray(clientDataJSON)
        dest.writeLong(signCounter)
        // A 0 flag means no extension outputs; a 1 flag is followed by their own parcel form, read
        // back through AuthenticationExtensionsClientOutputs.CREATOR.
        clientExtensionResults.let {
            if (it == null) dest.writeInt(0)
            else {
                dest.writeInt(1)
                it.writeToParcel(dest, flags)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AuthenticatorAssertionResponse> =
            object : Parcelable.Creator<AuthenticatorAssertionResponse> {
                override fun createFromParcel(source: Parcel): AuthenticatorAssertionResponse = AuthenticatorAssertionResponse(source)
                override fun newArray(size: Int): Array<AuthenticatorAssertionResponse?> = arrayOfNulls(size)
            }
    }
}
