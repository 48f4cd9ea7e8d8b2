package com.miverex.mood.utils;

import android.view.View;
import android.widget.ListView;

/**
 * List view helpers.
 */
public class Utility {

    /**
     * True when the list shows its very first row with that row's top at the list's top edge.
     */
    public static boolean isListViewReachTopEdge(ListView listView) {
        if (listView.getFirstVisiblePosition() != 0) {
            return false;
        }
        View top = listView.getChildAt(0);
        return top == null || top.getTop() >= listView.getPaddingTop();
    }
}
