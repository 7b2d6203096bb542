/*
 * Authenticate variant that asks for a custom identification UI and turns selected request
 * extensions into TLV extensions for the authenticator command. SEC_EXT_REQUEST_DSK and
 * SEC_EXT_PASS_AAT carry base64url payloads, which are decoded into the extension data.
 * SEC_EXT_PASS_CAT carries its own id bytes as data. Extensions with any other id are dropped.
 */
package com.samsung.android.authfw.asm.operation;

import android.content.Context;
import android.os.Handler;

import com.samsung.android.authfw.asm.AsmLog;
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

class SpAuthenticate extends Authenticate {
    private static final String TAG = SpAuthenticate.class.getSimpleName();

    public SpAuthenticate(final Context context, final AsmRequest request, final Handler resultHandler, String callerPackageName) {
        super(context, request, resultHandler, callerPackageName);
        AsmLog.v(TAG, "SpAuthenticate created");
    }

    @Override
    public boolean useCustomIdentificationUi() {
        return true;
    }

    /**
     * Shared by both factory helpers: the id always goes into the TLV as its UTF-8 bytes.
     */
    private TlvExtensionNormal buildTlvExtensionNormal(final String eid, final byte[] data) {
        return TlvExtensionNormal
                .newBuilder(
                        TlvExtensionId.newBuilder(eid.getBytes(StandardCharsets.UTF_8)).build(),
                        TlvExtensionData.newBuilder(data).build())
                .build();
    }

    /**
     * Guava's base64Url decode throws IllegalArgumentException when the data is not valid unpadded
     * base64url.
     */
    private TlvExtensionNormal makeTlvExtensionNormal(
            final String eid, final String data) {
        return buildTlvExtensionNormal(eid, BaseEncoding.base64Url().omitPadding().decode(data));
    }

    /**
     * The id serves as both id and data, so SEC_EXT_PASS_CAT yields identical id and data bytes.
     */
    private TlvExtensionNormal makeTlvExtensionNormalUsingExtId(final String eid) {
        return buildTlvExtensionNormal(eid, eid.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public List<TlvExtension> makeTlvCommandExtensionList() {
        final List<Extension> requestExtList = getRequest().getExtensionList();

        // A missing list returns null, which differs from the empty list returned when extensions
        // exist but none match.
        if (requestExtList == null) {
            AsmLog.v(TAG, "extensionList is NULL");
            return null;
        }

        final List<TlvExtension> outputExtList = new ArrayList<TlvExtension>();

        for (final Extension reqExt : requestExtList) {
            TlvExtensionNormal outputExt = null;
            final String id = reqExt.getId();

            // Switching on a String throws NullPointerException when an extension id is null.
            switch (id) {
            case "SEC_EXT_REQUEST_DSK":
            case "SEC_EXT_PASS_AAT":
                AsmLog.v(TAG, id);
                outputExt = makeTlvExtensionNormal(id, reqExt.getData());
                break;
            case "SEC_EXT_PASS_CAT":
                AsmLog.v(TAG, id);
                outputExt = makeTlvExtensionNormalUsingExtId(id);
                break;
            }

            // Unmatched ids leave outputExt null and are skipped, which keeps the output in
            // request order.
            if (outputExt != null) {
                outputExtList.add(outputExt);
            }
        }
        return outputExtList;
    }
}
