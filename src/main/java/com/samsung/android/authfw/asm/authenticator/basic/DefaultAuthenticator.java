/*
 * Passes UAF ASM requests to an authenticator reached through an AuthenticatorCommandOperation,
 * and caches what that authenticator reports about itself. Register, sign, deregister,
 * open-settings and get-info each encode their TLV command, send it through processTlv and parse
 * the reply. They return null when no bytes come back or parsing throws. A successful getInfo
 * rebuilds three shared caches: a per-index implementation map, AuthenticatorInfo entries and
 * metadata. Enrol, hash, identify, enrollment checks and the confirmations look up that map, so
 * getInfo must run first; identify also needs preProcessIdentify to have stored the challenge.
 */
package com.samsung.android.authfw.asm.authenticator.basic;

import android.content.Context;
import android.os.Handler;

import com.samsung.android.authfw.asm.AsmLog;
import com.samsung.android.authfw.asm.AsmManager;
import com.samsung.android.authfw.asm.authenticator.Authenticator;
import com.samsung.android.authfw.asm.authenticator.AuthenticatorCommandOperation;
import com.samsung.android.authfw.asm.authenticator.AuthenticatorInfoImpl;
import com.samsung.android.authfw.asm.authenticator.AuthenticatorInfoImpls;
import com.samsung.android.authfw.asm.authenticator.AuthenticatorMetadata;
import com.samsung.android.authfw.common.utils.Feature;
import com.sec.android.fido.uaf.message.asm.AuthenticatorInfo;
import com.sec.android.fido.uaf.message.common.Transaction;
import com.sec.android.fido.uaf.message.common.Version;
import com.sec.android.fido.uaf.message.internal.tag.cmdtlv.TlvDeregisterCommand;
import com.sec.android.fido.uaf.message.internal.tag.cmdtlv.TlvDeregisterResponse;
import com.sec.android.fido.uaf.message.internal.tag.cmdtlv.TlvGetInfoCommand;
import com.sec.android.fido.uaf.message.internal.tag.cmdtlv.TlvGetInfoResponse;
import com.sec.android.fido.uaf.message.internal.tag.cmdtlv.TlvOpenSettingsCommand;
import com.sec.android.fido.uaf.message.internal.tag.cmdtlv.TlvOpenSettingsResponse;
import com.sec.android.fido.uaf.message.internal.tag.cmdtlv.TlvRegisterCommand;
import com.sec.android.fido.uaf.message.internal.tag.cmdtlv.TlvRegisterResponse;
import com.sec.android.fido.uaf.message.internal.tag.cmdtlv.TlvSignCommand;
import com.sec.android.fido.uaf.message.internal.tag.cmdtlv.TlvSignResponse;
import com.sec.android.fido.uaf.message.internal.tag.tlv.TlvAuthenticatorInfo;
import com.sec.android.fido.uaf.message.internal.tag.tlv.TlvSupportedExtensionId;
import com.sec.android.fido.uaf.message.internal.tag.tlv.TlvTcDisplayContentType;
import com.sec.android.fido.uaf.message.internal.tag.tlv.TlvTcDisplayPngCharacteristics;
import com.sec.android.fido.uaf.message.metadata.statement.DisplayPngCharacteristicsDescriptor;
import com.sec.android.fido.uaf.message.metadata.statement.RgbPalletteEntry;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class DefaultAuthenticator extends Authenticator
{
    // The member variables
    private static final String TAG = DefaultAuthenticator.class.getSimpleName();
    /**
     * Challenge stored by preProcessIdentify and handed to identify. Both identify and
     * postProcessIdentify reset it to null, so each stored challenge serves one identify at most.
     * The field keeps the caller's array reference, not a copy, so later changes to that array
     * show through here.
     */
    private byte[] mChallenge;

    public DefaultAuthenticator(Context context, AuthenticatorCommandOperation commandOperation)
    {
        // Hands the base class three fresh, empty containers: authenticator info, per-index
        // implementations and metadata. In this class they are filled only through getInfo, via
        // setGetInfoResult.
        super(context, commandOperation, new ArrayList<AuthenticatorInfo>(), new HashMap<Short, AuthenticatorInfoImpl>(), new ArrayList<AuthenticatorMetadata>());
    }

    private void addAuthenticatorInfo(AuthenticatorInfo info)
    {
        getAuthnrInfoList().add(info);
    }

    private void addAuthenticatorInfoImpl(short index, AuthenticatorInfoImpl impl)
    {
        getAuthenticatorInfoImplMap().put(index, impl);
    }

    private void addAuthenticatorMetadata(AuthenticatorMetadata metadata)
    {
        getAuthenticatorMetadataList().add(metadata);
    }

    private List<Version> getAsmVersionList()
    {
        return AsmManager.getInstance().getSupportedAsmVersionList();
    }

    /**
     * Empties all three caches so that a new getInfo result replaces the previous one instead of
     * adding to it.
     */
    private void initialize()
    {
        getAuthnrInfoList().clear();
        getAuthenticatorInfoImplMap().clear();
        getAuthenticatorMetadataList().clear();
    }

    /**
     * Converts one reported authenticator into its public AuthenticatorInfo. Byte fields such as
     * the AAID, scheme and extension IDs are decoded as UTF-8 strings. Optional
     * transaction-confirmation display data is added afterwards by makeAuthenticatorInfoOption.
     */
    private AuthenticatorInfo makeAuthenticatorInfo(TlvAuthenticatorInfo tlvReg, List<Version> asmVersionList)
    {
        short authenticatorType = tlvReg.getTlvAuthenticatorMetadata().getAuthenticatorType();
        List<TlvSupportedExtensionId> supportedExtensionIdList = tlvReg.getTlvSupportedExtensionIdList();
        ArrayList<String> supportedExtensionIds = new ArrayList<>();

        // A missing extension list gives an empty list, never null, to the builder.
        if (supportedExtensionIdList != null)
        {
            for (TlvSupportedExtensionId supportedExtensionId : supportedExtensionIdList)
            {
                supportedExtensionIds.add(new String(supportedExtensionId.getSupportedExtensionId(), StandardCharsets.UTF_8));
            }
        }

        // The enrollment flag comes from isEnrolled, which reads the implementation map, so this
        // index must already have its map entry. Three flags are bits of the authenticator type:
        // for type 0x12 the tests against 0x10, 1 and 2 give true, false and true.
        AuthenticatorInfo.Builder builder = AuthenticatorInfo.newBuilder( tlvReg.getTlvAuthenticatorIndex().getAuthenticatorIndex(),
                                                                          asmVersionList,
                                                                          isEnrolled(getContext(), tlvReg.getTlvAuthenticatorIndex().getAuthenticatorIndex(), tlvReg.getTlvAuthenticatorMetadata().getUserVerification()),
                                                                          (authenticatorType & 0x10) != 0,
                                                                          new String(tlvReg.getTlvAaid().getAaid(), StandardCharsets.UTF_8),
                                                                          new String(tlvReg.getTlvScheme().getScheme(), StandardCharsets.UTF_8),
                                                                          tlvReg.getTlvAuthenticatorMetadata().getAuthenticationAlg(),
                                                                          tlvReg.getAttestationTypeList(),
                                                                          tlvReg.getTlvAuthenticatorMetadata().getUserVerification(),
                                                                          tlvReg.getTlvAuthenticatorMetadata().getKeyProtection(),
                                                                          tlvReg.getTlvAuthenticatorMetadata().getMatcherProtection(),
                                                                          1,
                                                                          (authenticatorType & 1) != 0,
                                                                          (authenticatorType & 2) != 0,
                                                                          supportedExtensionIds,
                                                                          tlvReg.getTlvAuthenticatorMetadata().getTransactionConfirmationDisplay());
        makeAuthenticatorInfoOption(tlvReg, builder);
        return builder.build();
    }

    private void makeAuthenticatorInfoOption(TlvAuthenticatorInfo tlvReg, AuthenticatorInfo.Builder builder)
    {
        makeAuthenticatorInfoOptionTc(tlvReg, builder);
    }

    /**
     * Copies the optional content type and PNG descriptors onto the builder; absent TLV parts
     * leave the matching builder fields untouched.
     */
    private void makeAuthenticatorInfoOptionTc(TlvAuthenticatorInfo tlvReg, AuthenticatorInfo.Builder builder)
    {
        TlvTcDisplayContentType tlvContentType = tlvReg.getTlvTcDisplayContentType();

        if (tlvContentType != null)
        {
            byte[] contentType = tlvContentType.getContentType();

            if (contentType != null)
            {
                builder.setTcDisplayContentType(new String(contentType, StandardCharsets.UTF_8));
            }
        }

        // A null TLV list leaves the PNG characteristics unset. An empty one skips the loop, and
        // the builder then receives a null list.
        List<TlvTcDisplayPngCharacteristics> tlvList = tlvReg.getTlvTcDisplayPngCharacteristicsList();
        List<DisplayPngCharacteristicsDescriptor> charteristicsList = null;

        if (tlvList != null)
        {
            for (TlvTcDisplayPngCharacteristics tlv : tlvList)
            {
                DisplayPngCharacteristicsDescriptor.Builder descBuilder
                        = DisplayPngCharacteristicsDescriptor.newBuilder( (int) tlv.getWidth(),
                                                                          (int) tlv.getHeight(),
                                                                          tlv.getBitDepth(),
                                                                          tlv.getColourType(),
                                                                          tlv.getCompression(),
                                                                          tlv.getFilter(),
                                                                          tlv.getInterlace() );

                if (tlv.getPlte() != null)
                {
                    // The palette bytes are read as little-endian shorts, three per entry, so each
                    // entry uses 6 bytes; an 18-byte array gives three entries. An empty array
                    // yields no list, and setPlteList is not called.
                    ByteBuffer buffer = ByteBuffer.wrap(tlv.getPlte());
                    buffer.order(ByteOrder.LITTLE_ENDIAN);
                    List<RgbPalletteEntry> rgbPalletteEntryList = null;

                    while (buffer.remaining() > 0)
                    {
                        RgbPalletteEntry rgbPalletteEntry
                                = RgbPalletteEntry.newBuilder(buffer.getShort(), buffer.getShort(), buffer.getShort()).build();

                        if (null == rgbPalletteEntryList)
                        {
                            rgbPalletteEntryList = new ArrayList<>();
                        }

                        rgbPalletteEntryList.add(rgbPalletteEntry);
                    }

                    if (rgbPalletteEntryList != null)
                    {
                        descBuilder.setPlteList(rgbPalletteEntryList);
                    }
                }

                DisplayPngCharacteristicsDescriptor descriptor = descBuilder.build();

                if (null == charteristicsList)
                {
                    charteristicsList = new ArrayList<>();
                }

                charteristicsList.add(descriptor);
            }

            builder.setTcDisplayPngCharacteristicList(charteristicsList);
        }
    }

    /**
     * Metadata keeps only the index, the authenticator type and the key-handle limit;
     * getAuthenticatorMetadata finds it later by index.
     */
    private AuthenticatorMetadata makeAuthenticatorMetadata(TlvAuthenticatorInfo tlvReg)
    {
        return AuthenticatorMetadata.newBuilder(tlvReg.getTlvAuthenticatorIndex().getAuthenticatorIndex(), tlvReg.getTlvAuthenticatorMetadata().getAuthenticatorType(), tlvReg.getTlvAuthenticatorMetadata().getMaxKeyHandles()).build();
    }

    /**
     * Rebuilds all three caches from a get-info reply. Each authenticator that passes the filter
     * below is added to all three caches under its index.
     */
    private void setGetInfoResult(TlvGetInfoResponse response)
    {
        initialize();

        AsmLog.v( TAG, "isFingerprintEnabled:" + Feature.isSupportFingerprint()
                     + ", isIrisEnabled:"       + Feature.isSupportIris()
                     + ", isFaceEnabled:"       + Feature.isSupportFace() );

        for(TlvAuthenticatorInfo tlvReg: response.getTlvAuthenticatorInfoList())
        {
            // Type bit 2 marks a roaming authenticator, which is skipped first.
            short type       = tlvReg.getTlvAuthenticatorMetadata().getAuthenticatorType();
            // Verification values 2, 64 and 16 are skipped when the fingerprint, iris or face
            // feature check, in that order, reports no support. Any other value is kept.
            int userVerifier = tlvReg.getTlvAuthenticatorMetadata().getUserVerification();

            // Skip roaming authenticators and biometric ones the device does not support
            if ((type & 2) != 0)
            {
                AsmLog.v(TAG, "Roaming authenticator in DefaultAuthenticator is ignored");
                continue;
            }
            else if (userVerifier == 2 && !Feature.isSupportFingerprint())
            {
                AsmLog.v(TAG, "FingerprintHelper authenticator in DefaultAuthenticator is ignored. FingerprintHelper not supported");
                continue;
            }
            else if (userVerifier == 64 && !Feature.isSupportIris())
            {
                AsmLog.v(TAG, "Iris authenticator in DefaultAuthenticator is ignored. Iris not supported");
                continue;
            }
            else if (userVerifier == 16 && !Feature.isSupportFace())
            {
                AsmLog.v(TAG, "Face authenticator in DefaultAuthenticator is ignored. Iris not supported");
                continue;
            }

            // The implementation must be stored before makeAuthenticatorInfo runs, because that
            // method calls isEnrolled, which reads it back from the map. With the order swapped,
            // the lookup would return null and throw.
            addAuthenticatorInfoImpl(tlvReg.getTlvAuthenticatorIndex().getAuthenticatorIndex(), AuthenticatorInfoImpls.create(tlvReg, getContext()));
            addAuthenticatorInfo(makeAuthenticatorInfo(tlvReg, getAsmVersionList()));
            addAuthenticatorMetadata(makeAuthenticatorMetadata(tlvReg));
        }
    }

    @Override
    public TlvDeregisterResponse deregister(TlvDeregisterCommand cmd)
    {
        AsmLog.d(TAG, "TlvDeregisterCommand : " + cmd.toString());
        // Sends the encoded command under the tag that the log line below calls
        // TAG_UAFV1_DEREGISTER_CMD; a null reply means the operation returned no bytes.
        byte[] result = getCommandOperation().processTlv((short) 13316, cmd.encode());

        if(result == null)
        {
            AsmLog.e(TAG, "processTlv(TAG_UAFV1_DEREGISTER_CMD) failed");
            return null;
        }

        // Parsing errors of any kind are printed and turned into null, so callers see the same
        // null for a failed send and a malformed reply.
        try
        {
            TlvDeregisterResponse response = new TlvDeregisterResponse(result);
            AsmLog.d(TAG, "TlvDeregisterResponse : " + response.toString());
            return response;
        }
        catch(IllegalArgumentException | IllegalStateException | NullPointerException e)
        {
            e.printStackTrace();
            return null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int enroll(Context context, short authenticatorIndex, Handler handler, int requestId)
    {
        // The index must be one stored by the last getInfo; for any other index the map returns
        // null and this call throws NullPointerException. hash, isEnrolled and both confirmation
        // methods share this precondition.
        return getAuthenticatorInfoImplMap().get(authenticatorIndex).enroll(context, handler, requestId);
    }

    @Override
    public AuthenticatorInfo getAuthenticatorInfo(short authenticatorIndex)
    {
        // Linear search that returns the first entry with a matching index, or null when getInfo
        // has not listed it.
        for (AuthenticatorInfo authenticatorInfo : getAuthnrInfoList())
        {
            if(authenticatorIndex == authenticatorInfo.getAuthenticatorIndex())
            {
                return authenticatorInfo;
            }
        }

        return null;
    }

    @Override
    public AuthenticatorMetadata getAuthenticatorMetadata(short authenticatorIndex)
    {
        for (AuthenticatorMetadata authenticatorMetadata : getAuthenticatorMetadataList())
        {
            if(authenticatorIndex == authenticatorMetadata.getAuthenticatorIndex())
            {
                return authenticatorMetadata;
            }
        }

        return null;
    }

    @Override
    public TlvGetInfoResponse getInfo(TlvGetInfoCommand cmd)
    {
        AsmLog.d(TAG, "TlvGetInfoCommand : " + cmd.toString());
        // Same send-and-parse sequence as deregister, under the get-info command tag.
        byte[] result = getCommandOperation().processTlv((short) 13313, cmd.encode());

        if(result == null)
        {
            AsmLog.e(TAG, "processTlv(TAG_UAFV1_GETINFO_CMD) failed");
            return null;
        }

        try
        {
            TlvGetInfoResponse response = new TlvGetInfoResponse(result);
            AsmLog.d(TAG, "TlvGetInfoResponse : " + response.toString());
            // Caches are rebuilt only after the reply parses, so a failed send or parse leaves the
            // previous caches in place. An exception inside setGetInfoResult happens after
            // initialize, so it leaves the caches partly filled and this method returns null.
            setGetInfoResult(response);
            return response;
        }
        catch(IllegalArgumentException | IllegalStateException | NullPointerException e)
        {
            e.printStackTrace();
            return null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public byte[] hash(short authenticatorIndex, byte[] buf)
    {
        return getAuthenticatorInfoImplMap().get(authenticatorIndex).hash(buf);
    }

    @Override
    public int identify(Context context, short authenticatorIndex, Handler handler, String msgId, int requestId)
    {
        // Passes the challenge stored by preProcessIdentify; if none was stored, null is passed.
        // Clearing the field afterwards stops a later identify from reusing it.
        int result = getAuthenticatorInfoImplMap().get(authenticatorIndex).identify(context, handler, mChallenge, msgId, requestId);
        mChallenge = null;
        return result;
    }

    @Override
    public boolean isEnrolled(Context context, short authenticatorIndex, int userVerifier)
    {
        return getAuthenticatorInfoImplMap().get(authenticatorIndex).isEnrolled(context, userVerifier);
    }

    @Override
    public TlvOpenSettingsResponse openSettings(TlvOpenSettingsCommand cmd)
    {
        AsmLog.d(TAG, "TlvOpenSettingsCommand : " + cmd.toString());
        byte[] result = getCommandOperation().processTlv((short) 13318, cmd.encode());

        if(result == null)
        {
            AsmLog.e(TAG, "processTlv(TAG_UAFV1_OPEN_SETTINGS_CMD) failed");
            return null;
        }

        try
        {
            TlvOpenSettingsResponse response = new TlvOpenSettingsResponse(result);
            AsmLog.d(TAG, "TlvOpenSettingsResponse : " + response.toString());
            return response;
        }
        catch(IllegalArgumentException | IllegalStateException | NullPointerException e)
        {
            e.printStackTrace();
            return null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public byte[] postProcessIdentify(short authenticatorIndex, byte[] buf, int authenticatorMsgId)
    {
        // Clears any challenge left over from an identify that was not run.
        mChallenge = null;
        // The verification method comes from the cached info, so an index unknown to the last
        // getInfo makes getAuthenticatorInfo return null and this line throw.
        int userVerification = getAuthenticatorInfo(authenticatorIndex).getUserVerification();
        return getCommandOperation().postProcessIdentify(userVerification, buf);
    }

    @Override
    public int preProcessIdentify(short authenticatorIndex, byte[] buf, int authenticatorMsgId)
    {
        // The challenge must be stored before identify is called; the command operation also
        // receives the same buffer.
        mChallenge = buf;
        return getCommandOperation().preProcessIdentify(authenticatorMsgId, buf);
    }

    @Override
    public TlvRegisterResponse register(TlvRegisterCommand cmd)
    {
        AsmLog.d(TAG, "TlvRegisterCommand : " + cmd.toString());
        // Register and sign follow the deregister pattern, each under its own command tag named in
        // its error log.
        byte[] result = getCommandOperation().processTlv((short) 13314, cmd.encode());

        if(result == null)
        {
            AsmLog.e(TAG, "processTlv(TAG_UAFV1_REGISTER_CMD) failed");
            return null;
        }

        try
        {
            TlvRegisterResponse response = new TlvRegisterResponse(result);
            AsmLog.d(TAG, "TlvRegisterResponse : " + response.toString());
            return response;
        }
        catch(IllegalArgumentException | IllegalStateException | NullPointerException e)
        {
            e.printStackTrace();
            return null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public TlvSignResponse sign(TlvSignCommand cmd)
    {
        AsmLog.d(TAG, "TlvSignCommand : " + cmd.toString());
        byte[] result = getCommandOperation().processTlv((short) 13315, cmd.encode());

        if(result == null)
        {
            AsmLog.e(TAG, "processTlv(TAG_UAFV1_SIGN_CMD) failed");
            return null;
        }

        try
        {
            TlvSignResponse response = new TlvSignResponse(result);
            AsmLog.d(TAG, "TlvSignResponse : " + response.toString());
            return response;
        }
        catch(IllegalArgumentException | IllegalStateException | NullPointerException e)
        {
            e.printStackTrace();
            return null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int transactionConfirmation(Context context, short authenticatorIndex, Transaction transaction, Handler handler)
    {
        // Transaction confirmation goes to the implementation stored for this index by getInfo.
        return getAuthenticatorInfoImplMap().get(authenticatorIndex).transactionConfirmation(context, transaction, handler);
    }

    @Override
    public int userConfirmation(Context context, short authenticatorIndex, List<String> plaintexts, Handler handler)
    {
        // User confirmation goes to the implementation for this index, with the plaintexts passed
        // on unchanged.
        return getAuthenticatorInfoImplMap().get(authenticatorIndex).userConfirmation(context, plaintexts, handler);
    }
}
