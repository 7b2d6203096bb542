/*
 * Models the fixed set of authenticator transport names as singleton objects that can cross a
 * Parcel and be looked up from their string value. Each object writes a single int 1, and its
 * CREATOR reads that int back and returns the same singleton, so no field data travels. The
 * companion builds a string-to-object map by reflection over the nested classes on first use, and
 * contains and valueOf query that map. A new nested object therefore joins the lookup without any
 * edit to the companion.
 */
package com.samsung.android.authfw.domain.fido2.shared.dictionary

import android.os.Parcel
import android.os.Parcelable
import com.samsung.android.authfw.domain.common.shared.sealedobject.SealedObjectable

/**
 * The private constructor keeps the value set closed to the objects declared below; value is the
 * transport string used as the lookup key.
 */
sealed class AuthenticatorTransport private constructor(override val value: String) : Parcelable, SealedObjectable<String> {

    object Usb : AuthenticatorTransport("usb") {
        override fun describeContents() = 0

        /**
         * Writes only a marker int; the receiving side gets the type from the CREATOR it uses, so
         * the value string is not written.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(1)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<Usb> {
            override fun newArray(size: Int) = arrayOfNulls<Usb>(size)

            override fun createFromParcel(parcel: Parcel): Usb {
                // Consumes the marker int so the parcel position stays aligned with what
                // writeToParcel wrote, then returns the one shared instance.
                parcel.readInt()
                return Usb
            }
        }
    }

    object Nfc : AuthenticatorTransport("nfc") {
        override fun describeContents() = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(1)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<Nfc> {
            override fun newArray(size: Int) = arrayOfNulls<Nfc>(size)

            override fun createFromParcel(parcel: Parcel): Nfc {
                parcel.readInt()
                return Nfc
            }
        }
    }

    object Ble : AuthenticatorTransport("ble") {
        override fun describeContents() = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(1)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<Ble> {
            override fun newArray(size: Int) = arrayOfNulls<Ble>(size)

            override fun createFromParcel(parcel: Parcel): Ble {
                parcel.readInt()
                return Ble
            }
        }
    }

    object Internal : AuthenticatorTransport("internal") {
        override fun describeContents() = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(1)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<Internal> {
            override fun newArray(size: Int) = arrayOfNulls<Internal>(size)

            override fun createFromParcel(parcel: Parcel): Internal {
                parcel.readInt()
                return Internal
            }
        }
    }

    object SmartCard : AuthenticatorTransport("smart-card") {
        override fun describeContents() = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(1)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<SmartCard> {
            override fun newArray(size: Int) = arrayOfNulls<SmartCard>(size)

            override fun createFromParcel(parcel: Parcel): SmartCard {
                parcel.readInt()
                return SmartCard
            }
        }
    }

    object Hybrid : AuthenticatorTransport("hybrid") {
        override fun describeContents() = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(1)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<Hybrid> {
            override fun newArray(size: Int) = arrayOfNulls<Hybrid>(size)

            override fun createFromParcel(parcel: Parcel): Hybrid {
                parcel.readInt()
                return Hybrid
            }
        }
    }

    companion object {
        // Maps the value of every nested object to its INSTANCE
        private val values: Map<String, SealedObjectable<*>> by lazy {
            // Companion is excluded because it has no INSTANCE field; every other nested class is
            // an object whose static INSTANCE field holds the singleton, read here with a null
            // receiver.
            AuthenticatorTransport::class.java.declaredClasses
                .filter { it.simpleName != "Companion" }
                .map { it.getField("INSTANCE") }
                .map { field ->
                    val objectable = field.get(null) as SealedObjectable<*>
                    (objectable.value as String) to objectable
                }
                .toMap()
        }

        /**
         * Matches the exact string, so "usb" is found but "USB" is not.
         */
        @JvmStatic
        fun contains(value: String) = values.containsKey(value)

        /**
         * Returns null for an unknown string; for example, valueOf("nfc") returns Nfc and
         * valueOf("wifi") returns null.
         */
        @JvmStatic
        fun valueOf(value: String) = values[value] as? AuthenticatorTransport
    }
}
