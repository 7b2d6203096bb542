package com.quaberex.client.core.cmp;

import com.ellazo.security.a.ao;
import com.ellazo.security.a.b_2;
import com.ellazo.security.a.c_2;
import com.ellazo.security.a.h.p;
import com.ellazo.security.a.k.a;
import com.ellazo.security.c.i;
import com.ellazo.security.d.b;
import com.d.a.a.cert.EncodableKey;
import com.d.a.a.a.cipher.PaddedCbcMac;
import com.quaberex.cmp.client.crypto.Digester;
import com.quaberex.cmp.client.crypto.SignatureSigner;
import com.d.a.a.exception.CertProcessingException;
import com.d.a.a.exception.LocalizedException;

import java.security.InvalidKeyException;

public class ProtectedMessage {
	protected String password;
	protected byte[] secret;

	protected int mode = 0;
	protected a protectionAlg;


	protected ProtectedMessage(String password, byte[] secret) {
		this.password = password;
		this.secret = secret;
	}

	protected byte[] computeMac(b_2 header, b_2 body) throws CertProcessingException {
		byte[] nonce = "aaaaabbbbb".getBytes();

		byte[] pwd = this.secret;
		if (pwd == null) {
			pwd = new byte[0];
		}

		new MessageConfig(nonce, 2);
		byte[] b = new byte[nonce.length + pwd.length];

		// MAC key: first 8 bytes of SHA-1 applied twice to nonce || secret
		System.arraycopy(nonce, 0, b, 0, nonce.length);
		System.arraycopy(pwd, 0, b, nonce.length, pwd.length);
		for (int i = 0; i < 2; ++i) {
			Digester digester = new Digester("SHA-1");
			digester.update(b);
			b = digester.digest();
		}

		byte[] keybytes = new byte[8];
		System.arraycopy(b, 0, keybytes, 0, keybytes.length);

		PaddedCbcMac.PaddedCbcMac64 signer = new PaddedCbcMac.PaddedCbcMac64();

		try {
			signer.init(new i(keybytes));
		} catch (InvalidKeyException e) {
			throw new CertProcessingException(e);
		} catch (IllegalArgumentException e) {
			throw new CertProcessingException(e);
		}

		byte[] data = encodeProtectedParts(header, body);

		signer.update(data);
		byte[] mac = new byte[signer.getMacSize()];
		signer.doFinal(mac, 0);

		return mac;
	}

	protected byte[] signProtection(b_2 header, b_2 body, EncodableKey signerKey) throws InvalidKeyException, LocalizedException {
		if (this.protectionAlg == null) {
			this.protectionAlg = new a(p.m_);
		}
		String algName = b.a(this.protectionAlg.e().e());

		SignatureSigner signer = new SignatureSigner(algName);

		signer.initWithPrivateKey(signerKey);

		signer.update(encodeProtectedParts(header, body));

		return signer.sign();
	}

	protected byte[] encodeProtectedParts(b_2 header, b_2 body) {
		c_2 protectedParts = new c_2();

		protectedParts.a(header);
		protectedParts.a(body);

		return new ao(protectedParts).b();
	}
}
