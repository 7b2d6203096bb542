/*
 * Declares the requests a client can make of the pass service over binder: licence checks, listing
 * and choosing authenticators, challenge, sign, verify, encrypt and decrypt, certificate issue,
 * renewal and revocation, and handing out sub-service binders. PassServiceStub gives each method a
 * transaction code and decodes its arguments, and PassServiceStub.asInterface gives clients a
 * PassServiceProxy for a remote binder. Methods that take a PassCallback return void, and the stub
 * writes no result for them, so their outcome can only reach the caller through that callback.
 */
package com.samsung.android.pass;

import android.content.Intent;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;

import com.samsung.android.authfw.pass.authenticator.IAuthenticator;
import com.samsung.android.authfw.pass.authenticator.IFaceprintManager;
import com.samsung.android.authfw.pass.service.IPassAuthenticate;
import com.samsung.android.authfw.pass.service.ISCloudSyncService;

import java.util.List;

public interface IPassService extends IInterface {

    void activateLicense(int i, PassCallback c);

    void authenticateOperation(int i, PassCallback c, String str, byte[] bArr);

    byte[] continuousSign(String str, byte[] bArr, byte[] bArr2, String str2);

    byte[] decrypt(byte[] key, byte[] iv, String spongeKeyType, byte[] encrypted);

    boolean deleteCertificate(byte[] tokenId, byte[] tokenSignature);

    void deprecated_initDSV();

    void deprecated_openDSVInputView();

    void deprecated_setDSVData();

    boolean discardSignPermission();

    boolean discardSignPermissionEx(String alias);

    boolean enableAuthenticator(String authType, boolean enabled);

    byte[] encrypt(byte[] plainData);

    byte[] generateChallenge();

    /**
     * The stub sends the returned binder interfaces with writeStrongInterface, so a null result
     * goes out as a null binder.
     */
    IAuthenticator getAuthenticator(int type);

    int getBiometricPromptType();

    List<String> getCertificates();

    List<String> getEnabledAuthenticators();

    List<String> getEnrolledAuthenticators();

    IFaceprintManager getFaceprintManager();

    byte[] getNonce(byte[] encPublicKey, String spongeKeyType);

    IPassAuthenticate getPassAuthenticate();

    int getPassVersion();

    byte[] getRValue(byte[] nonce);

    List<String> getRegisteredAuthenticators();

    ISCloudSyncService getSCloudSyncService();

    long getState();

    String getStringAux(String key);

    List<String> getSupportedAuthenticators();

    boolean hasPassLicense(int i);

    boolean initialize();

    void issueCertificate(PassCallback c, String str, String str2, String str3, int i, String str4, byte[] bArr);

    void ocspVerify(PassCallback c, byte[] tokenData, int responderType, String responder, String certificateSerialNumber);

    /**
     * z travels as an int, where any nonzero value means true; parcelFileDescriptor may be null,
     * and the stub marks that with a leading presence flag.
     */
    byte[] p7Sign(String str, byte[] bArr, byte[] bArr2, String str2, boolean z, ParcelFileDescriptor parcelFileDescriptor);

    /**
     * bArr2 is an output buffer. The stub allocates it at the length the caller sends, passes it
     * in and writes its contents back after the return value, so an implementation must fill it in
     * place rather than replace it.
     */
    byte[] p7Verify(byte[] bArr, ParcelFileDescriptor parcelFileDescriptor, byte[] bArr2);

    void reissueCertificate(PassCallback c, String str, String str2, String str3, int i, String str4, byte[] bArr);

    boolean reset(int flag);

    void revokeCertificate(PassCallback c, byte[] tokenId, int revokeReason, String certificateSerialNumber, byte[] salt);

    boolean setAuthTypeInAuthenticate(String authType);

    boolean setPreferredAuthenticator(String authType);

    /**
     * Both the argument and the result may be null; each crosses the wire behind an int flag,
     * where 0 means null.
     */
    Intent settingOperation(Intent intent);

    byte[] sign(byte[] challenge);

    byte[] signEx(byte[] bArr, String str);

    void signInOperation(Intent intent, PassCallback c);

    void startPassActivity(int i, String str, PassCallback c, byte[] bArr);

    void ticketOperation(int result, PassCallback c, String message);

    /**
     * Unlike the other callback methods, the stub writes an empty success reply after this one
     * returns.
     */
    void update(PassCallback c);

    void updateCertificate(PassCallback c, String tokenId, byte[] authenticationData, String sha256RSAWithTokenId, byte[] randomKey);

    boolean verify(byte[] challenge, byte[] signedData);
}
