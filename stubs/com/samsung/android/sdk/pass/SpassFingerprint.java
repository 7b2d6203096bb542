// Stand-in for the vendor pass SDK's fingerprint client (outside code, not on this machine): the
// enrolment state is the platform's; the vendor identify and register screens are not here, so
// those calls are refused as the SDK refuses them without its service.
package com.samsung.android.sdk.pass;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;

public class SpassFingerprint {
    public interface IdentifyListener {
        void onFinished(int eventStatus);

        void onReady();

        void onStarted();

        void onCompleted();
    }

    public interface RegisterListener {
        void onFinished();
    }

    private final Context mContext;

    public SpassFingerprint(Context context) {
        mContext = context;
    }

    @SuppressWarnings("deprecation")
    public boolean hasRegisteredFinger() {
        FingerprintManager manager = mContext.getSystemService(FingerprintManager.class);
        return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
    }

    public void startIdentify(IdentifyListener listener) {
        throw new IllegalStateException("the vendor fingerprint service is not available");
    }

    public void startIdentifyWithDialog(Context context, IdentifyListener listener, boolean enablePassword) {
        throw new IllegalStateException("the vendor fingerprint service is not available");
    }

    public void registerFinger(Context context, RegisterListener listener) {
        throw new IllegalStateException("the vendor fingerprint service is not available");
    }

    public void cancelIdentify() {
        throw new IllegalStateException("no identify request is running");
    }

    public void setOperationDeniedEnable(boolean enable) {
    }

    /** The guide text after a poor-quality scan: none without the vendor service. */
    public String getGuideForPoorQuality() {
        return null;
    }

    public Drawable getGuideImageForPoorQuality() {
        return null;
    }
}
