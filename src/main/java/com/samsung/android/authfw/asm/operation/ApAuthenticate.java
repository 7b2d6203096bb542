/*
 * Supplies the extension handling for the Authenticate command. On the way in,
 * makeTlvCommandExtensionList turns the request's extensions into TLV extensions tagged
 * ALI_SIG_CMD_REQDATA. On the way out, makeAssertion returns the ALI_SIG_CMD_RESDATA bytes as an
 * unpadded base64url assertion. makeAsmResponseExtensionList parses those same bytes to report a
 * match index and a fixed result code. Each method logs and returns null at the first missing or
 * unexpected piece; the assertion scheme is fixed and custom identification UI is enabled.
 */
package com.samsung.android.authfw.asm.operation;

import android.content.Context;
import android.os.Handler;

import com.samsung.android.authfw.asm.AsmLog;
import com.sec.android.fido.uaf.message.asm.AsmRequest;
import com.sec.android.fido.uaf.message.internal.ext.ap.ApAsmExtensionId;
import com.sec.android.fido.uaf.message.internal.ext.ap.tag.ApTlvSignResponse;
import com.sec.android.fido.uaf.message.internal.tag.cmdtlv.TlvSignResponse;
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
 * This {@code ApAuthenticate} class handles AP specific Authenticate commands.
 */
class ApAuthenticate extends Authenticate {

    private static final String TAG = "ApAuthenticate";

    // Command dependent methods
    @Override
    public List<Extension> makeAsmResponseExtensionList(TlvSignResponse tlvSignResponse) {
        // Only the first TLV extension is examined, and it must carry the ALI_SIG_CMD_RESDATA id,
        // or no response extensions are produced.
        List<TlvExtension> tlvExtensionList = tlvSignResponse.getTlvExtensionList();
        if (tlvExtensionList == null) {
            AsmLog.e(TAG, "tlvExtensionList is NULL");
            return null;
        }
        TlvExtension tlvExtension = tlvExtensionList.get(0);
        if (tlvExtension == null) {
            AsmLog.e(TAG, "tlvExtension is NULL");
            return null;
        }
        String tagId = new String(tlvExtension.getTlvExtensionId().getId(), StandardCharsets.UTF_8);
        byte[] data = tlvExtension.getTlvExtensionData().getData();
        if (!tagId.equals("ALI_SIG_CMD_RESDATA")) {
            AsmLog.e(TAG, "tagId is INVALID");
            return null;
        }

        // The response payload is parsed, and its signed data's auth info becomes the
        // ALIMATCHINDEX extension as unpadded base64url.
        ApTlvSignResponse apTlvSignResponse = new ApTlvSignResponse(data);

        List<Extension> extensionList = new ArrayList<>();
        extensionList.add(
                Extension.newBuilder("ALIMATCHINDEX",
                        BaseEncoding.base64Url().omitPadding().encode(
                                apTlvSignResponse.getApTlvSignedData().getApTlvAuthInfo().getAuthInfo()),
                        true).build());
        // ALIRESULTCODE always carries the ASCII bytes of "100", which encode to "MTAw", whatever
        // the authenticator returned.
        extensionList.add(
                Extension.newBuilder("ALIRESULTCODE",
                        BaseEncoding.base64Url().omitPadding().encode("100".getBytes(StandardCharsets.UTF_8)),
                        true).build());

        return extensionList;
    }

