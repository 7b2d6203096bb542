/*
 * Holds the options for a public key credential creation request and carries them across Android
 * Parcel boundaries. Instances come either from Builder, whose build() rejects a missing rp, user,
 * challenge or pubKeyCredParams and then runs validate(), or from CREATOR.createFromParcel, which
 * rebuilds an instance without calling validate(). writeToParcel and createFromParcel must keep
 * the same field order and the same presence markers. Each optional nested object, list, Long and
 * Int is preceded by an int that is 0 for null and 1 for present. Strings, string lists and byte
 * arrays rely on Parcel's own null encoding. attestationFormats and uvType are var and can change
 * after construction.
 */
package com.samsung.android.authfw.domain.fido2.shared.dictionary

import android.os.Parcel
import android.os.Parcelable
import com.samsung.android.authfw.domain.common.shared.message.Message
import com.samsung.android.authfw.domain.common.shared.message.Precondition

/**
 * The primary constructor is private, and both callers in this class, the Builder constructor and
 * CREATOR, pass all fifteen arguments, so the default values declared here are never applied.
 */
class PublicKeyCredentialCreationOptions private constructor(
    val rp: PublicKeyCredentialRpEntity,
    val user: PublicKeyCredentialUserEntity,
    val challenge: ByteArray,
    val pubKeyCredParams: List<PublicKeyCredentialParameters>,
    val timeout: Long? = null,
    val excludeCredentials: List<PublicKeyCredentialDescriptor>? = emptyList(),
    val authenticatorSelection: AuthenticatorSelectionCriteria? = null,
    val attestation: String? = AttestationConveyancePreference.None.value,
    var attestationFormats: List<String>? = null,
    val extensions: AuthenticationExtensionsClientInputs? = null,
    val clientDataHash: ByteArray? = null,
    val callerOrigin: String? = null,
    var uvType: Int? = null,
    val authToken: ByteArray? = null,
    val sakCertificates: List<ByteArray>? = null
) : Parcelable, Message {
    /**
     * All Builder fields start as null, so an unset optional field stays null in the result. For
     * example, attestation comes out null rather than the constructor's None default, and
     * excludeCredentials comes out null rather than an empty list.
     */
    class Builder : Message.Builder {
        var rp: PublicKeyCredentialRpEntity? = null
        var user: PublicKeyCredentialUserEntity? = null
        var challenge: ByteArray? = null
        var pubKeyCredParams: List<PublicKeyCredentialParameters>? = null
        var timeout: Long? = null
        var excludeCredentials: List<PublicKeyCredentialDescriptor>? = null
        var authenticatorSelection: AuthenticatorSelectionCriteria? = null
        var attestation: String? = null
        var attestationFormats: List<String>? = null
        var extensions: AuthenticationExtensionsClientInputs? = null
        var clientDataHash: ByteArray? = null
        var callerOrigin: String? = null
        var uvType: Int? = null
        var authToken: ByteArray? = null
        var sakCertificates: List<ByteArray>? = null

        /**
         * Checks happen in two stages: the private constructor throws IllegalArgumentException for
         * the four required fields, then validate() applies the Precondition rules, such as a
         * challenge of at least one byte.
         */
        override fun build(): PublicKeyCredentialCreationOptions {
            val instance = PublicKeyCredentialCreationOptions(this)
            instance.validate()
            return instance
        }
    }

    /**
     * challenge is compared by content, so two instances holding separate arrays with the same
     * challenge bytes match on that field.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PublicKeyCredentialCreationOptions

        if (rp != other.rp) return false
        if (user != other.user) return false
        if (!challenge.contentEquals(other.challenge)) return false
        if (pubKeyCredParams != other.pubKeyCredParams) return false
        if (timeout != other.timeout) return false
        if (excludeCredentials != other.excludeCredentials) return false
        if (authenticatorSelection != other.authenticatorSelection) return false
        if (attestation != other.attestation) return false
        if (attestationFormats != other.attestationFormats) return false
        if (extensions != other.extensions) return false
        if (clientDataHash != other.clientDataHash) return false
        if (callerOrigin != other.callerOrigin) return false
        if (uvType != other.uvType) return false
        if (authToken != other.authToken) return false
        if (sakCertificates != other.sakCertificates) return false

        return true
    }

    /**
     * Folds the fields in the same order as equals, multiplying by 31 at each step; a null
     * optional field adds 0. challenge uses contentHashCode to match the contentEquals check in
     * equals.
     */
    override fun hashCode(): Int {
        var result = rp.hashCode()
        result = 31 * result + user.hashCode()
        result = 31 * result + challenge.contentHashCode()
        result = 31 * result + pubKeyCredParams.hashCode()
        result = 31 * result + (timeout?.hashCode() ?: 0)
        result = 31 * result + (excludeCredentials?.hashCode() ?: 0)
        result = 31 * result + (authenticatorSelection?.hashCode() ?: 0)
        result = 31 * result + (attestation?.hashCode() ?: 0)
        result = 31 * result + (attestationFormats?.hashCode() ?: 0)
        result = 31 * result + (extensions?.hashCode() ?: 0)
        result = 31 * result + (clientDataHash?.hashCode() ?: 0)
        result = 31 * result + (callerOrigin?.hashCode() ?: 0)
        result = 31 * result + (uvType?.hashCode() ?: 0)
        result = 31 * result + (authToken?.hashCode() ?: 0)
        result = 31 * result + (sakCertificates?.hashCode() ?: 0)

        return result
    }

    /**
     * The Elvis throws turn a missing required field into IllegalArgumentException before any
     * validation runs. Every other field is copied as-is, null included.
     */
    private constructor(builder: Builder) : this(
        builder.rp ?: throw IllegalArgumentException("rp is required"),
        builder.user ?: throw IllegalArgumentException("user is required"),
        builder.challenge ?: throw IllegalArgumentException("challenge is required"),
        builder.pubKeyCredParams
            ?: throw IllegalArgumentException("pubKeyCredParams is required"),
        builder.timeout,
        builder.excludeCredentials,
        builder.authenticatorSelection,
        builder.attestation,
        builder.attestationFormats,
        builder.extensions,
        builder.clientDataHash,
        builder.callerOrigin,
        builder.uvType,
        builder.authToken,
        builder.sakCertificates
    )

    /**
     * Only rp, user, challenge, pubKeyCredParams, excludeCredentials, authenticatorSelection,
     * attestation and extensions are checked. timeout, attestationFormats, clientDataHash,
     * callerOrigin, uvType, authToken and sakCertificates pass through unchecked.
     */
    override fun validate() {
        Precondition.checkArgValidateMessage(rp, "rp is required")
        Precondition.checkArgValidateMessage(user, "user is required")
        // A zero-length challenge fails here even though the constructor accepted it as non-null.
        Precondition.checkArgByteArrayMinSize(challenge, 1, "challenge")
        pubKeyCredParams.let {
            Precondition.checkArgNotEmptyValidateMessageList(
                it,
                "pubKeyCredParams is required",
                "PublicKeyCredentialParameters can't be null"
            )
        }
        // A null excludeCredentials skips this check entirely, while a present list, empty or not,
        // is passed to Precondition.
        excludeCredentials?.let {
            Precondition.checkArgEmptyableValidateMessageList(
                it,
                "excludeCredentials must not be null",
                "PublicKeyCredentialDescriptor can't be null"
            )
        }
        // Nested objects are validated only when present, so a null authenticatorSelection or
        // extensions is accepted.
        authenticatorSelection?.validate()
        // A non-null attestation must be a value that AttestationConveyancePreference.contains
        // accepts; a null attestation is allowed.
        attestation?.let {
            Precondition.checkArgBoolean(
                AttestationConveyancePreference.contains(it),
                "attestation is invalid : $it"
            )
        }
        extensions?.validate()
    }

    /**
     * The write order here is the exact read order in createFromParcel, so adding, removing or
     * reordering a field must be done in both places.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        rp.writeToParcel(parcel, flags)
        user.writeToParcel(parcel, flags)
        parcel.writeByteArray(challenge)

        // The element count goes first so the reader knows how many PublicKeyCredentialParameters
        // to read back.
        parcel.writeInt(pubKeyCredParams.size)
        pubKeyCredParams.forEach {
            it.writeToParcel(parcel, flags)
        }

        // Marker 0 means null and marker 1 means a value follows, so the reader consumes the long
        // only when it reads 1.
        if (timeout == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(timeout)
        }

        // Null and empty lists stay distinct: null writes just 0, while an empty list writes 1 and
        // then a size of 0.
        if (excludeCredentials == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(excludeCredentials.size)
            excludeCredentials.forEach {
                it.writeToParcel(parcel, flags)
            }
        }

        if (authenticatorSelection == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            authenticatorSelection.writeToParcel(parcel, flags)
        }

        // attestation and attestationFormats need no marker because Parcel encodes a null string
        // or string list itself.
        parcel.writeString(attestation)
        parcel.writeStringList(attestationFormats)

        if (extensions == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            extensions.writeToParcel(parcel, flags)
        }

        parcel.writeByteArray(clientDataHash)
        parcel.writeString(callerOrigin)

        // The marker keeps a null uvType apart from a stored value of 0.
        if (uvType == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(uvType ?: 0)
        }

        parcel.writeByteArray(authToken)

        // Each certificate is written as its own byte array after the count, and the reader
        // rebuilds the list in the same order.
        if (sakCertificates == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(sakCertificates.size)
            sakCertificates.forEach { parcel.writeByteArray(it) }
        }
    }

    /**
     * Returns 0 because no special objects such as file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion object is named CREATOR so that Android can find the static CREATOR field that
     * Parcelable requires.
     */
    companion object CREATOR : Parcelable.Creator<PublicKeyCredentialCreationOptions> {
        /**
         * Reads fields in the order writeToParcel wrote them. Nested entities are rebuilt through
         * their own CREATORs, which must consume exactly what their writeToParcel produced.
         */
        override fun createFromParcel(parcel: Parcel): PublicKeyCredentialCreationOptions {
            val rp = PublicKeyCredentialRpEntity.CREATOR.createFromParcel(parcel)
            val user = PublicKeyCredentialUserEntity.CREATOR.createFromParcel(parcel)
            val challenge = parcel.createByteArray()
            // The stored count is used both as the list's initial capacity and as the loop bound.
            val pubKeyCredParamsSize = parcel.readInt()
            val pubKeyCredParams = ArrayList<PublicKeyCredentialParameters>(pubKeyCredParamsSize)
            for (i in 0 until pubKeyCredParamsSize) {
                pubKeyCredParams.add(PublicKeyCredentialParameters.CREATOR.createFromParcel(parcel))
            }
            val timeout = if (parcel.readInt() == 0) null else parcel.readLong()

            // Reading 0 gives a null list, so an empty list written with marker 1 and size 0
            // returns as empty, not null.
            val excludeCredentials = if (parcel.readInt() == 0) {
                null
            } else {
                val excludeCredentialsSize = parcel.readInt()
                val excludeCredentialsArr = ArrayList<PublicKeyCredentialDescriptor>(excludeCredentialsSize)
                for (i in 0 until excludeCredentialsSize) {
                    excludeCredentialsArr.add(PublicKeyCredentialDescriptor.CREATOR.createFromParcel(parcel))
                }
                excludeCredentialsArr
            }

            val authenticatorSelection = if (parcel.readInt() == 0) {
                null
            } else {
                AuthenticatorSelectionCriteria.CREATOR.createFromParcel(parcel)
            }

            val attestation = parcel.readString()
            val attestationFormats = parcel.createStringArrayList()
            val extension = if (parcel.readInt() == 0) {
                null
            } else {
                AuthenticationExtensionsClientInputs.CREATOR.createFromParcel(parcel)
            }

            val clientDataHash = parcel.createByteArray()
            val callerOrigin = parcel.readString()
            // The inner readInt runs only when the marker is 1, which keeps the reader aligned
            // with the writer.
            val uvType = if (parcel.readInt() == 0) {
                null
            } else {
                parcel.readInt()
            }

            val authToken = parcel.createByteArray()

            val sakCertificates = if (parcel.readInt() == 0) {
                null
            } else {
                val sakCertificateCount = parcel.readInt()
                val sakCertificatesArr = ArrayList<ByteArray>(sakCertificateCount)
                for (i in 0 until sakCertificateCount) {
                    sakCertificatesArr.add(parcel.createByteArray() as ByteArray)
                }
                sakCertificatesArr
            }

            // The result is built directly, without Builder or validate(), so values read from the
            // parcel are not checked here.
            return PublicKeyCredentialCreationOptions(
                rp,
                user,
                challenge as ByteArray,
                pubKeyCredParams,
                timeout,
                excludeCredentials,
                authenticatorSelection,
                attestation,
                attestationFormats,
                extension,
                clientDataHash,
                callerOrigin,
                uvType,
                authToken,
                sakCertificates
            )
        }

        /**
         * Returns an array of nulls of the given size, as Parcelable.Creator requires.
         */
        override fun newArray(size: Int): Array<PublicKeyCredentialCreationOptions?> {
            return arrayOfNulls(size)
        }
    }
}
