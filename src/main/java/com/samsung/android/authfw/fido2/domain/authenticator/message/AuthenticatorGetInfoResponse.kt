/*
 * Decodes and encodes the authenticator's reply to a get-info request as a CBOR map with integer
 * keys 0x01 to 0x18. Decoding starts in fromCbor(bytes), which builds a parser and passes it to
 * fromCbor(parser). That method walks the map and sends each key to a scalar reader, a nested
 * type's fromCbor, or a helper for string lists, integer lists or algorithm entries. It then
 * checks the two required fields and builds the object. Encoding runs through addCbor, which opens
 * a map sized by the present fields, writes each key in ascending order and closes the map.
 * Exceptions thrown while parsing are logged and become a null result.
 */
package com.samsung.android.authfw.fido2.domain.authenticator.message

import com.fasterxml.jackson.core.JsonToken as CborTokenType
import com.fasterxml.jackson.dataformat.cbor.CBORFactory as CborDecoder
import com.fasterxml.jackson.dataformat.cbor.CBORParser as CborParser
import com.fasterxml.jackson.dataformat.cbor.CBORGenerator as CborWriter

import com.samsung.android.authfw.crosscuttingconcern.logging.Logger
import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialParameters

/**
 * Holds one get-info reply, with each constructor parameter matching the key in its trailing
 * comment. Only versions and aaguid are non-null. It extends CborGenerator, and its addCbor
 * override below writes it out.
 */
