/*
 * Runs one FIDO UAF authentication in three steps. run adds a SEC_EXT_PASS_AAT or SEC_EXT_PASS_CAT
 * extension, chosen by operation code, and hands the UAF request to UafClient.
 * completeClientProcess then takes either token out of the signed assertion the client returns.
 * After the server accepts, completeServerProcess either stores the AAT and its signature on the
 * present operation or passes the CAT to the trusted application through verifyCryptoAuthToken.
 * The two token fields carry state from the client step to the server step, so
 * completeClientProcess must run first for either token to be used.
 */
package com.samsung.android.authfw.pass.Operation.Authenticate;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;

import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;
import com.samsung.android.a.a.TrustZoneClient;
import com.samsung.android.authfw.client.sdk.ReturnUafRequest;
import com.samsung.android.authfw.client.sdk.ServerResponse;
import com.samsung.android.authfw.client.sdk.UafClient;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.Helper.StorageHelper;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvServerCryptoAuthTokenAssertion;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvVerifyCryptoAuthTokenCommand;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvVerifyCryptoAuthTokenResponse;
import com.samsung.android.authfw.pass.Operation.state.Device;
import com.samsung.android.authfw.pass.common.KeyScheme;
import com.samsung.android.authfw.pass.common.PolicyScheme;
import com.samsung.android.authfw.pass.common.args.AdditionalData;
import com.samsung.android.authfw.pass.common.utils.Encoding;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvAuthAssertion;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvExtension;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvSignedData;
import com.sec.android.fido.uaf.message.protocol.AuthenticationResponse;
import com.sec.android.fido.uaf.message.protocol.AuthenticationResponseList;
import com.sec.android.fido.uaf.message.protocol.AuthenticatorSignAssertion;
import com.sec.android.fido.uaf.message.protocol.UafMessage;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FidoAuthenticate extends FidoOperations {
    public static final String TAG = FidoAuthenticate.class.getSimpleName();
    /**
     * Holds only the data part of a SEC_EXT_PASS_CAT extension found by completeClientProcess; it
     * stays null when no such extension is present.
     */
    private byte[] mCryptoAuthToken = null;
    /**
     * Holds the whole encoded SEC_EXT_PASS_AAT extension TLV, not just its data;
     * completeServerProcess clears it once it is handed to the present operation.
     */
    private byte[] mAuthAuthToken = null;

    public FidoAuthenticate(AuthenticateOperation op) {
        super(op);
    }

    protected String getTag() {
        return TAG;
    }

    /**
     * Builds the optional extension map, then starts the authentication request; a null
     * ReturnUafRequest or null UAF request string ends with error 255 and sends nothing.
     */
    public void run() {
        Map<String, String> mExtensions = null;
        byte[] tzData = this.mPresentOperation.getWrappedData();
        ReturnUafRequest returnUafRequest = this.mPresentOperation.getReturnUafRequest();
        PSLog.d(TAG, "mAuthenticatorType is " + this.mAuthenticatorType);
        if (returnUafRequest == null) {
            PSLog.e(getTag(), "ReturnUafRequest is null");
            sendErrorCode(255);
            return;
        } else if (returnUafRequest.getUafRequest() != null) {
            String uafRequest = returnUafRequest.getUafRequest();
            PSLog.v(TAG, "uafRequest : " + uafRequest);
            PSLog.i(getTag(), "[2][1]");
            int opCode = this.mPresentOperation.getOperationCode();
            // Codes 35, 33 and 37 take the AAT branch and 19 the CAT branch; any other code sends
            // the request with mExtensions still null.
            if (35 == opCode || 33 == opCode || 37 == opCode) {
                PSLog.v(TAG, "For AAT : opCode = 0x" + Integer.toHexString(opCode));
                // 32-byte SHA-256 of the event ids followed by the 4-byte policy
                ByteBuffer bb = ByteBuffer.allocate(36);
                bb.order(ByteOrder.LITTLE_ENDIAN);
                String extData = null;
                try {
                    // If either event id is null or empty, checkArgument throws, extData stays
                    // null and no AAT extension is added, but the request is still sent.
                    Preconditions.checkArgument(this.mPresentOperation.getServerEventId() != null && this.mPresentOperation.getServerEventId().length() > 0);
                    Preconditions.checkArgument(this.mPresentOperation.getSvcEventId() != null && this.mPresentOperation.getSvcEventId().length() > 0);
                    extData = this.mPresentOperation.getServerEventId() + this.mPresentOperation.getSvcEventId();
                } catch (IllegalArgumentException e) {
                }
                byte[] extHash = null;
                if (extData != null) {
                    try {
                        // The SHA-256 digest is exactly 32 bytes, so after bb.put the buffer
                        // position is 32, leaving room for the 4-byte policy.
                        MessageDigest md = MessageDigest.getInstance("SHA-256");
                        md.update(extData.getBytes(Charset.forName("UTF-8")));
                        extHash = md.digest();
                    } catch (NoSuchAlgorithmException e) {
                        PSLog.e(getTag(), "NoSuchAlgorithmException : " + e.getMessage());
                    }
                }
                if (extHash != null) {
                    bb.put(extHash);
                    AdditionalData additionalData = null;
                    try {
                        // Missing, empty or unparsable additional data leaves additionalData null,
                        // which keeps the builder's default policy.
                        if (!(this.mPresentOperation.getAdditionalData() == null || this.mPresentOperation.getAdditionalData().length() <= 0)) {
                            additionalData = AdditionalData.fromJson(this.mPresentOperation.getAdditionalData());
                        }
                    } catch (IllegalArgumentException e) {
                        PSLog.v(TAG, "additionalData is invalid");
                    }
                    PolicyScheme.Builder policyBuilder = PolicyScheme.newBuilder();
                    // Policy bits are set only when the additional data parsed, its app id is
                    // allowed, and KeyScheme recognises its key scheme.
                    if (!(additionalData == null || !this.mPresentOperation.isAdditionalDataAllowed(additionalData.getAppId()) || !KeyScheme.contains(additionalData.getKeyScheme()))) {
                        int keyScheme = 0;
                        try {
                            // A key scheme that is not an integer leaves keyScheme at 0, so no
                            // policy bits are set.
                            keyScheme = Integer.valueOf(additionalData.getKeyScheme()).intValue();
                        } catch (NumberFormatException e) {
                        }
                        // For example, keyScheme 3 has bits 2 and 1 set, giving continuous and
                        // permissive; keyScheme 2 gives continuous only; keyScheme 1 sets nothing.
                        if ((keyScheme & 2) == 2) {
                            if ((keyScheme & 1) == 1) {
                                policyBuilder.setKeyTypeContinuous();
                                policyBuilder.setKeyModePermissive();
                            } else {
                                policyBuilder.setKeyTypeContinuous();
                            }
                        }
                    }
                    PolicyScheme mPolicy = policyBuilder.build();
                    int policy = mPolicy.getPolicy();
                    PSLog.v(TAG, "policy = " + PolicyScheme.stringValueOf(policy));
                    // Written little-endian into bytes 32 to 35, filling the 36-byte buffer
                    // exactly.
                    bb.putInt(policy);
                    mExtensions = new HashMap();
                    // The 36 bytes encode to 48 base64url characters; 36 is a multiple of 3, so no
                    // padding would occur anyway.
                    mExtensions.put("SEC_EXT_PASS_AAT", BaseEncoding.base64Url().omitPadding().encode(bb.array()));
                }
            } else if (19 == opCode) {
                PSLog.v(TAG, "For CAT : opCode = 0x" + Integer.toHexString(opCode));
                PackageManager pm = this.mPresentOperation.getContext().getPackageManager();
                // checkSignatures returns 0 (SIGNATURE_MATCH) only when the calling uid and this
                // process are signed alike; otherwise, or with no PackageManager, no CAT extension
                // is added.
                if (!(pm == null || pm.checkSignatures(this.mPresentOperation.getUid(), Process.myUid()) != 0)) {
                    PSLog.v(TAG, "signatures are matched : " + this.mPresentOperation.getUid() + " and " + Process.myUid());
                    mExtensions = new HashMap();
                    // Unlike the AAT branch, the event ids are sent as plain concatenated text,
                    // not hashed.
                    mExtensions.put("SEC_EXT_PASS_CAT", this.mPresentOperation.getServerEventId() + this.mPresentOperation.getSvcEventId());
                }
            }
            boolean result = UafClient.processAuthenticationRequestwithParameter(this.mContext, 1, uafRequest, this.mConnection.getHeaders(), this.mConnection.getQueries(), this.mResponseCallback, this.mAuthenticatorType, tzData, mExtensions);
            PSLog.v(getTag(), "DO_Authenticate result:" + result);
            // Only a false return is handled here, as error 255.
            if (!result) {
                PSLog.e(getTag(), "processRegistrationRequest command failed");
                sendErrorCode(255);
            }
            return;
        } else {
            PSLog.e(getTag(), "getUafRequest is null");
            sendErrorCode(255);
            return;
        }
    }

    /**
     * Parses the client's result, records at most one token, then forwards the result with
     * sendUafResponse; only the early returns skip that forward.
     */
    protected void completeClientProcess(Intent intentResult) {
        PSLog.v(getTag(), "completeClientProcess()");
        try {
            String message = intentResult.getStringExtra("message");
            UafMessage uafMessage;
            try {
                uafMessage = UafMessage.fromJson(message);
            } catch (IllegalArgumentException | IllegalStateException e) {
                PSLog.e(TAG, "UafMessage.fromJson(message=" + message + ") occurred IllegalStateException.");
                sendErrorCode(255);
                return;
            }
            String protocolMessage = uafMessage.getUafProtocolMessage();
            AuthenticationResponseList authtionRspList;
            try {
                authtionRspList = AuthenticationResponseList.fromJson(protocolMessage);
            } catch (IllegalArgumentException | IllegalStateException e) {
                PSLog.e(TAG, "AuthenticationResponseList.fromJson(protocolMessage=" + protocolMessage + ") occurred IllegalStateException.");
                sendErrorCode(255);
                return;
            }
            // Only the first response and its first assertion are read; an empty list throws and
            // is caught by the outer catch, which logs and still forwards the result.
            String assertion = ((AuthenticatorSignAssertion) ((AuthenticationResponse) authtionRspList.getAuthenticationResponseList().get(0)).getAuthSignAssertionList().get(0)).getAssertion();
            TlvAuthAssertion tlvAuthAssertion = new TlvAuthAssertion(BaseEncoding.base64Url().omitPadding().decode(assertion));
            TlvSignedData tlvSignedData = tlvAuthAssertion.getTlvSignedData();
            if (tlvSignedData == null) {
                PSLog.e(TAG, "tlvSignedData is null");
                sendErrorCode(255);
                return;
            }
            List<TlvExtension> tlvExtensions = tlvSignedData.getTlvExtensionList();
            if (tlvExtensions == null) {
                PSLog.e(TAG, "tlvExtensions is null");
                sendErrorCode(255);
                return;
            }
            // Reset before the scan so tokens from an earlier run are never reused when this
            // assertion carries none.
            this.mAuthAuthToken = null;
            this.mCryptoAuthToken = null;
            // The loop stops at the first AAT or CAT extension, so if both are present only the
            // earlier one in the list is kept.
            for (TlvExtension extension : tlvExtensions) {
                String extId = new String(extension.getTlvExtensionId().getId());
                if (extId.equals("SEC_EXT_PASS_AAT")) {
                    this.mAuthAuthToken = extension.encode();
                    PSLog.v(getTag(), "found aat");
                    break;
                } else if (extId.equals("SEC_EXT_PASS_CAT")) {
                    this.mCryptoAuthToken = extension.getTlvExtensionData().getData();
                    PSLog.v(getTag(), "found cat");
                    break;
                }
            }
        } catch (Exception e) {
            PSLog.v(getTag(), "Not found cat : " + e.getMessage());
        }
        // Reached after any exception in the token scan, so the response is still sent even when
        // no token was extracted.
        sendUafResponse("Auth", intentResult);
    }

    /**
     * Fetches the server's reply; a null reply gives error 255, a failed status check only logs,
     * and a passed check always ends in processResult(0).
     */
    protected void completeServerProcess(String uafResponseData, Intent intent) {
        ServerResponse response = UafClient.getServerResponse("Auth", intent, uafResponseData, this.mContext);
        if (response == null) {
            PSLog.e(TAG, "ServerResponse is wrong");
            sendErrorCode(255);
            return;
        }
        PSLog.v(TAG, response.toString());
        if (checkFidoResponse(response.getStatusCode())) {
            try {
                // The AAT is checked first, so the CAT branch runs only when no AAT was captured.
                if (this.mAuthAuthToken != null && this.mAuthAuthToken.length > 0) {
                    this.mPresentOperation.setFidoAuthAuthToken(this.mAuthAuthToken);
                    this.mAuthAuthToken = null;
                    // The server's post data is decoded with standard base64, not base64url, and
                    // stored as the AAT signature.
                    this.mPresentOperation.setFidoAuthAuthTokenSignature(BaseEncoding.base64().decode(response.getPostData()));
                } else if (this.mCryptoAuthToken != null && this.mCryptoAuthToken.length > 0) {
                    byte[] signature = "Not supported yet".getBytes(Charset.forName("UTF-8"));
                    // Outer tag and length, then the CAT and the placeholder signature as tag-length-value entries
                    ByteBuffer bb = ByteBuffer.allocate(this.mCryptoAuthToken.length + 8 + 2 + 2 + signature.length);
                    bb.order(ByteOrder.LITTLE_ENDIAN);
                    bb.putShort((short) 14611);
                    // The outer length leaves out its own 4-byte tag and length header; with the
                    // example above it is 45, which is 49 minus 4.
                    bb.putShort((short) (this.mCryptoAuthToken.length + 4 + 2 + 2 + signature.length));
                    bb.putShort((short) 10514);
                    bb.putShort((short) this.mCryptoAuthToken.length);
                    bb.put(this.mCryptoAuthToken);
                    bb.putShort((short) 10510);
                    bb.putShort((short) signature.length);
                    bb.put(signature);
                    // The token's outcome is kept only through StorageHelper inside
                    // verifyCryptoAuthToken; the returned code is not read here.
                    verifyCryptoAuthToken(Arrays.copyOfRange(bb.array(), 0, bb.position()));
                }
            } catch (Exception e) {
                PSLog.e(getTag(), "processing cvt / aat failed : " + e.getMessage());
            }
            processResult(0);
            return;
        }
        PSLog.e(TAG, "ServerResponse result fail");
    }

    /**
     * Returns 0 only when the trusted application accepts the assertion and returns a non-empty
     * verify token, which is stored; every other path returns 255.
     */
    public synchronized int verifyCryptoAuthToken(byte[] assertion) {
        int result = 255;
        TrustZoneClient taController = TrustZoneClient.getInstance(this.mContext);
        PSLog.i(TAG, "vcat");
        // Locking on Object.class serialises this method across all instances, not just this one,
        // so two sessions never use the trusted application at once.
        synchronized (Object.class) {
            PSLog.i(TAG, "vcat start");
            if (assertion == null || assertion.length == 0) {
                PSLog.e(TAG, "input data is invalid");
                return result;
            }
            if (!taController.openDrkSession()) {
                PSLog.e(TAG, "DRK is not supported");
                return result;
            }
            // Set while the trusted application is initialized and not yet terminated
            boolean taOpen = false;
            try {
                if (!taController.initializeTa(Device.getTzAppPath())) {
                    PSLog.e(TAG, "TA init failed");
                } else {
                    taOpen = true;
                    byte[] command = TlvVerifyCryptoAuthTokenCommand.newBuilder(new TlvServerCryptoAuthTokenAssertion(assertion)).build().encode();
                    if (command == null || command.length == 0) {
                        PSLog.e(TAG, "getting command failed");
                    } else {
                        byte[] responseData = taController.sendCommand(command);
                        if (responseData == null || responseData.length == 0) {
                            PSLog.e(TAG, "process failed");
                        } else {
                            // The application is terminated before its response is parsed, and
                            // taOpen is cleared so the cleanup below does not terminate it a
                            // second time.
                            boolean terminated = taController.terminateTa();
                            taOpen = false;
                            if (!terminated) {
                                PSLog.e(TAG, "TA terminate failed");
                            }
                            TlvVerifyCryptoAuthTokenResponse response = new TlvVerifyCryptoAuthTokenResponse(responseData);
                            short statusCode = response.getTlvStatusCode().getStatusCode();
                            if (statusCode != 0) {
                                PSLog.e(TAG, "process failed : " + (int) statusCode);
                            } else {
                                byte[] cryptoVerifyToken = response.getTlvCryptoVerifyToken().getCryptoVerifyToken();
                                if (cryptoVerifyToken != null && cryptoVerifyToken.length != 0) {
                                    // Stored base64url-encoded under the key "cvto".
                                    StorageHelper.set("cvto", Encoding.Base64Url.encode(cryptoVerifyToken));
                                    result = 0;
                                } else {
                                    PSLog.e(TAG, "cvto is null");
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                PSLog.e(TAG, "verifyCryptoAuthToken failed : " + e.getMessage());
            }
            // This cleanup runs after any earlier return from the try, including failed command
            // building, an empty response or an exception.
            if (taOpen && !taController.terminateTa()) {
                PSLog.e(TAG, "TA terminate failed");
            }
            return result;
        }
    }
}
