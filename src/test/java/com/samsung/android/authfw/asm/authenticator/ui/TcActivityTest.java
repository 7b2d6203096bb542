package com.samsung.android.authfw.asm.authenticator.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.samsung.android.authfw.asm.AsmManager;
import com.samsung.android.authfw.fido.R;
import com.sec.android.fido.uaf.message.common.Transaction;

import com.google.common.io.BaseEncoding;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Transaction confirmation: the helper screen shows the transaction in TcActivity; the user's answer
 * (confirm 96, or 97 for content that cannot be shown) goes back to the operation's registered handler.
 */
@RunWith(RobolectricTestRunner.class)
public class TcActivityTest {

    /** Runs the helper screen with the transaction as the ASM's TC operation does; what the handler gets. */
    private static List<Integer> confirm(String contentType, String text, boolean pressConfirm) {
        List<Integer> results = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                results.add(msg.what);
            }
        };
        AsmManager.getInstance().registerAcitivityResultHandler(handler);
        String content = BaseEncoding.base64Url().encode(text.getBytes(StandardCharsets.UTF_8));
        Intent helperIntent = new Intent(RuntimeEnvironment.getApplication(), AsmHelperActivity.class)
                .putExtra(AsmUi.EXTRA_ACTIVITY_IN, TcActivityIn.newBuilder(
                        Transaction.newBuilder(contentType, content).build(), handler.hashCode()).build().toJson())
                .putExtra("OPCODE", (short) 1);

        AsmHelperActivity helper = Robolectric.buildActivity(AsmHelperActivity.class, helperIntent).setup().get();
        ShadowActivity.IntentForResult shown = shadowOf(helper).getNextStartedActivityForResult();
        TcActivity screen = Robolectric.buildActivity(TcActivity.class, shown.intent).setup().get();
        if (pressConfirm) {
            assertEquals(text, ((TextView) screen.findViewById(R.id.text_view_content)).getText().toString());
            screen.findViewById(R.id.button_confirm).performClick();
        }
        shadowOf(helper).receiveResult(shown.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return results;
    }

    @Test
    public void confirmationAndUnshownContentReachTheOperationsHandler() {
        assertEquals(List.of(96), confirm("text/plain", "Pay 10 EUR to Example", true));
        assertEquals(List.of(97), confirm("text/html", "<b>Pay</b>", false));
    }
}
