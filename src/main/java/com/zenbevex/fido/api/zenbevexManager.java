/*
 * Static helpers on top of the zenbevex JCE provider. They parse X.509 certificates, hash data or
 * wrap the hash in a DER DigestInfo, read the certificate-policies extension, make random bytes,
 * read and write whole files, and register the provider through the init overloads. Each failure
 * is thrown as a zenbevexException with a numeric code. Code 10 marks a null argument; the others
 * depend on the operation: 1 setup, 3 read, 4 save, 6 DigestInfo, 7 hash, 11 decode, 12 policy. No
 * state is shared between calls apart from provider registration and zenbevexGEnv's setup flag.
 */
package com.zenbevex.fido.api;

import com.zenbevex.fido.asn1.ASN1OctetString;
import com.zenbevex.fido.asn1.ASN1Sequence;
import com.zenbevex.fido.asn1.DERNull;
import com.zenbevex.fido.asn1.DERObject;
import com.zenbevex.fido.asn1.DERObjectIdentifier;
import com.zenbevex.fido.asn1.cms.CMSObjectIdentifiers;
import com.zenbevex.fido.asn1.pkcs.PKCSObjectIdentifiers;
import com.zenbevex.fido.asn1.x509.AlgorithmIdentifier;
import com.zenbevex.fido.asn1.x509.CertificatePolicies;
import com.zenbevex.fido.asn1.x509.DigestInfo;
import com.zenbevex.fido.asn1.x509.X509Extensions;
import com.zenbevex.fido.jce.provider.zenbevexProvider;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.cert.X509Extension;

public class zenbevexManager
{

    public static final String ASYM_KEY_STR = "RSA";

    
    public static final DERObjectIdentifier ASYM_ALG_OID  = PKCSObjectIdentifiers.rsaEncryption;
    /**
     * Callers pass these OIDs as hashOID to generateDigestInfo or generateHashValue, which take
     * the digest name from the OID's getAlgName().
     */
    public static final DERObjectIdentifier SHA1_ALG_OID = CMSObjectIdentifiers.sha1;

    
    public static final DERObjectIdentifier SHA256_ALG_OID   = CMSObjectIdentifiers.sha256;

    
    public static final int VERIFY_SSN_PASS = 1;

    
    public static final int VERIFY_SSN_FAIL = 2;
    
    /**
     * Parses one X.509 certificate with the zenbevex provider. A null stream gives code 10, and any
     * parse or provider failure gives code 11. The stream is not closed here.
     */
    public static X509Certificate generateCert(InputStream stream) 
    throws zenbevexException
{
    if (stream == null) {
        throw new zenbevexException("\uc778\uc99d\uc11c \uc0dd\uc131InputStream \ud30c\ub77c\ubbf8\ud130\uac00 null\uc784", 10);
    }
    
    try {
    	// Any exception from the factory or the parse, including a stream that holds no
    	// certificate, is rethrown as code 11 with the cause's message appended.
    	CertificateFactory factory = CertificateFactory.getInstance("X.509", zenbevexProvider.PROVIDER);
    	return (X509Certificate)factory.generateCertificate(stream);
    } catch (Exception e) {
        String msg = "인증서 디코딩 실패 - " + e.getMessage();
        throw new zenbevexException(msg, 11);
    }     
}

