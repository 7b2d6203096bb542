/*
 * Runs a signature-input request by starting an external activity and turning what it hands back
 * into signed data. onCreate keeps the callback key, uid and args, clears the static result flag
 * and starts the external activity for a result. Before that activity finishes, setDSVData is
 * expected to store two file descriptors and their lengths in static fields and set the flag.
 * onActivityResult then reads both descriptors, re-serializes the point list, hashes points and
 * image, signs the joined hashes and reports through the callback found in PassActivityManager.
 * onStop reports a status if the activity stops without one being delivered.
 */
package com.samsung.android.authfw.pass.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.Operation.authenticate.helper.SignatureHelper;
import com.samsung.android.authfw.pass.common.args.AuthenticateArgs;
import com.samsung.android.authfw.pass.common.args.DSVRawPoint;
import com.samsung.android.authfw.pass.common.args.DSVRawPointList;
import com.samsung.android.authfw.pass.common.utils.Encoding;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.List;

public class DSVInputHelperActivity extends Activity {
    private static final String TAG = DSVInputHelperActivity.class.getSimpleName();
    private static final String PASS_DSV_ACTION = "com.samsung.android.samsungpass.DSV";
    /**
     * Sentinel default for the key extra: a missing extra yields this value, and onCreate treats
     * that as an error.
     */
    private static final int WRONG_VALUE = DSVInputHelperActivity.class.hashCode();

    /**
     * Key used on every sendResult to look up the callback in PassActivityManager.
     */
    private int mHashCode;
    private String mArgs;
    private int mUid;

    /**
     * Static so setDSVData can fill them without an instance; all instances share them, and each
     * call overwrites the previous values.
     */
    private static int mPointDataLen = 0;
    private static ParcelFileDescriptor mPointDataPFD = null;
    private static int mBinaryDataLen = 0;
    private static ParcelFileDescriptor mBinaryDataPFD = null;
    private static boolean isResultSetFromApp = false;
    /**
     * Set before any path that finishes on its own, so onStop can tell a delivered result from an
     * abandoned request.
     */
    private boolean isResultReturned = false;

    private static class RequestCode {
        public static final int DSV_INPUT = 1;
    }

    /**
     * Reads exactly reqLen bytes, looping because one read may return fewer, for example 6 then 4
     * for reqLen 10. Any IOException, a short stream or a failed close returns null. The stream is
     * always closed, and a reqLen of 0 gives an empty array.
     */
    private static byte[] readFileInputStream(FileInputStream fis, int reqLen) {
        byte[] data = new byte[reqLen];

        int readlen = 0;
        int resultLen = 0;
        while (readlen < reqLen && resultLen >= 0) {
            try {
                resultLen = fis.read(data, readlen, reqLen - readlen);
                readlen += resultLen;
            } catch (IOException e) {
                PSLog.e(TAG, e.getMessage());
                resultLen = -1;
                data = null;
            }
        }

        if (readlen < reqLen) {
            PSLog.e(TAG, "data read doesn't complete");
            data = null;
        }

        try {
            fis.close();
        } catch (IOException e) {
            PSLog.e(TAG, e.getMessage());
            data = null;
        }

        return data;
    }

    private void sendResult(int resultCode, byte[] rawPoint, byte[] imgData,
                            byte[] signedData) {
        // The callback is looked up again on each call, so a callback removed from the manager
        // since onCreate only finishes the activity.
        DSVInputViewActivityResult deliveredResultCallback = PassActivityManager.getInstance()
            .getDSVInputViewActivityResultCallback(mHashCode);

        if (deliveredResultCallback == null) {
            PSLog.e(TAG, "Activity Result Handler is null by reset");
            isResultReturned = true;
            finish();
        } else {
            deliveredResultCallback.onFinished(resultCode, rawPoint, imgData, signedData);
            finish();
        }
    }

