/*
 * Represents a token-binding status as singleton subclasses, each holding a fixed string value
 * ("present" or "supported") and implementing Parcelable. Writing puts only a marker int into the
 * parcel. Reading consumes that int and hands back the shared INSTANCE, so identity checks against
 * INSTANCE still hold after a round trip. Both subclasses follow the same pattern, so a new status
 * would copy it with its own INSTANCE, CREATOR and value.
 */
package com.samsung.android.authfw.domain.fido2.shared.dictionary;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class TokenBindingStatus implements Parcelable {
    private final String value;

    /**
     * The marker is ignored; this forwards to the private constructor below.
     */
    public TokenBindingStatus(String value, DefaultConstructorMarker marker) {
        this(value);
    }

    public final String getValue() {
        return this.value;
    }

    public static final class PRESENT extends TokenBindingStatus {
        /**
         * The private constructor means this is the only PRESENT built here, and the Creator
         * returns it rather than a new object.
         */
        public static final PRESENT INSTANCE = new PRESENT();
        public static final Parcelable.Creator<PRESENT> CREATOR = new Creator();

        public static final class Creator implements Parcelable.Creator<PRESENT> {
            @Override
            public final PRESENT createFromParcel(Parcel parcel) {
                Intrinsics.checkNotNullParameter(parcel, "parcel");
                // Reads and discards the int written by writeToParcel so the parcel position
                // advances past it; its value is not checked.
                parcel.readInt();
                return INSTANCE;
            }

            @Override
            public final PRESENT[] newArray(int size) {
                return new PRESENT[size];
            }
        }

        private PRESENT() {
            super("present", (DefaultConstructorMarker) null);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            Intrinsics.checkNotNullParameter(parcel, "out");
            // Only a placeholder int is written, because the value string is fixed by the subclass
            // and need not travel.
            parcel.writeInt(1);
        }
    }

    public static final class SUPPORTED extends TokenBindingStatus {
        public static final SUPPORTED INSTANCE = new SUPPORTED();
        public static final Parcelable.Creator<SUPPORTED> CREATOR = new Creator();

        public static final class Creator implements Parcelable.Creator<SUPPORTED> {
            @Override
            public final SUPPORTED createFromParcel(Parcel parcel) {
                Intrinsics.checkNotNullParameter(parcel, "parcel");
                // Consumes the placeholder written by writeToParcel so later reads from the same
                // parcel stay aligned.
                parcel.readInt();
                return INSTANCE;
            }

            @Override
            public final SUPPORTED[] newArray(int size) {
                return new SUPPORTED[size];
            }
        }

        private SUPPORTED() {
            super("supported", (DefaultConstructorMarker) null);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            Intrinsics.checkNotNullParameter(parcel, "out");
            parcel.writeInt(1);
        }
    }

    private TokenBindingStatus(String value) {
        this.value = value;
    }
}
