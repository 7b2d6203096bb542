package com.samsung.android.pass;

import android.content.Intent;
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
import java.util.function.Function;

/**
 * Client side of the com.samsung.android.pass.IPassService binder interface. Each call writes the
 * interface token, its arguments in the order PassServiceStub reads them, and the stub's transaction
 * code. The callback operations that the stub answers with no reply are sent one way.
 * IPassService declares no RemoteException, so a failed transaction is rethrown unchecked.
 */
public final class PassServiceProxy implements IPassService {
    public IBinder remote;

    @Override
    public IBinder asBinder() {
        return remote;
    }

    private static Parcel data() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("com.samsung.android.pass.IPassService");
        return data;
    }

    /** Two-way call: readException rethrows a service-side exception before the reply is read. */
    private <T> T call(int code, Parcel data, Function<Parcel, T> read) {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
            return read.apply(reply);
        } catch (RemoteException e) {
            throw e.rethrowAsRuntimeException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /** One-way call: the stub writes no reply; results come back through the callback. */
    private void send(int code, Parcel data) {
        try {
            remote.transact(code, data, null, IBinder.FLAG_ONEWAY);
        } catch (RemoteException e) {
            throw e.rethrowAsRuntimeException();
        } finally {
            data.recycle();
        }
    }

    /** A nullable Intent goes behind a presence flag: 0 for null, else 1 and the Intent. */
    private static void writeIntent(Parcel data, Intent intent) {
        if (intent != null) {
            data.writeInt(1);
            intent.writeToParcel(data, 0);
        } else {
            data.writeInt(0);
        }
    }

    private static <T extends IInterface> T local(IBinder binder, String descriptor) {
        return binder == null ? null : (T) binder.queryLocalInterface(descriptor);
    }

    @Override
    public void activateLicense(int i, PassCallback c) {
        Parcel data = data();
        data.writeInt(i);
        data.writeStrongInterface(c);
        send(PassServiceStub.TRANSACTION_activateLicense, data);
    }

    @Override
    public void authenticateOperation(int i, PassCallback c, String str, byte[] bArr) {
        Parcel data = data();
        data.writeInt(i);
        data.writeStrongInterface(c);
        data.writeString(str);
        data.writeByteArray(bArr);
        send(PassServiceStub.TRANSACTION_authenticateOperation, data);
    }

    @Override
    public byte[] continuousSign(String str, byte[] bArr, byte[] bArr2, String str2) {
        Parcel data = data();
        data.writeString(str);
        data.writeByteArray(bArr);
        data.writeByteArray(bArr2);
        data.writeString(str2);
        return call(PassServiceStub.TRANSACTION_continuousSign, data, Parcel::createByteArray);
    }

    @Override
    public byte[] decrypt(byte[] key, byte[] iv, String spongeKeyType, byte[] encrypted) {
        Parcel data = data();
        data.writeByteArray(key);
        data.writeByteArray(iv);
        data.writeString(spongeKeyType);
        data.writeByteArray(encrypted);
        return call(PassServiceStub.TRANSACTION_decrypt, data, Parcel::createByteArray);
    }

    @Override
    public boolean deleteCertificate(byte[] tokenId, byte[] tokenSignature) {
        Parcel data = data();
        data.writeByteArray(tokenId);
        data.writeByteArray(tokenSignature);
        return call(PassServiceStub.TRANSACTION_deleteCertificate, data, r -> r.readInt() != 0);
    }

    @Override
    public void deprecated_initDSV() {
        call(PassServiceStub.TRANSACTION_deprecated_initDSV, data(), r -> null);
    }

    @Override
    public void deprecated_openDSVInputView() {
        call(PassServiceStub.TRANSACTION_deprecated_openDSVInputView, data(), r -> null);
    }

    @Override
    public void deprecated_setDSVData() {
        call(PassServiceStub.TRANSACTION_deprecated_setDSVData, data(), r -> null);
    }

    @Override
    public boolean discardSignPermission() {
        return call(PassServiceStub.TRANSACTION_discardSignPermission, data(), r -> r.readInt() != 0);
    }

    @Override
    public boolean discardSignPermissionEx(String alias) {
        Parcel data = data();
        data.writeString(alias);
        return call(PassServiceStub.TRANSACTION_discardSignPermissionEx, data, r -> r.readInt() != 0);
    }

    @Override
    public boolean enableAuthenticator(String authType, boolean enabled) {
        Parcel data = data();
        data.writeString(authType);
        data.writeInt(enabled ? 1 : 0);
        return call(PassServiceStub.TRANSACTION_enableAuthenticator, data, r -> r.readInt() != 0);
    }

    @Override
    public byte[] encrypt(byte[] plainData) {
        Parcel data = data();
        data.writeByteArray(plainData);
        return call(PassServiceStub.TRANSACTION_encrypt, data, Parcel::createByteArray);
    }

    @Override
    public byte[] generateChallenge() {
        return call(PassServiceStub.TRANSACTION_generateChallenge, data(), Parcel::createByteArray);
    }

    @Override
    public IAuthenticator getAuthenticator(int type) {
        Parcel data = data();
        data.writeInt(type);
        return call(PassServiceStub.TRANSACTION_getAuthenticator, data,
                r -> IAuthenticator.Stub.asInterface(r.readStrongBinder()));
    }

    @Override
    public int getBiometricPromptType() {
        return call(PassServiceStub.TRANSACTION_getBiometricPromptType, data(), Parcel::readInt);
    }

    @Override
    public List<String> getCertificates() {
        return call(PassServiceStub.TRANSACTION_getCertificates, data(), Parcel::createStringArrayList);
    }

    @Override
    public List<String> getEnabledAuthenticators() {
        return call(PassServiceStub.TRANSACTION_getEnabledAuthenticators, data(), Parcel::createStringArrayList);
    }

    @Override
    public List<String> getEnrolledAuthenticators() {
        return call(PassServiceStub.TRANSACTION_getEnrolledAuthenticators, data(), Parcel::createStringArrayList);
    }

    @Override
    public IFaceprintManager getFaceprintManager() {
        return call(PassServiceStub.TRANSACTION_getFaceprintManager, data(),
                r -> IFaceprintManager.Stub.asInterface(r.readStrongBinder()));
    }

    @Override
    public byte[] getNonce(byte[] encPublicKey, String spongeKeyType) {
        Parcel data = data();
        data.writeByteArray(encPublicKey);
        data.writeString(spongeKeyType);
        return call(PassServiceStub.TRANSACTION_getNonce, data, Parcel::createByteArray);
    }

    /** IPassAuthenticate has no proxy: only a binder of this process is handed back. */
    @Override
    public IPassAuthenticate getPassAuthenticate() {
        return call(PassServiceStub.TRANSACTION_getPassAuthenticate, data(),
                r -> local(r.readStrongBinder(), IPassAuthenticate.DESCRIPTOR));
    }

    @Override
    public int getPassVersion() {
        return call(PassServiceStub.TRANSACTION_getPassVersion, data(), Parcel::readInt);
    }

    @Override
    public byte[] getRValue(byte[] nonce) {
        Parcel data = data();
        data.writeByteArray(nonce);
        return call(PassServiceStub.TRANSACTION_getRValue, data, Parcel::createByteArray);
    }

    @Override
    public List<String> getRegisteredAuthenticators() {
        return call(PassServiceStub.TRANSACTION_getRegisteredAuthenticators, data(), Parcel::createStringArrayList);
    }

    /** ISCloudSyncService has no proxy: only a binder of this process is handed back. */
    @Override
    public ISCloudSyncService getSCloudSyncService() {
        return call(PassServiceStub.TRANSACTION_getSCloudSyncService, data(),
                r -> local(r.readStrongBinder(), ISCloudSyncService.DESCRIPTOR));
    }

    @Override
    public long getState() {
        return call(PassServiceStub.TRANSACTION_getState, data(), Parcel::readLong);
    }

    @Override
    public String getStringAux(String key) {
        Parcel data = data();
        data.writeString(key);
        return call(PassServiceStub.TRANSACTION_getStringAux, data, Parcel::readString);
    }

    @Override
    public List<String> getSupportedAuthenticators() {
        return call(PassServiceStub.TRANSACTION_getSupportedAuthenticators, data(), Parcel::createStringArrayList);
    }

    @Override
    public boolean hasPassLicense(int i) {
        Parcel data = data();
        data.writeInt(i);
        return call(PassServiceStub.TRANSACTION_hasPassLicense, data, r -> r.readInt() != 0);
    }

    @Override
    public boolean initialize() {
        return call(PassServiceStub.TRANSACTION_initialize, data(), r -> r.readInt() != 0);
    }

    @Override
    public void issueCertificate(PassCallback c, String str, String str2, String str3, int i, String str4, byte[] bArr) {
        send(PassServiceStub.TRANSACTION_issueCertificate, certificateData(c, str, str2, str3, i, str4, bArr));
    }

    /** issueCertificate and reissueCertificate share one argument layout. */
    private static Parcel certificateData(PassCallback c, String str, String str2, String str3, int i, String str4, byte[] bArr) {
        Parcel data = data();
        data.writeStrongInterface(c);
        data.writeString(str);
        data.writeString(str2);
        data.writeString(str3);
        data.writeInt(i);
        data.writeString(str4);
        data.writeByteArray(bArr);
        return data;
    }

    @Override
    public void ocspVerify(PassCallback c, byte[] tokenData, int responderType, String responder, String certificateSerialNumber) {
        Parcel data = data();
        data.writeStrongInterface(c);
        data.writeByteArray(tokenData);
        data.writeInt(responderType);
        data.writeString(responder);
        data.writeString(certificateSerialNumber);
        send(PassServiceStub.TRANSACTION_ocspVerify, data);
    }

    @Override
    public byte[] p7Sign(String str, byte[] bArr, byte[] bArr2, String str2, boolean z, ParcelFileDescriptor parcelFileDescriptor) {
        Parcel data = data();
        data.writeString(str);
        data.writeByteArray(bArr);
        data.writeByteArray(bArr2);
        data.writeString(str2);
        data.writeInt(z ? 1 : 0);
        if (parcelFileDescriptor != null) {
            data.writeInt(1);
            parcelFileDescriptor.writeToParcel(data, 0);
        } else {
            data.writeInt(0);
        }
        return call(PassServiceStub.TRANSACTION_p7Sign, data, Parcel::createByteArray);
    }

    /** Only the out buffer's length is sent (-1 for null); the reply fills the buffer after the result. */
    @Override
    public byte[] p7Verify(byte[] bArr, ParcelFileDescriptor parcelFileDescriptor, byte[] bArr2) {
        Parcel data = data();
        data.writeByteArray(bArr);
        if (parcelFileDescriptor != null) {
            data.writeInt(1);
            parcelFileDescriptor.writeToParcel(data, 0);
        } else {
            data.writeInt(0);
        }
        data.writeInt(bArr2 == null ? -1 : bArr2.length);
        return call(PassServiceStub.TRANSACTION_p7Verify, data, r -> {
            byte[] result = r.createByteArray();
            if (bArr2 != null) {
                r.readByteArray(bArr2);
            }
            return result;
        });
    }

    @Override
    public void reissueCertificate(PassCallback c, String str, String str2, String str3, int i, String str4, byte[] bArr) {
        send(PassServiceStub.TRANSACTION_reissueCertificate, certificateData(c, str, str2, str3, i, str4, bArr));
    }

    @Override
    public boolean reset(int flag) {
        Parcel data = data();
        data.writeInt(flag);
        return call(PassServiceStub.TRANSACTION_reset, data, r -> r.readInt() != 0);
    }

    @Override
    public void revokeCertificate(PassCallback c, byte[] tokenId, int revokeReason, String certificateSerialNumber, byte[] salt) {
        Parcel data = data();
        data.writeStrongInterface(c);
        data.writeByteArray(tokenId);
        data.writeInt(revokeReason);
        data.writeString(certificateSerialNumber);
        data.writeByteArray(salt);
        send(PassServiceStub.TRANSACTION_revokeCertificate, data);
    }

    @Override
    public boolean setAuthTypeInAuthenticate(String authType) {
        Parcel data = data();
        data.writeString(authType);
        return call(PassServiceStub.TRANSACTION_setAuthTypeInAuthenticate, data, r -> r.readInt() != 0);
    }

    @Override
    public boolean setPreferredAuthenticator(String authType) {
        Parcel data = data();
        data.writeString(authType);
        return call(PassServiceStub.TRANSACTION_setPreferredAuthenticator, data, r -> r.readInt() != 0);
    }

    @Override
    public Intent settingOperation(Intent intent) {
        Parcel data = data();
        writeIntent(data, intent);
        return call(PassServiceStub.TRANSACTION_settingOperation, data,
                r -> r.readInt() != 0 ? Intent.CREATOR.createFromParcel(r) : null);
    }

    @Override
    public byte[] sign(byte[] challenge) {
        Parcel data = data();
        data.writeByteArray(challenge);
        return call(PassServiceStub.TRANSACTION_sign, data, Parcel::createByteArray);
    }

    @Override
    public byte[] signEx(byte[] bArr, String str) {
        Parcel data = data();
        data.writeByteArray(bArr);
        data.writeString(str);
        return call(PassServiceStub.TRANSACTION_signEx, data, Parcel::createByteArray);
    }

    @Override
    public void signInOperation(Intent intent, PassCallback c) {
        Parcel data = data();
        writeIntent(data, intent);
        data.writeStrongInterface(c);
        send(PassServiceStub.TRANSACTION_signInOperation, data);
    }

    @Override
    public void startPassActivity(int i, String str, PassCallback c, byte[] bArr) {
        Parcel data = data();
        data.writeInt(i);
        data.writeString(str);
        data.writeStrongInterface(c);
        data.writeByteArray(bArr);
        send(PassServiceStub.TRANSACTION_startPassActivity, data);
    }

    @Override
    public void ticketOperation(int result, PassCallback c, String message) {
        Parcel data = data();
        data.writeInt(result);
        data.writeStrongInterface(c);
        data.writeString(message);
        send(PassServiceStub.TRANSACTION_ticketOperation, data);
    }

    /** Unlike the other callback operations, update is answered with a reply. */
    @Override
    public void update(PassCallback c) {
        Parcel data = data();
        data.writeStrongInterface(c);
        call(PassServiceStub.TRANSACTION_update, data, r -> null);
    }

    @Override
    public void updateCertificate(PassCallback c, String tokenId, byte[] authenticationData, String sha256RSAWithTokenId, byte[] randomKey) {
        Parcel data = data();
        data.writeStrongInterface(c);
        data.writeString(tokenId);
        data.writeByteArray(authenticationData);
        data.writeString(sha256RSAWithTokenId);
        data.writeByteArray(randomKey);
        send(PassServiceStub.TRANSACTION_updateCertificate, data);
    }

    @Override
    public boolean verify(byte[] challenge, byte[] signedData) {
        Parcel data = data();
        data.writeByteArray(challenge);
        data.writeByteArray(signedData);
        return call(PassServiceStub.TRANSACTION_verify, data, r -> r.readInt() != 0);
    }
}
