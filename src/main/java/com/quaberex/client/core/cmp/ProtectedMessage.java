/*
 * Protects CMP message parts either with a password-based MAC or with a private-key signature.
 * Both paths hash the same DER bytes that encodeProtectedParts builds from the header and body.
 * The MAC path derives a DES key from a fixed nonce and the stored secret. The signature path
 * reads protectionAlg, filling in a default first if it is unset.
 */
package com.quaberex.client.core.cmp;

import com.d.a.a.cert.EncodableKey;
import com.quaberex.cmp.client.crypto.Digester;
import com.quaberex.cmp.client.crypto.SignatureSigner;
import com.d.a.a.exception.CertProcessingException;
import com.d.a.a.exception.LocalizedException;

import java.io.IOException;
import java.security.InvalidKeyException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.macs.CBCBlockCipherMac;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;

public class ProtectedMessage {
	protected String password;
	protected byte[] secret;

	protected int mode = 0;
	protected AlgorithmIdentifier protectionAlg;


	protected ProtectedMessage(String password, byte[] secret) {
		this.password = password;
		this.secret = secret;
	}

	protected byte[] computeMac(ASN1Encodable header, ASN1Encodable body) throws CertProcessingException {
		byte[] nonce = "aaaaabbbbb".getBytes();

		byte[] pwd = this.secret;
		// A null secret is treated as empty, so the key is derived from the nonce alone.
		if (pwd == null) {
			pwd = new byte[0];
		}

		new MessageConfig(nonce, 2);
		// Example: with a 3-byte secret, b is 13 bytes; the first digest makes it 20 bytes, and
		// the second digest hashes those 20 bytes.
		byte[] b = new byte[nonce.length + pwd.length];

		// MAC key: first 8 bytes of SHA-1 applied twice to nonce || secret
		System.arraycopy(nonce, 0, b, 0, nonce.length);
		System.arraycopy(pwd, 0, b, nonce.length, pwd.length);
		for (int i = 0; i < 2; ++i) {
			Digester digester = new Digester("SHA-1");
			digester.update(b);
			b = digester.digest();
		}

		// DES takes an 8-byte key, so only the first 8 of the 20 digest bytes are kept.
		byte[] keybytes = new byte[8];
		System.arraycopy(b, 0, keybytes, 0, keybytes.length);

		// 64-bit CBC-MAC over DES, zero-padded
		CBCBlockCipherMac signer = new CBCBlockCipherMac(new DESEngine(), 64);

		// A key rejected by the engine's init is rethrown as a checked processing error.
		try {
			signer.init(new KeyParameter(keybytes));
		} catch (IllegalArgumentException e) {
			throw new CertProcessingException(e);
		}

		byte[] data = encodeProtectedParts(header, body);

		signer.update(data, 0, data.length);
		// With a 64-bit MAC size this buffer is 8 bytes.
		byte[] mac = new byte[signer.getMacSize()];
		signer.doFinal(mac, 0);

		return mac;
	}

	/** Signing falls back to sha256WithRSA where no protection algorithm is set. */
	protected void useDefaultSignatureAlgorithm() {
		if (this.protectionAlg == null) {
			this.protectionAlg = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption);
		}
	}

	protected byte[] signProtection(ASN1Encodable header, ASN1Encodable body, EncodableKey signerKey) throws InvalidKeyException, LocalizedException {
		useDefaultSignatureAlgorithm();
		// The algorithm OID is mapped to a provider algorithm name, and SignatureSigner is created
		// with that name.
		String algName = new DefaultAlgorithmNameFinder().getAlgorithmName(this.protectionAlg.getAlgorithm());

		SignatureSigner signer = new SignatureSigner(algName);

		signer.initWithPrivateKey(signerKey);

		signer.update(encodeProtectedParts(header, body));

		return signer.sign();
	}

	/**
	 * Both protection paths use this encoding, so the receiver can rebuild the same bytes from the
	 * header and body and check them.
	 */
	protected byte[] encodeProtectedParts(ASN1Encodable header, ASN1Encodable body) {
		ASN1EncodableVector protectedParts = new ASN1EncodableVector();

		protectedParts.add(header);
		protectedParts.add(body);

		try {
			return new DERSequence(protectedParts).getEncoded(ASN1Encoding.DER);
		} catch (IOException e) {
			// An encoding failure becomes an unchecked exception, so callers see no IOException.
			throw new IllegalStateException(e.getMessage());
		}
	}
}
