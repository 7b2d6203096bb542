/*
 * Holds the receiving half of the pass service. asInterface gives callers either the in-process
 * IPassService or a PassServiceProxy around the binder, and onTransact decodes each call. Every
 * case reads its arguments straight from data, calls the abstract method on this object and, for
 * methods with a result, writes writeNoException and then the value. Booleans travel as ints with
 * 0 for false, nullable parcelables carry a leading int flag, and returned sub-services travel as
 * binders. Callback arguments are wrapped with PassCallbackStub.asInterface before the call, so
 * implementations get a PassCallback rather than a raw IBinder.
 */
package com.samsung.android.pass;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.samsung.android.authfw.pass.authenticator.IAuthenticator;
import com.samsung.android.authfw.pass.authenticator.IFaceprintManager;
import com.samsung.android.authfw.pass.service.IPassAuthenticate;
import com.samsung.android.authfw.pass.service.ISCloudSyncService;

import java.util.List;

/**
 * Server side of the com.samsung.android.pass.IPassService binder interface. Subclasses implement
 * IPassService, and this class turns each incoming transaction into a call. The descriptor string,
 * the transaction codes and the read order in each case form the wire contract with
 * PassServiceProxy, so change them only together.
 */
public abstract class PassServiceStub extends Binder implements IPassService {

    /**
     * Wire codes are sorted by name here, not by value, and run from 1 (initialize, equal to
     * FIRST_CALL_TRANSACTION) to 48. Each must equal the code PassServiceProxy sends for the same
     * method, and renumbering one breaks clients built against the old numbers.
     */
    static final int TRANSACTION_activateLicense = 11;
    static final int TRANSACTION_authenticateOperation = 12;
    static final int TRANSACTION_continuousSign = 36;
    static final int TRANSACTION_decrypt = 18;
    static final int TRANSACTION_deleteCertificate = 31;
    /**
     * Codes 39, 40 and 42 belong to the deprecated entries and are still dispatched, so their
     * numbers stay taken.
     */
    static final int TRANSACTION_deprecated_initDSV = 40;
    static final int TRANSACTION_deprecated_openDSVInputView = 39;
    static final int TRANSACTION_deprecated_setDSVData = 42;
    static final int TRANSACTION_discardSignPermission = 35;
    static final int TRANSACTION_discardSignPermissionEx = 41;
    static final int TRANSACTION_enableAuthenticator = 15;
    static final int TRANSACTION_encrypt = 16;
    static final int TRANSACTION_generateChallenge = 10;
    static final int TRANSACTION_getAuthenticator = 43;
    static final int TRANSACTION_getBiometricPromptType = 47;
    static final int TRANSACTION_getCertificates = 30;
    static final int TRANSACTION_getEnabledAuthenticators = 7;
    static final int TRANSACTION_getEnrolledAuthenticators = 44;
    static final int TRANSACTION_getFaceprintManager = 38;
    static final int TRANSACTION_getNonce = 17;
    static final int TRANSACTION_getPassAuthenticate = 48;
    static final int TRANSACTION_getPassVersion = 24;
    static final int TRANSACTION_getRValue = 32;
    static final int TRANSACTION_getRegisteredAuthenticators = 14;
    static final int TRANSACTION_getSCloudSyncService = 46;
    static final int TRANSACTION_getState = 2;
    static final int TRANSACTION_getStringAux = 37;
    static final int TRANSACTION_getSupportedAuthenticators = 6;
    static final int TRANSACTION_hasPassLicense = 5;
    static final int TRANSACTION_initialize = 1;
    static final int TRANSACTION_issueCertificate = 26;
    static final int TRANSACTION_ocspVerify = 23;
    static final int TRANSACTION_p7Sign = 21;
    static final int TRANSACTION_p7Verify = 22;
    static final int TRANSACTION_reissueCertificate = 27;
    static final int TRANSACTION_reset = 25;
    static final int TRANSACTION_revokeCertificate = 28;
    static final int TRANSACTION_setAuthTypeInAuthenticate = 13;
    static final int TRANSACTION_setPreferredAuthenticator = 8;
    static final int TRANSACTION_settingOperation = 4;
    static final int TRANSACTION_sign = 19;
    static final int TRANSACTION_signEx = 34;
    static final int TRANSACTION_signInOperation = 3;
    static final int TRANSACTION_startPassActivity = 9;
    static final int TRANSACTION_ticketOperation = 33;
    static final int TRANSACTION_update = 45;
    static final int TRANSACTION_updateCertificate = 29;
    static final int TRANSACTION_verify = 20;

