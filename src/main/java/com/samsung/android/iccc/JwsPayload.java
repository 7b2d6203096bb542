/*
 * Parsed JWS payload: parse reads result, resultMessage, componentType, nonce, deviceId and
 * certChain from JSON, and the private setters mean only parse can fill an instance. IcccClient
 * checks the nonce, device id and component type, and IcccResponse copies every field.
 */
package com.samsung.android.iccc;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class JwsPayload {
    private int result;
    private String resultMessage;

    private int componentType;
    private String nonce;
    private String deviceId;
    private List<String> certChain;

    /**
     * Every key is required; a missing key, a certChain that isn't an array, or a componentType or
     * result that can't be read as an int throws JSONException, which becomes IcccException with
     * the cause kept.
     */
    public static JwsPayload parse(String version, String payloadData) throws IcccException {
        JwsPayload payload = new JwsPayload();
        try {
            JSONObject json = new JSONObject(payloadData);
            JSONArray certChain = json.getJSONArray("certChain");
            List<String> certBBytes = new ArrayList<String>();
            // Entries are copied in array order, which matters because IcccClient treats the last
            // one as the leaf certificate.
            for (int i = 0; i < certChain.length(); i++) {
                certBBytes.add(certChain.getString(i));
            }
            payload.setCertChain(certBBytes);
            payload.setComponentType(json.getInt("componentType"));
            payload.setDeviceId(json.getString("deviceId"));
            payload.setNonce(json.getString("nonce"));
            payload.setResult(json.getInt("result"));
            payload.setResultMessage(json.getString("resultMessage"));
            return payload;
        } catch (JSONException e) {
            e.printStackTrace();
            throw new IcccException("Invalid JSON in ICCC response.", e);
        }
    }

    private void setResult(int result) {
        this.result = result;
    }

    private void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    private void setCertChain(List<String> certChain) {
        this.certChain = certChain;
    }

    private void setComponentType(int componentType) {
        this.componentType = componentType;
    }

    private void setNonce(String nonce) {
        this.nonce = nonce;
    }

    private void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getResult() {
        return result;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public int getComponentType() {
        return componentType;
    }

    public String getNonce() {
        return nonce;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public List<String> getCertChain() {
        return certChain;
    }

}
