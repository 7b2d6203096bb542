// Stand-in for the vendor ink SDK's path builder (the SDK, with its native path engine, is not to be had
// here). A path is a run of points of stride floats: x, y and the stroke width at that point. Each added
// point becomes one path part; parts are kept as they are handed back through addPathPart.
package com.renreria.ink.path;

import java.nio.FloatBuffer;

public abstract class PathBuilder {
    public enum PropertyName {
        Width
    }

    public enum PropertyFunction {
        Sigmoid
    }

    protected static final int STRIDE = 3;

    private FloatBuffer path = FloatBuffer.allocate(STRIDE * 64);
    private FloatBuffer part = FloatBuffer.allocate(STRIDE);
    private int partSize;
    private boolean finished;
    private boolean ending;
    private float lastX = Float.NaN;
    private float lastY = Float.NaN;
    private float movementThreshold;

    public void setMovementThreshold(float threshold) {
        this.movementThreshold = threshold;
    }

    public int getStride() {
        return STRIDE;
    }

    // the width at a point; value is the pressure (or what stands for it) of that point
    protected abstract float widthFor(float value);

    public FloatBuffer addPoint(PathUtils.Phase phase, double px, double py, float value) {
        float x = (float) px;
        float y = (float) py;
        if (phase == PathUtils.Phase.BEGIN) {
            path.clear();
            finished = false;
            lastX = Float.NaN;
            lastY = Float.NaN;
        }
        ending = phase == PathUtils.Phase.END;
        part.clear();
        partSize = 0;
        boolean moved = Float.isNaN(lastX) || Math.hypot(x - lastX, y - lastY) >= movementThreshold;
        if (moved || ending) {
            part.put(x).put(y).put(widthFor(value));
            partSize = STRIDE;
            lastX = x;
            lastY = y;
        }
        part.flip();
        return part;
    }

    public int getPathPartSize() {
        return partSize;
    }

    public void addPathPart(FloatBuffer points, int size) {
        if (path.remaining() < size) {
            FloatBuffer larger = FloatBuffer.allocate((path.capacity() + size) * 2);
            path.flip();
            larger.put(path);
            path = larger;
        }
        for (int i = 0; i < size; i++) {
            path.put(points.get(i));
        }
        finished = ending;
    }

    public boolean hasFinished() {
        return finished;
    }

    public FloatBuffer getPathBuffer() {
        FloatBuffer copy = path.duplicate();
        copy.flip();
        return copy;
    }

    public int getPathSize() {
        return path.position();
    }
}