    /**
     * A null binder yields null, so callers must check the result before use.
     */
    public static IPassService asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        // queryLocalInterface returns an object only when the binder lives in this process with
        // that descriptor attached; calls then go straight to the object with no parceling.
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.samsung.android.pass.IPassService");
        if (queryLocalInterface == null || !(queryLocalInterface instanceof IPassService)) {
            // Otherwise every call is marshalled through the proxy, which keeps the binder in its
            // remote field for transact.
            PassServiceProxy proxy = new PassServiceProxy();
            proxy.remote = iBinder;
            return proxy;
        }
        return (IPassService) queryLocalInterface;
    }

    @Override // android.os.IInterface
    public IBinder asBinder() {
        // The stub is its own binder, so writing it into a parcel hands this object's reference to
        // the other process.
        return this;
    }

    @Override // android.os.Binder
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // enforceInterface checks the token the proxy wrote with writeInterfaceToken and throws
        // SecurityException on a mismatch. System codes outside the call range, such as
        // INTERFACE_TRANSACTION, carry no token and skip the check.
        if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
            data.enforceInterface("com.samsung.android.pass.IPassService");
        }
        // The reply is the descriptor, so callers can
        // confirm which interface this binder serves.
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString("com.samsung.android.pass.IPassService");
            return true;
        }
        // Reads in each case must match the proxy's writes in type and order. Java evaluates call
        // arguments left to right, so nested data reads within one call consume the parcel in the
        // order they appear.
        switch (code) {
            case TRANSACTION_initialize:
                boolean initialize = initialize();
                // The success header goes first, so the client's readException finds it before the
                // value.
                reply.writeNoException();
                // Booleans are sent as 1 or 0.
                reply.writeInt(initialize ? 1 : 0);
                return true;
            case TRANSACTION_getState:
                long state = getState();
                reply.writeNoException();
                reply.writeLong(state);
                return true;
            case TRANSACTION_signInOperation:
                Intent intent = null;
                // An int of 0 means the caller sent no Intent, and null is passed on; any other
                // value means an Intent follows.
                if (data.readInt() != 0) {
                    intent = Intent.CREATOR.createFromParcel(data);
                }
                // No reply is written here, so the outcome can only come back through the
                // callback.
                signInOperation(intent, PassCallbackStub.asInterface(data.readStrongBinder()));
                return true;
            case TRANSACTION_settingOperation:
                Intent settingIntent = null;
                if (data.readInt() != 0) {
                    settingIntent = Intent.CREATOR.createFromParcel(data);
                }
                Intent settingOperation = settingOperation(settingIntent);
                reply.writeNoException();
                if (settingOperation != null) {
                    reply.writeInt(1);
                    // Flag 1 is PARCELABLE_WRITE_RETURN_VALUE, marking the Intent as a return
                    // value; the leading 1 tells the reader that an Intent follows.
                    settingOperation.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                return true;
            case TRANSACTION_hasPassLicense:
                boolean hasPassLicense = hasPassLicense(data.readInt());
                reply.writeNoException();
                reply.writeInt(hasPassLicense ? 1 : 0);
                return true;
            case TRANSACTION_getSupportedAuthenticators:
                List<String> supportedAuthenticators = getSupportedAuthenticators();
                reply.writeNoException();
                reply.writeStringList(supportedAuthenticators);
                return true;
            case TRANSACTION_getEnabledAuthenticators:
                List<String> enabledAuthenticators = getEnabledAuthenticators();
                reply.writeNoException();
                reply.writeStringList(enabledAuthenticators);
                return true;
            case TRANSACTION_setPreferredAuthenticator:
                // readString yields null when the sender wrote a null string, so the
                // implementation must accept null.
                boolean preferredAuthenticator = setPreferredAuthenticator(data.readString());
                reply.writeNoException();
                reply.writeInt(preferredAuthenticator ? 1 : 0);
                return true;
            case TRANSACTION_startPassActivity:
                // The read order is int, string, callback binder, then byte array; moving any read
                // shifts every later one.
                startPassActivity(data.readInt(), data.readString(), PassCallbackStub.asInterface(data.readStrongBinder()), data.createByteArray());
                return true;
            case TRANSACTION_generateChallenge:
                byte[] generateChallenge = generateChallenge();
                reply.writeNoException();
                reply.writeByteArray(generateChallenge);
                return true;
            case TRANSACTION_activateLicense:
                activateLicense(data.readInt(), PassCallbackStub.asInterface(data.readStrongBinder()));
                return true;
            case TRANSACTION_authenticateOperation:
                authenticateOperation(data.readInt(), PassCallbackStub.asInterface(data.readStrongBinder()), data.readString(), data.createByteArray());
                return true;
            case TRANSACTION_setAuthTypeInAuthenticate:
                boolean authTypeInAuthenticate = setAuthTypeInAuthenticate(data.readString());
                reply.writeNoException();
                reply.writeInt(authTypeInAuthenticate ? 1 : 0);
                return true;
            case TRANSACTION_getRegisteredAuthenticators:
                List<String> registeredAuthenticators = getRegisteredAuthenticators();
                reply.writeNoException();
                reply.writeStringList(registeredAuthenticators);
                return true;
            case TRANSACTION_enableAuthenticator:
                // The flag arrives as an int, and any nonzero value, not only 1, counts as true.
                boolean enableAuthenticator = enableAuthenticator(data.readString(), data.readInt() != 0);
                reply.writeNoException();
                reply.writeInt(enableAuthenticator ? 1 : 0);
                return true;
            case TRANSACTION_encrypt:
                // createByteArray returns null when the sender wrote a null array (length -1), so
                // encrypt can receive null.
                byte[] encrypt = encrypt(data.createByteArray());
                reply.writeNoException();
                reply.writeByteArray(encrypt);
                return true;
            case TRANSACTION_getNonce:
                byte[] nonce = getNonce(data.createByteArray(), data.readString());
                reply.writeNoException();
                reply.writeByteArray(nonce);
                return true;
            case TRANSACTION_decrypt:
                // The reads run in order: key, iv, key-type string, then ciphertext. Swapping the
                // first two on either side would pass key bytes as the iv with no error.
                byte[] decrypt = decrypt(data.createByteArray(), data.createByteArray(), data.readString(), data.createByteArray());
                reply.writeNoException();
                reply.writeByteArray(decrypt);
                return true;
            case TRANSACTION_sign:
                byte[] sign = sign(data.createByteArray());
                reply.writeNoException();
                reply.writeByteArray(sign);
                return true;
            case TRANSACTION_verify:
                boolean verify = verify(data.createByteArray(), data.createByteArray());
                reply.writeNoException();
                reply.writeInt(verify ? 1 : 0);
                return true;
            case TRANSACTION_p7Sign:
                // After two strings and two arrays, the first int is the boolean z and the next is
                // the presence flag for the descriptor; a 0 flag passes null and reads nothing
                // more.
                byte[] p7Sign = p7Sign(data.readString(), data.createByteArray(), data.createByteArray(), data.readString(), data.readInt() != 0, data.readInt() != 0 ? ParcelFileDescriptor.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                reply.writeByteArray(p7Sign);
                return true;
            case TRANSACTION_p7Verify:
                byte[] createByteArray = data.createByteArray();
                ParcelFileDescriptor createFromParcel = data.readInt() != 0 ? ParcelFileDescriptor.CREATOR.createFromParcel(data) : null;
                // The caller sends only a length for the third argument, not its bytes. For
                // example, 256 allocates a zeroed byte[256] for p7Verify to fill, while -1 passes
                // null.
                int readInt = data.readInt();
                byte[] outBuffer = readInt >= 0 ? new byte[readInt] : null;
                byte[] p7Verify = p7Verify(createByteArray, createFromParcel, outBuffer);
                reply.writeNoException();
                reply.writeByteArray(p7Verify);
                // The filled buffer follows the result, so the reading side takes the return array
                // first and this one second; a null buffer goes out as length -1.
                reply.writeByteArray(outBuffer);
                return true;
            case TRANSACTION_ocspVerify:
                // Here the callback binder comes first, unlike startPassActivity, where it is the
                // third read.
                ocspVerify(PassCallbackStub.asInterface(data.readStrongBinder()), data.createByteArray(), data.readInt(), data.readString(), data.readString());
                return true;
            case TRANSACTION_getPassVersion:
                int passVersion = getPassVersion();
                reply.writeNoException();
                reply.writeInt(passVersion);
                return true;
            case TRANSACTION_reset:
                boolean reset = reset(data.readInt());
                reply.writeNoException();
                reply.writeInt(reset ? 1 : 0);
                return true;
            case TRANSACTION_issueCertificate:
                // The layout is callback, three strings, an int, a string, then a byte array;
                // reissueCertificate below reads the same layout.
                issueCertificate(PassCallbackStub.asInterface(data.readStrongBinder()), data.readString(), data.readString(), data.readString(), data.readInt(), data.readString(), data.createByteArray());
                return true;
            case TRANSACTION_reissueCertificate:
                reissueCertificate(PassCallbackStub.asInterface(data.readStrongBinder()), data.readString(), data.readString(), data.readString(), data.readInt(), data.readString(), data.createByteArray());
                return true;
            case TRANSACTION_revokeCertificate:
                // The layout is callback, token bytes, reason int, serial string, then salt bytes.
                revokeCertificate(PassCallbackStub.asInterface(data.readStrongBinder()), data.createByteArray(), data.readInt(), data.readString(), data.createByteArray());
                return true;
            case TRANSACTION_updateCertificate:
                updateCertificate(PassCallbackStub.asInterface(data.readStrongBinder()), data.readString(), data.createByteArray(), data.readString(), data.createByteArray());
                return true;
            case TRANSACTION_getCertificates:
                List<String> certificates = getCertificates();
                reply.writeNoException();
                reply.writeStringList(certificates);
                return true;
            case TRANSACTION_deleteCertificate:
                boolean deleteCertificate = deleteCertificate(data.createByteArray(), data.createByteArray());
                reply.writeNoException();
                reply.writeInt(deleteCertificate ? 1 : 0);
                return true;
            case TRANSACTION_getRValue:
                byte[] rValue = getRValue(data.createByteArray());
                reply.writeNoException();
                reply.writeByteArray(rValue);
                return true;
            case TRANSACTION_ticketOperation:
                // Here the int comes before the callback binder, and the message string comes
                // last.
                ticketOperation(data.readInt(), PassCallbackStub.asInterface(data.readStrongBinder()), data.readString());
                return true;
            case TRANSACTION_signEx:
                byte[] signEx = signEx(data.createByteArray(), data.readString());
                reply.writeNoException();
                reply.writeByteArray(signEx);
                return true;
            case TRANSACTION_discardSignPermission:
                boolean discardSignPermission = discardSignPermission();
                reply.writeNoException();
                reply.writeInt(discardSignPermission ? 1 : 0);
                return true;
            case TRANSACTION_continuousSign:
                byte[] continuousSign = continuousSign(data.readString(), data.createByteArray(), data.createByteArray(), data.readString());
                reply.writeNoException();
                reply.writeByteArray(continuousSign);
                return true;
            case TRANSACTION_getStringAux:
                String stringAux = getStringAux(data.readString());
                reply.writeNoException();
                reply.writeString(stringAux);
                return true;
            case TRANSACTION_getFaceprintManager:
                IFaceprintManager faceprintManager = getFaceprintManager();
                reply.writeNoException();
                // writeStrongInterface writes the sub-service's binder, or a null binder when the
                // getter returns null, giving the client a live reference rather than a copy.
                reply.writeStrongInterface(faceprintManager);
                return true;
            case TRANSACTION_deprecated_openDSVInputView:
                // The deprecated entries read no arguments but still send an empty success reply.
                deprecated_openDSVInputView();
                reply.writeNoException();
                return true;
            case TRANSACTION_deprecated_initDSV:
                deprecated_initDSV();
                reply.writeNoException();
                return true;
            case TRANSACTION_discardSignPermissionEx:
                boolean discardSignPermissionEx = discardSignPermissionEx(data.readString());
                reply.writeNoException();
                reply.writeInt(discardSignPermissionEx ? 1 : 0);
                return true;
            case TRANSACTION_deprecated_setDSVData:
                deprecated_setDSVData();
                reply.writeNoException();
                return true;
            case TRANSACTION_getAuthenticator:
                IAuthenticator authenticator = getAuthenticator(data.readInt());
                reply.writeNoException();
                reply.writeStrongInterface(authenticator);
                return true;
            case TRANSACTION_getEnrolledAuthenticators:
                List<String> enrolledAuthenticators = getEnrolledAuthenticators();
                reply.writeNoException();
                reply.writeStringList(enrolledAuthenticators);
                return true;
            case TRANSACTION_update:
                update(PassCallbackStub.asInterface(data.readStrongBinder()));
                // Unlike the other callback-taking cases, update also writes an empty success
                // reply.
                reply.writeNoException();
                return true;
            case TRANSACTION_getSCloudSyncService:
                ISCloudSyncService sCloudSyncService = getSCloudSyncService();
                reply.writeNoException();
                reply.writeStrongInterface(sCloudSyncService);
                return true;
            case TRANSACTION_getBiometricPromptType:
                int biometricPromptType = getBiometricPromptType();
                reply.writeNoException();
                reply.writeInt(biometricPromptType);
                return true;
            case TRANSACTION_getPassAuthenticate:
                IPassAuthenticate passAuthenticate = getPassAuthenticate();
                reply.writeNoException();
                reply.writeStrongInterface(passAuthenticate);
                return true;
            default:
                // Codes outside the table go to Binder.onTransact, which handles the standard
                // system codes and returns false for any it does not know.
                return super.onTransact(code, data, reply, flags);
        }
    }
}
