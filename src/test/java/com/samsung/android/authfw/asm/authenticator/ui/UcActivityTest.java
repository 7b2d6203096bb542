package com.samsung.android.authfw.asm.authenticator.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;

import com.samsung.android.authfw.asm.AsmUafService;
import com.samsung.android.authfw.asm.authenticator.op.uc.AuthenticatorUcOperations;
import com.samsung.android.authfw.fido.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * User confirmation from a service: the ASM's UC operation opens the helper screen, which shows the
 * user names in UcActivity; the name the user picks comes back to the operation's handler with status
 * 112.
 */
@RunWith(RobolectricTestRunner.class)
public class UcActivityTest {

    @Test
    public void pickedNameReachesTheOperationsHandler() {
        Application app = RuntimeEnvironment.getApplication();
        List<Message> results = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                results.add(Message.obtain(msg));
            }
        };
        AsmUafService service = Robolectric.buildService(AsmUafService.class).create().get();
        assertEquals(0, AuthenticatorUcOperations.create(null, service)
                .userConfirmation(service, Arrays.asList("alice", "bob"), handler));

        Intent helperIntent = shadowOf(app).getNextStartedActivity();
        AsmHelperActivity helper = Robolectric.buildActivity(AsmHelperActivity.class, helperIntent).setup().get();
        ShadowActivity.IntentForResult shown = shadowOf(helper).getNextStartedActivityForResult();
        UcActivity screen = Robolectric.buildActivity(UcActivity.class, shown.intent).setup().get();
        ListView names = screen.findViewById(R.id.list_view_usernames);
        names.setItemChecked(1, true);
        screen.findViewById(R.id.button_ok).performClick();
        shadowOf(helper).receiveResult(shown.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        assertEquals(112, results.get(0).what);
        assertEquals("bob", results.get(0).obj);
    }
}
