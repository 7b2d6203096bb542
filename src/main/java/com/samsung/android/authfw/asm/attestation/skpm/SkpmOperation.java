/*
 * Provisions an attestation key through an external SKPM agent service and the secure-world
 * trusted app, then saves the resulting certificate and wrapped key. provisionSkpm first makes
 * sure the agent holds a usable key for a name built from the verification method and roaming
 * flag, injecting one if needed. It then passes TzApp.execSecurely a command generator whose
 * initialize callback opens an agent session, whose getCommand wraps a key handle into a
 * provisioning command, and whose terminate callback releases the session. The reply must carry a
 * zero status, a certificate and a wrapped key, which SkpmStorage stores under a name that also
 * carries the key type. The singleton owns one SkpmServiceConnection, which is bound lazily and
 * waited on for up to 3.5 seconds.
 */
package com.samsung.android.authfw.asm.attestation.skpm;

import android.os.SystemClock;

import com.b.a.c.a;
import com.skpm.agent.service.ISkpmService;
import com.samsung.android.authfw.common.AsmLog;
import com.samsung.android.authfw.common.tz.CommandGeneratorWithInitAndTerm;
import com.samsung.android.authfw.common.tz.TzApp;
import com.samsung.android.authfw.common.tz.tlv.TlvCertificate;
import com.samsung.android.authfw.common.tz.tlv.TlvIsSupported;
import com.samsung.android.authfw.common.tz.tlv.TlvIsSupportedOperationCommand;
import com.samsung.android.authfw.common.tz.tlv.TlvIsSupportedOperationResponse;
import com.samsung.android.authfw.common.tz.tlv.TlvIsSupportedOperationType;
import com.samsung.android.authfw.common.tz.tlv.TlvKeyhandle;
import com.samsung.android.authfw.common.tz.tlv.TlvSkpmProvisioningCommand;
import com.samsung.android.authfw.common.tz.tlv.TlvSkpmProvisioningResponse;
import com.samsung.android.authfw.common.tz.tlv.TlvWrappedKey;

import java.util.Arrays;

public class SkpmOperation {
    private static final String TAG = SkpmOperation.class.getSimpleName();
    /**
     * Monitor used only for the timed 100 ms waits in waitForService; between waits the loop
     * rechecks whether the binder has arrived.
     */
    private static final Object mWaitLock = new Object();
    private static SkpmOperation sInstance = null;
    private SkpmServiceConnection mSkpmServiceConnection = new SkpmServiceConnection();


    /**
     * Synchronized on the class, so concurrent first calls share one instance and therefore one
     * service connection.
     */
    public static synchronized SkpmOperation getInstance() {
        if (sInstance == null) {
            sInstance = new SkpmOperation();
        }

        return sInstance;
    }


    /**
     * Public entry point that logs any exception thrown during provisioning and turns it into
     * false, so callers only ever see a boolean.
     */
    public boolean provisionSkpm(int userVerificationMethod, int keyType, boolean isRoaming) {
        boolean result;

        try {
            result = doProvisionSkpm(userVerificationMethod, keyType, isRoaming);
        } catch (Exception ex) {
            AsmLog.e(TAG, "psk exception." + ex.getMessage());
            result = false;
        }

        return result;
    }


