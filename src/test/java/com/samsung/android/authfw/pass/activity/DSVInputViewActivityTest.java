package com.samsung.android.authfw.pass.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.samsung.android.authfw.R;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DSVInputViewActivityTest {
    private int status = -1;

    /** Opens the pad for a callback registered as PassActivityManager does once InitDSV passes. */
    @SuppressWarnings("unchecked")
    private ActivityController<DSVInputViewActivity> open() throws Exception {
        DSVInputViewActivityResult callback = (code, rawPoints, imgData, signedData) -> status = code;
        Field map = PassActivityManager.class.getDeclaredField("mDSVInputViewActivityResultMap");
        map.setAccessible(true);
        ((Map<Integer, DSVInputViewActivityResult>) map.get(null)).put(callback.hashCode(), callback);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DSVInputViewActivity.class)
                .putExtra(DSVInputViewActivity.class.getSimpleName(), callback.hashCode());
        return Robolectric.buildActivity(DSVInputViewActivity.class, intent).setup();
    }

    @Test
    public void leavingThePadCancelsAndConfirmingAnEmptyPadReportsNoSignature() throws Exception {
        open().pause();
        assertEquals(96, status);

        ActivityController<DSVInputViewActivity> pad = open();
        pad.get().btnClick(pad.get().findViewById(R.id.activity_dsv_dialog_tv_confirm));
        // the pause that follows the confirm reports no cancel over it
        pad.pause();
        assertEquals(97, status);
    }
}
