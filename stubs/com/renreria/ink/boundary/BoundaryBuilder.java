// Stand-in for the vendor ink SDK's boundary builder (the SDK, with its native engine, is not to be had
// here). Each path (points of x, y, width) is outlined as round caps at its points joined by quadrilaterals
// of the local width.
package com.renreria.ink.boundary;

import android.graphics.Path;

import java.nio.FloatBuffer;

public class BoundaryBuilder {
    private final Path outline = new Path();

    public void addPath(FloatBuffer points, int size, int stride) {
        float px = 0, py = 0, pr = 0;
        for (int i = 0; i + 2 < size; i += stride) {
            float x = points.get(i);
            float y = points.get(i + 1);
            float r = points.get(i + 2) / 2;
            outline.addCircle(x, y, r, Path.Direction.CW);
            if (i > 0) {
                double length = Math.hypot(x - px, y - py);
                if (length > 0) {
                    float nx = (float) (-(y - py) / length);
                    float ny = (float) ((x - px) / length);
                    Path segment = new Path();
                    segment.moveTo(px + nx * pr, py + ny * pr);
                    segment.lineTo(x + nx * r, y + ny * r);
                    segment.lineTo(x - nx * r, y - ny * r);
                    segment.lineTo(px - nx * pr, py - ny * pr);
                    segment.close();
                    outline.addPath(segment);
                }
            }
            px = x;
            py = y;
            pr = r;
        }
    }

    public Boundary getBoundary() {
        return new Boundary(outline);
    }

    public static final class Boundary {
        private final Path path;

        Boundary(Path path) {
            this.path = path;
        }

        public Path createPath() {
            return new Path(path);
        }
    }
}
