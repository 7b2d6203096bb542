/*
 * Runs a FIDO UAF authenticate round trip that can carry one of two extension payloads. run checks
 * the pending UAF request, builds an extension input chosen by the operation's process code, and
 * hands everything to UafClient. completeClientProcess parses the client's response, pulls the
 * first matching extension out of the signed assertion and keeps it in a field;
 * completeServerResponse consumes that field once the server's status passes. The two token fields
 * are the only state shared between these stages, so the client step has to finish before the
 * server step for a token to reach the operation.
 */
package com.samsung.android.authfw.pass.Operation.authenticate.process;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;
import com.samsung.android.authfw.client.sdk.ServerResponse;
import com.samsung.android.authfw.client.sdk.UafClient;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.Operation.authenticate.OperationCallback;
import com.samsung.android.authfw.pass.Operation.authenticate.operation.Operation;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.common.KeyScheme;
import com.samsung.android.authfw.pass.common.PolicyScheme;
import com.samsung.android.authfw.pass.common.args.AdditionalData;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FidoAuthenticate extends FidoProcess {
    private static final int FIDO_AUTHENTICATE = 1;
    private final String TAG = FidoAuthenticate.class.getSimpleName();
    /**
     * Whole encoded extension found in the client response; handed to the operation and cleared
     * once the server accepts.
     */
    private byte[] mAuthAuthToken = null;
    /**
     * Only the data part of the matching extension; it is wrapped into a new TLV in
     * completeServerResponse.
     */
    private byte[] mCryptoAuthToken = null;

    public FidoAuthenticate(Context context, Operation operate, OperationCallback callback) {
        super(context, operate, callback);
    }

    /**
     * Decodes intent extra "message" as a UafMessage, then its protocol message as an
     * AuthenticationResponseList, and reads only the first assertion of the first response. A
     * parse failure in either JSON layer sends 255 and stops; any other exception, such as an
     * empty list or bad base64, is only logged and the response is still forwarded.
     */
    @Override
    void completeClientProcess(Intent intent) {
        AuthenticationResponseList authList;
        PSLog.v(getTag(), "completeClientProcess()");
        try {
            String rawMessage = intent.getStringExtra("message");
            UafMessage msg = null;
            try {
                msg = UafMessage.fromJson(rawMessage);
            } catch (IllegalStateException e) {
                PSLog.e(this.TAG, "UafMessage.fromJson(message=" + rawMessage + ") occurred IllegalStateException.");
                sendErrorCode(255);
                return;
            } catch (IllegalArgumentException e) {
                PSLog.e(this.TAG, "UafMessage.fromJson(message=" + rawMessage + ") occurred IllegalStateException.");
                sendErrorCode(255);
                return;
            }
            String protMessage = msg.getUafProtocolMessage();
            try {
                authList = AuthenticationResponseList.fromJson(protMessage);
            } catch (IllegalStateException e) {
                PSLog.e(this.TAG, "AuthenticationResponseList.fromJson(protocolMessage=" + protMessage + ") occurred IllegalStateException.");
                sendErrorCode(255);
                return;
            } catch (IllegalArgumentException e) {
                PSLog.e(this.TAG, "AuthenticationResponseList.fromJson(protocolMessage=" + protMessage + ") occurred IllegalStateException.");
                sendErrorCode(255);
                return;
            }
            String assertion = authList.getAuthenticationResponseList().get(0).getAuthSignAssertionList().get(0).getAssertion();
            // The assertion is unpadded base64url; its decoded bytes are parsed as a TLV auth
            // assertion to reach the signed data and its extensions.
            TlvSignedData tlvSigneData = new TlvAuthAssertion(BaseEncoding.base64Url().omitPadding().decode(assertion)).getTlvSignedData();
            if (tlvSigneData == null) {
                PSLog.e(this.TAG, "tlvSignedData is null");
                sendErrorCode(255);
                return;
            }
            List<TlvExtension> tlvExtensions = tlvSigneData.getTlvExtensionList();
            if (tlvExtensions == null) {
                PSLog.e(this.TAG, "tlvExtensions is null");
                sendErrorCode(255);
                return;
            }
            // Cleared before scanning so a token stored by an earlier pass is not reused for this
            // response.
            this.mAuthAuthToken = null;
            this.mCryptoAuthToken = null;
            Iterator it = tlvExtensions.iterator();
            while (it.hasNext()) {
                TlvExtension extension = (TlvExtension) it.next();
                String tlvName = new String(extension.getTlvExtensionId().getId());
                // The scan stops at the first extension with either id, so at most one of the two
                // tokens is set per response.
                if (tlvName.equals("SEC_EXT_PASS_AAT")) {
                    // For AAT the full encoded TLV is kept, not only its data as with CAT.
                    this.mAuthAuthToken = extension.encode();
                    PSLog.v(getTag(), "found aat");
                    break;
                } else if (tlvName.equals("SEC_EXT_PASS_CAT")) {
                    this.mCryptoAuthToken = extension.getTlvExtensionData().getData();
                    PSLog.v(getTag(), "found cat");
                    break;
                }
            }
        } catch (Exception e) {
            PSLog.v(getTag(), "Not found cat : " + e.getMessage());
        }
        // Throws IllegalArgumentException, ending the method before the response is sent, when the
        // verification type is not an AuthenticatorType value.
        Preconditions.checkArgument(AuthenticatorType.contains(getOperation().getVerificationType()));
        sendUafResponse("Auth", intent, getOperation().getVerificationType());
    }

    /**
     * Accepts only response id 2 and a status that checkFidoResponse maps to 0; otherwise it sends
     * that error code. Past that point token failures are only logged and 0 is always sent.
     */
    @Override
    void completeServerResponse(int responseId, String serverResponse, Intent intent) {
        if (2 != responseId) {
            PSLog.e(this.TAG, "invalid type");
            sendErrorCode(255);
            return;
        }
        ServerResponse response = UafClient.getServerResponse("Auth", intent, serverResponse, getContext());
        if (response == null) {
            PSLog.e(this.TAG, "ServerResponse is wrong");
            sendErrorCode(255);
            return;
        }
        PSLog.v(this.TAG, response.toString());
        int result = checkFidoResponse(response.getStatusCode());
        if (result != 0) {
            sendErrorCode(result);
            return;
        }
        try {
            // AAT is checked first and CAT only when no AAT is held; the AAT field is cleared
            // after use so a later server response cannot hand it over again.
            if (this.mAuthAuthToken != null && this.mAuthAuthToken.length > 0) {
                getOperation().setFidoAuthAuthToken(this.mAuthAuthToken);
                this.mAuthAuthToken = null;
                // The server's post data is decoded as standard padded base64, unlike the
                // base64url assertion, and stored as the AAT signature.
                getOperation().setFidoAuthAuthTokenSignature(BaseEncoding.base64().decode(response.getPostData()));
            } else if (this.mCryptoAuthToken != null && this.mCryptoAuthToken.length > 0) {
                // Wrap the crypto auth token and a fixed text entry into one extension TLV
                String os = "Not supported yet";
                // Little-endian layout: a 2-byte outer tag and 2-byte length, then two entries
                // each with a 2-byte tag, 2-byte length and value. Example: a 32-byte token and
                // the 17-byte text give an outer length of 8 + 32 + 17 = 57 and a buffer of 12 +
                // 32 + 17 = 61 bytes.
                ByteBuffer buff = ByteBuffer.allocate(12 + this.mCryptoAuthToken.length + os.getBytes(Charset.forName("UTF-8")).length);
                buff.order(ByteOrder.LITTLE_ENDIAN);
                buff.putShort((short) 14611);
                buff.putShort((short) (8 + this.mCryptoAuthToken.length + os.getBytes(Charset.forName("UTF-8")).length));
                buff.putShort((short) 10514);
                buff.putShort((short) this.mCryptoAuthToken.length);
                buff.put(this.mCryptoAuthToken);
                buff.putShort((short) 10510);
                buff.putShort((short) os.getBytes(Charset.forName("UTF-8")).length);
                buff.put(os.getBytes(Charset.forName("UTF-8")));
                // Every byte of the buffer is written, so copying up to position yields the whole
                // array.
                verifyCryptoAuthToken(Arrays.copyOfRange(buff.array(), 0, buff.position()));
            }
        } catch (Exception e) {
            PSLog.e(getTag(), "processing cvt / aat failed : " + e.getMessage());
        }
        sendErrorCode(0);
    }

    @Override
    protected String getTag() {
        return this.TAG;
    }

    /**
     * Needs a non-null UAF request and request string, otherwise sends 255. Process codes 35, 33
     * and 37 add an AAT input, 19 adds a CAT input, and any other code sends the request with no
     * additional info.
     */
    @Override
    public void run() {
        if (getOperation().getReturnUafRequest() == null) {
            PSLog.e(getTag(), "ReturnUafRequest is null");
            sendErrorCode(255);
            return;
        }
        String fidoMsg = getOperation().getReturnUafRequest().getUafRequest();
        if (fidoMsg == null) {
            PSLog.e(getTag(), "getUafRequest is null");
            sendErrorCode(255);
            return;
        }
        PSLog.v(this.TAG, "uafRequest : " + fidoMsg);
        PSLog.i(getTag(), "[2][1]");
        Map<String, String> additionalInfo = null;
        int opCode = getOperation().getProcessCode();
        if (35 == opCode || 33 == opCode || 37 == opCode) {
            PSLog.v(this.TAG, "For AAT : opCode = 0x" + Integer.toHexString(opCode));
            // SHA-256 digest of the event ids followed by the policy value
            ByteBuffer buffer = ByteBuffer.allocate(36);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            byte[] digest = null;
            String eventId = null;
            try {
                // Both event ids must be non-empty; if either check fails, eventId stays null, no
                // digest is made and the request goes out with no AAT input.
                Preconditions.checkArgument(getOperation().getSamsungEventId() != null && getOperation().getSamsungEventId().length() > 0);
                Preconditions.checkArgument(getOperation().getSvcEventId() != null && getOperation().getSvcEventId().length() > 0);
                eventId = getOperation().getSamsungEventId() + getOperation().getSvcEventId();
            } catch (IllegalArgumentException e) {
            }
            if (eventId != null) {
                try {
                    MessageDigest md = MessageDigest.getInstance("SHA-256");
                    md.update(eventId.getBytes(Charset.forName("UTF-8")));
                    digest = md.digest();
                } catch (NoSuchAlgorithmException e) {
                    PSLog.e(getTag(), "NoSuchAlgorithmException : " + e.getMessage());
                }
            }
            // The 36-byte buffer holds the 32-byte SHA-256 digest followed by a 4-byte
            // little-endian policy int, and is sent as unpadded base64url.
            if (digest != null) {
                buffer.put(digest);
                AdditionalData additionalData;
                try {
                    if (getOperation().getAdditionalData() != null && getOperation().getAdditionalData().length() > 0) {
                        additionalData = AdditionalData.fromJson(getOperation().getAdditionalData());
                    } else {
                        additionalData = null;
                    }
                } catch (IllegalArgumentException e) {
                    PSLog.v(this.TAG, "additionalData is invalid");
                    additionalData = null;
                }
                PolicyScheme.Builder policyBuilder = PolicyScheme.newBuilder();
                // The key scheme adjusts the policy only when the additional data parses, passes
                // the operation's isAdditionalDataAllowed check and names a KeyScheme value;
                // otherwise the builder's defaults are used.
                if (additionalData != null && getOperation().isAdditionalDataAllowed(getContext(), additionalData.getAppId())
                        && KeyScheme.contains(additionalData.getKeyScheme())) {
                    int keyScheme = 0;
                    try {
                        keyScheme = Integer.valueOf(additionalData.getKeyScheme());
                    } catch (NumberFormatException e) {
                    }
                    // Example: scheme 3 has both bits, giving continuous type with permissive
                    // mode; scheme 2 gives continuous only; scheme 1 or an unparsable value leaves
                    // the defaults.
                    if ((keyScheme & 2) == 2 && (keyScheme & 1) == 1) {
                        policyBuilder.setKeyTypeContinuous();
                        policyBuilder.setKeyModePermissive();
                    } else if ((keyScheme & 2) == 2) {
                        policyBuilder.setKeyTypeContinuous();
                    }
                }
                int policy = policyBuilder.build().getPolicy();
                PSLog.v(this.TAG, "policy = " + PolicyScheme.stringValueOf(policy));
                buffer.putInt(policy);
                additionalInfo = new HashMap<>();
                additionalInfo.put("SEC_EXT_PASS_AAT", BaseEncoding.base64Url().omitPadding().encode(buffer.array()));
            }
        } else if (19 == opCode) {
            PSLog.v(this.TAG, "For CAT : opCode = 0x" + Integer.toHexString(opCode));
            PackageManager manager = getContext().getPackageManager();
            // checkSignatures returning 0, PackageManager.SIGNATURE_MATCH, means the caller is
            // signed like this process; otherwise no CAT input is added.
            if (manager != null && manager.checkSignatures(getOperation().getCallingUid(), android.os.Process.myUid()) == 0) {
                PSLog.v(this.TAG, "signatures are matched : " + getOperation().getCallingUid() + " and " + android.os.Process.myUid());
                additionalInfo = new HashMap<>();
                // The CAT input is the plain concatenation of the two event ids, not hashed; a
                // null id is inserted by Java as the text null.
                additionalInfo.put("SEC_EXT_PASS_CAT", getOperation().getSamsungEventId() + getOperation().getSvcEventId());
            }
        }
        // The literal 1 equals FIDO_AUTHENTICATE; additionalInfo is null unless one of the
        // branches above filled it, and a false result sends 255.
        boolean result = UafClient.processAuthenticationRequestExWithParameter(getContext(), 1, fidoMsg, getFidoHeaders(), getFidoParams(null), new FidoProcess.FidoClientCallback(), getOperation().getVerificationType(), getOperation().getWrappedData(), additionalInfo);
        PSLog.v(getTag(), "DO_Authenticate result:" + result);
        if (!result) {
            PSLog.e(getTag(), "processRegistrationRequest command failed");
            sendErrorCode(255);
        }
    }
}
