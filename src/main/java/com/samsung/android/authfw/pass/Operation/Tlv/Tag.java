/*
 * Defines the 16-bit tag numbers that label each TLV element used by the pass operations, such as
 * TAG_PASS_ACCESS_TOKEN for TlvAccessToken and TAG_PASS_ATTEST_KEY_ASSERTION for
 * TlvAttestKeyAssertion. The high byte sorts tags into families. 0x29 and 0x39 hold data elements,
 * 0x35 holds commands and 0x37 their responses, 0x41 and 0x42 hold TUI commands and responses, and
 * 0x43 holds TUI text and PIN-mode elements. Every constant here has a distinct value, and all are
 * below 0x7FFF, so each stays positive as a Java short.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class Tag {

    /**
     * The 0x41 family holds the TUI pinpad and close commands, numbered 0x4101 to 0x4103; the
     * third, TAG_PASS_TUI_CLOSE_COMMAND, is declared at the end of the class.
     */
    public static final short TAG_RUN_TUI_PINPAD_COMMAND = 0x4101;
    public static final short TAG_GET_TUI_PINPAD_RESULT_COMMAND = 0x4102;

    /**
     * The 0x29 family holds data elements. Its low byte works as a running index shared with the
     * 0x39 family, and among the values here no low byte appears in both. For example, 0x05 is
     * taken by TAG_PASS_STATUS_CODE and 0x06 by TAG_PASS_PROVISION_ASSERTION, so check both
     * families before picking a new number.
     */
    public static final short TAG_PASS_PASSCODE = 0x2901;
    public static final short TAG_PASS_DRK_KEYHANDLE = 0x2902;
    public static final short TAG_PASS_SERVER_KEYHANDLE = 0x2903;
    public static final short TAG_PASS_DEVICE_KEYHANDLE = 0x2904;
    public static final short TAG_PASS_STATUS_CODE = 0x2905;
    public static final short TAG_PASS_VERSION = 0x2908;
    public static final short TAG_PASS_PLAIN_DATA = 0x2909;
    public static final short TAG_PASS_ENCRYPTED_DATA = 0x290A;
    public static final short TAG_PASS_USER_VERIFY_TOKEN = 0x290B;
    public static final short TAG_PASS_CERTIFICATE = 0x290D;
    public static final short TAG_PASS_SIGNATURE = 0x290E;
    /**
     * Declaration order does not follow numeric order: here 0x290C comes after 0x290E, and later
     * 0x2919 comes before 0x2918. Search by value rather than by position when adding a tag.
     */
    public static final short TAG_PASS_NONCE = 0x290C;
    /**
     * 0x2910 to 0x2912 cover the crypto auth token request, result and token; 0x2913 is taken by
     * the server assertion in the 0x39 family.
     */
    public static final short TAG_PASS_CRYPTO_AUTH_TOKEN_ONLINE_REQUEST = 0x2910;
    public static final short TAG_PASS_CRYPTO_AUTH_TOKEN_ONLINE_RESULT = 0x2911;
    public static final short TAG_PASS_CRYPTO_AUTH_TOKEN = 0x2912;
    public static final short TAG_PASS_CRYPTO_VERIFY_TOKEN = 0x2914;
    public static final short TAG_PASS_USER_VERIFY_METHOD = 0x2915;
    public static final short TAG_PASS_CRYPTO_AUTH_TOKEN_PIN_RESULT = 0x2916;
    public static final short TAG_PASS_PUBLIC_KEY = 0x2917;
    public static final short TAG_PASS_CRYPTO_ALGORITHM = 0x291A;
    public static final short TAG_PASS_AUTH_AUTH_TOKEN_ONLINE_REQUEST = 0x291B;
    public static final short TAG_PASS_AUTH_AUTH_TOKEN_ONLINE_RESULT = 0x291C;
    public static final short TAG_PASS_AUTH_AUTH_TOKEN = 0x291D;
    public static final short TAG_PASS_VERIFICATION = 0x2919;
    public static final short TAG_PASS_WRAPPED_PRIVATE_KEY = 0x2918;
    public static final short TAG_PASS_AUTH_VERIFY_TOKEN = 0x291F;
    public static final short TAG_PASS_PUBLIC_KEY_ALGORITHM = 0x2920;
    public static final short TAG_PASS_SIGNATURE_ALGORITHM = 0x2921;
    public static final short TAG_PASS_ATTEST_KEY_KEYHANDLE = 0x2922;
    /**
     * Tag of TlvAccessToken, whose validate accepts only a 32-byte payload.
     */
    public static final short TAG_PASS_ACCESS_TOKEN = 0x2925;
    public static final short TAG_PASS_TUI_STATE = 0x2926;
    public static final short TAG_PASS_SA_CLIENT_HASH_PASSWORD = 0x2927;
    public static final short TAG_PASS_ENCRYPTED_KEY = 0x2928;
    public static final short TAG_PASS_WRAPPED_KEY = 0x2929;
    public static final short TAG_PASS_WRAPPED_DATA = 0x292A;
    public static final short TAG_PASS_FIDO_CHALLENGE = 0x292C;
    public static final short TAG_PASS_FIDO_UVI_AAID = 0x292E;
    public static final short TAG_PASS_FIDO_UVI_FINAL_CHALLENGE = 0x292F;
    public static final short TAG_PASS_FIDO_UVI_COUNTS = 0x2930;
    public static final short TAG_PASS_FIDO_UVI = 0x2931;
    public static final short TAG_PASS_FIDO_REGISTER_ENCRYPTED_EXTENSION_DATA = 0x2933;
    public static final short TAG_PASS_FIDO_SIGN_ENCRYPTED_EXTENSION_DATA = 0x2935;
    public static final short TAG_PASS_FIDO_EXTENSION_KEYHANDLE = 0x2937;
    public static final short TAG_PASS_FIDO_DEREGISTER_ENCRYPTED_EXTENSION_DATA = 0x293C;
    public static final short TAG_PASS_FIDO_PASS_AUTH_TICKET = 0x293E;
    public static final short TAG_PASS_FIDO_PASS_VERIFY_TICKET = 0x293F;
    public static final short TAG_PASS_FIDO_UVI_USER_VERIFY_METHOD = 0x2940;
    public static final short TAG_PASS_KEY_TYPE = 0x2941;
    public static final short TAG_PASS_KEY_POLICY = 0x2942;

    /**
     * The remaining 0x29 data elements continue upward from 0x2943 to 0x294A, and the block then
     * ends with three lower values.
     */
    public static final short TAG_PASS_TIME = 0x2943;
    public static final short TAG_PASS_TICKET_OFFLINE_MODE_POLICY = 0x2944;
    public static final short TAG_PASS_CLIENT_CHALLENGE = 0x2945;
    public static final short TAG_PASS_CLIENT_CHALLENGE_REQUEST = 0x2946;
    public static final short TAG_PASS_SERVER_ACCESS_CONTROL_LIST = 0x2947;
    public static final short TAG_PASS_CLIENT_ACCESS_CONTROL_LIST_KEYHANDLE = 0x2948;
    public static final short TAG_PASS_SIGN_WITH_CHALLENGE_KEYHANDLE = 0x2949;
    public static final short TAG_PASS_TYPE_STRING = 0x294A;
    public static final short TAG_PASS_ENCRYPTED_CONTENT_ENCRYPTION_KEY = 0x293A;
    /**
     * The V2 request and result at 0x2938 and 0x2939 sit alongside the request and result at
     * 0x291B and 0x291C rather than replacing them, so both versions remain distinct tags.
     */
    public static final short TAG_PASS_AUTH_AUTH_TOKEN_ONLINE_REQUEST_V2 = 0x2938;
    public static final short TAG_PASS_AUTH_AUTH_TOKEN_ONLINE_RESULT_V2 = 0x2939;

    /**
     * The 0x39 family's low bytes fill the gaps of the 0x29 family; for instance, 0x3913 sits
     * where no 0x2913 exists.
     */
    public static final short TAG_PASS_PROVISION_ASSERTION = 0x3906;
    public static final short TAG_PASS_PROVISION_DATA = 0x3907;
    public static final short TAG_PASS_FIDO_UVI_INFO = 0x392D;
    public static final short TAG_PASS_FIDO_REGISTER_EXTENSION_DATA = 0x392B;
    public static final short TAG_PASS_FIDO_REGISTER_SIGNED_EXTENSION_DATA = 0x3932;
    public static final short TAG_PASS_FIDO_SIGN_SIGNED_EXTENSION_DATA = 0x3934;
    public static final short TAG_PASS_FIDO_SIGN_EXTENSION_DATA = 0x3936;
    /**
     * TlvAttestKeyAssertion encodes under 0x3923 a value made of three nested child TLVs: version,
     * nonce and signature.
     */
    public static final short TAG_PASS_ATTEST_KEY_ASSERTION = 0x3923;
    public static final short TAG_PASS_ATTEST_KEY_DATA = 0x3924;
    public static final short TAG_PASS_SERVER_PROVISION_ASSERTION = 0x390F;
    public static final short TAG_PASS_SERVER_CRYPTO_AUTH_TOKEN_ASSERTION = 0x3913;
    public static final short TAG_PASS_SERVER_AUTH_AUTH_TOKEN_ASSERTION = 0x391E;
    public static final short TAG_PASS_FIDO_DEREGISTER_EXTENSION_DATA = 0x393D;
    public static final short TAG_PASS_FIDO_DEREGISTER_SIGNED_EXTENSION_DATA = 0x393B;

    /**
     * The 0x42 family holds the TUI open, get-PIN and close responses at 0x4201 to 0x4203, the
     * same low bytes as the 0x41 commands.
     */
    public static final short TAG_PASS_TUI_OPEN_RESPONSE = 0x4201;
    public static final short TAG_PASS_TUI_GETPIN_RESPONSE = 0x4202;
    public static final short TAG_PASS_TUI_CLOSE_RESPONSE = 0x4203;

    /**
     * In the 0x35 commands and 0x37 responses, each command here has a response with the same low
     * byte, the response being the command plus 0x0200. For example, TAG_PASS_SIGN_COMMAND is
     * 0x3509 and TAG_PASS_SIGN_RESPONSE is 0x3709. The low bytes used run from 0x04 to 0x24, with
     * 0x1D and 0x1E not assigned.
     */
    public static final short TAG_PASS_GET_NONCE_COMMAND = 0x3506;
    public static final short TAG_PASS_VERIFY_CRYPTO_AUTH_TOKEN_COMMAND = 0x3507;
    public static final short TAG_PASS_VERIFY_CRYPTO_AUTH_TOKEN_RESPONSE = 0x3707;
    public static final short TAG_PASS_ENCRYPT_COMMAND = 0x3504;
    public static final short TAG_PASS_ENCRYPT_RESPONSE = 0x3704;
    public static final short TAG_PASS_DECRYPT_COMMAND = 0x3505;
    public static final short TAG_PASS_DECRYPT_RESPONSE = 0x3705;
    public static final short TAG_PASS_GET_NONCE_RESPONSE = 0x3706;
    public static final short TAG_PASS_GENERATE_KEY_PAIR_COMMAND = 0x3508;
    public static final short TAG_PASS_GENERATE_KEY_PAIR_RESPONSE = 0x3708;
    public static final short TAG_PASS_SIGN_COMMAND = 0x3509;
    public static final short TAG_PASS_SIGN_RESPONSE = 0x3709;
    public static final short TAG_PASS_VERIFY_COMMAND = 0x350A;
    public static final short TAG_PASS_VERIFY_RESPONSE = 0x370A;
    public static final short TAG_PASS_BASE_ATTEST_KEY_COMMAND = 0x350C;
    public static final short TAG_PASS_BASE_ATTEST_KEY_RESPONSE = 0x370C;
    public static final short TAG_PASS_VERIFY_AUTH_AUTH_TOKEN_COMMAND = 0x350B;
    public static final short TAG_PASS_VERIFY_AUTH_AUTH_TOKEN_RESPONSE = 0x370B;
    public static final short TAG_PASS_BASE_SIGN_COMMAND = 0x350D;
    public static final short TAG_PASS_BASE_SIGN_RESPONSE = 0x370D;
    public static final short TAG_PASS_IS_DEVICE_TAMPERED_COMMAND = 0x350E;
    public static final short TAG_PASS_IS_DEVICE_TAMPERED_RESPONSE = 0x370E;
    public static final short TAG_PASS_REQUEST_KEK_COMMAND = 0x350F;
    public static final short TAG_PASS_REQUEST_KEK_RESPONSE = 0x370F;
    public static final short TAG_PASS_PROVISION_KEK_COMMAND = 0x3510;
    public static final short TAG_PASS_PROVISION_KEK_RESPONSE = 0x3710;
    public static final short TAG_PASS_SA_SIGN_UP_COMMAND = 0x3511;
    public static final short TAG_PASS_SA_SIGN_UP_RESPONSE = 0x3711;
    public static final short TAG_PASS_SA_SIGN_IN_COMMAND = 0x3512;
    public static final short TAG_PASS_SA_SIGN_IN_RESPONSE = 0x3712;
    public static final short TAG_PASS_SA_SIGN_IN_CONFIRM_PIN_COMMAND = 0x3513;
    public static final short TAG_PASS_SA_SIGN_IN_CONFIRM_PIN_RESPONSE = 0x3713;
    public static final short TAG_PASS_FIDO_MAKE_REGISTER_EXTENSION_COMMAND = 0x3514;
    public static final short TAG_PASS_FIDO_MAKE_REGISTER_EXTENSION_RESPONSE = 0x3714;
    public static final short TAG_PASS_FIDO_MAKE_SIGN_EXTENSION_COMMAND = 0x3515;
    public static final short TAG_PASS_FIDO_MAKE_SIGN_EXTENSION_RESPONSE = 0x3715;
    public static final short TAG_PASS_FIDO_MAKE_DEREGISTER_EXTENSION_COMMAND = 0x3516;
    public static final short TAG_PASS_FIDO_MAKE_DEREGISTER_EXTENSION_RESPONSE = 0x3716;
    /**
     * Pairs in this block are declared out of numeric order, with 0x3519 and 0x351A coming before
     * 0x3518 and 0x3517.
     */
    public static final short TAG_PASS_WRAP_NW_DATA_COMMAND = 0x3519;
    public static final short TAG_PASS_WRAP_NW_DATA_RESPONSE = 0x3719;
    public static final short TAG_PASS_UNWRAP_NW_DATA_COMMAND = 0x351A;
    public static final short TAG_PASS_UNWRAP_NW_DATA_RESPONSE = 0x371A;
    public static final short TAG_PASS_FIDO_CONSUME_PASS_TICKET_COMMAND = 0x3518;
    public static final short TAG_PASS_FIDO_CONSUME_PASS_TICKET_RESPONSE = 0x3718;
    public static final short TAG_PASS_FIDO_VERIFY_PASS_TICKET_COMMAND = 0x3517;
    public static final short TAG_PASS_FIDO_VERIFY_PASS_TICKET_RESPONSE = 0x3717;
    public static final short TAG_PASS_CLIENT_GENERATE_CHALLENGE_COMMAND = 0x351B;
    public static final short TAG_PASS_CLIENT_GENERATE_CHALLENGE_RESPONSE = 0x371B;
    public static final short TAG_PASS_SERVER_VERIFY_ACCESS_CONTROL_LIST_COMMAND = 0x351C;
    public static final short TAG_PASS_SERVER_VERIFY_ACCESS_CONTROL_LIST_RESPONSE = 0x371C;
    public static final short TAG_PASS_GEN_SP_TID_TOKEN_COMMAND = 0x351F;
    public static final short TAG_PASS_GEN_SP_TID_TOKEN_RESPONSE = 0x371F;
    public static final short TAG_PASS_GEN_ENC_SECRET_KEY_COMMAND = 0x3520;
    public static final short TAG_PASS_GEN_ENC_SECRET_KEY_RESPONSE = 0x3720;
    public static final short TAG_PASS_KEY32_IV16_ENCRYPT_COMMAND = 0x3521;
    public static final short TAG_PASS_KEY32_IV16_ENCRYPT_RESPONSE = 0x3721;
    public static final short TAG_PASS_WRAP_COMMAND = 0x3522;
    public static final short TAG_PASS_WRAP_RESPONSE = 0x3722;
    public static final short TAG_PASS_UNWRAP_COMMAND = 0x3523;
    public static final short TAG_PASS_UNWRAP_RESPONSE = 0x3723;
    public static final short TAG_PASS_VERIFY_ARCH_TID_TOKEN_COMMAND = 0x3524;
    public static final short TAG_PASS_VERIFY_ARCH_TID_TOKEN_RESPONSE = 0x3724;

    /**
     * The 0x43 family holds TUI text and PIN-mode elements, derived from TAG_PASS_TUI_TXT so that
     * they occupy 0x4301 to 0x4308 in order.
     */
    public static final short TAG_PASS_TUI_TXT = 0x4301;
    /**
     * TAG_PASS_TUI_TXT + 1 is an int constant expression, and Java allows it in a short field only
     * because its value, 0x4302, fits in a short. A non-constant operand or a result above 0x7FFF
     * would stop compilation, so keep offsets small.
     */
    public static final short TAG_PASS_TUI_PURPOSE_TXT = TAG_PASS_TUI_TXT + 1;
    public static final short TAG_PASS_TUI_CREATE_PIN = TAG_PASS_TUI_TXT + 2;
    public static final short TAG_PASS_TUI_VERIFY_PIN = TAG_PASS_TUI_TXT + 3;
    public static final short TAG_PASS_TUI_CHANGE_PIN = TAG_PASS_TUI_TXT + 4;
    public static final short TAG_PASS_TUI_TITLE_TXT = TAG_PASS_TUI_TXT + 5;
    public static final short TAG_PASS_TUI_GUIDE_TXT = TAG_PASS_TUI_TXT + 6;
    /**
     * TAG_PASS_TUI_TXT + 7 gives 0x4308, the highest tag in the 0x43 family.
     */
    public static final short TAG_PASS_TUI_ERROR_TXT = TAG_PASS_TUI_TXT + 7;
    /**
     * The third 0x41 command, 0x4103, follows 0x4101 and 0x4102, which are declared at the top.
     */
    public static final short TAG_PASS_TUI_CLOSE_COMMAND = 0x4103;
}
