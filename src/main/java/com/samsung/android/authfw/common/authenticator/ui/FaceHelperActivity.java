/*
 * A portrait activity runs one face operation named in its launching intent and reports the
 * outcome through a Messenger passed in that intent. onCreate checks the messenger and a deadline,
 * tells the sender it has opened, and creates the face manager. It then branches on the opcode to
 * enroll through a settings screen, to draw the dialog and start authentication, or to cancel.
 * Authentication results arrive on a static callback that holds the activity weakly and forwards
 * them through static helpers to sendMessageToParent. That method clears the messenger and
 * finishes, so at most one result follows the opened notice, and later events find the messenger
 * null and stop.
 */
package com.samsung.android.authfw.common.authenticator.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.samsung.android.authfw.common.CommonContext;
import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.common.R;
import com.samsung.android.authfw.common.activity.AuthFwPortraitBaseActivity;
import com.samsung.android.authfw.common.utils.Feature;
import com.samsung.android.authfw.crosscuttingconcern.interfaces.biometrics.BioFaceManager;

import java.lang.ref.WeakReference;

public class FaceHelperActivity extends AuthFwPortraitBaseActivity {
    private static final String FACE_HELPER_TAG = "FaceHelperActivity";

    /**
     * Set only while an authentication started by processIdentifyFace is pending; a cancel needs
     * it in order to send a reply, and clears it.
     */
    private CancellationSignal mAuthCancellationSignal;
    /**
     * True while the enrollment settings screen covers this one, so the onPause that this triggers
     * does not cancel; onActivityResult clears it.
     */
    private boolean mIsEnrollCmd;
    /**
     * Reply channel taken from the launching intent; it is nulled after the first result, which
     * makes every later reply path return early.
     */
    private Messenger mMessenger;
    public BioFaceManager bioFaceManager;
    /**
     * Created with this instance, so each activity gets its own callback bound to it.
     */
    private BioFaceManager.AuthenticationCallback authenticationCallback = new AuthenticationCallback(this);

    public static final class AuthenticationCallback implements BioFaceManager.AuthenticationCallback {
        /**
         * Weak, so a callback kept by the face manager does not keep a finished activity alive.
         */
        private final WeakReference<FaceHelperActivity> mOperation;

        public AuthenticationCallback(FaceHelperActivity operation) {
            mOperation = new WeakReference<FaceHelperActivity>(operation);
        }

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence charSequence) {
            CommonLog.e(FACE_HELPER_TAG, "onAuthenticationError : " + errMsgId + ", msg:" + charSequence);
            // If the activity has already been collected, the error is only logged.
            FaceHelperActivity operation = mOperation.get();
            if (operation == null) {
                CommonLog.e(FACE_HELPER_TAG, "onAuthenticationError : operation is null");
                return;
            }

            Messenger handler = getMessenger(operation);

            // Null once a result has been sent, for example after a cancel, so a late error cannot
            // produce a second reply.
            if (handler == null) {
                CommonLog.e(FACE_HELPER_TAG, "onAuthenticationError : handler is null");
                return;
            }

            // Folds error ids into four result codes; e.g. 10005 sends 34 like 10003, and any
            // unlisted id sends 37, the same code as a failed match.
            switch (errMsgId) {

                case 3:
                    sendResultCode(operation, 33);
                    break;
                case 10003:
                case 10005:
                    sendResultCode(operation, 34);
                    break;
                case 2:
                case 4:
                case 10001:
                    sendResultCode(operation, 41);
                    break;
                default:
                    sendResultCode(operation, 37);
                    break;
            }
        }

        @Override
        public void onAuthenticationFailed() {
            CommonLog.e(FACE_HELPER_TAG, "onAuthenticationFailed");
            FaceHelperActivity operation = mOperation.get();
            if (operation == null) {
                CommonLog.e(FACE_HELPER_TAG, "onAuthenticationError : operation is null");
                return;
            }

            Messenger handler = getMessenger(operation);
            if (handler == null) {
                CommonLog.e(FACE_HELPER_TAG, "onAuthenticationError : handler is null");
                return;
            }

            // A failed match ends the operation with the same code the error switch uses by
            // default.
            sendResultCode(operation, 37);
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            //do nothing
        }

