package zenvetia.core.javax.crypto;

import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.security.SignatureException;

import zenvetia.core.provider.ZenveTia;
import util.ParcelUtil;

/** 
 * This class provides
 * the functionality of a digital signature algorithm.
 */

public abstract class SignatureBase extends SignatureEngine
{

   /* algorithm name */
   public String algorithm;

   /* current initialization state */
   public int state;
   
   /**
    * Constant to indicate the signature object has been initialized for 
    * signing
    */
   protected static final int SIGN = 2;
   
   /**
    * Constant to indicate the signature object has been initialized for
    * verification
    */
   protected static final int VERIFY = 3;

   /**
    * Returns a signature object for the given algorithm from the named
    * provider.
    *
    * @param algorithm the name of the signature algorithm.
    * @param provider the name of the provider.
    *
    * @exception NoSuchProviderException if the provider is not registered.
    */

   public static SignatureBase getInstance(String algorithm, String provider) 
      throws NoSuchProviderException
   {
      
      Provider provider_s = null;
      Object instance_arr[] = null;
      SignatureBase oos = null;
      
      // A null or empty provider name is rejected before any lookup, with IllegalArgumentException
      // rather than NoSuchProviderException.
      if(null == provider || provider.length() == 0)
         throw new IllegalArgumentException("missing provider");

      //retrieve the provider from the Security class.
      provider_s = Security.getProvider(provider);
      if ((null != provider_s)){
      
         //retrieve the algorithm implementation from the provider.
         instance_arr =  ParcelUtil.getImplementation("Signature",algorithm,provider_s);
            
         // Only the first element of the returned array is used as the implementation.
         Object impl = instance_arr[0];
         
         // Implementations that already extend SignatureBase are returned as they are. Any other
         // is cast to SignatureEngine and wrapped so the caller gets a SignatureBase.
         if (impl instanceof SignatureBase) {
            oos = (SignatureBase)impl;
         } else {
            oos = new DelegatingSignature
               ((SignatureEngine) impl, algorithm);
         }
      }
      
      //case when provider does not exist.
      else {
         // The exception thrown here is caught below and replaced by one with the same message.
         // The finally block runs last either way, so the status set before it does not remain.
         try {
            ZenveTia.setStatus("Status_0005");
            throw (new NoSuchProviderException( new StringBuffer( "Provider not found. [" ).append( provider ).append( "]").toString()));
         } catch (Exception e) {
            throw (new NoSuchProviderException( new StringBuffer( "Provider not found. [" ).append( provider ).append( "]").toString()));
         } finally {
            ZenveTia.setStatus("Status_0002");
         }
      }

     
      return oos;
   
   }

   /**
   * Generates the signature.
   *
   * @return the signature bytes of the signing operation's result.
   *
   * @exception SignatureException if this signature object is not
   * initialized properly.
   */
   public final byte[] sign() throws SignatureException 
   {
      // The wrapper's sign2 forwards to its spi field; an implementation that extends this class
      // directly answers itself. verify(byte[]) does the same.
      if (state == SIGN) {
         return sign2();
      } else {
         throw new SignatureException("object not initialized for signing");
      }
   }
   
   /**
   * Updates the data to be signed or verified using the byte.
   *
   * @param data the byte to use for the update.
   *
   * @exception SignatureException if this signature object is not
   * initialized properly.
   */
   public final void update(byte[] data) throws SignatureException 
   {
      // A null array fails here with NullPointerException, before the state check.
      int len = data.length;

      if ((state == SIGN) || (state == VERIFY)) {
         update(data, 0, len);
      } else {
         throw new SignatureException("object not initialized for "
                                      + "signature or verification");
      }
   }


   /**
   * Verifies the passed-in signature.
   *
   * @param signature the signature bytes to be verified.
   *
   * @return true if the signature was verified, false if not.
   *
   * @exception SignatureException if this signature object is not
   * initialized properly.
   */
   public final boolean verify(byte[] signature) throws SignatureException 
   {
   
      if (state == VERIFY) {
         return verify2(signature);
      } else {
         throw new SignatureException("object not initialized for verification");
      }
   }
}