    private boolean doProvisionSkpm(int userVerificationMethod, final int keyType, boolean isRoaming) {
        // For example, method 2 without roaming gives "FIDO_Bound_FP", and key type 1 maps to
        // ECC_P256 (1). Unknown inputs give null and 0 respectively.
        String skpmKeyName = getSkpmKeyName(userVerificationMethod, isRoaming);
        final byte skpmKeyType = getSkpmKeyType(keyType);

        AsmLog.d(TAG, "skpmKeyName:" + skpmKeyName);
        AsmLog.d(TAG, "skpmKeyType:" + skpmKeyType);

        // A final copy is needed so the anonymous generator below can capture the key name.
        final String skpmKeyNameCopy = skpmKeyName;
        CommandGeneratorWithInitAndTerm command_gen = new CommandGeneratorWithInitAndTerm() {
            @Override
            public byte[] getCommand(byte[] keyhandle) {
                byte[] skpmProvisioningCommand = null;
                TlvSkpmProvisioningCommand cmd = TlvSkpmProvisioningCommand.newBuilder(
                        TlvKeyhandle.newBuilder(keyhandle).build()).build();
                skpmProvisioningCommand = cmd.encode();

                if (skpmProvisioningCommand == null || skpmProvisioningCommand.length == 0) {
                    AsmLog.e(TAG, "getting command failed");
                    return null;
                }

                return skpmProvisioningCommand;
            }

            @Override
            public byte[] initialize() {
                return createSkpmSession(skpmKeyNameCopy, skpmKeyType);
            }

            @Override
            public boolean terminate() {
                return releaseSkpmSession();
            }
        };

        // Runs before the secure command so the agent already holds an injected key for this name
        // and type when the session is created. A failed check or injection ends provisioning
        // before TzApp is used.
        if (!verifySkpmInjectedKey(skpmKeyName, skpmKeyType)) {
            AsmLog.e(TAG, "key verify error");
            return false;
        }

        // An empty reply from the trusted app means execution failed.
        byte[] response = TzApp.getInstance().execSecurely(command_gen);

        if (response.length == 0) {
            AsmLog.e(TAG, "execs failed");
            return false;
        }
        TlvSkpmProvisioningResponse resp = new TlvSkpmProvisioningResponse(response);

        // Any nonzero status from the trusted app fails provisioning, and nothing is stored.
        short statusCode = resp.getTlvStatusCode().getStatusCode();
        if (statusCode != 0) {
            AsmLog.e(TAG, "process failed : " + statusCode);
            return false;
        }

        TlvCertificate tlvCert = resp.getTlvCertificate();
        if (tlvCert.getCertificate().length == 0) {
            AsmLog.e(TAG, "result cert error");
            return false;
        }

        TlvWrappedKey tlvWrappedKey = resp.getTlvWrappedKeyhandle();
        if (tlvWrappedKey.getWrappedKey().length == 0) {
            AsmLog.e(TAG, "result wk failed");
            return false;
        }

        // save skpm data
        String savedSkpmKeyName = getSkpmSavedKeyName(userVerificationMethod, keyType, isRoaming);
        // The stored name includes the key type, e.g. "FIDO_Bound_FP_ECC_P256", so keys of
        // different types for the same method get separate entries. The certificate is saved
        // first; if the key handle save then fails, the certificate stays stored and false is
        // returned.
        if (!SkpmStorage.saveCertificate(savedSkpmKeyName, tlvCert.getCertificate())) {
            AsmLog.e(TAG, "setcert fail");
            return false;
        }

        if (!SkpmStorage.saveKeyhandle(savedSkpmKeyName, tlvWrappedKey.getWrappedKey())) {
            AsmLog.e(TAG, "set wk fail");
            return false;
        }

        return true;
    }


    /**
     * Returns the existing binder if there is one; otherwise it binds and waits up to 3.5 s, and
     * it can still return null after the timeout. Synchronized so concurrent callers do not each
     * start a bind.
     */
    private synchronized ISkpmService getServiceInstance() {
        ISkpmService service = mSkpmServiceConnection.getISkpmService();
        if (service == null) {
            mSkpmServiceConnection.bindService();
            waitForService();
            service = mSkpmServiceConnection.getISkpmService();
        }
        return service;
    }


    /**
     * Builds "FIDO_", then "Roaming_" or "Bound_", then a modality from the method code: 2 is FP,
     * 64 is IRIS and 16 is FACE. For example, (16, true) gives "FIDO_Roaming_FACE". Any other code
     * returns null.
     */
    private String getSkpmKeyName(int userVerificationMethod, boolean isRoaming) {
        String keyName = "FIDO_";

        if (isRoaming) {
            keyName += "Roaming_";
        } else {
            keyName += "Bound_";
        }

        switch (userVerificationMethod) {
            case 2:
                keyName += "FP";
                break;

            case 64:
                keyName += "IRIS";
                break;

            case 16:
                keyName += "FACE";
                break;

            default:
                AsmLog.e(TAG, "user verification method error");
                return null;
        }

        return keyName;
    }


