/*
 * Holds the numeric tag values for TLV messages exchanged with the trusted application, as short
 * compile-time constants grouped loosely by use. Names ending in _COMMAND all lie in 0x35xx or
 * 0x41xx, names ending in _RESPONSE in 0x37xx or 0x42xx, most plain field tags in 0x29xx and the
 * TUI text tags in 0x43xx. Within the command/response pairs listed, the response value is the
 * command value plus 0x200 in the 0x35xx range and plus 0x100 in the 0x41xx range.
 */
package com.samsung.android.authfw.trustzone.tlv;

/**
 * Every value is an int literal no larger than 0x7FFF, so it fits a short without a cast. A new
 * tag of 0x8000 or more would need an explicit cast and would then be negative.
 */
public class Tag {
    /**
     * Version and status code are 0x2908 and 0x2905, with 0x2906 and 0x2907 not assigned in this
     * class.
     */
    public static final short TAG_PASS_VERSION = 0x2908;
    public static final short TAG_PASS_STATUS_CODE = 0x2905;

    public static final short TAG_PASS_PLAIN_DATA = 0x2909;
    public static final short TAG_PASS_ENCRYPTED_DATA = 0x290A;

    public static final short TAG_PASS_SIGNATURE = 0x290E;
    public static final short TAG_PASS_SIGNATURE_ALGORITHM = 0x2921;

    /**
     * These are field tags; the similarly named TAG_PASS_RANDOM_NUMBER_COMMAND (0x352B) and its
     * response (0x372B) are separate values, so the role decides which constant applies.
     */
    public static final short TAG_PASS_RANDOM_NUMBER = 0x294F;
    public static final short TAG_PASS_NONCE = 0x290C;

    /**
     * The wrapped data, wrapped key and encrypted key tags run 0x292A, 0x2929 and 0x2928, declared
     * in descending order.
     */
    public static final short TAG_PASS_WRAPPED_DATA = 0x292A;
    public static final short TAG_PASS_WRAPPED_KEY = 0x2929;

    public static final short TAG_PASS_ENCRYPTED_KEY = 0x2928;

    public static final short TAG_PASS_IV = 0x2953;
    public static final short TAG_PASS_HASH = 0x2954;

    /**
     * The TUI text and PIN tags occupy 0x4301 to 0x4308. CREATE_PIN (0x4303) is declared after
     * VERIFY_PIN (0x4304), so declaration order does not follow value order and matching must go
     * by value.
     */
    public static final short TAG_PASS_TUI_TXT = 0x4301;
    public static final short TAG_PASS_TUI_PURPOSE_TXT = 0x4302;
    public static final short TAG_PASS_TUI_VERIFY_PIN = 0x4304;
    public static final short TAG_PASS_TUI_CREATE_PIN = 0x4303;
    public static final short TAG_PASS_TUI_CHANGE_PIN = 0x4305;
    public static final short TAG_PASS_TUI_TITLE_TXT = 0x4306;
    public static final short TAG_PASS_TUI_GUIDE_TXT = 0x4307;
    public static final short TAG_PASS_TUI_ERROR_TXT = 0x4308;

    public static final short TAG_PASS_SIZE = 0x294E;
    public static final short TAG_PASS_BYTE_ARRAY = 0x295B;

    public static final short TAG_PASS_TUI_STATE = 0x2926;

    public static final short TAG_PASS_TYPE_STRING = 0x294A;

    public static final short TAG_PASS_PASSCODE = 0x2901;

    /**
     * The AUTH_AUTH token tags run 0x291B, 0x291C and 0x291D, then 0x291F; the low byte 0x1E
     * appears only as TAG_PASS_SERVER_AUTH_AUTH_TOKEN_ASSERTION (0x391E).
     */
    public static final short TAG_PASS_AUTH_AUTH_TOKEN_ONLINE_REQUEST = 0x291B;
    public static final short TAG_PASS_AUTH_AUTH_TOKEN_ONLINE_RESULT = 0x291C;
    public static final short TAG_PASS_AUTH_AUTH_TOKEN = 0x291D;
    public static final short TAG_PASS_AUTH_VERIFY_TOKEN = 0x291F;
    /**
     * These TUI responses match the TUI commands just below by low byte, each 0x100 higher: 0x4101
     * to 0x4201, 0x4102 to 0x4202 and 0x4103 to 0x4203.
     */
    public static final short TAG_PASS_TUI_OPEN_RESPONSE = 0x4201;
    public static final short TAG_PASS_TUI_GETPIN_RESPONSE = 0x4202;
    public static final short TAG_PASS_TUI_CLOSE_RESPONSE = 0x4203;
    public static final short TAG_RUN_TUI_PINPAD_COMMAND = 0x4101;
    public static final short TAG_GET_TUI_PINPAD_RESULT_COMMAND = 0x4102;
    public static final short TAG_PASS_TUI_CLOSE_COMMAND = 0x4103;

