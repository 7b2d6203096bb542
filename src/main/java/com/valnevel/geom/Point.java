package com.valnevel.geom;

public class Point {

	public int x;
	public int y;
	
	public Point() {
		this(0, 0);
	}
	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}
	
	/**
	 * Returns the int coordinate widened to double.
	 */
	public double getX() {
		return x;
	}
	public double getY() {
		return y;
	}
	
    /**
     * Compares two points at equality
     * @param obj  the reference object with which to compare.
     * @return true when points are equal
     */
    public boolean equals(Object obj) {
        if (obj instanceof Point) {
            Point p2 = (Point) obj;
            return (x == p2.x) && (y == p2.y);
        }
        // Any object that is not a Point falls back to Object.equals, which compares identity.
        return super.equals(obj);
    }
	
    public int hashCode() {
        return 31 * x + y;
    }
	
    public String toString() {
    	return this.getClass().getName() + "[x=" + x + ",y=" + y + "]";
    }
}
