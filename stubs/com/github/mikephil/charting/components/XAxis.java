// Replacement for MPAndroidChart's XAxis (2.x API; the library is not served). LineChart draws
// its labels below the chart, one every (labelsToSkip + 1) x values. The position and the space
// between labels are only kept.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    private XAxisPosition mPosition = XAxisPosition.BOTTOM;
    private int mLabelsToSkip = 0;
    private int mSpaceBetweenLabels = 4;

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }

    public void setLabelsToSkip(int count) {
        mLabelsToSkip = count < 0 ? 0 : count;
    }

    public int getLabelsToSkip() {
        return mLabelsToSkip;
    }

    public void setSpaceBetweenLabels(int characters) {
        mSpaceBetweenLabels = characters;
    }
}
