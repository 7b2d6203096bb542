/*
 * Asks the server to revoke a certificate. execute sends a message built from RequestParams with
 * the reason flag, verifies the reply, requires a revocation response and checks each returned
 * status, failing on the first that reports failure. Listeners are notified with null only when
 * every status passes. setConnection is required before execute.
 */
package com.quaberex.client.cmp.protocol.request;

import com.d.a.a.cert.CertificateInfo;
import com.d.a.a.exception.CertProcessingException;
import com.d.a.a.exception.LocalizedException;
import com.d.a.a.protocol.CmpMessage;
import com.quaberex.client.core.cmp.PkiException;
import com.quaberex.client.core.cmp.PkiStatusInfo;
import com.quaberex.client.core.cmp.RequestParams;
import com.quaberex.client.core.cmp.ResponseVerifier;
import com.quaberex.client.core.cmp.SocketClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.bouncycastle.asn1.cmp.PKIStatusInfo;
import org.bouncycastle.asn1.cmp.RevRepContent;

/**
 * Sends a revocation request and checks every returned status.
 */
public class RevokeRequest extends ListenerHolder {
    private RequestParams context;
    private SocketClient connection;
    /**
     * Sent unchanged unless setReasonFlag replaces it; it is boxed into an Integer under the
     * ReasonFlag key.
     */
    private int reasonFlag = 64;
    private CertificateInfo issuerCert;

    public RevokeRequest(RequestParams context) {
	this.context = context;
    }

    public void execute() throws PkiException {
	if (connection == null) {
	    throw new IllegalStateException("Connection is not set");
	}

	try {
	    Map params = new HashMap();
	    params.put("ReasonFlag", new Integer(reasonFlag));
	    CmpMessage msgBuilder = CmpMessage.create(
		    11, context);
	    PKIMessage output1 = msgBuilder.buildFromParams(params);
	    byte[] output2 = output1.getEncoded();
	    byte[] input = connection.sendAndReceive(output2);

	    ResponseVerifier res = new ResponseVerifier(context);
	    // setIssuerCert supplies this key; without it the verifier receives null.
	    res.setVerifyKey(issuerCert);
	    res.setRequestMessage(output1);
	    res.parseMessage(input);
	    // Here verification comes before the body type check, the reverse of the order in the
	    // certificate requests.
	    res.verifyResponse();

	    if (res.getBody().getType() != PKIBody.TYPE_REVOCATION_REP) {
		throw new IllegalStateException("Invalid Response TagNo="
			+ res.getBody().getType());
	    }

	    RevRepContent revokeRes = RevRepContent.getInstance(res.getBody()
		    .getContent());
	    PKIStatusInfo[] statuses = revokeRes.getStatus();
	    // An empty status array passes the loop, so the request is reported as successful.
	    for (int i = 0; i < statuses.length; i++) {
		PkiStatusInfo statusInfo = new PkiStatusInfo(statuses[i]);
		// The first failing status throws, and later statuses are not examined.
		statusInfo.throwIfFailed();
	    }
	    notifySuccess(null);
	} catch (IOException e) {
            throw new PkiException(e);
	} catch (CertProcessingException e) {
            throw new PkiException(e);
	} catch (LocalizedException e) {
            throw new PkiException(e);
	}
    }

    public void setConnection(SocketClient connection) {
	this.connection = connection;
    }

    public void setIssuerCert(CertificateInfo cert) {
	issuerCert = cert;
    }

    public void setReasonFlag(int reason) {
	reasonFlag = reason;
    }
}
