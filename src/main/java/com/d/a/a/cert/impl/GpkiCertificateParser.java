/*
 * Wraps GpkiCertificate construction so decode failures surface as CertProcessingException.
 */
package com.d.a.a.cert.impl;

import com.d.a.a.cert.CertificateInfo;
import com.d.a.a.cert.CertificateParser;
import com.d.a.a.exception.CertDecodeException;
import com.d.a.a.exception.CertProcessingException;

public class GpkiCertificateParser implements CertificateParser {
	
	@Override
	public CertificateInfo parse(byte[] x509Certificate)
			throws CertProcessingException {
		try {
			return new GpkiCertificate(x509Certificate);
		} catch(CertDecodeException e){
			// Keeps the decode error's message and the error itself as cause.
			throw new CertProcessingException(e.getMessage(), e);
		}
	}

}
