/*
 * Base for attestation statement encoders: it stores a required format identifier, rejecting null
 * at construction, and leaves the CBOR body to each subclass's addCbor.
 */
package com.samsung.android.authfw.fido2.domain.authenticator.message;

import kotlin.jvm.internal.Intrinsics;

public abstract class AttestationStatementFormat extends CborGenerator {
    private final AttestationStatementFormatIdentifier fmt;

    public AttestationStatementFormat(AttestationStatementFormatIdentifier attestationStatementFormatIdentifier) {
        Intrinsics.checkNotNullParameter(attestationStatementFormatIdentifier, "fmt");
        this.fmt = attestationStatementFormatIdentifier;
    }

    public final AttestationStatementFormatIdentifier getFmt() {
        return this.fmt;
    }
}
