/*
 * Keeps process-wide ASM state behind one lazily created instance: the supported ASM version list,
 * a map of handlers awaiting sub-activity results, and a pending ticket with its callback. It
 * derives identifiers used by the authenticators. These are a random ASM token stored in private
 * preferences, caller ids computed as SHA-1 hashes of a package's signing certificates, and a
 * persona id from the current user's serial number. cleanUpBiometricLinkedKeyHandles joins this
 * package's caller ids into a storage token and deletes key records for authenticators of a given
 * user verification kind. The handler map has its own lock, while the token, caller id and ticket
 * methods synchronize on the instance.
 */
package com.samsung.android.authfw.asm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;
import android.support.v4.media.session.Checks;

import com.samsung.android.authfw.asm.authenticator.Authenticator;
import com.samsung.android.authfw.asm.authenticator.AuthenticatorManager;
import com.samsung.android.authfw.asm.storage.AsmStorageManager;
import com.samsung.android.authfw.asm.storage.AsmStorageParcel;
import com.samsung.android.authfw.common.CommonContext;
import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.common.utils.Feature;
import com.samsung.android.authfw.common.utils.HashUtil;
import com.samsung.android.authfw.common.utils.StorageCrypto;
import com.samsung.android.authfw.pass.Operation.ticket.FidoUafAsmTicketCallback;
import com.sec.android.fido.uaf.message.asm.AuthenticatorInfo;
import com.sec.android.fido.uaf.message.common.Version;

import com.google.common.collect.ImmutableList;

