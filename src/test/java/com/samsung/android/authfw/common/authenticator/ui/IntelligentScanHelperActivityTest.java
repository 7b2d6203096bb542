package com.samsung.android.authfw.common.authenticator.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.authfw.common.R;
import com.samsung.android.authfw.common.authenticator.operation.IntelligentScanDeviceOperation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The intelligent scan screen, opened with the intent that its device operation builds, shows the scan and
 * reports the device's answer to the operation's handler: this host has no sensor, so hardware unavailable (34).
 */
@RunWith(RobolectricTestRunner.class)
public class IntelligentScanHelperActivityTest {

    @Test
    public void identifyReportsTheDevicesAnswer() {
        Application app = RuntimeEnvironment.getApplication();
        List<Integer> replies = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(msg.what);
            }
        };
        IntelligentScanDeviceOperation operation = new IntelligentScanDeviceOperation(app);
        operation.setHandler(handler);
        operation.setChallenge(new byte[] {1, 2, 3});
        operation.identifyWithFallback();

        IntelligentScanHelperActivity screen = Robolectric.buildActivity(IntelligentScanHelperActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(screen.findViewById(R.id.iris_preview));
        assertTrue(screen.isFinishing());
        // the operation's start (5), the screen's (6), then the device's answer
        assertEquals(Arrays.asList(5, 6, 34), replies);
    }

    /** The screen that the operation's cancel opens has nothing to show and closes at once. */
    @Test
    public void cancelScreenFinishes() {
        Application app = RuntimeEnvironment.getApplication();
        new IntelligentScanDeviceOperation(app).cancelIdentify(app, 0);

        IntelligentScanHelperActivity screen = Robolectric.buildActivity(IntelligentScanHelperActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();

        assertTrue(screen.isFinishing());
    }
}
