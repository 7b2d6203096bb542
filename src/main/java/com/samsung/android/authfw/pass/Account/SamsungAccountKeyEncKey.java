/*
 * Obtains a key encryption key through two server round trips and two TzApp calls, then stores the
 * wrapped result. requestPubKey sends operation 7, and PubCertListener passes the nonce and
 * certificates to doMakePubKey, which has TzApp produce encrypted data, an encrypted key and
 * wrapped data. requestKeyEncryptionKey sends the first two in operation 6. EncryptionKeyListener
 * then passes the returned key and the kept wrapped data to doMakeWrappedKEK, which saves TzApp's
 * wrapped key. Outcomes reach the callback through sendResult: 0 means success, 161 means an empty
 * password, and 255 means any other failure.
 */
package com.samsung.android.authfw.pass.Account;

import android.util.Base64;

import com.google.common.base.Preconditions;
import com.samsung.android.auth.client.AuthServiceClient;
import com.samsung.android.authfw.AuthFwApp;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.common.net.NetworkOperationResponseListener;
import com.samsung.android.authfw.common.tz.CommandGenerator;
import com.samsung.android.authfw.common.tz.TzApp;
import com.samsung.android.authfw.common.utils.XmlParser;
import com.samsung.android.authfw.pass.Helper.KeyStorageHelper;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvCertificate;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvDrkKeyHandle;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvEncryptedData;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvNonce;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvProvisionKekCommand;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvProvisionKekResponse;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvRequestKekCommand;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvRequestKekResponse;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvSaClientHashPassword;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvWrappedData;
import com.samsung.android.authfw.pass.net.NetworkOperations;
import com.samsung.android.authfw.pass.net.SAEncKeyNetworkOperationArgs;

/**
 * Each instance holds only its callback. All instances share one stored key slot through the
 * static saveKEK, loadKEK and removeKEK methods.
 */
final class SamsungAccountKeyEncKey {
    private static final String TAG = "SamsungAccountKeyEncKey";

    /**
     * May be null; sendResult then drops results without reporting them.
     */
    private SAKEKCallback mSAKEKCallback;

    /**
     * Receives the numeric outcome of the chain. The codes used in this class are 0 for success,
     * 161 for an empty password and 255 for every other failure.
     */
    interface SAKEKCallback {
        void listenResult(final int result);
    }

    SamsungAccountKeyEncKey(SAKEKCallback callback) {
        mSAKEKCallback = callback;
    }

    /**
     * Pairs with base64Encode. Both use NO_WRAP, so the encoded text has no line breaks and the
     * text that saveKEK writes decodes back to the same bytes in loadKEK.
     */
    private static byte[] base64Decode(String encoded) {
        return Base64.decode(encoded, Base64.NO_WRAP);
    }

