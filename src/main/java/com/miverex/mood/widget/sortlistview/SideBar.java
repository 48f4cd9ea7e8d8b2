/*
 * Draws the 27 entries of LETTERS spaced evenly down the view and maps a touch's y to one of them.
 * onTouchEvent keeps the index of the touched letter in choose and redraws so onDraw can highlight
 * it. It calls the listener and updates the TextView only when that index changes. Lifting or
 * cancelling resets choose to -1 and hides the TextView. Both the listener and the TextView are
 * optional.
 */
package com.miverex.mood.widget.sortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Vertical A-Z (and "#") index. Touching or sliding over a letter tells the listener and shows
 * the letter in the given TextView until the finger lifts.
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    private TextView textDialog;
    /**
     * Index into LETTERS of the highlighted letter, or -1 while nothing is touched.
     */
    private int choose = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextView(TextView textDialog) {
        this.textDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.onTouchingLetterChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        float singleHeight = (float) getHeight() / LETTERS.length;
        // 12 sp, shrunk to the row height on short views so the letters don't overlap.
        float textSize = Math.min(12 * getResources().getDisplayMetrics().scaledDensity, singleHeight);
        paint.setTextSize(textSize);
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
            paint.setFakeBoldText(i == choose);
            float x = width / 2f - paint.measureText(LETTERS[i]) / 2f;
            // Centres each letter in its row: ascent is negative, so subtracting half of ascent
            // plus descent moves the baseline down to the middle.
            float y = singleHeight * i + singleHeight / 2f - (paint.ascent() + paint.descent()) / 2f;
            canvas.drawText(LETTERS[i], x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The row under the finger; for example, y 250 on a 540 px view gives 250 / 540 * 27 = 12,
        // which is "M". Indexes outside 0..26, from a finger dragged well past either end, are
        // ignored below.
        int c = (int) (event.getY() / getHeight() * LETTERS.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            setBackgroundColor(Color.TRANSPARENT);
            if (textDialog != null) {
                textDialog.setVisibility(View.INVISIBLE);
            }
            invalidate();
            return true;
        }
        // Shaded background while the finger is down; it is cleared again on lift.
        setBackgroundColor(0x22000000);
        // Only a change of letter notifies, so sliding within one row does not repeat the
        // callback.
        if (c != choose && c >= 0 && c < LETTERS.length) {
            if (onTouchingLetterChangedListener != null) {
                onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
            }
            if (textDialog != null) {
                textDialog.setText(LETTERS[c]);
                textDialog.setVisibility(View.VISIBLE);
            }
            choose = c;
            invalidate();
        }
        // Always consumes the event so that the following MOVE and UP events keep coming to this
        // view.
        return true;
    }
}