    public static final short TAG_PASS_CERTIFICATE = 0x290D;

    /**
     * The CRYPTO_AUTH token tags 0x2910 to 0x2912 follow the same request, result, token order as
     * the AUTH_AUTH tags 0x291B to 0x291D.
     */
    public static final short TAG_PASS_CRYPTO_AUTH_TOKEN_ONLINE_REQUEST = 0x2910;
    public static final short TAG_PASS_CRYPTO_AUTH_TOKEN_ONLINE_RESULT = 0x2911;
    public static final short TAG_PASS_CRYPTO_AUTH_TOKEN = 0x2912;

    public static final short TAG_PASS_USER_VERIFY_TOKEN = 0x290B;

    public static final short TAG_PASS_CRYPTO_AUTH_TOKEN_PIN_RESULT = 0x2916;

    public static final short TAG_PASS_CRYPTO_VERIFY_TOKEN = 0x2914;

    public static final short TAG_PASS_USER_VERIFY_METHOD = 0x2915;

    public static final short TAG_PASS_PUBLIC_KEY = 0x2917;
    public static final short TAG_PASS_PUBLIC_KEY_ALGORITHM = 0x2920;

    public static final short TAG_PASS_WRAPPED_PRIVATE_KEY = 0x2918;

    public static final short TAG_PASS_VERIFICATION = 0x2919;

    public static final short TAG_PASS_CRYPTO_ALGORITHM = 0x291A;

    public static final short TAG_PASS_ACCESS_TOKEN = 0x2925;

    public static final short TAG_PASS_KEY_POLICY = 0x2942;

    public static final short TAG_PASS_KEY_TYPE = 0x2941;

    public static final short TAG_PASS_TIME = 0x2943;

    public static final short TAG_PASS_CLIENT_CHALLENGE = 0x2945;
    public static final short TAG_PASS_SERVER_ACCESS_CONTROL_LIST = 0x2947;
    public static final short TAG_PASS_CLIENT_CHALLENGE_REQUEST = 0x2946;

    /**
     * The map key and map value tags are adjacent, 0x294B and 0x294C.
     */
    public static final short TAG_PASS_MAP_KEY = 0x294B;
    public static final short TAG_PASS_MAP_VALUE = 0x294C;

    public static final short TAG_PASS_SIGN_WITH_CHALLENGE_KEYHANDLE = 0x2949;

    public static final short TAG_PASS_CLIENT_ACCESS_CONTROL_LIST_KEYHANDLE = 0x2948;

    /**
     * The FIDO field tags are spread over 0x292C, 0x292E, 0x292F, 0x2930, 0x2931 and 0x2940, while
     * the FIDO register extension and UVI info tags below use 0x392B and 0x392D.
     */
    public static final short TAG_PASS_FIDO_CHALLENGE = 0x292C;
    public static final short TAG_PASS_FIDO_UVI_FINAL_CHALLENGE = 0x292F;

    /**
     * This block covers 0x2955 to 0x295E but is declared out of value order; for example, GUID
     * 0x295A comes after DEVICE_ID 0x295D.
     */
    public static final short TAG_PASS_CHALLENGE = 0x2959;
    public static final short TAG_PASS_PSK_DATA = 0x2957;
    public static final short TAG_PASS_ASK_DATA = 0x2956;
    public static final short TAG_PASS_PROVISION_ASSERTION_PSK = 0x2958;
    public static final short TAG_PASS_DEVICE_ID = 0x295D;
    public static final short TAG_PASS_USER_ID = 0x295E;
    public static final short TAG_PASS_DEVICE_KEYHANDLE_PSK = 0x2955;
    public static final short TAG_PASS_ENCRYPTED_PRIVATE_KEY = 0x295C;
    public static final short TAG_PASS_ENCRYPTED_USER_KEY = 0x2965;
    public static final short TAG_PASS_GUID = 0x295A;
    public static final short TAG_PASS_UVI_POLICY = 0x2952;

    public static final short TAG_PASS_SIGN_DATA = 0x2960;

    public static final short TAG_PASS_WRAPPED_DATA_EXCHANGE_KEY = 0x2966;

