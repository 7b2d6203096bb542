/*
 * Five-value integer stream, encoded as i32v, holding flags, size, resolution, unit and axis at
 * indexes 0 to 4. The setters call add at an index rather than set, and setAll calls them in index
 * order 0 to 4, which on a fresh header puts each value at its own index.
 */
package com.valnevel.stroke.packet;

import com.valnevel.codec.StreamId;
import com.valnevel.codec.stream.Int32ArrayStream;

public class ResolutionHeader extends Int32ArrayStream {

	public ResolutionHeader(StreamId streamId) {
		super(streamId, Encoding2.Encoding_i32v);
	}
	public int getFlags() {return values.get(0).intValue();}
	public void setFlags(int flags) {values.add(0, flags);}
	public void setAll(int flags, int size,int resolution, int unit, int axis) {
		setFlags(flags);
		setSize(size);
		setResolution(resolution);
		setUnit(unit);
		setAxis(axis);
	}
	
	public int getSize() {return values.get(1).intValue();}
	public void setSize(int size) {values.add(1,size);}
	
	public int getResolution() {return values.get(2).intValue();}
	public void setResolution(int res) {values.add(2,res);}
	
	public int getUnit() {return values.get(3).intValue();}
	public void setUnit(int u) {values.add(3,u);}
	
	public int getAxis() {return values.get(4).intValue();}
	public void setAxis(int axis) {values.add(4,axis);}
	
}
