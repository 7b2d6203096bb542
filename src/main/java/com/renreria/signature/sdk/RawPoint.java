package com.renreria.signature.sdk;

/**
 * One captured sample as the signature hands it out: position, pressure and time as stored, tilt and
 * orientation in radians, and the speed and acceleration worked out from the sample before it.
 */
public class RawPoint {
    private final int x;
    private final int y;
    private final int pressure;
    private final int time;
    private final float tilt;
    private final float orientation;
    private final float speed;
    private final float acceleration;

    public RawPoint(int x, int y, int pressure, int time, float tilt, float orientation, float speed,
            float acceleration) {
        this.x = x;
        this.y = y;
        this.pressure = pressure;
        this.time = time;
        this.tilt = tilt;
        this.orientation = orientation;
        this.speed = speed;
        this.acceleration = acceleration;
    }

    // Distance over elapsed time; 0 when no time has passed.
    public static float getSpeed(int prevX, int prevY, int x, int y, int prevTime, int time) {
        int elapsed = time - prevTime;
        return elapsed == 0 ? 0.0f : (float) (Math.hypot(x - prevX, y - prevY) / elapsed);
    }

    // Change of speed over elapsed time; 0 when no time has passed.
    public static float getAcceleration(float prevSpeed, float speed, int prevTime, int time) {
        int elapsed = time - prevTime;
        return elapsed == 0 ? 0.0f : (speed - prevSpeed) / elapsed;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getPressure() {
        return pressure;
    }

    public int getTime() {
        return time;
    }

    public float getTilt() {
        return tilt;
    }

    public float getOrientation() {
        return orientation;
    }

    public float getSpeed() {
        return speed;
    }

    public float getAcceleration() {
        return acceleration;
    }
}
