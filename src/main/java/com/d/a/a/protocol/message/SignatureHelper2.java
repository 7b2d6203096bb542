package com.d.a.a.protocol.message;

import com.ellazo.security.a.ao;
import com.ellazo.security.a.as;
import com.ellazo.security.a.b.n;
import com.ellazo.security.a.b.o;
import com.ellazo.security.a.b.p;
import com.ellazo.security.a.c_2;
import com.ellazo.security.a.f_2;
import com.ellazo.security.a.k.l;
import com.ellazo.security.a.w;
import com.quaberex.cmp.client.crypto.SignatureSigner;
import com.d.a.a.exception.LocalizedException;
import com.d.a.a.cert.PublicKeyInfo;

import java.io.IOException;

import zenvetia.core.provider.rsa.RSAPublicKey;

public class SignatureHelper2
{
    /**
     * Builds the structure from the key alone: a placeholder subject and the encoded public key,
     * then a signature over that content made with the matching private key.
     */
    public static p buildCertificate(PublicKeyInfo publickeyinfo)
        throws IOException, LocalizedException
    {
        c_2 set = new c_2();
        l subject = new l(1, " ");
        set.a(new as(false, 0, subject));
        f_2 apublickeyinfo = f_2.a(publickeyinfo.getPublicKey().getEncoded());
        set.a(apublickeyinfo);
        o pendCert = o.a(new ao(set));
        // The first set now lives inside pendCert, and the variable is reused for the outer
        // sequence.
        set = new c_2();
        set.a(new as(false, 0, pendCert));
        
        // This uses the same 1024-bit threshold as signWithKey, so the identifier written here
        // matches the algorithm used to sign. A 2048-bit modulus gets the .11 identifier; a
        // 1024-bit one gets .5.
        if(publickeyinfo.getPublicKey() instanceof RSAPublicKey){
        	if(((RSAPublicKey)publickeyinfo.getPublicKey()).getModulus().bitLength()>1024){
        		set.a(new com.ellazo.security.a.k.a("1.2.840.113549.1.1.11"));
        	}else{
        		set.a(new com.ellazo.security.a.k.a("1.2.840.113549.1.1.5"));
        	}
        }else{
        	// A key that is not the provider's RSAPublicKey must be a
        	// java.security.interfaces.RSAPublicKey, or this cast throws ClassCastException.
        	if(((java.security.interfaces.RSAPublicKey)publickeyinfo.getPublicKey()).getModulus().bitLength()>1024){
        		set.a(new com.ellazo.security.a.k.a("1.2.840.113549.1.1.11"));
        	}else{
        		set.a(new com.ellazo.security.a.k.a("1.2.840.113549.1.1.5"));
        	}
        }
        
        w signature = new w(signWithKey(publickeyinfo, pendCert.b()));
        set.a(signature);
        n tbs = n.a(new ao(set));
        return p.a(new as(false, 1, tbs));
    }

    public static byte[] signWithKey(PublicKeyInfo publickeyinfo, byte abyte0[])
        throws LocalizedException
    {
    	// Keys over 1024 bits sign with SHA256withRSA and keys up to 1024 bits with SHA1withRSA. A
    	// key that is not RSA fails the cast below.
    	String algorithm = "SHA1withRSA";
    	if(publickeyinfo.getPublicKey() instanceof RSAPublicKey){
	    	if(((RSAPublicKey)publickeyinfo.getPublicKey()).getModulus().bitLength()>1024){
	    		algorithm= "SHA256withRSA";
	    	}else{
	    		algorithm= "SHA1withRSA";
	    	}
    	}else{
	    	if(((java.security.interfaces.RSAPublicKey)publickeyinfo.getPublicKey()).getModulus().bitLength()>1024){
	    		algorithm= "SHA256withRSA";
	    	}else{
	    		algorithm= "SHA1withRSA";
	    	}

    	}
        SignatureSigner verifier = new SignatureSigner(algorithm);
        verifier.initWithPrivateKey(publickeyinfo.getEncodedKey());
        verifier.update(abyte0);
        return verifier.sign();
    }
}
