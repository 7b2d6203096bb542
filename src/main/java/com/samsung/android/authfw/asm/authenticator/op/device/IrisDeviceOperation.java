/*
 * Adapts the device's iris SDK to the authenticator device-operation interface, initializing the
 * SDK lazily on the first query or operation. When the calling thread has no Looper,
 * initialization is posted to the main thread and the caller polls shared fields for up to about
 * two seconds. Enroll, identify and cancel do no biometric work here: they launch
 * IrisHelperActivity with an OPCODE extra. Enroll and identify first register the caller's Handler
 * with AsmManager and pass its hashCode, so the activity can find the Handler and reply. Results
 * are 0 when the activity was launched, 4 when the SDK feature is disabled, and 1 otherwise.
 */
package com.samsung.android.authfw.asm.authenticator.op.device;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.samsung.android.authfw.asm.AsmManager;
import com.samsung.android.authfw.asm.authenticator.AuthenticatorDeviceOperation;
import com.samsung.android.authfw.asm.authenticator.ui.IrisHelperActivity;
import com.samsung.android.authfw.common.AsmLog;
import com.samsung.android.camera.sdk.iris.SIris;
import com.samsung.android.camera.sdk.iris.SIrisManager;
import com.samsung.android.sdk.SsdkUnsupportedException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class IrisDeviceOperation implements AuthenticatorDeviceOperation {
	private static final String TAG = IrisDeviceOperation.class.getSimpleName();
	/**
	 * Static, so one monitor is shared by every instance; it is used only for timed waits and is
	 * never notified.
	 */
	private static final Object sWaitLock = new Object();
	private Context mContext = null;
	private SIris mSIris = null;
	private SIrisManager mSIrisManager = null;
	/**
	 * Becomes true only after SIris.initialize succeeds; once true, initialize() returns at once
	 * and never re-creates the SDK objects.
	 */
	private boolean mIsInitialized = false;
	public IrisDeviceOperation(Context context) {
		mContext = context;
	}
	/**
	 * Both exceptions return false and leave mIsInitialized false, so the next initialize() call
	 * tries again from scratch.
	 */
	private boolean doInitialize(){
		mSIris = new SIris();
		mSIrisManager = SIrisManager.getSIrisManager(mContext);
		try {
			mSIris.initialize(mContext);
            // throwing SsdkUnsupportedException and IllegalArgumentException
		} catch(IllegalArgumentException e){
			AsmLog.e(TAG, "context is null");
			return false;
		} catch(SsdkUnsupportedException e){
			AsmLog.v(TAG, "SIris Service is not supported in the device");
			return false;
		}		
		mIsInitialized = true;
		return true;
	}
	
	private boolean initialize() {
		if(!mIsInitialized) {
			if(Looper.myLooper() == null){
				//Now, we are sure that SIrisManager is initialized in main thread
				AsmLog.v(TAG, "Looper is NOT available in the current thread");
				Handler handler = new Handler(Looper.getMainLooper()); 
				handler.post(new Runnable(){
					@Override
					public void run() {
						// The boolean result is dropped on the main thread; the waiting caller
						// learns of success only through the fields it polls.
						doInitialize();
					}});
				return waitForIrisManager();
			} else {
				//Now, we'll initialize SIrisManager within current thread.
				AsmLog.v(TAG, "Looper is available in the current thread");
				return doInitialize();
			}
		}
		return true;
	}
	/**
	 * Each wait(100) ends after at most 100 ms, so the fields are rechecked about every 100 ms
	 * until 2000 ms of elapsedRealtime pass. If the main thread is busy for 3 s, this returns
	 * false near 2 s. The posted init may still finish later, and then the next initialize() sees
	 * mIsInitialized and returns true.
	 */
	private boolean waitForIrisManager(){
		long timeout = SystemClock.elapsedRealtime() + 2000;
		while(true) {
			synchronized(sWaitLock) {
				if(mSIris != null && mSIrisManager != null && mIsInitialized == true)
					return true;
				if(SystemClock.elapsedRealtime() < timeout) {
					try {
						AsmLog.v(TAG, "try to timed wait");
						sWaitLock.wait(100);
					} catch (InterruptedException e) {}
				} else {
					AsmLog.e(TAG, "waitForIrisManager : timeout");
					return false;
				}
			}
		}
	}
	
	/**
	 * Registers no Handler and checks no state; it returns 0 once the activity is launched.
	 */
	@Override
	public int cancelIdentify(Context context) {
		AsmLog.d(TAG, "cancel identify");
		Intent irisIntent = new Intent(context, IrisHelperActivity.class);
		irisIntent.putExtra("OPCODE", (short) 8);
		irisIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(irisIntent);
		return 0;
	}

	@Override
	public boolean isFeatureEnabled(Context context) {
		return initialize() ? mSIris.isFeatureEnabled(0) : false;
	}

    @Override
	public boolean isEnrolled(Context context) {
		return initialize() ? mSIrisManager.hasEnrolledIrises() : false;
	}

	/**
	 * Falls through to 1 both when initialization fails and when irises are already enrolled, so
	 * only a disabled feature yields 4.
	 */
	@Override
	public int enroll(Context context, Handler handler) {
		if(initialize()) {
			if (mSIris.isFeatureEnabled(0)) {
				if(!mSIrisManager.hasEnrolledIrises()) {
		    		// Must happen before startActivity, because the activity looks the Handler up
		    		// by the hashCode passed below.
		    		AsmManager.getInstance().registerAcitivityResultHandler(handler);
		    		Intent irisIntent = new Intent(context, IrisHelperActivity.class);
		    		irisIntent.putExtra("OPCODE", (short) 6);
		    		irisIntent.putExtra("hashcode", handler.hashCode());
		    		irisIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    		context.startActivity(irisIntent);
		    		return 0;
				} else {
					AsmLog.v(TAG, "Iris was already enrolled");
				}
			} else {
				AsmLog.v(TAG, "SIris SDK Feature is not enabled.");
				return 4;
			}
		}
		return 1;
	}
	
	@Override
	public int identify(Context context, Handler handler, final byte[] challenge) {
		if(initialize()) {
			if (mSIris.isFeatureEnabled(0)) {
				if(mSIrisManager.hasEnrolledIrises()) {
					byte[] irisRegistry = "authnr".getBytes();
					// The name is copied into a zero-filled 64-byte field; the remaining bytes
					// stay 0.
					byte[] irisRegistryPadding = new byte[64];
					System.arraycopy(irisRegistry, 0, irisRegistryPadding, 0, irisRegistry.length);
					// The fixed 108 bytes are an 8-byte header, the 64-byte name field and a
					// 4-byte header, which leaves 32 bytes for the challenge. A longer challenge
					// makes the arraycopy below throw IndexOutOfBoundsException.
					byte[] request = new byte[108];
					
					ByteBuffer buf = ByteBuffer.wrap(request);
					buf.order(ByteOrder.LITTLE_ENDIAN);
					buf.putShort(0,(short) 21249);
					// Layout (little-endian shorts): tag 21249 at 0, total length at 2, tag 21250
					// at 4, 64 at 6, name at 8..71, 1 at 72, challenge length at 74, challenge
					// from 76. For a 32-byte challenge the length at 2 is 64+4+2+2+32 = 104, which
					// covers bytes 4..107.
					buf.putShort(2,(short) (irisRegistryPadding.length + 4 + 2 + 2 + challenge.length));
					buf.putShort(4,(short) 21250);
					buf.putShort(6,(short) irisRegistryPadding.length);
					System.arraycopy(irisRegistryPadding, 0, request, 8, irisRegistryPadding.length);
					buf.putShort(irisRegistryPadding.length + 8, (short) 1);
					buf.putShort(irisRegistryPadding.length + 8 + 2, (short) challenge.length);
					System.arraycopy(challenge , 0, request, irisRegistryPadding.length + 8 + 4, challenge.length);

					AsmManager.getInstance().registerAcitivityResultHandler(handler);
					Intent irisIntent = new Intent(context, IrisHelperActivity.class);
					irisIntent.putExtra("OPCODE", (short) 7);
					irisIntent.putExtra("hashcode", handler.hashCode());
		    		irisIntent.putExtra("REQUEST", request);
					irisIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    		context.startActivity(irisIntent);
					return 0;
				} else {
					AsmLog.v(TAG, "There are no enrolled irises.");
				}	
			} else {
				AsmLog.v(TAG, "SIris SDK Feature is not enabled.");
				return 4;
			}			
		}
		return 1;
	}
	
}
