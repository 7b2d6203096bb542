package zenvetia.core.provider.rsa;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import zenvetia.core.crypto.asn1.Asn1ObjectIdentifier;
import zenvetia.core.crypto.asn1.Asn1Exception;
import zenvetia.core.crypto.asn1.Asn1Null;
import zenvetia.core.crypto.asn1.Asn1OctetString;
import zenvetia.core.crypto.asn1.Asn1Sequence;
import zenvetia.core.javax.crypto.ZenveTiaCipher;
import zenvetia.core.javax.crypto.ZenveTiaDigest;
import zenvetia.core.javax.crypto.SignatureEngine;

/**
 * This class implements the ability to generate and verify RSAwithAnyMD signature according to
 * PKCS #1.
 * 
 */
public abstract class RSAwithAnyMD extends SignatureEngine {

	/**
	 * Digest value held by this signature object.
	 */
	protected byte[] digest;

	/**
	 * Digest type used in this Object.
	 */
	protected ZenveTiaDigest messageDigest;

	/**
	 * OID of Digest type used in this Object.
	 */
	protected String oid;

	/**
	 * RSA private key.
	 */
	protected RSAPrivateCrtKey crtKey;

	/**
	 * RSA public key.
	 */
	protected RSAPublicKey publicKey;

	private DigestInfo digestInfo;

	/**
	 * DigestInfo for RSAwithAnyMD signature according to PKCS#1
	 * 
	 */
	public class DigestInfo extends Asn1Sequence {
		private String oid;
		private byte[] digest;

		/**
		 * Constructor for RSAwithAnyMD signature. It encodes the OID with a NULL parameter and the
		 * digest of the data fed so far; the given digest is only stored.
		 * 
		 * @param algorithmId
		 * @param digest
		 * @throws Asn1Exception
		 */
		public DigestInfo(String algorithmId, byte[] digest) throws Asn1Exception {
			// digest of the data fed so far
			byte[] dg = messageDigest.digest();

			this.oid = algorithmId;
			// write the AlgorithmIdentifier: the OID with a NULL parameter
			Asn1Sequence algorithm = new Asn1Sequence();
			algorithm.addChild(new Asn1ObjectIdentifier(algorithmId));
			algorithm.addChild(new Asn1Null());
			addChild(algorithm);
			// write the digest
			this.digest = digest;
			Asn1OctetString digestString = new Asn1OctetString(dg);
			addChild(digestString);
		}

		/**
		 * constructor for RSAwithAnyMD signature. It decodes basic elements of DigestInfo defined
		 * in PKCS#1.
		 * 
		 * @param data
		 * @throws Asn1Exception
		 */
		public DigestInfo(byte[] data) throws Asn1Exception {
			decode(data);
			digest = ((Asn1OctetString) children.elementAt(1)).content;
		}

		/**
		 * Returns the digest held in this structure.
		 * 
		 * @return byte[] digest
		 */
		public byte[] getDigest() {
			return digest;
		}
	}

	/**
	 * RSA Cipher used in this signature.
	 */
	private ZenveTiaCipher cipher;

	/**
	 * Not supported.
	 * 
	 */
	public Object getParameter(String param) throws InvalidParameterException {
		return null;
	}

	/**
	 * This method initializes the object for signing with PKCS#1 -v1.5 and cipher object.
	 * 
	 */
	@Override
	public void initSign(PrivateKey signingKey) throws InvalidKeyException {
		try {
			cipher = ZenveTiaCipher.getInstance("RSA/1/PKCS1Padding");
			// 1: encrypt mode
			cipher.init(1, signingKey);

			messageDigest.reset();
		} catch (InvalidKeyException ike) {
			throw ike;
		} catch (Exception ex) {
		}

	}

	/**
	 * This method initializes the object for verifying with PKCS#1 -v1.5 and cipher object.
	 * 
	 */
	@Override
	public void initVerify(PublicKey verificationKey) throws InvalidKeyException {

		try {
			cipher = ZenveTiaCipher.getInstance("RSA/1/PKCS1Padding");
			// 2: decrypt mode
			cipher.init(2, verificationKey);

			messageDigest.reset();
		} catch (InvalidKeyException ike) {
			throw ike;
		} catch (Exception ex) {
		}
	}

	/**
	 * Not supported.
	 * 
	 */
	@Override
	public void setParameter(AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException {
	}

	/**
	 * Not supported.
	 * 
	 */
	public void setParameter(String param, Object value) throws InvalidParameterException {
	}

	/**
	 * Decrypts the signature and compares the recovered digest with the digest of the data fed
	 * so far.
	 * 
	 */
	@Override
	public boolean verify(byte[] signature) throws SignatureException {
		byte[] decrypted;
		byte[] comparedDigest;
		boolean comparisonResult;

		try {
			// decrypt the signature block
			decrypted = cipher.doFinal(signature);
			// Without a digest OID the decrypted block is compared with the raw digest of the data
			comparedDigest = messageDigest.digest();
			if (!oid.equals("")) {
				decrypted = new DigestInfo(decrypted).getDigest();
			}
			comparisonResult = Arrays.equals(comparedDigest, decrypted);
		} catch (Exception ex) {
			throw new SignatureException(ex.toString());
		}

		if(!comparisonResult)
			return false;
		else
			return true;
	}

	/**
	 * This method generates RSA signature for original digest according to PKCS#1 V1.5
	 * 
	 */
	@Override
	public byte[] sign() throws SignatureException {
		byte[] signature;
		byte[] data;

		try {
			// Without a digest OID the raw digest of the data is encrypted as is
			if (!oid.equals(""))
				data = new DigestInfo(oid, digest).encode();
			else
				data = messageDigest.digest();
			signature = cipher.doFinal(data);
		} catch (Exception ex) {
			throw new SignatureException(ex.toString());
		}

		return signature;
	}

	/**
	 * Feeds a single byte into the digest.
	 * 
	 */
	public void update(byte b) throws SignatureException {
		byte[] message = new byte[1];
		message[0] = b;

		update(message, 0, 1);
	}

	/**
	 * Feeds the given data into the digest.
	 * 
	 */
	@Override
	public void update(byte[] data, int off, int len) throws SignatureException {
		if (data.length == 0)
			throw new SignatureException("Nothing to sign or Nothing to verify");
		messageDigest.update(data, off, len);

	}

}
