package com.valnevel.capture;

/**
 * One sample of the pen as captured: position in pixels, pressure from 0 to 1, tilt and orientation
 * in radians, the time in milliseconds, and whether the pen touched the pad.
 */
public class StrokeData {
    private final float x;
    private final float y;
    private final float pressure;
    private final float tilt;
    private final float orientation;
    private final long time;
    private final boolean penDown;

    public StrokeData(float x, float y, float pressure, float tilt, float orientation, long time, boolean penDown) {
        this.x = x;
        this.y = y;
        this.pressure = pressure;
        this.tilt = tilt;
        this.orientation = orientation;
        this.time = time;
        this.penDown = penDown;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getPressure() {
        return pressure;
    }

    public float getTilt() {
        return tilt;
    }

    public float getOrientation() {
        return orientation;
    }

    public long getTime() {
        return time;
    }

    public boolean isPenDown() {
        return penDown;
    }
}
