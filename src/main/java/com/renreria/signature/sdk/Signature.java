package com.renreria.signature.sdk;

import android.content.Context;
import android.view.MotionEvent;

import com.valnevel.capture.StrokeData;
import com.valnevel.image.InkSessionRunner;
import com.valnevel.image.SessionHolder;
import com.valnevel.image.SignatureRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * A captured signature: the pen samples of a capture view, encoded into the signature archive, from
 * which the raw points and rendered images are taken.
 */
public class Signature {
    private final SignatureRenderer renderer;

    private Signature(SignatureRenderer renderer) {
        this.renderer = renderer;
    }

    /**
     * Encodes the samples taken on a pad of width by height pixels. who and why are written into
     * the archive with the samples.
     */
    public static Signature generateSignature(Context context, ArrayList<MotionEvent> points, int width,
            int height, String who, String why) throws SignatureSDKException {
        StrokeData[] strokes = new StrokeData[points.size()];
        for (int i = 0; i < strokes.length; i++) {
            MotionEvent event = points.get(i);
            int action = event.getActionMasked();
            boolean penDown = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL
                    && action != MotionEvent.ACTION_HOVER_MOVE;
            strokes[i] = new StrokeData(event.getX(), event.getY(), event.getPressure(),
                    event.getAxisValue(MotionEvent.AXIS_TILT), event.getOrientation(), event.getEventTime(), penDown);
        }
        SessionHolder holder = new SessionHolder();
        InkSessionRunner.ProcessResult result;
        try {
            result = new InkSessionRunner().process(holder, strokes, context, width, height, who, why, null);
        } catch (Exception e) {
            throw new SignatureSDKException("Signature encoding failed", e);
        }
        if (result != InkSessionRunner.ProcessResult.Ok) {
            throw new SignatureSDKException("No signature captured: " + result);
        }
        return new Signature(holder.getSession());
    }

    public List<RawPoint> getRawPoints() {
        return renderer.collectRawPoints();
    }

    /**
     * The signature drawn into an image of width by height pixels; flags are SignatureRenderer's
     * render flags, to which the binary output is added.
     */
    public byte[] renderBitmapToBinary(Context context, int width, int height, ImageType type, float inkWidth,
            int inkColor, int backgroundColor, float xPadding, float yPadding, int flags) throws SignatureSDKException {
        try {
            return renderer.renderSignature(context, null, width, height, type.getMimeType(), inkWidth, inkColor,
                    backgroundColor, xPadding, yPadding,
                    flags | SignatureRenderer.RenderFlag.RenderOutputBinary.getValue()).data;
        } catch (Exception e) {
            throw new SignatureSDKException("Signature rendering failed", e);
        }
    }
}
