/*
 * Builds the TLV extension list for the Deregister command from the request's extensions. Only the
 * first extension is used, and it must have id ALIDEREQDATA and non-null unpadded base64url data.
 * The decoded bytes become a single TLV extension tagged ALI_DER_CMD_REQDATA, critical when
 * failIfUnknown is set, otherwise normal. Any missing or mismatched piece is logged and null is
 * returned.
 */
package com.samsung.android.authfw.asm.operation;

import android.content.Context;
import android.os.Handler;

import com.samsung.android.authfw.asm.AsmLog;
import com.sec.android.fido.uaf.message.asm.AsmRequest;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvExtension;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvExtensionCritical;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvExtensionData;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvExtensionId;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvExtensionNormal;
import com.sec.android.fido.uaf.message.protocol.Extension;

import com.google.common.io.BaseEncoding;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * This {@code ApDeregister} class handles AP specific Deregister commands.
 */
class ApDeregister extends Deregister {

    private static final String TAG = "ApDeregister";

    // Command dependent methods
    @Override
    public List<TlvExtension> makeTlvCommandExtensionList() {
        List<Extension> extensionList = getRequest().getExtensionList();
        if (extensionList == null) {
            AsmLog.e(TAG, "extensionList is NULL");
            return null;
        }

        // Only the first request extension is read; any further extensions are ignored.
        Extension extension = extensionList.get(0);
        if (extension == null) {
            AsmLog.e(TAG, "extension is NULL");
            return null;
        }
        String id = extension.getId();
        if (id == null || !id.equals("ALIDEREQDATA")) {
            AsmLog.e(TAG, "Unknown id found : " + id);
            return null;
        }

        String data = extension.getData();
        if (data == null) {
            AsmLog.e(TAG, "data is NULL");
            return null;
        }

        // Unpadded base64url, so "AQID" decodes to {0x01, 0x02, 0x03}; invalid text makes Guava
        // throw IllegalArgumentException.
        byte[] dataBytes = BaseEncoding.base64Url().omitPadding().decode(data);
        boolean failIfUnknown = extension.getFailIfUnknown();
        List<TlvExtension> tlvExtensionList = new ArrayList<>();
        String aid = "ALI_DER_CMD_REQDATA";
        // The list always holds exactly one entry, and failIfUnknown picks a critical or a normal
        // wrapper around the same id and data.
        tlvExtensionList.add(failIfUnknown ?
                TlvExtensionCritical.newBuilder(
                        TlvExtensionId.newBuilder(aid.getBytes(StandardCharsets.UTF_8)).build(),
                        TlvExtensionData.newBuilder(dataBytes).build()).build()
                : TlvExtensionNormal.newBuilder(
                        TlvExtensionId.newBuilder(aid.getBytes(StandardCharsets.UTF_8)).build(),
                        TlvExtensionData.newBuilder(dataBytes).build()).build());

        return tlvExtensionList;
    }

    // constructor
    public ApDeregister(Context context, AsmRequest request, Handler handler, String filteredVerifyingPublicKey) {
        // Forwards all arguments unchanged to Deregister and logs the creation.
        super(context, request, handler, filteredVerifyingPublicKey);
        AsmLog.v(TAG, "ApDeregister created");
    }

}
