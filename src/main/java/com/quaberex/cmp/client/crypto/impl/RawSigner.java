package com.quaberex.cmp.client.crypto.impl;

/** Signs with a RAW key (a JCA private key held as it is). */
public class RawSigner extends SoftwareSigner {
    public RawSigner(String algorithm) {
        super(algorithm);
    }
}
