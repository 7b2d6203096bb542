package com.samsung.android.authfw.fido2.domain.authenticator.message;

/**
 * Implementations serialize themselves to CBOR bytes; Creator rebuilds an instance from such
 * bytes.
 */
public interface Cborable {
    /****** Nested interface ******/

    public interface Creator<T extends Cborable> {
        /****** Required method ******/

        T fromCbor(byte[] bytes);
    }

    /****** Required method ******/

    byte[] toCbor();
}
