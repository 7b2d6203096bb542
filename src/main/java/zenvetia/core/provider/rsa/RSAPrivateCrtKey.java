/*
 * Holds an RSA private key as eight BigInteger fields and, when built from its parts, also as a
 * child list of ASN.1 integers in the PKCS#1 RSAPrivateKey order: version 0, modulus, public
 * exponent, private exponent, p, q, d mod (p-1), d mod (q-1), and q inverse mod p. getEncoded
 * encodes that child list and wraps it with the rsaEncryption identifier in a PrivateKeyInfo,
 * giving the PKCS#8 form that getFormat names. The byte constructor accepts either the bare
 * integer sequence or a wrapper whose third child is an octet string holding it.
 */
package zenvetia.core.provider.rsa;

import zenvetia.core.crypto.asn1.Asn1ObjectIdentifier;
import keyinfo.PrivateKeyInfo;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.util.Vector;

import zenvetia.core.crypto.asn1.Asn1Exception;
import zenvetia.core.crypto.asn1.Asn1Integer;
import zenvetia.core.crypto.asn1.Asn1Node;
import zenvetia.core.crypto.asn1.Asn1OctetString;
import zenvetia.core.crypto.asn1.Asn1Sequence;

/** Esta clase se usa para la decodificacion completa de una clave, sea que venga el documento
 * en forma completa, o solo el buffer con los enteros 
 * 
 */
public class RSAPrivateCrtKey extends Asn1Sequence implements PrivateKey, java.security.interfaces.RSAPrivateCrtKey {
	
	/**
	 * Used to form p-1 and q-1 for the two CRT exponents.
	 */
	private static BigInteger one = BigInteger.valueOf(1);
	
	private BigInteger modulus;
	private BigInteger privateExponent;
	private BigInteger publicExponent;
	private BigInteger primeP;
	private BigInteger primeQ;
	private BigInteger primeExponentP;
	private BigInteger primeExponentQ;
	private BigInteger crtCoefficient;
			
	/**
	 * Adds no children and leaves the public exponent, primes and CRT values null, so getEncoded
	 * has no integers to encode for such a key.
	 */
	public RSAPrivateCrtKey(BigInteger modulus, BigInteger privateExponent) {
		super();
		
		this.modulus = modulus;
		this.privateExponent = privateExponent;
	}
	
	public RSAPrivateCrtKey(BigInteger modulus, BigInteger publicExponent, BigInteger privateExponent, BigInteger primeP, BigInteger primeQ) {
		super();
		
		// The version must come first so that the values sit at indices 1 to 8, where the byte
		// constructor reads them.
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
		// With p=11, q=5, e=3 and d=27 (3*27=81, which is 1 mod 40), this gives 27 mod 10 = 7, and
		// the next step gives 27 mod 4 = 3.
		primeExponentP = privateExponent.mod(primeP.subtract(one));
		addChild(new Asn1Integer(primeExponentP));
		primeExponentQ = privateExponent.mod(primeQ.subtract(one));
		addChild(new Asn1Integer(primeExponentQ));
		// For p=11 and q=5 this is 9, since 5*9=45, which is 1 mod 11. modInverse throws
		// ArithmeticException when q has no inverse mod p, for example when p equals q, so
		// construction fails.
		crtCoefficient = primeQ.modInverse(primeP);
		addChild(new Asn1Integer(crtCoefficient));
	}
	
	/** Constructor necesario para la decodificacion de una clave
	 */
	public RSAPrivateCrtKey(byte[] data) throws Asn1Exception {
		super();
		decode(data);
		
		// More than three top-level children means the data is the bare integer sequence. Wrong
		// node types throw ClassCastException, and too few children throw an index exception;
		// neither is turned into an Asn1Exception.
		if (children.size()>3) {
			this.modulus = ((Asn1Integer) children.elementAt(1)).toBigInteger();
			this.publicExponent = ((Asn1Integer) children.elementAt(2)).toBigInteger();
			this.privateExponent = ((Asn1Integer) children.elementAt(3)).toBigInteger();
			this.primeP = ((Asn1Integer) children.elementAt(4)).toBigInteger();
			this.primeQ = ((Asn1Integer) children.elementAt(5)).toBigInteger();
			this.primeExponentP = ((Asn1Integer) children.elementAt(6)).toBigInteger();
			this.primeExponentQ = ((Asn1Integer) children.elementAt(7)).toBigInteger();
			this.crtCoefficient = ((Asn1Integer) children.elementAt(8)).toBigInteger();
		} else {
			// With three or fewer children, the data is taken as the PKCS#8 layout of version,
			// algorithm and key octets, so the octet string's content is parsed again as the
			// integer sequence.
			byte[] keyContent = ((Asn1OctetString)children.elementAt(2)).content;
			Asn1Sequence crtKey = (Asn1Sequence)Asn1Node.parseDocument(keyContent);
						
			Vector crtKeyChildren = crtKey.getChildren();
						
			this.modulus = ((Asn1Integer) crtKeyChildren.elementAt(1)).toBigInteger();
			this.publicExponent = ((Asn1Integer) crtKeyChildren.elementAt(2)).toBigInteger();
			this.privateExponent = ((Asn1Integer) crtKeyChildren.elementAt(3)).toBigInteger();
			this.primeP = ((Asn1Integer) crtKeyChildren.elementAt(4)).toBigInteger();
			this.primeQ = ((Asn1Integer) crtKeyChildren.elementAt(5)).toBigInteger();
			this.primeExponentP = ((Asn1Integer) crtKeyChildren.elementAt(6)).toBigInteger();
			this.primeExponentQ = ((Asn1Integer) crtKeyChildren.elementAt(7)).toBigInteger();
			this.crtCoefficient = ((Asn1Integer) crtKeyChildren.elementAt(8)).toBigInteger();
		}
	}

	/* (non-Javadoc)
	 * @see java.security.Key#getAlgorithm()
	 */
	@Override
	public String getAlgorithm() {
		return "RSA";
	}
	
	@Override
	public BigInteger getCrtCoefficient() {
		return crtCoefficient;
	}

	/* (non-Javadoc)
	 * @see java.security.Key#getEncoded()
	 */
	@Override
	public byte[] getEncoded() {
		try {
			Asn1ObjectIdentifier oid = new Asn1ObjectIdentifier("1.2.840.113549.1.1.1");
			
			// Encodes the child list, not the fields, so the result reflects whatever children the
			// constructor added or decoded.
			byte[] keyBytes = super.encode();
	 			
			PrivateKeyInfo dki = new PrivateKeyInfo(oid,keyBytes);
			
			return dki.encode();
			
		} catch (Exception E) {
			// Any failure is printed and null is returned, so callers must check for null.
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


	/**
	 * Null for a key built with the two-argument constructor, like the other CRT getters.
	 */
	@Override
	public BigInteger getPrimeExponentP() {
		return primeExponentP;
	}

	@Override
	public BigInteger getPrimeExponentQ() {
		return primeExponentQ;
	}

	@Override
	public BigInteger getPrimeP() {
		return primeP;
	}

	@Override
	public BigInteger getPrimeQ() {
		return primeQ;
	}

	/* (non-Javadoc)
	 * @see java.security.interfaces.RSAPrivateKey#getPrivateExponent()
	 */
	@Override
	public BigInteger getPrivateExponent() {
		return privateExponent;
	}

	@Override
	public BigInteger getPublicExponent() {
		return publicExponent;
	}
	

}
