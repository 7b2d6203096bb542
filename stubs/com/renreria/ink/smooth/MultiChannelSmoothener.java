// Stand-in for the vendor ink SDK's smoothener (the SDK's filter is not to be had here): points pass
// through unsmoothed.
package com.renreria.ink.smooth;

import java.nio.FloatBuffer;

public class MultiChannelSmoothener {

    public MultiChannelSmoothener(int channels) {
    }

    public void enableChannel(int channel) {
    }

    public void reset() {
    }

    public SmoothingResult smooth(FloatBuffer points, int size, boolean finish) {
        return new SmoothingResult(points, size);
    }

    public static final class SmoothingResult {
        private final FloatBuffer points;
        private final int size;

        SmoothingResult(FloatBuffer points, int size) {
            this.points = points;
            this.size = size;
        }

        public FloatBuffer getSmoothedPoints() {
            return points;
        }

        public int getSize() {
            return size;
        }
    }
}