    /**
     * Must run before the external activity returns; otherwise onActivityResult reports 255.
     */
    public static void setDSVData(int pointDataLen, ParcelFileDescriptor pointDataPFD,
                                  int binaryDataLen, ParcelFileDescriptor binaryDataPFD) {
        isResultSetFromApp = true;
        mPointDataLen = pointDataLen;
        mPointDataPFD = pointDataPFD;
        mBinaryDataLen = binaryDataLen;
        mBinaryDataPFD = binaryDataPFD;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PSLog.d(TAG, "onActivityResult. requestCode:" + requestCode + ", resultCode:"
                + resultCode);

        // Marks the request answered so the onStop that follows the finish sends nothing more.
        isResultReturned = true;

        if (resultCode != Activity.RESULT_OK) {
            PSLog.e(TAG, "result error : " + resultCode);
            sendResult(96, null, null, null);
            return;
        }

        // A missing extra reads as -1 and is forwarded as an error code; only 0 continues.
        int resultcode = data.getIntExtra("DSV_RESULT_CODE", -1);
        if (resultcode != 0) {
            PSLog.d(TAG, "error code : " + resultcode);
            sendResult(resultcode, null, null, null);
            return;
        }

        // The flag was cleared in onCreate, so only a setDSVData call made during this request
        // passes this check.
        if (!isResultSetFromApp) {
            PSLog.e(TAG, "FW didn't get the result from Pass App");
            sendResult(255, null, null, null);
            return;
        }

        // get raw point array from the pfd
        FileInputStream fis = new ParcelFileDescriptor.AutoCloseInputStream(mPointDataPFD);
        byte[] rawPoints = readFileInputStream(fis, mPointDataLen);
        if (rawPoints == null) {
            sendResult(255, null, null, null);
            return;
        }

        // The bytes are decoded as JSON text with the platform default charset; only the point
        // list is kept.
        DSVRawPointList dsvRawPointList = DSVRawPointList.fromJson(new String(rawPoints));
        List<DSVRawPoint> listDSVRawPoint = dsvRawPointList.getRawPointList();

        ByteArrayOutputStream boas = new ByteArrayOutputStream();
        try {
            ObjectOutput ot = new ObjectOutputStream(boas);
            // The list is replaced by its Java-serialized bytes, the same form
            // DSVInputViewActivity hashes and reports.
            ot.writeObject(listDSVRawPoint);

            // ObjectOutputStream buffers internally, so without this flush toByteArray could miss
            // data.
            ot.flush();
            rawPoints = boas.toByteArray();
        } catch (IOException e) {
            PSLog.e(TAG, e.getMessage());
            sendResult(255, null, null, null);
            return;
        } finally {
            try {
                boas.close();
            } catch (IOException e) {
                PSLog.e(TAG, e.getMessage());
                sendResult(255, null, null, null);
                return;
            }
        }

        // get image data from the pfd
        fis = new ParcelFileDescriptor.AutoCloseInputStream(mBinaryDataPFD);
        byte[] imgData = readFileInputStream(fis, mBinaryDataLen);
        if (imgData == null) {
            sendResult(255, null, null, null);
            return;
        }

        // sign
        byte[] toSign = new byte[64];

        byte[] rawPointsHash = Encoding.hash(rawPoints);
        byte[] imgDataHash = Encoding.hash(imgData);

        System.arraycopy(rawPointsHash, 0, toSign, 0, rawPointsHash.length);
        System.arraycopy(imgDataHash, 0, toSign, rawPointsHash.length, imgDataHash.length);

        // The uid and args from the launching intent are passed through to the signer.
        byte[] signedData = SignatureHelper.sign(getApplicationContext(), toSign, mUid, mArgs);

        // resultcode is 0 at this point.
        sendResult(resultcode, rawPoints, imgData, signedData);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent receivedIntent = this.getIntent();
        if (receivedIntent == null) {
            PSLog.e(TAG, "receivedIntent is null");
            isResultReturned = true;
            finish();

            return;
        }
        // The extra is keyed by this class's simple name.
        mHashCode = receivedIntent.getIntExtra(TAG, WRONG_VALUE);
        if (WRONG_VALUE == mHashCode) {
            PSLog.e(TAG, "hashcode is wrong");
            isResultReturned = true;
            finish();
        } else {
            mUid = receivedIntent.getIntExtra("uid", 0);
            mArgs = receivedIntent.getStringExtra("args");
            // Clears data left in the shared static flag by an earlier request.
            isResultSetFromApp = false;
            startAppActivity();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        PSLog.d(TAG, "onStop");
        // No result yet: the activity was left while the external app was running, so 96 is
        // reported. Answered and finishing is the normal end. Answered but not finishing gives
        // 255.
        if (!isResultReturned) {
            sendResult(96, null, null, null);
        } else if (isFinishing()) {
            // if the activity is finished by standard action, nothing to do.
        } else {
            sendResult(255, null, null, null);
        }
    }

    public void startAppActivity() {
        // Only the app id is taken from the args JSON; an empty or null id adds no extra.
        AuthenticateArgs args = AuthenticateArgs.fromJson(mArgs);
        String partnerAppId = args.getAppId();

        Intent launchIntent = new Intent();
        if (partnerAppId != null && partnerAppId.length() > 0) {
            launchIntent.putExtra("PARTNER_APP_ID", partnerAppId);
        }
        // setFlags replaces all existing flags with this one.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        launchIntent.setAction(PASS_DSV_ACTION);
        // The data URI names this app's own package.
        launchIntent.setData(Uri.parse("package:" + this.getPackageName()));

        PSLog.v(TAG, launchIntent.toString());

        try {
            startActivityForResult(launchIntent, RequestCode.DSV_INPUT);
        } catch (ActivityNotFoundException e) {
            PSLog.i(TAG, "app ui is not supported");
            // Set before sendResult so onStop, after the finish, stays silent; both failure kinds
            // report 7.
            isResultReturned = true;
            sendResult(7, null, null, null);
        } catch (Exception e) {
            PSLog.e(TAG, "startActivity exception. " + e.getMessage());
            isResultReturned = true;
            sendResult(7, null, null, null);
        }
    }
}
