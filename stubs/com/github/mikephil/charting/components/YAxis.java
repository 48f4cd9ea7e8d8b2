// Replacement for MPAndroidChart's YAxis (2.x API; the library is not served): the value range
// (set by the caller, or taken from the data) and the step of its grid lines and labels.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    private float mCustomMax = Float.NaN;
    private float mCustomMin = Float.NaN;
    private float mGranularity = 0f;

    public void setAxisMaxValue(float max) {
        mCustomMax = max;
    }

    public void setAxisMinValue(float min) {
        mCustomMin = min;
    }

    /** The smallest step between two labels. */
    public void setGranularity(float granularity) {
        mGranularity = granularity;
    }

    /** NaN when not set. */
    public float getAxisMaxValue() {
        return mCustomMax;
    }

    /** NaN when not set. */
    public float getAxisMinValue() {
        return mCustomMin;
    }

    public float getGranularity() {
        return mGranularity;
    }
}
