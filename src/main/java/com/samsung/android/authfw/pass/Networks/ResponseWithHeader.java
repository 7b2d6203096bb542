/*
 * Plain holder pairing a decoded response body with its header map; CommonNetworkRequest fills it
 * and CommonNetworkListener reads it.
 */
package com.samsung.android.authfw.pass.Networks;

import java.util.Map;

public class ResponseWithHeader {
    private String mData;
    private Map<String, String> mHeader;

    public String getData() {
        return mData;
    }

    public Map<String, String> getHeader() {
        return mHeader;
    }

    public void setData(String data) {
        mData = data;
    }

    public void setHeader(Map<String, String> header) {
        mHeader = header;
    }
}
