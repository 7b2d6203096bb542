package com.quaberex.client.core.cmp;

import com.ellazo.security.a.a.n;
import com.ellazo.security.a.a.q;
import com.ellazo.security.a.a.r;
import com.ellazo.security.a.a.s;
import com.ellazo.security.a.ae;
import com.ellazo.security.a.ag;
import com.ellazo.security.a.ak;
import com.ellazo.security.a.al;
import com.ellazo.security.a.ao;
import com.ellazo.security.a.as;
import com.ellazo.security.a.b_2;
import com.ellazo.security.a.c_2;
import com.ellazo.security.a.g_2;
import com.ellazo.security.a.j_2;
import com.ellazo.security.a.k.a;
import com.ellazo.security.a.k.aa;
import com.ellazo.security.a.k.l;
import com.ellazo.security.a.w;
import com.d.a.a.cert.CertificateInfo;
import com.d.a.a.cert.EncodableKey;
import com.d.a.a.exception.CertProcessingException;
import com.d.a.a.exception.LocalizedException;

import java.security.InvalidKeyException;
import java.util.Date;

public class RequestBuilder extends ProtectedMessage {
	private ag version;
	private l sender;
	private l recipient;

	private ae requestTime;
	private g_2 senderKid;
	private g_2 recipientKid;
	private g_2 transactionId;
	private g_2 senderNonce;
	private g_2 protection;
	private q generalInfo;
	private j_2 extraCerts;

	private n signerInfo;


	public RequestBuilder() {
		super(null, null);
		this.version = new ag(0);
	}

	public RequestBuilder(String userName, String password) {
		super(userName, password == null ? null : password.getBytes());
		this.version = new ag(0);
	}

	private r buildHeader() {
		c_2 header = new c_2();

		header.a(this.version);
		header.a(this.sender);
		header.a(this.recipient);
		addTaggedField(header, 0, this.requestTime);
		addTaggedField(header, 1, this.protectionAlg);
		addTaggedField(header, 2, this.senderNonce);
		addTaggedField(header, 3, this.transactionId);
		addTaggedField(header, 4, this.senderKid);
		addTaggedField(header, 5, this.recipientKid);
		addTaggedField(header, 6, this.protection);
		addTaggedField(header, 7, this.generalInfo);
		addTaggedField(header, 8, this.extraCerts);

		r ph = r.a(new ao(header));

		return ph;
	}

	private void addTaggedField(c_2 sequence, int fieldNo, b_2 value) {
		if (value != null)
			sequence.a(new as(true, fieldNo, value));
	}

	public s buildSigned(EncodableKey signerKey) throws InvalidKeyException, LocalizedException {
		r header = buildHeader();

		s request = new s();

		request.a(header);
		request.a(this.signerInfo);
		request.a(new w(signProtection(header, this.signerInfo, signerKey)));

		return request;
	}

	public s buildMessage(boolean addProtection) throws InvalidKeyException, CertProcessingException {
		r ph = buildHeader();
		s request = new s();

		request.a(ph);
		request.a(this.signerInfo);

		if (addProtection) {
			request.a(new w(computeMac(ph, this.signerInfo)));
		}

		return request;
	}

	public void setSenderDn(CertificateInfo certificate) {
		this.sender = new l(4, new aa(true, certificate.getSubjectDn()));
	}

	public void setSignerInfo(n signerInfo) {
		this.signerInfo = signerInfo;
	}

	public void setProtectionAlgorithm(ak oid) {
		this.protectionAlg = new a(oid);
	}

	public void setSenderName(String name) {
		this.sender = new l(1, name);
	}

	public void setMessageTime(Date messageTime) {
		if (messageTime == null) {
			this.requestTime = null;
		} else {
			this.requestTime = new ae(messageTime);
		}
	}

	public void setSenderNonce(byte[] senderNonce) {
		this.senderNonce = new al(senderNonce);
	}

	public void setRecipientName(String name) {
		this.recipient = new l(1, name);
	}

	public void setRecipientKid(byte[] recipientKid) {
		this.recipientKid = new al(recipientKid);
	}

	public void setProtection(byte[] protection) {
		this.protection = new al(protection);
	}
}
