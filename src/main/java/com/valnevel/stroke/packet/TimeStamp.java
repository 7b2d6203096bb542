/*
 * Holds seconds and a minute offset from UTC, written as a varint and an int; read takes the
 * offset only when the seconds are nonzero and exactly two bytes remain.
 */
package com.valnevel.stroke.packet;

import com.valnevel.codec.ByteOutput;
import com.valnevel.codec.ByteReader;
import com.valnevel.codec.StreamId;
import com.valnevel.codec.stream.StreamObject;

public class TimeStamp extends StreamObject {

	long timestamp;
	int offsetMinutes;
	
	public TimeStamp(StreamId streamId) {
		super(streamId);
	}

	public void setTimeAndOffset(long when,int minutesFromUTC) {
		timestamp = when;
		offsetMinutes = minutesFromUTC;
	}
	
	@Override
	public void write(ByteOutput output) {
		output.writeVarint(timestamp);
		output.writeInt(offsetMinutes);
	}

	@Override
	public void read(ByteReader reader) {
		timestamp = reader.readVarLong();
		if (timestamp != 0) {
			if (reader.remaining() == 2) {	// sanity check
				// Casting the unsigned 16-bit value to short restores negative offsets, e.g. 65476
				// reads as -60.
				offsetMinutes = (short) reader.readUInt16();
			}
		}
	}
}
