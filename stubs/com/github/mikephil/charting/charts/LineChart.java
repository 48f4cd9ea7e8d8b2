// Replacement for MPAndroidChart's LineChart (2.x API; the library is not served). A ViewGroup,
// as the library's charts are, that draws its LineData in onDraw: the lines take their value
// range from the left axis (its min/max when set, else the data's range plus 10% space); both
// y axes draw grid lines, axis line and labels in their colours; the x labels are the LineData's
// x values, one every (labelsToSkip + 1); each data set is a line in its colour with a circle per
// entry (with its value if drawValues is on, and its icon when a drawable list is given).
// setVisibleXRange x units show at a time; moveViewToX and dragging move that window.
// animateX draws at once (no animation). The description, borders, grid background, scaling,
// pinch zoom and legend setters only keep their value.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's LineChart, both y ranges come from every data set, and every line and
 * circle is placed against the left axis's range, whatever axis a set depends on.
 */
public class LineChart extends ViewGroup {

    private static final String NO_DATA_TEXT = "No chart data available.";

    private LineData mData;
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();

    private String mDescription = "Description";
    private String mNoDataTextDescription;
    private boolean mDrawBorders = false;
    private boolean mDrawGridBackground = true;
    private int mGridBackgroundColor = Color.rgb(240, 240, 240);
    private boolean mTouchEnabled = true;
    private boolean mDragEnabled = true;
    private boolean mScaleEnabled = true;
    private boolean mPinchZoom = false;