        @Override
        public void onAuthenticationSucceeded(byte[] responseData) {
            CommonLog.v(FACE_HELPER_TAG, "onAuthenticationSucceeded");
            FaceHelperActivity operation = mOperation.get();
            if (operation == null) {
                CommonLog.e(FACE_HELPER_TAG, "onFinished : operation is null");
                return;
            }

            Messenger handler = getMessenger(operation);
            if (handler == null) {
                CommonLog.e(FACE_HELPER_TAG, "onFinished : handler is null");
                return;
            }

            // Empty data is only logged; the success reply still goes out with the array as given,
            // even null.
            if (responseData == null || responseData.length == 0) {
                CommonLog.e(FACE_HELPER_TAG, "responseData is null or 0");
            }

            // Success is the only reply carrying a bundle, keyed "WrappedData" and sent with
            // status 32.
            Bundle bundle = new Bundle();
            bundle.putByteArray("WrappedData", responseData);
            sendResultBundle(operation, bundle);
        }
    }

    private void sendMessageToParent(int opStatus) {
        sendMessageToParent(opStatus, null);
    }

    /**
     * A failed send is only logged; the messenger is cleared and the activity finished either way,
     * so a result is attempted once.
     */
    private void sendMessageToParent(int opStatus, Bundle bundle) {
        Message respond = Message.obtain();
        respond.what = opStatus;
        if (bundle != null) {
            respond.setData(bundle);
        }
        try {
            mMessenger.send(respond);
        } catch (RemoteException re) {
            CommonLog.e(FACE_HELPER_TAG, "remote exception." + re.getMessage());
        }
        mMessenger = null;
        finish();
    }

    private void drawDefaultUi() {
        setContentView(R.layout.activity_face_identify);

        // On builds needing this brand, the header logo image is replaced.
        if (Feature.needGalaxyBrand()) {
            Drawable sPassLogo = getResources().getDrawable(R.drawable.logo_samsung_pass_jp, getTheme());
            ImageView sPassLogoImageView = (ImageView) findViewById(R.id.fingerprint_dialog_pass_bi_image);
            sPassLogoImageView.setImageDrawable(sPassLogo);
        }

        Intent intent = getIntent();
        // The partner image is optional; without it the divider and image keep their layout
        // defaults.
        Bitmap bitmap = (Bitmap) intent.getParcelableExtra("PARTNER_BI");
        if (bitmap != null) {
            ImageView lineImageView = (ImageView) findViewById(R.id.face_dialog_parter_bi_divider);
            lineImageView.setVisibility(View.VISIBLE);

            ImageView imageView = (ImageView) findViewById(R.id.face_dialog_parter_bi_image);
            imageView.setImageBitmap(bitmap);
            imageView.setVisibility(View.VISIBLE);

            int partnerLogoWidth = bitmap.getWidth();
            // Scales the width to keep the bitmap's aspect ratio at the fixed logo height; e.g. a
            // 300x100 bitmap at a height of 60 px gives 300*60/100 = 180 px, with integer division
            // truncating.
            partnerLogoWidth = (partnerLogoWidth * getResources().getDimensionPixelSize(R.dimen.face_dialog_logo_samsung_pass_height)) / bitmap.getHeight();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(partnerLogoWidth, getResources().getDimensionPixelSize(R.dimen.face_dialog_logo_samsung_pass_height));
            imageView.setLayoutParams(layoutParams);
        }
    }

    /**
     * These static helpers let the nested callback reach the activity's private state and reply
     * path.
     */
    public static Messenger getMessenger(FaceHelperActivity operation) {
        return operation.mMessenger;
    }

    public static void sendResultCode(FaceHelperActivity operation, int resultCode) {

        operation.sendMessageToParent(resultCode);
    }

    public static void sendResultBundle(FaceHelperActivity operation, Bundle bundle) {
        operation.sendMessageToParent(32, bundle);
    }

    public static String getTag() {
        return FACE_HELPER_TAG;
    }

    private void processCancelFace() {
        CommonLog.v(FACE_HELPER_TAG, "processCancelFace");
        if (mMessenger == null) {
            CommonLog.d(FACE_HELPER_TAG, "Handler is null");
            return;
        }

        // With no pending authentication, for example opcode 11 on a new instance or a repeated
        // cancel, this returns without a reply and without finishing.
        if (mAuthCancellationSignal == null) {
            CommonLog.d(FACE_HELPER_TAG, "sicancelIdentifygnal handler is null");
            return;
        }

        mAuthCancellationSignal.cancel();
        mAuthCancellationSignal = null;
        sendMessageToParent(35);
    }

    private void processEnrollFace() {
        CommonLog.v(FACE_HELPER_TAG, "processEnrollFace");
        if (mMessenger == null) {
            CommonLog.e(FACE_HELPER_TAG, "Handler is null");
            return;
        }
        // Set before launching so the onPause caused by the settings screen skips cancellation.
        mIsEnrollCmd = true;
        Intent facereg = new Intent("com.samsung.settings.REGISTER_FACE");
        // Request code 9 is the only one onActivityResult accepts.
        startActivityForResult(facereg, 9);
    }

    private void processIdentifyFace() {
        CommonLog.v(FACE_HELPER_TAG, "processIdentifyFace");
        if (mMessenger == null) {
            CommonLog.e(FACE_HELPER_TAG, "Handler is null");
            return;
        }

        Intent intent = getIntent();
        byte[] request = intent.getByteArrayExtra("REQUEST");
        // A missing or empty request is only logged; no authentication starts and the activity
        // stays open without a reply.
        if (request != null && request.length != 0) {
            mAuthCancellationSignal = new CancellationSignal();
            bioFaceManager.authenticate(request, mAuthCancellationSignal, authenticationCallback);
        } else {
            CommonLog.d(FACE_HELPER_TAG, "request is null");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CommonLog.v(FACE_HELPER_TAG, "onActivityResult");
        // Any other request code finishes without a reply.
        if (requestCode != 9) {
            CommonLog.e(FACE_HELPER_TAG, "Not supported requestCode" + requestCode);
            finish();
            return;
        }

        mIsEnrollCmd = false;
        if (mMessenger == null) {
            CommonLog.e(FACE_HELPER_TAG, "Handler is null");
        } else if (bioFaceManager.hasEnrolledFaces()) {
            sendMessageToParent(16);
        } else {
            sendMessageToParent(19);
        }
    }

    /**
     * The cancel button takes the same path as leaving the screen.
     */
    public void onCancelClick(View view) {
        CommonLog.v(FACE_HELPER_TAG, "onCancelClick");
        processCancelFace();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        CommonLog.v(FACE_HELPER_TAG, "onCreate");
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        mMessenger = (Messenger) intent.getParcelableExtra("MESSENGER");

        if (mMessenger == null) {
            CommonLog.e(FACE_HELPER_TAG, "messenger is null");
            finish();
            return;
        }

        // TIMEOUT is an absolute elapsedRealtime deadline; e.g. a deadline of 5000 with a clock at
        // 6000 finishes at once, and a missing extra reads as 0 and is treated as expired.
        long timeout = intent.getLongExtra("TIMEOUT", 0);
        long currentRealTime = SystemClock.elapsedRealtime();
        if (timeout < currentRealTime) {
            CommonLog.w(FACE_HELPER_TAG, "too late to start activity");
            finish();
            return;
        }

        // Notify the parent that the activity has opened.
        try {
            // The opened notice goes out before any opcode work; a failed send is only printed,
            // and the operation continues.
            Message message = Message.obtain();
            message.what = 6;
            mMessenger.send(message);
        } catch (RemoteException re) {
            re.printStackTrace();
        }

        bioFaceManager = CommonContext.getBiometricsManager().createBioFaceManager(this);

        // An unknown or missing opcode is only logged, leaving the activity open with no result
        // sent.
        short opCode = intent.getShortExtra("OPCODE", (short) 0);
        CommonLog.v(FACE_HELPER_TAG, "opcode is " + opCode);
        switch (opCode) {

            case 9:
                processEnrollFace();
                break;
            case 10:
                drawDefaultUi();
                processIdentifyFace();
                break;
            case 11:
                processCancelFace();
                break;
            default:
                CommonLog.e(FACE_HELPER_TAG, "OP Code is null");
        }
    }

    @Override
    public void onPause() {
        CommonLog.v(FACE_HELPER_TAG, "onPause");
        super.onPause();
        // Outside enrollment, leaving the screen cancels a pending authentication and replies.
        if (mIsEnrollCmd) {
            return;
        }
        processCancelFace();
    }
}
