/*
 * Carries the outcome of creating a credential: three required byte arrays (attestation object,
 * credential ID and client data) plus optional transports, authenticator data, public key
 * algorithm, public key, a credential-source object and extension results. It moves across process
 * boundaries as a Parcel. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them. Nullable nested objects and the Long each travel behind an int flag:
 * 0 means absent, 1 means present. validate checks minimum sizes before use, and equality looks
 * only at the required arrays.
 */
package com.samsung.android.authfw.domain.fido2.shared.dictionary

import android.os.Parcel
import android.os.Parcelable
import com.samsung.android.authfw.domain.common.shared.message.Message
import com.samsung.android.authfw.domain.common.shared.message.Precondition
import com.samsung.android.authfw.domain.fido2.shared.dictionary.entity.PublicKeyCredentialSourceClient
import kotlinx.parcelize.parcelableCreator

data class AuthenticatorAttestationResponse(
        val attestationObject: ByteArray,
        val credentialId: ByteArray,
        val clientDataJSON: ByteArray,
        val pkcs: PublicKeyCredentialSourceClient? = null,
        var transports: List<String>? = null,
        var authenticatorData: ByteArray? = null,
        var publicKeyAlgorithm: Long? = null,
        var publicKey: ByteArray? = null,
        val clientExtensionResults: AuthenticationExtensionsClientOutputs? = null
) : AuthenticatorResponse(), Parcelable, Message {
    /**
     * Mirrors writeToParcel field by field. The three required arrays are asserted non-null, so a
     * parcel holding null in those slots throws. pkcs, publicKeyAlgorithm and
     * clientExtensionResults are read only after a flag of 1. The remaining nullable arrays and
     * the list rely on the Parcel's own null encoding.
     */
    constructor(parcel: Parcel) : this(
            parcel.createByteArray()!!,
            parcel.createByteArray()!!,
            parcel.createByteArray()!!,
            if(parcel.readInt() == 0) null else parcelableCreator<PublicKeyCredentialSourceClient>().createFromParcel(parcel),
            parcel.createStringArrayList(),
            parcel.createByteArray(),
            if(parcel.readInt() == 0) null else parcel.readLong(),
            parcel.createByteArray(),
            if(parcel.readInt() == 0) null else AuthenticationExtensionsClientOutputs.CREATOR.createFromParcel(parcel)
    )

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Equality uses the content of attestationObject, credentialId and clientDataJSON only. Two
     * responses that differ only in transports, publicKey or any other optional field compare
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        if(this === other) return true
        // An exact class match is required, so instances of a subclass never equal this class.
        if(AuthenticatorAttestationResponse::class.java != other?.javaClass) return false

        other as AuthenticatorAttestationResponse

        if(!attestationObject.contentEquals(other.attestationObject)) return false
        if(!credentialId.contentEquals(other.credentialId)) return false
        if(!clientDataJSON.contentEquals(other.clientDataJSON)) return false

        return true
    }

    /**
     * Hashes the same three arrays that equals compares, which keeps equal objects with equal
     * hashes; for example, empty arrays give ((1*31)+1)*31+1.
     */
    override fun hashCode(): Int {
        var result = attestationObject.contentHashCode()
        result = 31 * result + credentialId.contentHashCode()
        result = 31 * result + clientDataJSON.contentHashCode()
        return result
    }

    override fun toString(): String {
        return "AuthenticatorAttestationResponse(" +
                "attestationObject=${attestationObject.contentToString()}, " +
                "credentialId=${credentialId.contentToString()}, " +
                "clientDataJSON=${clientDataJSON.contentToString()}, " +
                "pkcs=${pkcs}, " +
                "transports=${transports}, " +
                "authenticatorData=${authenticatorData?.contentToString()}, " +
                "publicKeyAlgorithm=${publicKeyAlgorithm}, " +
                "publicKey=${publicKey?.contentToString()}, " +
                "clientExtensionResults=${clientExtensionResults})"
    }

    /**
     * credentialId must hold at least 16 bytes, and the other two required arrays at least one
     * byte each. Nested objects are validated only when present.
     */
    override fun validate() {
        Precondition.checkArgByteArrayMinSize(attestationObject, 1, "attestationObject")
        Precondition.checkArgByteArrayMinSize(credentialId, 16, "credentialId")
        Precondition.checkArgByteArrayMinSize(clientDataJSON, 1, "clientDataJSON")
        pkcs?.validate()
        clientExtensionResults?.validate()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByteArray(attestationObject)
        parcel.writeByteArray(credentialId)
        parcel.writeByteArray(clientDataJSON)
        // The order is flag, then nested content, matching the constructor's read of pkcs.
        if(pkcs == null) parcel.writeInt(0) else { parcel.writeInt(1); pkcs.writeToParcel(parcel, flags) }
        parcel.writeStringList(transports)
        parcel.writeByteArray(authenticatorData)
        // The !! is needed because publicKeyAlgorithm is a var and cannot be smart-cast after the
        // null check.
        if(publicKeyAlgorithm == null) parcel.writeInt(0) else { parcel.writeInt(1); parcel.writeLong(publicKeyAlgorithm!!) }
        parcel.writeByteArray(publicKey)
        if(clientExtensionResults == null) parcel.writeInt(0) else { parcel.writeInt(1); clientExtensionResults.writeToParcel(parcel, flags) }
    }

    companion object CREATOR : Parcelable.Creator<AuthenticatorAttestationResponse> {
        override fun createFromParcel(parcel: Parcel): AuthenticatorAttestationResponse {
            return AuthenticatorAttestationResponse(parcel)
        }

        override fun newArray(size: Int): Array<AuthenticatorAttestationResponse?> {
            return arrayOfNulls(size)
        }
    }

}