    /**
     * Maps the caller's key type 1 to ECC_P256 and 3 to RSA_2048. Anything else returns 0, which
     * KeyType.contains treats as unknown.
     */
    private byte getSkpmKeyType(int keyType) {
        byte skpmKeyType;

        switch (keyType) {
            case 1:
                skpmKeyType = SkpmDefinition.KeyType.ECC_P256;
                break;

            case 3:
                skpmKeyType = SkpmDefinition.KeyType.RSA_2048;
                break;

            default:
                AsmLog.e(TAG, "key type error");
                return 0;
        }

        return skpmKeyType;
    }


    /**
     * Asks the agent whether an OTA_WB key of this name and type exists. On KEY_NOT_EXISTED or
     * KEY_NOT_USABLE it requests injection with null data and BASE64 encoding, and succeeds only
     * if that returns 0. Any other checkKey code, a missing service or a remote exception yields
     * false.
     */
    private boolean verifySkpmInjectedKey(String skpmKeyName, byte skpmKeyType) {
        ISkpmService skpmService = getServiceInstance();

        if (skpmService == null) {
            AsmLog.d(TAG, "skpmService initialize fail");
            return false;
        }

        try {
            int ret = skpmService.checkKey(
                    SkpmDefinition.KeyInjectionType.OTA_WB, skpmKeyType, skpmKeyName);

            switch (ret) {
                case SkpmDefinition.SkpmClientError.SKPM_NO_ERROR:
                    break;

                case SkpmDefinition.SkpmClientError.SKPM_KEY_NOT_EXISTED:
                case SkpmDefinition.SkpmClientError.SKPM_KEY_NOT_USABLE:
                    AsmLog.i(TAG, "s inj");
                    ret = skpmService.injectKey(
                            SkpmDefinition.KeyInjectionType.OTA_WB,
                            skpmKeyType,
                            skpmKeyName,
                            null,
                            SkpmDefinition.EncodingType.BASE64
                    );

                    if (ret != SkpmDefinition.SkpmClientError.SKPM_NO_ERROR)  {
                        AsmLog.e(TAG, "s inj error. " + ret);
                        return false;
                    }
                    break;

                default:
                    AsmLog.e(TAG, "s veri error. "+ ret);
                    return false;
            }
        } catch (Exception ex) {
            AsmLog.e(TAG, "unexpected exception. " + ex.getMessage());
            return false;
        }

        return true;
    }


    /**
     * Returns true only when the agent reports SKPM_NO_ERROR. Exceptions from the remote call are
     * caught and reported as false.
     */
    private boolean releaseSkpmSession() {
        ISkpmService skpmService = getServiceInstance();

        if (skpmService == null) {
            AsmLog.d(TAG, "s service initialize fail");
            return false;
        }

        try {
            int ret = skpmService.releaseSession();

            if (ret != SkpmDefinition.SkpmClientError.SKPM_NO_ERROR) {
                AsmLog.e(TAG, "release s session fail. " + ret);
                return false;
            }
        } catch (Exception ex) {
            AsmLog.e(TAG, "unexpected exception. " + ex.getMessage());
            return false;
        }

        return true;
    }


