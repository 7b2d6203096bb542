/*
 * Wraps a system binder service looked up by the name "SemService" and forwards three calls to it,
 * turning failures into integer codes instead of thrown exceptions. The constructor sets the
 * service proxy, which stays null if the lookup fails, and stores the context in a static field
 * shared by every instance. The forwarding methods report a NullPointerException, including the
 * one from a null proxy, as -92. Class-loading, native-link and other exceptions are reported as
 * -90. stop_request_credentials returns nothing and only logs failures.
 */
package app.sem;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.os.ServiceManager;
import android.util.Log;

import com.samsung.android.service.SemService.ISemService;

public final class SemServiceManager {
    public static final String TAG = "SemServiceManager";
    public final ISemService semService;
    /**
     * Static, so each new instance overwrites the context seen through every other instance.
     */
    public static Context appContext;

    public SemServiceManager(Context context) {
        SemServiceManager.appContext = context;
        this.semService = ISemService.Stub.asInterface(ServiceManager.getService("SemService"));
        // A failed lookup is only logged, not thrown. The object is still built, and later calls
        // hit the null proxy.
        if (this.semService == null)
            Log.w(TAG, String.valueOf(SemServiceManager.appContext.getPackageName())
                    .concat(" connects to SemService is failed."));
        else {
            Log.i(TAG, String.valueOf(SemServiceManager.appContext.getPackageName())
                    .concat(" connects to SemService."));
        }
        NfcAdapter.getDefaultAdapter(SemServiceManager.appContext);
    }

    public int check_SeState(byte str1[], byte str2[]) {
        Log.i(TAG, "checkSeState() is called.");

        // -90 is both the starting value and the code for every non-NPE failure. On success, the
        // service's own return value is passed through.
        int encrypt_stat = -90;
        try {
            encrypt_stat = this.semService.check_SeState(str1, str2);

        } catch (NullPointerException e) {
            Log.e(TAG, "Failed to connect service.");
            e.printStackTrace();
            // This is reached when the proxy is null after a failed lookup, and also for any
            // NullPointerException raised during the call.
            encrypt_stat = -92;
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
            encrypt_stat = -90;
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            encrypt_stat = -90;
        } catch (Exception e) {
            e.printStackTrace();
            encrypt_stat = -90;
        }
        return encrypt_stat;
    }

    public int start_request_credentials(byte str1[], byte str2[], String str3, byte str4[]) {
        Log.i(TAG, "startRequestCredentials() is called.");
        int ret = -90;

        try {
            ret = this.semService.start_request_credentials(str1, str2, str3, str4);
        } catch (NullPointerException e) {

            Log.e(TAG, "Failed to connect service.");
            e.printStackTrace();
            ret = -92;
        } catch (NoClassDefFoundError e) {

            e.printStackTrace();
            ret = -90;
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            ret = -90;
        } catch (Exception e) {
            e.printStackTrace();
            ret = -90;
        }
        return ret;
    }

    /**
     * The method returns void, so callers cannot tell whether the call reached the service.
     */
    public void stop_request_credentials() {
        Log.i(TAG, "stopRequestCredentials() is called.");

        try {
            this.semService.stop_request_credentials();
        } catch (NullPointerException e) {
            Log.e(TAG, "Failed to connect service.");
            e.printStackTrace();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