    public static final short TAG_PASS_WRAPPED_AUTOFILL_SECRET_KEY = 0x2963;
    public static final short TAG_PASS_WRAPPED_PASS_KEY_SECRET_KEY = 0x2964;

    /**
     * These responses are declared before their commands: SIGN 0x3509, VERIFY_CRYPTO_AUTH_TOKEN
     * 0x3507 and PROVISION_KEK 0x3510 appear further down, each 0x200 below its response.
     */
    public static final short TAG_PASS_SIGN_RESPONSE = 0x3709;
    public static final short TAG_PASS_VERIFY_CRYPTO_AUTH_TOKEN_RESPONSE = 0x3707;
    public static final short TAG_PASS_PROVISION_KEK_RESPONSE = 0x3710;

    public static final short TAG_PASS_PROVISION_ASSERTION_DEK = 0x2961;
    public static final short TAG_PASS_PROVISION_DATA_DEK = 0x2962;

    public static final short TAG_PASS_FIDO_UVI_COUNTS = 0x2930;
    public static final short TAG_PASS_DRK_KEYHANDLE = 0x2902;
    public static final short TAG_PASS_DECRYPT_COMMAND = 0x3505;
    public static final short TAG_PASS_ENCRYPT_COMMAND = 0x3504;

    /**
     * The nonce pair shows the rule directly: 0x3506 plus 0x200 gives 0x3706.
     */
    public static final short TAG_PASS_GET_NONCE_COMMAND = 0x3506;
    public static final short TAG_PASS_GET_NONCE_RESPONSE = 0x3706;

    public static final short TAG_PASS_SERVER_CRYPTO_AUTH_TOKEN_ASSERTION = 0x3913;

    public static final short TAG_PASS_SA_CLIENT_HASH_PASSWORD = 0x2927;

    public static final short TAG_PASS_FIDO_REGISTER_EXTENSION_DATA = 0x392B;
    public static final short TAG_PASS_FIDO_UVI_INFO = 0x392D;

    /**
     * Some of these commands have their responses right here, such as REQUEST_KEK 0x350F with
     * 0x370F and UNWRAP 0x3523 with 0x3723. Others, such as KMX_GENERATE_CREDENTIAL 0x3531, pair
     * with a response declared later, here 0x3731.
     */
    public static final short TAG_PASS_SIGN_COMMAND = 0x3509;
    public static final short TAG_PASS_PROVISION_KEK_COMMAND = 0x3510;
    public static final short TAG_PASS_REQUEST_KEK_COMMAND = 0x350F;
    public static final short TAG_PASS_REQUEST_KEK_RESPONSE = 0x370F;
    public static final short TAG_PASS_KMX_GENERATE_CREDENTIAL_COMMAND = 0x3531;
    public static final short TAG_PASS_UNWRAP_COMMAND = 0x3523;
    public static final short TAG_PASS_UNWRAP_RESPONSE = 0x3723;
    public static final short TAG_PASS_WRAP_COMMAND = 0x3522;
    public static final short TAG_PASS_WRAP_RESPONSE = 0x3722;

    /**
     * The key-pair command and response are 0x3508 and 0x3708; the provision tags that follow sit
     * in the 0x39xx range at 0x3906, 0x3907 and 0x390F.
     */
    public static final short TAG_PASS_GENERATE_KEY_PAIR_COMMAND = 0x3508;
    public static final short TAG_PASS_GENERATE_KEY_PAIR_RESPONSE = 0x3708;
    public static final short TAG_PASS_PROVISION_DATA = 0x3907;
    public static final short TAG_PASS_PROVISION_ASSERTION = 0x3906;
    public static final short TAG_PASS_SERVER_PROVISION_ASSERTION = 0x390F;

    public static final short TAG_PASS_SERVER_AUTH_AUTH_TOKEN_ASSERTION = 0x391E;

    public static final short TAG_PASS_FIDO_UVI = 0x2931;
    public static final short TAG_PASS_FIDO_UVI_USER_VERIFY_METHOD = 0x2940;

    public static final short TAG_PASS_FIDO_UVI_AAID = 0x292E;

    /**
     * The sign-up, sign-in and confirm-PIN commands 0x3511 to 0x3513 have responses 0x3711 to
     * 0x3713, declared further down.
     */
    public static final short TAG_PASS_SA_SIGN_UP_COMMAND = 0x3511;
    public static final short TAG_PASS_SA_SIGN_IN_COMMAND = 0x3512;
    public static final short TAG_PASS_SA_SIGN_IN_CONFIRM_PIN_COMMAND = 0x3513;

