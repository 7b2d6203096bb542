/*
 * Parsed JWS header holding the version and alg values that IcccClient checks.
 */
package com.samsung.android.iccc;

import org.json.JSONException;
import org.json.JSONObject;

class JwsHeader {
    private String version;
    private String alg;

    /**
     * Both keys are required: a missing key or malformed JSON raises JSONException, which is
     * printed and rethrown as IcccException with the cause attached.
     */
    public static JwsHeader parse(String headerData) throws IcccException {
        JwsHeader header = new JwsHeader();
        try {
            JSONObject json = new JSONObject(headerData);
            header.setVersion(json.getString("version"));
            header.setAlg(json.getString("alg"));
            return header;
        } catch (JSONException e) {
            e.printStackTrace();
            throw new IcccException("Invalid Header JSON in ICCC response.", e);
        }
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getAlg() {
        return alg;
    }

    public void setAlg(String alg) {
        this.alg = alg;
    }

}
