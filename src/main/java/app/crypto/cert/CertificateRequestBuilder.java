package app.crypto.cert;

import android.support.v4.media.session.f_2;

import auth.util.SdkUtils;

import app.crypto.signature.CipherWrapper;

import errors.CipherException;
import errors.CmpException2;

import credential.CertificateHolder;

import hashing.MessageDigestHolder;

import algorithms.DigestOids;

import java.security.SecureRandom;

import lombok.SneakyThrows;

import text.Strings;

import asn1.ASN1EncodableVector;
import asn1.DerObjectIdentifier;
import asn1.DerOctetString;
import asn1.DerUTF8String;
import asn1.DerInteger;
import asn1.KeyParameter;

import zenvetia.core.javax.crypto.g_2;

import structure.SequenceBuilder;

import app.protocol.ProtectionConfig;

import rsa.RsaOids;

import x509.AlgorithmIdentifierHolder;
import x509.X500Name;

import app.asn1.pkcs.EncryptedKeyInfo;

/**
 * Each requestCertificate call builds one encrypted hash structure and appends it to oidList.
 */
public final class CertificateRequestBuilder {

    static {

        // Same load-time OID check as OidConstants. A malformed string throws during class
        // initialization.
        if(!checkOid("1.3.6.1.5.5.7.5.2.1"))
            throw new IllegalArgumentException(Strings.concat("string ", "1.3.6.1.5.5.7.5.2.1", " not an OID"));


        if(!checkOid("1.3.6.1.5.5.7.5.2.2"))
            throw new IllegalArgumentException(Strings.concat("string ", "1.3.6.1.5.5.7.5.2.2", " not an OID"));

    }

    public final ASN1EncodableVector oidList = new ASN1EncodableVector(0);


    public static final DerObjectIdentifier signedDataOid  = new DerObjectIdentifier("1.2.410.200004.10.1.1.2");
    public static final DerObjectIdentifier envelopeOid = new DerObjectIdentifier("1.2.410.200004.10.1.2");


