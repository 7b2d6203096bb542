/*
 * Models the set of boolean option flags exchanged with an authenticator and converts it to and
 * from a CBOR map keyed by text option names. Parsing in the companion collects each recognized
 * key into a local nullable Boolean and hands all of them to the all-defaults constructor. That
 * constructor stores every flag as a read-only property and copies the non-null ones into a
 * private map. addCbor serializes only that map, so a null flag is left out of the encoding while
 * an explicit false is written. The shorter constructors all end in the all-defaults one, leaving
 * the flags they don't take null.
 */
package com.samsung.android.authfw.fido2.domain.authenticator.message

import com.fasterxml.jackson.dataformat.cbor.CBORFactory
import com.fasterxml.jackson.dataformat.cbor.CBORGenerator
import com.fasterxml.jackson.dataformat.cbor.CBORParser
import com.samsung.android.authfw.crosscuttingconcern.logging.Logger

/**
 * Every flag is set once during construction, and nothing changes the properties or the options
 * map afterwards, so addCbor can be called any number of times on one instance.
 */
class AuthenticatorOptions : CborGenerator {

    /**
     * The companion is the Cborable.Creator, so callers reach parsing as
     * AuthenticatorOptions.fromCbor(...).
     */
    companion object : Cborable.Creator<AuthenticatorOptions> {
        private const val TAG = "AuthenticatorOptions"

        /**
         * These strings are the wire keys for both reading and writing; renaming one changes what
         * fromCbor recognizes and what addCbor emits.
         */
        private const val FIELD_NAME_PLAT = "plat"
        private const val FIELD_NAME_RK = "rk"
        private const val FIELD_NAME_CLIENT_PIN = "clientPin"
        private const val FIELD_NAME_UP = "up"
        private const val FIELD_NAME_UV = "uv"
        private const val FIELD_NAME_PIN_UV_AUTH_TOKEN = "pinUvAuthToken"
        private const val FIELD_NAME_NOMCGA_PERMISSION_CP = "noMcGaPermissionsWithClientPin"
        private const val FIELD_NAME_LARGE_BLOBS = "largeBlobs"
        private const val FIELD_NAME_EP = "ep"
        private const val FIELD_NAME_BIO_ENROLL = "bioEnroll"
        private const val FIELD_NAME_UVMGMT_PREVIEW = "userVerificationMgmtPreview"
        private const val FIELD_NAME_UV_BIO_ENROLL = "uvBioEnroll"
        private const val FIELD_NAME_AUTHNR_CFG = "authnrCfg"
        private const val FIELD_NAME_UV_ACFG = "uvAcfg"
        private const val FIELD_NAME_CRED_MGMT = "credMgmt"
        private const val FIELD_NAME_CRED_MGMT_PREVIEW = "credentialMgmtPreview"
        private const val FIELD_NAME_SET_MIN_PIN_LENGTH = "setMinPINLength"
        private const val FIELD_NAME_CRED_UV_NOTRQD = "makeCredUvNotRqd"
        private const val FIELD_NAME_ALEAYS_UV = "alwaysUv"

        /**
         * A fresh parser starts before the map, so the loop's first token is the map start. Its
         * currentName() is null, which matches no key, and the loop moves on.
         */
        override fun fromCbor(cbor: ByteArray): AuthenticatorOptions? {
            val parser = CBORFactory().createParser(cbor)
            return fromCbor(parser)
        }

        /**
         * Reads option keys until `cp.nextToken().isStructEnd` is set. A key that appears more than once keeps its
         * last value.
         */
        fun fromCbor(cp: CBORParser): AuthenticatorOptions? {
            // Every local starts as null, so an option missing from the input stays null and is
            // later kept out of options.
            var plat: Boolean? = null
            var rk: Boolean? = null
            var clientPin: Boolean? = null
            var up: Boolean? = null
            var uv: Boolean? = null
            var pinUvAuthToken: Boolean? = null
            var noMcGaPermissionsWithClientPin: Boolean? = null
            var largeBlobs: Boolean? = null
            var ep: Boolean? = null
            var bioEnroll: Boolean? = null
            var userVerificationMgmtPreview: Boolean? = null
            var uvBioEnroll: Boolean? = null
            var authnrCfg: Boolean? = null
            var uvAcfg: Boolean? = null
            var credMgmt: Boolean? = null
            var credentialMgmtPreview: Boolean? = null
            var setMinPINLength: Boolean? = null
            var makeCredUvNotRqd: Boolean? = null
            var alwaysUV: Boolean? = null

            try {
                // Each pass reads one token. On a key token, currentName() is the key, and
                // nextBooleanValue() consumes its value. When that value is not a CBOR boolean,
                // nextBooleanValue() returns null, so the flag counts as absent. Example: {"rk":
                // true, "up": 1} yields rk = true and up = null, so only rk reaches options.
                while (!cp.nextToken().isStructEnd) {
                    when (cp.currentName()) {
                        FIELD_NAME_PLAT -> plat = cp.nextBooleanValue()
                        FIELD_NAME_RK -> rk = cp.nextBooleanValue()
                        FIELD_NAME_CLIENT_PIN -> clientPin = cp.nextBooleanValue()
                        FIELD_NAME_UP -> up = cp.nextBooleanValue()
                        FIELD_NAME_UV -> uv = cp.nextBooleanValue()
                        FIELD_NAME_PIN_UV_AUTH_TOKEN -> pinUvAuthToken = cp.nextBooleanValue()
                        FIELD_NAME_NOMCGA_PERMISSION_CP ->
                            noMcGaPermissionsWithClientPin = cp.nextBooleanValue()
                        FIELD_NAME_LARGE_BLOBS -> largeBlobs = cp.nextBooleanValue()
                        FIELD_NAME_EP -> ep = cp.nextBooleanValue()
                        FIELD_NAME_BIO_ENROLL -> bioEnroll = cp.nextBooleanValue()
                        FIELD_NAME_UVMGMT_PREVIEW -> userVerificationMgmtPreview = cp.nextBooleanValue()
                        FIELD_NAME_UV_BIO_ENROLL -> uvBioEnroll = cp.nextBooleanValue()
                        FIELD_NAME_AUTHNR_CFG -> authnrCfg = cp.nextBooleanValue()
                        FIELD_NAME_UV_ACFG -> uvAcfg = cp.nextBooleanValue()
                        FIELD_NAME_CRED_MGMT -> credMgmt = cp.nextBooleanValue()
                        FIELD_NAME_CRED_MGMT_PREVIEW -> credentialMgmtPreview = cp.nextBooleanValue()
                        FIELD_NAME_SET_MIN_PIN_LENGTH -> setMinPINLength = cp.nextBooleanValue()
                        FIELD_NAME_CRED_UV_NOTRQD -> makeCredUvNotRqd = cp.nextBooleanValue()
                        FIELD_NAME_ALEAYS_UV -> alwaysUV = cp.nextBooleanValue()
                        else -> continue
                    }
                }
                // Named arguments select the all-defaults constructor and tie each local to the
                // flag of the same name.
                return AuthenticatorOptions(
                        plat = plat, rk = rk, clientPin = clientPin, up = up, uv = uv,
                        pinUvAuthToken = pinUvAuthToken,
                        noMcGaPermissionsWithClientPin = noMcGaPermissionsWithClientPin,
                        largeBlobs = largeBlobs, ep = ep, bioEnroll = bioEnroll,
                        userVerificationMgmtPreview = userVerificationMgmtPreview,
                        uvBioEnroll = uvBioEnroll, authnrCfg = authnrCfg, uvAcfg = uvAcfg,
                        credMgmt = credMgmt, credentialMgmtPreview = credentialMgmtPreview,
                        setMinPINLength = setMinPINLength, makeCredUvNotRqd = makeCredUvNotRqd,
                        alwaysUv = alwaysUV
                )
            } catch (e: Exception) {
                // Any exception from the parser is logged and swallowed, so malformed input
                // reaches callers only as a null return.
                Logger.w(TAG, "parse failed : " + e.message)
            }
            return null
        }
    }

