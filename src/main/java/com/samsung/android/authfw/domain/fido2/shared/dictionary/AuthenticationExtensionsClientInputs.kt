/*
 * Moves a set of optional client extension inputs across an Android Parcel, writing the fields in
 * a fixed order and reading them back in the same order. Each nullable field starts with an int
 * flag: 0 means null and 1 means a value follows. Boolean fields add a second int for the value.
 * Reading and writing must stay in step, because adding or moving a field on only one side would
 * shift every later read. validate hands off to the nested inputs that have their own checks.
 */
package com.samsung.android.authfw.domain.fido2.shared.dictionary

import android.os.Parcel
import android.os.Parcelable
import com.samsung.android.authfw.domain.common.shared.message.Message

@marker.ParcelableType
data class AuthenticationExtensionsClientInputs(
    val appid: String? = null,
    val txAuthSimple: String? = null,
    val txAuthGeneric: TxAuthGenericArg? = null,
    val authnSel: List<ByteArray>? = null,
    val exts: Boolean? = null,
    val uvi: Boolean? = null,
    val loc: Boolean? = null,
    val uvm: Boolean? = null,
    val biometricPerfBounds: AuthenticatorBiometricPerfBounds? = null,
    val prf: AuthenticationExtensionsPRFInputs? = null
) : Parcelable, Message {

    /**
     * Kotlin evaluates the constructor arguments left to right, so the reads use up the parcel in
     * parameter order, which matches the write order in writeToParcel.
     */
    companion object CREATOR : Parcelable.Creator<AuthenticationExtensionsClientInputs> {
        // Byte arrays read from the parcel are stored as they come; null entries are rejected
        override fun createFromParcel(parcel: Parcel) =
            AuthenticationExtensionsClientInputs(
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else TxAuthGenericArg.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null
                else List(readListSize(parcel)) { requireNotNull(parcel.createByteArray()) },
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else AuthenticatorBiometricPerfBounds.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else AuthenticationExtensionsPRFInputs.createFromParcel(parcel)
            )

        override fun newArray(size: Int): Array<AuthenticationExtensionsClientInputs?> =
            Array(size) { null }

        /**
         * Remaining bytes cap the count before List allocates anything. For example, a size of -1,
         * or 1000000 with 40 bytes left, throws IllegalArgumentException.
         */
        private fun readListSize(parcel: Parcel): Int {
            val size = parcel.readInt()
            require(size in 0..parcel.dataAvail()) { "Invalid list size: $size" }
            return size
        }
    }

    override fun describeContents(): Int = 0

    /**
     * appid, txAuthSimple, authnSel and the four booleans are not checked here, and null nested
     * inputs are skipped.
     */
    override fun validate() {
        txAuthGeneric?.validate()
        biometricPerfBounds?.validate()
        prf?.validate()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(appid)
        writeString(txAuthSimple)
        if (txAuthGeneric == null) writeInt(0)
        else {
            writeInt(1)
            txAuthGeneric.writeToParcel(parcel, flags)
        }
        // The layout is a flag, a count, then each array as written by writeByteArray, which
        // createByteArray reads back. For example, two arrays give 1, 2, array, array.
        if (authnSel == null) writeInt(0)
        else {
            writeInt(1)
            writeInt(authnSel.size)
            authnSel.forEach { writeByteArray(it) }
        }
        // true writes 1,1, false writes 1,0 and null writes only 0. On reading, any nonzero second
        // int counts as true.
        if (exts == null) writeInt(0)
        else {
            writeInt(1)
            writeInt(if (exts) 1 else 0)
        }
        if (uvi == null) writeInt(0)
        else {
            writeInt(1)
            writeInt(if (uvi) 1 else 0)
        }
        if (loc == null) writeInt(0)
        else {
            writeInt(1)
            writeInt(if (loc) 1 else 0)
        }
        if (uvm == null) writeInt(0)
        else {
            writeInt(1)
            writeInt(if (uvm) 1 else 0)
        }
        // Nested objects follow their flag directly, using their own encoding, so their length
        // depends on their writeToParcel.
        if (biometricPerfBounds == null) writeInt(0)
        else {
            writeInt(1)
            biometricPerfBounds.writeToParcel(parcel, flags)
        }
        if (prf == null) writeInt(0)
        else {
            writeInt(1)
            prf.writeToParcel(parcel, flags)
        }
    }
}
