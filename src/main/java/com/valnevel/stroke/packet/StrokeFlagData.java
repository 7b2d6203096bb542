package com.valnevel.stroke.packet;

import com.valnevel.codec.StreamId;
import com.valnevel.codec.stream.Int32ArrayStream;

public class StrokeFlagData extends Int32ArrayStream{

	public StrokeFlagData(StreamId streamId) {
		super(streamId, Int32ArrayStream.Encoding2.Encoding_delta);
	}

	/**
	 * Bit 0 is the pen flag, so a stroke id of 3 with the pen down stores 7.
	 */
	public void addFlagged(boolean pen,int strokeId) {
		// bit 0 holds the pen flag, the stroke id sits above it
		int val = strokeId << 1;
		if (pen) {
			val |= 0x01;
		}
		addValue(val);
	}
	
	public boolean isFlagged(int index) {
		return (values.get(index).intValue() & 0x01) != 0;
	}
	
	/**
	 * The right shift drops only the flag bit, so 7 reads back as 3.
	 */
	@Override
	public int getValue(int index) {
		int val =  super.getValue(index);
		// Drop the flag bit
		return val >> 1;
	}
}
