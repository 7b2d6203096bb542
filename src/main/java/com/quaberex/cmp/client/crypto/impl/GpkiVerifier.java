package com.quaberex.cmp.client.crypto.impl;

/** Verifies with a GPKI certificate, whose key the JCA reads like any other. */
public class GpkiVerifier extends SoftwareVerifier {
    public GpkiVerifier(String algorithm) {
        super(algorithm);
    }
}
