/*
 * Carries the options for a credential request, with `challenge` as the only required value and
 * the rest optional. `Builder` collects the values and `build` checks them through `validate`. For
 * transfer between processes, `writeToParcel` flattens every field in a fixed order and
 * `Creator.createFromParcel` reads them back in that same order. Objects rebuilt from a parcel
 * skip `validate`. `attestationFormats`, `pkcs`, `clientDataHash`, `callerOrigin` and `uvType` are
 * `var`, so holders of the object can change them after construction.
 */
package com.samsung.android.authfw.domain.fido2.shared.dictionary

import android.os.Parcel
import android.os.Parcelable
import com.samsung.android.authfw.domain.common.shared.message.Message
import com.samsung.android.authfw.domain.common.shared.message.Precondition
import com.samsung.android.authfw.domain.fido2.shared.dictionary.entity.PublicKeyCredentialSourceClient
import kotlinx.parcelize.parcelableCreator

/**
 * The constructor is private, so instances come only from `Builder` or `Creator`. Both pass every
 * argument, so a `Builder` field left unset gives null here rather than the default written in
 * this list.
 */
class PublicKeyCredentialRequestOptions private constructor(
    val challenge: ByteArray,
    val timeout: Long? = null,
    val rpId: String? = null,
    val allowCredentials: List<PublicKeyCredentialDescriptor>? = emptyList(),
    val userVerification: String? = UserVerificationRequirement.Preferred.value,
    val attestation: String? = AttestationConveyancePreference.None.value,
    var attestationFormats: List<String>? = null,
    val extensions: AuthenticationExtensionsClientInputs? = null,
    var pkcs: PublicKeyCredentialSourceClient? = null,
    var clientDataHash: ByteArray? = null,
    var callerOrigin: String? = null,
    var uvType: Int? = null,
    val authToken: ByteArray? = null,
    val sakCertificates: List<ByteArray>? = null
) : Parcelable, Message {
    /**
     * Every field starts null. `build` fails unless `challenge` has been set, while all other
     * fields may stay null.
     */
    class Builder {
        var challenge: ByteArray? = null
        var timeout: Long? = null
        var rpId: String? = null
        var allowCredentials: List<PublicKeyCredentialDescriptor>? = null
        var userVerification: String? = null
        var attestation: String? = null
        var attestationFormats: List<String>? = null
        var extensions: AuthenticationExtensionsClientInputs? = null
        var pkcs: PublicKeyCredentialSourceClient? = null
        var clientDataHash: ByteArray? = null
        var callerOrigin: String? = null
        var uvType: Int? = null
        var authToken: ByteArray? = null
        var sakCertificates: List<ByteArray>? = null

        /**
         * Construction runs first, so a missing `challenge` throws `IllegalArgumentException`
         * before `validate` ever runs on the new object.
         */
        fun build(): PublicKeyCredentialRequestOptions {
            return PublicKeyCredentialRequestOptions(this)
                .also { it.validate() }
        }
    }

    /**
     * Copies the builder fields one to one, and the elvis throw is the only required-field check
     * made at construction.
     */
    private constructor(builder: Builder) : this(
        challenge = builder.challenge ?: throw IllegalArgumentException("challenge is required"),
        timeout = builder.timeout,
        rpId = builder.rpId,
        allowCredentials = builder.allowCredentials,
        userVerification = builder.userVerification,
        attestation = builder.attestation,
        attestationFormats = builder.attestationFormats,
        extensions = builder.extensions,
        pkcs = builder.pkcs,
        clientDataHash = builder.clientDataHash,
        callerOrigin = builder.callerOrigin,
        uvType = builder.uvType,
        authToken = builder.authToken,
        sakCertificates = builder.sakCertificates
    )

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    // Only challenge is compared by content; the other byte arrays are compared by reference.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PublicKeyCredentialRequestOptions

        if (!challenge.contentEquals(other.challenge)) return false
        if (timeout != other.timeout) return false
        if (rpId != other.rpId) return false
        if (allowCredentials != other.allowCredentials) return false
        if (userVerification != other.userVerification) return false
        if (attestation != other.attestation) return false
        if (attestationFormats != other.attestationFormats) return false
        if (extensions != other.extensions) return false
        if (pkcs != other.pkcs) return false
        if (clientDataHash != other.clientDataHash) return false
        if (callerOrigin != other.callerOrigin) return false
        if (uvType != other.uvType) return false
        if (authToken != other.authToken) return false
        // List equality compares elements with their own `equals`, which for `ByteArray` means
        // reference identity, so two lists holding equal certificate bytes in different arrays are
        // not equal.
        if (sakCertificates != other.sakCertificates) return false

        return true
    }

    /**
     * Mirrors `equals`: `challenge` uses `contentHashCode`, while the other byte arrays and
     * certificate lists use identity hashes. This keeps equal objects with equal hashes.
     */
    override fun hashCode(): Int {
        var result = challenge.contentHashCode()
        result = 31 * result + (timeout?.hashCode() ?: 0)
        result = 31 * result + (rpId?.hashCode() ?: 0)
        result = 31 * result + (allowCredentials?.hashCode() ?: 0)
        result = 31 * result + (userVerification?.hashCode() ?: 0)
        result = 31 * result + (attestation?.hashCode() ?: 0)
        result = 31 * result + (attestationFormats?.hashCode() ?: 0)
        result = 31 * result + (extensions?.hashCode() ?: 0)
        result = 31 * result + (pkcs?.hashCode() ?: 0)
        result = 31 * result + (clientDataHash?.hashCode() ?: 0)
        result = 31 * result + (callerOrigin?.hashCode() ?: 0)
        result = 31 * result + (uvType?.hashCode() ?: 0)
        result = 31 * result + (authToken?.hashCode() ?: 0)
        result = 31 * result + (sakCertificates?.hashCode() ?: 0)
        return result
    }

    /**
     * `challenge` must hold at least one byte. Each optional check runs only when the value is
     * non-null. `timeout`, `attestationFormats`, `pkcs`, `clientDataHash`, `callerOrigin`,
     * `uvType`, `authToken` and `sakCertificates` are not checked here.
     */
    override fun validate() {
        Precondition.checkArgByteArrayMinSize(challenge, 1, "challenge")

        rpId?.let { Precondition.checkArgStringMinSize(it, 1, "rpId") }
        allowCredentials?.let { list ->
            Precondition.checkArgEmptyableValidateMessageList(
                list,
                "allowCredentials must not be null",
                "PublicKeyCredentialDescriptor can't be null"
            )
        }
        // A value is accepted only if `UserVerificationRequirement.contains` reports it. Any other
        // string fails with a message that includes the rejected value.
        userVerification?.let {
            Precondition.checkArgBoolean(
                UserVerificationRequirement.contains(it),
                "userVerification is invalid : $it"
            )
        }
        attestation?.let {
            Precondition.checkArgBoolean(
                AttestationConveyancePreference.contains(it),
                "attestation is invalid : $it"
            )
        }
        // Delegates to the extensions' own `validate`, so its rules apply only when extensions are
        // present.
        extensions?.validate()
    }

    /**
     * Nullable primitives, parcelables and lists are each preceded by an int flag, 0 for null and
     * 1 for present. Strings, byte arrays and the string list use the parcel's own null encoding
     * instead. `createFromParcel` must read in exactly this order, so any field added here needs a
     * matching read at the same position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByteArray(challenge)
        // For example, a null `timeout` writes only the int 0, while 30000 writes the int 1
        // followed by the long 30000.
        timeout.let {
            parcel.writeInt(if (it == null) 0 else 1)
            if (it != null) parcel.writeLong(it)
        }
        parcel.writeString(rpId)
        allowCredentials.let {
            parcel.writeInt(if (it == null) 0 else 1)
            if (it != null) {
                // The count goes ahead of the elements so the reader knows how many descriptors to
                // read. The descriptors are written inline without a class name, so the reader
                // must use `PublicKeyCredentialDescriptor.CREATOR` directly.
                parcel.writeInt(it.size)
                it.forEach { descriptor -> descriptor.writeToParcel(parcel, flags) }
            }
        }
        parcel.writeString(userVerification)
        parcel.writeString(attestation)
        parcel.writeStringList(attestationFormats)
        extensions.let {
            parcel.writeInt(if (it == null) 0 else 1)
            // Written inline like the descriptors, so the reader calls
            // `AuthenticationExtensionsClientInputs.CREATOR` itself instead of resolving a class
            // from the parcel.
            if (it != null) it.writeToParcel(parcel, flags)
        }
        pkcs.let {
            parcel.writeInt(if (it == null) 0 else 1)
            if (it != null) it.writeToParcel(parcel, flags)
        }
        parcel.writeByteArray(clientDataHash)
        parcel.writeString(callerOrigin)
        uvType.let {
            parcel.writeInt(if (it == null) 0 else 1)
            if (it != null) parcel.writeInt(it)
        }
        parcel.writeByteArray(authToken)
        sakCertificates.let {
            parcel.writeInt(if (it == null) 0 else 1)
            if (it != null) {
                parcel.writeInt(it.size)
                // Elements are non-null `ByteArray`s, so each write produces a real array that the
                // reader can unwrap with `!!`.
                it.forEach { array -> parcel.writeByteArray(array) }
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PublicKeyCredentialRequestOptions> = Creator()
    }

    class Creator : Parcelable.Creator<PublicKeyCredentialRequestOptions> {
        override fun newArray(size: Int): Array<PublicKeyCredentialRequestOptions?> {
            return arrayOfNulls(size)
        }

        override fun createFromParcel(parcel: Parcel): PublicKeyCredentialRequestOptions {
            // `challenge` is non-null and is written first, so the first array read here is never
            // null.
            val challenge = parcel.createByteArray()!!
            val timeout = if (parcel.readInt() == 0) null else parcel.readLong()
            val rpId = parcel.readString()
            // For example, the ints 1 then 2 lead to two descriptors read in sequence, while a
            // leading 0 yields null and consumes nothing more.
            val allowCredentials =
                if (parcel.readInt() == 0) null else parcel.readInt().let { count ->
                    ArrayList<PublicKeyCredentialDescriptor>(count).also {
                        for (idx in 0 until count) it.add(
                            PublicKeyCredentialDescriptor.CREATOR.createFromParcel(
                                parcel
                            )
                        )
                    }
                }
            val userVerification = parcel.readString()
            val attestation = parcel.readString()
            val attestationFormats = parcel.createStringArrayList()
            val extensions =
                if (parcel.readInt() == 0) null else AuthenticationExtensionsClientInputs.CREATOR.createFromParcel(
                    parcel
                )
            val pkcs =
                if (parcel.readInt() == 0) null else parcelableCreator<PublicKeyCredentialSourceClient>().createFromParcel(
                    parcel
                )
            val clientDataHash = parcel.createByteArray()
            val callerOrigin = parcel.readString()
            val uvType = if (parcel.readInt() == 0) null else parcel.readInt()
            val authToken = parcel.createByteArray()
            val sakCertificates =
                if (parcel.readInt() == 0) null else parcel.readInt().let { count ->
                    ArrayList<ByteArray>(count).also {
                        for (idx in 0 until count) it.add(parcel.createByteArray()!!)
                    }
                }
            // Goes straight to the primary constructor without calling `validate`, so the values
            // are trusted as the sender wrote them.
            return PublicKeyCredentialRequestOptions(
                challenge = challenge,
                timeout = timeout,
                rpId = rpId,
                allowCredentials = allowCredentials,
                userVerification = userVerification,
                attestation = attestation,
                attestationFormats = attestationFormats,
                extensions = extensions,
                pkcs = pkcs,
                clientDataHash = clientDataHash,
                callerOrigin = callerOrigin,
                uvType = uvType,
                authToken = authToken,
                sakCertificates = sakCertificates
            )
        }
    }
}
