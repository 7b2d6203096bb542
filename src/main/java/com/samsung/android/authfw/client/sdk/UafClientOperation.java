/*
 * Connects an app to an external UAF client. It parses UAF request JSON and rebuilds its
 * additional data with the selection mode, the original server data and optionally the privileged
 * spec, wrapped data, headers or extensions. It then hands the message to Operations, either
 * through an Activity with a request code or through a Context with a ResponseCallback. Result
 * Intents are accepted only from known client components with the expected intent type, and are
 * then wrapped into SendUafResponse JSON. A second path builds a final challenge from the
 * request's appId, server challenge and the caller's signing-key hash, and SHA-256 hashes it. The
 * hash is returned raw, framed into a fixed binary layout, or pushed to a fingerprint service.
 */
package com.samsung.android.authfw.client.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.samsung.android.authfw.client.common.Log;
import com.samsung.android.authfw.client.common.message.AuthenticatorSelectData;
import com.samsung.android.authfw.client.common.message.UafMessageAdditionalDataEx;
import com.samsung.android.authfw.client.sdk.operation.Operations;
import com.samsung.android.authfw.client.sdk.operation.ResponseCallback;
import com.samsung.android.sdk.pass.process.SpassFingerprintProcess;
import com.sec.android.fido.uaf.message.protocol.AuthenticationRequest;
import com.sec.android.fido.uaf.message.protocol.AuthenticationRequestList;
import com.sec.android.fido.uaf.message.protocol.ChannelBinding;
import com.sec.android.fido.uaf.message.protocol.FinalChallengeParams;
import com.sec.android.fido.uaf.message.protocol.ProtocolMessage;
import com.sec.android.fido.uaf.message.protocol.RegistrationRequest;
import com.sec.android.fido.uaf.message.protocol.RegistrationRequestList;
import com.sec.android.fido.uaf.message.protocol.UafMessage;
import com.sec.android.fido.uaf.message.transport.GetUafRequest;
import com.sec.android.fido.uaf.message.transport.SendUafResponse;

import com.google.common.base.Predicate;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.common.collect.Iterables;

import com.google.common.io.BaseEncoding;

/**
 * Every member is static, so all callers share one set of state; the only value written after
 * class load is mPrivilegedSpec, through setPrivilegedSpec.
 */
public class UafClientOperation {
    private static final String TAG = UafClientOperation.class.getSimpleName();

    private static final String sAuthFwPackageName = "com.samsung.android.authfw";
    private static final String sClientActivityName = ".client.OxygenActivity";
    private static final String sClientServiceName = ".client.OxygenUafService";
    /**
     * Component names of the current client package; checkComponentName compares result Intents
     * against their toString() form, which is ComponentInfo{package/class}.
     */
    private static ComponentName sClientActivityComponentName = new ComponentName(sAuthFwPackageName, sAuthFwPackageName + sClientActivityName);
    private static ComponentName sClientServiceComponentName = new ComponentName(sAuthFwPackageName, sAuthFwPackageName + sClientServiceName);

    /**
     * The older client package is accepted as well, so results from either installation pass
     * checkComponentName.
     */
    private static final String sOldClientPackageName = "com.sec.android.fido.uaf.client";
    private static final String sOldClientActivityName = ".OxygenActivity";
    private static final String sOldClientServiceName = ".OxygenUafService";
    private static ComponentName sOldClientActivityComponentName = new ComponentName(sOldClientPackageName, sOldClientPackageName + sOldClientActivityName);
    private static ComponentName sOldClientServiceComponentName = new ComponentName(sOldClientPackageName, sOldClientPackageName + sOldClientServiceName);


    /**
     * Selector strings compared with authSelectorType in setReturnUafRequestEx; the comparison is
     * exact and case-sensitive, so "fingerprint" in lower case matches none of them.
     */
    static final String FINGERPRINT_OR_IRIS = "Fingerprint|Iris";
    static final String FACEPRINT = "Faceprint";
    static final String FINGERPRINT = "Fingerprint";
    static final String IRIS = "Iris";
    static final String NONE = "None";

    /**
     * Process-wide value shared by every Ex and WithParameter request builder, with no
     * synchronization; it stays null until setPrivilegedSpec is called, and the builders then
     * receive null as local challenge data.
     */
    private static String mPrivilegedSpec = null;

    /**
     * Parses the server's JSON reply and, for any operation other than "Auth", reports its status
     * code back to the client together with the UAF message carried in the result Intent. Returns
     * null when the reply cannot be parsed or when that notification does not execute; a missing
     * or malformed message extra is only logged and the parsed reply is still returned.
     */
    static public ServerResponse getServerResponse(String operation, Intent data, String serverResponse, Activity activity) {
        ServerResponse ret;

        try {
            // Parsing errors are caught so a malformed reply becomes null instead of an exception.
            ret = new ServerResponse(com.sec.android.fido.uaf.message.transport.ServerResponse.fromJson(serverResponse));
        } catch (IllegalArgumentException | IllegalStateException e) {
            Log.w(TAG, "ServerResponse.fromJson(" + serverResponse + ") is failed", e);
            ret = null;
        }

        // Auth results are not notified here; "Reg" and every other operation string go through
        // the notify step.
        if (!operation.equals("Auth")) {
            try {
                // The client's result Intent carries the UAF message JSON in the "message" extra.
                UafMessage uafMessage = UafMessage.fromJson(data.getStringExtra("message"));

                // Notification is skipped when the reply failed to parse, because there is then no
                // status code to send.
                if (ret != null && !Operations.newNotifyUafResult(activity, ret.getStatusCode(), uafMessage).execute())
                    return null;
            } catch (IllegalArgumentException | IllegalStateException | NullPointerException e) {
                android.util.Log.w(TAG, "UafMessage.fromJson(" + data.getStringExtra("message") + ") is failed", e);
            }
        }

        return ret;
    }


