/*
 * Records a location fix. UTC time, elapsed realtime in nanoseconds, latitude and longitude are
 * required, while altitude, speed, bearing and accuracy are optional. Builder takes the four
 * required values as primitives and the optional ones through setters. build and fromJson both end
 * in validate, which range-checks the required fields, and bearing when it is present. Getters for
 * the required fields unbox values that validate has required to be non-null.
 */
package com.sec.android.fido.uaf.message.transport.context;

import android.support.v4.media.session.Checks;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class LocationInfo implements Message {
    private final Long   utcTime;
    private final Long   elapsedRealtimeNanos;
    private final Double latitude;
    private final Double longitude;
    private final Double altitude;
    private final Float  speed;
    private final Float  bearing;
    private final Float  accuracy;

    private LocationInfo(Builder builder) {
        utcTime = builder.utcTime;
        elapsedRealtimeNanos = builder.elapsedRealtimeNanos;
        latitude = builder.latitude;
        longitude = builder.longitude;
        altitude = builder.altitude;
        speed = builder.speed;
        bearing = builder.bearing;
        accuracy = builder.accuracy;
    }

    public static LocationInfo fromJson(String str) {
        LocationInfo locationInfo = null;

        try {
            // Parse, null and cast errors are rethrown as IllegalArgumentException.
            locationInfo = GsonHelper.fromJson(str, LocationInfo.class);
        } catch (JsonSyntaxException|NullPointerException|ClassCastException|JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        locationInfo.validate();
        return locationInfo;
    }

    public static Builder newBuilder(long utcTime, long elapsedRealtimeNanos, double latitude, double longitude) {
        return new Builder(utcTime, elapsedRealtimeNanos, latitude, longitude);
    }

    public Float getAccuracy() {
        return accuracy;
    }

    public Double getAltitude() {
        return altitude;
    }

    public Float getBearing() {
        return bearing;
    }

    public long getElapsedRealtimeNanos() {
        return elapsedRealtimeNanos;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public Float getSpeed() {
        return speed;
    }

    public long getUtcTime() {
        return utcTime;
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    /**
     * Each required field is checked for null before its range, so the comparisons never unbox
     * null. Both times must be strictly positive, so 0 fails. Latitude must lie in [-90, 90] and
     * longitude in [-180, 180], both inclusive, and NaN fails because every comparison with NaN is
     * false. Bearing, when set, must be in [0, 360): 359.5 passes and 360 fails. Altitude, speed
     * and accuracy are not range-checked.
     */
    @Override
    public void validate() {
        Checks.checkArgument((null != utcTime), "Invalid Current Time");
        Checks.checkArgument((utcTime > 0), "Invalid Current Time");

        Checks.checkArgument((null != elapsedRealtimeNanos), "Invalid Elapsed Real Time");
        Checks.checkArgument((elapsedRealtimeNanos > 0), "Invalid Elapsed Real Time");

        Checks.checkArgument((null != latitude), "Invalid Latitude");
        Checks.checkArgument((latitude >= -90 && latitude <= 90), "Invalid Latitude");

        Checks.checkArgument((null != longitude), "Invalid Longitude");
        Checks.checkArgument((longitude >= -180 && longitude <= 180), "Invalid Longitude");

        if (null != bearing) {
            Checks.checkArgument((bearing >= 0 && bearing < 360), "Invalid Bearing");
        }
    }

    public static final class Builder implements Message.Builder {
        private Double altitude;
        private Float  accuracy;
        private Long   utcTime;
        private Long   elapsedRealtimeNanos;
        private Float  bearing;
        private Double latitude;
        private Double longitude;
        private Float  speed;

        /**
         * Primitive parameters mean the required fields can never be null in a builder. The
         * optional fields start null, meaning absent.
         */
        private Builder(long utcTime, long elapsedRealtimeNanos, double latitude, double longitude) {
            this.utcTime = utcTime;
            this.elapsedRealtimeNanos = elapsedRealtimeNanos;
            this.latitude = latitude;
            this.longitude = longitude;
            this.altitude = null;
            this.speed = null;
            this.bearing = null;
            this.accuracy = null;
        }

        @Override
        public LocationInfo build() {
            LocationInfo info = new LocationInfo(this);
            info.validate();
            return info;
        }

        public Builder setAccuracy(Float accuracy) {
            this.accuracy = accuracy;
            return this;
        }

        public Builder setAltitude(Double altitude) {
            this.altitude = altitude;
            return this;
        }

        /**
         * Accepts null to clear the bearing; a null bearing skips its range check in validate.
         */
        public Builder setBearing(Float bearing) {
            this.bearing = bearing;
            return this;
        }

        public Builder setSpeed(Float speed) {
            this.speed = speed;
            return this;
        }
    }
}
