/*
 * Sends the confirmation that closes a certificate exchange. execute builds a message from
 * RequestParams and a parameter map holding the optional session key or private key plus both
 * nonces, sends it and discards the server's reply. The caller sets the connection and nonces
 * before execute, and listeners are then notified with null.
 */
package com.quaberex.client.cmp.protocol.request;

import org.bouncycastle.asn1.cmp.PKIMessage;
import com.d.a.a.cert.EncodableKey;
import com.d.a.a.protocol.CmpMessage;
import com.quaberex.client.core.cmp.PkiException;
import com.quaberex.client.core.cmp.RequestParams;
import com.quaberex.client.core.cmp.SocketClient;

import java.io.IOException;
import java.util.HashMap;

/**
 * Sends the confirmation message that follows a certificate response.
 */
public class ConfirmRequest extends ListenerHolder {
    private RequestParams context;

    private EncodableKey privateKey;
    private SocketClient connection;
    private byte[] sessionKey;
    private byte[] recipNonce;
    private byte[] senderNonce;

    public ConfirmRequest(RequestParams context) {
	this.context = context;
    }

    public void execute() throws PkiException {
	if (connection == null)
	    throw new IllegalStateException("Connection is not set");

	HashMap params = new HashMap();
	// Each key is added only when set, so neither, one or both may appear. The nonces are added
	// even when null.
	if (sessionKey != null)
	    params.put("SessionKey", sessionKey);
	if (privateKey != null)
	    params.put("PrivateKey", privateKey);
	params.put("SenderNonce", senderNonce);
	params.put("RecipNonce", recipNonce);

	PKIMessage confirmReq = CmpMessage.create(19,
		context).buildFromParams(params);
	try {
	    byte[] output3 = confirmReq.getEncoded();
	    // Whatever the server returns is ignored; only an IOException counts as failure.
	    connection.sendAndReceive(output3);
	} catch (IOException e) {
            throw new PkiException(e);
	}
	notifySuccess(null);
    }

    public void setConnection(SocketClient connection) {
	this.connection = connection;
    }

    public void setPrivateKey(EncodableKey privateKey) {
	this.privateKey = privateKey;
    }

    public void setSessionKey(byte[] sessionKey) {
	this.sessionKey = sessionKey;
    }

    public void setSenderNonce(byte[] senderNonce) {
	this.senderNonce = senderNonce;
    }

    public void setRecipNonce(byte[] recipNonce) {
	this.recipNonce = recipNonce;
    }
}
