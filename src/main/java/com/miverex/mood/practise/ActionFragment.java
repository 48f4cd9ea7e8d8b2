/*
 * Shows the action-type single plans in a list and opens a plan's detail screen when a row is
 * tapped. The rows come from the static actionList on PlanSingleFragment, which is read once when
 * this fragment is constructed, so that list must already hold data. onCreateView inflates the
 * layout and injects the annotated views, then init attaches the adapter and the click handler.
 */
package com.miverex.mood.practise;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.miverex.mood.R;
import com.miverex.mood.bean.PlanSingle;

import java.util.List;

/**
 * 行动技巧模块
 */
public class ActionFragment extends Fragment {
    @ViewInject(R.id.actionListView)
    private ListView actionListView;

    /**
     * Holds the same list object as PlanSingleFragment, not a copy.
     */
    private List<PlanSingle> actionList = PlanSingleFragment.actionList;
    private PlanSingleAdapter actionAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.action_fragment, null);
        // Must run before init, because actionListView stays null until ViewUtils fills it.
        ViewUtils.inject(this,view);

        init();

        return view;
    }

    private void init() {
        actionAdapter = new PlanSingleAdapter(getActivity(), actionList);
        actionListView.setAdapter(actionAdapter);
        actionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemClick(parent,view,position,id);
            }
        });
    }

    private void itemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the row through the adapter, and navigation is skipped when the item there is
        // null.
        PlanSingle planSingle = (PlanSingle) parent.getAdapter().getItem(position);
        if(planSingle!=null){
            Intent intent = new Intent(getActivity(),PlanDetailActivity.class);
            // The detail screen receives the plan's id under the key "trainId".
            intent.putExtra("trainId",planSingle.getId());
            startActivity(intent);
        }
    }
}
