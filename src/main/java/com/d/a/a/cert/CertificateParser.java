/*
 * Turns encoded certificate bytes into a CertificateInfo or throws CertProcessingException.
 */
package com.d.a.a.cert;

import com.d.a.a.exception.CertProcessingException;

public interface CertificateParser {
	CertificateInfo parse(byte[] encoded) throws CertProcessingException;
}
