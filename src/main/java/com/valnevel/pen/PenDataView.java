/*
 * Reads resolution headers, extent records and per-sample x and y streams from a StreamTable, and
 * turns them into rectangles in device units or sizes in hundredths of a millimetre. Sample bounds
 * come from walking a SampleCursor over the x and y data streams and keeping the smallest and
 * largest values. The clipped variants then clamp that box to the displayed extent. Each size
 * method pairs one extent with the x and y channel ranges, whose minX and minY carry the unit code
 * and resolution that scaleToHundredths needs. A missing stream makes a method return null rather
 * than a partial result.
 */
package com.valnevel.pen;

import com.valnevel.codec.StreamId;
import com.valnevel.codec.StreamTable;
import com.valnevel.geom.Rectangle;
import com.valnevel.geom.Size;
import com.valnevel.stroke.packet.ActiveExtent;
import com.valnevel.stroke.packet.ResolutionHeader;

public class PenDataView {

	public class Bounds {
		public int minX;
		public int minY;
		public int maxX;
		public int maxY;
	};

	private StreamTable reader;

	public PenDataView(StreamTable streamTable) {
		this.reader = streamTable;
	}

	/**
	 * Converts a count of device units into hundredths of a millimetre. A per-inch resolution is
	 * first turned into per-metre by multiplying by 10000/254; adding 127, half of 254, rounds to
	 * the nearest value, so 1000 per inch becomes 39370 per metre. Any unit other than u_inch and
	 * u_metre leaves result at 0.
	 */
	public static int scaleToHundredths(int value, PenDataTypes.Unit unit,
			int resolution) {
		int result = 0;
		switch (unit) {
		case u_inch:
			resolution = ((resolution * 10000) + 127) / 254;
			// *** NO BREAK HERE ***
		case u_metre:
			// Adding half the resolution rounds to the nearest value. For example, 1000 units at
			// 100000 per metre give 1000, that is 10 mm. A resolution of 0 throws
			// ArithmeticException; value * 100000 is computed in long so it stays in range.
			result = (int) ((((long) value * 100000) + (resolution / 2)) / resolution);
			break;
		}
		return result;
	}

	/**
	 * Maps a channel to the stream that holds its header (isData false) or its sample values
	 * (isData true). v_stro gives null in both tables, and v_bttn gives null for headers;
	 * SampleCursor.open skips channels whose data id is null.
	 */
	public static StreamId streamIdFor(PenDataTypes.Channel2 channel,
			boolean isData) {
		StreamId streamId = null;
		if (!isData) {
			switch (channel) {
			case v_xpos:
				streamId = StreamId.StreamId_sd_XposHeader;
				break;
			case v_ypos:
				streamId = StreamId.StreamId_sd_YposHeader;
				break;
			case v_time:
				streamId = StreamId.StreamId_sd_TimeData;
				break;
			case v_pres:
				streamId = StreamId.StreamId_sd_PresHeader;
				break;
			case v_tilt:
				streamId = StreamId.StreamId_sd_TiltHeader;
				break;
			case v_twis:
				streamId = StreamId.StreamId_sd_TwisHeader;
				break;
			case v_orie:
				streamId = StreamId.StreamId_sd_OrieHeader;
				break;
			}
		} else {
			switch (channel) {
			case v_xpos:
				streamId = StreamId.StreamId_sd_XposData;
				break;
			case v_ypos:
				streamId = StreamId.StreamId_sd_YposData;
				break;
			case v_time:
				streamId = StreamId.StreamId_sd_TimeData;
				break;
			case v_pres:
				streamId = StreamId.StreamId_sd_PresData;
				break;
			case v_tilt:
				streamId = StreamId.StreamId_sd_TiltData;
				break;
			case v_twis:
				streamId = StreamId.StreamId_sd_TwisData;
				break;
			case v_orie:
				streamId = StreamId.StreamId_sd_OrieData;
				break;
			case v_bttn:
				streamId = StreamId.StreamId_sd_BttnData;
				break;
			}
		}
		return streamId;
	}

	/**
	 * Builds the rectangle from the x and y resolution headers, taking their flags as x and y and
	 * their sizes as width and height; both headers must be present, otherwise null is returned.
	 */
	public Rectangle getHeaderExtent() {
		ResolutionHeader xres = reader.getStream(
				StreamId.StreamId_sd_XposHeader, ResolutionHeader.class);
		ResolutionHeader yres = reader.getStream(
				StreamId.StreamId_sd_YposHeader, ResolutionHeader.class);

		return (xres != null && yres != null) ? new Rectangle(
				xres.getFlags(), yres.getFlags(),
				xres.getSize(), yres.getSize()) : null;
	}

