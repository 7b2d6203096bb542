/*
 * Fills its whole canvas with opaque light grey and erases a circle to transparent, so whatever
 * lies beneath shows through a round window. Every constructor funnels into init(). The circle's
 * size comes from the face_dialog_face_size dimension, not from the view's measured size.
 */
package com.samsung.android.authfw.asm.authenticator.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.samsung.android.authfw.R;

public class FaceCircleMaskView extends View{

	private int mHeight;
	private int mWidth;
	private Paint mWhitePaint = null;
	private Paint mTransPaint = null;
	private final int mWhiteColor = 0xfff3f3f3;
	
	public FaceCircleMaskView(Context context){
		super(context);
		init();
	}

	public FaceCircleMaskView(Context context, AttributeSet attrs){
		super(context, attrs);
		init();
	}

	public FaceCircleMaskView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public FaceCircleMaskView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	private void init(){
		mWidth = getResources().getDimensionPixelSize(R.dimen.face_dialog_face_size);
		mHeight = getResources().getDimensionPixelSize(R.dimen.face_dialog_face_size);
		
		mWhitePaint = new Paint();
		mWhitePaint.setColor(mWhiteColor);
		mWhitePaint.setAntiAlias(true);
		
		mTransPaint = new Paint();
		mTransPaint.setColor(Color.TRANSPARENT);
		mTransPaint.setAntiAlias(true);
		// CLEAR erases the pixels it covers to fully transparent. Drawing an ordinary transparent
		// colour over the grey would leave the grey unchanged.
		mTransPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		
		invalidate(0, 0, mWidth, mHeight);		
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		canvas.drawPaint(mWhitePaint);
		// Width and height come from the same dimension, so the circle fills that square exactly.
		// With a 200 px dimension the centre is (100, 100) and the radius is 100.
		canvas.drawCircle((float)mWidth/2, (float)mHeight/2, (float)mHeight/2, mTransPaint);
		super.onDraw(canvas);
	}
}
