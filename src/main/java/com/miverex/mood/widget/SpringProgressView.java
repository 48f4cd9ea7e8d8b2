/*
 * A custom View that draws a pill-shaped grey track with a green bar over it whose width follows
 * currentCount. setCurrentCount clamps the value and asks for a redraw, and onDraw works out the
 * bar from the view's current size on every draw.
 */
package com.miverex.mood.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal progress bar: a rounded grey track filled from the left for currentCount out of
 * 100 (the callers pass a percentage).
 */
public class SpringProgressView extends View {
    private static final float MAX_COUNT = 100f;
    private float currentCount;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SpringProgressView(Context context) {
        this(context, null);
    }

    public SpringProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(0xFFE5E5E5);
        barPaint.setColor(0xFF4FC3A1);
    }

    public void setCurrentCount(float currentCount) {
        // Clamped to 0..100 so the bar never overflows the track; for example, 130 becomes 100 and
        // -5 becomes 0.
        this.currentCount = Math.max(0, Math.min(currentCount, MAX_COUNT));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        float radius = height / 2;
        rect.set(0, 0, width, height);
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        float filled = width * currentCount / MAX_COUNT;
        if (filled > 0) {
            // The bar is kept at least as wide as it is tall, so its rounded ends still form a
            // full circle. For example, 3% of a 300 px view is 9 px, which is drawn as a 20 px
            // circle when the view is 20 px high.
            rect.set(0, 0, Math.max(filled, height), height);
            canvas.drawRoundRect(rect, radius, radius, barPaint);
        }
    }
}
