package com.samsung.android.authfw.fido2.domain.authenticator.message;

import y7.i_2;

public abstract class AttestationStatementFormat extends CborGenerator {
    private final AttestationStatementFormatIdentifier fmt;

    /**
     * The format identifier is fixed at construction; subclasses write the statement body in
     * addCbor.
     */
    public AttestationStatementFormat(AttestationStatementFormatIdentifier attestationStatementFormatIdentifier) {
        i_2.f("fmt", attestationStatementFormatIdentifier);
        this.fmt = attestationStatementFormatIdentifier;
    }

    public final AttestationStatementFormatIdentifier getFmt() {
        return this.fmt;
    }
}
