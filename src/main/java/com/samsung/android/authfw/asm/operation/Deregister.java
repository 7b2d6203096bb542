/*
 * Removes a registration in a fixed order inside run. It finds the authenticator for the requested
 * index, checks versions and decodes the key id, then builds a key handle access token. Next it
 * deletes the locally stored registration, and only then sends a deregister TLV command and maps
 * its status to an ASM status code. mAuthenticator and mAuthenticatorIndex are set at the start of
 * run and read by preProcess, doDeregisterCommand and removeRegisterData, so those methods rely on
 * run having set them first. Subclasses can add command extensions by overriding
 * makeTlvCommandExtensionList.
 */
package com.samsung.android.authfw.asm.operation;

import android.content.Context;
import android.os.Handler;
import android.support.v4.media.session.Checks;

import com.samsung.android.authfw.asm.AsmLog;
import com.samsung.android.authfw.asm.authenticator.Authenticator;
import com.samsung.android.authfw.asm.authenticator.AuthenticatorManager;
import com.samsung.android.authfw.asm.storage.AsmStorageManager;
import com.samsung.android.authfw.asm.storage.AsmStorageParcel;
import com.sec.android.fido.uaf.message.asm.AsmRequest;
import com.sec.android.fido.uaf.message.asm.AuthenticatorInfo;
import com.sec.android.fido.uaf.message.asm.DeregisterIn;
import com.sec.android.fido.uaf.message.internal.tag.cmdtlv.TlvDeregisterCommand;
import com.sec.android.fido.uaf.message.internal.tag.cmdtlv.TlvDeregisterResponse;
import com.sec.android.fido.uaf.message.internal.tag.tlv.TlvAppId;
import com.sec.android.fido.uaf.message.internal.tag.tlv.TlvAuthenticatorIndex;
import com.sec.android.fido.uaf.message.internal.tag.tlv.TlvKeyHandleAccessToken;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvExtension;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvKeyId;

import com.google.common.io.BaseEncoding;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Deregister는 사용자가 등록해 놓았던 authentication을 제거하는 기능이다.<br>
 * Deregister는 다음과 같은 처리 순서를 가진다.
 *
 * <ol>
 * <li>FIDO Client에서 deregister 요청이 ASM으로 온다.</li>
 * <li>ASM은 argument의 authenticatorIndex가 타당한지 검사한다.</li>
 * <li>versions가 타당한지 검사한다.</li>
 * <li>Authenticator에 deregister command를 invoke한다.</li>
 * <li>Authenticator에서 deregister process가 성공하고 정상적인 response를 받게되면 response의 status code를 확인하고 성공 response를 FIDO Client로 보낸다.</li>
 * </ol>
 */
abstract class Deregister extends UafAsmOperation {
    private static final String TAG = Deregister.class.getSimpleName();

    private Authenticator mAuthenticator;
    private short mAuthenticatorIndex;

    public Deregister(Context context, AsmRequest request, Handler handler, String packageName) {
        super(context, request, handler, packageName);
    }

    /**
     * Hook for subclasses; returning null makes doDeregisterCommand leave the command's extension
     * list unset.
     */
    public List<TlvExtension> makeTlvCommandExtensionList() {
        // No extensions by default
        return null;
    }

    /**
     * Only a non-roaming authenticator has its stored registration deleted. A failed deletion is
     * logged at info level and ignored, so every path that returns gives true whether or not
     * anything was deleted.
     */
    public boolean preProcess(byte[] keyIDToDeregister, String appID) {
        AuthenticatorInfo authenticatorInfo = mAuthenticator.getAuthenticatorInfo(mAuthenticatorIndex);
        Checks.checkNotNull("authenticatorInfo is null", authenticatorInfo);
        if (!authenticatorInfo.isRoamingAuthenticator()) {
            if (!removeRegisterData(keyIDToDeregister, appID)) {
                AsmLog.i(TAG, "[C][4][0][1]");
            }
        }

        return true;
    }

    public TlvDeregisterResponse doDeregisterCommand(TlvKeyHandleAccessToken keyHandleAccessToken, byte[] keyID, String appID) {
        TlvDeregisterCommand tlvDeregisterCommand;
        // The index is narrowed to a byte for the TLV, so only its low 8 bits are sent; for
        // example, index 257 is sent as 1.
        TlvAuthenticatorIndex tlvAuthenticatorIndex = TlvAuthenticatorIndex.newBuilder((byte) mAuthenticatorIndex).build();
        TlvKeyId tlvKeyId = TlvKeyId.newBuilder(keyID).build();

        TlvDeregisterCommand.Builder builder = TlvDeregisterCommand.newBuilder(tlvAuthenticatorIndex, tlvKeyId, keyHandleAccessToken);
        // The AppID TLV is optional; with a null appID it is left out of the command.
        if (appID != null) {
            TlvAppId tlvAppId = TlvAppId.newBuilder(appID.getBytes(StandardCharsets.UTF_8)).build();
            builder.setTlvAppId(tlvAppId);
        }

        List<TlvExtension> tlvExtensionList = makeTlvCommandExtensionList();
        if (tlvExtensionList != null) {
            builder.setTlvExtensionList(tlvExtensionList);
        }

        tlvDeregisterCommand = builder.build();

        // The response may be null, and run reports that as status 1.
        return mAuthenticator.deregister(tlvDeregisterCommand);
    }

