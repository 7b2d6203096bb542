package com.renreria.signature.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignatureTest {
    private static ArrayList<MotionEvent> stroke() {
        ArrayList<MotionEvent> points = new ArrayList<>();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            points.add(MotionEvent.obtain(0, 10L * i, actions[i], 20 + 30 * i, 40 + 10 * i, 0.5f, 1, 0, 1, 1, 0, 0));
        }
        return points;
    }

    @Test
    public void keepsTheSamplesAndRendersThemAsAnImage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Signature signature = Signature.generateSignature(context, stroke(), 300, 200, null, null);

        List<RawPoint> raw = signature.getRawPoints();
        // the first sample opens the stroke and is not kept; the others come back in order
        assertEquals(4, raw.size());
        assertEquals(50, raw.get(0).getX());
        assertEquals(140, raw.get(3).getX());

        byte[] png = signature.renderBitmapToBinary(context, 300, 200, ImageType.PNG, 5, Color.BLACK, Color.WHITE,
                0, 0, 4784128);
        assertTrue(png.length > 8);
        assertEquals((byte) 0x89, png[0]);
        assertEquals('P', png[1]);
    }

    @Test
    public void encodesATapWhoseSamplesShareOneTime() throws Exception {
        ArrayList<MotionEvent> tap = new ArrayList<>();
        tap.add(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 40, 0.5f, 1, 0, 1, 1, 0, 0));
        tap.add(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 20, 40, 0.5f, 1, 0, 1, 1, 0, 0));
        Signature signature = Signature.generateSignature(RuntimeEnvironment.getApplication(), tap, 300, 200, null, null);
        // both samples share one time, so none is kept and the streams are written empty
        assertEquals(0, signature.getRawPoints().size());
    }

    @Test
    public void refusesANonPositiveInkWidth() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Signature signature = Signature.generateSignature(context, stroke(), 300, 200, null, null);
        assertThrows(SignatureSDKException.class, () -> signature.renderBitmapToBinary(context, 300, 200,
                ImageType.PNG, 0, Color.BLACK, Color.WHITE, 0, 0, 4784128));
    }
}