    /**
     * The agent writes session data into a 5120-byte buffer and returns its length; a length of
     * zero or less is an error and yields null.
     */
    private byte[] createSkpmSession(String skpmKeyName, byte skpmKeyType) {
        ISkpmService skpmService = getServiceInstance();

        if (skpmService == null) {
            AsmLog.e(TAG, "s service initialize fail");
            return null;
        }

        try {
            byte[] sessionData = new byte[SkpmDefinition.SKPM_MAX_DATA_SIZE];

            int sessionDataLen = skpmService.createSession(
                    skpmKeyType, skpmKeyName, sessionData, SkpmDefinition.EncodingType.BASE64);

            if (sessionDataLen <= 0) {
                AsmLog.e(TAG, "createSession error. " + sessionDataLen);
                return null;
            } else {
                // Only the first sessionDataLen bytes are meaningful; for example, a return of 300
                // keeps bytes 0 to 299. These bytes are read as UTF-8 text, and the byte array
                // that a.c().a returns for that string is the result.
                byte[] realSessionData = Arrays.copyOfRange(sessionData, 0, sessionDataLen);
                String sessionDataString = new String(realSessionData, "UTF-8");
                byte[] decodedSessionData = a.c().a(sessionDataString);
                return decodedSessionData;
            }

        } catch (Exception e) {
            AsmLog.e(TAG, "unexpected exception. " + e.getMessage());
            return null;
        }
    }


    /**
     * Polls every 100 ms until onServiceConnected sets the binder or 3500 ms of elapsed realtime
     * pass. Elapsed realtime counts since boot, so changes to the wall clock do not alter the
     * timeout. Interrupts are ignored and the loop continues.
     */
    private void waitForService() {
        long endTime = SystemClock.elapsedRealtime() + 3500L;

        synchronized (mWaitLock) {
            while (mSkpmServiceConnection.getISkpmService() == null) {
                if (SystemClock.elapsedRealtime() >= endTime) {
                    AsmLog.e(TAG, "waitForService : timeout");
                    break;
                }

                try {
                    AsmLog.v(TAG, "try to timed wait");
                    mWaitLock.wait(100);
                } catch (InterruptedException e) {
                    // no need to handle.
                }
            }
        }
    }

    /**
     * Builds the storage name: the key name plus "_" plus the key type name. For example, (2, 3,
     * false) gives "FIDO_Bound_FP_RSA_2048". Returns null if either the method or the key type is
     * unsupported.
     */
    public String getSkpmSavedKeyName(int useVeriMethod, int keyType, boolean isRoaming) {
        String skpmKeyName = getSkpmKeyName(useVeriMethod, isRoaming);
        if (skpmKeyName == null || skpmKeyName.isEmpty() == true) {
            AsmLog.e(TAG, "key name is null");
            return null;
        }

        byte skpmKeyType = getSkpmKeyType(keyType);
        if (skpmKeyType == 0) {
            AsmLog.e(TAG, "key name is null");
            return null;
        }

        skpmKeyName += "_";
        skpmKeyName += SkpmDefinition.KeyType.stringValueOf(skpmKeyType);

        return skpmKeyName;
    }


    /**
     * Sends the trusted app a query for operation type 1 and returns true only when the reply's
     * isSupported bytes equal "true". An empty reply, a nonzero status, empty bytes or any other
     * value gives false.
     */
    public boolean isSkpmSupported() {
        // ask the secure world whether the SKPM operation (type 1) is supported
        byte[] command = TlvIsSupportedOperationCommand.newBuilder(
                TlvIsSupportedOperationType.newBuilder(1).build()).build().encode();

        if (command == null || command.length == 0) {
            AsmLog.e(TAG, "getting command failed");
            return false;
        }

        byte[] response = TzApp.getInstance().execSecurely(command);
        if (response.length == 0) {
            AsmLog.e(TAG, "execs failed");
            return false;
        }
        TlvIsSupportedOperationResponse resp = new TlvIsSupportedOperationResponse(response);

        short statusCode = resp.getTlvStatusCode().getStatusCode();
        if (statusCode != 0) {
            AsmLog.e(TAG, "process failed : " + statusCode);
            return false;
        }
        TlvIsSupported tlvIsSupported = resp.getTlvIsSupported();

        if (tlvIsSupported.getIsSupported().length == 0) {
            AsmLog.e(TAG, "TlvIsSupported failed");
            return false;
        }

        if (Arrays.equals(tlvIsSupported.getIsSupported(), "true".getBytes())) {
            return true;
        } else if (Arrays.equals(tlvIsSupported.getIsSupported(), "false".getBytes())) {
            return false;
        } else {
            return false;
        }
    }
}
