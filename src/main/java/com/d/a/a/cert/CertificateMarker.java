/*
 * Empty tagging interface; NpkiMarker is its implementation here.
 */
package com.d.a.a.cert;

public interface CertificateMarker {
	
}