    /**
     * Holds only the non-null flags, keyed by their wire names, and is exactly what addCbor
     * writes. Example: AuthenticatorOptions(up = true, uv = false) leaves it with the two entries
     * up and uv.
     */
    private val options: HashMap<String, Boolean>
    /**
     * The public properties keep every constructor argument, nulls included, so callers can tell
     * an absent option apart from false.
     */
    val plat: Boolean?
    val rk: Boolean?
    val clientPin: Boolean?
    val up: Boolean?
    val uv: Boolean?
    val pinUvAuthToken: Boolean?
    val noMcGaPermissionsWithClientPin: Boolean?
    val largeBlobs: Boolean?
    val ep: Boolean?
    val bioEnroll: Boolean?
    val userVerificationMgmtPreview: Boolean?
    val uvBioEnroll: Boolean?
    val authnrCfg: Boolean?
    val uvAcfg: Boolean?
    val credMgmt: Boolean?
    val credentialMgmtPreview: Boolean?
    val setMinPINLength: Boolean?
    val makeCredUvNotRqd: Boolean?
    val alwaysUv: Boolean?

    constructor() : this(plat = null)

    /**
     * Naming plat sends the call to the all-defaults constructor. The three-flag constructor has
     * no plat, and the six-flag one also needs noMcGaPermissionsWithClientPin and
     * makeCredUvNotRqd.
     */
    constructor(up: Boolean?, uv: Boolean?): this(up = up, uv = uv, rk = null, plat = null)

    /**
     * The named plat matters here too: without it, this call would match this same constructor.
     */
    constructor(rk: Boolean?, up: Boolean?, uv: Boolean?): this(up = up, uv = uv, rk = rk, plat = null)

    /**
     * Forwards its six flags and sets the other thirteen to null.
     */
    constructor(
            plat: Boolean?, rk: Boolean?, up: Boolean?,
            uv: Boolean?,
            noMcGaPermissionsWithClientPin: Boolean?,
            makeCredUvNotRqd: Boolean?
    ) : this(
            plat = plat, rk = rk, clientPin = null, up = up, uv = uv, pinUvAuthToken = null,
            noMcGaPermissionsWithClientPin = noMcGaPermissionsWithClientPin, largeBlobs = null,
            ep = null, bioEnroll = null, userVerificationMgmtPreview = null,
            uvBioEnroll = null, authnrCfg = null, uvAcfg = null, credMgmt = null,
            credentialMgmtPreview = null, setMinPINLength = null, makeCredUvNotRqd = makeCredUvNotRqd,
            alwaysUv = null
    )

