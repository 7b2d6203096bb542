package com.renreria.signature.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * The pad a signature is written on: it keeps a copy of every touch sample (batched ones included)
 * and draws the strokes as they come.
 */
public class SignatureCaptureView extends View {
    private final ArrayList<MotionEvent> points = new ArrayList<>();
    private final Path strokes = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SignatureCaptureView(Context context) {
        this(context, null);
    }

    public SignatureCaptureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    /** The ink of the strokes on the pad (the library's inkColor and inkWidth attributes). */
    public void setInkColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setInkWidth(float width) {
        paint.setStrokeWidth(width);
        invalidate();
    }

    public ArrayList<MotionEvent> getPointList() {
        return points;
    }

    public void clear() {
        for (MotionEvent event : points) {
            event.recycle();
        }
        points.clear();
        strokes.reset();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        for (int h = 0; h < event.getHistorySize(); h++) {
            MotionEvent sample = MotionEvent.obtain(event.getDownTime(), event.getHistoricalEventTime(h),
                    MotionEvent.ACTION_MOVE, event.getHistoricalX(h), event.getHistoricalY(h),
                    event.getHistoricalPressure(h), event.getHistoricalSize(h), event.getMetaState(),
                    event.getXPrecision(), event.getYPrecision(), event.getDeviceId(), event.getEdgeFlags());
            points.add(sample);
            strokes.lineTo(sample.getX(), sample.getY());
        }
        points.add(MotionEvent.obtain(event));
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            strokes.moveTo(event.getX(), event.getY());
        } else {
            strokes.lineTo(event.getX(), event.getY());
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(strokes, paint);
    }
}
