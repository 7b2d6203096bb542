/*
 * Static helper that picks the operation factory for a TLV authenticator info record; at present
 * every record gets a DefaultAuthenticatorInfoOperationFactory.
 */
package com.samsung.android.authfw.asm.authenticator;

import android.content.Context;

import com.samsung.android.authfw.asm.authenticator.basic.DefaultAuthenticatorInfoOperationFactory;
import com.sec.android.fido.uaf.message.internal.tag.tlv.TlvAuthenticatorInfo;

public class AuthenticatorInfoOperationFactories {

    private AuthenticatorInfoOperationFactories() {

        super();

        // Throwing here blocks creation even by reflection.
        throw new AssertionError();
    }

    public static AuthenticatorInfoOperationFactory createFactory(
            final TlvAuthenticatorInfo tlvAuthenticatorInfo, final Context context) {

        // The default factory's constructor takes context first, the reverse of this method's
        // parameter order.
        return new DefaultAuthenticatorInfoOperationFactory(
                context, tlvAuthenticatorInfo
        );
    }
}
