/*
 * Handles an open-settings request. It resolves the authenticator by the request index and keeps
 * the index and authenticator in fields. When bit 0x10 of the authenticator type in the metadata
 * is set, it sends the authenticator an open-settings TLV command. The authenticator's reply
 * status is only logged. Every path, including the unknown-index and version exits, ends in
 * sendResponse with status 0.
 */
package com.samsung.android.authfw.asm.operation;

import android.content.Context;
import android.os.Handler;
import android.support.v4.media.session.Checks;

import com.samsung.android.authfw.asm.AsmLog;
import com.samsung.android.authfw.asm.authenticator.Authenticator;
import com.samsung.android.authfw.asm.authenticator.AuthenticatorManager;
import com.samsung.android.authfw.asm.authenticator.AuthenticatorMetadata;
import com.sec.android.fido.uaf.message.asm.AsmRequest;
import com.sec.android.fido.uaf.message.internal.tag.cmdtlv.TlvOpenSettingsCommand;
import com.sec.android.fido.uaf.message.internal.tag.cmdtlv.TlvOpenSettingsResponse;
import com.sec.android.fido.uaf.message.internal.tag.tlv.TlvAuthenticatorIndex;

abstract class OpenSettings extends UafAsmOperation {
    private static final String OPEN_SETTINGS_TAG = OpenSettings.class.getSimpleName();
    /**
     * Set at the start of each run and read later in the same run to fetch the metadata.
     */
    private short mAuthenticatorIndex;
    private Authenticator mAuthenticator;

    public OpenSettings(
            final Context context,
            final AsmRequest request,
            final Handler resultHandler,
            String callerPackageName) {
        super(context, request, resultHandler, callerPackageName);
    }

    @Override
    public void run() {
        AsmLog.i(OPEN_SETTINGS_TAG, "[C][6]");
        final AsmRequest request = getRequest();
        final AuthenticatorManager authenticatorManager = getAuthenticatorManager();
        final short authenticatorIndex = request.getAuthenticatorIndex();
        final Authenticator authenticator = authenticatorManager.getAuthenticator(authenticatorIndex);

        // The fields are assigned before the null check, so mAuthenticator is null when the
        // unknown-index exit is taken.
        mAuthenticatorIndex = authenticatorIndex;
        mAuthenticator = authenticator;
        if (authenticator == null) {
            AsmLog.e(OPEN_SETTINGS_TAG, "Can't locate the authenticator for index " + mAuthenticatorIndex);
            sendResponse((short) 0);
            return;
        }

        if (!isValidVersion(authenticator)) {
            AsmLog.e(OPEN_SETTINGS_TAG, "Can't support versions requsted from the client");
            sendResponse((short) 0);
            return;
        }

        boolean hasBuiltInUiforSettings;
        final AuthenticatorMetadata authenticatorMetadata = mAuthenticator.getAuthenticatorMetadata(mAuthenticatorIndex);
        Checks.checkNotNull("authenticatorMetadata is null",authenticatorMetadata);

        // Only bit 0x10 is tested: a type of 0x11 gives true, and 0x01 gives false.
        if((authenticatorMetadata.getAuthenticatorType() & 0x10) != 0) {
            hasBuiltInUiforSettings = true;
        } else {
            hasBuiltInUiforSettings = false;
        }

        AsmLog.v(OPEN_SETTINGS_TAG, "hasBuiltInUiforSettings = " + hasBuiltInUiforSettings);
        if(hasBuiltInUiforSettings == true) {
            // The index is narrowed to a byte for the TLV, so values above 127 wrap; for example
            // 200 becomes -56.
            final TlvOpenSettingsResponse response = authenticator.openSettings(
                    TlvOpenSettingsCommand.newBuilder(TlvAuthenticatorIndex.newBuilder((byte) authenticatorIndex).build())
                            .build());
            // A null reply is only logged and does not change the status that is sent.
            if (response != null) {
                AsmLog.v(OPEN_SETTINGS_TAG, "authenticatorStatusCode = " + response.getTlvStatusCode().getValue());
            } else {
                AsmLog.w(OPEN_SETTINGS_TAG, "response is null");
            }
        }
        sendResponse((short) 0);
    }
}
