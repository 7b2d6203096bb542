package zenvetia.core.provider.rsa;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;

public class RSAKeyPairGenerator extends KeyPairGenerator {
	/**
	 * Passed as the certainty argument of BigInteger, so each prime is composite with probability
	 * at most 2^-10.
	 */
	private static final int radix = 10; // certeza de primalidad al generar los primos probables
	
	private static BigInteger one = BigInteger.valueOf(1);
	
	private int keySize;
	
	private SecureRandom random;
	
	@Override
	public void initialize(int keySize) {
		this.keySize = keySize;
		this.random = new SecureRandom(); 
	}
	
	@Override
	public void initialize(int keySize, SecureRandom random) {
		this.keySize = keySize;
		this.random = random;
	}
	
	public RSAKeyPairGenerator() {
		super("RSA");
	}

	@Override
	public KeyPair generateKeyPair() {
		/* e : exponente publico */
		BigInteger e = new BigInteger("10001",16);
		
		/* primos */
		/* p y q son primos tq. gcd(p-1,q-1,e)=1 */
		BigInteger p, q;	
		/* keysize -> bits */
		p = new BigInteger(keySize/2,radix,random);
		// q takes the remaining bits, so an odd size still adds up: 1025 gives 512 and 513 bits.
		q = new BigInteger(keySize-(keySize/2),radix,random);
		
		BigInteger fi = (p.subtract(one)).multiply((q.subtract(one)));
		
		// modInverse below throws unless fi is coprime with e = 65537, so both primes are redrawn
		// until it is and their product has exactly keySize bits.
		while (!(fi.gcd(e)).equals(one) || p.multiply(q).bitLength() != keySize) {
			/* se generan primos nuevos para que p y q sigan siendo primos */
			p = new BigInteger(keySize/2,radix,random);
			q = new BigInteger(keySize-(keySize/2),radix,random);
			fi = (p.subtract(one)).multiply((q.subtract(one)));
		}
		
		/* n : mod */
		BigInteger n = p.multiply(q);
		/* 
		 * clave privada: d * e = 1 mod(fi)
		 */
		BigInteger d = e.modInverse(fi);
	
		RSAPublicKey publicKey = new RSAPublicKey(n,e);
		RSAPrivateCrtKey privateKey = new RSAPrivateCrtKey(n,e,d,p,q);
			
		return new KeyPair(publicKey,privateKey);
	}
}