	/**
	 * Wraps the bytes in a ByteArrayInputStream and delegates, so apart from the null check here
	 * the error codes are those of the stream overload.
	 */
	public static X509Certificate generateCert(byte[] data) 
	    throws zenbevexException
	{
    	if (data == null) {
        	throw new zenbevexException("\uc778\uc99d\uc11c \uc0dd\uc131 byte\ubc30\uc5f4 \ud30c\ub77c\ubbf8\ud130\uac00 null\uc784", 10);
    	}
    	
    	return generateCert(new ByteArrayInputStream(data));
	}

    
    public static byte[] generateDigestInfo(DERObjectIdentifier hashOID, 
                                            byte[] data) 
        throws zenbevexException
    {
        if (hashOID == null) {
            throw new zenbevexException("hashAlgorithm \ud30c\ub77c\ubbf8\ud130\uac00 null\uc784", 
                                       10);
        }
        if (data == null) {
            throw new zenbevexException("\ub370\uc774\ud130 \ud30c\ub77c\ubbf8\ud130\uac00 null\uc784", 
                                       10);
        }

        try {
            // The lookup and the digest share one try block, so an unknown algorithm name and an
            // encoding failure both end as code 6.
            MessageDigest md = MessageDigest.getInstance(hashOID.getAlgName(), 
            		                                     zenbevexProvider.PROVIDER);
            byte[] hashVal = md.digest(data);

            // The AlgorithmIdentifier carries an explicit DER NULL as its parameters, and the
            // whole DigestInfo is returned DER-encoded.
            DigestInfo info = new DigestInfo(new AlgorithmIdentifier(hashOID, 
                                                                     new DERNull()), hashVal);
            
            return info.getDERObject().getEncoded();
        } catch (Exception e) {
            String msg = "DigestInfo \uc0dd\uc131 \uc2e4\ud328 - " + e.getMessage();
            throw new zenbevexException(msg, 6);
        }
    }

    
    /**
     * Does the same lookup and hashing as generateDigestInfo but returns the bare digest, so a
     * SHA-256 OID gives 32 bytes; failures become code 7.
     */
    public static byte[] generateHashValue(DERObjectIdentifier hashOID, 
                                           byte[] data) 
        throws zenbevexException
    {
        if (hashOID == null) {
            throw new zenbevexException("hashAlgorithm \ud30c\ub77c\ubbf8\ud130\uac00 null\uc784", 
                                       10);
        }
        if (data == null) {
            throw new zenbevexException("\ub370\uc774\ud130 \ud30c\ub77c\ubbf8\ud130\uac00 null\uc784", 
                                       10);
        }

        try {
            MessageDigest md = MessageDigest.getInstance(hashOID.getAlgName(), 
            		                                     zenbevexProvider.PROVIDER);
            byte[] hashVal = md.digest(data);
			
			return hashVal;
        } catch (Exception e) {
            String msg = "\ud574\uc26c\uac12 \uc0dd\uc131 \uc2e4\ud328 - " + e.getMessage();
            throw new zenbevexException(msg, 7);
        }
    }

    
    public static byte[] generateRandom(int numOfByte) {
        // Zero gives an empty array, and a negative count throws NegativeArraySizeException, which
        // is not turned into a zenbevexException.
        byte[] random = new byte[numOfByte];
        // A new SecureRandom is created on every call.
        new SecureRandom().nextBytes(random);

        return random;
    }

    
    public static String getCertPolicy(X509Certificate cert) 
        throws zenbevexException
    {
    	if (cert == null) {
    		throw new zenbevexException("\uc778\uc99d\uc11c \uac1d\uccb4 \ud30c\ub77c\ubbf8\ud130\uac00 null\uc784", 
					   				   10);
    	}
    	
    	// 확장필드(extension) 값 얻기
    	DERObject extObj = getX509ExtObject(cert, X509Extensions.CertificatePolicies.getId());
    	
    	// An absent extension is reported with the same code 12 as a decoding failure below.
    	if (extObj  == null) {
    		String msg = "\uc778\uc99d\uc11c\uc5d0\uc11c \uc815\ucc45 \ud544\ub4dc \ud68d\ub4dd\uc774 null\uc784";
    			
        	throw new zenbevexException(msg, 12);
    	}
    	
        // Only the first policy entry, index 0, is returned, even when the certificate lists more
        // than one.
        try {
			// 정책 확장 필드
			CertificatePolicies policiesExt  = CertificatePolicies.getInstance(extObj);
			
			// 정책 연산 및 반환
			return policiesExt.getPolicy(0);
        } catch (Exception e) {
            String msg = "\uc778\uc99d\uc11c\uc5d0\uc11c \uc815\ucc45 \ud544\ub4dc \ud68d\ub4dd \uc2e4\ud328 - " + e.getMessage();
            throw new zenbevexException(msg, 12);
        }
    }

    
    /**
     * Returns null when cert is null, when the extension is absent, or when parsing throws
     * IOException, so callers cannot tell these cases apart.
     */
    public static DERObject getX509ExtObject(X509Extension cert, String oid) {
    	byte[] value;
    	
        if (cert == null) { 
        	return null;
        }
        
        // getExtensionValue returns the extension wrapped in a DER OCTET STRING, so the code
        // parses it once to reach that OCTET STRING and again on its octets to get the extension's
        // own structure.
        if ((value = cert.getExtensionValue(oid)) == null) {
        	return null;
        }
        
        DERObject derObj = null;
        
        try {
			derObj = ASN1Sequence.getInstance(((ASN1OctetString)ASN1Sequence.getInstance(value)).getOctets());
        } catch (IOException e) {}
        
        return derObj;
    }

    
    /**
     * Calls addZenbevexProvider(false) only; unlike init(env, svcMode), it does not run zenbevexGEnv
     * setup.
     */
    public static void init() throws zenbevexException {
    	zenbevexManager.init(false);
    }
    
    
    /**
     * Delegates with a null svcMode, so env must still be non-null.
     */
    public static void init(String env) throws zenbevexException {
    	zenbevexManager.init(env, null);
    }
    
    
    public static void init(String env, String svcMode) throws zenbevexException {
        if (env == null) {
            throw new zenbevexException("\ud658\uacbd\uc124\uc815 \ud30c\uc77c \ud30c\ub77c\ubbf8\ud130\uac00 null\uc784", 
                                       10);
        }
        // The provider is added before zenbevexGEnv setup, and a setup failure is rethrown as code
        // 1 with its message appended.
        zenbevexProvider.addZenbevexProvider();
        try {
            zenbevexGEnv.ensureInitialized();
        } catch (zenbevexGEnvException e) {
            String msg = "\ud658\uacbd\uc124\uc815 \uc2e4\ud328 - " + e.getMessage();
            throw new zenbevexException(msg, 1);
        }
    }
    
