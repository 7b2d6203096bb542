/*
 * Turns captured pen samples into pressure-aware paths. The constructor reads the X, Y and
 * pressure resolution headers and computes the data bounds. render works out scale from the header
 * resolutions and the display's dpi, then picks offsets, opens a SampleCursor and sets itself as
 * the session callback. It then calls beginStroke, which sets up pressure scaling and axis flips.
 * processSamples then assigns phase flags to each sample, and emitPoint maps each sample to view
 * coordinates and passes it to session.callback.render. That callback feeds the path builder, the
 * smoothener and the boundary builder.
 */
package com.valnevel.render.path;

import android.util.DisplayMetrics;

import com.renreria.ink.boundary.BoundaryBuilder;
import com.renreria.ink.path.PathUtils;
import com.renreria.ink.path.PressurePathBuilder;
import com.renreria.ink.smooth.MultiChannelSmoothener;
import com.valnevel.codec.StreamId;
import com.valnevel.codec.StreamTable;
import com.valnevel.error.RenderException;
import com.valnevel.export.RenderOptions;
import com.valnevel.export.RenderOptions.FitMode;
import com.valnevel.export.RenderOptions.PointFlag;
import com.valnevel.export.RenderOptions.RenderCallback;
import com.valnevel.geom.Point;
import com.valnevel.geom.Rectangle;
import com.valnevel.geom.Size;
import com.valnevel.pen.PenDataTypes.Channel2;
import com.valnevel.pen.PenDataTypes.SampleMode;
import com.valnevel.pen.PenDataTypes.Unit;
import com.valnevel.pen.PenDataView;
import com.valnevel.pen.SampleCursor;
import com.valnevel.stroke.packet.ResolutionHeader;

import java.nio.FloatBuffer;

public class PathRenderer extends BaseRenderer implements RenderCallback {	
	private PenDataView sampleReader;
	private Rectangle dataBounds;
	private PressurePathBuilder pathBuilder;
	private BoundaryBuilder boundaryBuilder;
	private MultiChannelSmoothener smoothener;
	private ResolutionHeader xHeader;
	private ResolutionHeader yHeader;
	private ResolutionHeader pressureHeader;
	private SampleMode selectionMode;

	public PathRenderer(StreamTable store, RenderOptions session, PressurePathBuilder pathBuilder,
			BoundaryBuilder boundaryBuilder, boolean centered) {
		super(store, session);
		
		this.sampleReader = new PenDataView(store);
		this.xHeader = store.getStream(StreamId.StreamId_sd_XposHeader, ResolutionHeader.class);
		this.yHeader = store.getStream(StreamId.StreamId_sd_YposHeader, ResolutionHeader.class);
		this.pressureHeader = store.getStream(StreamId.StreamId_sd_PresHeader, ResolutionHeader.class);
		// With ignoreErrors every sample is read; otherwise only pen-down samples are read. The
		// same mode later drives both the bounds and the render cursor.
		this.selectionMode = session.ignoreErrors ? SampleMode.s_all : SampleMode.s_down;
		this.centered = centered;
		
		//Compute the bounds of the data. If preserve aspect ratio is required, calculate the sample bounds
		//clipping out of range data.
		
		if (session.preserveAspect) {
			dataBounds = this.sampleReader.computeClippedBounds(selectionMode);
		} else {
			dataBounds = this.sampleReader.computeSampleBounds(selectionMode);
		}

		this.pathBuilder = pathBuilder;
		this.boundaryBuilder = boundaryBuilder;		
		
		this.smoothener = new MultiChannelSmoothener(pathBuilder.getStride());
		this.smoothener.enableChannel(2); //no smoothing for pressure values

	}

