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
     * These are wire codes, listed by name rather than by value. Each number is fixed to one
     * method, so renumbering or reusing one sends existing callers to the wrong method. All of
     * them lie within 1..16777215, so the interface check in onTransact applies to every one.
     */
    static final int TRANSACTION_activateLicense = 11;
    static final int TRANSACTION_authenticateOperation = 12;
    static final int TRANSACTION_continuousSign = 36;
    static final int TRANSACTION_decrypt = 18;
    static final int TRANSACTION_deleteCertificate = 31;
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
     * Returns the local implementation when the binder lives in this process, so calls skip
     * parceling. Otherwise it wraps the binder in a proxy that marshals each call. A null binder
     * gives null, and a local object of another type is also wrapped.
     */
    public static IPassService asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.samsung.android.pass.IPassService");
        if (queryLocalInterface == null || !(queryLocalInterface instanceof IPassService)) {
            PassServiceProxy proxy = new PassServiceProxy();
            proxy.remote = iBinder;
            return proxy;
        }
        return (IPassService) queryLocalInterface;
    }

    @Override // android.os.IInterface
    public IBinder asBinder() {
        return this;
    }

    @Override // android.os.Binder
    public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        // Only user call codes (1 through 16777215, IBinder.FIRST_CALL_TRANSACTION to
        // LAST_CALL_TRANSACTION) carry an interface token. System codes such as the descriptor
        // query arrive without one, so checking them would reject valid requests. A token other
        // than this descriptor is rejected before any argument is read.
        if (i >= FIRST_CALL_TRANSACTION && i <= LAST_CALL_TRANSACTION) {
            parcel.enforceInterface("com.samsung.android.pass.IPassService");
        }
        // The reply is the descriptor, so callers can
        // confirm which interface this binder serves.
        if (i == INTERFACE_TRANSACTION) {
            parcel2.writeString("com.samsung.android.pass.IPassService");
            return true;
        }
        // Each case reads arguments in exactly the order the proxy wrote them. Java evaluates call
        // arguments left to right, so the order of the reads inside one argument list is the wire
        // order. Two-way cases write the no-exception header before the result, because the reader
        // expects that header first.
        switch (i) {
            case TRANSACTION_initialize:
                boolean initialize = initialize();
                parcel2.writeNoException();
                parcel2.writeInt(initialize ? 1 : 0);
                return true;
            case TRANSACTION_getState:
                long state = getState();
                parcel2.writeNoException();
                parcel2.writeLong(state);
                return true;
            case TRANSACTION_signInOperation:
                // A nullable Intent is preceded by a presence flag: 0 means null, and anything
                // else means an Intent follows.
                Intent intent = null;
                if (parcel.readInt() != 0) {
                    intent = Intent.CREATOR.createFromParcel(parcel);
                }
                // No reply is written here. Whatever the operation produces has to reach the
                // caller through the callback binder read on this line.
                signInOperation(intent, PassCallbackStub.asInterface(parcel.readStrongBinder()));
                return true;
            case TRANSACTION_settingOperation:
                Intent intent2 = null;
                if (parcel.readInt() != 0) {
                    intent2 = Intent.CREATOR.createFromParcel(parcel);
                }
                Intent settingOperation = settingOperation(intent2);
                parcel2.writeNoException();
                // A null result is sent as a single 0. Otherwise the stub writes 1, then the
                // Intent with flag 1 (Parcelable.PARCELABLE_WRITE_RETURN_VALUE), which marks it as
                // a return value.
                if (settingOperation != null) {
                    parcel2.writeInt(1);
                    settingOperation.writeToParcel(parcel2, 1);
                } else {
                    parcel2.writeInt(0);
                }
                return true;
            case TRANSACTION_hasPassLicense:
                boolean hasPassLicense = hasPassLicense(parcel.readInt());
                parcel2.writeNoException();
                parcel2.writeInt(hasPassLicense ? 1 : 0);
                return true;
            case TRANSACTION_getSupportedAuthenticators:
                List<String> supportedAuthenticators = getSupportedAuthenticators();
                parcel2.writeNoException();
                parcel2.writeStringList(supportedAuthenticators);
                return true;
            case TRANSACTION_getEnabledAuthenticators:
                List<String> enabledAuthenticators = getEnabledAuthenticators();
                parcel2.writeNoException();
                parcel2.writeStringList(enabledAuthenticators);
                return true;
            case TRANSACTION_setPreferredAuthenticator:
                boolean preferredAuthenticator = setPreferredAuthenticator(parcel.readString());
                parcel2.writeNoException();
                parcel2.writeInt(preferredAuthenticator ? 1 : 0);
                return true;
            case TRANSACTION_startPassActivity:
                // This is callback style, like signInOperation: the reply stays empty.
                startPassActivity(parcel.readInt(), parcel.readString(), PassCallbackStub.asInterface(parcel.readStrongBinder()), parcel.createByteArray());
                return true;
            case TRANSACTION_generateChallenge:
                byte[] generateChallenge = generateChallenge();
                parcel2.writeNoException();
                parcel2.writeByteArray(generateChallenge);
                return true;
            case TRANSACTION_activateLicense:
                activateLicense(parcel.readInt(), PassCallbackStub.asInterface(parcel.readStrongBinder()));
                return true;
            case TRANSACTION_authenticateOperation:
                authenticateOperation(parcel.readInt(), PassCallbackStub.asInterface(parcel.readStrongBinder()), parcel.readString(), parcel.createByteArray());
                return true;
            case TRANSACTION_setAuthTypeInAuthenticate:
                boolean authTypeInAuthenticate = setAuthTypeInAuthenticate(parcel.readString());
                parcel2.writeNoException();
                parcel2.writeInt(authTypeInAuthenticate ? 1 : 0);
                return true;
            case TRANSACTION_getRegisteredAuthenticators:
                List<String> registeredAuthenticators = getRegisteredAuthenticators();
                parcel2.writeNoException();
                parcel2.writeStringList(registeredAuthenticators);
                return true;
            case TRANSACTION_enableAuthenticator:
                // Booleans travel as ints. Any nonzero value reads as true, and results are
                // written back as 1 or 0.
                boolean enableAuthenticator = enableAuthenticator(parcel.readString(), parcel.readInt() != 0);
                parcel2.writeNoException();
                parcel2.writeInt(enableAuthenticator ? 1 : 0);
                return true;
            case TRANSACTION_encrypt:
                byte[] encrypt = encrypt(parcel.createByteArray());
                parcel2.writeNoException();
                parcel2.writeByteArray(encrypt);
                return true;
            case TRANSACTION_getNonce:
                byte[] nonce = getNonce(parcel.createByteArray(), parcel.readString());
                parcel2.writeNoException();
                parcel2.writeByteArray(nonce);
                return true;
            case TRANSACTION_decrypt:
                byte[] decrypt = decrypt(parcel.createByteArray(), parcel.createByteArray(), parcel.readString(), parcel.createByteArray());
                parcel2.writeNoException();
                parcel2.writeByteArray(decrypt);
                return true;
            case TRANSACTION_sign:
                byte[] sign = sign(parcel.createByteArray());
                parcel2.writeNoException();
                parcel2.writeByteArray(sign);
                return true;
            case TRANSACTION_verify:
                boolean verify = verify(parcel.createByteArray(), parcel.createByteArray());
                parcel2.writeNoException();
                parcel2.writeInt(verify ? 1 : 0);
                return true;
            case TRANSACTION_p7Sign:
                // Wire order is a string, two byte arrays, a string, a boolean as int, then a
                // presence flag and the optional file descriptor. The boolean's int comes before
                // the descriptor's flag, so swapping those parameters would misread both.
                byte[] p7Sign = p7Sign(parcel.readString(), parcel.createByteArray(), parcel.createByteArray(), parcel.readString(), parcel.readInt() != 0, parcel.readInt() != 0 ? ParcelFileDescriptor.CREATOR.createFromParcel(parcel) : null);
                parcel2.writeNoException();
                parcel2.writeByteArray(p7Sign);
                return true;
            case TRANSACTION_p7Verify:
                byte[] createByteArray = parcel.createByteArray();
                ParcelFileDescriptor createFromParcel = parcel.readInt() != 0 ? ParcelFileDescriptor.CREATOR.createFromParcel(parcel) : null;
                // The third argument is an out buffer: the caller sends only its length, not its
                // contents. A negative length stands for null. A length of 4 allocates a zeroed
                // byte[4] that p7Verify may fill.
                int readInt = parcel.readInt();
                byte[] bArr = readInt >= 0 ? new byte[readInt] : null;
                byte[] p7Verify = p7Verify(createByteArray, createFromParcel, bArr);
                parcel2.writeNoException();
                // The return value goes first and the out buffer second, which is the order the
                // caller must read them back. A null buffer is written as a null array.
                parcel2.writeByteArray(p7Verify);
                parcel2.writeByteArray(bArr);
                return true;
            case TRANSACTION_ocspVerify:
                ocspVerify(PassCallbackStub.asInterface(parcel.readStrongBinder()), parcel.createByteArray(), parcel.readInt(), parcel.readString(), parcel.readString());
                return true;
            case TRANSACTION_getPassVersion:
                int passVersion = getPassVersion();
                parcel2.writeNoException();
                parcel2.writeInt(passVersion);
                return true;
            case TRANSACTION_reset:
                boolean reset = reset(parcel.readInt());
                parcel2.writeNoException();
                parcel2.writeInt(reset ? 1 : 0);
                return true;
            case TRANSACTION_issueCertificate:
                // issueCertificate and reissueCertificate share one argument layout, so their wire
                // formats differ only in the code.
                issueCertificate(PassCallbackStub.asInterface(parcel.readStrongBinder()), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readInt(), parcel.readString(), parcel.createByteArray());
                return true;
            case TRANSACTION_reissueCertificate:
                reissueCertificate(PassCallbackStub.asInterface(parcel.readStrongBinder()), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readInt(), parcel.readString(), parcel.createByteArray());
                return true;
            case TRANSACTION_revokeCertificate:
                revokeCertificate(PassCallbackStub.asInterface(parcel.readStrongBinder()), parcel.createByteArray(), parcel.readInt(), parcel.readString(), parcel.createByteArray());
                return true;
            case TRANSACTION_updateCertificate:
                updateCertificate(PassCallbackStub.asInterface(parcel.readStrongBinder()), parcel.readString(), parcel.createByteArray(), parcel.readString(), parcel.createByteArray());
                return true;
            case TRANSACTION_getCertificates:
                List<String> certificates = getCertificates();
                parcel2.writeNoException();
                parcel2.writeStringList(certificates);
                return true;
            case TRANSACTION_deleteCertificate:
                boolean deleteCertificate = deleteCertificate(parcel.createByteArray(), parcel.createByteArray());
                parcel2.writeNoException();
                parcel2.writeInt(deleteCertificate ? 1 : 0);
                return true;
            case TRANSACTION_getRValue:
                byte[] rValue = getRValue(parcel.createByteArray());
                parcel2.writeNoException();
                parcel2.writeByteArray(rValue);
                return true;
            case TRANSACTION_ticketOperation:
                ticketOperation(parcel.readInt(), PassCallbackStub.asInterface(parcel.readStrongBinder()), parcel.readString());
                return true;
            case TRANSACTION_signEx:
                byte[] signEx = signEx(parcel.createByteArray(), parcel.readString());
                parcel2.writeNoException();
                parcel2.writeByteArray(signEx);
                return true;
            case TRANSACTION_discardSignPermission:
                boolean discardSignPermission = discardSignPermission();
                parcel2.writeNoException();
                parcel2.writeInt(discardSignPermission ? 1 : 0);
                return true;
            case TRANSACTION_continuousSign:
                byte[] continuousSign = continuousSign(parcel.readString(), parcel.createByteArray(), parcel.createByteArray(), parcel.readString());
                parcel2.writeNoException();
                parcel2.writeByteArray(continuousSign);
                return true;
            case TRANSACTION_getStringAux:
                String stringAux = getStringAux(parcel.readString());
                parcel2.writeNoException();
                parcel2.writeString(stringAux);
                return true;
            case TRANSACTION_getFaceprintManager:
                IFaceprintManager faceprintManager = getFaceprintManager();
                parcel2.writeNoException();
                // The returned interface is sent as its binder, so the caller gets a live
                // reference to the object rather than a copy.
                parcel2.writeStrongInterface(faceprintManager);
                return true;
            case TRANSACTION_deprecated_openDSVInputView:
                // The deprecated entries take no arguments and reply only with the no-exception
                // header, so callers still get a normal, empty reply.
                deprecated_openDSVInputView();
                parcel2.writeNoException();
                return true;
            case TRANSACTION_deprecated_initDSV:
                deprecated_initDSV();
                parcel2.writeNoException();
                return true;
            case TRANSACTION_discardSignPermissionEx:
                boolean discardSignPermissionEx = discardSignPermissionEx(parcel.readString());
                parcel2.writeNoException();
                parcel2.writeInt(discardSignPermissionEx ? 1 : 0);
                return true;
            case TRANSACTION_deprecated_setDSVData:
                deprecated_setDSVData();
                parcel2.writeNoException();
                return true;
            case TRANSACTION_getAuthenticator:
                IAuthenticator authenticator = getAuthenticator(parcel.readInt());
                parcel2.writeNoException();
                parcel2.writeStrongInterface(authenticator);
                return true;
            case TRANSACTION_getEnrolledAuthenticators:
                List<String> enrolledAuthenticators = getEnrolledAuthenticators();
                parcel2.writeNoException();
                parcel2.writeStringList(enrolledAuthenticators);
                return true;
            // Unlike the other callback methods, update writes the no-exception header after it
            // returns, so it sends a reply.
            case TRANSACTION_update:
                update(PassCallbackStub.asInterface(parcel.readStrongBinder()));
                parcel2.writeNoException();
                return true;
            case TRANSACTION_getSCloudSyncService:
                ISCloudSyncService sCloudSyncService = getSCloudSyncService();
                parcel2.writeNoException();
                parcel2.writeStrongInterface(sCloudSyncService);
                return true;
            case TRANSACTION_getBiometricPromptType:
                int biometricPromptType = getBiometricPromptType();
                parcel2.writeNoException();
                parcel2.writeInt(biometricPromptType);
                return true;
            case TRANSACTION_getPassAuthenticate:
                IPassAuthenticate passAuthenticate = getPassAuthenticate();
                parcel2.writeNoException();
                parcel2.writeStrongInterface(passAuthenticate);
                return true;
            // Unknown codes go to Binder.onTransact, which handles the remaining system codes and
            // returns false for anything else.
            default:
                return super.onTransact(i, parcel, parcel2, i2);
        }
    }
}