    /**
     * Deletes the stored entry keyed by authenticator index, caller id, app id and key id. The
     * caller id is the trusted facet strings of the calling package, UTF-8 encoded and joined
     * without separators in collection order, then base64url encoded without padding. Example:
     * facets "ab" and "c" give the bytes "abc" and the id "YWJj".
     */
    public boolean removeRegisterData(byte[] keyId, String appId) {
        AsmStorageParcel asmStorageParcel;

        AsmStorageManager asmStorageManager = AsmStorageManager.getInstance();
        String encodedKeyId = BaseEncoding.base64Url().omitPadding().encode(keyId);
        int allocateSize = 1024;

        ByteBuffer byteBuffer = ByteBuffer.allocate(allocateSize);
        Collection<String> trustedFacets = getAsmManager().getCallerId(getContext(), getCallerPackageName());
        for (String trustedFacet : trustedFacets) {
            byteBuffer.put(trustedFacet.getBytes(StandardCharsets.UTF_8));
        }

        // Only the bytes written so far are kept, so the unused tail of the buffer does not enter
        // the id.
        byte[] callerId = Arrays.copyOfRange(byteBuffer.array(), 0, byteBuffer.position());
        String encodedCallerId = BaseEncoding.base64Url().omitPadding().encode(callerId);

        asmStorageParcel = AsmStorageParcel.newBuilder(mAuthenticatorIndex, encodedCallerId)
                .setAppId(appId)
                .setKeyId(encodedKeyId)
                .build();

        /*
           FIDO client가 보낸 정보와 일치하는 데이터를 storage에서 삭제한다.
         */
        return asmStorageManager.delete(getContext(), asmStorageParcel);
    }

    @Override
    public void run() {
        AsmLog.i(TAG, "[C][4]");

        AsmRequest asmRequest = getRequest();

        AuthenticatorManager authenticatorManager = getAuthenticatorManager();
        short targetAuthenticatorIndex = asmRequest.getAuthenticatorIndex();
        Authenticator targetAuthenticator = authenticatorManager.getAuthenticator(targetAuthenticatorIndex);

        // The fields are set before the null check so the error log and the helper methods all see
        // the requested index.
        mAuthenticatorIndex = targetAuthenticatorIndex;
        mAuthenticator = targetAuthenticator;

        if (mAuthenticator == null) {
            AsmLog.e(TAG, "Can't locate the authenticator for index " + mAuthenticatorIndex);
            sendResponse((short) 1);
            return;
        }

        // A version mismatch is the only failure that run reports with status 2; every other
        // failure sends 1.
        if (!isValidVersion(mAuthenticator)) {
            AsmLog.e(TAG, "Can't support versions requsted from the client");
            sendResponse((short) 2);
            return;
        }

        DeregisterIn deregisterIn = (DeregisterIn) asmRequest.getArgs();

        String appId = deregisterIn.getAppId();
        // The key id arrives base64url encoded and is decoded once, then used as raw bytes for
        // both storage deletion and the command.
        byte[] keyId = BaseEncoding.base64Url().decode(deregisterIn.getKeyId());

        TlvKeyHandleAccessToken keyHandleAccessToken = makeTlvKeyHandleAccessToken(mAuthenticator, mAuthenticatorIndex, appId);

        if (keyHandleAccessToken == null) {
            AsmLog.e(TAG, "makeTlvKeyHandleAccessToken failed");
            sendResponse((short) 1);
            return;
        }

        // Storage deletion happens before the command is sent, so it is not undone if the command
        // later fails.
        if (!preProcess(keyId, appId)) {
            AsmLog.e(TAG, "preProcess failed");
            sendResponse((short) 1);
            return;
        }

        TlvDeregisterResponse tlvResponse = doDeregisterCommand(keyHandleAccessToken, keyId, appId);

        if (tlvResponse == null) {
            AsmLog.e(TAG, "doDeregisterCommand failed - response is null");
            sendResponse((short) 1);
            return;
        }

        // A missing status TLV and any status other than 0 or 6 both fall through to status 1
        // below.
        if (tlvResponse.getTlvStatusCode() != null) {
            short authenticatorStatusCode = tlvResponse.getTlvStatusCode().getValue();
            // Status codes 0 and 6 are both treated as success
            if (authenticatorStatusCode == 0 || authenticatorStatusCode == 6) {
                sendResponse((short) 0);
                return;
            }
            AsmLog.e(TAG, "doDeregisterCommand failed - status code is invalid");
        } else {
            AsmLog.e(TAG, "doDeregisterCommand failed - status code is null");
        }

        sendResponse((short) 1);
    }
}
