/*
 * Constants for request bodies: the UTF-8 charset name and the content type it completes,
 * "application/json;charset=UTF-8".
 */
package com.samsung.android.authfw.common.onpremise.net;

final class BodyContentTypeNames
{
    private BodyContentTypeNames()
    {
        throw new AssertionError();
    }

    static final String DEFAULT_CHARSET = "UTF-8";

    static final String DEFAULT_CONTENT_TYPE = "application" + '/' + "json" + ';' + "charset" + '=' + DEFAULT_CHARSET;
}
