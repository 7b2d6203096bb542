/*
 * Holds an optional pair of float rates, FAR and FRR, that can be sent through a Parcel. Each
 * value is written behind an int presence flag and read back by the Parcel constructor in the same
 * order. Although both properties are nullable, validate rejects any instance where either one is
 * missing.
 */
package com.samsung.android.authfw.domain.fido2.shared.dictionary

import android.os.Parcel
import android.os.Parcelable
import com.samsung.android.authfw.domain.common.shared.message.Message
import com.samsung.android.authfw.domain.common.shared.message.Precondition

data class AuthenticatorBiometricPerfBounds(
        val FAR: Float? = null,
        val FRR: Float? = null
) : Parcelable, Message {
    /**
     * Reads a flag and then a float only when the flag is 1. For example, FAR=0.01 with FRR=null
     * is written as 1, 0.01f, 0 and reads back unchanged.
     */
    constructor(parcel: Parcel) : this(
            if(parcel.readInt() == 0) null else parcel.readFloat(),
            if(parcel.readInt() == 0) null else parcel.readFloat()
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if(this === other) return true
        if(other !is AuthenticatorBiometricPerfBounds) return false

        if(FAR != other.FAR) return false
        if(FRR != other.FRR) return false

        return true
    }

    override fun hashCode(): Int {
        var result = FAR?.hashCode() ?: 0
        result = 31 * result + (FRR?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AuthenticatorBiometricPerfBounds(" +
                "FAR=$FAR, " +
                "FRR=$FRR)"
    }

    /**
     * Requires both values to be non-null; their numeric range is not checked.
     */
    override fun validate() {
        Precondition.checkArgBoolean(FAR != null, "FAR is invalid : $FAR")
        Precondition.checkArgBoolean(FRR != null, "FRR is invalid : $FRR")
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A smart cast works here because FAR is a val, unlike the var in the attestation
        // response.
        if(FAR == null) parcel.writeInt(0) else { parcel.writeInt(1); parcel.writeFloat(FAR) }
        if(FRR == null) parcel.writeInt(0) else { parcel.writeInt(1); parcel.writeFloat(FRR) }
    }

    companion object CREATOR : Parcelable.Creator<AuthenticatorBiometricPerfBounds> {
        override fun createFromParcel(parcel: Parcel): AuthenticatorBiometricPerfBounds {
            return AuthenticatorBiometricPerfBounds(parcel)
        }

        override fun newArray(size: Int): Array<AuthenticatorBiometricPerfBounds?> {
            return arrayOfNulls(size)
        }
    }
}
