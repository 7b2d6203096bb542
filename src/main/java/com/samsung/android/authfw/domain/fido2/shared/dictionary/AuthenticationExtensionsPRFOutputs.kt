/*
 * Carries the outputs of the PRF extension, an optional enabled flag and optional results, across
 * processes as a Parcelable. Each nullable field is written as an int presence flag followed by
 * its value. The private Parcel constructor reads them back in that same order, so it and
 * writeToParcel must change together.
 */
package com.samsung.android.authfw.domain.fido2.shared.dictionary

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.samsung.android.authfw.domain.common.shared.message.Message

@Keep
data class AuthenticationExtensionsPRFOutputs(
    val enabled: Boolean? = null,
    val results: AuthenticationExtensionsPRFValues? = null
) : Parcelable, Message {
    /**
     * Reads the presence flag first; for enabled, a 1 is followed by another int where nonzero
     * means true, e.g. 1,0 gives false and a lone 0 gives null.
     */
    private constructor(source: Parcel) : this(
        enabled = if (source.readInt() == 0) null else source.readInt() != 0,
        results = if (source.readInt() == 0) null else AuthenticationExtensionsPRFValues.CREATOR.createFromParcel(
            source
        )
    )

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only the nested results have anything to check; a null results passes.
     */
    override fun validate() {
        results?.let {
            it.validate()
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        enabled.let {
            if (it == null) dest.writeInt(0)
            else {
                dest.writeInt(1)
                dest.writeInt(if (it) 1 else 0)
            }
        }

        // Results follow a 1 flag in their own parcel form, so the reader hands the same Parcel on
        // to AuthenticationExtensionsPRFValues.CREATOR.
        results.let {
            if (it == null) dest.writeInt(0)
            else {
                dest.writeInt(1)
                it.writeToParcel(dest, flags)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AuthenticationExtensionsPRFOutputs> =
            object : Parcelable.Creator<AuthenticationExtensionsPRFOutputs> {
                override fun createFromParcel(source: Parcel): AuthenticationExtensionsPRFOutputs = AuthenticationExtensionsPRFOutputs(source)
                override fun newArray(size: Int): Array<AuthenticationExtensionsPRFOutputs?> = arrayOfNulls(size)
            }
    }
}