    private static String base64Encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * Runs the first TzApp step. It packs the server nonce, the hashed password and both
     * certificates into a request command. It then checks the response status and its three
     * payloads and forwards the payloads to the server. Any failure sends 255 and stops the chain.
     */
    private void doMakePubKey(final byte[] hashedPassword,
                              final String serverNonceStr,
                              final String publicKeyCertificateStr,
                              final String intermediateCertficiateStr) {
        PSLog.i(TAG, "mpk");

        byte[] encryptedData = null, encryptedKey = null, wrappedData = null;
        try {
            // The nonce string is used as its raw string bytes, while the two certificates below
            // are Base64-decoded first.
            final TlvNonce serverNonce = TlvNonce.newBuilder(serverNonceStr.getBytes()).build();
            final TlvSaClientHashPassword tlvSaClientHashPassword = TlvSaClientHashPassword.newBuilder(hashedPassword).build();
            final TlvCertificate saCertificate = TlvCertificate.newBuilder(Base64.decode(publicKeyCertificateStr, Base64.NO_WRAP)).build();
            final TlvCertificate caCertificate = TlvCertificate.newBuilder(Base64.decode(intermediateCertficiateStr, Base64.NO_WRAP)).build();

            // The command is built inside getCommand because it needs the key handle bytes passed
            // as the second argument. Those bytes are wrapped as a TlvDrkKeyHandle next to the
            // four values captured above.
            CommandGenerator generator = new CommandGenerator() {
                @Override
                public byte[] getCommand(AuthServiceClient chkSM, byte[] drkKeyHandleBytes) {
                    TlvDrkKeyHandle drkKeyHandle = TlvDrkKeyHandle.newBuilder(drkKeyHandleBytes).build();

                    TlvRequestKekCommand rkekCmd = TlvRequestKekCommand.newBuilder(
                            serverNonce, tlvSaClientHashPassword, drkKeyHandle, saCertificate, caCertificate).build();
                    byte[] cmdBytes = rkekCmd.encode();
                    // A failed encode is returned as an empty array instead of null, so the
                    // generator never returns null.
                    if (cmdBytes == null || cmdBytes.length == 0) {
                        PSLog.e(TAG, "getting tlvRequestKekCommand failed");
                        cmdBytes = new byte[0];
                    }
                    return cmdBytes;
                }
            };

            byte[] rspBytes = TzApp.getInstance().execSecurelyWithDrk(generator);

            // An empty response counts as failure. A null response would throw
            // NullPointerException here, which the catch below also turns into 255.
            if (rspBytes.length == 0) {
                throw new Exception("execSecurelyWithDrk() failed");
            }

            TlvRequestKekResponse rkekRsp = new TlvRequestKekResponse(rspBytes);
            // Status 0 means success; any other value, positive or negative, aborts the chain with
            // 255.
            short status = rkekRsp.getTlvStatusCode().getStatusCode();
            if (status != 0) {
                throw new Exception("process failed : " + status);
            }

            // Each of the three payloads must be present and non-empty. The first one that is
            // missing aborts the chain with its own message.
            encryptedData = rkekRsp.getTlvEncryptedMessage().getEncryptedData();
            if (encryptedData == null || encryptedData.length == 0) {
                throw new Exception("encryptedData is null");
            }

            encryptedKey = rkekRsp.getTlvEncryptedKey().getEncryptedKey();
            if (encryptedKey == null || encryptedKey.length == 0) {
                throw new Exception("encryptedKey is null");
            }

            wrappedData = rkekRsp.getTlvWrappedData().getWrappedData();
            if (wrappedData == null || wrappedData.length == 0) {
                throw new Exception("wrappedData is null");
            }
        } catch (Exception e) {
            // Every exception thrown in the block ends the chain with 255 and returns, so no
            // network request is sent after a failure.
            PSLog.e(TAG, "rkek failed: " + e.getMessage());
            sendResult(255);
            return;
        }

        // This block runs only when the one above succeeded. These checks keep
        // requestKeyEncryptionKey from running with missing data.
        try {
            Preconditions.checkArgument(encryptedData != null && encryptedData.length > 0, "encryptedData is invalid");
            Preconditions.checkArgument(encryptedKey != null && encryptedKey.length > 0, "encryptedKey is invalid");
            Preconditions.checkArgument(wrappedData != null && wrappedData.length > 0, "wrappedData is invalid");
        } catch (Exception e) {
            PSLog.e(TAG, "Exception : " + e.getMessage());
            sendResult(255);
            return;
        }

        // The argument order is encrypted key, encrypted data, wrapped data. Only the first two go
        // to the server; the wrapped data waits in the listener until the reply arrives.
        requestKeyEncryptionKey(encryptedKey, encryptedData, wrappedData);
    }

