/*
 * Encodes a TrustZone makeCredential request as command code 1 followed by an integer-keyed CBOR
 * map, and decodes that map back into an object. addCbor wraps the fields of the domain
 * AuthenticatorMakeCredential in their authenticator-message forms and adds the pinUvAuth
 * parameter, its protocol and a custom parameter under key 0xf0. fromCbor walks the map's field
 * names and stores each recognised value in a local. It then checks the required ones, rebuilds
 * the domain object and wraps it. Any exception during parsing is logged and turned into a null
 * result rather than thrown.
 */
package com.samsung.android.authfw.fido2.ext.authenticator.packed.message

import com.fasterxml.jackson.core.JsonToken

import com.fasterxml.jackson.dataformat.cbor.CBORFactory
import com.fasterxml.jackson.dataformat.cbor.CBORGenerator
import com.fasterxml.jackson.dataformat.cbor.CBORParser

import com.samsung.android.authfw.crosscuttingconcern.logging.Logger
import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialDescriptor
import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialParameters
import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialRpEntity
import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialUserEntity
import com.samsung.android.authfw.fido2.domain.authenticator.message.AuthenticatorExtensionsInput
import com.samsung.android.authfw.fido2.domain.authenticator.message.AuthenticatorMakeCredential
import com.samsung.android.authfw.fido2.domain.authenticator.message.AuthenticatorOptions
import com.samsung.android.authfw.fido2.domain.authenticator.message.AuthenticatorPublicKeyCredentialDescriptor
import com.samsung.android.authfw.fido2.domain.authenticator.message.AuthenticatorPublicKeyCredentialParameters
import com.samsung.android.authfw.fido2.domain.authenticator.message.AuthenticatorPublicKeyCredentialRpEntity
import com.samsung.android.authfw.fido2.domain.authenticator.message.AuthenticatorPublicKeyCredentialUserEntity
import com.samsung.android.authfw.fido2.domain.authenticator.message.CborGenerator
import com.samsung.android.authfw.fido2.domain.authenticator.message.Cborable

import java.util.ArrayList

