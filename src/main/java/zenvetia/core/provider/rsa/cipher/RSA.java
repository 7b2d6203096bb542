/*
 * Runs the raw RSA operations on BigIntegers. doPrivate raises the input to the private exponent,
 * using the CRT values when the key carries them, and doPublic raises a range-checked input to the
 * public exponent.
 */
package zenvetia.core.provider.rsa.cipher;

import java.math.BigInteger;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import zenvetia.core.javax.crypto.KeyStateException;

/**
 * This class contains the RSA private and public key operations as defined in PKCS #1.
 * 
 */
public class RSA {

  /**
   * Performs a private key operation on the input.
   * 
   * @param priv - RSAPrivateKey object.
   * @param bigInt - Input
   * @return Performs the key operation and returns.
   */
  public static BigInteger doPrivate(RSAPrivateKey priv, BigInteger bigInt) throws KeyStateException {
    
    BigInteger result;
    
    // KicaRSAPrivateKey implements RSAPrivateCrtKey, so its keys always take this CRT path.
    if(priv instanceof RSAPrivateCrtKey) { 
      // If it is a private key contains the CRT parameters.
      RSAPrivateCrtKey npriv = (RSAPrivateCrtKey) priv;
      BigInteger p;
      BigInteger q;
      BigInteger dP;
      BigInteger dQ;
      BigInteger qInv;
      
      BigInteger M;
      BigInteger h;
      BigInteger m1;
      BigInteger m2;
      
      p = npriv.getPrimeP();
      q = npriv.getPrimeQ();
      dP = npriv.getPrimeExponentP();
      dQ = npriv.getPrimeExponentQ();
      qInv = npriv.getCrtCoefficient();
      
      // Simple Chinese Remainder Theorem Implementation
      
      m1 = bigInt.modPow(dP, p);
      m2 = bigInt.modPow(dQ,q);
      // Recombination uses h = qInv(m1 - m2) mod p and M = m2 + hq. Example with p=5, q=11, dP=3,
      // dQ=7, qInv=1 and input 2: m1=3, m2=7, h=-4 mod 5=1, M=7+11=18, and 18 cubed mod 55 is 2.
      h = m1.subtract(m2);
      h = h.multiply(qInv);
      // mod, unlike a remainder, returns a non-negative value, which keeps M between 0 and pq-1
      // when m1 is smaller than m2.
      h = h.mod(p);
      h = h.multiply(q);
      M = m2.add(h);
      result = M;   
    } else {
      result = bigInt.modPow(priv.getPrivateExponent(), priv.getModulus());
    }
    
    return result;
  }
  
  /**
   * Performs a public key operation on the input.
   * 
   * @param pub - RSAPublic Key object.
   * @param bigInt - Input
   * @return - The result of the operation.
   */
  public static BigInteger doPublic(RSAPublicKey pub, BigInteger bigInt) throws KeyStateException{
    BigInteger result;
    BigInteger pubExp;
    BigInteger modulus;
    BigInteger modulusOne;
    
    pubExp = pub.getPublicExponent();
    modulus = pub.getModulus();
    modulusOne = modulus.subtract(BigInteger.ONE);
    
    // Accepts inputs from 0 to modulus-1; with modulus 55, an input of 54 passes and 55 throws.
    if(!(bigInt.compareTo(BigInteger.ZERO)>=0))
      throw new KeyStateException("Ciphertext too small.");
    
    if(!(bigInt.compareTo(modulusOne)<=0))
      throw new KeyStateException("CipherText too large.");
    result = bigInt.modPow(pubExp, modulus);
    
    return result;
  }
}
