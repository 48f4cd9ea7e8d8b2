/*
 * Checks XListView pull-to-refresh and footer load-more through listener counters, EmptyLayout
 * click and text behaviour across its error types, and a few StringUtils rules. Each list test
 * builds a fresh two-row list whose listener bumps the calls array.
 */
package com.miverex.mood;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.EmptyLayout;
import com.miverex.xlistview.XListView;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The list, empty-state and text rules that the app's list screens rest on. */
public class SharedRulesTest extends AppTestBase {

    /**
     * calls[0] counts refreshes and calls[1] load-more calls; JUnit creates a new instance per
     * test, so counts start at zero in each.
     */
    private final int[] calls = new int[2];

    private XListView list() {
        XListView list = new XListView(AppContext.context());
        list.setAdapter(new ArrayAdapter<>(AppContext.context(), android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
        list.setPullLoadEnable(true);
        list.setXListViewListener(new XListView.IXListViewListener() {
            public void onRefresh() {
                calls[0]++;
            }

            public void onLoadMore() {
                calls[1]++;
            }
        });
        return list;
    }

    private static void touch(XListView list, int action, float y) {
        long t = SystemClock.uptimeMillis();
        // Feeds the event straight to onTouchEvent at x 10 with no meta state, bypassing dispatch
        // and any parent interception.
        MotionEvent ev = MotionEvent.obtain(t, t, action, 10, y, 0);
        list.onTouchEvent(ev);
    }

    @Test
    public void pullingPastTheThresholdRefreshesAndAShortPullDoesNot() {
        XListView list = list();
        // A 20 px pull must end without a refresh, while the later 400 px pull must trigger
        // exactly one.
        touch(list, MotionEvent.ACTION_DOWN, 0);
        touch(list, MotionEvent.ACTION_MOVE, 20);
        touch(list, MotionEvent.ACTION_UP, 20);
        assertEquals(0, calls[0]);
        touch(list, MotionEvent.ACTION_DOWN, 0);
        touch(list, MotionEvent.ACTION_MOVE, 400);
        touch(list, MotionEvent.ACTION_UP, 400);
        assertEquals(1, calls[0]);
    }

    @Test
    public void theFooterLoadsTheNextPageOnceUntilStopped() {
        XListView list = list();
        // The last adapter position is taken as the load-more footer view.
        android.view.View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        footer.performClick();
        // A second click while a load is pending must not load again; stopLoadMore re-arms the
        // footer, and disabling pull load blocks it entirely.
        footer.performClick();
        assertEquals(1, calls[1]);
        list.stopLoadMore();
        footer.performClick();
        assertEquals(2, calls[1]);
        list.stopLoadMore();
        list.setPullLoadEnable(false);
        footer.performClick();
        assertEquals(2, calls[1]);
    }

    @Test
    public void emptyLayoutRetriesOnlyInItsErrorStates() {
        EmptyLayout empty = new EmptyLayout(AppContext.context());
        final int[] retries = {0};
        empty.setOnLayoutClickListener(v -> retries[0]++);
        // Type 2 must ignore clicks; type 1 shows the reload prompt and retries; type 3 shows the
        // message set just before; type 4 hides the layout.
        empty.setErrorType(2);
        empty.performClick();
        assertEquals(0, retries[0]);
        empty.setErrorType(1);
        assertTrue(texts(empty).contains("点击屏幕重新加载"));
        empty.performClick();
        assertEquals(1, retries[0]);
        empty.setErrorMessage("还没有记录");
        empty.setErrorType(3);
        assertTrue(texts(empty).contains("还没有记录"));
        empty.setErrorType(4);
        assertEquals(android.view.View.GONE, empty.getVisibility());
    }

    @Test
    public void textRules() {
        assertTrue(StringUtils.isBlankOrNull(" "));
        assertTrue(StringUtils.isMobileNumber("13800000000"));
        assertFalse(StringUtils.isMobileNumber("12800000000"));
        // An unparsable date yields null rather than an exception.
        assertEquals(null, StringUtils.convertToDate("not a date", "yyyy-MM-dd"));
    }
}