class AuthenticatorGetInfoResponse(
    val versions: ArrayList<String>, // required [1]
    val extensions: ArrayList<String>? = null, // optional [2]
    val aaguid: ByteArray, // required [3]
    val options: AuthenticatorOptions? = null, // optional [4]
    val maxMsgSize: Int? = null, // optional [5]
    val pinUvAuthProtocols: ArrayList<Int>? = null, // optional [6]
    val maxCredentialCountInList: Int? = null, // optional [7]
    val maxCredentialIdLength: Int? = null, // optional [8]
    val transports: ArrayList<String>? = null, // optional [9]
    val algorithms: ArrayList<PublicKeyCredentialParameters>? = null, // optional [10]
    val maxSerializedLargeBlobArray: Int? = null, // optional [11]
    val forcePINChange: Boolean? = null, // optional [12]
    val minPINLength: Boolean? = null, // optional [13]
    val firmwareVersion: Boolean? = null, // optional [14]
    val maxCredBlobLength: Boolean? = null, // optional [15]
    val maxRPIDsForSetMinPINLength: Boolean? = null, // optional [16]
    val preferredPlatformUvAttempts: Boolean? = null, // optional [17]
    val uvModality: Int? = null, // optional [18]
    val certifications: AuthenticatorGetInfoCertifications? = null, // optional [19]
    val remainingDiscoverableCredentials: Int? = null, // optional [20]
    val vendorPrototypeConfigCommands: ArrayList<Int>? = null, // optional [21]
    val attestationFormats: ArrayList<String>? = null, // optional [22]
    val uvCountSinceLastPinEntry: Int? = null, // optional [23]
    val longTouchForReset: Boolean? = null, // optional [24]
) : CborGenerator() {
    // Serves as the Cborable.Creator for this type, so code that holds the creator can build
    // instances from CBOR bytes.
    companion object : Cborable.Creator<AuthenticatorGetInfoResponse> {
        private const val TAG = "AuthenticatorGetInfoResponse"

        /**
         * The reader and the writer share these map keys. The parser compares them as decimal
         * text, so 0x0aL is matched as "10" and 0x18L as "24".
         */
        private const val FIELD_VERSIONS = 0x01L
        private const val FIELD_EXTENSIONS = 0x02L
        private const val FIELD_AAGUID = 0x03L
        private const val FIELD_OPTIONS = 0x04L
        private const val FIELD_MAX_MSG_SIZE = 0x05L
        private const val FIELD_PIN_PROTOCOL = 0x06L
        private const val FIELD_MAX_CRED_CNT_IN_LIST = 0x07L
        private const val FIELD_MAX_CRED_ID_LENGTH = 0x08L
        private const val FIELD_TRANSPORTS = 0x09L
        private const val FIELD_ALGORITHMS = 0x0aL
        private const val FIELD_MAX_SERIAL_LARGE_BLOB_LENGTH = 0x0bL
        private const val FIELD_FORCE_PIN_CHANGE = 0x0cL
        private const val FIELD_MIN_PIN_LENGTH = 0x0dL
        private const val FIELD_FIRMWARE_VERSION = 0x0eL
        private const val FIELD_MAX_CRED_BLOB_LENGTH = 0x0fL
        private const val FIELD_MAX_RP_ID_MIN_PIN_LENGTH = 0x10L
        private const val FIELD_PREF_PLATFORM_UV_ATTEMPTS = 0x11L
        private const val FIELD_UV_MODALITY = 0x12L
        private const val FIELD_CERTIFICATIONS = 0x13L
        private const val FIELD_REMAIN_DISCOVERABLE_CREDENTIALS = 0x14L
        private const val FIELD_VENDOR_PROTO_CONFIG_COMMANDS = 0x15L
        private const val FIELD_ATTESTATION_FORMATS = 0x16L
        private const val FIELD_UV_COUNT_SINCE_LAST_PIN_ENTRY = 0x17L
        private const val FIELD_LONG_TOUCH_FOR_RESET = 0x18L

        /**
         * Makes a new CBOR factory on every call and delegates to the parser overload, so it
         * returns null for the same failures.
         */
        override fun fromCbor(bytes: ByteArray): AuthenticatorGetInfoResponse? {
            val reader = CborDecoder()
            val cborParser = reader.parserFor(bytes)
            return fromCbor(cborParser)
        }

        /**
         * Returns null instead of throwing when the input cannot be parsed or lacks versions or
         * aaguid. Keys absent from the map leave their locals null. A key that appears twice keeps
         * the value read last.
         */
        fun fromCbor(cborParser: CborParser): AuthenticatorGetInfoResponse? {
            var versions: ArrayList<String>? = null
            var extensions: ArrayList<String>? = null
            var aaguid: ByteArray? = null
            var options: AuthenticatorOptions? = null
            var maxMsgSize: Int? = null
            var pinProtocol: ArrayList<Int>? = null
            var maxCredCntInList: Int? = null
            var maxCredIdLength: Int? = null
            var transports: ArrayList<String>? = null
            var algorithms: ArrayList<PublicKeyCredentialParameters>? = null
            var maxSerialLargeBlobLength: Int? = null
            var forcePinChange: Boolean? = null
            var minPinLength: Boolean? = null
            var firmwareVersion: Boolean? = null
            var maxCredBlobLength: Boolean? = null
            var maxRPIDMinPINLength: Boolean? = null
            var prefPlatformUvAttempts: Boolean? = null
            var uvModality: Int? = null
            var certifications: AuthenticatorGetInfoCertifications? = null
            var remainingDisCredentials: Int? = null
            var vendorProtoCofigCommands: ArrayList<Int>? = null
            var attFormats: ArrayList<String>? = null
            var uvCntSinceLastPinEntry: Int? = null
            var longTouchForReset: Boolean? = null

            // Assigned in both the try and the catch, so it is definitely set when the method
            // returns.
            var msg: AuthenticatorGetInfoResponse?

            try {
                // Loops until peek reports an end. Only a field-name token selects a branch; any
                // other token reached here falls to the continue below.
                while (!cborParser.peek().isEnd) {
                    if (cborParser.currentToken != CborTokenType.FIELD_NAME) {
                        continue
                    }
                    // A key with no matching branch does nothing, and the loop then moves on
                    // through its value tokens.
                    when (cborParser.fieldName()) {
                        FIELD_VERSIONS.toString() -> {
                            versions = parseStringListElement(cborParser)
                        }
                        FIELD_EXTENSIONS.toString() -> {
                            extensions = parseStringListElement(cborParser)
                        }
                        FIELD_AAGUID.toString() -> {
                            aaguid = nextBinaryValue(cborParser)
                        }
                        FIELD_OPTIONS.toString() -> {
                            // Options and certifications are nested values read by their own
                            // fromCbor from this same parser. They must leave the parser just past
                            // their value so this loop resumes at the next key.
                            options = AuthenticatorOptions.fromCbor(cborParser)
                        }
                        FIELD_MAX_MSG_SIZE.toString() -> {
                            maxMsgSize = cborParser.readOptionalInt()
                        }
                        FIELD_PIN_PROTOCOL.toString() -> {
                            pinProtocol = parseIntListElement(cborParser)
                        }
                        FIELD_MAX_CRED_CNT_IN_LIST.toString() -> {
                            maxCredCntInList = cborParser.readOptionalInt()
                        }
                        FIELD_MAX_CRED_ID_LENGTH.toString() -> {
                            maxCredIdLength = cborParser.readOptionalInt()
                        }
                        FIELD_TRANSPORTS.toString() -> {
                            transports = parseStringListElement(cborParser)
                        }
                        // Each array element is read as an
                        // AuthenticatorPublicKeyCredentialParameters and unwrapped to the shared
                        // dictionary type.
                        FIELD_ALGORITHMS.toString() -> {
                            algorithms = parseCredentialParameters(cborParser)
                        }
                        FIELD_MAX_SERIAL_LARGE_BLOB_LENGTH.toString() -> {
                            maxSerialLargeBlobLength = cborParser.readOptionalInt()
                        }
                        FIELD_FORCE_PIN_CHANGE.toString() -> {
                            forcePinChange = cborParser.readOptionalBoolean()
                        }
                        // Keys 0x0d to 0x11 carry integers. Their members are Boolean, so the
                        // value is read to move past it and is not kept.
                        FIELD_MIN_PIN_LENGTH.toString() -> {
                            cborParser.readOptionalInt()
                        }
                        FIELD_FIRMWARE_VERSION.toString() -> {
                            cborParser.readOptionalInt()
                        }
                        FIELD_MAX_CRED_BLOB_LENGTH.toString() -> {
                            cborParser.readOptionalInt()
                        }
                        FIELD_MAX_RP_ID_MIN_PIN_LENGTH.toString() -> {
                            cborParser.readOptionalInt()
                        }
                        FIELD_PREF_PLATFORM_UV_ATTEMPTS.toString() -> {
                            cborParser.readOptionalInt()
                        }
                        FIELD_UV_MODALITY.toString() -> {
                            uvModality = cborParser.readOptionalInt()
                        }
                        FIELD_CERTIFICATIONS.toString() -> {
                            certifications = AuthenticatorGetInfoCertifications.fromCbor(cborParser)
                        }
                        FIELD_REMAIN_DISCOVERABLE_CREDENTIALS.toString() -> {
                            remainingDisCredentials = cborParser.readOptionalInt()
                        }
                        FIELD_VENDOR_PROTO_CONFIG_COMMANDS.toString() -> {
                            vendorProtoCofigCommands = parseIntListElement(cborParser)
                        }
                        FIELD_ATTESTATION_FORMATS.toString() -> {
                            attFormats = parseStringListElement(cborParser)
                        }
                        FIELD_UV_COUNT_SINCE_LAST_PIN_ENTRY.toString() -> {
                            uvCntSinceLastPinEntry = cborParser.readOptionalInt()
                        }
                        FIELD_LONG_TOUCH_FOR_RESET.toString() -> {
                            longTouchForReset = cborParser.readOptionalBoolean()
                        }
                    }
                }
                // The required fields are checked after the loop, so their position in the map
                // does not matter. A missing field throws here, and the catch below turns that
                // into a logged null.
                if (versions == null) {
                    throw IllegalStateException("versions is null")
                }
                if (aaguid == null) {
                    throw IllegalStateException("aaguid is null")
                }
                // Arguments are positional and must follow the constructor order. The locals from
                // minPinLength through prefPlatformUvAttempts pass null, because no branch above
                // assigns them.
                msg = AuthenticatorGetInfoResponse(
                    versions, extensions, aaguid, options,
                    maxMsgSize, pinProtocol, maxCredCntInList,
                    maxCredIdLength,
                    transports,
                    algorithms,
                    maxSerialLargeBlobLength,
                    forcePinChange,
                    minPinLength,
                    firmwareVersion,
                    maxCredBlobLength,
                    maxRPIDMinPINLength,
                    prefPlatformUvAttempts,
                    uvModality,
                    certifications,
                    remainingDisCredentials,
                    vendorProtoCofigCommands,
                    attFormats,
                    uvCntSinceLastPinEntry,
                    longTouchForReset
                )
            } catch (e: Exception) {
                // Logs only the exception message, not the input bytes, before the method returns
                // null.
                Logger.w(TAG, "parse failed : ${e.message}")
                msg = null
            }
            return msg
        }

        /**
         * Reads consecutive text values until peek reports an end, so an empty array yields an
         * empty list. The result of the first peek is discarded, and the loop's own peek decides
         * whether any element is read.
         */
        private fun parseStringListElement(cborParser: CborParser): ArrayList<String> {
            val res = ArrayList<String>()
            cborParser.peek()
            while (!cborParser.peek().isEnd) {
                val str = cborParser.readString()
                res += str
            }
            return res
        }

        /**
         * Uses the same walk as the string helper but reads integers, for the pin protocol list
         * and the vendor command list.
         */
        private fun parseIntListElement(cborParser: CborParser): ArrayList<Int> {
            val res = ArrayList<Int>()
            cborParser.peek()
            while (!cborParser.peek().isEnd) {
                val num = cborParser.readInt()
                res += num
            }
            return res
        }

        /**
         * Unlike the two list helpers, this one enters the loop without a leading peek. An entry
         * whose fromCbor returns null is skipped instead of failing the whole parse, and each
         * accepted entry adds its pubKeyCredParams to the result.
         */
        private fun parseCredentialParameters(cborParser: CborParser): ArrayList<PublicKeyCredentialParameters> {
            val res = ArrayList<PublicKeyCredentialParameters>()
            while (!cborParser.peek().isEnd) {
                val param = AuthenticatorPublicKeyCredentialParameters.fromCbor(cborParser) ?: continue
                res += param.pubKeyCredParams
            }
            return res
        }
    }

    // Writes the fields in ascending key order from 0x01 to 0x18. A new field must be added both
    // to the writeStartMap argument list and to this sequence at its key's position, or the
    // declared map size and the written entries will disagree.
    override fun addCbor(writer: CborWriter) {
        // versions and aaguid are always written; the optional fields are counted when present
        writeStartMap(
            writer, 2,
            this.extensions, this.options,
            this.maxMsgSize, this.pinUvAuthProtocols,
            this.maxCredentialCountInList, this.maxCredentialIdLength,
            this.transports, this.algorithms, this.maxSerializedLargeBlobArray,
            this.forcePINChange, this.minPINLength, this.firmwareVersion,
            this.maxCredBlobLength, this.maxRPIDsForSetMinPINLength,
            this.preferredPlatformUvAttempts, this.uvModality, this.certifications,
            this.remainingDiscoverableCredentials, this.vendorPrototypeConfigCommands,
            this.attestationFormats, this.uvCountSinceLastPinEntry, this.longTouchForReset
        )
        writeStringArrayField(writer, FIELD_VERSIONS, this.versions)
        writeStringArrayField(writer, FIELD_EXTENSIONS, this.extensions)
        writeBinaryField(writer, FIELD_AAGUID, this.aaguid)
        writeCborableField(writer, FIELD_OPTIONS, this.options)
        writeNumberField(writer, FIELD_MAX_MSG_SIZE, this.maxMsgSize)
        writeNumberArrayField(writer, FIELD_PIN_PROTOCOL, this.pinUvAuthProtocols)
        writeNumberField(writer, FIELD_MAX_CRED_CNT_IN_LIST, this.maxCredentialCountInList)
        writeNumberField(writer, FIELD_MAX_CRED_ID_LENGTH, this.maxCredentialIdLength)
        writeStringArrayField(writer, FIELD_TRANSPORTS, this.transports)
        // Wraps each algorithm back into AuthenticatorPublicKeyCredentialParameters, the type the
        // parser unwraps, so the entries can be written as a Cborable array. A null list passes
        // null.
        writeCborableArrayField(writer, FIELD_ALGORITHMS,
            this.algorithms?.map { AuthenticatorPublicKeyCredentialParameters(it) }
        )
        writeNumberField(writer, FIELD_MAX_SERIAL_LARGE_BLOB_LENGTH, this.maxSerializedLargeBlobArray)
        writeBooleanField(writer, FIELD_FORCE_PIN_CHANGE, this.forcePINChange)
        writeBooleanField(writer, FIELD_MIN_PIN_LENGTH, this.minPINLength)
        writeBooleanField(writer, FIELD_FIRMWARE_VERSION, this.firmwareVersion)
        writeBooleanField(writer, FIELD_MAX_CRED_BLOB_LENGTH, this.maxCredBlobLength)
        writeBooleanField(writer, FIELD_MAX_RP_ID_MIN_PIN_LENGTH, this.maxRPIDsForSetMinPINLength)
        writeBooleanField(writer, FIELD_PREF_PLATFORM_UV_ATTEMPTS, this.preferredPlatformUvAttempts)
        writeNumberField(writer, FIELD_UV_MODALITY, this.uvModality)
        // Certifications is written as a nested Cborable value, the shape its fromCbor reads back
        // in the parser above.
        writeCborableField(writer, FIELD_CERTIFICATIONS, this.certifications)
        writeNumberField(writer, FIELD_REMAIN_DISCOVERABLE_CREDENTIALS, this.remainingDiscoverableCredentials)
        writeNumberArrayField(writer, FIELD_VENDOR_PROTO_CONFIG_COMMANDS, this.vendorPrototypeConfigCommands)
        writeStringArrayField(writer, FIELD_ATTESTATION_FORMATS, this.attestationFormats)
        writeNumberField(writer, FIELD_UV_COUNT_SINCE_LAST_PIN_ENTRY, this.uvCountSinceLastPinEntry)
        writeBooleanField(writer, FIELD_LONG_TOUCH_FOR_RESET, this.longTouchForReset)
        // Closes the map opened by writeStartMap, so every write between the two calls belongs to
        // that map.
        writeEndMap(writer)
    }
}
