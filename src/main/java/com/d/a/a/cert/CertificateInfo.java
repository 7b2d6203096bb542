/*
 * Read-only view of one parsed X.509 certificate, whatever library decoded it.
 */
package com.d.a.a.cert;

import java.security.cert.X509Certificate;

public interface CertificateInfo {
	String getProviderType();
	String getSubjectDn();
	String getIssuerDn();
	String getSerialNumber();
	byte[] getEncoded();
	X509Certificate getX509Certificate();
}