    /**
     * The flag is passed straight through to addZenbevexProvider.
     */
    public static void init(boolean isAsync) throws zenbevexException {
    	if( isAsync ) {
    		zenbevexProvider.addZenbevexProvider(true);
    	} else {
    		zenbevexProvider.addZenbevexProvider(false);
    	}
    }
    
    
    public static byte[] readFile(String filePath) 
        throws zenbevexException
    {
        if (filePath == null) {
            throw new zenbevexException("\ud30c\uc77c\uba85 \ud30c\ub77c\ubbf8\ud130\uac00 null\uc784", 
                                       10);
        }
            
        DataInputStream in = null;
        FileInputStream fin = null;

        try {
            // A missing or unreadable file throws here, before the length check, and ends as code
            // 3.
            fin = new FileInputStream(filePath);
            in = new DataInputStream(fin);
            
            // The buffer size comes from File.length(), read separately from the open stream; a
            // 5-byte file gives a 5-byte array.
            long length = new File(filePath).length();
            // Arrays are indexed by int, so larger files are rejected before the cast.
            if (length > Integer.MAX_VALUE) {
            	throw new IOException("\ud30c\uc77c \ud06c\uae30 \ud55c\ub3c4 \ucd08\uacfc");
            }
                
            byte[] data = new byte[(int)length];

            // readFully throws EOFException if the file holds fewer bytes than the length read
            // before, and that also becomes code 3.
            in.readFully(data);
                
            return data;

        } catch(Exception e) {
            String msg = "\ud30c\uc77c \uc77d\uae30 \uc2e4\ud328 - " + e.getMessage();
            throw new zenbevexException(msg, 3);
        } finally {
            // Both streams are closed in the finally block, and close errors are ignored so they
            // cannot hide the result or the original exception.
            if (fin!=null) {
                try { fin.close(); } catch(IOException ignore) {}
            }
            if (in!=null) {
                try { in.close(); } catch(IOException ignore) {}
            } 
        }
    }

    
    public static void saveFile(String filePath, byte[] data) 
        throws zenbevexException
    {
        if (filePath == null) {
            throw new zenbevexException("\ud30c\uc77c\uba85 \ud30c\ub77c\ubbf8\ud130\uac00 null\uc784", 
                                       10);
        }

        FileOutputStream fos = null;

        try {
            // An existing file is truncated before writing. A null data array makes write throw
            // after that truncation, which is reported as code 4.
            fos = new FileOutputStream(filePath);
            fos.write(data);
            fos.flush();
        } catch (Exception e) {
            String msg = "\ud30c\uc77c \uc800\uc7a5 \uc2e4\ud328 - " + e.getMessage();
            throw new zenbevexException(msg, 4);
        } finally {
            if (fos!=null) {
                try { fos.close(); } catch(IOException ignore) {}
            }
        }
    }
    
}
