/*
 * Four-value integer stream holding left, top, right and bottom at indexes 0 to 3; setAll calls
 * the setters in index order 0, 1, 2, 3.
 */
package com.valnevel.stroke.packet;

import com.valnevel.codec.StreamId;
import com.valnevel.codec.stream.Int32ArrayStream;

public class ActiveExtent extends Int32ArrayStream {

	public ActiveExtent(StreamId streamId) {
		super(streamId);
	}
	
	public int getLeft() {return getValue(0);}
	public void setLeft(int x) {insert(0, x);}
	public void setAll(int left,int right,int top,int bottom) {
		setLeft(left);
		setTop(top);
		setRight(right);
		setBottom(bottom);
	}
	
	public int getTop() {return getValue(1);}
	public int getRight() {return getValue(2);}
	
	public void setTop(int y) {insert(1, y);}
	public int getBottom() {return getValue(3);}
	
	public void setRight(int x) {insert(2, x);}
	public void setBottom(int y) {insert(3, y);}
	
}
