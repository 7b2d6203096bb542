/*
 * Writes captured stroke samples into a shared stream table and renders the signature that table
 * holds. export checks its inputs, has InkStreamWriter add the stroke and device streams, then
 * serialises the whole table and passes the bytes to a SignatureRenderer. render reads the same
 * table: buildPlan adds a PathRenderer when asked for, settles the fit mode and pixel size, and
 * render turns these into one scale factor given to each renderer.
 */
package com.valnevel.export;

import android.content.Context;
import android.util.DisplayMetrics;

import com.renreria.ink.boundary.BoundaryBuilder;
import com.renreria.ink.path.PressurePathBuilder;
import com.valnevel.capture.StrokeData;
import com.valnevel.codec.ByteOutput;
import com.valnevel.codec.StreamId;
import com.valnevel.codec.StreamTable;
import com.valnevel.codec.error.ChecksumException;
import com.valnevel.codec.error.DigestException;
import com.valnevel.codec.error.DuplicateStreamException;
import com.valnevel.geom.Point;
import com.valnevel.render.path.BaseRenderer;
import com.valnevel.render.path.PathRenderer;
import com.valnevel.export.stream.InkStreamWriter;
import com.valnevel.image.InkSessionRunner.ProcessResult;
import com.valnevel.image.SignatureRenderer;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class Exporter {

	private StreamTable store;

	public Exporter(
			StreamTable store)
	{
		this.store = store;
	}

	private static class Size2 {
		private double width;
		private double height;
		public Size2(double w, double h) { width = w; height = h; }
	}

	private float min(float x, float y) { return (x<y) ? x : y; }
	
	/**
	 * Component-wise maximum, so the plan size grows to cover every renderer added; from (0,0)
	 * with one renderer it is that renderer's path size.
	 */
	private Point maxSize(Point a, Point b) {
		return new Point(
			((a.x > b.x) ? a.x : b.x),
			((a.y > b.y) ? a.y : b.y));
	}
	
	private class Plan {

		private RenderOptions.FitMode fitMode;
		private Point size;

	};

	private Plan buildPlan(
			final RenderOptions options,
			List<BaseRenderer> renderers,
			PressurePathBuilder ppb,
			BoundaryBuilder bb,
			boolean debugDraw)
	{
		Plan p = new Plan();

		// Overall signature size, grown by each renderer added below
		Point size = new Point(0,0);

		// The path renderer is built only when the signature bit is set in renderParts and the
		// table already holds an X position header, as writeStrokes adds; otherwise the list stays
		// empty and size stays (0,0).
		if ((options.renderParts.getMask() & RenderOptions.RenderPart.signature.getMask()) != 0) {
			if (store.hasStream(StreamId.StreamId_sd_XposHeader)) {

				BaseRenderer signature = new PathRenderer(
						store,
						options,
						ppb,
						bb,
						debugDraw);
				size = maxSize(
					size, 
					new Point(
						signature.getPath().width, 
						signature.getPath().height));
				renderers.add(signature);
			}
		}

		// An undefined mode is resolved here: percent -1 selects fit_rect, any other percent
		// selects scaled.
		if (options.fitMode == RenderOptions.FitMode.undefined) {
			p.fitMode = (options.percent == -1) ? RenderOptions.FitMode.fit_rect : RenderOptions.FitMode.scaled;
		}
		else {
			p.fitMode = options.fitMode;
		}

		// Percent scaling is skipped for fit_rect, so a percent of -1 never reaches the
		// multiplication in scaledSize.
		Size2 actual = scaledSize(options, size, (p.fitMode == RenderOptions.FitMode.fit_rect) ? false : true);
		// Overflow is tested against (region.x + region.width) and (region.y + region.height).
		if ((p.fitMode == RenderOptions.FitMode.best_fit) && ((actual.width > (options.region.x + options.region.width)) || (actual.height > (options.region.y + options.region.height))))
		{
			// best fit flag with our canonical size overflow
			// the specified rectangle, in this case
			// replace fit mode flag with fit_rect so we get
			// proper downscaling and set our scale
			actual.width /= (options.percent / 100.0);
			// After both axes are divided, the mode becomes fit_rect, so render takes its scale
			// from the region instead of from percent.
			actual.height /= (options.percent / 100.0);
			p.fitMode = RenderOptions.FitMode.fit_rect;
		}
		// Adding 0.5 before the int cast rounds positive sizes to the nearest pixel, e.g. 249.6
		// becomes 250.
		size.x = (int)(actual.width + 0.5);
		size.y = (int)(actual.height + 0.5);
		p.size = new Point(size.x, size.y);
		return p;
	}

	/**
	 * Unless rawDimensions is set, each axis is multiplied by its display dpi over 2540, then
	 * optionally by percent/100; 5000 wide at xdpi 254 gives 500, and percent 50 makes it 250.
	 */
	private Size2 scaledSize(
			final RenderOptions options,
			Point size,
			boolean scaleByDensity)
	{
		double w = size.x;
		double h = size.y;

		if (!options.rawDimensions) {
			DisplayMetrics dm = options.context.getResources().getDisplayMetrics();
			w *= dm.xdpi / 2540.0;
			h *= dm.ydpi / 2540.0;
		}

		if (scaleByDensity) {
			w *= options.percent / 100.0;
			h *= options.percent / 100.0;
		}

		return new Size2(w,h);
	}

	private void exportToStream(
			Context context,
			int width,int height,
			SignatureRenderer renderer,
			StrokeData[] strokeData) throws 
			NoSuchAlgorithmException, 
			ChecksumException, 
			DigestException, 
			DuplicateStreamException
	{
		// All stroke and header streams go into the table before the archive is written, so the
		// archive contains them.
		InkStreamWriter streamWriter = new InkStreamWriter(context, width, height);
		streamWriter.writeStrokes(store, strokeData, 0L, 0L);
		// The renderer reads the strokes just written from an archive of this store.
		ByteOutput archive = new ByteOutput();
		store.writeArchive(archive);
		byte[] bytes = new byte[archive.getItems().size()];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = archive.getItems().get(i);
		}
		renderer.loadSignatureBytes(bytes);
	}
	
	public ProcessResult export(
			Context context,
			int width,
			int height,
			StrokeData[] data,
			SignatureRenderer renderer) throws Exception {

		ProcessResult result = null;
		if (store != null && data != null && data.length > 0)
			result = ProcessResult.Ok;
		else
			result = ProcessResult.Cancel;

		if (result == ProcessResult.Ok) {
			try {
				exportToStream(context, width, height, renderer, data);
			}
			catch(Exception e) {
				// The exception is rethrown after this assignment, so a failure reaches the caller
				// as the exception, not as a returned result.
				result = ProcessResult.Error;
				throw e;
			}
		}

		return result;
	}
	
	public void render(
			RenderOptions options,
			PressurePathBuilder ppb,
			BoundaryBuilder bb,
			boolean debugDraw) {

		List<BaseRenderer> renderers = new ArrayList<BaseRenderer>(2);
		Plan p = buildPlan(
			options, 
			renderers,
			ppb,
			bb,
			debugDraw);

		float scale;
		// For fit_rect the scale is the smaller of region width over plan width and region height
		// over plan height, so the whole signature fits; a 600x100 plan in a 300x100 region gives
		// min(0.5, 1.0) = 0.5. With no renderer the plan size is zero and the float division gives
		// infinity, but the loop below then draws nothing.
		if (p.fitMode == RenderOptions.FitMode.fit_rect) {
			scale =
				min((float) ((options.region.x + options.region.width) - options.region.x) / p.size.x,
				    (float) ((options.region.y + options.region.height) - options.region.y) / p.size.y);
		}
		else {
			scale = options.percent / 100.0f;
		}

		for (int i=0; i<renderers.size(); i++) {
			renderers.get(i).render(p.fitMode, scale);
		}
		
	}

}
