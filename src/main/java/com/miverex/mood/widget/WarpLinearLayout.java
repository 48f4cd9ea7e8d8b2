package com.miverex.mood.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Lays its children out left to right and starts a new row when the next child would not fit;
 * the same wrapping as FlowLayout.
 */
public class WarpLinearLayout extends FlowLayout {

    public WarpLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
