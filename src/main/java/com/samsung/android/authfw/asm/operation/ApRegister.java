/*
 * Adapts registration to an authenticator whose data travels in named TLV extensions. On the way
 * in, makeTlvCommandExtensionList turns the client's first request extension, which must have id
 * ALIREGREQDATA, into a base64url-decoded ALI_REG_CMD_REQDATA extension and places it ahead of any
 * extensions the base class adds. On the way out, makeAssertion returns the ALI_REG_RES_RESDATA
 * bytes as the assertion, and makeAsmResponseExtensionList parses the same bytes into match-index,
 * key-id and result-code extensions for the client. The checked failure cases log an error and
 * return null.
 */
package com.samsung.android.authfw.asm.operation;

import android.content.Context;
import android.os.Handler;

import com.samsung.android.authfw.asm.AsmLog;
import com.sec.android.fido.uaf.message.asm.AsmRequest;
import com.sec.android.fido.uaf.message.internal.ext.ap.tag.ApTlvRegisterResponse;
import com.sec.android.fido.uaf.message.internal.tag.cmdtlv.TlvRegisterResponse;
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

class ApRegister extends Register {
    private static final String AP_REGISTER_TAG = ApRegister.class.getSimpleName();

    public ApRegister(Context context, AsmRequest request, Handler handler, String callerPackageName) {
        super(context, request, handler, callerPackageName);
        AsmLog.v(AP_REGISTER_TAG, "ApRegister created");
    }

    @Override
    public boolean useCustomUi() {
        return true;
    }

    @Override
    public int getAuthenticationAlgorithm() {
        return 3;
    }

    @Override
    public String makeAssertionScheme(TlvRegisterResponse tlvRegisterResponse) {
        // The scheme is a constant and the response argument is not read.
        return "UAFV1ALI";
    }

    /**
     * Scans the response extensions in list order. It returns the first ALI_REG_RES_RESDATA
     * payload as unpadded base64url, skips the three other known ids, and aborts with null on a
     * null entry or any other id. Example: [MATCHINDEX, KEYID, RESDATA] yields the encoded
     * RESDATA, while [MATCHINDEX, FOO, RESDATA] yields null because FOO is met before RESDATA.
     */
    @Override
    public String makeAssertion(TlvRegisterResponse tlvRegisterResponse) {
        List<TlvExtension> tlvExtensionList = tlvRegisterResponse.getTlvExtensionList();

        if (tlvExtensionList == null) {
            AsmLog.e(AP_REGISTER_TAG, "tlvExtensionList is NULL");
            return null;
        }

        for (TlvExtension tlvExtension : tlvExtensionList) {
            if (tlvExtension == null) {
                AsmLog.e(AP_REGISTER_TAG, "tlvExtension is NULL");
                return null;
            }

            final TlvExtensionId tlvExtensionId = tlvExtension.getTlvExtensionId();
            // Ids arrive as raw bytes and are decoded as UTF-8 so they can be matched against the
            // string case labels.
            final String tagId = new String(tlvExtensionId.getId(), StandardCharsets.UTF_8);
            final byte[] data = tlvExtension.getTlvExtensionData().getData();

            switch (tagId) {
                // These tags are not made into the assertion
                case "ALI_REG_RES_MATCHINDEX":
                case "ALI_REG_RES_KEYID":
                case "ALI_REG_RES_RESULTCODE":
                    break;

                // ALI_REG_RES_RESDATA is the only one returned as the assertion
                case "ALI_REG_RES_RESDATA":
                    // Returning here ends the scan, so entries after RESDATA are never inspected.
                    return BaseEncoding.base64Url().omitPadding().encode(data);

                default:
                    AsmLog.e(AP_REGISTER_TAG, "Unknown id found " + tagId);
                    return null;
            }
        }

        // Reached when the list is empty or holds only the skipped ids.
        return null;
    }