    /**
     * Activity variant. The request's own additionalData string is kept as server challenge data,
     * and the selector type is added beside it. The message is then rebuilt and launched with
     * requestCode. Returns false on a null activity or any caught build failure, otherwise
     * whatever the launched operation's execute reports.
     */
    public static boolean processUafRequest(Activity activity, int requestCode, String uafRequest, String authSelectorType) {
        Log.v(TAG, "processUafRequest");

        if (activity == null) {
            Log.w(TAG, "activity is null");
            return false;
        }

        UafMessage uafMessage;
        UafMessageAdditionalDataEx uafMessageAdditionalDataEx;

        try {

            // Only IllegalArgumentException and IllegalStateException from parsing are caught; any
            // other exception reaches the caller.
            uafMessage = UafMessage.fromJson(uafRequest);
            // additionalData may be absent; null is then passed on, not the text "null".
            String additionalDataJson = uafMessage.getAdditionalData() != null ?

                    uafMessage.getAdditionalData().toString() : null;
            // The server's additionalData travels as a string inside the extended structure, so it
            // reaches the client unchanged.
            uafMessageAdditionalDataEx = UafMessageAdditionalDataEx.newBuilder()
                    .setServerChallengeData(additionalDataJson)
                    .setAuthSelectionMode(authSelectorType)
                    .build();

        } catch (IllegalArgumentException | IllegalStateException e) {
            Log.w(TAG, "UafMessage.fromJson(" + uafRequest + ") is failed", e);
            return false;
        }

        try {
            // Only the protocol message survives from the parsed request; its additionalData is
            // replaced by the extended JSON built above.
            uafMessage = UafMessage.newBuilder(uafMessage.getUafProtocolMessage())
                    .setAdditionalData(uafMessageAdditionalDataEx.toJson())
                    .build();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        }

        // Every request sent from this class carries an empty channel binding built with no fields
        // set.
        ChannelBinding channelBinding = ChannelBinding.newBuilder().build();

        return Operations.newProcessUafOperation(activity, uafMessage, channelBinding.toJson())
                .setRequestCode(requestCode)
                .execute();
    }


    /**
     * Like processUafRequest, plus the privileged spec as local challenge data and the caller's
     * wrapped bytes. getPrivilegedSpec is read at this moment, so setPrivilegedSpec must run first
     * for its value to be included.
     */
    public static boolean processUafRequestEx(Activity activity, int requestCode, String uafRequest, String authSelectorType, byte[] wrapping_data) {
        Log.v(TAG, "processUafRequestExtension" + uafRequest);

        if (activity == null) {
            Log.e(TAG, "activity is null");
            return false;
        }

        UafMessage uafMessage;
        UafMessageAdditionalDataEx uafMessageAdditionalDataEx;

        try {
            uafMessage = UafMessage.fromJson(uafRequest);

            String additionalDataJson = uafMessage.getAdditionalData() != null ?
                    uafMessage.getAdditionalData().toString() : null;

            Log.d(TAG, getPrivilegedSpec());
            // Wrapped data is handed to the builder exactly as the caller passed it.
            uafMessageAdditionalDataEx = UafMessageAdditionalDataEx.newBuilder()
                    .setServerChallengeData(additionalDataJson)
                    .setLocalChallangeData(getPrivilegedSpec())
                    .setAuthSelectionMode(authSelectorType)
                    .setWrappedData(wrapping_data)
                    .build();
        } catch (IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
            return false;
        }

        try {
            uafMessage = UafMessage.newBuilder(uafMessage.getUafProtocolMessage())
                    .setAdditionalData(uafMessageAdditionalDataEx.toJson())
                    .build();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        }

        ChannelBinding channelBinding = ChannelBinding.newBuilder().build();

        return Operations.newProcessUafOperation(activity, uafMessage, channelBinding.toJson())
                .setRequestCode(requestCode)
                .execute();

    }


    /**
     * Differs from processUafRequest in taking a full authenticator selection as JSON instead of a
     * mode string; makeUafMessage parses and rebuilds the request and returns null on any failure
     * it catches.
     */
    public static boolean processUafRequestWithJson(Activity activity, int requestCode, String uafRequest, String authenticatorSelectionString) {
        Log.v(TAG, "processUafRequest WithJson");

        if (activity == null) {
            Log.w(TAG, "activity is null");
            return false;
        }

        UafMessage uafMessage = makeUafMessage(uafRequest, authenticatorSelectionString);
        if (uafMessage == null) {
            return false;
        }

        ChannelBinding channelBinding = ChannelBinding.newBuilder().build();

        return Operations.newProcessUafOperation(activity, uafMessage, channelBinding.toJson())
                .setRequestCode(requestCode)
                .execute();
    }

    /**
     * Context overload with the same flow as the Activity version. It parses the reply and, for
     * non-Auth operations, notifies the client of the status code. It returns null only if the
     * reply is unparsable or the notification does not execute.
     */
    static public ServerResponse getServerResponse(String operation, Intent data, String serverResponse, Context context) {
        ServerResponse ret;

        try {
            ret = new ServerResponse(com.sec.android.fido.uaf.message.transport.ServerResponse.fromJson(serverResponse));
        } catch (IllegalArgumentException | IllegalStateException e) {
            Log.w(TAG, "ServerResponse.fromJson(" + serverResponse + ") is failed", e);
            ret = null;
        }

        if (!operation.equals("Auth")) {
            try {
                UafMessage uafMessage = UafMessage.fromJson(data.getStringExtra("message"));

                if (ret != null && !Operations.newNotifyUafResult(context, ret.getStatusCode(), uafMessage).execute())
                    return null;
            } catch (IllegalArgumentException | IllegalStateException | NullPointerException e) {
                android.util.Log.w(TAG, "UafMessage.fromJson(" + data.getStringExtra("message") + ") is failed", e);
            }
        }

        return ret;
    }