	/**
	 * Returns a scale factor per captured unit. In raw mode a metre resolution gives 100000/res
	 * and an inch resolution gives 2540/res, so 1000 per inch gives 2.54. Otherwise the result is
	 * pixels per unit: 320 dpi with 1000 per inch gives 0.32. Any other unit keeps 10000. This is
	 * float division, so a zero resolution gives infinity rather than throwing.
	 */
	private static float convertUnit(int inputResolutionUnit, Unit inputUnit, int outputResolutionUnit, boolean inputRaw) {
		float scaleValue = 10000f;

		if (inputRaw) {//conversion from input units to "outputUnits"	
			switch(inputUnit) {
			case u_metre:
				scaleValue = 100000f / inputResolutionUnit;
				break;
			case u_inch:
				scaleValue = 2540f / inputResolutionUnit;						
				break;
			default:
				break;
			}
		} else {//conversion from captured units to screen pixels
			switch(inputUnit) {
			case u_metre:
				scaleValue = (float)outputResolutionUnit / inputResolutionUnit / 0.0254F;
				break;
			case u_inch:	
				scaleValue = (float)outputResolutionUnit / inputResolutionUnit;						
				break;
			default:			
				break;
			}
		}

		return scaleValue;
	}

	private void emitPoint(int flags, boolean down, int x, int y, int z, int time, SampleCursor cur, RenderParams p) {

		int ax = x;
		int ay = y;

		//Handle mirroring (conversion from captured axis and application axis)
		if (p.flipX) {
			// Mirrors the coordinate inside the data bounds as max+min-x, so with x 100 and width
			// 200 a value of 250 becomes 150. Using min and max keeps this correct for a negative
			// width.
			int dx = Math.max((dataBounds.x + dataBounds.width), dataBounds.x);
			int xb = Math.min((dataBounds.x + dataBounds.width), dataBounds.x);
			ax = (dx - ax + xb);	
		}
		if (p.flipY) {
			int dy = Math.max((dataBounds.y + dataBounds.height), dataBounds.y);
			int yb = Math.min((dataBounds.y + dataBounds.height), dataBounds.y);
			ay = (dy - ay + yb);
		}

		//Translation and scaling
		float fx = viewBounds.x + p.offsetX + (ax - dataBounds.x) * p.scaleX;
		float fy = (ay - dataBounds.y) * p.scaleY + (viewBounds.y + p.offsetY);

		//Calculate the pressure
		float fz = 0;			
		// Pressure is normalised against the header range, so min 0, range 1024 and z 512 give
		// 0.5. With no range, pen-down samples use the fixed pp value and pen-up samples get 0.
		if (p.pressureRange != 0) {
			fz = (float) (z - p.pressureMin) / p.pressureRange;
		} else if (down) {
			fz = p.pp;
		}

		//render the point
		session.callback.render(flags, new Point((int)fx, (int)fy), fz, 0, session, cur);
	}

	//Pen-data sample parser. Applies a sequence of transformations to every sample in a stroke
	//where p is in device coordinates:
	//
	// p = p - dpos + vpos + offset
	//
	// p' = p * scale + offset

	private class RenderParams
	{
		BaseRenderer owner;
		float offsetX, offsetY;
		float scaleX, scaleY;
		/**
		 * Fixed pressure used for pen-down samples when pressureRange is zero.
		 */
		float pp;
		int pressureMin, pressureRange;
		boolean flipX, flipY;
	}

	/**
	 * Walks every remaining sample and groups runs that share currentTime. The first sample gets
	 * start|first, a sample followed by a new value gets last, and the final sample gets last|end.
	 * Other samples get data, or first right after a change. Values 1,1,2 give start|first,
	 * data|last, then first|last|end. The do-while reads one sample before checking hasMore, so
	 * the caller must check it first.
	 */
	private void processSamples(SampleCursor cur, RenderParams p) {
		int channelX = cur.indexOf(Channel2.v_xpos);
		int channelY = cur.indexOf(Channel2.v_ypos);
		int channelOfs = cur.indexOf(Channel2.v_pres);
		int channelTime = cur.indexOf(Channel2.v_time);
		
		int curTime = cur.currentTime();
		int flags = PointFlag.c_start.getMask() | PointFlag.c_first.getMask();
		int time;
		
		// This copy trails cur by one position, so emitPoint gets the cursor of the sample being
		// emitted, while cur has already advanced to look at the next one.
		SampleCursor renderCur = new SampleCursor(cur);
		
		do {
			boolean down = cur.isDown();
			int x = cur.valueAt(channelX);
			int y = cur.valueAt(channelY);
			int z = 0;
			// A missing channel has index -1, so its value stays 0.
			if (channelOfs != -1) z = cur.valueAt(channelOfs);
			time = 0;
			if (channelTime != -1) time = cur.valueAt(channelTime);
			
			//process cursor data to determine the right render flags
			cur.advance();
			int nextTime;
			if (cur.hasMore()) {
				nextTime = cur.currentTime();
				if (nextTime != curTime) {
					flags |= PointFlag.c_last.getMask();
				}
			} else {
				
				flags |= (PointFlag.c_last.getMask() | PointFlag.c_end.getMask());
				nextTime = curTime;
			}
		
			emitPoint(flags, down, x, y, z, time, renderCur, p);
			
			renderCur.advance();
			if (nextTime != curTime) {
				flags = PointFlag.c_first.getMask();
				curTime = nextTime;
			} else {
				flags = PointFlag.c_data.getMask();
			}

		} while (cur.hasMore());
	}