    /**
     * Every parameter defaults to null, so callers name only the flags they want to send.
     */
    constructor(
            plat: Boolean? = null, rk: Boolean? = null, clientPin: Boolean? = null,
            up: Boolean? = null, uv: Boolean? = null, pinUvAuthToken: Boolean? = null,
            noMcGaPermissionsWithClientPin: Boolean? = null, largeBlobs: Boolean? = null,
            ep: Boolean? = null, bioEnroll: Boolean? = null,
            userVerificationMgmtPreview: Boolean? = null,
            uvBioEnroll: Boolean? = null, authnrCfg: Boolean? = null,
            uvAcfg: Boolean? = null, credMgmt: Boolean? = null,
            credentialMgmtPreview: Boolean? = null, setMinPINLength: Boolean? = null,
            makeCredUvNotRqd: Boolean? = null, alwaysUv: Boolean? = null
    ) {
        // Entries go into a HashMap, so the order in which addCbor writes them follows HashMap
        // iteration, not the order of these insertions.
        options = HashMap<String, Boolean>()
        // let runs for true and for false alike; only a null argument is skipped.
        plat?.let { options[FIELD_NAME_PLAT] = plat }
        rk?.let { options[FIELD_NAME_RK] = rk }
        clientPin?.let { options[FIELD_NAME_CLIENT_PIN] = clientPin }
        up?.let { options[FIELD_NAME_UP] = up }
        uv?.let { options[FIELD_NAME_UV] = uv }
        pinUvAuthToken?.let { options[FIELD_NAME_PIN_UV_AUTH_TOKEN] = pinUvAuthToken }
        noMcGaPermissionsWithClientPin?.let {
            options[FIELD_NAME_NOMCGA_PERMISSION_CP] = noMcGaPermissionsWithClientPin
        }
        largeBlobs?.let { options[FIELD_NAME_LARGE_BLOBS] = largeBlobs }
        ep?.let { options[FIELD_NAME_EP] = ep }
        bioEnroll?.let { options[FIELD_NAME_BIO_ENROLL] = bioEnroll }
        userVerificationMgmtPreview?.let {
            options[FIELD_NAME_UVMGMT_PREVIEW] =
                    userVerificationMgmtPreview
        }
        uvBioEnroll?.let { options[FIELD_NAME_UV_BIO_ENROLL] = uvBioEnroll }
        authnrCfg?.let { options[FIELD_NAME_AUTHNR_CFG] = authnrCfg }
        uvAcfg?.let { options[FIELD_NAME_UV_ACFG] = uvAcfg }
        credMgmt?.let { options[FIELD_NAME_CRED_MGMT] = credMgmt }
        credentialMgmtPreview?.let {
            options[FIELD_NAME_CRED_MGMT_PREVIEW] = credentialMgmtPreview
        }
        setMinPINLength?.let { options[FIELD_NAME_SET_MIN_PIN_LENGTH] = setMinPINLength }
        makeCredUvNotRqd?.let { options[FIELD_NAME_CRED_UV_NOTRQD] = makeCredUvNotRqd }
        alwaysUv?.let { options[FIELD_NAME_ALEAYS_UV] = alwaysUv }
        // The properties take the raw arguments after the map is filled; these assignments do not
        // read options.
        this.plat = plat
        this.rk = rk
        this.clientPin = clientPin
        this.up = up
        this.uv = uv
        this.pinUvAuthToken = pinUvAuthToken
        this.noMcGaPermissionsWithClientPin = noMcGaPermissionsWithClientPin
        this.largeBlobs = largeBlobs
        this.ep = ep
        this.bioEnroll = bioEnroll
        this.userVerificationMgmtPreview = userVerificationMgmtPreview
        this.uvBioEnroll = uvBioEnroll
        this.authnrCfg = authnrCfg
        this.uvAcfg = uvAcfg
        this.credMgmt = credMgmt
        this.credentialMgmtPreview = credentialMgmtPreview
        this.setMinPINLength = setMinPINLength
        this.makeCredUvNotRqd = makeCredUvNotRqd
        this.alwaysUv = alwaysUv
    }

    override fun addCbor(cg: CBORGenerator) {
        // size is the count of non-null flags, so the map header announces exactly the pairs the
        // loop writes. With up and uv set, size is 2 and the header byte is 0xA2; an instance with
        // no flags writes an empty map.
        val size = options.size
        // Opens a CBOR map (major type 5, 0xA0) sized to the number of options
        cg.writeStartObject(null, size)
        // Each entry becomes a text key followed by a boolean value. Writing any other field here
        // would break the count given to writeStartObject.
        options.forEach {
            cg.writeFieldName(it.key)
            cg.writeBoolean(it.value)
        }
        cg.writeEndObject()
    }
}
