package com.samsung.android.authfw.pass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PassActivityManagerTest {
    @Test
    public void signaturePadStaysClosedWhenTheCallersKeyCannotSign() {
        Application app = RuntimeEnvironment.getApplication();
        int[] status = {-1};
        // No authenticated operation is pending for the uid, so InitDSV's dummy signature fails.
        PassActivityManager.startDSVInputViewActivity(app, 10123,
                (code, rawPoints, imgData, signedData) -> status[0] = code, null);
        assertEquals(99, status[0]);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
