package com.valnevel.geom;

/**
 * Mutable size. equals and hashCode both use only width and height, so equal sizes always hash
 * alike.
 */
public class Size {

	public int width;
	public int height;
	
	public Size() {
		this(0, 0);
	}
	public Size(int width, int height) {
		this.width = width;
		this.height = height;
	}
	
    /**
     * Compares two sizes at equality
     * @param obj  the reference object with which to compare.
     * @return true when sizes are equal
     */
    public boolean equals(Object obj) {
    	boolean result = false;
        if (obj instanceof Size) {
            Size rect2 = (Size) obj;
            result = (width == rect2.width) && (height == rect2.height); 
        }
        return result;
    }
    
    public int hashCode() {
    	// Cantor pairing function of width and height
        int n = width + height;
        // Example: width 2 and height 3 give n = 5, so 15 + 2 = 17. Large values wrap in int
        // arithmetic.
        return (n * (n+1) / 2) + width;
    }
	
    public String toString() {
    	return this.getClass().getName() + "[width=" + width + ",height=" + height + "]";
    }
}
