/*
 * Fetches a single certificate from the server. execute builds a request from the shared
 * RequestParams, sends its DER encoding over the SocketClient, verifies the reply and parses the
 * first general-response value into a CertificateInfo. The result is kept for getCert and passed
 * to every registered listener. setConnection must be called before execute.
 */
package com.quaberex.client.cmp.protocol.request;

import com.d.a.a.cert.CertificateInfo;
import com.d.a.a.cert.CertificateProcessor;
import com.d.a.a.exception.CertProcessingException;
import com.d.a.a.exception.LocalizedException;
import com.d.a.a.protocol.CmpMessage;
import com.quaberex.client.core.cmp.PkiException;
import com.quaberex.client.core.cmp.RequestParams;
import com.quaberex.client.core.cmp.ResponseVerifier;
import com.quaberex.client.core.cmp.SocketClient;

import java.io.IOException;

import org.bouncycastle.asn1.cmp.GenRepContent;
import org.bouncycastle.asn1.cmp.InfoTypeAndValue;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIMessage;

/**
 * Requests a certificate from the server and keeps the parsed result.
 */
public class CertFetchRequest extends ListenerHolder {
    private RequestParams context;
    private SocketClient connection;
    /**
     * Holds the parsed result and is also handed to the verifier as its key, so it is null on the
     * first run and holds the previous result on any later run.
     */
    private CertificateInfo cert;

    public CertFetchRequest(RequestParams context) {
	this.context = context;
    }

    public void execute() throws PkiException {
	if (connection == null)
	    throw new IllegalStateException("Connection is not set");

	CmpMessage msgBuilder = CmpMessage.create(21,
		context);
	PKIMessage output1 = msgBuilder.build();
	try {
	    byte[] output2 = output1.getEncoded();
	    byte[] input = connection.sendAndReceive(output2);

	    ResponseVerifier res = new ResponseVerifier(context);
	    res.setVerifyKey(cert);
	    res.setRequestMessage(output1);
	    res.parseMessage(input);
	    res.verifyResponse();

	    // Any body type other than a general response throws IllegalStateException, which is not
	    // wrapped in PkiException.
	    if (res.getBody().getType() != PKIBody.TYPE_GEN_REP) 
		throw new IllegalStateException("Illegal Response Code: TagNo = "
		    	+ res.getBody().getType());
	    
	    // genp: the CA's certificate is the value of the first InfoTypeAndValue
	    GenRepContent certRepContent = GenRepContent.getInstance(res.getBody().getContent());
	    InfoTypeAndValue[] responses = certRepContent.toInfoTypeAndValueArray();
	    // Only the first entry is read, and an empty array throws ArrayIndexOutOfBoundsException.
	    // The value is re-encoded to bytes for the certificate parser.
	    cert = CertificateProcessor.create().parse(
		    responses[0].getInfoValue().toASN1Primitive().getEncoded());
	    notifySuccess(cert);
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

    public CertificateInfo getCert() {
	return cert;
    }
}
