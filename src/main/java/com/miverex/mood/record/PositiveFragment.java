package com.miverex.mood.record;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * 积极情绪页: a seek bar per positive mood of EmotionSelectActivity; a tap turns a mood on or off, a
 * drag sets its degree.
 */
public class PositiveFragment extends Fragment {

    private EmotionSeekBarAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        // The adapter works on the activity's own static list, so refresh() only has to redraw.
        adapter = new EmotionSeekBarAdapter(getActivity(), EmotionSelectActivity.positiveMood, false);
        listView.setAdapter(adapter);
        return listView;
    }

    /**
     * Redraws the rows after the activity refilled its list. Before the view exists there is
     * nothing to redraw; the list is read when the view is made.
     */
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
