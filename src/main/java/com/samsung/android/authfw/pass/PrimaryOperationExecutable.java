/*
 * Connects one integer index to one PassOperation handler, so a single Executable type can stand
 * for any of thirty operations. The index is fixed at construction, so each instance always runs
 * the same handler. For example, new PrimaryOperationExecutable(5).execute(context, intent,
 * flowId) calls handleMakeAccountPubKey. The context, intent and flow id are passed through
 * unchanged.
 */
package com.samsung.android.authfw.pass;

import android.content.Context;
import android.content.Intent;

public final class PrimaryOperationExecutable implements PassOperation.Executable {

    /**
     * Read only in execute; values 0 to 28 pick a named case, and every other value falls to the
     * default.
     */
    public final int index;

    public PrimaryOperationExecutable(int index) {
        this.index = index;
    }

    // Dispatches to the PassOperation handler selected by index.
    @Override
    public final void execute(Context context, Intent intent, String flowIdStr) {
        switch (index) {
            case 0:
                PassOperation.handleDecryptPasskey(context, intent, flowIdStr);
                return;
            case 1:
                PassOperation.handleProcessPreBind(context, intent, flowIdStr);
                return;
            case 2:
                PassOperation.handleCreateFidoAuthAuthToken(context, intent, flowIdStr);
                return;
            case 3:
                PassOperation.handleFidoVerifyOperation(context, intent, flowIdStr);
                return;
            case 4:
                PassOperation.handleCreateAuthToken(context, intent, flowIdStr);
                return;
            case 5:
                PassOperation.handleMakeAccountPubKey(context, intent, flowIdStr);
                return;
            // Indexes 6 to 8 each verify an auth token, choosing between the plain,
            // assertion-based and crypto variants.
            case 6:
                PassOperation.handleVerifyAuthAuthToken(context, intent, flowIdStr);
                return;
            case 7:
                PassOperation.handleVerifyAuthAuthTokenWithAssertion(context, intent, flowIdStr);
                return;
            case 8:
                PassOperation.handleVerifyCryptoAuthToken(context, intent, flowIdStr);
                return;
            case 9:
                PassOperation.handleGenerateKeyPair(context, intent, flowIdStr);
                return;
            case 10:
                PassOperation.handleWrapNwData(context, intent, flowIdStr);
                return;
            case 11:
                PassOperation.handleUnwrapNwData(context, intent, flowIdStr);
                return;
            case 12:
                PassOperation.handleSignContinuous(context, intent, flowIdStr);
                return;
            case 13:
                PassOperation.handleSignFull(context, intent, flowIdStr);
                return;
            case 14:
                PassOperation.handleGetRandomNumber(context, intent, flowIdStr);
                return;
            case 15:
                PassOperation.handleSign(context, intent, flowIdStr);
                return;
            case 16:
                PassOperation.handleMakeAccountKeyEncryptionKey(context, intent, flowIdStr);
                return;
            // Indexes 17 to 20 alternate between the single-chunk and list forms, first for
            // encryption and then for decryption.
            case 17:
                PassOperation.handleEncryptChunk(context, intent, flowIdStr);
                return;
            case 18:
                PassOperation.handleEncryptChunkList(context, intent, flowIdStr);
                return;
            case 19:
                PassOperation.handleDecryptChunk(context, intent, flowIdStr);
                return;
            case 20:
                PassOperation.handleDecryptChunkList(context, intent, flowIdStr);
                return;
            case 21:
                PassOperation.handleEnsureCreateDeviceKey(context, intent, flowIdStr);
                return;
            case 22:
                PassOperation.handleCreateRsaKeys(context, intent, flowIdStr);
                return;
            case 23:
                PassOperation.handleRsaSign(context, intent, flowIdStr);
                return;
            case 24:
                PassOperation.handleRsaVerify(context, intent, flowIdStr);
                return;
            case 25:
                PassOperation.handleSetChallenge(context, intent, flowIdStr);
                return;
            case 26:
                PassOperation.handleUpdateNavigationBar(context, intent, flowIdStr);
                return;
            case 27:
                PassOperation.handleAccountSignUp(context, intent, flowIdStr);
                return;
            // Index 28 opens the trusted application, and the default case closes it.
            case 28:
                PassOperation.handleOpenTa(context, intent, flowIdStr);
                return;
            // Every index outside 0 to 28, including negative values, ends up in handleCloseTa, so
            // a wrong index closes the session instead of failing.
            default:
                PassOperation.handleCloseTa(context, intent, flowIdStr);
                return;
        }
    }
}
