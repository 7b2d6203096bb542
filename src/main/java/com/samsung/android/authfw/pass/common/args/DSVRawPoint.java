/*
 * Holds one immutable sample of pen input: integer position, pressure and time plus float tilt,
 * orientation, speed and acceleration. A point comes either from newBuilder(...).build() or from
 * fromJson, and both paths run validate() before the object is returned. validate() rejects only a
 * point whose eight values are all zero. toJson and toString turn a point back into text, so a
 * parsed or built point can be sent on as JSON through the shared Gson in JsonHelper.
 */
package com.samsung.android.authfw.pass.common.args;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.common.base.Preconditions;

import java.io.Serializable;

public class DSVRawPoint implements Arguments, Serializable {

    /**
     * All eight fields are final and have no setters, so a point never changes after it is built
     * or parsed.
     */
    private final int x;
    private final int y;
    private final int pressure;
    private final int time;
    private final float tilt;
    private final float orientation;
    private final float speed;
    private final float acceleration;

    /**
     * Private, so the only way in is Builder.build(); each value is copied from the builder
     * through its package-level static accessors.
     */
    private DSVRawPoint(Builder builder) {
        this.x = Builder.getX(builder);
        this.y = Builder.getY(builder);
        this.pressure = Builder.getPressure(builder);
        this.time = Builder.getTime(builder);
        this.tilt = Builder.getTilt(builder);
        this.orientation = Builder.getOrientation(builder);
        this.speed = Builder.getSpeed(builder);
        this.acceleration = Builder.getAcceleration(builder);
    }

    public static DSVRawPoint fromJson(String json) {
        DSVRawPoint data;
        try {
            // Gson fills the final fields by reflection and does not run the private constructor,
            // which is why validate() must be called by hand further down.
            data = JsonHelper.fromJson(json, DSVRawPoint.class);
        } catch (JsonSyntaxException e) {
            // Each Gson or null failure is rethrown as IllegalArgumentException with the original
            // kept as cause, so callers need to catch only one type.
            throw new IllegalArgumentException(e);
        } catch (NullPointerException e) {
            throw new IllegalArgumentException(e);
        } catch (ClassCastException e) {
            throw new IllegalArgumentException(e);
        } catch (JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        data.validate();

        return data;
    }

    public static Builder newBuilder(int x, int y, int pressure, int time, float tilt, float orientation, float speed, float acceleration) {
        return new Builder(x, y, pressure, time, tilt, orientation, speed, acceleration);
    }

    public float getAcceleration() {
        return this.acceleration;
    }

    public float getOrientation() {
        return this.orientation;
    }

    public int getPressure() {
        return this.pressure;
    }

    public float getSpeed() {
        return this.speed;
    }

    public float getTilt() {
        return this.tilt;
    }

    public int getTime() {
        return this.time;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    @Override
    public String toJson() {
        return JsonHelper.getGson().toJson(this);
    }

    @Override
    public String toString() {
        // Unlike toJson, this output ends with a newline, so several points printed one after
        // another each take their own line.
        return ("DSVRawPoint{" +
                "x = " + this.x + ", " +
                "y = " + this.y + ", " +
                "pressure = " + this.pressure + ", " +
                "time = " + this.time + ", " +
                "tilt = " + this.tilt + ", " +
                "orientation = " + this.orientation + ", " +
                "speed = " + this.speed + ", " +
                "acceleration = " + this.acceleration + "}\n");
    }

    @Override
    public void validate() {
        boolean allEmpty = false;

        // The floats are compared with 0, so -0.0 counts as zero but NaN does not. Example: x=0,
        // y=0, pressure=0, time=5, and every float 0 passes; with time also 0 the check below
        // throws IllegalArgumentException.
        if (this.x == 0
                && this.y == 0
                && this.pressure == 0
                && this.time == 0
                && this.tilt == 0
                && this.orientation == 0
                && this.speed == 0
                && this.acceleration == 0) {
            allEmpty = true;
        }

        // Fails only when every value is zero
        Preconditions.checkArgument(!allEmpty, "DSVRawPoint is invalid : all data is empty");
    }

    /**
     * Takes all eight values in newBuilder and has no setters, so a builder is effectively a
     * frozen set of arguments waiting for build().
     */
    public static final class Builder implements Arguments.Builder {
        private final int x;
        private final int y;
        private final int pressure;
        private final int time;
        private final float tilt;
        private final float orientation;
        private final float speed;
        private final float acceleration;

        private Builder(int x, int y, int pressure, int time, float tilt, float orientation, float speed, float acceleration) {
            this.x = x;
            this.y = y;
            this.pressure = pressure;
            this.time = time;
            this.tilt = tilt;
            this.orientation = orientation;
            this.speed = speed;
            this.acceleration = acceleration;
        }

        static int getX(Builder builder) {
            return builder.x;
        }

        static int getY(Builder builder) {
            return builder.y;
        }

        static int getPressure(Builder builder) {
            return builder.pressure;
        }

        static int getTime(Builder builder) {
            return builder.time;
        }

        static float getTilt(Builder builder) {
            return builder.tilt;
        }

        static float getOrientation(Builder builder) {
            return builder.orientation;
        }

        static float getSpeed(Builder builder) {
            return builder.speed;
        }

        static float getAcceleration(Builder builder) {
            return builder.acceleration;
        }


        @Override
        public DSVRawPoint build() {
            // Validation runs after construction, so an all-zero builder yields an exception here
            // rather than an invalid point.
            DSVRawPoint data = new DSVRawPoint(this);
            data.validate();
            return data;
        }
    }
}
