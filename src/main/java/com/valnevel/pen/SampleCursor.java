/*
 * Iterates over samples stored as parallel Int32 arrays, one per requested channel, optionally
 * skipping samples whose stroke flag is clear. open resolves the requested mask to the streams
 * that exist and records them in channels and channelData. After that, hasMore, valueAt and
 * advance walk one shared index, and valueAt takes a slot number from indexOf rather than a mask.
 */
package com.valnevel.pen;

import com.valnevel.codec.StreamId;
import com.valnevel.codec.StreamTable;
import com.valnevel.codec.stream.Int32ArrayStream;
import com.valnevel.stroke.packet.StrokeFlagData;

public class SampleCursor {

	private StreamTable reader;
	private PenDataTypes.Channel2[] channels;
	private int channelCount;
	private int channelMask;
	private Int32ArrayStream[] channelData;
	private StrokeFlagData strokeData;
	private PenDataTypes.SampleMode mode;
	private int index;
	private int sampleCount;

	/**
	 * Copies the array references, so both cursors read the same streams while each keeps its own
	 * index.
	 */
	public SampleCursor(SampleCursor cursor) {
		this.reader = cursor.reader;
		this.channels = cursor.channels;
		this.channelCount = cursor.channelCount;
		this.channelMask = cursor.channelMask;
		this.channelData = cursor.channelData;
		this.strokeData = cursor.strokeData;
		this.mode = cursor.mode;
		this.index = cursor.index;
		this.sampleCount = cursor.sampleCount;
	}

	public SampleCursor(StreamTable reader) {
		this.reader = reader;
	}

	/**
	 * channel is a slot number from indexOf; passing -1 raises ArrayIndexOutOfBoundsException.
	 */
	public int valueAt(int channel) {
		return channelData[channel].getValue(index);
	}

	public int indexOf(PenDataTypes.Channel2 channel) {
		for (int i = 0; i < channelCount; ++i) {
			if (channels[i] == channel) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * In s_down mode this moves to the first flagged sample, or to sampleCount if none is flagged,
	 * so hasMore becomes false.
	 */
	public void reset() {
		this.index = 0;
		if (PenDataTypes.SampleMode.s_down == mode && sampleCount > 0
				&& !strokeData.isFlagged(0)) {
			advance();
		}
	}

	/**
	 * Loads stroke flags when s_down is requested or v_stro is in the mask. v_stro is removed from
	 * the mask and is only added back to channelMask if its stream exists. In s_down without
	 * stroke flags, nothing else is opened.
	 */
	public void open(PenDataTypes.SampleMode mode, int channelMask) {
		this.channelMask = 0;

		channels = null;
		channelData = null;
		sampleCount = 0;
		channelCount = 0;
		index = 0;
		// trivial case we return immediately without incident
		if (0 == channelMask) {
			return;
		}
		this.mode = mode;

		// if we have to filter on strokeData or the request is for just down-data
		// then must have strokeData enabled
		if ((PenDataTypes.SampleMode.s_down == mode)
				|| (0 != (channelMask & PenDataTypes.Channel2.v_stro.getMask()))) {
			strokeData = reader.getStream(StreamId.StreamId_sd_StroData,
					StrokeFlagData.class);

			if (strokeData != null) {
				this.channelMask |= PenDataTypes.Channel2.v_stro.getMask();
			}
			channelMask &= (~PenDataTypes.Channel2.v_stro.getMask());
		}
		if (!(PenDataTypes.SampleMode.s_down == mode) || (strokeData != null)) {
			int nrItems = 0;
			// The first pass counts channels to size the arrays; fromMask returns null for bits
			// above v_orie, which ends the scan.
			for (int n = 0; n < 32; ++n) {
				int channelValue = 1 << n;
				if (0 == (channelValue & channelMask)) {
					continue;
				}
				PenDataTypes.Channel2 channel = PenDataTypes.Channel2.fromMask(channelValue);
				if (channel == null) {
					break;
				} else if (PenDataView.streamIdFor(channel, true) == null) {
					continue;
				}
				++nrItems;
			}
			if (nrItems > 0) {
				channels = new PenDataTypes.Channel2[nrItems];
				channelData = new Int32ArrayStream[nrItems];
			}
			int ix = 0;
			for (int n = 0; n < 32; ++n) {
				int channelValue = 1 << n;
				if (0 == (channelValue & channelMask)) {
					continue;
				}
				PenDataTypes.Channel2 channel = PenDataTypes.Channel2.fromMask(channelValue);
				if (channel == null) {
					break;
				}
				// ix only advances when the stream is found, so a missing stream's slot is
				// overwritten by the next channel.
				channels[ix] = channel;
				StreamId streamId = PenDataView.streamIdFor(channel, true);
				if (streamId == null) {
					continue;
				}
				channelData[ix] = reader.getStream(streamId,
						Int32ArrayStream.class);
				if (channelData[ix] != null) {
					this.channelMask |= channel.getMask();
					++ix;
				}
			}
			if (ix > 0) {
				// The sample count comes from the first channel found; the other channels are read
				// at the same index.
				sampleCount = channelData[0].values.size();
				channelCount = ix;
				reset();
			}
		}
	}

	public int getChannelMask() {
		return channelMask;
	}

	public boolean hasMore() {
		return channelData != null && index < sampleCount;
	}

	public int currentTime() {
		return strokeData.getValue(index);
	}

	public boolean isDown() {
		return strokeData.isFlagged(index);
	}

	/**
	 * In s_down this skips ahead to the next flagged sample: with flags down, up, up, down, index
	 * moves from 0 to 3.
	 */
	public void advance() {
		if (index < sampleCount) {
			switch (mode) {
			case s_all:
				++index;
				break;

			case s_down:
				while (++index < sampleCount
						&& !strokeData.isFlagged(index))
					;
				break;
			}
		}
	}
}
