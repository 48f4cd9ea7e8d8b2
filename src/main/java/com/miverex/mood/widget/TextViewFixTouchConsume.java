/*
 * Pairs a TextView subclass with a link movement method so that the text consumes only touches
 * that land on a ClickableSpan. The view clears linkHit, lets its movement method run through
 * super.onTouchEvent, and returns whatever the method recorded. LocalLinkMovementMethod raises
 * that flag when it finds a link under the finger. The flag is package-visible state shared by the
 * two classes, and it is raised only while the view has LocalLinkMovementMethod set.
 */
package com.miverex.mood.widget;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * TextView whose links take the touch while a touch anywhere else passes on to the parent (the
 * list row), used with LocalLinkMovementMethod.
 */
public class TextViewFixTouchConsume extends TextView {
    boolean linkHit;

    public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reset before each event so a hit from an earlier event can't carry over; returning false
        // lets the parent row handle taps on plain text.
        linkHit = false;
        super.onTouchEvent(event);
        return linkHit;
    }

    /**
     * Link movement that handles a touch only when it lands on a ClickableSpan and marks the
     * TextViewFixTouchConsume as hit; other touches are left unhandled.
     */
    public static class LocalLinkMovementMethod extends LinkMovementMethod {
        /**
         * One shared instance serves all views; it keeps no per-view state, since the hit flag
         * lives on the widget.
         */
        private static LocalLinkMovementMethod sInstance;

        public static LocalLinkMovementMethod getInstance() {
            if (sInstance == null) {
                sInstance = new LocalLinkMovementMethod();
            }
            return sInstance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                // Turns the touch point into text coordinates by removing padding and adding
                // scroll, then finds the character offset under it.
                int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
                int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // A zero-width range at off returns the spans that cover that character; only the
                // first one is used.
                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
                if (link.length != 0) {
                    // DOWN highlights the link's text as a selection, and UP runs the click.
                    if (action == MotionEvent.ACTION_UP) {
                        link[0].onClick(widget);
                    } else {
                        Selection.setSelection(buffer, buffer.getSpanStart(link[0]),
                                buffer.getSpanEnd(link[0]));
                    }
                    if (widget instanceof TextViewFixTouchConsume) {
                        ((TextViewFixTouchConsume) widget).linkHit = true;
                    }
                    return true;
                } else {
                    // Clears any highlight left from DOWN and still passes the event to Touch for
                    // scrolling, but reports the event as unhandled.
                    Selection.removeSelection(buffer);
                    Touch.onTouchEvent(widget, buffer, event);
                    return false;
                }
            }
            // MOVE and other actions only scroll.
            return Touch.onTouchEvent(widget, buffer, event);
        }
    }
}