    /**
     * Runs the second TzApp step. The Base64 encrypted key from the server and the wrapped data
     * from the first step form a provisioning command, and its response carries the wrapped key
     * that is saved.
     */
    private void doMakeWrappedKEK(final String encryptedKey,
                                  final byte[] wrappedData) {
        PSLog.i(TAG, "dmwk");
        byte[] pkekCmdBytes = null;

        TlvEncryptedData tlvEncryptedKey = TlvEncryptedData.newBuilder(Base64.decode(encryptedKey, Base64.NO_WRAP)).build();
        TlvWrappedData tlvWrappedData = TlvWrappedData.newBuilder(wrappedData).build();
        TlvProvisionKekCommand pkekCmd = TlvProvisionKekCommand.newBuilder(tlvEncryptedKey, tlvWrappedData).build();
        pkekCmdBytes = pkekCmd.encode();
        if (pkekCmdBytes == null || pkekCmdBytes.length == 0) {
            PSLog.e(TAG, "getting tlvProvisionKekCommand failed");
            sendResult(255);
            return;
        }

        byte[] pkekRspBytes = null;
        byte[] wrappedKek = null;

        TlvProvisionKekResponse pkekRsp;
        try {
            // This step passes ready-built command bytes to execSecurely instead of a generator,
            // so no key handle is added to the command.
            pkekRspBytes = TzApp.getInstance().execSecurely(pkekCmdBytes);
            if (pkekRspBytes.length == 0) {
                PSLog.e(TAG, "failed to securely tz-execute");
                sendResult(255);
                return;
            }

            pkekRsp = new TlvProvisionKekResponse(pkekRspBytes);

            short status = pkekRsp.getTlvStatusCode().getStatusCode();
            if (status != 0) {
                PSLog.e(TAG, "process failed : " + status);
                sendResult(255);
                return;
            }

            wrappedKek = pkekRsp.getTlvWrappedKek().getWrappedKey();
            if (wrappedKek == null || wrappedKek.length == 0) {
                PSLog.e(TAG, "wrappedKek is null");
                sendResult(255);
                return;
            }
        } catch (Exception e) {
            // This catch sends 255 but does not return. If the exception came before wrappedKek
            // was assigned, the null check below skips both the save and the success result.
            PSLog.e(TAG, "pkek failed: " + e.getMessage());
            sendResult(255);
        }

        if (wrappedKek == null) {
            return;
        }
        // The key is saved before the success code is sent, so a callback that receives 0 can
        // already read it with loadKEK.
        saveKEK(wrappedKek);

        sendResult(0);
    }

    /**
     * Deletes the saved wrapped key under the same storage name that saveKEK and loadKEK use.
     */
    static void removeKEK() {
        KeyStorageHelper.remove(AuthFwApp.getAppContext(), "wrappedKekSaveKey");
        PSLog.v(TAG, " removeKEK");

    }

    /**
     * Reads the Base64 text stored by saveKEK and decodes it back to the wrapped key bytes.
     */
    static byte[] loadKEK() {
        return base64Decode(KeyStorageHelper.get(AuthFwApp.getAppContext(), "wrappedKekSaveKey"));
    }

    /**
     * Stores the wrapped key as single-line Base64 text under the shared storage name.
     */
    private static void saveKEK(final byte[] arr) {
        KeyStorageHelper.set(AuthFwApp.getAppContext(), "wrappedKekSaveKey", base64Encode(arr));
    }

    /**
     * Carries the hashed password from requestPubKey across the network round trip to
     * doMakePubKey.
     */
    private class PubCertListener implements NetworkOperationResponseListener {
        private final byte[] mHashedPassword;

        private PubCertListener(final byte[] hashedPassword) {
            mHashedPassword = hashedPassword;
        }

        public void onError(int error) {
            PSLog.v(TAG, "PubCertListener - onError : " + error);

            PSLog.e(TAG, "pcek fail. : " + error);
            sendResult(255);

        }

