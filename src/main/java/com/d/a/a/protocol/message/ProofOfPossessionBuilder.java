/*
 * Builds a CRMF proof of possession of the signature kind for a certificate request, signed with
 * the requester's own private key. buildCertificate wraps a placeholder sender name and the public
 * key in a POPOSigningKeyInput, picks an RSA signature algorithm from the key size, then calls
 * signWithKey on that structure's DER bytes. The size rule is repeated in both methods, so the
 * algorithm identifier and the actual signature stay matched only while the two agree.
 */
package com.d.a.a.protocol.message;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.crmf.POPOSigningKey;
import org.bouncycastle.asn1.crmf.POPOSigningKeyInput;
import org.bouncycastle.asn1.crmf.ProofOfPossession;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.GeneralName;
import com.quaberex.cmp.client.crypto.SignatureSigner;
import com.d.a.a.exception.LocalizedException;
import com.d.a.a.cert.PublicKeyInfo;

import java.io.IOException;

import zenvetia.core.provider.rsa.RSAPublicKey;

public class ProofOfPossessionBuilder
{
    public static ProofOfPossession buildCertificate(PublicKeyInfo publickeyinfo)
        throws IOException, LocalizedException
    {
        // Elements of the POPOSigningKeyInput, in ASN.1 order: the sender [0], then the public
        // key.
        ASN1EncodableVector set = new ASN1EncodableVector();
        // Tag 1 is rfc822Name in BouncyCastle's GeneralName. The single space takes the place of a
        // sender name.
        GeneralName subject = new GeneralName(1, " ");
        // The tag is implicit (false), as the sender choice of POPOSigningKeyInput requires.
        set.add(new DERTaggedObject(false, 0, subject));
        // The key's encoded form is parsed as a primitive, so it must be a DER
        // SubjectPublicKeyInfo.
        ASN1Primitive apublickeyinfo = ASN1Primitive.fromByteArray(publickeyinfo.getPublicKey().getEncoded());
        set.add(apublickeyinfo);
        POPOSigningKeyInput pendCert = POPOSigningKeyInput.getInstance(new DERSequence(set));
        // The vector is reused for the outer POPOSigningKey: input [0], algorithm, signature.
        set = new ASN1EncodableVector();
        set.add(new DERTaggedObject(false, 0, pendCert));
        
        if(publickeyinfo.getPublicKey() instanceof RSAPublicKey){
        	if(((RSAPublicKey)publickeyinfo.getPublicKey()).getModulus().bitLength()>1024){
        		set.add(new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.840.113549.1.1.11")));
        	}else{
        		set.add(new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.840.113549.1.1.5")));
        	}
        }else{
        	if(((java.security.interfaces.RSAPublicKey)publickeyinfo.getPublicKey()).getModulus().bitLength()>1024){
        		set.add(new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.840.113549.1.1.11")));
        	}else{
        		set.add(new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.840.113549.1.1.5")));
        	}
        }
        
        // The signature covers exactly the DER encoding of pendCert.
        DERBitString signature = new DERBitString(signWithKey(publickeyinfo, pendCert.getEncoded()));
        set.add(signature);
        POPOSigningKey tbs = POPOSigningKey.getInstance(new DERSequence(set));
        // Tag [1] selects the signature choice of ProofOfPossession.
        return ProofOfPossession.getInstance(new DERTaggedObject(false, 1, tbs));
    }

    public static byte[] signWithKey(PublicKeyInfo publickeyinfo, byte abyte0[])
        throws LocalizedException
    {
    	// Both branches below overwrite this default, using the same 1024-bit threshold as
    	// buildCertificate.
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
        // SignatureSigner picks its engine from the key type of getEncodedKey(), so an unsupported
        // type throws here, before any data is fed.
        verifier.initWithPrivateKey(publickeyinfo.getEncodedKey());
        verifier.update(abyte0);
        return verifier.sign();
    }
}
