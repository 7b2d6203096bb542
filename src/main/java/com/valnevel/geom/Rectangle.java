package com.valnevel.geom;

/**
 * Mutable rectangle. PenDataView stores the maximum x and y in width and height when it computes
 * sample bounds, so these fields are not always extents.
 */
public class Rectangle {

	public int x;
	public int y;
	public int width;
	public int height;
	
	public Rectangle() {
		this(0, 0, 0, 0);
	}
	public Rectangle(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
	
    /**
     * Compares two rectangles at equality
     * @param obj  the reference object with which to compare.
     * @return true when rectangles are equal
     */
    public boolean equals(Object obj) {
    	boolean result = false;
        if (obj instanceof Rectangle) {
            Rectangle rect2 = (Rectangle) obj;
            result = (x == rect2.x) && (y == rect2.y)
            	&& (width == rect2.width) && (height == rect2.height); 
        } else {
        	// Objects that are not a Rectangle compare by identity.
        	result = super.equals(obj);
        }
        return result;
    }
	
    public int hashCode() {
        int result = x;
        result = 31 * result + y;
        result = 31 * result + width;
        result = 31 * result + height;
        return result;
    }
	
    public String toString() {
    	return this.getClass().getName() + "[x=" + x + ",y=" + y + ",width=" + width + ",height=" + height + "]";
    }
}
