/*
 * Collects the info entries of the authenticators in the manager's list, after
 * initializeWithGetInfo succeeds and the caller package is checked. Each authenticator can
 * contribute several entries, which are flattened into one list in manager order. When
 * Feature.isSupportMultimodalAuthentication is false and Feature.isDAccountPackage accepts the
 * caller, entries whose userVerification equals 64 are left out. The list is sent with status 0; a
 * failed initialisation or an empty caller package sends status 1 with no body.
 */
package com.samsung.android.authfw.asm.operation;

import android.content.Context;
import android.os.Handler;

import com.samsung.android.authfw.asm.AsmLog;
import com.samsung.android.authfw.asm.authenticator.Authenticator;
import com.samsung.android.authfw.asm.authenticator.AuthenticatorManager;
import com.samsung.android.authfw.common.utils.Feature;
import com.sec.android.fido.uaf.message.asm.AsmRequest;
import com.sec.android.fido.uaf.message.asm.AuthenticatorInfo;
import com.sec.android.fido.uaf.message.asm.GetInfoOut;

import java.util.ArrayList;
import java.util.List;

abstract class GetInfo extends UafAsmOperation {
    private static final String TAG = GetInfo.class.getSimpleName();

    public GetInfo(Context context, AsmRequest request, Handler handler, String packageName) {
        super(context, request, handler, packageName);
    }

    @Override
    public void run() {
        AsmLog.i(TAG, "[C][1]");

        AuthenticatorManager authenticatorManager = getAuthenticatorManager();
        List<Authenticator> authenticatorList = authenticatorManager.getAuthenticatorList();
        List<AuthenticatorInfo> authenticatorInfoList = new ArrayList<>();

        if (!authenticatorManager.initializeWithGetInfo()) {
            AsmLog.e(TAG, "initializeWithGetInfo failed");
            sendResponse((short) 1);
            return;
        }

        String callerPackageName = getCallerPackageName();
        // A null or empty caller package is rejected here because the filter below needs it.
        if ((callerPackageName == null) || (callerPackageName.length() == 0)) {
            sendResponse((short) 1);
            return;
        }

        for (Authenticator authenticator : authenticatorList) {
            List<AuthenticatorInfo> infoList = authenticator.getAuthenticatorInfoList();

            for (AuthenticatorInfo authenticatorInfo : infoList) {
                if (!Feature.isSupportMultimodalAuthentication() && Feature.isDAccountPackage(callerPackageName)) {
                    if (authenticatorInfo.getUserVerification() == 64) {
                        AsmLog.i(TAG, "remi");
                        continue;
                    }
                }

                authenticatorInfoList.add(authenticatorInfo);
            }
        }

        // On success, the ASM MUST return a JSON structure that 'inherits' from 'GetInfoOut'
        sendResponse((short) 0, GetInfoOut.newBuilder(authenticatorInfoList).build());
    }
}
