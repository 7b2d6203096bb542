/*
 * Carries a device position as a CBOR map with string keys and reads it back. An instance comes
 * from explicit values or from an Android Location. addCbor writes the three mandatory fields and
 * the four optional ones through helpers inherited from CborGenerator. The companion's fromCbor
 * walks a parsed map and keeps the last value seen for each known key. It returns null rather than
 * throwing when the input is malformed or a mandatory field is missing.
 */
package com.samsung.android.authfw.fido2.domain.authenticator.message

import android.location.Location

import com.fasterxml.jackson.dataformat.cbor.CBORFactory as CborDecoder
import com.fasterxml.jackson.dataformat.cbor.CBORParser as CborParser
import com.fasterxml.jackson.dataformat.cbor.CBORGenerator as CborWriter

import com.samsung.android.authfw.crosscuttingconcern.logging.Logger

class AuthenticatorLocation(
    val latitude: Double,
    val longitude: Double,
    val altitude: Double? = null,
    val accuracy: Double,
    val altitudeAccuracy: Double? = null,
    val heading: Double? = null,
    val speed: Double? = null
) : CborGenerator() {

    /**
     * Altitude becomes null when the fix has none, and altitudeAccuracy is always null here.
     * Accuracy, bearing and speed are Floats widened to Double, so an accuracy of 5.0f becomes
     * 5.0.
     */
    constructor(location: Location) : this(
        latitude = location.latitude,
        longitude = location.longitude,
        altitude = location.run { if (hasAltitude()) altitude else null },
        accuracy = location.accuracy.toDouble(),
        altitudeAccuracy = null,
        heading = location.bearing.toDouble(),
        speed = location.speed.toDouble()
    )

    /**
     * Keys are written in the order latitude, longitude, altitude, accuracy, altitudeAccuracy,
     * heading, speed. fromCbor matches keys by name, so it does not depend on this order.
     */
    override fun addCbor(cg: CborWriter) {
        // Build a map. 3 is the count of mandatory fields (latitude, longitude, accuracy).
        writeStartMap(cg, 3, altitude, altitudeAccuracy, heading, speed)

        writeNumberField(cg, FIELD_NAME_LOC_LATITUDE, latitude)
        writeNumberField(cg, FIELD_NAME_LOC_LONGITUDE, longitude)
        writeNumberField(cg, FIELD_NAME_LOC_ALTITUDE, altitude) // optional
        writeNumberField(cg, FIELD_NAME_LOC_ACCURACY, accuracy)
        writeNumberField(cg, FIELD_NAME_LOC_ALTITUDE_ACCURACY, altitudeAccuracy) // optional
        writeNumberField(cg, FIELD_NAME_LOC_HEADING, heading) // optional
        writeNumberField(cg, FIELD_NAME_LOC_SPEED, speed) // optional

        writeEndMap(cg)
    }

    companion object : Cborable.Creator<AuthenticatorLocation> {
        private const val TAG = "AuthenticatorLocation"

        private const val FIELD_NAME_LOC_LATITUDE = "latitude"
        private const val FIELD_NAME_LOC_LONGITUDE = "longitude"
        private const val FIELD_NAME_LOC_ALTITUDE = "altitude"
        private const val FIELD_NAME_LOC_ACCURACY = "accuracy"
        private const val FIELD_NAME_LOC_ALTITUDE_ACCURACY = "altitudeAccuracy"
        private const val FIELD_NAME_LOC_HEADING = "heading"
        private const val FIELD_NAME_LOC_SPEED = "speed"

        /**
         * Wraps the bytes in a fresh Jackson CBOR parser. Its first token is the map start, whose
         * current name is null, so the loop passes over it without a match.
         */
        override fun fromCbor(cbor: ByteArray): AuthenticatorLocation? {
            return fromCbor(CborDecoder().createParser(cbor))
        }

        fun fromCbor(cp: CborParser): AuthenticatorLocation? {
            var latitude: Double? = null
            var longitude: Double? = null
            var altitude: Double? = null
            var accuracy: Double? = null
            var altitudeAccuracy: Double? = null
            var heading: Double? = null
            var speed: Double? = null

            try {
                // Unknown field names are ignored.
                while (!cp.nextToken().isStructEnd) {
                    // A repeated key overwrites the earlier value, so the last occurrence wins.
                    when (cp.currentName()) {
                        FIELD_NAME_LOC_LATITUDE -> {
                            latitude = nextDoubleValue(cp)
                        }
                        FIELD_NAME_LOC_LONGITUDE -> {
                            longitude = nextDoubleValue(cp)
                        }
                        FIELD_NAME_LOC_ALTITUDE -> {
                            altitude = nextDoubleValue(cp)
                        }
                        FIELD_NAME_LOC_ACCURACY -> {
                            accuracy = nextDoubleValue(cp)
                        }
                        FIELD_NAME_LOC_ALTITUDE_ACCURACY -> {
                            altitudeAccuracy = nextDoubleValue(cp)
                        }
                        FIELD_NAME_LOC_HEADING -> {
                            heading = nextDoubleValue(cp)
                        }
                        FIELD_NAME_LOC_SPEED -> {
                            speed = nextDoubleValue(cp)
                        }
                    }
                }

                // Only latitude, longitude and accuracy are required. A map holding just these
                // three yields a location whose other four fields are null, while a missing one
                // throws here and ends in the catch below.
                val latitudeValue: Double = latitude ?: throw IllegalStateException("latitude is null")
                val longitudeValue: Double = longitude ?: throw IllegalStateException("longitude is null")
                val accuracyValue: Double = accuracy ?: throw IllegalStateException("accuracy is null")

                return AuthenticatorLocation(
                    latitudeValue,
                    longitudeValue,
                    altitude,
                    accuracyValue,
                    altitudeAccuracy,
                    heading,
                    speed
                )
            } catch (e: Exception) {
                // Parser errors and missing fields alike are logged with their message and
                // reported as null, so callers must check the result.
                Logger.w(TAG, "parse failed : ${e.message}")
                return null
            }
        }
    }
}
