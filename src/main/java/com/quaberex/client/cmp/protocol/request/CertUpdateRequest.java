/*
 * Updates the caller's certificates and confirms receipt. It follows largely the same steps as the
 * renewal request, but with its own message and body type. Its confirmation carries the private
 * key from RequestParams instead of a parsed key. The reply yields a sign certificate, an optional
 * second certificate and a payload, which listeners receive as a map keyed signCert, kmCert and
 * caPubs. setConnection must be called before execute.
 */
package com.quaberex.client.cmp.protocol.request;

import org.bouncycastle.asn1.cmp.PKIMessage;
import com.d.a.a.cert.CertificateInfo;
import com.d.a.a.cert.CertificateProcessor;
import com.d.a.a.exception.CertProcessingException;
import com.d.a.a.exception.LocalizedException;
import com.d.a.a.protocol.CmpMessage;
import com.quaberex.client.core.cmp.CertificateResponse;
import com.quaberex.client.core.cmp.PkiException;
import com.quaberex.client.core.cmp.RequestParams;
import com.quaberex.client.core.cmp.ResponseVerifier;
import com.quaberex.client.core.cmp.SocketClient;

import java.io.IOException;
import java.util.HashMap;

/**
 * Sends a certificate update request, then confirms receipt.
 */
public class CertUpdateRequest extends ListenerHolder {
    private RequestParams context;
    private SocketClient connection;
    private int keyGenPosition = 0;
    private boolean keyBackup = false;
    private CertificateInfo issuerCert;
    private CertificateInfo signCert;
    private CertificateInfo kmCert;
    private byte[] caPubs;

    public CertUpdateRequest(RequestParams context) {
	this.context = context;
    }

    public void execute() throws PkiException {
	if (connection == null)
	    throw new IllegalStateException("Connection is not set");

	try {
	    HashMap params = new HashMap();
	    params.put("keyGenPosition", "" + keyGenPosition);
	    params.put("keyBackup", Boolean.toString(keyBackup));
	    params.put("issuerCert", issuerCert);
	    CmpMessage msgBuilder = CmpMessage.create(
		    7, context);
	    PKIMessage output1 = msgBuilder.buildFromParams(params);
	    byte[] output2 = output1.getEncoded();
	    byte[] input = connection.sendAndReceive(output2);

	    ResponseVerifier res = new ResponseVerifier(context);
	    res.setVerifyKey(issuerCert);
	    res.setRequestMessage(output1);
	    res.parseMessage(input);

	    // Only body type 8 is accepted, and this check comes before parsing and verification.
	    if (res.getBody().getType() != 8) {
		throw new IllegalStateException("Invalid Response TagNo="
			+ res.getBody().getType());
	    }

	    CertificateResponse certResp;
	    // Whether a recipient certificate is configured decides both the second key given to the
	    // parser and, below, whether a second certificate is read.
	    if (context.getRecipientCertificate() != null)
		certResp = new CertificateResponse(
			context.getCertificate().getEncodedKey(),
			context.getRecipientCertificate()
				.getEncodedKey());
	    else
		certResp = new CertificateResponse(
			context.getCertificate().getEncodedKey(),
			null);
	    certResp.parseResponse(res.getBody().getContent());
	    res.verifyResponse();

	    caPubs = certResp.getPayload();
	    signCert = CertificateProcessor.create().parse(
		    (byte[]) certResp.getResults().get(0));
	    // When a recipient certificate is configured, the reply must hold at least two results, or
	    // get(1) throws IndexOutOfBoundsException. Without one, kmCert is reset to null.
	    if (context.getRecipientCertificate() != null)
		kmCert = CertificateProcessor.create().parse(
			(byte[]) certResp.getResults().get(1));
	    else
		kmCert = null;

	    HashMap certs = new HashMap();
	    certs.put("signCert", signCert);
	    certs.put("kmCert", kmCert);
	    certs.put("caPubs", caPubs);
	    // A listener throwing PkiException ends execute before the confirmation is sent.
	    notifySuccess(certs);

	    ConfirmRequest conf = new ConfirmRequest(context);
	    conf.setConnection(connection);
	    conf.setSenderNonce(res.getHeader().getRecipNonce().getOctets());
	    conf.setRecipNonce(res.getHeader().getSenderNonce().getOctets());
	    // The private key is passed instead of a session key. The confirmation parameters
	    // therefore carry PrivateKey when that key is non-null, and never SessionKey.
	    conf.setPrivateKey(context.getPrivateKey());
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
