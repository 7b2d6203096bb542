/*
 * Same key layout as the CRT variant, but only the modulus, the two exponents and the two primes
 * are kept as fields. The three CRT values are computed into the child list only for encoding. The
 * byte constructor reads just the bare integer sequence, and getEncoded wraps the child list as
 * PKCS#8 with the rsaEncryption identifier.
 */
package zenvetia.core.provider.rsa;

import zenvetia.core.crypto.asn1.Asn1ObjectIdentifier;
import keyinfo.PrivateKeyInfo;

import java.math.BigInteger;
import java.security.PrivateKey;

import zenvetia.core.crypto.asn1.Asn1Exception;
import zenvetia.core.crypto.asn1.Asn1Integer;
import zenvetia.core.crypto.asn1.Asn1Sequence;

/** Esta clase se usa para la decodificacion de una clave a partir del buffer con los enteros 
 * 
 */
public class RSAPrivateKey extends Asn1Sequence implements PrivateKey, java.security.interfaces.RSAPrivateKey {
	
	/**
	 * Used to form p-1 and q-1 for the CRT children.
	 */
	private static BigInteger one = BigInteger.valueOf(1);
	
	private BigInteger modulus;
	private BigInteger privateExponent;
	private BigInteger publicExponent;
	private BigInteger primeP;
	private BigInteger primeQ;
			
	/**
	 * Adds no children, so getEncoded has no integers to encode for this key, and the other fields
	 * stay null.
	 */
	public RSAPrivateKey(BigInteger modulus, BigInteger privateExponent) {
		super();
		
		this.modulus = modulus;
		this.privateExponent = privateExponent;
	}
	
	public RSAPrivateKey(BigInteger modulus, BigInteger publicExponent, BigInteger privateExponent, BigInteger primeP, BigInteger primeQ) {
		super();
		
		addChild(new Asn1Integer(BigInteger.valueOf(0L)));
		
		this.modulus = modulus;
		addChild(new Asn1Integer(modulus));
		
		this.publicExponent = publicExponent;
		addChild(new Asn1Integer(publicExponent));
		
		this.privateExponent = privateExponent;
		addChild(new Asn1Integer(privateExponent));
		
		this.primeP = primeP;
		addChild(new Asn1Integer(primeP));
		this.primeQ = primeQ;
		addChild(new Asn1Integer(primeQ));
		// These three children are encoded but not kept in fields. If q has no inverse mod p,
		// modInverse throws ArithmeticException.
		addChild(new Asn1Integer(privateExponent.mod(primeP.subtract(one))));
		addChild(new Asn1Integer(privateExponent.mod(primeQ.subtract(one))));
		addChild(new Asn1Integer(primeQ.modInverse(primeP)));
	}
	
	/** Constructor necesario para la decodificacion de una clave
	 * 
	 */
	public RSAPrivateKey(byte[] data) throws Asn1Exception {
		super();
		// Only the bare sequence is supported: index 0 is the version, and indices 1 to 5 are
		// read. Wrapped PKCS#8 input would fail the casts with ClassCastException rather than
		// Asn1Exception.
		decode(data);
		
		this.modulus = ((Asn1Integer) children.elementAt(1)).toBigInteger();
		this.publicExponent = ((Asn1Integer) children.elementAt(2)).toBigInteger();
		this.privateExponent = ((Asn1Integer) children.elementAt(3)).toBigInteger();
		this.primeP = ((Asn1Integer) children.elementAt(4)).toBigInteger();
		this.primeQ = ((Asn1Integer) children.elementAt(5)).toBigInteger();
	}

	/* (non-Javadoc)
	 * @see java.security.Key#getAlgorithm()
	 */
	@Override
	public String getAlgorithm() {
		return "RSA";
	}

	/* (non-Javadoc)
	 * @see java.security.Key#getEncoded()
	 */
	@Override
	public byte[] getEncoded() {
		try {
			/* genero el 1.2.840.113549.1.1.1 */
			Asn1ObjectIdentifier oid = new Asn1ObjectIdentifier("1.2.840.113549.1.1.1");
			
			/* recupero el buffer de claves */
			byte[] keyBytes = super.encode();
			
			/* encodeo la info */
			PrivateKeyInfo dki = new PrivateKeyInfo(oid,keyBytes);
			
			return dki.encode();
		} catch (Exception E) {
			// Errors are printed and null is returned instead of being thrown.
			E.printStackTrace(); return null;
		}
	}

	/* (non-Javadoc)
	 * @see java.security.Key#getFormat()
	 */
	@Override
	public String getFormat() {
		return "PKCS#8";
	}



	/* (non-Javadoc)
	 * @see java.security.interfaces.RSAPrivateKey#getModulus()
	 */
	@Override
	public BigInteger getModulus() {
		return modulus;
	}

	/* (non-Javadoc)
	 * @see java.security.interfaces.RSAPrivateKey#getPrivateExponent()
	 */
	@Override
	public BigInteger getPrivateExponent() {
		// Set by every constructor; the byte form reads it from index 3.
		return privateExponent;
	}

}
