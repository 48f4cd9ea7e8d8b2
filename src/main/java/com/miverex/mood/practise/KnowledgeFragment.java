/*
 * Lists knowledge-type single plans and opens a plan's detail screen when a row is tapped. The
 * data is the static knowledgeList on PlanSingleFragment, read once when this fragment is
 * constructed, so it must already be filled. onCreateView inflates the view and injects the
 * annotated fields, then init attaches the adapter and the click handler.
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

public class KnowledgeFragment extends Fragment {
    @ViewInject(R.id.knowledgeListView)
    private ListView knowledgeListView;

    /**
     * Holds the same list object as PlanSingleFragment, not a copy, so this fragment shows
     * whatever that class has stored in it.
     */
    private List<PlanSingle> knowledgeList = PlanSingleFragment.knowledgeList;
    private PlanSingleAdapter knowledgeAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.knowledge_fragment, null);
        // Must come before init, which uses knowledgeListView.
        ViewUtils.inject(this,view);

        init();

        return view;
    }

    private void init() {
        knowledgeAdapter = new PlanSingleAdapter(getActivity(), knowledgeList);
        knowledgeListView.setAdapter(knowledgeAdapter);
        knowledgeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemClick(parent,view,position,id);
            }
        });
    }

    private void itemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is taken from the adapter, and a null item means no navigation.
        PlanSingle planSingle = (PlanSingle) parent.getAdapter().getItem(position);
        if(planSingle!=null){
            Intent intent = new Intent(getActivity(),PlanDetailActivity.class);
            // The detail screen takes the plan id under the key "trainId".
            intent.putExtra("trainId",planSingle.getId());
            startActivity(intent);
        }
    }
}