    @SneakyThrows
    public void requestCertificate(final ProtectionConfig protectionConfig, CertificateHolder certificateHolder, String farmKey) {


        // Each call gets a fresh 20-byte salt. It overwrites any earlier salt on protectionConfig
        // and is encoded into both hashed and encrypted data below.
        byte[] salt = new byte[20];
        new SecureRandom().nextBytes(salt);

        protectionConfig.salt=salt;

        final DerUTF8String hsmUTF8String =  new DerUTF8String(farmKey);
        KeyParameter hsmKeyParam = new KeyParameter(salt, 0);
        // The DER encoding of this farmKey and salt pair is the input to the hash.
        SequenceBuilder hsmKeyValue =new SequenceBuilder(5);
        hsmKeyValue.first = hsmUTF8String;
        hsmKeyValue.second = hsmKeyParam;

        // SHA-256 applied twice over the encoded value
        MessageDigestHolder messageDigest = new MessageDigestHolder("SHA-256");
        byte[] digest = hsmKeyValue.getEncoded();
        ((g_2) messageDigest.engine).g(digest, 0, digest.length);
        digest = ((g_2) messageDigest.engine).digest();
        ((g_2) messageDigest.engine).reset();
        ((g_2) messageDigest.engine).g(digest, 0, digest.length);
        // The result is SHA-256 over the first 32-byte digest, so it is 32 bytes as well.
        digest = ((g_2) messageDigest.engine).digest();

        AlgorithmIdentifierHolder algorithmIdentifier = new AlgorithmIdentifierHolder(DigestOids.idSha256);
        DerOctetString hashValue = new DerOctetString(digest);
        SequenceBuilder hashInfo = new SequenceBuilder(6);
        hashInfo.first = algorithmIdentifier;
        hashInfo.second = hashValue;
        KeyParameter hashSaltParam = new KeyParameter(salt, 0);
        // Pairs the double hash with the same salt again, so the encrypted payload carries both.
        SequenceBuilder signedData = new SequenceBuilder(4);
        signedData.first = hashInfo;
        signedData.second = hashSaltParam;


        CipherWrapper cipher = null;


            // A null type throws NullPointerException here. NPKI and HSM use a plain RSA cipher;
            // GPKI and BIO get one from f_2.z with a class name.
            if(certificateHolder.getType().equals("NPKI")){
                cipher = new CipherWrapper("RSA");

            }else if(certificateHolder.getType().equals("HSM")){
                cipher = new CipherWrapper("RSA");

            }else if(certificateHolder.getType().equals("GPKI")){

                cipher=(CipherWrapper) f_2.z("com.sg.openews.api.crypto.impl.GPKIRsaCipher","RSA");
            }else if(certificateHolder.getType().equals("BIO")){

                cipher=(CipherWrapper) f_2.z("com.sg.openews.api.crypto.impl.BIORsaCipher","RSA");
            }


        // Any other type, including different casing such as "npki", is rejected here.
        if(cipher == null)
            throw new IllegalStateException("not supported key type: "+certificateHolder.getType());


            try {

                // Encrypts to the public key of the holder's own certificate. Init failures are
                // rethrown as CmpException2.
                cipher.initEncrypt(SdkUtils.parseCertificate(certificateHolder.getEncoded()).getPublicKey());
            } catch (CipherException e) {

                CmpException2 ce = new CmpException2("sg.cipher.encryptInitFail",e);
                ce.initCause(e);
                throw ce;
            }

        // The whole DER encoding of signedData is encrypted in one call.
        byte[] in = signedData.getEncoded();
        byte[] bytes = cipher.doFinal(in.length,in);



        AlgorithmIdentifierHolder digestAlgorithm = new AlgorithmIdentifierHolder(DigestOids.idSha256);
        AlgorithmIdentifierHolder signatureAlgorithm= new AlgorithmIdentifierHolder(RsaOids.rsaEncryption);
        // Issuer DN and serial number identify the certificate whose public key was used above.
        X500Name issuer = new X500Name(certificateHolder.getIssuerDn());
        DerInteger serialNumber = new DerInteger(certificateHolder.getCertificate().getSerialNumber());
        SequenceBuilder signedInfo = new SequenceBuilder(2);
        signedInfo.first = issuer;
        signedInfo.second = serialNumber;
        DerOctetString signature =  new DerOctetString(bytes);
        EncryptedKeyInfo oidData = new EncryptedKeyInfo();
        // version stays null, so tag 0 is omitted and only tags 1 to 4 appear in the encoding.
        oidData.version = null;
        oidData.hashAlgorithm = digestAlgorithm;
        oidData.signatureAlgorithm = signatureAlgorithm;
        oidData.attributes = signedInfo;
        oidData.payload = signature;

        DerObjectIdentifier contentType = signedDataOid;
        // Labels oidData with signedDataOid as its content type.
        SequenceBuilder content = new SequenceBuilder(contentType,1,oidData);

        // Appends rather than replaces, so repeated calls keep growing oidList.
        oidList.add(content);

    }

    /**
     * Only isIdentifier's answer decides the result.
     */
    private static boolean checkOid(String oid) {

        if(!isIdentifier(oid)) {

            return false;
        }

        return true;
    }

    // Checks that the string is a dotted OID whose first arc is 0, 1 or 2.
    private static boolean isIdentifier(String id)

    {
        // The first arc must be one digit from 0 to 2, then a dot. For example, "2.5" passes and
        // "3.5" fails.
        if (id.length() < 3 || id.charAt(1) != '.')
        {
            return false;
        }

        char first = id.charAt(0);
        if (first < '0' || first > '2')
        {
            return false;
        }

        boolean periodAllowed = false;
        // Scans from the end down to index 2. A dot needs a digit right after it, so "1..3" and
        // "1.3." fail.
        for (int ch = id.length() - 1; ch >= 2; ch--)
        {
            char c = id.charAt(ch);

            if ('0' <= c && c <= '9')
            {
                periodAllowed = true;
                continue;
            }

            if (c == '.')
            {
                if (!periodAllowed)
                {
                    return false;
                }

                periodAllowed = false;
                continue;
            }

            return false;
        }

        return periodAllowed;
    }




}
