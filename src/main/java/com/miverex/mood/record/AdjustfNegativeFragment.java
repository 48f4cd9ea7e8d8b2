package com.miverex.mood.record;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * 消极情绪微调页: a seek bar per negative mood of EmotionAdjustActivity; a drag sets the adjusted degree,
 * the original one stays drawn behind it.
 */
public class AdjustfNegativeFragment extends Fragment {

    private EmotionSeekBarAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        // The adapter works on the activity's own static list, so refresh() only has to redraw.
        adapter = new EmotionSeekBarAdapter(getActivity(), EmotionAdjustActivity.negativeMood, true);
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