/** Represents authenticatorMakeCredential command that contains pinUvAuth parameters for TrustZone. */
internal class TzAuthenticatorMakeCredential(
    val amc: AuthenticatorMakeCredential,
    val pinUvAuthParam: ByteArray,
    val pinUvAuthProtocol: Int,
    val customParam: AuthenticatorMakeCredentialCommandCustomParam,
) : CborGenerator() {
    /**
     * Keys are written in ascending order, 0x01 through 0x09 and then 0xf0, after the command code
     * and map header.
     */
    override fun addCbor(cg: CBORGenerator) {
        writeCommand(cg, 1)
        // The 5 matches the fields written below that have no nullable source: clientDataHash, rp,
        // user, the parameter list and customParam; the other five values are handed over
        // alongside it.
        writeStartMap(
            cg,
            5,
            amc.excludeCredentialDescriptorList,
            amc.authenticatorExtensionsInput,
            amc.authenticatorOptions,
            pinUvAuthParam,
            pinUvAuthProtocol,
        )
        writeBinaryField(cg, FIELD_CLIENT_DATA_HASH, amc.clientDataHash)
        // rp and user are domain dictionaries, so each is wrapped in its authenticator-message
        // class to get a Cborable for the field.
        writeCborableField(cg, FIELD_PUB_KEY_CRED_RP_ENTITY, AuthenticatorPublicKeyCredentialRpEntity(amc.rp))
        writeCborableField(cg, FIELD_PUB_KEY_CRED_USER_ENTITY, AuthenticatorPublicKeyCredentialUserEntity(amc.user))
        writeCborableArrayField(
            cg,
            FIELD_PUB_KEY_CRED_PARAMS_LIST,
            amc.credTypesAndPubKeyAlgs.map { pubKeyCredParams ->
                AuthenticatorPublicKeyCredentialParameters(pubKeyCredParams)
            },
        )
        // A null exclude list stays null here rather than becoming an empty list, so the writer
        // receives null for this field.
        writeCborableArrayField(
            cg,
            FIELD_EXCLUDE_LIST,
            amc.excludeCredentialDescriptorList?.map { pubKeyCredDescriptor ->
                AuthenticatorPublicKeyCredentialDescriptor(pubKeyCredDescriptor)
            },
        )
        writeCborableField(cg, FIELD_EXTENSIONS, amc.authenticatorExtensionsInput)
        writeCborableField(cg, FIELD_OPTIONS, amc.authenticatorOptions)
        writeBinaryField(cg, FIELD_PIN_AUTH, pinUvAuthParam)
        writeNumberField(cg, FIELD_PIN_PROTOCOL, pinUvAuthProtocol)
        writeCborableField(cg, FIELD_CUSTOM_PARAM, customParam)
        writeEndMap(cg)
    }

    /**
     * Keys are Long constants, but fromCbor matches them through toString(), so its comparisons
     * are against decimal text: for example 0x09 becomes "9" and 0xf0 becomes "240".
     */
    companion object : Cborable.Creator<TzAuthenticatorMakeCredential> {
        private const val TAG = "TzAuthenticatorMakeCredential"
        private const val FIELD_CLIENT_DATA_HASH = 0x01.toLong()
        private const val FIELD_PUB_KEY_CRED_RP_ENTITY = 0x02.toLong()
        private const val FIELD_PUB_KEY_CRED_USER_ENTITY = 0x03.toLong()
        private const val FIELD_PUB_KEY_CRED_PARAMS_LIST = 0x04.toLong()
        private const val FIELD_EXCLUDE_LIST = 0x05.toLong()
        private const val FIELD_EXTENSIONS = 0x06.toLong()
        private const val FIELD_OPTIONS = 0x07.toLong()
        private const val FIELD_PIN_AUTH = 0x08.toLong()
        private const val FIELD_PIN_PROTOCOL = 0x09.toLong()
        private const val FIELD_CUSTOM_PARAM = 0xf0.toLong()

        /**
         * Builds a fresh parser over the whole byte array and hands it to the parser overload,
         * which expects to meet the map's start token first.
         */
        override fun fromCbor(cbor: ByteArray): TzAuthenticatorMakeCredential? {
            return fromCbor(CBORFactory().createParser(cbor))
        }

        /**
         * Reads tokens until the end of the current structure and returns either a fully built
         * request or null.
         */
        fun fromCbor(cp: CBORParser): TzAuthenticatorMakeCredential? {
            return try {
                var clientDataHash: ByteArray? = null
                var rp: PublicKeyCredentialRpEntity? = null
                var user: PublicKeyCredentialUserEntity? = null
                var pubKeyCredParamList: ArrayList<PublicKeyCredentialParameters>? = null
                var excludeList: ArrayList<PublicKeyCredentialDescriptor>? = null
                var extensions: AuthenticatorExtensionsInput? = null
                var options: AuthenticatorOptions? = null
                var customParam: AuthenticatorMakeCredentialCommandCustomParam? = null
                var pinUvAuthParam: ByteArray? = null
                var pinUvAuthProtocol: Int? = null

                // On a fresh parser the first token is the map start, which is neither a struct
                // end nor a field name, so it is skipped. Nested readers consume their own values,
                // leaving the loop at the next key.
                while (!cp.nextToken().isStructEnd) {
                    if (cp.currentToken() != JsonToken.FIELD_NAME) continue
                    // Integer CBOR keys surface in Jackson as field names in decimal form, which
                    // is why the constants are compared as strings. A key that matches no branch
                    // has no action, so its value token is passed over by the FIELD_NAME check.
                    when (cp.currentName()) {
                        FIELD_CLIENT_DATA_HASH.toString() ->
                            clientDataHash = nextBinaryValue(cp)
                        FIELD_PUB_KEY_CRED_RP_ENTITY.toString() ->
                            rp = AuthenticatorPublicKeyCredentialRpEntity.fromCbor(cp)?.rp
                        FIELD_PUB_KEY_CRED_USER_ENTITY.toString() ->
                            user = AuthenticatorPublicKeyCredentialUserEntity.fromCbor(cp)?.user
                        FIELD_PUB_KEY_CRED_PARAMS_LIST.toString() ->
                            pubKeyCredParamList = parseAllowedCredentialTypesAndPubKeyAlgs(cp)
                        FIELD_EXCLUDE_LIST.toString() ->
                            excludeList = parseExcludeCredentialDescriptorList(cp)
                        FIELD_EXTENSIONS.toString() ->
                            extensions = AuthenticatorExtensionsInput.fromCbor(cp)
                        FIELD_OPTIONS.toString() ->
                            options = AuthenticatorOptions.fromCbor(cp)
                        FIELD_PIN_AUTH.toString() ->
                            pinUvAuthParam = nextBinaryValue(cp)
                        FIELD_PIN_PROTOCOL.toString() ->
                            pinUvAuthProtocol = nextNumberValue(cp)?.toInt()
                        FIELD_CUSTOM_PARAM.toString() ->
                            customParam = AuthenticatorMakeCredentialCommandCustomParam.fromCbor(cp)
                    }
                }
                // checkNotNull throws IllegalStateException, which the catch below turns into a
                // null result. It also smart-casts each local to non-null for the constructor
                // call.
                checkNotNull(clientDataHash) { "clientDataHash is null" }
                checkNotNull(rp) { "rp is null" }
                checkNotNull(user) { "user is null" }
                checkNotNull(pubKeyCredParamList) { "credTypesAndPubKeyAlgs is null" }
                // pinUvAuthParam and pinUvAuthProtocol go into the domain object exactly as read,
                // possibly null. The checks just after make a missing one still fail the whole
                // parse.
                val amc = AuthenticatorMakeCredential(
                    clientDataHash,
                    rp,
                    user,
                    pubKeyCredParamList,
                    excludeList,
                    extensions,
                    options,
                    pinUvAuthParam,
                    pinUvAuthProtocol,
                )
                checkNotNull(pinUvAuthParam) { "pinUvAuthParam param is null" }
                checkNotNull(pinUvAuthProtocol) { "pinUvAuthProtocol param is null" }
                checkNotNull(customParam) { "custom param is null" }
                // For example, a map holding keys 1 to 4 and 0xf0 but not 8 and 9 stops at the
                // pinUvAuthParam check and yields null, even though the domain object was already
                // built.
                TzAuthenticatorMakeCredential(amc, pinUvAuthParam, pinUvAuthProtocol, customParam)
            } catch (e: Exception) {
                // Only the exception message is logged. Callers see just null and cannot tell a
                // malformed stream from a missing required field.
                Logger.w(TAG, "parse failed : ${e.message}")
                null
            }
        }

        /**
         * Each nextToken moves onto the next array element until END_ARRAY. Elements whose parser
         * returns null are dropped, so the list can be shorter than the encoded array. An empty
         * array yields an empty list, which still passes the required-field check.
         */
        private fun parseAllowedCredentialTypesAndPubKeyAlgs(cp: CBORParser): ArrayList<PublicKeyCredentialParameters> {
            val pubKeyCredParamList = ArrayList<PublicKeyCredentialParameters>()
            while (!cp.nextToken().isStructEnd) {
                val param = AuthenticatorPublicKeyCredentialParameters.fromCbor(cp) ?: continue
                pubKeyCredParamList.add(param.pubKeyCredParams)
            }
            return pubKeyCredParamList
        }

        /**
         * This uses the same element loop as the parameter list: null descriptors are skipped, and
         * an empty array gives an empty, non-null list.
         */
        private fun parseExcludeCredentialDescriptorList(cp: CBORParser): ArrayList<PublicKeyCredentialDescriptor> {
            val excludeCredentialDescriptorList = ArrayList<PublicKeyCredentialDescriptor>()
            while (!cp.nextToken().isStructEnd) {
                val descriptor = AuthenticatorPublicKeyCredentialDescriptor.fromCbor(cp) ?: continue
                excludeCredentialDescriptorList.add(descriptor.pubKeyCredDescriptor)
            }
            return excludeCredentialDescriptorList
        }
    }
}
