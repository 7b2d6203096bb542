/*
 * Requests a signing certificate and an optional key-management certificate in one exchange, then
 * confirms receipt. execute builds the request from RequestParams and the issuer and key options,
 * sends it, checks that the body type is 1, and parses and verifies the reply. It hands the
 * certificates and payload to listeners as a map. A ConfirmRequest then reuses the connection, the
 * reply's nonces and the key returned by the parser.
 */
package com.quaberex.client.cmp.protocol.request;

import org.bouncycastle.asn1.cmp.PKIMessage;
import com.d.a.a.cert.CertificateInfo;
import com.d.a.a.cert.CertificateProcessor;
import com.d.a.a.cert.EncodableKey;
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
 * Requests the signing and key-management certificates, then confirms receipt.
 */
public class DualCertRequest extends ListenerHolder {
    private RequestParams context;
    private SocketClient connection;
    /**
     * Has no setter, so it is always sent as "0".
     */
    private int keyGenPosition = 0;
    private boolean keyBackup = false;
    private CertificateInfo issuerCert;
    private CertificateInfo signCert;
    private CertificateInfo kmCert;
    private byte[] caPubs;

    public DualCertRequest(RequestParams context) {
	this.context = context;
    }

    public void execute() throws PkiException {
	if (connection == null)
	    throw new IllegalStateException("Connection is not set");

	try {
	    HashMap params = new HashMap();
	    params.put("issuerCert", issuerCert);
	    params.put("keyGenPosition", "" + keyGenPosition);
	    params.put("keyBackup", Boolean.toString(keyBackup));

	    CmpMessage msgBuilder = CmpMessage.create(
		    0, context);
	    PKIMessage output1 = msgBuilder.buildFromParams(params);
	    byte[] output2 = output1.getEncoded();
	    byte[] input = connection.sendAndReceive(output2);

	    ResponseVerifier res = new ResponseVerifier(context);
	    // The issuer certificate set through setIssuerCert is the key the reply is checked
	    // against. It is also sent in the request parameters.
	    res.setVerifyKey(issuerCert);
	    res.setRequestMessage(output1);
	    res.parseMessage(input);

	    if (res.getBody().getType() != 1) {
		throw new IllegalStateException("Invalid Response TagNo="
			+ res.getBody().getType());
	    }

	    // Unlike in the renewal and update requests, both keys are optional here. Each stays null
	    // when its certificate is absent from RequestParams.
	    EncodableKey senderKey = null;
	    if (context.getCertificate() != null)
		senderKey = context.getCertificate().getEncodedKey();
	    EncodableKey recipKey = null;
	    if (context.getRecipientCertificate() != null)
		recipKey = context.getRecipientCertificate().getEncodedKey();
	    CertificateResponse dualCertResp = new CertificateResponse(
		    senderKey, recipKey);
	    dualCertResp.parseResponse(res.getBody().getContent());
	    // Verification runs only after the content is parsed, so a malformed body fails in
	    // parseResponse first.
	    res.verifyResponse();
	    signCert = CertificateProcessor.create().parse(
		    (byte[]) dualCertResp.getResults().get(0));
	    // A single result leaves kmCert unchanged: it is null on a first run but may hold an
	    // earlier result when the instance is reused.
	    if (dualCertResp.getResults().size() > 1) {
		kmCert = CertificateProcessor.create().parse(
			(byte[]) dualCertResp.getResults().get(1));
	    }
	    caPubs = dualCertResp.getPayload();

	    HashMap certs = new HashMap();
	    certs.put("signCert", signCert);
	    certs.put("kmCert", kmCert);
	    certs.put("caPubs", caPubs);
	    // kmCert may be null in this map. A listener that throws PkiException stops execute before
	    // confirmation.
	    notifySuccess(certs);

	    ConfirmRequest conf = new ConfirmRequest(context);
	    conf.setConnection(connection);
	    // The confirmation answers this response: its nonces swap roles (recipNonce is the CA's senderNonce).
	    conf.setSenderNonce(res.getHeader().getRecipNonce().getOctets());
	    conf.setRecipNonce(res.getHeader().getSenderNonce().getOctets());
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
