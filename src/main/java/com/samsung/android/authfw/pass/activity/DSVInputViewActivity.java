/*
 * Shows a signature pad, turns the drawn strokes into signed data and reports it through a
 * callback looked up in PassActivityManager by a key from the intent. onCreate shows an optional
 * partner bitmap scaled to a fixed height and sizes the pad to a width-to-height ratio before its
 * first draw. Confirm calls generateSignature, which builds a signature with the signature SDK,
 * renders it to PNG, converts its points to a serialized DSVRawPoint list, hashes points and image
 * and signs the joined hashes. Cancel, back and any pause finish the activity, and onPause reports
 * 96 unless confirm set clickConfirm first.
 */
package com.samsung.android.authfw.pass.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.samsung.android.authfw.R;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.Operation.authenticate.helper.SignatureHelper;
import com.samsung.android.authfw.pass.common.args.DSVJsonToPointArgs;
import com.samsung.android.authfw.pass.common.args.DSVPointToJsonArgs;
import com.samsung.android.authfw.pass.common.args.DSVRawPoint;
import com.samsung.android.authfw.pass.common.utils.Encoding;
import com.renreria.signature.sdk.ImageType;
import com.renreria.signature.sdk.RawPoint;
import com.renreria.signature.sdk.Signature;
import com.renreria.signature.sdk.SignatureCaptureView;
import com.renreria.signature.sdk.SignatureSDKException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class DSVInputViewActivity extends Activity {

    private static final String TAG = DSVInputViewActivity.class.getSimpleName();
    private static final int WRONG_VALUE = DSVInputViewActivity.class.hashCode();

    /**
     * Found in onCreate and used by every report; if it is null, onCreate finishes the activity.
     */
    DSVInputViewActivityResult dsvInputViewactivityResult = null;

    private SignatureCaptureView signatureCaptureView;
    private View signatureCaptureViewFrame;
    private String mArgs;
    private int mUid;

    /**
     * Used both for the pad's strokes and for rendering the image, so the image matches what was
     * drawn.
     */
    float inkWidth = 5;
    int inkColor = Color.BLACK;

    /**
     * Set by generateSignature so the onPause that follows its finish sends no cancellation;
     * onPause resets it.
     */
    boolean clickConfirm = false;

    private void cancel() {
        this.finish();
    }

    /**
     * Does nothing when the pad holds no points.
     */
    private void clear() {
        if (signatureCaptureView.getPointList().size() != 0) {
            signatureCaptureView.clear();
        }
    }

    private void generateSignature(ArrayList<MotionEvent> points) {
        // The flag and finish come first; finish does not stop this method, and the flag keeps the
        // coming onPause from reporting 96.
        clickConfirm = true;
        this.finish();

        // An empty pad reports 97 without calling the SDK.
        if (points.size() == 0) {
            dsvInputViewactivityResult.onFinished(97, null, null, null);
            return;
        }

        try {

            // The view's current size is used both to build the signature and to render it.
            int width = signatureCaptureView.getWidth();
            int height = signatureCaptureView.getHeight();

            Signature signature = Signature
                .generateSignature(this, points, width, height, null, null);

            byte[] imgData = null;
            List<RawPoint> rawPoints = null;

            rawPoints = signature.getRawPoints();

            // Renders a PNG with the same ink settings, on a white background.
            imgData = signature.renderBitmapToBinary(this, width, height, ImageType.PNG, inkWidth,
                inkColor, Color.WHITE, 0, 0, 4784128);

            // A round trip through JSON turns the SDK's RawPoint list into DSVRawPoint objects.
            DSVPointToJsonArgs dsvPointToJsonArgs = DSVPointToJsonArgs.newBuilder(rawPoints)
                .build();
            String json = dsvPointToJsonArgs.toJson();
            DSVJsonToPointArgs dsvJsonToPointArgs = DSVJsonToPointArgs.fromJson(json);
            List<DSVRawPoint> listDSVRawPoint = dsvJsonToPointArgs.getRawPointList();

            // Starts empty, so the hash below still gets an array if serialization fails.
            byte[] rawPointByte = new byte[0];

            ByteArrayOutputStream boas = new ByteArrayOutputStream();
            try {
                ObjectOutput ot = new ObjectOutputStream(boas);
                ot.writeObject(listDSVRawPoint);

                // Flush first; ObjectOutputStream buffers and toByteArray could otherwise miss
                // data.
                ot.flush();
                rawPointByte = boas.toByteArray();
            } catch (IOException e) {
                PSLog.e(TAG, e.getMessage());
                dsvInputViewactivityResult.onFinished(255, null, null, null);
            } finally {
                try {
                    boas.close();
                } catch (IOException e) {
                    PSLog.e(TAG, e.getMessage());
                    dsvInputViewactivityResult
                        .onFinished(255, null, null, null);
                }
            }

            // Same layout as DSVInputHelperActivity: points hash, then image hash. Combined
            // lengths over 64 make arraycopy throw; shorter ones leave zeros at the end.
            byte[] toSign = new byte[64];

            byte[] rawPointsHash = Encoding.hash(rawPointByte);
            byte[] imgDataHash = Encoding.hash(imgData);

            System.arraycopy(rawPointsHash, 0, toSign, 0, rawPointsHash.length);
            System.arraycopy(imgDataHash, 0, toSign, rawPointsHash.length, imgDataHash.length);

            byte[] signedData = SignatureHelper.sign(getApplicationContext(), toSign, mUid, mArgs);
            // 0 marks success and carries all three arrays.
            dsvInputViewactivityResult
                .onFinished(0, rawPointByte, imgData, signedData);
        } catch (SignatureSDKException e) {
            PSLog.e(TAG, e.getMessage());
            dsvInputViewactivityResult.onFinished(255, null, null, null);
        }
    }

    public void btnClick(View v) {
        // Other view ids are ignored.
        switch (v.getId()) {
            case R.id.activity_dsv_dialog_tv_confirm:
                generateSignature(signatureCaptureView.getPointList());
                break;
            case R.id.activity_dsv_dialog_tv_clear:
                clear();
                break;
            case R.id.activity_dsv_dialog_tv_cancel:
                cancel();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Finishing leads to onPause, which reports 96 because confirm was not pressed.
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PSLog.e(TAG, "onCreate");

        // Android requires window features to be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_dsv_identify);

        Intent receivedIntent = this.getIntent();
        if (receivedIntent == null) {
            PSLog.e(TAG, "receivedIntent is null");
            finish();

            return;
        }

        // The key extra is named after this class's simple name; the class hash code marks it as
        // missing.
        int hashCode = receivedIntent.getIntExtra(TAG, WRONG_VALUE);
        if (WRONG_VALUE == hashCode) {
            PSLog.e(TAG, "hashcode is wrong");
            finish();
        } else {

            dsvInputViewactivityResult = PassActivityManager.getInstance()
                .getDSVInputViewActivityResultCallback(hashCode);
            if (dsvInputViewactivityResult == null) {
                PSLog.e(TAG, "Activity Result Handler is null by reset");
                finish();
            } else {
                final Bitmap partnerBi = getIntent()
                    .getParcelableExtra("PARTNER_BI");
                if (partnerBi != null) {
                    // bi_divider
                    ((ImageView) this
                        .findViewById(R.id.dsv_dialog_parter_bi_divider))
                        .setVisibility(View.VISIBLE);
                    // bi_image
                    final ImageView bi = (ImageView) this
                        .findViewById(R.id.dsv_dialog_parter_bi_image);
                    final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bi
                        .getLayoutParams();
                    // Width keeps the bitmap's aspect ratio at the fixed height: a 40 px height
                    // and a 300 by 100 bitmap give 40 * 300 / 100 = 120. Multiplication happens
                    // first, so integer division loses less.
                    layoutParams.width =
                        getResources().getDimensionPixelSize(R.dimen.dsv_dialog_partner_bi_height)
                            * partnerBi.getWidth() / partnerBi.getHeight();
                    bi.setLayoutParams(layoutParams);
                    bi.setImageBitmap(partnerBi);
                    bi.setVisibility(View.VISIBLE);
                }

                this.mUid = receivedIntent.getIntExtra("uid", 0);
                this.mArgs = receivedIntent.getStringExtra("args");

                signatureCaptureViewFrame = this
                    .findViewById(R.id.activity_dsv_dialog_signpad_frame);
                signatureCaptureView = this
                    .findViewById(R.id.activity_dsv_dialog_signpad);
                signatureCaptureView.setInkColor(inkColor);
                signatureCaptureView.setInkWidth(inkWidth);
                signatureCaptureView.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            final ViewGroup.LayoutParams currentLayoutParams =
                                signatureCaptureView.getLayoutParams();
                            final ViewGroup.LayoutParams currentFrameLayoutParams =
                                signatureCaptureViewFrame.getLayoutParams();
                            // Height follows the measured width by the height-to-width dimension
                            // ratio: width 1000 with dimensions 200 and 400 gives 500. The frame
                            // is given the same height.
                            currentLayoutParams.height = signatureCaptureView.getWidth()
                                * getResources().getDimensionPixelSize(
                                R.dimen.dsv_dialog_signpad_height)
                                / getResources().getDimensionPixelSize(
                                R.dimen.dsv_dialog_signpad_width);
                            currentFrameLayoutParams.height = currentLayoutParams.height;
                            signatureCaptureView.setLayoutParams(currentLayoutParams);
                            signatureCaptureViewFrame
                                .setLayoutParams(currentFrameLayoutParams);

                            // Removing the listener makes the resize run once; returning false
                            // skips this draw so the next pass uses the new size.
                            if (signatureCaptureView.getViewTreeObserver().isAlive()) {
                                signatureCaptureView.getViewTreeObserver()
                                    .removeOnPreDrawListener(this);
                            }
                            return false;
                        }
                    });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PSLog.e(TAG, "onDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();
        PSLog.e(TAG, "onPause");
        // Any pause ends the dialog. Without a confirm, the pad is cleared and 96 is reported.
        this.finish();
        if (!clickConfirm) {
            this.clear();
            dsvInputViewactivityResult.onFinished(96, null, null, null);
        }
        clickConfirm = false;
        // Turns off the exit animation.
        overridePendingTransition(0, 0);
    }
}