import com.google.common.io.BaseEncoding;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public final class AsmManager {
    private static final String TAG = "AsmManager";

    /**
     * The holder class is loaded on the first getInstance call, which creates the single instance
     * then; class initialization makes that creation thread-safe.
     */
    public static class AsmManagerHolder {
        private final static AsmManager INSTANCE = new AsmManager();

        public static AsmManager getInstance2() {
            return INSTANCE;
        }

        private AsmManagerHolder() {
        }
    };

    public static AsmManager getInstance() {
        return AsmManagerHolder.getInstance2();
    }

    /**
     * Guards only the handler map, so handler lookups do not wait behind the instance-synchronized
     * methods.
     */
    private final Object mActivityResultHandlerMapLock = new Object();
    /**
     * Keys are Handler.hashCode values; AsmActivity gets the key back from a sub-activity's JSON
     * output and looks the handler up with it.
     */
    private Map<Integer, Handler> mActivityResultHandlerMap = null;
    private List<Version> mSupportedAsmVersionList = null;
    private byte[] mTicket = null;
    private FidoUafAsmTicketCallback mTicketCallback = null;

    private AsmManager() {
        mSupportedAsmVersionList = new ArrayList<Version>();

        // Currently only UAF v1.0 is supported
        Version version = Version.newBuilder(1, 0).build();
        mSupportedAsmVersionList.add(version);

        mActivityResultHandlerMap = new HashMap<Integer, Handler>();
    }

    private String provisionAsmToken(Context context, SharedPreferences prefs) {
        SecureRandom random = new SecureRandom();
        // 32 random bytes encode as unpadded base64url to a 43-character token; commit writes it
        // synchronously and replaces any stored value.
        byte [] bytes = new byte[32];

        random.nextBytes(bytes);
        String asmToken = BaseEncoding.base64Url().omitPadding().encode(bytes);

        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("AsmToken", asmToken);
        edit.commit();

        return asmToken;
    }

    public void cleanUpBiometricLinkedKeyHandles(Context context, int userVerification) {
        if (!Feature.isSupportBiometricKeyLink()) {
            CommonLog.e(TAG, "link b/w biometric and key is not supported");
            return;
        }

        List<Authenticator> authList = AuthenticatorManager.getInstance(context).getAuthenticatorList();
        AsmStorageManager store = AsmStorageManager.getInstance();

        // Key ids are joined without separators, and their UTF-8 bytes must fit in 1024 bytes or
        // put throws BufferOverflowException. Each 20-byte SHA-1 id encodes to 27 characters, so
        // one signature gives 27 bytes and a 36-character standard base64 token.
        ByteBuffer b = ByteBuffer.allocate(1024);
        String packageName = context.getPackageName();
        // Caller ids come from this app's own package.
        List<String> keyIdList = getCallerId(context, packageName);

        for (String keyId : keyIdList) {
            b.put(keyId.getBytes(StandardCharsets.UTF_8));
        }

        // Only the written part of the backing array is used, from 0 up to the buffer's position.
        byte []bytes = Arrays.copyOfRange(b.array(), 0, b.position());
        String asmToken = BaseEncoding.base64().encode(bytes);

        for (Authenticator auth : authList) {
            List<AuthenticatorInfo> authInfoList = auth.getAuthenticatorInfoList();

            for (AuthenticatorInfo authInfo : authInfoList) {
                int uv = authInfo.getUserVerification();

                // Only authenticator entries whose user verification value equals the argument are
                // cleaned up.
                if (userVerification == uv) {
                    short authIndex = authInfo.getAuthenticatorIndex();

                    // Records are deleted under the joined token for each app id from
                    // Feature.getDAccountAppIds, and then all key ids for the authenticator's AAID
                    // are purged.
                    for (String appId: Feature.getDAccountAppIds()) {
                        AsmStorageParcel param = AsmStorageParcel
                                .newBuilder(authIndex, asmToken)
                                .setAppId(appId)
                                .build();

                        store.delete(context, param);
                    }

                    com.samsung.android.authfw.client.asm.AuthenticatorManager.getInstance()
                            .purgeKeyIdAll(authInfo.getAaid());
                }
            }
        }
    }

    /** Holds the pass ticket request and its callback until the next authentication answers it. */
    public synchronized void setTicket(byte[] ticket, FidoUafAsmTicketCallback callback) {
        mTicket = ticket;
        mTicketCallback = callback;
    }

    public synchronized FidoUafAsmTicketCallback getTicketCallback() {
        return mTicketCallback;
    }

    public synchronized void clearTicket() {
        mTicket = null;
        mTicketCallback = null;
    }

    /** The application's context, as the program's common context holds it. */
    public Context getApplicationContext() {
        return CommonContext.get().getApplicationContext();
    }

    /**
     * Returns null when nothing is registered under the hash code, which AsmActivity treats as the
     * end of the request.
     */
    public Handler getAcitivityResultHandler(int handlerHashcode) {
        synchronized(mActivityResultHandlerMapLock) {
            return mActivityResultHandlerMap.get(handlerHashcode);
        }
    }

    /**
     * The token is created on first use and reused on later calls.
     */
    public synchronized String getAsmToken(Context context) {
        Checks.checkNotNull("context is null", context);
        SharedPreferences prefs = context.getSharedPreferences("ASM", Context.MODE_PRIVATE);
        String asmToken = prefs.getString("AsmToken", null);

        if (asmToken == null) {
            asmToken = provisionAsmToken(context, prefs);
        } else if (asmToken.startsWith("#%01####")){
            try {
                asmToken = StorageCrypto.decryptV1WithFailureException(asmToken);
            } catch (IllegalBlockSizeException | BadPaddingException e) {
                // When decryption fails, a new random token is provisioned, stored and returned;
                // only the old value's length is logged.
                String tmp = provisionAsmToken(context, prefs);

                AsmLog.w(TAG, "R : " + asmToken.length());
                asmToken = tmp;
            }
        }

        Checks.checkArgument(asmToken != null && asmToken.length() > 0, "asmToken is invalid");
        return asmToken;
    }

    public synchronized List<String> getCallerId(Context context, String packageName) {
        List<String> keyIdList = new ArrayList<String>();

        Checks.checkNotNull("invalid package name", packageName);
        AsmLog.v(TAG, "callerPackageName = " + packageName);

        PackageInfo packageInfo = null;

        try {
            PackageManager pm = context.getPackageManager();
            Checks.checkNotNull("pm is null", pm);
            // GET_SIGNATURES fills packageInfo.signatures; an unknown package yields an empty
            // list.
            packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            AsmLog.getStackTraceString(e);
            return keyIdList;
        }

        for (Signature signature : packageInfo.signatures) {
            byte[] certificate = signature.toByteArray();

            // Each certificate's 20-byte SHA-1 digest becomes a 27-character unpadded base64url
            // key id; a digest that comes back empty is skipped, so the list can be shorter than
            // the signature array.
            byte [] keyIdRaw = HashUtil.digest(certificate, "SHA-1");
            if (keyIdRaw.length == 0) {
                AsmLog.e(TAG, "failed to SHA-1 digest");
            } else {
                keyIdList.add(BaseEncoding.base64Url().omitPadding().encode(keyIdRaw));
            }
        }

        return keyIdList;
    }

    public String getPersonaId(Context context) {
        String userId = "Default FIDO user";
        byte [] bytes;

        try {
            UserManager manager = (UserManager)context.getSystemService(Context.USER_SERVICE);
            UserHandle userHandle = Process.myUserHandle();
            long userSerial = manager.getSerialNumberForUser(userHandle);

            // The user serial is written in hex, so serial 10 gives "a"; that string is then
            // hashed and encoded like a key id, 27 characters.
            userId = Long.toHexString(userSerial);
            bytes = userId.getBytes(StandardCharsets.UTF_8);
        } catch(NullPointerException e) {
            AsmLog.getStackTraceString(e);
            bytes = userId.getBytes(StandardCharsets.UTF_8);
        }

        byte [] digest = HashUtil.digest(bytes, "SHA-1");

        String encodedId = BaseEncoding.base64Url().omitPadding().encode(digest);
        // If the digest comes back empty, the plain default string is encoded instead of its hash.
        if (encodedId.length() == 0) {
            encodedId = BaseEncoding.base64Url().omitPadding().encode("Default FIDO user".getBytes(StandardCharsets.UTF_8));
        }

        return encodedId;
    }

    public List<Version> getSupportedAsmVersionList() {
        // Returns a copy, so callers cannot change the stored list.
        return ImmutableList.copyOf(mSupportedAsmVersionList);
    }

    public boolean registerAcitivityResultHandler(Handler handler) {
        synchronized(mActivityResultHandlerMapLock) {
            // A handler with the same hash code replaces the earlier entry; the method returns
            // true on every call.
            mActivityResultHandlerMap.put(handler.hashCode(), handler);
            return true;
        }
    }

    public boolean unregisterAcitivityResultHandler(int handlerHashcode) {
        synchronized(mActivityResultHandlerMapLock) {
            // Removing a key that is not present does nothing, and true is returned either way.
            mActivityResultHandlerMap.remove(Integer.valueOf(handlerHashcode));
            return true;
        }
    }
}
