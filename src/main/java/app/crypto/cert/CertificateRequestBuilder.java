/*
 * Builds one encrypted CMS-style entry per request and appends it to the instance's oidList. A
 * fresh 20-byte salt is combined with the caller's key string and hashed twice with SHA-256. The
 * digest and the salt are packed into a small structure, which is RSA-encrypted to the public key
 * in the holder's own certificate. The ciphertext is wrapped with the algorithm identifiers and
 * the certificate's issuer and serial, then stored with signedDataOid. At class load, a static
 * block checks two OID strings with a local format test.
 */
package app.crypto.cert;

import app.asn1.pkcs.EncryptedKeyInfo;
import app.protocol.ProtectionConfig;

import certificate.CertificateHolder;

import com.d.a.a.exception.CertProcessingException;
import com.quaberex.cmp.client.crypto.Digester;
import com.quaberex.cmp.client.util.PluginLoader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;

import javax.crypto.Cipher;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.crmf.AttributeTypeAndValue;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public final class CertificateRequestBuilder {

    static {

        // Runs once when the class is initialized. A rejected string throws
        // IllegalArgumentException there, which the JVM reports as ExceptionInInitializerError.
        if(!checkOid("1.3.6.1.5.5.7.5.2.1"))
            throw new IllegalArgumentException("string " + "1.3.6.1.5.5.7.5.2.1" + " not an OID");


        if(!checkOid("1.3.6.1.5.5.7.5.2.2"))
            throw new IllegalArgumentException("string " + "1.3.6.1.5.5.7.5.2.2" + " not an OID");

    }

    /**
     * Grows by one entry per successful requestCertificate call. Nothing here clears it, so
     * repeated calls on one instance accumulate entries.
     */
    public final ASN1EncodableVector oidList = new ASN1EncodableVector();


    /**
     * Content type given to every entry this class adds to oidList.
     */
    public static final ASN1ObjectIdentifier signedDataOid  = new ASN1ObjectIdentifier("1.2.410.200004.10.1.1.2");
    public static final ASN1ObjectIdentifier envelopeOid = new ASN1ObjectIdentifier("1.2.410.200004.10.1.2");


    public void requestCertificate(final ProtectionConfig protectionConfig, CertificateHolder certificateHolder, String farmKey)
            throws IOException, CertProcessingException {


        // A new random salt is made per call. The same array is handed to protectionConfig and
        // embedded twice below, so the caller sees exactly the value that was encrypted.
        byte[] salt = new byte[20];
        new SecureRandom().nextBytes(salt);

        protectionConfig.salt=salt;

        final DERUTF8String hsmUTF8String =  new DERUTF8String(farmKey);
        // Zero pad bits, so all 160 salt bits count.
        DERBitString hsmKeyParam = new DERBitString(salt, 0);
        DERSequence hsmKeyValue = new DERSequence(new ASN1Encodable[] {hsmUTF8String, hsmKeyParam});

        // SHA-256 applied twice over the encoded value
        Digester messageDigest = new Digester("SHA-256");
        messageDigest.update(hsmKeyValue.getEncoded());
        byte[] digest = messageDigest.digest();
        // The reset is needed so the second round hashes only the 32-byte first digest. The final
        // value is SHA-256(SHA-256(DER{farmKey, salt})).
        messageDigest.reset();
        messageDigest.update(digest);
        digest = messageDigest.digest();

        AlgorithmIdentifier algorithmIdentifier = new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256);
        DEROctetString hashValue = new DEROctetString(digest);
        DERSequence hashInfo = new DERSequence(new ASN1Encodable[] {algorithmIdentifier, hashValue});
        DERBitString hashSaltParam = new DERBitString(salt, 0);
        // The layout is {{sha256 id, 32-byte hash}, salt bits}. Its DER encoding is the plaintext
        // for the cipher, so with the PKCS#1 ciphers it must fit within the modulus size minus 11
        // bytes.
        DERSequence signedData = new DERSequence(new ASN1Encodable[] {hashInfo, hashSaltParam});


        Cipher cipher = null;


            // A null type throws NullPointerException here. NPKI and HSM use a plain RSA cipher;
            // GPKI and BIO get one from the plugin loader with a class name.
            try {
                if(certificateHolder.getType().equals("NPKI")){
                    cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

                }else if(certificateHolder.getType().equals("HSM")){
                    cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

                }else if(certificateHolder.getType().equals("GPKI")){

                    cipher=(Cipher) PluginLoader.createInstance("com.sg.openews.api.crypto.impl.GPKIRsaCipher","RSA");
                }else if(certificateHolder.getType().equals("BIO")){

                    cipher=(Cipher) PluginLoader.createInstance("com.sg.openews.api.crypto.impl.BIORsaCipher","RSA");
                }
            } catch (GeneralSecurityException e) {
                throw new CertProcessingException(e);
            }


        // Any type other than the four listed leaves cipher null. That case ends here with
        // IllegalStateException rather than CertProcessingException.
        if(cipher == null)
            throw new IllegalStateException("not supported key type: "+certificateHolder.getType());


            try {

                // Encrypts to the public key of the holder's own certificate. Init failures are
                // rethrown as CertProcessingException.
                cipher.init(Cipher.ENCRYPT_MODE, CertificateFactory.getInstance("X.509")
                        .generateCertificate(new ByteArrayInputStream(certificateHolder.getEncoded())).getPublicKey());
            } catch (GeneralSecurityException e) {

                throw new CertProcessingException("sg.cipher.encryptInitFail", e);
            }

        // The whole encoding is encrypted in one doFinal call. With RSA/ECB/PKCS1Padding, the
        // output length equals the key's modulus length in bytes.
        byte[] in = signedData.getEncoded();
        byte[] bytes;
        try {
            bytes = cipher.doFinal(in, 0, in.length);
        } catch (GeneralSecurityException e) {
            throw new CertProcessingException(e);
        }



        // These describe the block: SHA-256 as the digest, rsaEncryption as the algorithm, and the
        // issuer and serial of the same certificate whose key was used above.
        AlgorithmIdentifier digestAlgorithm = new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256);
        AlgorithmIdentifier signatureAlgorithm= new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption);
        X500Name issuer = new X500Name(certificateHolder.getIssuer());
        ASN1Integer serialNumber = new ASN1Integer(certificateHolder.getX509Certificate().getSerialNumber());
        DERSequence signedInfo = new DERSequence(new ASN1Encodable[] {issuer, serialNumber});
        DEROctetString signature =  new DEROctetString(bytes);
        EncryptedKeyInfo oidData = new EncryptedKeyInfo();
        // A null version means tag [0] is left out, so the encoded sequence starts at tag [1].
        oidData.version = null;
        oidData.hashAlgorithm = digestAlgorithm;
        oidData.signatureAlgorithm = signatureAlgorithm;
        oidData.attributes = signedInfo;
        oidData.payload = signature;

        ASN1ObjectIdentifier contentType = signedDataOid;
        AttributeTypeAndValue content = new AttributeTypeAndValue(contentType, oidData);

        // The entry is appended only after every earlier step has succeeded, so an exception
        // thrown above leaves oidList unchanged.
        oidList.add(content);

    }

    /**
     * Returns isIdentifier's result unchanged.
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
        // The shortest accepted form has three characters, such as "1.2". Index 1 must be a dot,
        // so the first arc is a single digit.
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
        // The scan runs right to left down to index 2. periodAllowed turns true only after a
        // digit, so an empty arc or a trailing dot fails. Example "1.3.6": '6' sets it, '.' clears
        // it, '3' sets it, the loop ends, and the method returns true.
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

        // This is false only when index 2 is a dot, as in "1..5", because the loop then ends right
        // after clearing the flag.
        return periodAllowed;
    }




}
