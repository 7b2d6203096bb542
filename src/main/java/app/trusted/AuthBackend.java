/*
 * Operations an authenticator backend offers: readiness and enrollment checks, signing,
 * verification, key storage, removal and listing, public key retrieval, and loading, running and
 * ending a trusted app session. AuthManager sets the context immediately after it picks a backend.
 */
package app.trusted;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import java.util.ArrayList;

public interface AuthBackend {
    boolean isReady();

    void setContext(Context context);

    byte[] process(byte[] data);

    byte[] signData(byte[] data);

    boolean verifyData(byte[] data);

    boolean loadTrustedApp(ParcelFileDescriptor descriptor, long offset, long length);

    boolean terminate();

    boolean isEnrolled();

    ArrayList listEntries(String first, String second);

    byte[] getPublicKey();

    boolean storeKey(String alias, byte[] keyData);

    boolean removeKey(String alias);
}