	/**
	 * capdev and captstpos are axis codes compared with the header axes to decide mirroring;
	 * render passes 0 and 1. Pressure is scaled by the header only if it exists, the cursor has a
	 * pressure channel, and some pen-down sample has non-zero pressure. In that case min is the
	 * header's flags and range is size minus flags, so flags 0 and size 1024 give a range of 1024.
	 */
	public void beginStroke(SampleCursor cur, int	capdev, int captstpos,  float offx,  float	offy,  float	scalex,  float	scaley,  float	pp) {
		RenderParams p = new RenderParams();
		p.owner = this;
		p.offsetX = offx; 
		p.offsetY = offy;
		p.scaleX = scalex;
		p.scaleY = scaley;
		p.pp = pp;

		//Pressure is only scaled by the header range if at least one pen-down sample
		//has a non-zero pressure value.

		boolean hasPressure = false;
		if (pressureHeader != null) {
			int pressureChannel = cur.indexOf(Channel2.v_pres);
			if (pressureChannel != -1) {
				while (cur.hasMore()) {
					if (cur.isDown() && cur.valueAt(pressureChannel) != 0) {
						hasPressure = true;
						break;
					}
					cur.advance();
				}

				// The scan moved the cursor, so it is reset here, before processSamples reads it.
				cur.reset();

				if (hasPressure) {
					p.pressureMin = pressureHeader.getFlags();
					p.pressureRange = pressureHeader.getSize() - pressureHeader.getFlags();
				} else {
					p.pressureMin = 0;
					p.pressureRange = 0;				
				}
			} else {
				p.pressureMin = 0;
				p.pressureRange = 0;				
			}
		} else {
			p.pressureMin = 0;
			p.pressureRange = 0;
		}

		// X is mirrored when the header axis is not capdev, and Y when it is not captstpos.
		p.flipX = (xHeader != null) && (xHeader.getAxis() != capdev);
		p.flipY = (yHeader != null) && (yHeader.getAxis() != captstpos);

		processSamples(cur, p);
	}

