/*
 * Renews the caller's certificates and confirms receipt on the same connection. execute sends a
 * request built from RequestParams and the key options and requires body type 10. It parses the
 * reply into one or two certificates plus the payload stored as caPubs, then verifies it.
 * Listeners get these in a map before a ConfirmRequest, seeded with the reply's nonces and the
 * parsed key, is sent. setConnection must come first.
 */
package com.quaberex.client.cmp.protocol.request;

import org.bouncycastle.asn1.cmp.PKIMessage;
import com.d.a.a.cert.CertificateInfo;
import com.d.a.a.cert.CertificateProcessor;
import com.d.a.a.cert.EncodableKey;
import com.d.a.a.exception.CertProcessingException;
import com.d.a.a.exception.LocalizedException;
import com.d.a.a.protocol.CmpMessage;
import com.quaberex.client.core.cmp.CertRequestResponse;
import com.quaberex.client.core.cmp.PkiException;
import com.quaberex.client.core.cmp.RequestParams;
import com.quaberex.client.core.cmp.ResponseVerifier;
import com.quaberex.client.core.cmp.SocketClient;

import java.io.IOException;
import java.util.HashMap;

/**
 * Sends a certificate renewal request, then confirms receipt.
 */
public class CertRenewRequest extends ListenerHolder {
    private RequestParams context;
    private SocketClient connection;
    /**
     * No setter exists, so every request sends the string "0".
     */
    private int keyGenPosition = 0;
    private boolean keyBackup = false;
    private CertificateInfo issuerCert;
    private CertificateInfo signCert;
    /**
     * Set only when the reply holds a second certificate; otherwise it keeps any value from an
     * earlier execute on this instance.
     */
    private CertificateInfo kmCert;
    private byte[] caPubs;

    public CertRenewRequest(RequestParams context) {
	this.context = context;
    }

    public void execute() throws PkiException {
	if (connection == null) {
	    throw new IllegalStateException("Connection is not set");
	}

	try {
	    HashMap params = new HashMap();
	    params.put("keyGenPosition", "" + keyGenPosition);
	    params.put("keyBackup", Boolean.toString(keyBackup));
	    params.put("issuerCert", issuerCert);
	    CmpMessage msgBuilder = CmpMessage.create(
		    9, context);
	    PKIMessage output1 = msgBuilder.buildFromParams(params);
	    byte[] output2 = output1.getEncoded();
	    byte[] input = connection.sendAndReceive(output2);

	    ResponseVerifier res = new ResponseVerifier(context);
	    // setIssuerCert supplies this key. It is also sent in the request map, as the object
	    // itself rather than a string.
	    res.setVerifyKey(issuerCert);
	    res.setRequestMessage(output1);
	    res.parseMessage(input);

	    // Any other type throws IllegalStateException unwrapped, before the content is parsed or
	    // verified.
	    if (res.getBody().getType() != 10)
		throw new IllegalStateException("Invalid Response TagNo="
			+ res.getBody().getType());

	    // The sender certificate must be present, or this line throws NullPointerException; only
	    // the recipient key is optional.
	    EncodableKey senderKey = context.getCertificate().getEncodedKey();
	    EncodableKey recipKey = null;
	    if (context.getRecipientCertificate() != null) {
		recipKey = context.getRecipientCertificate().getEncodedKey();
	    }
	    CertRequestResponse dualCertResp = new CertRequestResponse(
		    senderKey, recipKey);
	    dualCertResp.parseResponse(res.getBody().getContent());
	    res.verifyResponse();
	    caPubs = dualCertResp.getPayload();
	    signCert = CertificateProcessor.create().parse(
		    (byte[]) dualCertResp.getResults().get(0));
	    if (dualCertResp.getResults().size() > 1) {
		kmCert = CertificateProcessor.create().parse(
			(byte[]) dualCertResp.getResults().get(1));
	    }

	    HashMap certs = new HashMap();
	    certs.put("signCert", signCert);
	    certs.put("kmCert", kmCert);
	    certs.put("caPubs", caPubs);
	    // Listeners hear of the certificates before confirmation, so they see them even if
	    // confirmation fails. A listener throwing PkiException stops execute before the
	    // confirmation is sent.
	    notifySuccess(certs);

	    ConfirmRequest conf = new ConfirmRequest(context);
	    conf.setConnection(connection);
	    conf.setSenderNonce(res.getHeader().getRecipNonce().getOctets());
	    conf.setRecipNonce(res.getHeader().getSenderNonce().getOctets());
	    // The confirmation is MAC-protected with the session key from the parsed response.
	    conf.setSessionKey(dualCertResp.getKeyEncKey());
	    conf.execute();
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

    public void setKeyBackup(boolean backup) {
	keyBackup = backup;
    }
}
