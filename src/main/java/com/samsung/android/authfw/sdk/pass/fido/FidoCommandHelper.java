/*
 * Builds FIDO UAF extension payloads for outgoing requests and pulls extension data back out of
 * responses. On the way out, FidoExtensionBuilder turns inputs into a byte block, either
 * concatenated TLV items or a fixed 96-byte layout, encodes it as padding-free base64url and maps
 * it under an extension id; build hands back an immutable copy of that map. On the way in, each
 * parse method reads the Intent's "message" string extra, unwraps the UafMessage JSON and then its
 * protocol message, takes the first response's first assertion, base64url-decodes it into a TLV
 * assertion and returns the data of the extension with the matching id. The parse methods return
 * null on failure instead of throwing.
 */
package com.samsung.android.authfw.sdk.pass.fido;

import android.content.Intent;
import android.util.Log;

import com.samsung.android.authfw.sdk.pass.tlv.TlvCertificate;
import com.samsung.android.authfw.sdk.pass.tlv.TlvDeviceKeyHandle;
import com.samsung.android.authfw.sdk.pass.tlv.TlvIv;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvAuthAssertion;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvExtension;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvRegAssertion;
import com.sec.android.fido.uaf.message.protocol.AuthenticationResponse;
import com.sec.android.fido.uaf.message.protocol.AuthenticationResponseList;
import com.sec.android.fido.uaf.message.protocol.AuthenticatorRegistrationAssertion;
import com.sec.android.fido.uaf.message.protocol.AuthenticatorSignAssertion;
import com.sec.android.fido.uaf.message.protocol.RegistrationResponse;
import com.sec.android.fido.uaf.message.protocol.RegistrationResponseList;
import com.sec.android.fido.uaf.message.protocol.UafMessage;

import com.google.common.collect.ImmutableMap;

