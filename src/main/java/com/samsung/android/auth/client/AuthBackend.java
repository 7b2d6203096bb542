/*
 * Operations the client facade forwards to: Context setup, status queries, token storage and
 * checks, byte-array encryption and decryption, signature checks, certificate fetch, file-range
 * processing and entry listing.
 */
package com.samsung.android.auth.client;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import java.util.List;

interface AuthBackend {
    void init(Context context);
    boolean getVersion();
    boolean processFile(ParcelFileDescriptor pfd, long offset, long length);
    boolean checkToken(String accountType);
    boolean verifySignature(byte[] data, String signature);
    byte[] encryptData(byte[] plainData);
    boolean isInitialized();
    boolean storeToken(byte[] token);
    boolean isEnabled();
    byte[] decryptData(byte[] encrypted);
    byte[] getCertificate();
    List<String> listEntries(String path, String filter);
}
