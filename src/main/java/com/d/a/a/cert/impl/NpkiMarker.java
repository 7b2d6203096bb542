/*
 * Empty CertificateMarker type; NpkiCertificate declares a field of it.
 */
package com.d.a.a.cert.impl;

import com.d.a.a.cert.CertificateMarker;

public class NpkiMarker implements CertificateMarker {
}
