/*
 * Assembles a base-sign command for the trusted authenticator from six values that subclasses
 * supply, then runs it. A subclass's execute calls executeBaseSignCommand, which builds the
 * command through createTlvBaseSignCommand. That builder pulls every value from the abstract
 * getters, so a check failing inside any getter surfaces as an exception from this call chain.
 */
package com.samsung.android.authfw.pass.signature;

import com.samsung.android.authfw.pass.common.PolicyScheme;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.trustzone.tlv.TlvAccessToken;
import com.samsung.android.authfw.trustzone.tlv.TlvAttestKeyKeyHandle;
import com.samsung.android.authfw.trustzone.tlv.TlvAuthVerifyToken;
import com.samsung.android.authfw.trustzone.tlv.TlvBaseSignCommand;
import com.samsung.android.authfw.trustzone.tlv.TlvBaseSignResponse;
import com.samsung.android.authfw.trustzone.tlv.TlvKeyPolicy;
import com.samsung.android.authfw.trustzone.tlv.TlvNonce;
import com.samsung.android.authfw.trustzone.tlv.TlvPlainData;
import com.samsung.android.authfw.tz.TrustedAuthenticator;
import com.google.common.base.Preconditions;

abstract class AbstractSign {

    public abstract byte[] execute();

    public abstract byte[] getAccessToken();

    public abstract byte[] getAttestationKeyHandle();

    public abstract byte[] getAuthVerifyToken();

    public abstract byte[] getNonce();

    public abstract byte[] getPlainData();

    public abstract PolicyScheme getPolicyScheme();

    public abstract String getTag();

    /**
     * Each getter runs once, in argument order: nonce first, plain data last. The policy scheme
     * contributes its policy value to the key policy TLV.
     */
    public TlvBaseSignCommand createTlvBaseSignCommand() {
        return TlvBaseSignCommand.newBuilder(TlvNonce.newBuilder(getNonce()).build(),
                TlvAuthVerifyToken.newBuilder(getAuthVerifyToken()).build(),
                TlvKeyPolicy.newBuilder(getPolicyScheme().getPolicy()).build(),
                TlvAccessToken.newBuilder(getAccessToken()).build(),
                TlvAttestKeyKeyHandle.newBuilder(getAttestationKeyHandle()).build(),
                TlvPlainData.newBuilder(getPlainData()).build()).build();
    }

    /**
     * Any status other than OK becomes IllegalStateException, so a response is returned only when
     * it carries an OK status.
     */
    public TlvBaseSignResponse executeBaseSignCommand() {
        PSLog.i(getTag(), "ebs start");
        TlvBaseSignResponse tbsr = new TlvBaseSignResponse(TrustedAuthenticator.execute(createTlvBaseSignCommand()));
        Preconditions.checkState(TrustedAuthenticator.isStatusOk(tbsr.getTlvStatusCode()));
        return tbsr;
    }
}