	/**
	 * Copies a channel's resolution header into a Bounds: minX gets the unit code, minY the
	 * resolution, maxX the flags and maxY the size. The size methods rely on this layout when they
	 * pass minX to Unit.fromCode and minY as the resolution. Returns null when the channel has no
	 * header id or the stream is absent.
	 */
	public Bounds getChannelRange(PenDataTypes.Channel2 channel) {
		Bounds bounds = null;
		StreamId streamId = streamIdFor(channel, false);
		if (streamId != null) {
			ResolutionHeader res = reader.getStream(streamId,
					ResolutionHeader.class);
			if (res != null) {
				bounds = new Bounds();
				bounds.minX = res.getUnit();
				bounds.minY = res.getResolution();
				bounds.maxY = res.getSize();
				bounds.maxX = res.getFlags();
			}
		}
		return bounds;
	}

	/**
	 * Returns a box whose x and y are the smallest coordinates seen and whose width and height are
	 * the largest coordinates, not spans. Returns null when the cursor yields no samples or when
	 * either coordinate channel is absent.
	 */
	public Rectangle computeSampleBounds(PenDataTypes.SampleMode mode) {
		Rectangle result = null;
		int channelMask = PenDataTypes.Channel2.v_xpos.getMask()
				| PenDataTypes.Channel2.v_ypos.getMask();
		SampleCursor cursor = new SampleCursor(reader);

		cursor.open(mode, channelMask);

		// getChannelMask only holds channels whose streams were found, so this test fails when x
		// or y data is missing; in s_down mode without stroke data nothing is opened and hasMore
		// is already false.
		if (cursor.hasMore()
				&& ((cursor.getChannelMask() & channelMask) == channelMask)) {

			int xIx = cursor.indexOf(PenDataTypes.Channel2.v_xpos);
			int yIx = cursor.indexOf(PenDataTypes.Channel2.v_ypos);
			// width and height hold the maximum x and y
			result = new Rectangle(Integer.MAX_VALUE, Integer.MAX_VALUE, 0, 0);

			// A do-while is enough because hasMore was checked above. Starting the maxima at 0
			// means that all-negative coordinates leave width or height at 0.
			do {
				int x = cursor.valueAt(xIx);
				int y = cursor.valueAt(yIx);
				if (x < result.x) {
					result.x = x;
				}
				if (y < result.y) {
					result.y = y;
				}
				if (x > result.width) {
					result.width = x;
				}
				if (y > result.height) {
					result.height = y;
				}
				cursor.advance();
			} while (cursor.hasMore());
		}
		return result;
	}

	/**
	 * Runs the same scan as computeSampleBounds, then clamps field by field against the displayed
	 * extent. The minimums are raised to at least its x and y, and the maximums are lowered to at
	 * most its width and height. Without a displayed extent, the unclamped box is returned.
	 */
	public Rectangle computeClippedBounds(PenDataTypes.SampleMode mode) {
		Rectangle result = null;
		Rectangle clipExtent;
		int channelMask = PenDataTypes.Channel2.v_xpos.getMask()
				| PenDataTypes.Channel2.v_ypos.getMask();
		SampleCursor cursor = new SampleCursor(reader);

		cursor.open(mode, channelMask);

		if (cursor.hasMore()
				&& ((cursor.getChannelMask() & channelMask) == channelMask)) {

			int xIx = cursor.indexOf(PenDataTypes.Channel2.v_xpos);
			int yIx = cursor.indexOf(PenDataTypes.Channel2.v_ypos);
			// width and height hold the maximum x and y
			result = new Rectangle(Integer.MAX_VALUE, Integer.MAX_VALUE, 0, 0);

			do {
				int x = cursor.valueAt(xIx);
				int y = cursor.valueAt(yIx);
				if (x < result.x) {
					result.x = x;
				}
				if (y < result.y) {
					result.y = y;
				}
				if (x > result.width) {
					result.width = x;
				}
				if (y > result.height) {
					result.height = y;
				}
				cursor.advance();
			} while (cursor.hasMore());

			// clip to the displayed extent
			clipExtent = getDisplayedExtent();
			if (clipExtent != null) {
				if (result.x < clipExtent.x) {
					result.x = clipExtent.x;
				}
				if (result.y < clipExtent.y) {
					result.y = clipExtent.y;
				}
				if (result.width > clipExtent.width) {
					result.width = clipExtent.width;
				}
				if (result.height > clipExtent.height) {
					result.height = clipExtent.height;
				}
			}
		}
		return result;
	}

	/**
	 * The span is maximum minus minimum plus one, so x from 10 to 109 gives 100 units, which at
	 * 100000 per metre scales to 100 hundredths of a millimetre. Null comes back if the box or
	 * either channel range is missing.
	 */
	public Size computeSampleSize(PenDataTypes.SampleMode mode) {
		Size result = null;
		Rectangle bounds = computeSampleBounds(mode);
		Bounds xRange = getChannelRange(PenDataTypes.Channel2.v_xpos);
		Bounds yRange = getChannelRange(PenDataTypes.Channel2.v_ypos);
		if (bounds != null && xRange != null && yRange != null) {
			result = new Size();
			result.width = scaleToHundredths(bounds.width - bounds.x + 1,
					PenDataTypes.Unit.fromCode(xRange.minX), xRange.minY);
			result.height = scaleToHundredths(bounds.height - bounds.y + 1,
					PenDataTypes.Unit.fromCode(yRange.minX), yRange.minY);
		}
		return result;
	}