	@Override
	public void render(FitMode fit, float density) {

		if (xHeader == null || yHeader == null) {
			// Resolution must be valid one
			throw new RenderException("No metrics found");
		}
		
		DisplayMetrics dm = session.context.getResources().getDisplayMetrics();
		int screenResolutionX = (int)dm.xdpi;
		int	screenResolutionY = (int)dm.ydpi;
		
		//convert input source (ResolutionHeader) into units
		float xres = convertUnit(xHeader.getResolution(), Unit.fromCode(xHeader.getUnit()), screenResolutionX, session.rawDimensions);
		float yres = convertUnit(yHeader.getResolution(), Unit.fromCode(yHeader.getUnit()), screenResolutionY, session.rawDimensions);
		// Pressure resolution comes from scaleFactor treated as a metre resolution, with the two
		// screen dpi values averaged; scaleFactor 2 gives 500.
		float pressureRes = convertUnit((int)(1000.0f/session.scaleFactor), Unit.u_metre, (screenResolutionX + screenResolutionY) / 2, session.rawDimensions);

		// (x+width)-x equals width; the same holds for height.
		int targetWidth = (viewBounds.x + viewBounds.width) - viewBounds.x;
		int targetHeight = (viewBounds.y + viewBounds.height) - viewBounds.y;

		float scaleX = xres * density;
		float scaleY = yres * density;
		float scaleP = pressureRes * density;
		float offsX = 0, offsY = 0;

		// When centered is false, the spare space is split evenly on both sides: a target of 400,
		// data width 200 and scale 1.5 give an offset of 50.
		if (!centered) {			
			offsX = (targetWidth - ((dataBounds.x + dataBounds.width) - dataBounds.x) * scaleX) / 2;
			offsY = (targetHeight - ((dataBounds.y + dataBounds.height) - dataBounds.y) * scaleY) / 2;
		} else {
			//try to get the size of the pad, if exists
			Rectangle extent = sampleReader.getDisplayedExtent();
			if (extent == null) {
				extent = sampleReader.getActiveExtent();
				if (extent == null)
					extent = sampleReader.getHeaderExtent();
			}
			
			if (extent == null) {
				throw new RuntimeException("Captured dimensions no found");
			}
			
			//determine the axis of signature
			if (xHeader.getAxis() == 0) {
				offsX = (dataBounds.x - extent.x) * scaleX;
			} else {
				offsX = (targetWidth - ((dataBounds.x + dataBounds.width) - extent.x) * scaleX);
			}
			
			if (yHeader.getAxis() == 0) {
				offsY = (targetHeight - ((dataBounds.y + dataBounds.height) - extent.y) * scaleY);
			} else {
				offsY = (dataBounds.y - extent.y) * scaleY;
			}
		}

		//create a sample cursor
		SampleCursor cur = new SampleCursor(store);

		//Only few channels are needed by the path renderer
		int flag = Channel2.v_stro.getMask() | Channel2.v_xpos.getMask() |
				   Channel2.v_ypos.getMask() | Channel2.v_time.getMask();

		//Include the pressure channel
		flag |= Channel2.v_pres.getMask();
		
		//open it with the selected sample mode
		cur.open(selectionMode,  flag);
			
		//Process all strokes
		this.session.callback = this;
		if (cur.hasMore()) {
			beginStroke(cur, 0, 1, offsX, offsY, scaleX, scaleY, scaleP);
		}	
	}

	@Override
	public Size getPath() {
		// Uses the same clipped or unclipped choice as the bounds computed in the constructor.
		if (session.preserveAspect) {
			return sampleReader.computeClippedSize();
		} else {
			return sampleReader.computeSampleSize();
		}
	}

	/**
	 * First is checked before last, so a point flagged both (a one-sample group) only sends BEGIN;
	 * BEGIN also resets the smoothener for the new part. Each new path part is smoothed and
	 * appended, with the smoothener's third argument true only for the END phase. Once the builder
	 * reports it has finished, the whole path buffer goes to the boundary builder. The method
	 * always returns 0.
	 */
	@Override
	public int render(int flags, Point point, float pressure, double time, RenderOptions session, SampleCursor cur) {
		FloatBuffer result;
		boolean addPart = false;
		
		//Determine the phase of the current point and call the smoothener
		if ((flags & PointFlag.c_first.getMask()) != 0) {
			result = pathBuilder.addPoint(PathUtils.Phase.BEGIN, point.getX(), point.getY(), pressure);
			smoothener.reset();
		} else if ((flags & PointFlag.c_last.getMask()) != 0) {
			result = pathBuilder.addPoint(PathUtils.Phase.END, point.getX(), point.getY(), pressure);
			addPart = true;
		} else {
			result = pathBuilder.addPoint(PathUtils.Phase.MOVE, point.getX(), point.getY(), pressure);
		}

		//add the new points in the current path from the smoothing
		int size = pathBuilder.getPathPartSize();
		if (size > 0) {
			MultiChannelSmoothener.SmoothingResult sr = smoothener.smooth(result, size, addPart);
			pathBuilder.addPathPart(sr.getSmoothedPoints(), sr.getSize());
		}

		//notify the boundary builder of the new path
		if (pathBuilder.hasFinished()) {
			boundaryBuilder.addPath(pathBuilder.getPathBuffer(), pathBuilder.getPathSize(), pathBuilder.getStride());
		}
		return 0;
	}

}