    @Override
    public String makeAssertion(TlvSignResponse tlvSignResponse) {
        // Scans the extensions in order and returns on the first ALI_SIG_CMD_RESDATA. Match-index
        // and result-code tags are skipped, while any other tag or a null id or data aborts with
        // null; if no RESDATA is found, the result is null.
        List<TlvExtension> tlvExtensionList = tlvSignResponse.getTlvExtensionList();
        if (tlvExtensionList == null) {
            AsmLog.e(TAG, "tlvExtension is NULL");
            return null;
        }

        for (TlvExtension tlvExtension : tlvExtensionList) {
            if (tlvExtension == null ||
                    tlvExtension.getTlvExtensionId() == null ||
                    tlvExtension.getTlvExtensionId().getId() == null ||
                    tlvExtension.getTlvExtensionData() == null ||
                    tlvExtension.getTlvExtensionData().getData() == null) {
                AsmLog.e(TAG, "tlvExtension is INVALID");
                return null;
            }

            String tagId = new String(tlvExtension.getTlvExtensionId().getId(), StandardCharsets.UTF_8);
            byte[] data = tlvExtension.getTlvExtensionData().getData();

            switch (tagId) {
            case "ALI_SIG_CMD_RESDATA":
                // Bytes {0x01, 0x02, 0x03} become "AQID" with no padding characters.
                return BaseEncoding.base64Url().omitPadding().encode(data);
            case "ALI_SIG_RES_MATCHINDEX":
                break;
            case "ALI_SIG_RES_RESULTCODE":
                break;
            default:
                AsmLog.e(TAG, "Unknown tagId found : " + tagId);
                return null;
            }
        }

        return null;
    }

    @Override
    public String makeAssertionScheme(TlvSignResponse tlvSignResponse) {
        return "UAFV1ALI";
    }

    @Override
    public List<TlvExtension> makeTlvCommandExtensionList() {
        List<Extension> extensionList = getRequest().getExtensionList();
        if (extensionList == null) {
            AsmLog.e(TAG, "extensionList is NULL");
            return null;
        }

        // Created lazily, so an empty extension list in the request yields null rather than an
        // empty list.
        List<TlvExtension> tlvExtensionList = null;
        for (Extension extension : extensionList) {
            if (extension == null) {
                AsmLog.e(TAG, "extension is NULL");
                return null;
            }
            String id = extension.getId();
            if (id == null || !ApAsmExtensionId.containsRequest(id)) {
                AsmLog.e(TAG, "Unknown id found : " + id);
                return null;
            }

            String data = extension.getData();
            if (data == null) {
                AsmLog.e(TAG, "data is NULL");
                return null;
            }
            byte[] dataBytes;
            boolean failIfUnknown = extension.getFailIfUnknown();

            if (id.equals("ALIAUTHREQDATA")) {
                // Unpadded base64url decoding; malformed input makes Guava throw
                // IllegalArgumentException instead of returning null.
                dataBytes = BaseEncoding.base64Url().omitPadding().decode(data);
            } else if (id.equals("ALIEXPECTFPINDEX")) {
                dataBytes = BaseEncoding.base64Url().omitPadding().decode(data);
            } else {
                AsmLog.e(TAG, "Unknown id found");
                return null;
            }
            String aid = "ALI_SIG_CMD_REQDATA";
            // failIfUnknown chooses a critical or a normal TLV extension; the id and data bytes
            // are the same either way.
            TlvExtension tlvExtension = failIfUnknown ?
                    TlvExtensionCritical.newBuilder(
                            TlvExtensionId.newBuilder(aid.getBytes(StandardCharsets.UTF_8)).build(),
                            TlvExtensionData.newBuilder(dataBytes).build()).build()
                    : TlvExtensionNormal.newBuilder(
                            TlvExtensionId.newBuilder(aid.getBytes(StandardCharsets.UTF_8)).build(),
                            TlvExtensionData.newBuilder(dataBytes).build()).build();
            if (tlvExtensionList == null) {
                tlvExtensionList = new ArrayList<>();
            }
            tlvExtensionList.add(tlvExtension);
        }

        return tlvExtensionList;
    }

    @Override
    public boolean useCustomIdentificationUi() {
        return true;
    }

    // Constructor
    public ApAuthenticate(Context context, AsmRequest request, Handler handler, String filteredVerifyingPublicKey) {
        // Forwards every argument unchanged to Authenticate and only adds a verbose creation log.
        super(context, request, handler, filteredVerifyingPublicKey);
        AsmLog.v(TAG, "ApAuthenticate created");
    }

}
