/*
 * Answers a registrations query for one authenticator. It resolves the authenticator from the
 * request index and stops with status 1 when the index is unknown or the version check fails. It
 * then builds a search key from the caller's ids and reads stored keys for that index and key from
 * AsmStorageManager. The key ids that come back are grouped by app id into AppRegistration entries
 * and sent with status 0. The grouping relies on the search returning entries with equal app ids
 * next to each other.
 */
package com.samsung.android.authfw.asm.operation;

import android.content.Context;
import android.os.Handler;

import com.samsung.android.authfw.asm.AsmLog;
import com.samsung.android.authfw.asm.authenticator.Authenticator;
import com.samsung.android.authfw.asm.authenticator.AuthenticatorManager;
import com.samsung.android.authfw.asm.storage.AsmStorageManager;
import com.samsung.android.authfw.asm.storage.AsmStorageParcel;
import com.samsung.android.authfw.asm.storage.AsmStorageSearchOption;
import com.sec.android.fido.uaf.message.asm.AppRegistration;
import com.sec.android.fido.uaf.message.asm.AsmRequest;
import com.sec.android.fido.uaf.message.asm.GetRegistrationsOut;

import com.google.common.io.BaseEncoding;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Subclassed by SpGetRegistrations, which adds only a constructor log line, so run holds the whole
 * flow.
 */
abstract class GetRegistrations extends UafAsmOperation {
    private static final String TAG = GetRegistrations.class.getSimpleName();

    public GetRegistrations(Context context, AsmRequest request, Handler resultHandler, String callerPackageName) {
        super(context, request, resultHandler, callerPackageName);
    }

     @Override
    public void run() {
        AsmLog.i(TAG, "[C][5]");
        final AsmRequest request = getRequest();
        final AuthenticatorManager authenticatorManager = getAuthenticatorManager();
        final short authenticatorIndex = request.getAuthenticatorIndex();
        final Authenticator authenticator = authenticatorManager.getAuthenticator(authenticatorIndex);
        // An unknown index ends the operation before any storage search, with status 1 and no
        // payload.
        if (authenticator == null) {
            AsmLog.e(TAG, "Can't locate the authenticator for index " + authenticatorIndex);
            sendResponse((short) 1);
            return;
        }
        if (!isValidVersion(authenticator)) {
            AsmLog.e(TAG, "Can't support versions requsted from the client");
            sendResponse((short) 1);
            return;
        }

        // currentId and keyIds describe the group being filled; both stay null until the first
        // search entry arrives.
        String currentId= null;
        final List<AppRegistration> appRegistration = new ArrayList<>();
        List<String> keyIds = null;
        // The caller ids share a fixed 1024-byte buffer, so ids totalling more than 1024 UTF-8
        // bytes make put throw BufferOverflowException.
        final ByteBuffer appIdByteBuffer = ByteBuffer.allocate(1024);
        List<String> appIds = getAsmManager().getCallerId(getContext(), getCallerPackageName());
        for(String appId : appIds) {
            // Ids are joined with no separator, so ids "a" and "bc" give the same bytes as the
            // single id "abc".
            appIdByteBuffer.put(appId.getBytes(StandardCharsets.UTF_8));
        }
        // Only the written part of the backing array is kept: after writing "abc" the position is
        // 3, so 3 bytes are copied.
        byte[] reqAppIdByteArray = Arrays.copyOfRange(appIdByteBuffer.array(), 0, appIdByteBuffer.position());

        // The joined bytes are base64url-encoded without padding before they go into the search
        // parcel, so "abc" becomes "YWJj".
        AsmStorageParcel param = AsmStorageParcel.newBuilder(
                        authenticatorIndex,
                        BaseEncoding.base64Url().omitPadding().encode(reqAppIdByteArray)).build();
        // Results are ordered so that keys of the same app id come together
        AsmStorageSearchOption searchOption = AsmStorageSearchOption.newBuilder().setOptionOrderBy((short) 2).build();
        List<AsmStorageParcel> searchKeyList = AsmStorageManager.getInstance().search(getContext(), param, searchOption);
        // A null search result leaves appRegistration empty.
        if (searchKeyList != null) {
            for (AsmStorageParcel entry : searchKeyList) {
                // The first entry opens a group without emitting anything.
                if (currentId == null) {
                    currentId = entry.getAppId();
                    keyIds = new ArrayList<String>();
                } else if (!entry.getAppId().equals(currentId)) {
                    appRegistration.add(AppRegistration.newBuilder(currentId, keyIds).build());
                    currentId = entry.getAppId();
                    keyIds = new ArrayList<String>();
                }
                keyIds.add(entry.getKeyId());
            }
            // The loop never emits the group it is still filling, so it is added here; keyIds is
            // still null when the search returned no entries.
            if (keyIds != null && keyIds.size() > 0) {
                appRegistration.add(AppRegistration.newBuilder(currentId, keyIds).build());
            }
        }
        AsmLog.v(TAG, "appRegistration size = " + appRegistration.size());
        if (appRegistration.size() >= 0) {
            sendResponse((short) 0, GetRegistrationsOut.newBuilder(appRegistration).build());
        } else {
            AsmLog.e(TAG, "Nothing was registered for this authenticator");
            sendResponse((short) 1);
        }
    }
}