    public static final short TAG_PASS_DEVICE_INFO = 0x295F;
    public static final short TAG_PASS_GET_ENCRYPTED_USER_KEYS_COMMAND = 0x3537;

    /**
     * The recovery key command 0x3530 and recover user keys command 0x3538 pair with 0x3730 and
     * 0x3738 below.
     */
    public static final short TAG_PASS_RECOVERY_KEY_COMMAND = 0x3530;
    public static final short TAG_PASS_RECOVER_USER_KEYS_COMMAND = 0x3538;

    public static final short TAG_PASS_KEY32_IV16_ENCRYPT_COMMAND = 0x3521;

    public static final short TAG_PASS_STORE_COMMAND = 0x3525;

    public static final short TAG_PASS_READ_COMMAND = 0x3526;
    public static final short TAG_PASS_WRAP_NW_DATA_COMMAND = 0x3519;
    public static final short TAG_PASS_UNWRAP_NW_DATA_COMMAND = 0x351A;
    public static final short TAG_PASS_VERIFY_ARCH_TID_TOKEN_COMMAND = 0x3524;

    public static final short TAG_PASS_RANDOM_NUMBER_COMMAND = 0x352B;

    public static final short TAG_PASS_KMX_PRE_RECOVER_CREDENTIAL_COMMAND = 0x3532;
    public static final short TAG_PASS_GENERATE_PSK_COMMAND = 0x352F;
    public static final short TAG_PASS_GENERATE_PSK_RESPONSE = 0x372F;
    public static final short TAG_PASS_ENCRYPT_PASSKEY_COMMAND = 0x3534;
    public static final short TAG_PASS_ENCRYPT_BULK_COMMAND = 0x352E;
    public static final short TAG_PASS_DECRYPT_BULK_COMMAND = 0x352D;
    public static final short TAG_PASS_KMX_RECOVER_CREDENTIAL_COMMAND = 0x3533;
    /**
     * The tamper query command 0x350E pairs with TAG_PASS_IS_DEVICE_TAMPERED_RESPONSE 0x370E, the
     * last constant in the class.
     */
    public static final short TAG_PASS_IS_DEVICE_TAMPERED_COMMAND = 0x350E;
    public static final short TAG_PASS_DECRYPT_PASSKEY_COMMAND = 0x3535;
    public static final short TAG_PASS_VERIFY_CRYPTO_AUTH_TOKEN_COMMAND = 0x3507;

    /**
     * The key creation commands are listed beside their responses, each response 0x200 higher, for
     * example 0x3536 and 0x3736. RSA_SIGN 0x3529 has its response 0x3729 declared later.
     */
    public static final short TAG_PASS_CREATE_DEVICE_KEY_COMMAND = 0x3527;
    public static final short TAG_PASS_CREATE_DEVICE_KEY_RESPONSE = 0x3727;
    public static final short TAG_PASS_CREATE_RSA_KEY_PAIR_COMMAND = 0x3528;
    public static final short TAG_PASS_CREATE_RSA_KEY_PAIR_RESPONSE = 0x3728;
    public static final short TAG_PASS_CREATE_DATA_EXCHANGE_KEY_COMMAND = 0x3536;
    public static final short TAG_PASS_CREATE_DATA_EXCHANGE_KEY_RESPONSE = 0x3736;
    public static final short TAG_PASS_RSA_SIGN_COMMAND = 0x3529;
    public static final short TAG_PASS_RSA_VERIFY_COMMAND = 0x352A;
    public static final short TAG_PASS_RSA_VERIFY_RESPONSE = 0x372A;

    /**
     * These are responses to commands declared above: 0x3719 and 0x371A for 0x3519 and 0x351A,
     * 0x372B for 0x352B and 0x372E for 0x352E.
     */
    public static final short TAG_PASS_WRAP_NW_DATA_RESPONSE = 0x3719;
    public static final short TAG_PASS_UNWRAP_NW_DATA_RESPONSE = 0x371A;

    public static final short TAG_PASS_RANDOM_NUMBER_RESPONSE = 0x372B;
    public static final short TAG_PASS_ENCRYPT_BULK_RESPONSE = 0x372E;

