package com.sec.android.fido.uaf.message.transport;

import java.util.HashMap;
import java.util.Map;

/**
 * Token types of the UAF transport binding.
 */
public final class TokenType {
    public static final String HTTP_COOKIE = "HTTP_COOKIE";
    public static final String OAUTH = "OAUTH";
    public static final String OAUTH2 = "OAUTH2";
    public static final String SAML1_1 = "SAML1_1";
    public static final String SAML2 = "SAML2";
    public static final String JWT = "JWT";
    public static final String OPENID_CONNECT = "OPENID_CONNECT";

    private static final Map<String, String> VALUES = new HashMap<>();

    static {
        VALUES.put(HTTP_COOKIE, "HTTP_COOKIE");
        VALUES.put(OAUTH, "OAUTH");
        VALUES.put(OAUTH2, "OAUTH2");
        VALUES.put(SAML1_1, "SAML1_1");
        VALUES.put(SAML2, "SAML2");
        VALUES.put(JWT, "JWT");
        VALUES.put(OPENID_CONNECT, "OPENID_CONNECT");
    }

    public static boolean contains(String value) {
        return VALUES.containsKey(value);
    }

    private TokenType() {
    }
}
