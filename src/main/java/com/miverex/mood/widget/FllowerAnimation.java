/*
 * Animates a fixed number of copies of one drawable falling along random cubic curves.
 * startAnimation posts its work so the paths are built once the view has a size, then runs a
 * linear 0-to-1 animator whose value, kept in fraction, drives each redraw. onDraw maps that
 * shared fraction to a position along each flower's own path. When the animator ends, the view
 * removes itself from its parent if that parent is a ViewGroup.
 */
package com.miverex.mood.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import java.util.Random;

/**
 * Falling-flower animation: a few copies of one drawable drift down the view along random
 * curves, each starting a little after the one before. When they have all fallen the view takes
 * itself out of its parent.
 */
public class FllowerAnimation extends View {
    private static final int FLOWER_COUNT = 8;
    private static final long DURATION = 3000;
    /** Share of the run by which each flower starts later than the one before. */
    private static final float DELAY_STEP = 0.05f;

    private final Drawable drawable;
    private final Random random = new Random();
    private final PathMeasure[] paths = new PathMeasure[FLOWER_COUNT];
    private final float[] point = new float[2];
    private float fraction;

    public FllowerAnimation(Context context, int resId) {
        super(context);
        drawable = context.getResources().getDrawable(resId);
    }

    public void startAnimation() {
        // Posted so it runs after layout; built straight away, the paths could use a width and
        // height of zero.
        post(new Runnable() {
            @Override
            public void run() {
                buildPaths();
                ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
                animator.setDuration(DURATION);
                animator.setInterpolator(new LinearInterpolator());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Only the value is kept here; the flower positions are worked out in
                        // onDraw.
                        fraction = (Float) animation.getAnimatedValue();
                        invalidate();
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (getParent() instanceof ViewGroup) {
                            ((ViewGroup) getParent()).removeView(FllowerAnimation.this);
                        }
                    }
                });
                animator.start();
            }
        });
    }

    /** One cubic curve per flower from above the top edge to below the bottom edge. */
    private void buildPaths() {
        // At least 1 because Random.nextInt throws for a bound of zero.
        int width = Math.max(getWidth(), 1);
        int height = getHeight();
        int size = flowerSize();
        for (int i = 0; i < FLOWER_COUNT; i++) {
            Path path = new Path();
            // Starts one flower size above the top and ends one below the bottom, so each flower
            // enters and leaves fully out of sight.
            path.moveTo(random.nextInt(width), -size);
            path.cubicTo(random.nextInt(width), height / 3f,
                    random.nextInt(width), height * 2 / 3f,
                    random.nextInt(width), height + size);
            paths[i] = new PathMeasure(path, false);
        }
    }

    private int flowerSize() {
        int size = drawable.getIntrinsicWidth();
        return size > 0 ? size : (int) (24 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int half = flowerSize() / 2;
        // Each flower runs for what is left after the last one's delay: 1 - 0.05 × 7 = 0.65, so
        // over 3000 ms each falls for 1950 ms, starting 150 ms after the one before.
        float span = 1f - DELAY_STEP * (FLOWER_COUNT - 1);
        for (int i = 0; i < FLOWER_COUNT; i++) {
            if (paths[i] == null) {
                continue;
            }
            // Flower i's own progress: at fraction 0.5, flower 2 has t = (0.5 - 0.1) / 0.65 ≈
            // 0.62; the last flower reaches t = 1 exactly at fraction 1.
            float t = (fraction - DELAY_STEP * i) / span;
            if (t <= 0 || t > 1) {
                continue;
            }
            paths[i].getPosTan(paths[i].getLength() * t, point, null);
            // The one drawable is shared, so its bounds and alpha are set again before each flower
            // is drawn.
            drawable.setBounds((int) point[0] - half, (int) point[1] - half,
                    (int) point[0] + half, (int) point[1] + half);
            // Fades from fully opaque at the start of the fall to 127 at the end.
            drawable.setAlpha((int) (255 * (1 - t * 0.5f)));
            drawable.draw(canvas);
        }
    }
}