import com.google.common.io.BaseEncoding;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FidoCommandHelper
{
    /**
     * Extension id written by reqEncryptedDsk and looked up by parseEncryptedDsk; ids are compared
     * as UTF-8 decoded strings.
     */
    public static final String SEC_EXT_REQUEST_DSK = "SEC_EXT_REQUEST_DSK";
    /**
     * Extension id written by reqWrapObject and looked up by parseWrappedObject.
     */
    public static final String SEC_EXT_WALLET_CHALLENGE = "SEC_EXT_WALLET_CHALLENGE";

    private static final String TAG = "[AUTHFW][PSDK]" + FidoCommandHelper.class.getSimpleName();

    /**
     * Returns the data of the first extension whose UTF-8 id equals extensionId, or null if none
     * matches; later duplicates are ignored, and the list itself must be non-null.
     */
    private static byte[] getExtData(String extensionId, List<TlvExtension> tlvExtensions)
    {
        for (TlvExtension tlvExtension : tlvExtensions)
        {
            String tlvExtId = new String(tlvExtension.getTlvExtensionId().getId(), StandardCharsets.UTF_8);
            Log.d(TAG, "extId: " + tlvExtId);

            if (tlvExtId.contentEquals(extensionId))
            {
                byte[] data = tlvExtension.getTlvExtensionData().getData();
                return data;
            }
        }
        Log.w(TAG, "Can not find response");
        return null;
    }

    /**
     * Unwraps two JSON layers, the UafMessage and then its protocol message as an authentication
     * response list; JSON errors become a plain Exception that parseEncryptedDsk catches and turns
     * into null.
     */
    private static String getSignAssertion(String message) throws Exception
    {
        UafMessage uafMessage;
        try
        {
            uafMessage = UafMessage.fromJson(message);
        }
        catch (IllegalArgumentException | IllegalStateException e)
        {
            throw new Exception("UafMessage.fromJson(message=" + message + ") occurred IllegalStateException.");
        }
        String protocolMessage = uafMessage.getUafProtocolMessage();

        AuthenticationResponseList auth;
        try
        {
            auth = AuthenticationResponseList.fromJson(protocolMessage);
        }
        catch (IllegalArgumentException | IllegalStateException e)
        {
            throw new Exception("AuthenticationResponseList.fromJson(protocolMessage=" + protocolMessage + ") occurred IllegalStateException.");
        }

        // Get assertion
        AuthenticationResponse authResponse = auth.getAuthenticationResponseList().get(0);
        // get(0) assumes at least one response and one sign assertion; an empty list throws
        // IndexOutOfBoundsException, and later entries are ignored.
        AuthenticatorSignAssertion signAssertion = authResponse.getAuthSignAssertionList().get(0);

        return signAssertion.getAssertion();
    }

    /**
     * Reads the registration response in the Intent's "message" extra and returns the
     * SEC_EXT_WALLET_CHALLENGE data from its key registration data, or null when the extension is
     * absent or any exception occurs along the way.
     */
    public static byte[] parseWrappedObject(Intent intent)
    {
        try
        {
            Log.i(TAG, "parse extension");
            String message = intent.getStringExtra("message");

            UafMessage uafMessage;
            try
            {
                uafMessage = UafMessage.fromJson(message);
            }
            catch (IllegalArgumentException | IllegalStateException e)
            {
                throw new Exception("UafMessage.fromJson(message=" + message + ") occurred IllegalStateException.");
            }
            String protocolMessage = uafMessage.getUafProtocolMessage();

            RegistrationResponseList encRes;
            try
            {
                encRes = RegistrationResponseList.fromJson(protocolMessage);
            }
            catch (IllegalArgumentException | IllegalStateException e)
            {
                throw new Exception("RegistrationResponseList.fromJson(protocolMessage=" + protocolMessage + ") occurred IllegalStateException.");
            }

            // Get assertion
            RegistrationResponse regResponse = encRes.getRegistrationResponseList().get(0);
            // Only the first registration response and its first assertion are read; an empty list
            // throws, and the outer catch turns that into null.
            AuthenticatorRegistrationAssertion regAssertion = regResponse.getAuthRegAssertionList().get(0);

            String assertion = regAssertion.getAssertion();

            // The assertion is base64url text without padding; decoding gives the raw TLV bytes of
            // the registration assertion.
            byte[] data = BaseEncoding.base64Url().omitPadding().decode(assertion);
            TlvRegAssertion tlvRegAssertion = new TlvRegAssertion(data);

            // Extensions sit in the key registration data inside the assertion; the list may be
            // null, hence the check below.
            List<TlvExtension> tlvExtensions = tlvRegAssertion.getTlvKrd().getTlvExtensionList();

            if (tlvExtensions != null)
            {
                for (TlvExtension tlvExtension : tlvExtensions)
                {
                    String tlvExtId = new String(tlvExtension.getTlvExtensionId().getId(), StandardCharsets.UTF_8);
                    if (tlvExtId.contentEquals(SEC_EXT_WALLET_CHALLENGE))
                    {
                        return tlvExtension.getTlvExtensionData().getData();
                    }
                }
            }

            Log.w(TAG, "Can not find WOBC response");

        }
        catch (Exception e)
        {
            // Only the message is logged and the stack trace is dropped; control falls through to
            // return null.
            Log.w(TAG, "Exception : " + e.getMessage());
        }

        return null;
    }

    /**
     * Same flow as parseWrappedObject but for an authentication response: the assertion comes from
     * getSignAssertion, extensions from the signed data, and the SEC_EXT_REQUEST_DSK data is
     * returned, or null when the list or extension is missing or any exception occurs.
     */
    public static byte[] parseEncryptedDsk(Intent intent)
    {
        byte[] edsk = null;

        try
        {
            Log.i(TAG, "parse edsk ext");
            String message = intent.getStringExtra("message");

            String assertion = getSignAssertion(message);

            byte[] data = BaseEncoding.base64Url().omitPadding().decode(assertion);
            TlvAuthAssertion tlvAuthAssertion = new TlvAuthAssertion(data);
            List<TlvExtension> tlvExtensions = tlvAuthAssertion.getTlvSignedData().getTlvExtensionList();

            if (tlvExtensions != null)
            {
                Log.d(TAG, "extension size: " + tlvExtensions.size());
                edsk = getExtData(SEC_EXT_REQUEST_DSK, tlvExtensions);
            }
            else
            {
                Log.w(TAG, "tlvExtensions is null");
            }
        }
        catch (Exception e)
        {
            Log.w(TAG, "Exception : " + e.getMessage());
        }

        return edsk;
    }

    /**
     * Collects pairs of extension id and base64url text; calling a req method twice replaces the
     * earlier value for its id, since entries go into a HashMap.
     */
    public static class FidoExtensionBuilder
    {
        private final Map<String, String> extensions = new HashMap<>();

        /**
         * Sums the lengths of all arrays to size the output buffer; every element must be
         * non-null.
         */
        private int getTotalDataLen(List<byte[]> dataList)
        {
            int len = 0;
            for (int i = 0; i < dataList.size(); i++)
            {
                len += dataList.get(i).length;
            }

            return len;
        }

        /**
         * Concatenates the arrays in list order with no separators or length prefixes, e.g. items
         * of 10, 20 and 5 bytes give a 35-byte array with the second item starting at offset 10.
         */
        private byte[] makeExtensionData(List<byte[]> dataList)
        {
            byte[] extData = new byte[getTotalDataLen(dataList)];
            ByteBuffer.wrap(extData).order(ByteOrder.LITTLE_ENDIAN);

            int pos = 0;
            for (int i = 0; i < dataList.size(); i++)
            {
                System.arraycopy(dataList.get(i), 0, extData, pos, dataList.get(i).length);
                pos += dataList.get(i).length;
            }
            return extData;
        }

        /**
         * Returns a copy, so req calls made after build do not change a map already returned.
         */
        public ImmutableMap<String, String> build()
        {
            return ImmutableMap.copyOf(this.extensions);
        }

        /**
         * Encodes the device certificate, then each entry of certList in order, then the IV and
         * the device key handle, each as its own TLV, joins them and stores the result under
         * SEC_EXT_REQUEST_DSK.
         */
        public FidoExtensionBuilder reqEncryptedDsk(byte[] deviceCert, List<byte[]> certList, byte[] iv, byte[] deviceKeyHandle)
        {
            Log.i(TAG, "Set EDSK");
            List<byte[]> dskList = new ArrayList<>();


            TlvCertificate tlvDeviceCert = TlvCertificate.newBuilder(deviceCert).build();
            dskList.add(tlvDeviceCert.encode());

            // certList may be empty, leaving only the device certificate, IV and key handle; a
            // null list throws NullPointerException.
            for (int i = 0; i < certList.size(); i++)
            {
                TlvCertificate tlvCert = TlvCertificate.newBuilder(certList.get(i)).build();
                dskList.add(tlvCert.encode());
            }

            TlvIv tlvIv = TlvIv.newBuilder(iv).build();
            dskList.add(tlvIv.encode());

            TlvDeviceKeyHandle tlvDkh = TlvDeviceKeyHandle.newBuilder(deviceKeyHandle).build();
            dskList.add(tlvDkh.encode());

            byte[] extData = makeExtensionData(dskList);

            // Padding-free base64url, the same encoding the parse methods decode.
            this.extensions.put(SEC_EXT_REQUEST_DSK, BaseEncoding.base64Url().omitPadding().encode(extData));

            return this;
        }

        /**
         * Bad input is rejected rather than trimmed: on a wrong challenge length or an overlong
         * name it logs and returns without touching the map, so build simply lacks this extension.
         */
        public FidoExtensionBuilder reqWrapObject(String taName, byte[] challenge)
        {
            Log.i(TAG, "Set WOBC");
            // Exactly 32 bytes are needed because the copy below takes 32 bytes at offset 64; a
            // null challenge throws NullPointerException.
            if (challenge.length != 32)
            {
                Log.w(TAG, "Challenge length is not 32 : " + challenge.length);
                return this;
            }
            byte[] taNameBytes = taName.getBytes(StandardCharsets.UTF_8);
            // Names of 64 bytes or more are refused, so byte 63 always stays zero; a 10-byte name
            // fills bytes 0 to 9 and leaves 10 to 63 zero. Length counts UTF-8 bytes, not
            // characters.
            if (taNameBytes.length >= 64)
            {
                Log.w(TAG, "taName is too long : " + taNameBytes.length);
                return this;
            }
            // 64 bytes for the TA name followed by the 32-byte challenge
            byte[] extData = new byte[96];
            ByteBuffer.wrap(extData).order(ByteOrder.LITTLE_ENDIAN);

            System.arraycopy(taNameBytes, 0, extData, 0, taNameBytes.length);
            System.arraycopy(challenge, 0, extData, 64, 32);

            // 96 bytes divide evenly into 3-byte groups, so the text is exactly 128 base64url
            // characters with nothing to pad.
            this.extensions.put(SEC_EXT_WALLET_CHALLENGE, BaseEncoding.base64Url().omitPadding().encode(extData));
            return this;
        }
    }
}