    public static final short TAG_PASS_RSA_SIGN_RESPONSE = 0x3729;
    public static final short TAG_PASS_KMX_GENERATE_CREDENTIAL_RESPONSE = 0x3731;
    public static final short TAG_PASS_KMX_PRE_RECOVER_CREDENTIAL_RESPONSE = 0x3732;
    public static final short TAG_PASS_RECOVERY_KEY_RESPONSE = 0x3730;
    public static final short TAG_PASS_KMX_RECOVER_CREDENTIAL_RESPONSE = 0x3733;
    public static final short TAG_PASS_DECRYPT_PASSKEY_RESPONSE = 0x3735;
    public static final short TAG_PASS_ENCRYPT_PASSKEY_RESPONSE = 0x3734;
    public static final short TAG_PASS_RECOVER_USER_KEYS_RESPONSE = 0x3738;
    public static final short TAG_PASS_DECRYPT_BULK_RESPONSE = 0x372D;
    public static final short TAG_PASS_GET_ENCRYPTED_USER_KEYS_RESPONSE = 0x3737;
    public static final short TAG_PASS_VERIFY_ARCH_TID_TOKEN_RESPONSE = 0x3724;
    public static final short TAG_PASS_STORE_RESPONSE = 0x3725;
    public static final short TAG_PASS_READ_RESPONSE = 0x3726;

    /**
     * GEN_SP_TID_TOKEN (0x351F) is declared after GEN_ENC_SECRET_KEY (0x3520); their responses are
     * 0x371F and 0x3720.
     */
    public static final short TAG_PASS_GEN_ENC_SECRET_KEY_COMMAND = 0x3520;
    public static final short TAG_PASS_GEN_SP_TID_TOKEN_COMMAND = 0x351F;

    public static final short TAG_PASS_GEN_SP_TID_TOKEN_RESPONSE = 0x371F;
    public static final short TAG_PASS_SA_SIGN_UP_RESPONSE = 0x3711;
    public static final short TAG_PASS_SA_SIGN_IN_RESPONSE = 0x3712;
    public static final short TAG_PASS_SA_SIGN_IN_CONFIRM_PIN_RESPONSE = 0x3713;
    public static final short TAG_PASS_KEY32_IV16_ENCRYPT_RESPONSE = 0x3721;
    public static final short TAG_PASS_DECRYPT_RESPONSE = 0x3705;
    public static final short TAG_PASS_ENCRYPT_RESPONSE = 0x3704;

    public static final short TAG_PASS_GEN_ENC_SECRET_KEY_RESPONSE = 0x3720;

    /**
     * Keyhandle field tags are scattered across the class: 0x2902, 0x2903, 0x2904, 0x2922, 0x2948,
     * 0x2949, 0x294D and 0x2955. The base attest and sign commands 0x350C and 0x350D pair with
     * 0x370C and 0x370D.
     */
    public static final short TAG_PASS_DEVICE_KEYHANDLE = 0x2904;
    public static final short TAG_PASS_BASE_ATTEST_KEY_COMMAND = 0x350C;
    public static final short TAG_PASS_BASE_SIGN_COMMAND = 0x350D;
    public static final short TAG_PASS_BASE_ATTEST_KEY_RESPONSE = 0x370C;
    public static final short TAG_PASS_BASE_SIGN_RESPONSE = 0x370D;
    public static final short TAG_PASS_ATTEST_KEY_KEYHANDLE = 0x2922;
    public static final short TAG_PASS_ATTEST_KEY_DATA = 0x3924;
    public static final short TAG_PASS_ATTEST_KEY_ASSERTION = 0x3923;

    /**
     * The client challenge and server access-control-list commands 0x351B and 0x351C pair with
     * responses 0x371B and 0x371C a few lines below.
     */
    public static final short TAG_PASS_CLIENT_GENERATE_CHALLENGE_COMMAND = 0x351B;
    public static final short TAG_PASS_SERVER_VERIFY_ACCESS_CONTROL_LIST_COMMAND = 0x351C;
    public static final short TAG_PASS_SERVER_KEYHANDLE = 0x2903;

    public static final short TAG_PASS_CLIENT_GENERATE_CHALLENGE_RESPONSE = 0x371B;
    public static final short TAG_PASS_SERVER_VERIFY_ACCESS_CONTROL_LIST_RESPONSE = 0x371C;
    public static final short TAG_PASS_DEVICE_KEY_KEYHANDLE = 0x294D;

    /**
     * This response, 0x370B, is declared before its command, 0x350B.
     */
    public static final short TAG_PASS_VERIFY_AUTH_AUTH_TOKEN_RESPONSE = 0x370B;

    public static final short TAG_PASS_VERIFY_AUTH_AUTH_TOKEN_COMMAND = 0x350B;

    public static final short TAG_PASS_IS_DEVICE_TAMPERED_RESPONSE = 0x370E;
}