    /**
     * Builds the command extensions for the authenticator from the request's first extension only;
     * later entries are ignored. Null is returned when the request has no extension list, the
     * first entry is null, its id is not exactly ALIREGREQDATA, or its data is null.
     */
    @Override
    public List<TlvExtension> makeTlvCommandExtensionList() {
        List<Extension> extensionList = getRequest().getExtensionList();

        if (extensionList == null) {
            AsmLog.e(AP_REGISTER_TAG, "extensionList is NULL");
            return null;
        }

        // Only the first extension is used
        Extension extension = extensionList.get(0);

        if (extension == null) {
            AsmLog.e(AP_REGISTER_TAG, "extension is NULL");
            return null;
        }

        String id = extension.getId();

        // The null test comes first, so equals is never called on a null id.
        if (id == null || !id.equals("ALIREGREQDATA")) {
            AsmLog.e(AP_REGISTER_TAG, "Unknown id found : " + id);
            return null;
        }

        String data = extension.getData();

        if (data == null) {
            AsmLog.e(AP_REGISTER_TAG, "data is NULL");
            return null;
        }

        // The client sends the payload base64url encoded; Guava's decode throws
        // IllegalArgumentException on characters outside that alphabet.
        byte[] bData = BaseEncoding.base64Url().decode(data);
        boolean isTlvExtensionFailIfUnknown = extension.getFailIfUnknown();

        List<TlvExtension> tlvExtensionList = new ArrayList<>();

        // The flag only chooses between the critical and normal TLV wrappers; the id and payload
        // are the same in both branches.
        if (isTlvExtensionFailIfUnknown) {
            TlvExtension criticalExtension = TlvExtensionCritical.newBuilder(
                    TlvExtensionId.newBuilder("ALI_REG_CMD_REQDATA".getBytes(StandardCharsets.UTF_8)).build(),
                    TlvExtensionData.newBuilder(bData).build()).build();

            tlvExtensionList.add(criticalExtension);
        }
        else {
            TlvExtension normalExtension = TlvExtensionNormal.newBuilder(
                    TlvExtensionId.newBuilder("ALI_REG_CMD_REQDATA".getBytes(StandardCharsets.UTF_8)).build(),
                    TlvExtensionData.newBuilder(bData).build()).build();

            tlvExtensionList.add(normalExtension);
        }

        // Base-class extensions are appended after the request data, so ALI_REG_CMD_REQDATA is
        // always the first entry of the returned list.
        List<TlvExtension> superTlvExtensionList = super.makeTlvCommandExtensionList();
        if (superTlvExtensionList != null && !superTlvExtensionList.isEmpty()) {
            tlvExtensionList.addAll(superTlvExtensionList);
        }

        return tlvExtensionList;
    }

    /**
     * Converts the authenticator's response into three client extensions, in the order
     * ALIMATCHINDEX, ALIKEYID, ALIRESULTCODE, each unpadded base64url and built with true as the
     * third builder argument. Only the first TLV extension is examined; its bytes are parsed by
     * ApTlvRegisterResponse, and the registration info and key id found inside become the first
     * two values.
     */
    @Override
    public List<Extension> makeAsmResponseExtensionList(TlvRegisterResponse tlvRegisterResponse) {
        List<TlvExtension> tlvExtensionList = tlvRegisterResponse.getTlvExtensionList();

        if (tlvExtensionList == null) {
            AsmLog.e(AP_REGISTER_TAG, "tlvExtensionList is NULL");
            return null;
        }

        // Only the first extension is used
        TlvExtension tlvExtension = tlvExtensionList.get(0);
        if (tlvExtension == null) {
            AsmLog.e(AP_REGISTER_TAG, "tlvExtension is NULL");
            return null;
        }

        TlvExtensionId tlvExtensionId = tlvExtension.getTlvExtensionId();
        String tagId = new String(tlvExtensionId.getId(), StandardCharsets.UTF_8);
        byte[] data = tlvExtension.getTlvExtensionData().getData();

        // Unlike makeAssertion, any other first id is rejected here rather than skipped. So a
        // response that lists MATCHINDEX before RESDATA gives an assertion but no response
        // extensions.
        if (!tagId.equals("ALI_REG_RES_RESDATA")) {
            AsmLog.e(AP_REGISTER_TAG, "tagId is INVALID");
            return null;
        }

        ApTlvRegisterResponse apTlvRegisterResponse = new ApTlvRegisterResponse(data);
        List<Extension> extensionList = new ArrayList<>();

        Extension matchIndexExtension = Extension.newBuilder("ALIMATCHINDEX",
                BaseEncoding.base64Url().omitPadding().encode(apTlvRegisterResponse.getApTlvKrd().getApTlvRegInfo().getRegInfo()), true)
                .build();
        extensionList.add(matchIndexExtension);

        Extension keyIdExtension = Extension.newBuilder("ALIKEYID",
                BaseEncoding.base64Url().omitPadding().encode(apTlvRegisterResponse.getApTlvKrd().getApTlvKeyId().getKeyId()), true)
                .build();
        extensionList.add(keyIdExtension);

        // ALI_REG_RES_RESULTCODE
        Extension resultCodeExtension = Extension.newBuilder("ALIRESULTCODE",
                BaseEncoding.base64Url().omitPadding().encode("100".getBytes(StandardCharsets.UTF_8)), true)
                .build();
        // The result code is not read from the response: it is always the encoding of the UTF-8
        // string "100".
        extensionList.add(resultCodeExtension);

        return extensionList;
    }

}
