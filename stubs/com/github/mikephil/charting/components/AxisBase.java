// Replacement for MPAndroidChart's AxisBase (the library is not served): the look of an axis
// that LineChart draws (labels, axis line, grid lines).
package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * Keeps only an axis's text, grid and axis-line colours and whether the grid lines and axis line
 * are drawn; unlike MPAndroidChart's AxisBase, which extends ComponentBase, it has no enabled
 * flag, text size or offsets.
 */
public abstract class AxisBase {

    private int mTextColor = Color.BLACK;
    private int mGridColor = Color.GRAY;
    private int mAxisLineColor = Color.GRAY;
    private boolean mDrawGridLines = true;
    private boolean mDrawAxisLine = true;

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public int getGridColor() {
        return mGridColor;
    }

    public void setAxisLineColor(int color) {
        mAxisLineColor = color;
    }

    public int getAxisLineColor() {
        return mAxisLineColor;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return mDrawAxisLine;
    }
}
