/*
 * Carries the extra values for a get-assertion command as a CBOR map keyed by text names, and
 * rebuilds them from such a map. addCbor writes the four required fields first, then the optional
 * key handles and certificate lists, between writeStartMap and writeEndMap. The companion's
 * fromCbor walks the parser's tokens until the map closes and keeps each recognised field in a
 * nullable local. It then builds the object, and a missing required field or a parser error is
 * logged and gives null.
 */
package com.samsung.android.authfw.fido2.ext.authenticator.packed.message

import com.fasterxml.jackson.core.JsonToken
import com.fasterxml.jackson.dataformat.cbor.CBORFactory
import com.fasterxml.jackson.dataformat.cbor.CBORGenerator
import com.fasterxml.jackson.dataformat.cbor.CBORParser
import com.samsung.android.authfw.crosscuttingconcern.logging.Logger
import com.samsung.android.authfw.fido2.domain.authenticator.message.CborGenerator
import com.samsung.android.authfw.fido2.domain.authenticator.message.Cborable
import java.util.ArrayList

/**
 * isRoaming, uvType, signCount and userKeyHandle are required; the two extra key handles and both
 * certificate lists may be null.
 */
class AuthenticatorGetAssertionCommandCustomParam(
    val isRoaming: Boolean,
    val uvType: Int,
    val signCount: Long,
    val userKeyHandle: ByteArray,
    val dvcKeyHandle: ByteArray? = null,
    val attsKeyHandle: ByteArray? = null,
    val attsCertificates: List<ByteArray>? = null,
    val sakCertificates: List<ByteArray>? = null
) : CborGenerator() {

    override fun addCbor(writer: CBORGenerator) {
        // The size argument is 5 when sakCertificates is non-null and 4 otherwise, and
        // dvcKeyHandle, attsKeyHandle and attsCertificates are also handed to writeStartMap.
        writeStartMap(writer, if (sakCertificates != null) 5 else 4, dvcKeyHandle, attsKeyHandle, attsCertificates)

        writeBooleanField(writer, FIELD_NAME_IS_ROAMING, isRoaming)
        writeNumberField(writer, FIELD_NAME_UV_TYPE, uvType.toLong())
        writeNumberField(writer, FIELD_NAME_SIGN_COUNT, signCount)
        writeBinaryField(writer, FIELD_NAME_USER_KEY_HANDLE, userKeyHandle)

        // The optional fields follow the required ones, and their writers are called even when the
        // value is null. fromCbor matches fields by name, so the order inside the map does not
        // matter to it.
        writeBinaryField(writer, FIELD_NAME_DVC_KEY_HANDLE, dvcKeyHandle)
        writeBinaryField(writer, FIELD_NAME_ATTS_KEY_HANDLE, attsKeyHandle)
        writeBinaryArrayField(writer, FIELD_NAME_ATTS_CERTIFICATES, attsCertificates)
        writeBinaryArrayField(writer, FIELD_NAME_SAK_CERTIFICATES, sakCertificates)

        writeEndMap(writer)
    }

    companion object : Cborable.Creator<AuthenticatorGetAssertionCommandCustomParam> {

        private const val TAG = "AuthenticatorMakeCredentialCommandCustomParam"
        private const val FIELD_NAME_IS_ROAMING = "isRoaming"
        private const val FIELD_NAME_UV_TYPE = "uvType"
        private const val FIELD_NAME_SIGN_COUNT = "signCount"
        private const val FIELD_NAME_USER_KEY_HANDLE = "userKeyHandle"
        private const val FIELD_NAME_DVC_KEY_HANDLE = "dvcKeyHandle"
        private const val FIELD_NAME_ATTS_KEY_HANDLE = "attsKeyHandle"
        private const val FIELD_NAME_ATTS_CERTIFICATES = "attsCertificates"
        private const val FIELD_NAME_SAK_CERTIFICATES = "sakCertificates"

        /**
         * Wraps the bytes in a new CBORFactory parser and delegates to the parser overload.
         */
        override fun fromCbor(cbor: ByteArray): AuthenticatorGetAssertionCommandCustomParam? {
            return fromCbor(CBORFactory().createParser(cbor))
        }

        /**
         * The parser must sit before the map: the first nextToken returns START_OBJECT, which is
         * not a struct end, so the loop starts. Field names not listed in the when fall through
         * with no effect.
         */
        fun fromCbor(parser: CBORParser): AuthenticatorGetAssertionCommandCustomParam? {
            return try {
                var isRoaming: Boolean? = null
                var uvType: Number? = null
                var signCount: Number? = null
                var userKeyHandle: ByteArray? = null
                var dvcKeyHandle: ByteArray? = null
                var attsKeyHandle: ByteArray? = null
                var attsCertificates: List<ByteArray>? = null
                // Starts as an empty list rather than null, so a map with no sakCertificates entry
                // parses to an empty list.
                var sakCertificates: List<ByteArray>? = ArrayList()
                while (!parser.nextToken().isStructEnd) {
                    if (parser.currentToken() == JsonToken.FIELD_NAME) {
                        when (parser.currentName()) {
                            FIELD_NAME_IS_ROAMING -> isRoaming = parser.nextBooleanValue()
                            // uvType is narrowed to Int here and again at construction. For
                            // example, a Long of 2^32 + 1 becomes 1.
                            FIELD_NAME_UV_TYPE -> uvType = nextNumberValue(parser)?.toInt()
                            FIELD_NAME_SIGN_COUNT -> signCount = nextNumberValue(parser)
                            FIELD_NAME_USER_KEY_HANDLE -> userKeyHandle = nextBinaryValue(parser)
                            FIELD_NAME_DVC_KEY_HANDLE -> dvcKeyHandle = nextBinaryValue(parser)
                            FIELD_NAME_ATTS_KEY_HANDLE -> attsKeyHandle = nextBinaryValue(parser)
                            FIELD_NAME_ATTS_CERTIFICATES -> attsCertificates = parseCertificates(parser)
                            FIELD_NAME_SAK_CERTIFICATES -> sakCertificates = parseCertificates(parser)
                        }
                    }
                }
                // Each !! throws when isRoaming, uvType, signCount or userKeyHandle never
                // appeared, and the catch below turns that into a logged warning and a null
                // result.
                AuthenticatorGetAssertionCommandCustomParam(
                    isRoaming = isRoaming!!,
                    uvType = uvType!!.toInt(),
                    signCount = signCount!!.toLong(),
                    userKeyHandle = userKeyHandle!!,
                    dvcKeyHandle = dvcKeyHandle,
                    attsKeyHandle = attsKeyHandle,
                    attsCertificates = attsCertificates,
                    sakCertificates = sakCertificates
                )
            } catch (e: Exception) {
                Logger.w(TAG, "parse failed : ${e.message}")
                null
            }
        }

        /**
         * Consumes one array: the first nextToken steps onto START_ARRAY, and each later token up
         * to END_ARRAY is read as one ByteArray, so an empty array gives an empty list. The
         * default Base64 variant matters only if an element arrives as text rather than as raw
         * bytes.
         */
        private fun parseCertificates(parser: CBORParser): ArrayList<ByteArray> {
            val certificates = ArrayList<ByteArray>()
            parser.nextToken() // to pass the START_ARRAY token
            while (!parser.nextToken().isStructEnd) {
                certificates.add(parser.getBinaryValue(com.fasterxml.jackson.core.Base64Variants.getDefaultVariant()))
            }
            return certificates
        }
    }
}
