/*
 * Carries the extra values for a make-credential command as a CBOR map and rebuilds them from one.
 * Unlike the get-assertion command, it requires attsKeyHandle and attsCertificates and has no
 * userKeyHandle. addCbor writes the five required fields, then dvcKeyHandle and sakCertificates.
 * The companion's fromCbor walks the map's tokens and keeps each recognised field. It returns null
 * after a logged warning if a required field is missing or the parser throws.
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

class AuthenticatorMakeCredentialCommandCustomParam(
    val isRoaming: Boolean,
    val uvType: Int,
    val signCount: Long,
    val attsKeyHandle: ByteArray,
    val attsCertificates: List<ByteArray>,
    val dvcKeyHandle: ByteArray? = null,
    val sakCertificates: List<ByteArray>? = null
) : CborGenerator() {

    override fun addCbor(writer: CBORGenerator) {
        // The size is 6 with sakCertificates and 5 without. Only dvcKeyHandle is also handed to
        // writeStartMap, and writeBinaryField is called for it further down whether or not it is
        // null.
        writeStartMap(writer, if (sakCertificates != null) 6 else 5, dvcKeyHandle)

        writeBooleanField(writer, FIELD_NAME_IS_ROAMING, isRoaming)
        writeNumberField(writer, FIELD_NAME_UV_TYPE, uvType.toLong())
        writeNumberField(writer, FIELD_NAME_SIGN_COUNT, signCount)
        writeBinaryField(writer, FIELD_NAME_ATTS_KEY_HANDLE, attsKeyHandle)
        // parseCertificates expects this field's value to be an array whose elements are byte
        // strings, read back one ByteArray per element.
        writeBinaryArrayField(writer, FIELD_NAME_ATTS_CERTIFICATES, attsCertificates)

        writeBinaryField(writer, FIELD_NAME_DVC_KEY_HANDLE, dvcKeyHandle)
        writeBinaryArrayField(writer, FIELD_NAME_SAK_CERTIFICATES, sakCertificates)
        writeEndMap(writer)
    }

    companion object : Cborable.Creator<AuthenticatorMakeCredentialCommandCustomParam> {

        private const val TAG = "AuthenticatorMakeCredentialCommandCustomParam"
        private const val FIELD_NAME_IS_ROAMING = "isRoaming"
        private const val FIELD_NAME_UV_TYPE = "uvType"
        private const val FIELD_NAME_SIGN_COUNT = "signCount"
        private const val FIELD_NAME_ATTS_KEY_HANDLE = "attsKeyHandle"
        private const val FIELD_NAME_ATTS_CERTIFICATES = "attsCertificates"
        private const val FIELD_NAME_DVC_KEY_HANDLE = "dvcKeyHandle"
        private const val FIELD_NAME_SAK_CERTIFICATES = "sakCertificates"


        override fun fromCbor(cbor: ByteArray): AuthenticatorMakeCredentialCommandCustomParam? {
            return fromCbor(CBORFactory().createParser(cbor))
        }

        /**
         * The first nextToken yields the map's START_OBJECT, which does not end the loop. Each
         * matched FIELD_NAME has its value consumed inside its branch, so the next loop token is
         * the following name or the map's END_OBJECT.
         */
        fun fromCbor(parser: CBORParser): AuthenticatorMakeCredentialCommandCustomParam? {
            return try {
                var isRoaming: Boolean? = null
                var uvType: Number? = null
                var signCount: Number? = null
                var attsKeyHandle: ByteArray? = null
                var attsCertificates: List<ByteArray>? = null
                var dvcKeyHandle: ByteArray? = null
                // An absent sakCertificates field leaves this as an empty list, and
                // parseCertificates never returns null, so the built object never holds null here.
                var sakCertificates: List<ByteArray>? = ArrayList()
                while (!parser.nextToken().isStructEnd) {
                    if (parser.currentToken() == JsonToken.FIELD_NAME) {
                        when (parser.currentName()) {
                            FIELD_NAME_IS_ROAMING -> isRoaming = parser.nextBooleanValue()
                            // For example, a stored uvType of 2 stays 2, while a Long of 2^32 + 2
                            // is cut to 2 by toInt.
                            FIELD_NAME_UV_TYPE -> uvType = nextNumberValue(parser)?.toInt()
                            FIELD_NAME_SIGN_COUNT -> signCount = nextNumberValue(parser)
                            FIELD_NAME_ATTS_KEY_HANDLE -> attsKeyHandle = nextBinaryValue(parser)
                            FIELD_NAME_ATTS_CERTIFICATES -> attsCertificates = parseCertificates(parser)
                            FIELD_NAME_DVC_KEY_HANDLE -> dvcKeyHandle = nextBinaryValue(parser)
                            FIELD_NAME_SAK_CERTIFICATES -> sakCertificates = parseCertificates(parser)
                        }
                    }
                }
                // Five !! checks, on isRoaming, uvType, signCount, attsKeyHandle and
                // attsCertificates, throw when a field was absent, and the catch returns null
                // instead.
                AuthenticatorMakeCredentialCommandCustomParam(
                    isRoaming = isRoaming!!,
                    uvType = uvType!!.toInt(),
                    signCount = signCount!!.toLong(),
                    dvcKeyHandle = dvcKeyHandle,
                    attsKeyHandle = attsKeyHandle!!,
                    attsCertificates = attsCertificates!!,
                    sakCertificates = sakCertificates
                )
            } catch (e: Exception) {
                Logger.w(TAG, "parse failed : ${e.message}")
                null
            }
        }

        /**
         * Steps past START_ARRAY, then adds one ByteArray per token until END_ARRAY, so an empty
         * array gives an empty list. The default Base64 variant matters only for elements held as
         * text.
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
