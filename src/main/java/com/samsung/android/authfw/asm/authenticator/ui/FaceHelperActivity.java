/*
 * Activity launched with an OPCODE extra: 9 enrolls, 10 identifies, 11 cancels. For enroll and
 * identify it takes the Handler that AsmManager holds under the passed hashCode and removes that
 * entry. It then reports back by message, and clears mHandler after sending so each launch sends
 * at most one result. Enrollment hands off to a settings activity and reports 16 or 19, depending
 * on whether faces are enrolled afterwards. Identification shows a cancel text and runs
 * SemBioFaceManager.authenticate with the request bytes. The nested callback relays success (32
 * plus WrappedData), errors and failures, then finishes the activity.
 */
package com.samsung.android.authfw.asm.authenticator.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.samsung.android.authfw.R;
import com.samsung.android.authfw.asm.AsmManager;
import com.samsung.android.authfw.common.AsmLog;
import com.samsung.android.bio.face.SemBioFaceManager;

import java.lang.ref.WeakReference;
import java.security.Signature;

public class FaceHelperActivity extends Activity {
	private static final String TAG = FaceHelperActivity.class.getSimpleName();
	/**
	 * Nulled after each message, so later callbacks, clicks or onPause send nothing more.
	 */
	private Handler mHandler = null;
	private CancellationSignal mAuthCancellationSignal = null;
	private SemBioFaceManager mSemBioFaceManager = null;
	private AuthenticationCallback mAuthenticationCallback = new AuthenticationCallback(this);
	private OnClickListener mOnClickListener = new OnClickListener(this);
	
	/**
	 * Holds the activity only weakly; if it has already been collected, a click is just logged.
	 */
	private static final class OnClickListener implements android.view.View.OnClickListener {
		private final WeakReference<FaceHelperActivity> mOperation;
		OnClickListener(FaceHelperActivity finishedOperation) {
			mOperation = new WeakReference<FaceHelperActivity>(finishedOperation);			
		}
		@Override
		public void onClick(View v) {
			FaceHelperActivity op = mOperation.get();
			if(op == null) {
                AsmLog.e(TAG, "onFinished : operation is null");
            } else {
            	AsmLog.v(TAG, "onClick");
				op.processCancelFace();
            }
		}
	} 
	
	private static final class AuthenticationCallback extends SemBioFaceManager.AuthenticationCallback {
		private final WeakReference<FaceHelperActivity> mOperation;
		AuthenticationCallback(FaceHelperActivity finishedOperation) {
			mOperation = new WeakReference<FaceHelperActivity>(finishedOperation);			
		}
		
        public void onAuthenticationSucceeded(SemBioFaceManager.AuthenticationResult result) {
        	AsmLog.v(TAG, "onAuthenticationSucceeded");
            FaceHelperActivity op = mOperation.get();
            if(op == null) {
                AsmLog.e(TAG, "onFinished : operation is null");
            } else if(op.mHandler == null) {
                AsmLog.e(TAG, "onFinished : handler is null");
            } else {
            	// Missing or empty result data is only logged; the message is still sent with
            	// whatever array the result returned.
            	if(result.getCryptoObject().getFidoResultData() == null || result.getCryptoObject().getFidoResultData().length == 0) {
                	AsmLog.e(TAG, "result.getCryptoObject().getFidoResultData() is null or 0");
                }
            	Message msg = new Message();
            	msg.what = 32;
                Bundle bundle = new Bundle();
                bundle.putByteArray("WrappedData", result.getCryptoObject().getFidoResultData());
                msg.setData(bundle);
            	op.mHandler.sendMessage(msg);
            	op.mHandler = null;
            	op.finish();            	
            }
        }

        public void onAuthenticationError(int errMsgId, CharSequence errString) {
        	AsmLog.e(TAG, "onAuthenticationError : " + errMsgId + ", msg:" + errString);
            FaceHelperActivity op = mOperation.get();
            if(op == null) {
                AsmLog.e(TAG, "onAuthenticationError : operation is null");
            } else if(op.mHandler == null) {
                AsmLog.e(TAG, "onAuthenticationError : handler is null");
            } else {
    	        // Error ids map to replies: 2, 4 and 10001 send 41; 3 sends 33; 10003 and 10005
    	        // send 34; any other id sends 37.
    	        switch(errMsgId) {
                case 2:
                case 4:
                case 10001:
                	op.mHandler.sendEmptyMessage(41);
                	break;
                case 3:
                	op.mHandler.sendEmptyMessage(33);
                	break;
                case 10003:
                case 10005:
                	op.mHandler.sendEmptyMessage(34);
                	break;
                default:
                	op.mHandler.sendEmptyMessage(37);
                	break;
    	        }
            	op.mHandler = null;
    	        op.finish();
            }
        }

        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {        	
        }

