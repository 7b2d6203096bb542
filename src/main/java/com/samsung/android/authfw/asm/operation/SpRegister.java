/*
 * Register variant that requests a custom UI and adds a wallet-challenge TLV to the superclass's
 * command extensions. In debug builds it first checks that the first request extension has id
 * SAMREGREQDATA with non-null data, and returns null otherwise. It then looks for
 * SEC_EXT_WALLET_CHALLENGE and base64url-decodes its payload into a TLV extension. Before that TLV
 * is appended after the superclass's entries, it calls TzApp.getInstance().openTA().
 */
package com.samsung.android.authfw.asm.operation;

import android.content.Context;
import android.os.Handler;

import com.samsung.android.authfw.asm.AsmLog;
import com.samsung.android.authfw.trustzone.TzApp;
import com.sec.android.fido.uaf.message.asm.AsmRequest;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvExtension;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvExtensionData;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvExtensionId;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvExtensionNormal;
import com.sec.android.fido.uaf.message.protocol.Extension;

import com.google.common.io.BaseEncoding;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

class SpRegister extends Register {
    private static final String SP_REGISTER_TAG = SpRegister.class.getSimpleName();

    public SpRegister(Context context, AsmRequest request, Handler resultHandler, String callerPackageName) {
        super(context, request, resultHandler, callerPackageName);
        AsmLog.v(SP_REGISTER_TAG, "SpRegister created");
    }

    @Override
    public List<TlvExtension> makeTlvCommandExtensionList() {
        // These checks run only when AsmLog.DEBUG is set. Any failure returns null, so in that
        // case the superclass's extensions are not used either.
        if (AsmLog.DEBUG) {
            final List<Extension> requestExtList = getRequest().getExtensionList();
            if (requestExtList == null) {
                AsmLog.e(SP_REGISTER_TAG, "extensionList is NULL");
                return null;
            }

            // An empty but non-null extension list makes get(0) throw IndexOutOfBoundsException.
            Extension reqExt = requestExtList.get(0);
            if (reqExt == null) {
                AsmLog.e(SP_REGISTER_TAG, "extension is NULL");
                return null;
            }

            String id = reqExt.getId();
            if ((id == null) || (id.equals("SAMREGREQDATA") == false)) {
                AsmLog.e(SP_REGISTER_TAG, "Unknown id found : " + id);
                return null;
            }

            String data = reqExt.getData();
            if (data == null) {
                AsmLog.e(SP_REGISTER_TAG, "data is NULL");
                return null;
            }
            AsmLog.v(SP_REGISTER_TAG, data);
        }
        TlvExtensionNormal extTLV = null;

        // The superclass result may be null; it is replaced by an empty list further down once
        // request extensions are known to exist.
        List<TlvExtension> commandExtList = super.makeTlvCommandExtensionList();

        final List<Extension> requestExtList = getRequest().getExtensionList();
        // With no request extensions, the superclass list is returned as is, even when it is null.
        if (requestExtList == null) {
            AsmLog.d(SP_REGISTER_TAG, "extensionList is NULL");
            return commandExtList;
        }

        if (commandExtList == null) {
            commandExtList = new ArrayList<TlvExtension>();
        }

        for (Extension reqExt : requestExtList) {
            final String id = reqExt.getId();
            // Only the first SEC_EXT_WALLET_CHALLENGE is used because of the break; an extension
            // with a null id throws NullPointerException here.
            if (id.equals("SEC_EXT_WALLET_CHALLENGE")) {
               AsmLog.d(SP_REGISTER_TAG, "WOBC");
               final byte[] walletData = BaseEncoding.base64Url().omitPadding().decode(reqExt.getData());
               extTLV = TlvExtensionNormal
                        .newBuilder(
                                TlvExtensionId.newBuilder("SEC_EXT_WALLET_CHALLENGE".getBytes(StandardCharsets.UTF_8)).build(),
                                TlvExtensionData.newBuilder(walletData).build())
                                .build();
               // openTA runs only when a wallet challenge is found, and it runs after the payload
               // has been decoded, so bad base64url throws before it.
               TzApp.getInstance().openTA();
               break;
            }
        }
        // The wallet TLV is placed after any entries from the superclass.
        if (extTLV != null) { commandExtList.add(extTLV); }
        return commandExtList;
    }

    @Override
    public boolean useCustomUi() {
        return true;
    }

}
