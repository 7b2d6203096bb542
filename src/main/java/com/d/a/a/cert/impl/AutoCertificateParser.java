/*
 * Chooses between the NPKI and GPKI certificate parsers by inspecting the certificate itself.
 * parse first turns PEM text into DER bytes, detectCertType then reads the TBSCertificate with
 * BouncyCastle ASN.1 classes, and selectParser maps the resulting tag to the concrete parser that
 * does the real decoding. No state is kept between calls.
 */
package com.d.a.a.cert.impl;

import com.d.a.a.cert.CertificateInfo;
import com.d.a.a.cert.CertificateParser;
import com.d.a.a.exception.CertProcessingException;
import com.quaberex.sdk.util.codec.Base64;
import com.quaberex.sdk.util.codec.HexEncoder;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

import java.io.IOException;

public class AutoCertificateParser implements CertificateParser {

	/**
	 * Only the exact tags "NPKI" and "GPKI" are accepted; anything else is an
	 * IllegalArgumentException.
	 */
	private CertificateParser selectParser(String certType){
		CertificateParser parser;
		if(certType.equals("NPKI")){
			parser = new NpkiCertificateParser(); 
		}else if(certType.equals("GPKI")){
			parser = new GpkiCertificateParser();
		}else{
			throw new IllegalArgumentException(certType + " KeyFactory not available");
		}
		
		return parser;
	}
	
	/**
	 * Applied to the issuer DN; uppercasing makes the search case-insensitive, e.g.
	 * "CN=Root,ou=gpki,C=KR" contains OU=GPKI and yields GPKI, while a DN with neither marker
	 * yields NPKI.
	 */
	private String detectScheme(String dn){
		if(dn.toUpperCase().indexOf("OU=GPKI") == -1
				&& dn.toUpperCase().indexOf("O=GOVERNMENT OF KOREA") == -1){
			return "NPKI";
		}else
			return "GPKI";
	}
	
	// true when the data does not start with the PEM certificate header
	private boolean isPemEncoded(byte[] x509Certificate){
		byte[] prefix = new byte["-----BEGIN CERTIFICATE-----".length()];
		// Input shorter than the header makes arraycopy throw IndexOutOfBoundsException before any
		// decoding.
		System.arraycopy(x509Certificate, 0, prefix, 0, prefix.length);
		return !(HexEncoder.areEqual(prefix, "-----BEGIN CERTIFICATE-----".getBytes()));
	}
	
	@Override
	public CertificateInfo parse(byte[] x509Certificate)
			throws CertProcessingException {
		if(!isPemEncoded(x509Certificate)){
			// PEM text is read with the platform default charset, cut between the BEGIN and END
			// markers and Base64-decoded, so detection and the chosen parser see DER.
			x509Certificate = Base64.decode(
					HexEncoder.extractBetween(
							HexEncoder.normalize(
									new String(x509Certificate)), 
									"-----BEGIN CERTIFICATE-----", 
									"-----END CERTIFICATE-----"));
		}
		
		try {
			// ASN.1 IOExceptions become CertProcessingException; the IllegalArgumentExceptions
			// from the size check and selectParser pass through unwrapped.
			return selectParser(detectCertType(x509Certificate)).parse(x509Certificate);
		} catch (IOException e) {
			throw new CertProcessingException(e);
		}
	}
	
	String detectCertType(byte[] x509Certificate) throws IOException{
		int offset = 0;
		ASN1Sequence seq = ASN1Sequence.getInstance(ASN1Primitive.fromByteArray(x509Certificate));

        // An X.509 certificate is a SEQUENCE of TBSCertificate, signature algorithm and signature
        // value.
        if (seq.size() != 3)
        {
            throw new IllegalArgumentException("sequence wrong size for a certificate");
        }

        ASN1Sequence ti = ASN1Sequence.getInstance(seq.getObjectAt(0));

        // without the tagged version field every later element moves one place forward
        if (!(ti.getObjectAt(0) instanceof ASN1TaggedObject)){
        	offset     = -1;
        }
        String certType;
        // TBSCertificate lists version, serial, signature algorithm, issuer, validity, subject and
        // subject public key info; with the version present index 6 is the key info and index 3
        // the issuer, without it offset -1 gives 5 and 2. A key algorithm OID matching
        // GpkiCertificate.GPKI_POLICY_OID settles GPKI at once; otherwise the issuer DN decides.
        if(SubjectPublicKeyInfo.getInstance(ti.getObjectAt(5 + offset + 1)).getAlgorithm().getAlgorithm().getId()
        		.equals("1.2.410.200004.1.21")){
        	certType = "GPKI";
        }else{
        	certType = detectScheme(X500Name.getInstance(ti.getObjectAt(3 + offset)).toString());
        }
        return certType;
	}

}
