/*
 * Adapts a SignatureEngine that is not already a SignatureBase, which is how
 * SignatureBase.getInstance wraps such an engine so callers still get the SignatureBase checks.
 * Every operation is forwarded to the spi field. The init methods also record SIGN or VERIFY in
 * the inherited state field. The base class checks that state in sign(), update(byte[]) and
 * verify(byte[]) before calling sign2, update or verify2 here.
 */
package zenvetia.core.javax.crypto;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Wraps a provider implementation that is not itself a SignatureBase and
 * forwards every operation to it.
 */
public final class DelegatingSignature extends SignatureBase
{
   public final SignatureEngine spi;
   
   public DelegatingSignature(SignatureEngine spi, String algorithm){
      super();
      // State 0 is neither SIGN nor VERIFY, so sign(), update(byte[]) and verify(byte[]) throw
      // SignatureException until an init method has run.
      this.state = 0;
      this.algorithm = algorithm;
      this.spi = spi;
   }
   
   @Override
   public final int sign(byte[] b, int off, int len) throws SignatureException
   {
      return spi.sign(b, off, len);
   }

   @Override
   public final Object clone() throws CloneNotSupportedException
   {
   
      SignatureEngine spicopy;
      if (spi instanceof Cloneable) {
         spicopy = (SignatureEngine)spi.clone();
      } else {
         throw new CloneNotSupportedException();
      }
      
      // The copy gets state 0 from the constructor, so it must be initialized again before the
      // base class's checked methods will work.
      return 
            new DelegatingSignature(spicopy, algorithm);
   }
   
   @Override
   public final byte[] sign2()
   {
      return spi.sign2();
   }

   @Override
   public final void initSign(PrivateKey privateKey, SecureRandom random) 
                       throws InvalidKeyException
   {
      spi.initSign(privateKey, random);
      // Set only after the engine accepts the key; if initSign throws, the previous state is kept.
      state = SIGN;
   }
   
   @Override
   public final void initSign(PrivateKey privateKey) throws InvalidKeyException
   {
      spi.initSign(privateKey);
      state = SIGN;
   }
   
   @Override
   public final void initVerify(PublicKey publicKey) throws InvalidKeyException
   {
      spi.initVerify(publicKey);
      state = VERIFY;
   }
   
   @Override
   public final void update(byte[] b, int off, int len) throws SignatureException
   {
      // No state check here; the state is checked only by the inherited update(byte[]).
      spi.update(b, off, len);
   }
      
   @Override
   public final boolean verify(byte[] signature, int offset, int length) 
                      throws SignatureException
   {
      return spi.verify(signature, offset, length);
   }
   
   @Override
   public final AlgorithmParameters getParameters()
   {
      return spi.getParameters();
   }
   
   @Override
   public final void setParameter(AlgorithmParameterSpec params)
       throws InvalidAlgorithmParameterException
   {
       spi.setParameter(params);
   }
   
   @Override
   public final boolean verify2(byte[] sigBytes) {
      return spi.verify2(sigBytes);
   }
}