    /**
     * Context variant of processUafRequest; callback is handed to the operation together with
     * requestCode, and message handling is identical.
     */
    public static boolean processUafRequest(Context context, int requestCode, String uafRequest, ResponseCallback callback, String authSelectorType) {
        Log.v(TAG, "processUafRequest");

        if (context == null) {
            Log.w(TAG, "context is null");
            return false;
        }

        UafMessage uafMessage;
        UafMessageAdditionalDataEx uafMessageAdditionalDataEx;

        try {
            uafMessage = UafMessage.fromJson(uafRequest);
            String additionalDataJson = uafMessage.getAdditionalData() != null ? uafMessage.getAdditionalData().toString() : null;
            uafMessageAdditionalDataEx = UafMessageAdditionalDataEx.newBuilder().setServerChallengeData(additionalDataJson).setAuthSelectionMode(authSelectorType).build();
        } catch (IllegalArgumentException | IllegalStateException e) {
            Log.w(TAG, "UafMessage.fromJson(" + uafRequest + ") is failed", e);
            return false;
        }

        try {
            uafMessage = UafMessage.newBuilder(uafMessage.getUafProtocolMessage())
                    .setAdditionalData(uafMessageAdditionalDataEx.toJson())
                    .build();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        }

        ChannelBinding channelBinding = ChannelBinding.newBuilder().build();

        return Operations.newProcessUafOperation(context, uafMessage, channelBinding.toJson(), callback)
                .setRequestCode(requestCode)
                .execute();
    }

    /**
     * Context and callback form of processUafRequestEx; it reads the privileged spec twice, once
     * for the debug log and once for the builder.
     */
    public static boolean processUafRequestEx(Context context, int requestCode, String uafRequest, ResponseCallback callback, String authSelectorType, byte[] wrapping_data) {
        Log.v(TAG, "processUafRequestExtension: " + uafRequest);

        if (context == null) {
            Log.e(TAG, "context is null");
            return false;
        }

        UafMessage uafMessage;
        UafMessageAdditionalDataEx uafMessageAdditionalDataEx;

        try {
            uafMessage = UafMessage.fromJson(uafRequest);

            String additionalDataJson = uafMessage.getAdditionalData() != null ?
                    uafMessage.getAdditionalData().toString() : null;

            Log.d(TAG, getPrivilegedSpec());

            uafMessageAdditionalDataEx = UafMessageAdditionalDataEx.newBuilder()
                    .setServerChallengeData(additionalDataJson)
                    .setLocalChallangeData(getPrivilegedSpec())
                    .setAuthSelectionMode(authSelectorType)
                    .setWrappedData(wrapping_data)
                    .build();
        } catch (IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
            return false;
        }

        try {

            uafMessage = UafMessage.newBuilder(uafMessage.getUafProtocolMessage())
                    .setAdditionalData(uafMessageAdditionalDataEx.toJson())
                    .build();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        }

        ChannelBinding channelBinding = ChannelBinding.newBuilder().build();

        return Operations.newProcessUafOperation(context, uafMessage, channelBinding.toJson(), callback)
                .setRequestCode(requestCode)
                .execute();

    }


    /**
     * Context and callback form of processUafRequestWithJson, with the same null-on-failure
     * contract from makeUafMessage.
     */
    public static boolean processUafRequestWithJson(Context context, int requestCode, String uafRequest, ResponseCallback callback, String authenticatorSelectionString) {
        Log.v(TAG, "processUafRequest WithJson");

        if (context == null) {
            Log.w(TAG, "context is null");
            return false;
        }

        UafMessage uafMessage = makeUafMessage(uafRequest, authenticatorSelectionString);
        if (uafMessage == null) {
            return false;
        }

        ChannelBinding channelBinding = ChannelBinding.newBuilder().build();

        return Operations.newProcessUafOperation(context, uafMessage, channelBinding.toJson(), callback)
                .setRequestCode(requestCode)
                .execute();
    }


    /**
     * Accepts a component only if its string equals one of the four known client components in
     * ComponentName.toString() form; matching is exact, so a plain "package/class" string is
     * rejected.
     */
    private static boolean checkComponentName(String componentName) {
        if (componentName == null) {
            Log.e(TAG, "componentName is null");
            return false;
        }

        Log.w(TAG, "componentName : " + componentName);
        // The four candidates are the activity and service of both the current and the older
        // client package.
        return componentName.equals(sClientActivityComponentName.toString())
                || componentName.equals(sClientServiceComponentName.toString())
                || componentName.equals(sOldClientActivityComponentName.toString())
                || componentName.equals(sOldClientServiceComponentName.toString());

    }


    /**
     * Returns the first message whose protocol version equals 1.0, as decided by Version.equals,
     * or null when none matches or the list is empty; later 1.0 entries are never used.
     */
    private static ProtocolMessage chooseMessageAsVersion(List<? extends ProtocolMessage> res) {
        return (ProtocolMessage) Iterables.find(res, new Predicate<ProtocolMessage>() {
            // keeps only messages of protocol version 1.0
            @Override
            public boolean apply(ProtocolMessage protocolMessage) {
                return protocolMessage.getOperationHeader().getUpv()
                        .equals(com.sec.android.fido.uaf.message.common.Version.newBuilder(1, 0).build());
            }
        }, null);
    }

    /**
     * Builds the final challenge text: FinalChallengeParams JSON of appId, server challenge, facet
     * hash and channel binding, encoded as UTF-8 and then as base64url without '=' padding. A null
     * appId or a builder rejection yields null, which callers log as "message 1 is null".
     */
    private static String createFinalChallenge(String appId, String serverChallenge, String signatureSha, ChannelBinding channelBinding) {

        Log.v(TAG, "createFinalChallenge(" + appId + ", " + serverChallenge + ", " + signatureSha + ", " + channelBinding + ") is called");

        if (appId == null) {
            Log.e(TAG, "appID is null");
            return null;
        }

        FinalChallengeParams finalChallengeParams;

        try {
            finalChallengeParams =
                    FinalChallengeParams.newBuilder(appId, serverChallenge, signatureSha, channelBinding).build();

        } catch (IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
            return null;
        }

        // Without padding, n bytes become ceil(4n/3) characters: for example 100 JSON bytes give
        // 134 characters instead of 136.
        return BaseEncoding.base64Url().omitPadding().encode(finalChallengeParams.toJson().getBytes(StandardCharsets.UTF_8));

    }

