/*
 * Wraps one object and exposes it through three interfaces. Each method casts delegate to the type
 * it needs and passes it, with that method's arguments, to a static helper. Only a method whose
 * cast matches the wrapped object's type can succeed, and the others throw ClassCastException.
 */
package com.samsung.android.authfw.fido2.biometric.prompt;

import com.samsung.android.authfw.fido2.ext.authenticator.operator.AuthenticatorCancelOperator;
import com.samsung.android.authfw.pass.mde.MultiDeviceEnvironmentSupport;
import com.samsung.android.authfw.sdk.pass.message.CreateDataExchangeKeyRequest;
import com.samsung.android.authfw.trustzone.CommandGenerator;

import e7.b_2;

import app.trusted.c_2;

import s6.q_2;

/**
 * Single adapter that forwards to one of several delegate callbacks depending on the interface invoked.
 */
public final class DelegateAdapter implements w6.a_2, q_2, CommandGenerator {
    /**
     * Held as Object because the type it must have depends on which interface method is called.
     */
    public final Object delegate;

    @Override
    public void a(b_2 cancelEmitter) {
        AuthenticatorCancelOperator.setCancelEmitter((AuthenticatorCancelOperator) this.delegate, cancelEmitter);
    }

    @Override
    public Object apply(Object obj) {
        return BiometricPrompt.applyFunction((x7.b_2) this.delegate, obj);
    }

    @Override
    public byte[] getCommand(c_2 authManager, byte[] data) {
        return MultiDeviceEnvironmentSupport.buildCreateDataExchangeKeyCommand((CreateDataExchangeKeyRequest) this.delegate, authManager, data);
    }

    public DelegateAdapter(Object delegate) {
        this.delegate = delegate;
    }
}
