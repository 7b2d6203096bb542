// Stand-in for the vendor ink SDK's pressure path builder (see PathBuilder): the width grows from the
// configured minimum to the maximum with the normalised pressure, along a sigmoid.
package com.renreria.ink.path;

public class PressurePathBuilder extends PathBuilder {
    private float minPressure = 0;
    private float maxPressure = 1;
    private float minWidth = 1;
    private float maxWidth = 1;

    public void setNormalizationConfig(float min, float max) {
        this.minPressure = min;
        this.maxPressure = max;
    }

    public void setPropertyConfig(PropertyName name, float minValue, float maxValue, float initialValue,
            float finalValue, PropertyFunction function, float parameter, boolean flip) {
        this.minWidth = minValue;
        this.maxWidth = maxValue;
    }

    @Override
    protected float widthFor(float pressure) {
        float span = maxPressure - minPressure;
        float t = span == 0 ? 1 : Math.max(0, Math.min(1, (pressure - minPressure) / span));
        float sigmoid = (float) (1 / (1 + Math.exp(-10 * (t - 0.5))));
        return minWidth + (maxWidth - minWidth) * sigmoid;
    }
}