	public Rectangle getActiveExtent() {
		ActiveExtent extent = reader.getStream(
				StreamId.StreamId_sd_ActiveExtent, ActiveExtent.class);
		// Rectangle takes x, y, width, height, so left, right, top and bottom land in those fields in
		// that order.
		return (extent != null) ? new Rectangle(extent.getLeft(),
				extent.getRight(), extent.getTop(), extent.getBottom()) : null;
	}

	/**
	 * Reads the displayed extent record into a Rectangle in the same field order as
	 * getActiveExtent; computeClippedBounds and getDisplayedSize depend on it.
	 */
	public Rectangle getDisplayedExtent() {
		ActiveExtent extent = reader.getStream(
				StreamId.StreamId_sd_DisplayedExtent, ActiveExtent.class);
		return (extent != null) ? new Rectangle(extent.getLeft(),
				extent.getRight(), extent.getTop(), extent.getBottom()) : null;
	}

	/**
	 * Defaults to counting only the down samples.
	 */
	public Size computeSampleSize() {
		return computeSampleSize(PenDataTypes.SampleMode.s_down);
	}

	/**
	 * Same scaling as computeSampleSize, but over the box clamped to the displayed extent.
	 */
	public Size computeClippedSize(PenDataTypes.SampleMode mode) {
		Size result = null;
		Rectangle bounds = computeClippedBounds(mode);
		Bounds xRange = getChannelRange(PenDataTypes.Channel2.v_xpos);
		Bounds yRange = getChannelRange(PenDataTypes.Channel2.v_ypos);
		if (bounds != null && xRange != null && yRange != null) {
			result = new Size();
			result.width = scaleToHundredths(bounds.width - bounds.x + 1,
					PenDataTypes.Unit.fromCode(xRange.minX), xRange.minY);
			result.height = scaleToHundredths(bounds.height - bounds.y + 1,
					PenDataTypes.Unit.fromCode(yRange.minX), yRange.minY);
		}
		return result;
	}

	public Size computeClippedSize() {
		return computeClippedSize(PenDataTypes.SampleMode.s_down);
	}

	/**
	 * The header extent's width and height are scaled directly, without the plus-one span that the
	 * sample sizes use.
	 */
	public Size getHeaderSize() {
		Size result = null;
		Rectangle extent = getHeaderExtent();
		Bounds xRange = getChannelRange(PenDataTypes.Channel2.v_xpos);
		Bounds yRange = getChannelRange(PenDataTypes.Channel2.v_ypos);
		if (extent != null && xRange != null && yRange != null) {
			result = new Size();
			result.width = scaleToHundredths(extent.width,
					PenDataTypes.Unit.fromCode(xRange.minX), xRange.minY);
			result.height = scaleToHundredths(extent.height,
					PenDataTypes.Unit.fromCode(yRange.minX), yRange.minY);
		}
		return result;
	}

	/**
	 * Scales the active extent's width and height fields directly, as getHeaderSize does.
	 */
	public Size getActiveSize() {
		Size result = null;
		Rectangle extent = getActiveExtent();
		Bounds xRange = getChannelRange(PenDataTypes.Channel2.v_xpos);
		Bounds yRange = getChannelRange(PenDataTypes.Channel2.v_ypos);
		if (extent != null && xRange != null && yRange != null) {
			result = new Size();
			result.width = scaleToHundredths(extent.width,
					PenDataTypes.Unit.fromCode(xRange.minX), xRange.minY);
			result.height = scaleToHundredths(extent.height,
					PenDataTypes.Unit.fromCode(yRange.minX), yRange.minY);
		}
		return result;
	}

	/**
	 * Scales width minus x plus one of the displayed extent, the same span form used for sample
	 * boxes, rather than width alone.
	 */
	public Size getDisplayedSize() {
		Size result = null;
		Rectangle extent = getDisplayedExtent();
		Bounds xRange = getChannelRange(PenDataTypes.Channel2.v_xpos);
		Bounds yRange = getChannelRange(PenDataTypes.Channel2.v_ypos);
		if (extent != null && xRange != null && yRange != null) {
			result = new Size();
			result.width = scaleToHundredths(extent.width - extent.x + 1,
					PenDataTypes.Unit.fromCode(xRange.minX), xRange.minY);
			result.height = scaleToHundredths(extent.height - extent.y + 1,
					PenDataTypes.Unit.fromCode(yRange.minX), yRange.minY);
		}
		return result;
	}

}