    /** How many x units show at once; NaN shows them all. */
    private float mVisibleXRange = Float.NaN;
    /** The x index at the left edge of the drawing area. */
    private float mViewX = 0f;
    private float mLastTouchX;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mContent = new RectF();
    private final DecimalFormat mValueFormat = new DecimalFormat("0.0");
    private final float mDensity;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
    }

    /** wrap_content takes the full width and a fixed 200dp height, as a chart has no size of its own. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (200 * mDensity), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // no child views
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public LineData getLineData() {
        return mData;
    }

    public void setData(LineData data) {
        mData = data;
        mViewX = 0f;
        invalidate();
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setNoDataTextDescription(String text) {
        mNoDataTextDescription = text;
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        mGridBackgroundColor = color;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    /** Shows maxXRange x units at a time (this chart does not scale, so minXRange is not used). */
    public void setVisibleXRange(float minXRange, float maxXRange) {
        setVisibleXRangeMaximum(maxXRange);
    }

    public void setVisibleXRangeMaximum(float maxXRange) {
        mVisibleXRange = maxXRange;
        mViewX = clampViewX(mViewX);
        invalidate();
    }

    /** Puts this x index at the left edge, as far as the data reaches. */
    public void moveViewToX(float xIndex) {
        mViewX = clampViewX(xIndex);
        invalidate();
    }

    /** Draws the data at once: this chart does not animate. */
    public void animateX(int durationMillis) {
        invalidate();
    }

    private float deltaX() {
        if (mData == null) {
            return 1f;
        }
        return Math.max(1f, mData.getXValCount() - 1);
    }

    private float visibleSpan() {
        float delta = deltaX();
        if (Float.isNaN(mVisibleXRange) || mVisibleXRange <= 0f || mVisibleXRange > delta) {
            return delta;
        }
        return mVisibleXRange;
    }

    private float clampViewX(float x) {
        return Math.max(0f, Math.min(x, deltaX() - visibleSpan()));
    }

    /** {min, max} of an axis: its own values when set, else the data's range with 10% space. */
    private float[] range(YAxis axis) {
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (ILineDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                float v = set.getEntryForIndex(i).getVal();
                min = Math.min(min, v);
                max = Math.max(max, v);
            }
        }
        if (min > max) {
            min = 0f;
            max = 1f;
        }
        float space = (max - min) * 0.1f;
        if (space == 0f) {
            space = 1f;
        }
        float lo = Float.isNaN(axis.getAxisMinValue()) ? min - space : axis.getAxisMinValue();
        float hi = Float.isNaN(axis.getAxisMaxValue()) ? max + space : axis.getAxisMaxValue();
        if (hi <= lo) {
            hi = lo + 1f;
        }
        return new float[]{lo, hi};
    }

    /** About six labels, rounded to one significant digit, never closer than the granularity. */
    private float labelStep(YAxis axis, float[] range) {
        float raw = (range[1] - range[0]) / 6f;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        float step = (float) (Math.round(raw / magnitude) * magnitude);
        if (step <= 0f) {
            step = raw;
        }
        return Math.max(step, axis.getGranularity());
    }

    private List<Float> labelValues(float[] range, float step) {
        List<Float> values = new ArrayList<Float>();
        float first = (float) Math.ceil(range[0] / step) * step;
        int count = (int) Math.floor((range[1] - first) / step + 1e-4) + 1;
        for (int i = 0; i < count; i++) {
            values.add(first + i * step);
        }
        return values;
    }

    private String formatLabel(float value, float step) {
        if (step == Math.floor(step)) {
            return String.valueOf(Math.round(value));
        }
        return new DecimalFormat("0.##").format(value);
    }

    private float labelsWidth(List<Float> values, float step) {
        float width = 0f;
        for (Float v : values) {
            width = Math.max(width, mPaint.measureText(formatLabel(v, step)));
        }
        return width;
    }

    private float xPixel(float xIndex) {
        return mContent.left + (xIndex - mViewX) / visibleSpan() * mContent.width();
    }

    private float yPixel(float value, float[] range) {
        return mContent.bottom - (value - range[0]) / (range[1] - range[0]) * mContent.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float d = mDensity;
        float pad = 5 * d;
        mPaint.setTextSize(10 * d);
        mPaint.setStyle(Paint.Style.FILL);

        if (mData == null) {
            mPaint.setColor(Color.rgb(247, 189, 51));
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(NO_DATA_TEXT, getWidth() / 2f, getHeight() / 2f, mPaint);
            if (mNoDataTextDescription != null) {
                canvas.drawText(mNoDataTextDescription, getWidth() / 2f,
                        getHeight() / 2f + mPaint.getTextSize() * 1.5f, mPaint);
            }
            return;
        }

        float[] leftRange = range(mAxisLeft);
        float[] rightRange = range(mAxisRight);
        float leftStep = labelStep(mAxisLeft, leftRange);
        float rightStep = labelStep(mAxisRight, rightRange);
        List<Float> leftLabels = labelValues(leftRange, leftStep);
        List<Float> rightLabels = labelValues(rightRange, rightStep);
        float textHeight = mPaint.getTextSize();

        mContent.set(labelsWidth(leftLabels, leftStep) + 2 * pad, 3 * pad,
                getWidth() - labelsWidth(rightLabels, rightStep) - 2 * pad,
                getHeight() - textHeight - 2 * pad);
        if (mContent.width() <= 0f || mContent.height() <= 0f) {
            return;
        }

        drawYAxis(canvas, mAxisLeft, leftRange, leftStep, leftLabels, true);
        drawYAxis(canvas, mAxisRight, rightRange, rightStep, rightLabels, false);
        drawXAxis(canvas, textHeight, pad);

        canvas.save();
        canvas.clipRect(mContent.left - 3 * pad, 0, mContent.right + 3 * pad, getHeight());
        for (ILineDataSet set : mData.getDataSets()) {
            drawDataSet(canvas, set, leftRange);
        }
        canvas.restore();
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float[] range, float step, List<Float> labels,
                           boolean left) {
        float x = left ? mContent.left : mContent.right;
        mPaint.setStrokeWidth(mDensity);
        if (axis.isDrawGridLinesEnabled()) {
            mPaint.setColor(axis.getGridColor());
            for (Float v : labels) {
                float y = yPixel(v, range);
                canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
            }
        }
        if (axis.isDrawAxisLineEnabled()) {
            mPaint.setColor(axis.getAxisLineColor());
            canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
        }
        mPaint.setColor(axis.getTextColor());
        mPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float textX = left ? x - 5 * mDensity : x + 5 * mDensity;
        for (Float v : labels) {
            canvas.drawText(formatLabel(v, step), textX, yPixel(v, range) + mPaint.getTextSize() / 3f,
                    mPaint);
        }
    }

    private void drawXAxis(Canvas canvas, float textHeight, float pad) {
        mPaint.setStrokeWidth(mDensity);
        if (mXAxis.isDrawAxisLineEnabled()) {
            mPaint.setColor(mXAxis.getAxisLineColor());
            canvas.drawLine(mContent.left, mContent.bottom, mContent.right, mContent.bottom, mPaint);
        }
        List<String> xVals = mData.getXVals();
        int modulus = mXAxis.getLabelsToSkip() + 1;
        int first = (int) Math.ceil(mViewX);
        int last = (int) Math.floor(mViewX + visibleSpan());
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = first; i <= last && i < xVals.size(); i++) {
            if (i % modulus != 0) {
                continue;
            }
            float x = xPixel(i);
            if (mXAxis.isDrawGridLinesEnabled()) {
                mPaint.setColor(mXAxis.getGridColor());
                canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
            }
            mPaint.setColor(mXAxis.getTextColor());
            String label = xVals.get(i);
            canvas.drawText(label == null ? "" : label, x, mContent.bottom + pad + textHeight, mPaint);
        }
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set, float[] range) {
        float d = mDensity;
        int count = set.getEntryCount();

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(set.getLineWidth() * d);
        mPaint.setColor(set.getColor());
        for (int i = 1; i < count; i++) {
            Entry a = set.getEntryForIndex(i - 1);
            Entry b = set.getEntryForIndex(i);
            canvas.drawLine(xPixel(a.getXIndex()), yPixel(a.getVal(), range),
                    xPixel(b.getXIndex()), yPixel(b.getVal(), range), mPaint);
        }

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        float radius = set.getCircleRadius() * d;
        float hole = set.getCircleHoleRadius() * d;
        List<Drawable> icons = set.getDrawableList();
        for (int i = 0; i < count; i++) {
            Entry e = set.getEntryForIndex(i);
            float x = xPixel(e.getXIndex());
            float y = yPixel(e.getVal(), range);
            mPaint.setColor(set.getCircleColor(i));
            canvas.drawCircle(x, y, radius, mPaint);
            if (hole > 0f && hole < radius) {
                mPaint.setColor(Color.WHITE);
                canvas.drawCircle(x, y, hole, mPaint);
            }
            float top = y - radius - 2 * d;
            if (set.isDrawValuesEnabled()) {
                mPaint.setColor(Color.BLACK);
                canvas.drawText(mValueFormat.format(e.getVal()), x, top, mPaint);
                top -= mPaint.getTextSize();
            }
            if (icons != null && i < icons.size() && icons.get(i) != null) {
                Drawable icon = icons.get(i);
                int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : (int) (16 * d);
                int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : (int) (16 * d);
                icon.setBounds((int) (x - w / 2f), (int) (top - h), (int) (x + w / 2f), (int) top);
                icon.draw(canvas);
            }
        }
    }

    /** Dragging sideways moves the visible x window when touch and drag are enabled. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch here only drags sideways: a tap highlights no value and there is no fling,
        // double-tap zoom or pinch, unlike the library's chart.
        if (!mTouchEnabled || mData == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastTouchX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragEnabled && mContent.width() > 0f) {
                    float dx = event.getX() - mLastTouchX;
                    mLastTouchX = event.getX();
                    mViewX = clampViewX(mViewX - dx / mContent.width() * visibleSpan());
                    invalidate();
                }
                return true;
            default:
                return true;
        }
    }
}
