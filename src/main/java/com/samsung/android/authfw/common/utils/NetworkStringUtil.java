/*
 * Joins a map of parameters into a URL-encoded query string of key=value pairs separated by '&'.
 * Pairs follow the map's iteration order, and both keys and values are encoded in the given
 * character set.
 */
package com.samsung.android.authfw.common.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public final class NetworkStringUtil {

    public static final String DEFAULT_PARAM_ENCODING = "UTF-8";

    private NetworkStringUtil() {
        throw new AssertionError();
    }

    public static String encodeParameters(
            Map<String, String> params,
            String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                encodedParams.append('&');
            }
            // Each pair appends a trailing '&', so the last one is stripped: {"q":"a b"} builds
            // "q=a+b&" and returns "q=a+b". An empty map returns "". An unsupported charset name
            // is rethrown as an unchecked exception.
            return encodedParams.toString().replaceAll("&+$", "").trim();
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding is not supported : " + paramsEncoding, uee);
        }
    }
}