    /**
     * Returns the 32-byte SHA-256 digest of challenge, or null if the platform has no SHA-256
     * provider; every caller checks for null.
     */
    private static byte[] hash(byte[] challenge) {
        MessageDigest digest;
        byte[] challengeHash = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
            digest.update(challenge);
            challengeHash = digest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return challengeHash;
    }

    /**
     * Pushes the hashed final challenge to the fingerprint side. Returns true at once on devices
     * without the fingerprint feature, and true when AuthServiceVariant accepts the hash.
     * Otherwise it returns the outcome of the SpassFingerprintProcess fallback, where a leading
     * little-endian error code of 0 means success.
     */
    private static boolean fingerprintChallengeSetEx(Context context, String serverChallenge, String appId) {
        // Devices without the feature report success, so callers carry on with the request.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
            Log.w(TAG, "fingerprint not supported");
            return true;
        }

        // Holds the UafClient class lock for the whole exchange, so challenge setting is
        // serialized with any other code that synchronizes on that class object.
        synchronized (UafClient.class) {
            Log.v(TAG, "fingerprintChallengeSetEx enter Serverchallenge " + serverChallenge + "AppId is" + appId);

            ChannelBinding channelBinding = ChannelBinding.newBuilder().build();
            // Takes one element of the caller package's signing hashes; with a single signer that
            // is its only "android:apk-key-hash:" entry.
            String os = getHashOfSignature(context.getPackageManager(),
                    context.getPackageName()).iterator().next();

            // Same derivation as getChallenge and getServerChallenge, so all three produce the
            // same hash for the same request and caller package.
            String message1 = createFinalChallenge(appId, serverChallenge, os, channelBinding);
            if (message1 != null) {
                byte[] message2 = hash(message1.getBytes(StandardCharsets.UTF_8));
                if (message2 == null) {
                    Log.e(TAG, "message 2 is null");
                    return false;
                }

                try {
                    // The auth service path is tried first. A false return falls through to the
                    // fallback below, while IllegalStateException ends the call with false.
                    if (AuthServiceVariant.tryInvokeAuthServiceSetChallenge(context, message2)) {
                        return true;
                    }
                } catch (IllegalStateException e) {
                    Log.e(TAG, "tryInvokeAuthServiceSetChallenge failed");
                    return false;
                }

                SpassFingerprintProcess spassFingerprint = new SpassFingerprintProcess(context);

                // little-endian: 1, hash length, hash
                ByteBuffer challengeBuffer = ByteBuffer.allocate(message2.length + 4);
                // With a 32-byte hash the buffer is 36 bytes: 01 00, then 20 00, then the hash,
                // since both shorts are written low byte first.
                challengeBuffer.order(ByteOrder.LITTLE_ENDIAN);
                challengeBuffer.putShort((short) 0x0001);
                // A SHA-256 hash is 32 bytes, well within the range of a short.
                short len = (short)message2.length;
                challengeBuffer.putShort(len);
                challengeBuffer.put(message2);

                // The position is 36 after the three puts, so the copy covers the whole filled
                // array.
                byte []result = spassFingerprint.process(Arrays.copyOfRange(challengeBuffer.array(), 0, challengeBuffer.position()), "authnr");

                if (result == null) {
                    Log.e(TAG, "result is null");
                    return false;
                }

                // At least two bytes are needed to read the error code short.
                if (result.length < 2) {
                    Log.e(TAG, "result is invalid");
                    return false;
                }

                ByteBuffer buffer = ByteBuffer.wrap(result);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                // Only the first two bytes are inspected; any further bytes in the result are
                // ignored.
                short error_code = buffer.getShort();

                // Any nonzero code, positive or negative, counts as failure.
                if (error_code != 0) {
                    Log.e(TAG, "process failed : " + error_code + len);
                    return false;
                } else {
                    return true;
                }
            } else {
                Log.e(TAG, "message 1 is null");
            }
        }
        return false;
    }


    /**
     * Builds a 108-byte framed challenge for the operation in returnUafRequest. It picks the
     * version 1.0 Reg or Auth request, derives and hashes the final challenge, and lays it out
     * with an authenticator selection block. Returns null on an unparsable request, a missing 1.0
     * entry or a failed hash. Any operation other than "Reg" or "Auth" leaves appId null, so
     * createFinalChallenge and this method both return null.
     */
    public static byte[] getChallenge(Context context, ReturnUafRequest returnUafRequest, boolean isMdl) {
        UafMessage uafMessage;
        try {
            uafMessage = UafMessage.fromJson(returnUafRequest.getUafRequest());
        } catch (IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
            uafMessage = null;
        }

        String appId = null;
        String serverChallenge = null;

        if (uafMessage == null) {
            Log.w(TAG, "uafMessage is null ");
            return null;
        } else {
            if (returnUafRequest.getOperation().equals("Reg")) {
                Log.v(TAG, "getUafRequestExtension operation is Reg");

                // Errors thrown by RegistrationRequestList.fromJson are not caught here and reach
                // the caller; the same holds for the Auth list below.
                RegistrationRequest mRegRequest = (RegistrationRequest) chooseMessageAsVersion(
                        RegistrationRequestList.fromJson(uafMessage.getUafProtocolMessage()).getRegistrationRequestList());

                if (mRegRequest == null) {
                    Log.e(TAG, "mRegRequest is null");
                    return null;
                }

                appId = mRegRequest.getOperationHeader().getAppId();
                serverChallenge = mRegRequest.getServerChallenge();

            } else if (returnUafRequest.getOperation().equals("Auth")) {
                Log.v(TAG, "getUafRequestExtension operation is Auth");

                AuthenticationRequest mAuthRequest = (AuthenticationRequest) chooseMessageAsVersion(
                        AuthenticationRequestList.fromJson(uafMessage.getUafProtocolMessage()).getAuthenticationRequestList());

                if (mAuthRequest == null) {
                    Log.e(TAG, "mAuthRequest is null");
                    return null;
                }

                appId = mAuthRequest.getOperationHeader().getAppId();
                serverChallenge = mAuthRequest.getServerChallenge();
            }

            Log.v(TAG, "generateChallenge enter ServerChallenge " + serverChallenge + "appId is " + appId);
            ChannelBinding channelBinding = ChannelBinding.newBuilder().build();
            String os = getHashOfSignature(context.getPackageManager(),
                    context.getPackageName()).iterator().next();

            String message1 = createFinalChallenge(appId, serverChallenge, os, channelBinding);
            if (message1 != null) {
                byte[] message2 = hash(message1.getBytes(StandardCharsets.UTF_8));
                if (message2 == null) {
                    Log.e(TAG, "message 2 is null");
                    return null;
                }
                // The selection block is 64 bytes: the UTF-8 of "authnr" followed by zeros, unless
                // the MDL fields below are added.
                String authenticatorSelection = "authnr";
                byte[] authenticatorSelection_byte = authenticatorSelection.getBytes(StandardCharsets.UTF_8);
                byte[] authenticatorSelection_header = new byte[64];
                // "authnr" is 6 bytes, so only bytes 0 to 5 of the 64 are set before any MDL
                // fields.
                System.arraycopy(authenticatorSelection_byte, 0, authenticatorSelection_header, 0, authenticatorSelection_byte.length);
                short len = (short) message2.length;

                // For MDL, three little-endian shorts go at offsets 48, 50 and 52 of the selection
                // block; after the copy at offset 8 they sit at message offsets 56, 58 and 60.
                if (isMdl) {
                    Log.i(TAG, "getChallenge : MDL");
                    ByteBuffer bbPWA = ByteBuffer.wrap(authenticatorSelection_header);
                    bbPWA.order(ByteOrder.LITTLE_ENDIAN);

                    bbPWA.putShort(48, (short)0x5303);
                    bbPWA.putShort(50, (short)0x0002);
                    bbPWA.putShort(52, (short)0x01);
                }

                // little-endian layout: selection header block at 8, hash length at 74, hash at 76
                byte[] message = new byte[108];
                // The size fits exactly one SHA-256 hash: 4 bytes of outer tag and length, 4 of
                // inner tag and length, 64 of selection, 4 of marker and hash length, and 32 of
                // hash, 108 in total.
                ByteBuffer bb = ByteBuffer.wrap(message);
                bb.order(ByteOrder.LITTLE_ENDIAN);
                // Each putShort writes the low byte first, so the 0x5301 tag is stored as the
                // bytes 01 53.
                bb.putShort(0, (short) 0x5301);
                // The outer length counts everything after the first four bytes: 32 + 72 = 104,
                // and 4 + 104 = 108.
                bb.putShort(2, (short) (len + 72));
                bb.putShort(4, (short) 0x5302);
                bb.putShort(6, (short) 64);
                // The selection block occupies message bytes 8 through 71.
                System.arraycopy(authenticatorSelection_header, 0, message, 4 + 4, 64);
                // Bytes 72 to 75 hold the marker 1 and the hash length, that is 01 00 20 00 for a
                // 32-byte hash.
                bb.putShort(72, (short) 0x01);
                bb.putShort(74, len);
                // The hash starts at 4 + 4 + 64 + 4 = 76 and ends at byte 108, the end of the
                // array.
                System.arraycopy(message2, 0, message, 4 + 4 + 64 + 4, len);
                return message;
            } else {
                Log.e(TAG, "message 1 is null");
            }
        }
        return null;
    }


    /**
     * Returns one "android:apk-key-hash:" string per signing certificate of packageName, each the
     * lowercase hex of the certificate's SHA-1 digest. A null manager, a null name or an unknown
     * package yields an empty set.
     */
    private static Set<String> getHashOfSignature(PackageManager packageManager, String packageName) {
        Log.v(TAG, "getHashOfSignature() is called");

        Set<String> os = new HashSet<>();
        if (packageManager == null) {
            Log.e(TAG, "packageManager is null.");
            return os;
        } else if (packageName == null) {
            Log.e(TAG, "packageName is null.");
            return os;
        }

        PackageInfo packageInfo;
        try {
            // GET_SIGNATURES makes the returned PackageInfo carry the package's signing
            // certificates.
            packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return os;
        }

        MessageDigest messageDigest;
        // A missing SHA-1 provider skips that signature instead of failing the whole call.
        for (Signature signature : packageInfo.signatures) {
            try {
                messageDigest = MessageDigest.getInstance("SHA-1");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                continue;
            }

            messageDigest.update(signature.toByteArray());

            // A 20-byte SHA-1 digest becomes 40 lowercase hex characters.
            String encodedMessageDigest = BaseEncoding.base16().lowerCase().encode(messageDigest.digest());
            Log.v(TAG, "Encoded message digest is " + encodedMessageDigest);
            // The HashSet keeps one entry for identical certificates, and its iteration order is
            // not defined.
            os.add("android:apk-key-hash:" + encodedMessageDigest);
        }

        return os;
    }

    /**
     * Returns the "errorCode" short extra of a result Intent. This happens only when the Intent
     * names a known client component and carries the expected UAFIntentType. Otherwise, or when
     * data is null or errorCode is missing, it returns 0xFF, which callers treat as failure
     * because only 0 counts as success.
     */
    private static int getResultCode(Intent data, String uafIntentType) {
        int resultCode;

        if (data == null) {
            Log.w(TAG, "data is null");
            return 0xFF;
        }

        String componentName = data.getStringExtra("componentName");
        Log.v(TAG, "componentName : " + componentName);

        if (componentName == null || !checkComponentName(componentName)) {
            Log.w(TAG, "Intent received from invalid FIDO Client: " + componentName);
            return 0xFF;
        }
        String intentType = data.getStringExtra("UAFIntentType");
        // The type must match exactly; getUafResponseJson expects "UAF_OPERATION_RESULT".
        if (intentType == null || !uafIntentType.equals(intentType)) {
            Log.w(TAG, "Invalid intent type: " + intentType);
            return 0xFF;
        }

        // The short is widened to int, so a negative errorCode stays negative and also counts as
        // failure in getUafResponseJson.
        resultCode = data.getShortExtra("errorCode", (short) 0xFF);

        return resultCode;
    }

    /**
     * Produces GetUafRequest JSON for operation, optionally wrapped with a transport context built
     * from the context string. Returns null if either builder throws IllegalStateException. A null
     * context passes null to setContext rather than failing.
     */
    public static String getUafRequestJson(String operation, String context) {
        Log.v(TAG, "getUafRequestJson");
        String getUafRequestJson;
        String contextJson = null;

        if (context != null) {
            try {
                com.sec.android.fido.uaf.message.transport.context.Context fidoContext =
                        com.sec.android.fido.uaf.message.transport.context.Context.newBuilder(null, context).build();

                contextJson = fidoContext.toJson();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                return null;
            }
        }

        try {
            getUafRequestJson = GetUafRequest.newBuilder()
                    .setOperation(operation)
                    .setContext(contextJson)
                    .build()
                    .toJson();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return null;
        }
        return getUafRequestJson;
    }

    /**
     * Wraps the server's ReturnUafRequest JSON. On parse failure it still returns a wrapper,
     * around null, so callers get a non-null object either way.
     */
    public static ReturnUafRequest getReturnUafRequest(String appId, String returnUafRequest) {
        ReturnUafRequest request;
        try {
            request = new ReturnUafRequest(
                    com.sec.android.fido.uaf.message.transport.ReturnUafRequest.fromJson(returnUafRequest));

        } catch (IllegalArgumentException | IllegalStateException e) {
            Log.w(TAG, "ReturnUafRequest.fromJson(" + returnUafRequest + ") is failed");
            // Callers therefore cannot use a null result to detect a parse failure here, unlike
            // getReturnUafRequestEx.
            request = new ReturnUafRequest(null);
        }

        return request;
    }

    /**
     * Same parse as getReturnUafRequest, but returns null on failure. When parsing succeeds it
     * also sets the fingerprint challenge through setReturnUafRequestEx and discards its boolean
     * result, so the request is returned even if the challenge was not set.
     */
    public static ReturnUafRequest getReturnUafRequestEx(String returnUafRequest, Context context, String authSelectorType) {
        ReturnUafRequest request;
        try {
            request = new ReturnUafRequest(
                    com.sec.android.fido.uaf.message.transport.ReturnUafRequest.fromJson(returnUafRequest));
        } catch (IllegalArgumentException | IllegalStateException e) {
            Log.w(TAG, "ReturnUafRequest.fromJson(" + returnUafRequest + ") is failed");
            return null;
        }

        // Runs before the return, so any fingerprint challenge is already in place when the caller
        // receives the request.
        setReturnUafRequestEx(request, context, authSelectorType);
        return request;
    }

    /**
     * Derives the same value as getChallenge without framing: the raw 32-byte SHA-256 of the
     * base64url final challenge, or null at the same failure points.
     */
    public static byte[] getServerChallenge(Context context, ReturnUafRequest returnUafRequest) {
        UafMessage uafMessage;
        try {
            uafMessage = UafMessage.fromJson(returnUafRequest.getUafRequest());
        } catch (IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
            uafMessage = null;
        }

        if (uafMessage == null) {
            Log.w(TAG, "uafMessage is null ");
            return null;
        }

        String appId = null;
        String serverChallenge = null;

        // The operation comes from the transport wrapper here, while setReturnUafRequestEx reads
        // it from the parsed UAF message.
        if (returnUafRequest.getOperation().equals("Reg")) {
            Log.v(TAG, "getUafRequestExtension operation is Reg");

            RegistrationRequest mRegRequest = (RegistrationRequest) chooseMessageAsVersion(
                    RegistrationRequestList.fromJson(uafMessage.getUafProtocolMessage()).getRegistrationRequestList());

            if (mRegRequest == null) {
                Log.e(TAG, "mRegRequest is null");
                return null;
            }

            appId = mRegRequest.getOperationHeader().getAppId();
            serverChallenge = mRegRequest.getServerChallenge();

        } else if (returnUafRequest.getOperation().equals("Auth")) {
            Log.v(TAG, "getUafRequestExtension operation is Auth");

            AuthenticationRequest mAuthRequest = (AuthenticationRequest) chooseMessageAsVersion(
                    AuthenticationRequestList.fromJson(uafMessage.getUafProtocolMessage()).getAuthenticationRequestList());

            if (mAuthRequest == null) {
                Log.e(TAG, "mAuthRequest is null");
                return null;
            }

            appId = mAuthRequest.getOperationHeader().getAppId();
            serverChallenge = mAuthRequest.getServerChallenge();
        }

        Log.v(TAG, "generateChallenge enter ServerChallenge " + serverChallenge + "appId is " + appId);
        ChannelBinding channelBinding = ChannelBinding.newBuilder().build();
        String os = getHashOfSignature(context.getPackageManager(),
                context.getPackageName()).iterator().next();

        String message1 = createFinalChallenge(appId, serverChallenge, os, channelBinding);
        if (message1 == null) {
            Log.e(TAG, "message 1 is null");
            return null;
        }

        byte[] message2 = hash(message1.getBytes(StandardCharsets.UTF_8));
        if (message2 == null) {
            Log.e(TAG, "message 2 is null");
            return null;
        }
        return message2;
    }


    /**
     * Extracts appId and server challenge from the version 1.0 request and sets the fingerprint
     * challenge depending on authSelectorType. Returns false only when the request or its 1.0
     * entry cannot be found; the outcome of fingerprintChallengeSetEx is not reported.
     */
    private static boolean setReturnUafRequestEx(ReturnUafRequest returnUafRequest, Context context, String authSelectorType) {
        UafMessage uafMessage;
        try {
            uafMessage = UafMessage.fromJson(returnUafRequest.getUafRequest());
        } catch (IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
            uafMessage = null;
        }

        String appId = null;
        String serverChallenge = null;
        if (uafMessage == null) {
            Log.w(TAG, "uafMessage is null ");
            return false;
        } else {
            // Reg reaches the selector checks too, but only the FINGERPRINT branch below can set a
            // challenge for it.
            if (uafMessage.getOperationType().equals("Reg")) {
                Log.v(TAG, "getUafRequestExtension operation is Reg");

                RegistrationRequest mRegRequest = (RegistrationRequest) chooseMessageAsVersion(
                        RegistrationRequestList.fromJson(uafMessage.getUafProtocolMessage()).getRegistrationRequestList());

                if (mRegRequest == null) {
                    Log.e(TAG, "mRegRequest is null");
                    return false;
                }

                appId = mRegRequest.getOperationHeader().getAppId();
                serverChallenge = mRegRequest.getServerChallenge();

            } else if (uafMessage.getOperationType().equals("Auth")) {
                Log.v(TAG, "getUafRequestExtension operation is Auth");

                AuthenticationRequest mAuthRequest = (AuthenticationRequest) chooseMessageAsVersion(
                        AuthenticationRequestList.fromJson(uafMessage.getUafProtocolMessage()).getAuthenticationRequestList());

                if (mAuthRequest == null) {
                    Log.e(TAG, "mAuthRequest is null");
                    return false;
                }

                appId = mAuthRequest.getOperationHeader().getAppId();
                serverChallenge = mAuthRequest.getServerChallenge();

                // Auth with "None" sets the challenge here. Auth with "Fingerprint" skips this and
                // sets it below, so either way it is set once. Reg with "None" sets nothing.
                if (authSelectorType.equals(NONE) || authSelectorType.equals(FINGERPRINT_OR_IRIS)) {
                    Log.d(TAG, "setFingerprint Challenge. type:" + authSelectorType);
                    fingerprintChallengeSetEx(context, serverChallenge, appId);
                }
            } else {
                Log.v(TAG, "getUafRequestExtension operation is not Reg or Auth, just return");
            }

            // Applies to every operation type. For one that is neither Reg nor Auth, appId stays
            // null, so createFinalChallenge returns null and nothing is sent.
            if (authSelectorType.equals(FINGERPRINT)) {
                Log.d(TAG, "setFingerprint Challenge. type:" + authSelectorType);
                fingerprintChallengeSetEx(context, serverChallenge, appId);
            }

            return true;
        }
    }

    /**
     * Stand-alone form of the challenge setup with stricter checks. Every parse step is caught,
     * and any operation other than "Reg" or "Auth" is rejected. It returns the result of
     * fingerprintChallengeSetEx, which is true on devices without the fingerprint feature.
     */
    public static boolean setUafRequestEx(String uafRequest, Context context) {
        if (uafRequest == null) {
            Log.e(TAG, "uafRequest is null");
            return false;
        }

        if (context == null) {
            Log.e(TAG, "activity is null");
            return false;
        }

        UafMessage uafMessage;
        try {
            uafMessage = UafMessage.fromJson(uafRequest);
        } catch (IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
            Log.e(TAG, "getting uafMessage failed");
            return false;
        }

        if (uafMessage == null) {
            Log.e(TAG, "uafMessage is null");
            return false;
        }

        String appId = null;
        String serverChallenge = null;

        // The operation is taken from the UAF message itself, not from a transport wrapper.
        String operation = uafMessage.getOperationType();
        if (operation == null) {
            Log.e(TAG, "operation is null");
            return false;
        }

        RegistrationRequestList registrationRequestList = null;
        RegistrationRequest registrationRequest = null;
        AuthenticationRequestList authenticationRequestList = null;
        AuthenticationRequest authenticationRequest = null;

        if (operation.equals("Reg")) {
            try {
                registrationRequestList = RegistrationRequestList.fromJson(uafMessage.getUafProtocolMessage());
            } catch (IllegalArgumentException | IllegalStateException e) {
                e.printStackTrace();
                Log.e(TAG, "getting registrationRequestList failed");
                return false;
            }
            if (registrationRequestList == null) {
                Log.e(TAG, "registrationRequestList is null");
                return false;
            }

            // As elsewhere, only the first version 1.0 entry is used.
            registrationRequest = (RegistrationRequest) chooseMessageAsVersion(
                    registrationRequestList.getRegistrationRequestList());

            if (registrationRequest == null) {
                Log.e(TAG, "registrationRequest is null");
                return false;
            }
            appId = registrationRequest.getOperationHeader().getAppId();
            serverChallenge = registrationRequest.getServerChallenge();

        } else if (operation.equals("Auth")) {
            try {
                authenticationRequestList = AuthenticationRequestList.fromJson(uafMessage.getUafProtocolMessage());
            } catch (IllegalArgumentException | IllegalStateException e) {
                e.printStackTrace();
                Log.e(TAG, "getting authenticationRequestList failed");
                return false;
            }
            if (authenticationRequestList == null) {
                Log.e(TAG, "authenticationRequestList is null");
                return false;
            }

            authenticationRequest = (AuthenticationRequest) chooseMessageAsVersion(
                    authenticationRequestList.getAuthenticationRequestList());

            if (authenticationRequest == null) {
                Log.e(TAG, "authenticationRequest is null");
                return false;
            }
            appId = authenticationRequest.getOperationHeader().getAppId();
            serverChallenge = authenticationRequest.getServerChallenge();

        } else {
            Log.e(TAG, "not supported operation");
            return false;
        }

        // This is the only caller that passes the challenge-setting result back to its own caller.
        return fingerprintChallengeSetEx(context, serverChallenge, appId);
    }


    /**
     * Turns a client result Intent into SendUafResponse JSON for the server. Only "Reg" and "Auth"
     * are accepted, the Intent must give result code 0 from getResultCode, and its "message" extra
     * must parse as a UAF message. Otherwise null is returned.
     */
    public static String getUafResponseJson(String operation, Intent data, String context) {
        Log.v(TAG, "getUafResponseJson");

        // Both operation checks run before data is touched.
        if (operation == null) {
            Log.w(TAG, "operation is null");
            return null;
        } else if (!operation.equals("Reg")
                && !operation.equals("Auth")) {
            Log.w(TAG, "operation is invalid");
            return null;
        }

        // Any nonzero code, including 0xFF for an unknown sender or a wrong intent type, ends here
        // with null.
        int resultCode = getResultCode(data, "UAF_OPERATION_RESULT");
        if (resultCode != 0) {
            return null;
        }

        // data is non-null here because getResultCode returns 0xFF for null data.
        String uafResponseString = data.getStringExtra("message");
        if (uafResponseString == null) {
            Log.w(TAG, "Intent does not contain message");
            return null;
        }

        UafMessage uafResponse;
        try {
            uafResponse = UafMessage.fromJson(uafResponseString);
        } catch (IllegalArgumentException | IllegalStateException e) {
            Log.w(TAG, "UafMessage.fromJson(" + uafResponseString + ") is failed", e);
            return null;
        }

        String contextJson = null;

        // Same context wrapping as getUafRequestJson, with the first builder argument null.
        if (context != null) {
            try {
                com.sec.android.fido.uaf.message.transport.context.Context fidoContext =
                        com.sec.android.fido.uaf.message.transport.context.Context.newBuilder(null, context).build();
                contextJson = fidoContext.toJson();
            } catch (IllegalStateException e) {
                Log.w(TAG, "Context occurs IllegalStateException");
                return null;
            }
        }

        String sendUafResponseJson = null;

        try {
            // Only the protocol message is forwarded; the response's additionalData is not put
            // into SendUafResponse.
            sendUafResponseJson = SendUafResponse.newBuilder(uafResponse.getUafProtocolMessage())
                    .setContext(contextJson)
                    .build()
                    .toJson();
        } catch (IllegalStateException e) {
            Log.w(TAG, "sendUafResponse builder occurs IllegalStateException");
            return null;
        }
        Log.v(TAG, "POST SendUafResponse: " + sendUafResponseJson);

        return sendUafResponseJson;
    }


    /**
     * Rebuilds the request for the WithJson methods, adding an AuthenticatorSelectData parsed from
     * JSON beside the original additionalData. Returns null on a caught parse or build failure.
     */
    private static UafMessage makeUafMessage(String uafRequest, String authenticatorSelectionString) {
        // This parse runs outside the try blocks, so its exceptions reach the caller instead of
        // producing null.
        AuthenticatorSelectData authenticatorSelectData = AuthenticatorSelectData.fromJson(authenticatorSelectionString);

        UafMessage uafMessage;
        UafMessageAdditionalDataEx uafMessageAdditionalDataEx;

        try {
            uafMessage = UafMessage.fromJson(uafRequest);
            String additionalDataJson = uafMessage.getAdditionalData() != null ? uafMessage.getAdditionalData().toString() : null;
            uafMessageAdditionalDataEx = UafMessageAdditionalDataEx.newBuilder()
                    .setServerChallengeData(additionalDataJson)
                    .setAuthSelector(authenticatorSelectData)
                    .build();
        } catch (IllegalArgumentException | IllegalStateException e) {
            Log.w(TAG, "UafMessage.fromJson(" + uafRequest + ") is failed", e);
            return null;
        }

        try {
            uafMessage = UafMessage.newBuilder(uafMessage.getUafProtocolMessage())
                    .setAdditionalData(uafMessageAdditionalDataEx.toJson())
                    .build();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return null;
        }

        return uafMessage;
    }

    /**
     * Broadest form of the request builder. Besides the selector type, privileged spec and wrapped
     * data, it adds header data, query parameters from inputParams and authenticator extensions.
     * It then launches with callback and requestCode, as processUafRequestEx does.
     */
    public static boolean processUafRequestWithParameter(Context context, int requestCode, String uafRequest, Map<String, String> headerData, Map<String, String> inputParams, ResponseCallback callback, String authSelectorType, byte[] wrapping_data, Map<String, String> authnrExtensions) {
        Log.v(TAG, "processUafRequestExtension" + uafRequest);

        if (context == null) {
            Log.e(TAG, "context is null");
            return false;
        }

        UafMessage uafMessage;
        UafMessageAdditionalDataEx uafMessageAdditionalDataEx;

        try {
            uafMessage = UafMessage.fromJson(uafRequest);

            String additionalDataJson = uafMessage.getAdditionalData() != null ?
                    uafMessage.getAdditionalData().toString() : null;

            Log.d(TAG, getPrivilegedSpec());
            uafMessageAdditionalDataEx = UafMessageAdditionalDataEx.newBuilder()
                    .setServerChallengeData(additionalDataJson)
                    .setLocalChallangeData(getPrivilegedSpec())
                    .setHeaderData(headerData)
                    .setQueryData(inputParams)
                    .setAuthSelectionMode(authSelectorType)
                    .setWrappedData(wrapping_data)
                    .setAuthnrExtensions(authnrExtensions)
                    .build();
        } catch (IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
            return false;
        }

        try {
            uafMessage = UafMessage.newBuilder(uafMessage.getUafProtocolMessage())
                    .setAdditionalData(uafMessageAdditionalDataEx.toJson())
                    .build();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        }

        ChannelBinding channelBinding = ChannelBinding.newBuilder().build();

        return Operations.newProcessUafOperation(context, uafMessage, channelBinding.toJson(), callback)
                .setRequestCode(requestCode)
                .execute();

    }

    /**
     * Must be called before the Ex or WithParameter methods for its value to be included; the
     * value is shared by all callers and stays for the whole process until replaced.
     */
    public static void setPrivilegedSpec(String privilegedSpec) {
        mPrivilegedSpec = privilegedSpec;
    }

    /**
     * Read twice per Ex or WithParameter request, once for the debug log and once for the builder.
     */
    private static String getPrivilegedSpec() {
        return mPrivilegedSpec;
    }
}
