package com.samsung.android.authfw.pass.authentication.pass;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;

import com.samsung.android.authfw.common.utils.StorageCrypto;
import com.samsung.android.authfw.pass.PassServiceTest;
import com.samsung.android.authfw.pass.authentication.AuthenticateOperation;
import com.samsung.android.authfw.pass.authentication.IAuthenticateListener;
import com.samsung.android.authfw.pass.authentication.PrepareToken;
import com.samsung.android.authfw.pass.sdk.v2.message.AuthenticationResult;
import com.samsung.android.authfw.pass.sdk.v2.message.PrepareAuthResult;

import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthOperationTest {

    @Test
    public void aStepThatThrowsEndsTheOperationWithAnError() throws Exception {
        BlockingQueue<Integer> results = new LinkedBlockingQueue<>();
        IAuthenticateListener listener = new IAuthenticateListener() {
            @Override
            public void onAuthenticationFinished(int requestCode, int result, AuthenticationResult authResult) {
                results.add(result);
            }

            @Override
            public void onPrepareFinished(int requestCode, int result, PrepareAuthResult prepareAuthResult) {
            }
        };
        Application app = RuntimeEnvironment.getApplication();
        // the stored token is sealed with a key derived from the device's Android ID
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        Settings.Global.putString(app.getContentResolver(), "auto_time", "1"); // a device always has it
        // signed, as an installed program is: the operation names itself by its signature's hash
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("30")};
        int fingerprint = 2;
        String token = StorageCrypto.encryptV1(PrepareToken.newBuilder("app", "1", fingerprint, "event", "uaf").build().toJson());
        // the partner info takes an event id of any length; the server request refuses one of 256 characters
        WebAuthOperation.PartnerInfo partnerInfo =
                WebAuthOperation.PartnerInfo.newBuilder("site", "hash", "e".repeat(256), "biz").build();
        WebAuthenticate operation = new WebAuthenticate(1, partnerInfo, fingerprint, token, null, listener);

        HandlerThread thread = new HandlerThread("operation");
        thread.start();
        try {
            // set up as start() does, without start()'s first step (the account token refresh)
            Handler handler = operation.createHandler(thread.getLooper());
            Field eventHandler = AuthenticateOperation.class.getDeclaredField("mEventHandler");
            eventHandler.setAccessible(true);
            eventHandler.set(operation, handler);
            handler.obtainMessage(12, "uaf response").sendToTarget(); // posting the result to the server

            // the result is posted to the main thread
            assertEquals(Integer.valueOf(255), PassServiceTest.nextOnMainThread(results));
        } finally {
            thread.quit();
        }
    }
}
