/*
 * Entry point that hands certificate bytes to an AutoCertificateParser, which picks the NPKI or
 * GPKI decoder.
 */
package com.d.a.a.cert;

import com.d.a.a.cert.impl.AutoCertificateParser;
import com.d.a.a.exception.CertProcessingException;

public class CertificateProcessor {

	/**
	 * The constructor is private, so this is the way to get an instance; each call builds a fresh
	 * one.
	 */
	public static CertificateProcessor create(){
		return new CertificateProcessor();
	}
	
	/* **************************************
	 * private members & constructors
	 * */
	
	private final String providerName;
	private final CertificateParser parser;
	
	private CertificateProcessor(){
		this.providerName = "NONE";
		this.parser = new AutoCertificateParser();
	}
	
	public CertificateInfo parse(byte[] x509Certificate) throws CertProcessingException {
		return this.parser.parse(x509Certificate);
	}
	
}
