/*
 * Assembles a CMP PKIMessage from values stored by its setters. buildHeader turns those fields
 * into a PKIHeader, with optional fields under explicit context tags. buildSigned adds a signature
 * over header and body, and buildMessage adds a password-based MAC or no protection. The setters
 * must run before a build call, because each build reads the fields as they are at that moment.
 */
package com.quaberex.client.core.cmp;

import com.d.a.a.cert.CertificateInfo;
import com.d.a.a.cert.EncodableKey;
import com.d.a.a.exception.CertProcessingException;
import com.d.a.a.exception.LocalizedException;

import java.security.InvalidKeyException;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIFreeText;
import org.bouncycastle.asn1.cmp.PKIHeader;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.GeneralName;

public class RequestBuilder extends ProtectedMessage {
	private ASN1Integer version;
	private GeneralName sender;
	private GeneralName recipient;

	private ASN1GeneralizedTime requestTime;
	private ASN1OctetString senderKid;
	private ASN1OctetString recipientKid;
	private ASN1OctetString transactionId;
	private ASN1OctetString senderNonce;
	private ASN1OctetString protection;
	private PKIFreeText generalInfo;
	private ASN1Sequence extraCerts;

	private PKIBody signerInfo;


	public RequestBuilder() {
		// With no secret, computeMac keys its MAC from the nonce alone.
		super(null, null);
		this.version = new ASN1Integer(0);
	}

	public RequestBuilder(String userName, String password) {
		// The user name goes into the inherited password field. The password bytes, in the
		// platform default charset, become the MAC secret.
		super(userName, password == null ? null : password.getBytes());
		this.version = new ASN1Integer(0);
	}

	private PKIHeader buildHeader() {
		ASN1EncodableVector header = new ASN1EncodableVector();

		// Version, sender and recipient are added without a null check, so the sender and
		// recipient setters are expected to have run first.
		header.add(this.version);
		header.add(this.sender);
		header.add(this.recipient);
		// Optional fields carry tags 0 to 8 in ascending order, and unset ones are left out.
		// Example: with only the time and nonce set, the header holds [0] and [2].
		addTaggedField(header, 0, this.requestTime);
		addTaggedField(header, 1, this.protectionAlg);
		addTaggedField(header, 2, this.senderNonce);
		addTaggedField(header, 3, this.transactionId);
		addTaggedField(header, 4, this.senderKid);
		addTaggedField(header, 5, this.recipientKid);
		addTaggedField(header, 6, this.protection);
		addTaggedField(header, 7, this.generalInfo);
		addTaggedField(header, 8, this.extraCerts);

		// The built sequence is parsed into a PKIHeader object.
		PKIHeader ph = PKIHeader.getInstance(new DERSequence(header));

		return ph;
	}

	private void addTaggedField(ASN1EncodableVector sequence, int fieldNo, ASN1Encodable value) {
		if (value != null)
			sequence.add(new DERTaggedObject(true, fieldNo, value));
	}

	public PKIMessage buildSigned(EncodableKey signerKey) throws InvalidKeyException, LocalizedException {
		// the header names the algorithm that signProtection signs with by default
		useDefaultSignatureAlgorithm();
		PKIHeader header = buildHeader();

		return new PKIMessage(header, this.signerInfo,
				new DERBitString(signProtection(header, this.signerInfo, signerKey)));
	}

	/**
	 * No default algorithm is applied here, so the header carries only an algorithm set through
	 * setProtectionAlgorithm.
	 */
	public PKIMessage buildMessage(boolean addProtection) throws InvalidKeyException, CertProcessingException {
		PKIHeader ph = buildHeader();

		if (addProtection) {
			// The MAC is computed over the same header object that goes into the message, so the
			// receiver's bytes match.
			return new PKIMessage(ph, this.signerInfo, new DERBitString(computeMac(ph, this.signerInfo)));
		}

		return new PKIMessage(ph, this.signerInfo);
	}

	public void setSenderDn(CertificateInfo certificate) {
		// The sender and setSenderName write the same field, so the last call wins.
		this.sender = new GeneralName(new X500Name(certificate.getSubjectDn()));
	}

	public void setSignerInfo(PKIBody signerInfo) {
		this.signerInfo = signerInfo;
	}

	public void setProtectionAlgorithm(ASN1ObjectIdentifier oid) {
		this.protectionAlg = new AlgorithmIdentifier(oid);
	}

	public void setSenderName(String name) {
		this.sender = new GeneralName(GeneralName.rfc822Name, name);
	}

	public void setMessageTime(Date messageTime) {
		// A null time clears the field, so the [0] element is dropped from the header.
		if (messageTime == null) {
			this.requestTime = null;
		} else {
			this.requestTime = new DERGeneralizedTime(messageTime);
		}
	}

	public void setSenderNonce(byte[] senderNonce) {
		// The nonce is stored in header field [2].
		this.senderNonce = new DEROctetString(senderNonce);
	}

	public void setRecipientName(String name) {
		this.recipient = new GeneralName(GeneralName.rfc822Name, name);
	}

	public void setRecipientKid(byte[] recipientKid) {
		this.recipientKid = new DEROctetString(recipientKid);
	}

	public void setProtection(byte[] protection) {
		// This value goes into header field [6]; it is separate from the protection bit string
		// that the build methods append.
		this.protection = new DEROctetString(protection);
	}
}
