// Replacement for hedgehog's RatingBar (not served): a row of five star views, drawn in onDraw and
// filled up to the rating (a fraction fills part of a star). Layout attributes are not read. Once
// an OnRatingChangeListener is set, clicking a star sets the rating to that star's number and
// tells the listener; without a listener the bar only shows its rating.
package com.hedgehog.ratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class RatingBar extends LinearLayout {

    public interface OnRatingChangeListener {
        void onRatingChange(float RatingCount);
    }

    private static final int STAR_COUNT = 5;

    private float mStar = 0f;
    private OnRatingChangeListener mListener;

    public RatingBar(Context context) {
        this(context, null);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        float density = context.getResources().getDisplayMetrics().density;
        int size = (int) (18 * density);
        int padding = (int) (4 * density);
        for (int i = 0; i < STAR_COUNT; i++) {
            final int number = i + 1;
            StarView star = new StarView(context);
            LayoutParams lp = new LayoutParams(size, size);
            if (i > 0) {
                lp.leftMargin = padding;
            }
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        setStar(number);
                        mListener.onRatingChange(number);
                    }
                }
            });
            addView(star, lp);
        }
    }

    public void setStar(float starCount) {
        mStar = Math.max(0f, Math.min(STAR_COUNT, starCount));
        for (int i = 0; i < STAR_COUNT; i++) {
            getChildAt(i).invalidate();
        }
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        mListener = listener;
    }

    /** One star, filled by the part of the rating that falls on it. */
    private class StarView extends View {

        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();

        StarView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth();
            float h = getHeight();
            float outer = Math.min(w, h) / 2f;
            float inner = outer * 0.4f;
            mPath.reset();
            for (int k = 0; k < 10; k++) {
                float r = k % 2 == 0 ? outer : inner;
                double angle = Math.toRadians(-90 + k * 36);
                float x = w / 2f + (float) (r * Math.cos(angle));
                float y = h / 2f + (float) (r * Math.sin(angle));
                if (k == 0) {
                    mPath.moveTo(x, y);
                } else {
                    mPath.lineTo(x, y);
                }
            }
            mPath.close();

            mPaint.setColor(Color.rgb(221, 221, 221));
            canvas.drawPath(mPath, mPaint);
            float fill = Math.max(0f, Math.min(1f, mStar - indexOfChild(this)));
            if (fill > 0f) {
                canvas.save();
                canvas.clipRect(0, 0, w * fill, h);
                mPaint.setColor(Color.rgb(255, 180, 0));
                canvas.drawPath(mPath, mPaint);
                canvas.restore();
            }
        }
    }
}
