/*
 * Supplies a location message with a fixed location string and the GPS source code. There is no
 * JSON parser or builder: the no-argument constructor sets both fields and validates them at once.
 */
package com.samsung.android.authfw.pass.net.message;

import android.support.v4.media.session.Checks;
import android.text.TextUtils;

import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

import java.util.Locale;

public class LocationDetail implements Message {
    private final String location;
    private final String locationSrc;

    public enum LocationSrcType {
        GPS,
        WIFI,
        SIM;

        public String getValue() {
            // Formats the 1-based ordinal as two digits: GPS gives "01", WIFI "02" and SIM "03".
            return String.format(Locale.US, "%02d", new Object[]{Integer.valueOf(ordinal() + 1)});
        }
    }

    public LocationDetail() {
        this.location = "dummy-location";
        // So locationSrc holds "01", not the enum name.
        this.locationSrc = LocationSrcType.GPS.getValue();
        validate();
    }

    public String getLocation() {
        return this.location;
    }

    public String getLocationSrc() {
        return this.locationSrc;
    }

    @Override
    public void validate() {
        // XOR with true negates isEmpty, so each check passes only for a non-empty string.
        Checks.checkArgument("Location is empty", TextUtils.isEmpty(this.location) ^ true);
        Checks.checkArgument("locationSrc is empty", TextUtils.isEmpty(this.locationSrc) ^ true);
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public String toString() {
        return toJson();
    }
}
