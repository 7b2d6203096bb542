package com.samsung.android.authfw.pass.authenticator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.CancellationSignal;

import com.samsung.android.authfw.crosscuttingconcern.interfaces.biometrics.BioFingerprintManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FingerprintManagerTest {
    /**
     * A finger that does not match is reported, but the sensor goes on authenticating, so the
     * identify stays running and can still be cancelled. The host has no sensor, so the session
     * is set up as startIdentify leaves it.
     */
    @Test
    public void nonMatchingFingerKeepsTheIdentifyCancellable() throws Exception {
        FingerprintManager manager = FingerprintManager.getInstance();
        CancellationSignal signal = new CancellationSignal();
        setField(manager, "mAuthCancellationSignal", signal);
        ((AtomicBoolean) getField(manager, "mOnIdentify")).set(true);
        List<Intent> results = new ArrayList<>();
        IIdentifyListener listener = new IIdentifyListener.Stub() {
            @Override
            public void onIdentifyResult(Intent result) {
                results.add(result);
            }
        };
        Constructor<?> constructor = Class.forName(FingerprintManager.class.getName() + "$FingerprintCallback")
                .getDeclaredConstructor(FingerprintManager.class, IIdentifyListener.class);
        constructor.setAccessible(true);
        BioFingerprintManager.AuthenticationCallback callback =
                (BioFingerprintManager.AuthenticationCallback) constructor.newInstance(manager, listener);

        callback.onAuthenticationFailed();
        assertEquals(3, results.get(0).getIntExtra("OPERATION", -1));
        assertTrue(manager.cancelIdentify());
        assertTrue(signal.isCanceled());

        // the sensor answers the cancel with an error, which ends the identify
        callback.onAuthenticationError(5, "Canceled");
        assertFalse(manager.cancelIdentify());
    }

    private static Object getField(Object target, String name) throws Exception {
        Field field = FingerprintManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private static void setField(Object target, String name, Object value) throws Exception {
        Field field = FingerprintManager.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
