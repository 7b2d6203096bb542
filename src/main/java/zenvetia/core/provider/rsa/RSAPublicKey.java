package zenvetia.core.provider.rsa;

import zenvetia.core.crypto.asn1.Asn1ObjectIdentifier;

import java.math.BigInteger;
import java.security.PublicKey;

import zenvetia.core.crypto.asn1.Asn1BitString;
import zenvetia.core.crypto.asn1.Asn1Container;
import zenvetia.core.crypto.asn1.Asn1Exception;
import zenvetia.core.crypto.asn1.Asn1Integer;
import zenvetia.core.crypto.asn1.Asn1Node;
import zenvetia.core.crypto.asn1.Asn1Null;
import zenvetia.core.crypto.asn1.Asn1Sequence;

public class RSAPublicKey extends Asn1Sequence implements PublicKey,java.security.interfaces.RSAPublicKey {
	private BigInteger modulus;
	private BigInteger publicExponent;
	
	/**
	 * Children are n then e, the PKCS#1 RSAPublicKey layout.
	 */
	public RSAPublicKey(BigInteger modulus, BigInteger publicExponent) {
		super();
		
		this.modulus = modulus;
		this.publicExponent = publicExponent;
		
		addChild(new Asn1Integer(modulus));
		addChild(new Asn1Integer(publicExponent));
	}
	
	public RSAPublicKey(byte[] data) throws Asn1Exception {		
		try {
			/* la decodifico completa...no se como se puede validar
			 * x como está encodeada la info
			 */
			decode(data);
			/* puede ser que tenga ambos, original o sun
			 * 
			 */
			Object cosa = children.elementAt(0);
			
			// An integer first means a bare PKCS#1 key; a sequence first means an algorithm
			// identifier followed by a bit string. Any other type leaves both fields null.
			if(cosa instanceof Asn1Integer) {				// sino es de sun
				modulus = ((Asn1Integer) children.elementAt(0)).toBigInteger();
				publicExponent = ((Asn1Integer) children.elementAt(1)).toBigInteger();
			} else if (cosa instanceof Asn1Sequence) {		// es de sun
				byte[] bs = ((Asn1BitString)children.elementAt(1)).content;
				// Empty content gives length -1; the resulting exception is turned into
				// Asn1Exception below.
				int nbs_leng = bs.length-1; //1 byte extra con la cantidad de bits no usados del bit string
				byte[] nbs = new byte[nbs_leng];
				System.arraycopy(bs,1,nbs,0,nbs_leng); //skip del byte extra
				
				Asn1Container secuencia = (Asn1Sequence)Asn1Node.parseDocument(nbs);
				modulus = ((Asn1Integer) secuencia.getChildren().elementAt(0)).toBigInteger();
				publicExponent = ((Asn1Integer) secuencia.getChildren().elementAt(1)).toBigInteger();
			}
		} catch (Exception e) {
			// Every failure, including empty data or a wrong child type, becomes this exception
			// and the cause is dropped.
			throw new Asn1Exception("PublicKey decoding fail...");
		}
	}
	
	/**
	 * The algorithm name is ignored.
	 */
	public RSAPublicKey(byte [] data, String algo) throws Asn1Exception {
		this(data);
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
			Asn1ObjectIdentifier oid = new Asn1ObjectIdentifier("1.2.840.113549.1.1.1");
			// PKCS#1 bytes of n and e, placed after the algorithm OID as a bit string.
			byte[] keyBytes = super.encode();
			
			Asn1Sequence algorithm = new Asn1Sequence();
			algorithm.addChild(oid);
			algorithm.addChild(new Asn1Null());
			Asn1Sequence pubKey = new Asn1Sequence();
			pubKey.addChild(algorithm);
			
			/* agrego la clave como bit string */
			pubKey.addChild(new Asn1BitString(keyBytes));
			
			return pubKey.encode();
		} catch (Exception E) {
			// Failures print the trace and return null.
			E.printStackTrace(); return null;
		}
		
	}

	/* (non-Javadoc)
	 * @see java.security.Key#getFormat()
	 */
	@Override
	public String getFormat() {
		return "X.509";
	}

	@Override
	public BigInteger getModulus() {
		return modulus;
	}

	@Override
	public BigInteger getPublicExponent() {
		return publicExponent;
	}
}
