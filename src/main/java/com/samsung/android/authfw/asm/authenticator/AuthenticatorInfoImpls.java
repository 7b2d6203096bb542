/*
 * Static helper that turns a TLV authenticator info record into a DefaultAuthenticatorInfoImpl,
 * built through the operation factory chosen by AuthenticatorInfoOperationFactories.
 */
package com.samsung.android.authfw.asm.authenticator;

import android.content.Context;

import com.samsung.android.authfw.asm.authenticator.basic.DefaultAuthenticatorInfoImpl;
import com.sec.android.fido.uaf.message.internal.tag.tlv.TlvAuthenticatorInfo;

public final class AuthenticatorInfoImpls {

    private AuthenticatorInfoImpls() {

        // Throwing here blocks creation even by reflection.
        throw new AssertionError();
    }

    /**
     * Each call builds a new factory and a new info object, so its helpers are never shared
     * between calls.
     */
    public static AuthenticatorInfoImpl create(
            final TlvAuthenticatorInfo tlvAuthenticatorInfo, final Context context) {

        return new DefaultAuthenticatorInfoImpl(
                AuthenticatorInfoOperationFactories.createFactory(
                        tlvAuthenticatorInfo, context
                )
        );
    }
}
