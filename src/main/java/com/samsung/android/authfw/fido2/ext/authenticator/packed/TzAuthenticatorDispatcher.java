/*
 * Lets one a_2 implementation stand in for any of twenty-four TzAuthenticator steps, chosen by an
 * integer fixed at construction. apply passes the stored b_2 and the incoming element to the
 * selected static step and returns its result unchanged. The steps span credential creation,
 * assertion, user consent and repository checks. The operation code is the only link between a
 * call site and its step, so renumbering cases changes which step every existing dispatcher runs.
 */
package com.samsung.android.authfw.fido2.ext.authenticator.packed;

import filter.a_2;

import x7.b_2;

// Forwards apply() to the TzAuthenticator step selected by operation.
public final class TzAuthenticatorDispatcher implements a_2 {
    public final b_2 function;
    /**
     * Set once in the constructor and never changed, so each instance always runs the same step
     * for every element it receives.
     */
    public final int operation;

    public TzAuthenticatorDispatcher(b_2 function, int i) {
        this.operation = i;
        this.function = function;
    }

    @Override
    public final Object apply(Object obj) {
        // Codes 0 and 1 go to the canCreateNewCredential helpers and codes 2 to 22 each call one
        // TzAuthenticator method; 23 and any value outside 0 to 22, including negatives, reach
        // invokeCanCreateNewCredentialSource.
        switch (this.operation) {
            case 0:
                return TzAuthenticator$canCreateNewCredential$1.mapSource(this.function, obj);
            case 1:
                return TzAuthenticator$canCreateNewCredential$1.mapResult(this.function, obj);
            case 2:
                return TzAuthenticator.invokeGetAssertionRequest(this.function, obj);
            case 3:
                return TzAuthenticator.invokeCanCreateNewCredential(this.function, obj);
            case 4:
                return TzAuthenticator.invokePreCreateCredential(this.function, obj);
            case 5:
                return TzAuthenticator.invokeCreateCredentialStep(this.function, obj);
            case 6:
                return TzAuthenticator.invokeCreateCredentialRequest(this.function, obj);
            case 7:
                return TzAuthenticator.invokeCreateCredential(this.function, obj);
            case 8:
                return TzAuthenticator.invokePostCreateCredentialStep(this.function, obj);
            case 9:
                return TzAuthenticator.invokeInsertPubKeyCredSource(this.function, obj);
            case 10:
                return TzAuthenticator.invokeCanUseRepository(this.function, obj);
            case 11:
                return TzAuthenticator.invokeGetAssertion(this.function, obj);
            case 12:
                return TzAuthenticator.invokePostGetAssertion(this.function, obj);
            case 13:
                return TzAuthenticator.invokePostGetAssertionStep(this.function, obj);
            case 14:
                return TzAuthenticator.invokeSetChallenge(this.function, obj);
            case 15:
                return TzAuthenticator.invokeUpdatePubKeyCredSource(this.function, obj);
            case 16:
                return TzAuthenticator.invokeGetAssertionStep(this.function, obj);
            case 17:
                return TzAuthenticator.invokeCanUseAuthenticator(this.function, obj);
            case 18:
                return TzAuthenticator.invokeUserConsentStep(this.function, obj);
            case 19:
                return TzAuthenticator.invokeBiometricAuthenticate(this.function, obj);
            case 20:
                return TzAuthenticator.invokeObtainUserConsentSource(this.function, obj);
            case 21:
                return TzAuthenticator.invokePreGetAssertion(this.function, obj);
            case 22:
                return TzAuthenticator.invokePreStepBeforeGetAssertion(this.function, obj);
            default:
                return TzAuthenticator.invokeCanCreateNewCredentialSource(this.function, obj);
        }
    }
}
