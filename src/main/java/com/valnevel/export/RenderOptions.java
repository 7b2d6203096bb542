package com.valnevel.export;

import android.content.Context;

import com.valnevel.geom.Point;
import com.valnevel.geom.Rectangle;
import com.valnevel.pen.SampleCursor;

public class RenderOptions {

	public RenderCallback callback;
	
	/**
	 * The shown code never reads this.
	 */
	public float scaleFactor = 0.7F;
	
	/**
	 * A value of -1 selects fit_rect when fitMode is undefined. Otherwise it is a percentage, so
	 * 100 means no extra scaling.
	 */
	public int percent = 100;
	public FitMode fitMode = FitMode.undefined;
	
	public RenderPart renderParts = RenderPart.renderAll;
	
	public Context context;
	
	public boolean debugOutput;
	public boolean rawDimensions = false;
	public boolean preserveAspect = false;
	public boolean ignoreErrors;
	public Rectangle region;
	public int maxStrokes;
	
	/**
	 * These are bit masks. c_data is 0, so a mask test can never detect it.
	 */
	public static enum PointFlag{

		c_data (0x0),
		c_start (0x1),
		c_first (0x2),
		c_last (0x4),
		c_end (0x8);

		private int mask;
		
		private PointFlag(int m){
			mask = m;
		}
		
		public int getMask(){
			return mask;
		}
		
	};

	/**
	 * renderAll is 0x7, the union of signature, eseal and image.
	 */
	public static enum RenderPart{

		nothing(0x0),
		signature(0x1),
		eseal (0x2),
		image (0x4),
		renderAll (0x7);
		
		private int mask;
		
		private RenderPart(int m){
			mask = m;
		}
		
		public int getMask(){
			return mask;
		}
		
	};

	public static interface RenderCallback{
		
		public int render( 
			int pointFlag, 
			Point p, 
			float pressure, 
			double time,
			RenderOptions options,
			SampleCursor sampleCursor);

	}

	public static enum FitMode{
		/***
		 * Resolved when rendering: fit_rect if percent is -1, otherwise scaled
		 */
		undefined,
		
		/***
		 * The signature is scaled by the display density and by percent
		 */
		scaled,
		
		/***
		 * Signature is scaled so it fits in the rectangle region given
		 */
		fit_rect,
		
		/***
		 * Like scaled, but switches to fit_rect when the scaled
		 * signature overflows the region
		 */
		best_fit
		
	};

}
