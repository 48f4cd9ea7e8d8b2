// Replacement for MPAndroidChart's ILineDataSet (the library is not served): what LineChart reads
// from a data set to draw it.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface ILineDataSet {

    int getEntryCount();

    Entry getEntryForIndex(int index);

    int getColor();

    float getLineWidth();

    float getCircleRadius();

    float getCircleHoleRadius();

    /** Colour of the circle of the entry at this index (the colours repeat). */
    int getCircleColor(int index);

    boolean isDrawValuesEnabled();

    /** Icons drawn above the entries, one per entry (null: none); null when not set. */
    List<Drawable> getDrawableList();
}
