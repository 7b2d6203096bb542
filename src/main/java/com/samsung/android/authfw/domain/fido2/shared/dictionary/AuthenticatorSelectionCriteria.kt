/*
 * Holds the authenticator selection options of a credential request and carries them across a
 * Parcel. validate checks two string fields against their known-value sets. writeToParcel and
 * CREATOR must write and read the four fields in the same order: attachment, resident key, the
 * nullable Boolean, then user verification.
 */
package com.samsung.android.authfw.domain.fido2.shared.dictionary

import android.os.Parcel
import android.os.Parcelable
import com.samsung.android.authfw.domain.common.shared.message.Message
import com.samsung.android.authfw.domain.common.shared.message.Precondition

data class AuthenticatorSelectionCriteria (
    val authenticatorAttachment: String? = null, // AuthenticatorAttachment

    val residentKey: String? = null,

    val requireResidentKey: Boolean? = false,

    val userVerification: String? = UserVerificationRequirement.Preferred.value
) : Parcelable, Message {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only authenticatorAttachment and userVerification are checked, each by membership in its
     * value set; a null field is skipped, and residentKey and requireResidentKey are not checked
     * here.
     */
    override fun validate() {
        authenticatorAttachment?.let {
            Precondition.checkArgBoolean(AuthenticatorAttachment.contains(it),
                    "authenticatorAttachment is invalid : $it")
        }
        userVerification?.let {
            Precondition.checkArgBoolean(UserVerificationRequirement.contains(it),
                    "userVerification is invalid : $it")
        }
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(authenticatorAttachment)
        out.writeString(residentKey)
        // A null flag is written as 0; otherwise 1 followed by the value
        out.writeInt(if (requireResidentKey == null) 0 else { out.writeInt(1); if (requireResidentKey) 1 else 0})
        out.writeString(userVerification)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AuthenticatorSelectionCriteria> {
            override fun createFromParcel(parcel: Parcel) : AuthenticatorSelectionCriteria {
                return AuthenticatorSelectionCriteria(
                    authenticatorAttachment = parcel.readString(),
                    residentKey = parcel.readString(),
                    requireResidentKey = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    userVerification = parcel.readString()
                )
            }

            override fun newArray(size: Int) = arrayOfNulls<AuthenticatorSelectionCriteria>(size)
        }
    }
}
