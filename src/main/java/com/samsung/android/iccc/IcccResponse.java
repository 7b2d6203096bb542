/*
 * Holds the outcome of an ICCC query that callers see: either fields copied from a verified JWS
 * payload and header, or a failure built by a factory with code -1. Only the result code and
 * message have getters.
 */
package com.samsung.android.iccc;

import java.util.ArrayList;
import java.util.List;

public class IcccResponse {
    private int resultCode;
    private String resultMessage;

    private int componentType;
    private String nonce;
    private String deviceId;
    private List<String> certChain;

    private String version;
    private String alg;

    /**
     * Leaves code 0 and a null message unless a factory sets them.
     */
    public IcccResponse(){

    }

    /**
     * Copies each string and the certificate list, so the response shares no list with the
     * payload.
     */
    IcccResponse(JwsPayload payload, JwsHeader header) {
        //payload
        this.resultCode = payload.getResult();
        this.resultMessage = new String(payload.getResultMessage());
        this.componentType = payload.getComponentType();
        this.nonce = new String(payload.getNonce());
        this.deviceId = new String(payload.getDeviceId());
        this.certChain = new ArrayList<>(payload.getCertChain().size());
        for (String item : payload.getCertChain()) {
            this.certChain.add(new String(item));
        }
        //header
        this.version = new String(header.getVersion());
        this.alg = new String(header.getAlg());
    }

    private void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    private void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    /**
     * Used when the service returns null for a known component type;
     * createInvalidComponentResponse covers unknown types.
     */
    static IcccResponse createUnavailableResponse(){
        IcccResponse res = new IcccResponse();
        res.setResultMessage("ICCC is not available in this device.");
        res.setResultCode(-1);
        return res;
    }

    static IcccResponse createInvalidComponentResponse(){
        IcccResponse res = new IcccResponse();
        res.setResultMessage("Invalid Component Type.");
        res.setResultCode(-1);
        return res;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

}
