/*
 * An ImageView that clips its drawing to a path with both top corners rounded by a 6 dp radius;
 * the path is rebuilt from the current size on every draw.
 */
package com.miverex.mood.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn with its two top corners rounded (the bottom corners stay square).
 */
public class TopRoundImageView extends ImageView {
    private final float radius;
    private final Path path = new Path();
    private final RectF rect = new RectF();

    public TopRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 6 dp converted to pixels, for example 18 px at density 3.
        radius = 6 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        rect.set(0, 0, getWidth(), getHeight());
        // The eight values are x/y radius pairs for top-left, top-right, bottom-right and
        // bottom-left; the last two pairs are zero.
        path.addRoundRect(rect, new float[]{radius, radius, radius, radius, 0, 0, 0, 0}, Path.Direction.CW);
        // Saving and restoring around the clip keeps it from affecting anything drawn on the
        // canvas after this view.
        int save = canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