        /**
         * A failed match ends the session with 37, the same reply as an unmapped error, rather
         * than waiting for another attempt.
         */
        public void onAuthenticationFailed() {
	    	AsmLog.e(TAG, "onAuthenticationFailed");
	        FaceHelperActivity op = mOperation.get();
            if(op == null) {
                AsmLog.e(TAG, "onAuthenticationError : operation is null");
            } else if(op.mHandler == null) {
                AsmLog.e(TAG, "onAuthenticationError : handler is null");
            } else {
    	        op.mHandler.sendEmptyMessage(37);
    	        op.mHandler = null;
    	        op.finish();
            }
        }
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		AsmLog.v(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		mSemBioFaceManager = SemBioFaceManager.getInstance(this);

		Intent intent = getIntent();
		short opcode = intent.getShortExtra("OPCODE", (short)0);
		AsmLog.v(TAG, "opcode is " + opcode);
		if(opcode == 9) {
			processEnrollFace(intent.getIntExtra("hashcode", 0));
		} else if(opcode == 10) {
			processIdentifyFace(intent.getIntExtra("hashcode", 0), intent.getByteArrayExtra("REQUEST"));
		} else if(opcode == 11) {
			// In a freshly created activity mHandler and the cancellation signal are both null, so
			// processCancelFace returns early and this finish() is what closes the activity.
			processCancelFace();
			finish();
		} else {
			AsmLog.e(TAG, "OP Code is null");
		}
	}
	
	private void processEnrollFace(int hashcode) {
		AsmLog.v(TAG, "processEnrollFace");
		mHandler = AsmManager.getInstance().getAcitivityResultHandler(hashcode);
		if(mHandler == null) {
			AsmLog.e(TAG, "Handler is null");
			return;
		}
		// Removing the entry right after lookup means the same hashCode cannot be used to fetch
		// the Handler a second time.
		AsmManager.getInstance().unregisterAcitivityResultHandler(hashcode);
		Intent faceEnrollHelperIntent = new Intent("com.samsung.settings.REGISTER_FACE");
		// Request code 9 is the only code onActivityResult accepts.
		startActivityForResult(faceEnrollHelperIntent, 9);
	}
	private void processIdentifyFace(int hashcode, final byte[] request) {
		AsmLog.v(TAG, "processIdentifyFace");
		// A null or empty request is only logged; it is still passed into the CryptoObject below.
		if(request == null || request.length == 0) {
			AsmLog.d(TAG, "request is null");
		}
		mHandler = AsmManager.getInstance().getAcitivityResultHandler(hashcode);
		if(mHandler == null) {
			AsmLog.e(TAG, "Handler is null");
			return;
		}
		AsmManager.getInstance().unregisterAcitivityResultHandler(hashcode);
		setContentView(R.layout.activity_face_identify);
		TextView cancelTextView_identify = (TextView)findViewById(R.id.activity_face_identify_tv_cancel);
		cancelTextView_identify.setOnClickListener(mOnClickListener);
		
		mAuthCancellationSignal = new CancellationSignal();
    	// No Signature is used; the request bytes travel as the FIDO data, and the reply comes
    	// back from getFidoResultData on success.
    	SemBioFaceManager.CryptoObject cryptoObject = new SemBioFaceManager.CryptoObject((Signature) null, request);
    	mSemBioFaceManager.authenticate(cryptoObject, mAuthCancellationSignal, 0, mAuthenticationCallback, null, null);		
	}
	
	/**
	 * Needs both a Handler and a signal, so it acts only during identification. During enrollment
	 * the signal is null, so the Handler stays set for onActivityResult.
	 */
	private void processCancelFace() {
		AsmLog.v(TAG, "processCancelFace");
		if(mHandler == null) {
			AsmLog.d(TAG, "Handler is null");
			return;
		}
		if(mAuthCancellationSignal == null) {
			AsmLog.d(TAG, "signal handler is null");
			return;
		}		
		mAuthCancellationSignal.cancel();
		mAuthCancellationSignal = null;
		mHandler.sendEmptyMessage(35);
		mHandler = null;
		finish();
	}
	
	
	@Override
	protected void onPostResume(){
		AsmLog.v(TAG, "onPostResume");
		super.onPostResume();
	}
	
	@Override
	protected void onResume(){
		AsmLog.v(TAG, "onResume");
		super.onResume();		
	}
	
	@Override
	protected void onPause(){
		AsmLog.v(TAG, "onPause");
		super.onPause();
		// After a result has been sent mHandler is null, so this sends nothing. It reports 35 only
		// while identification is still pending.
		processCancelFace();
	}
	
	@Override
	protected void onDestroy(){
		AsmLog.v(TAG, "onDestroy");
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)	{
		super.onActivityResult(requestCode, resultCode, data);
		AsmLog.v(TAG, "onActivityResult");
		// resultCode is ignored: the reply depends only on whether faces are enrolled once the
		// settings activity returns.
		if(requestCode != 9) {
			AsmLog.e(TAG, "Not supported requestCode" + requestCode);
    		finish();
    	} else {
    		if(mHandler == null) {
    			AsmLog.e(TAG, "Handler is null");
    			return;
    		}
    		if(mSemBioFaceManager.hasEnrolledFaces()){
				mHandler.sendEmptyMessage(16);
    		} else {
    			mHandler.sendEmptyMessage(19);
    		}
			mHandler = null;
			finish();
    	}		
	}
}