        /**
         * All three values are read from the publicKeyCertificateResponseVO element. Only null is
         * rejected, so an empty string still reaches doMakePubKey. The catch also turns any
         * exception that escapes doMakePubKey into 255; doMakePubKey reports its own caught
         * failures.
         */
        public void onResult(String responseXml) {
            PSLog.v(TAG, "PubCertListener - onResult : " + responseXml);

            String serverNonceStr = XmlParser.getItem(responseXml, "publicKeyCertificateResponseVO", "serverNonce");
            String publicKeyCertificateStr = XmlParser.getItem(responseXml, "publicKeyCertificateResponseVO", "publicKeyCertificate");
            String intermediateCertificateStr = XmlParser.getItem(responseXml, "publicKeyCertificateResponseVO", "intermediateCertificate");

            try {
                Preconditions.checkArgument(serverNonceStr != null, "serverNonceStr is invalid");
                Preconditions.checkArgument(publicKeyCertificateStr != null, "publicKeyCertificateStr is invalid");
                Preconditions.checkArgument(intermediateCertificateStr != null, "intermediateCertificateStr is invalid");
                doMakePubKey(mHashedPassword, serverNonceStr, publicKeyCertificateStr, intermediateCertificateStr);
            } catch (Exception e) {
                PSLog.e(TAG, "Exception : " + e.getMessage());
                sendResult(255);
            }
        }
    }

    /**
     * Holds the wrapped data from the first TzApp step, because the server reply supplies only the
     * encrypted key for the second step.
     */
    private class EncryptionKeyListener implements NetworkOperationResponseListener {
        private final byte[] mWrappedData;

        private EncryptionKeyListener(final byte[] wrappedData) {
            mWrappedData = wrappedData;
        }

        public void onError(int error) {
            PSLog.v(TAG, "EncryptionKeyListener - onError : " + error);

            PSLog.e(TAG, "rkek fail. : " + error);
            sendResult(255);
        }

        public void onResult(String responseXml) {
            PSLog.v(TAG, "EncryptionKeyListener - onResult");


            String encryptedKey = XmlParser.getItem(responseXml, "keyEncryptionKeyResponseVO", "encryptedKeyEncryptionKey");
            // Unlike PubCertListener, this check also rejects an empty string.
            if (encryptedKey == null || encryptedKey.isEmpty()) {
                PSLog.e(TAG, "encryptedKeyEncryptionKey is invalid");
                sendResult(255);
                return;
            }

            doMakeWrappedKEK(encryptedKey, mWrappedData);
        }
    }

    private void requestKeyEncryptionKey(final byte[] encryptedKey,
                                         final byte[] encryptedData,
                                         final byte[] wrappedData) {
        // Both byte arrays are sent as single-line Base64 text.
        SAEncKeyNetworkOperationArgs args = SAEncKeyNetworkOperationArgs.newBuilder(
                Base64.encodeToString(encryptedKey, Base64.NO_WRAP),
                Base64.encodeToString(encryptedData, Base64.NO_WRAP)).build();

        // operation type 6: key encryption key request
        NetworkOperations.createOperation(
                AuthFwApp.getAppContext(), 6, new EncryptionKeyListener(wrappedData), args)
                .sendRequest();
    }


    /**
     * Starts the chain. The result arrives later through the callback, never as a return value. A
     * null array throws NullPointerException at the length check instead of reporting 161.
     */
    void requestPubKey(final byte[] hashedPassword) {
        PSLog.i(TAG, "rpk");

        if (hashedPassword.length == 0) {
            PSLog.e(TAG, "hashed password is invalid");
            sendResult(161);
            return;
        }

        // operation type 7: public key certificate request
        NetworkOperations.createOperation(
                AuthFwApp.getAppContext(), 7, new PubCertListener(hashedPassword), new Object())
                .sendRequest();
    }

    /**
     * Every step reports its outcome through this method, so the callback is the single place
     * where results arrive.
     */
    public void sendResult(int result) {
        if (mSAKEKCallback != null) {
            mSAKEKCallback.listenResult(result);
        }
    }
}
