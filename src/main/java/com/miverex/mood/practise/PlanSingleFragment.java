/*
 * Loads the user's single plans once, shows the returned motto, and hosts a knowledge tab and an
 * action tab in the R.id.singPlanFragment container. PullData fetches trainList(0), fills the
 * static knowledgeList and actionList, and sets the error layout from the outcome. On success it
 * then shows the knowledge tab. Each tab button recolors the two titles and underlines and swaps
 * in a new fragment through the activity's fragment manager.
 */
package com.miverex.mood.practise;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.R;
import com.miverex.mood.home.ActionFragment;
import com.miverex.mood.home.KnowledgeFragment;
import com.miverex.mood.home.adapter.PlanSingleAdapter;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.PlanSingle;
import com.miverex.mood.widget.EmptyLayout;
import com.miverex.mood.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 单个计划
 */
public class PlanSingleFragment extends Fragment {
    @ViewInject(R.id.txt_tips)
    private TextView txt_tips;
    @ViewInject(R.id.txt_knowledge)
    private TextView txt_knowledge;
    @ViewInject(R.id.imgLeftLine)
    private ImageView imgLeftLine;
    @ViewInject(R.id.txt_action)
    private TextView txt_action;
    @ViewInject(R.id.imgRightLine)
    private ImageView imgRightLine;
    @ViewInject(R.id.knowledgeListView)
    private MyListView knowledgeListView;
    @ViewInject(R.id.actionListView)
    private MyListView actionListView;

    @ViewInject(R.id.error_layout)
    private EmptyLayout mErrorLayout;


    /**
     * These are public and static, so they outlive this fragment and are shared by every instance
     * and any class that reads them; each successful load clears them before refilling.
     */
    public static List<PlanSingle> knowledgeList = new ArrayList<>();
    public static List<PlanSingle> actionList = new ArrayList<>();

    /**
     * PlanSingleAdapter here is the class imported from the home adapter package, which shadows
     * the same-named class in this package.
     */
    private PlanSingleAdapter knowledgeAdapter;
    private PlanSingleAdapter actionAdapter;
    /**
     * This is the activity's manager, so replacements act on the activity's fragments rather than
     * on fragments owned by this one.
     */
    private FragmentManager fragmentManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.single_plan_fragment,null);
        ViewUtils.inject(this,view);
        init();
        return view;
    }

    private void init(){
        // Set before the task starts, because onPostExecute uses it to show the first tab.
        fragmentManager = getActivity().getSupportFragmentManager();
        new PullData().execute();
    }

    @OnClick(R.id.btn_knowledge)
    private void btnknowledge(View view){
        // Selecting the knowledge tab turns its title and underline blue and the action side gray;
        // btnAction mirrors this.
        txt_knowledge.setTextColor(getResources().getColor(R.color.app_blue));
        imgLeftLine.setBackgroundResource(R.drawable.blue_line_bg);
        txt_action.setTextColor(getResources().getColor(R.color.font_gray));
        imgRightLine.setBackgroundResource(R.drawable.gray_line_bg);
        // A new fragment is created on each tap and replaces whatever the container held.
        fragmentManager.beginTransaction().replace(R.id.singPlanFragment,new KnowledgeFragment()).commit();
    }
    @OnClick(R.id.btn_action)
    private void btnAction(View view){
        txt_knowledge.setTextColor(getResources().getColor(R.color.font_gray));
        imgLeftLine.setBackgroundResource(R.drawable.gray_line_bg);
        txt_action.setTextColor(getResources().getColor(R.color.app_blue));
        imgRightLine.setBackgroundResource(R.drawable.blue_line_bg);
        fragmentManager.beginTransaction().replace(R.id.singPlanFragment,new ActionFragment()).commit();
    }

    class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // loading state
            mErrorLayout.setErrorType(2);
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            // Always asks for index 0; this screen does not page.
            String json = ServerAPI.getInstance(getActivity()).trainList(0);

            ResponseBean<String> responseBean = null;
            try {
                responseBean = new ResponseBean<>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return responseBean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);
            // A null bean, which comes from a body that failed to parse, is treated like a network
            // problem.
            if (result != null && !result.isNetProblem()) {
                if (result.isFailure()) {
                    // Server failures and network problems get different error types, 5 here and 1
                    // below, and in both cases the lists and the motto keep their previous values.
                    mErrorLayout.setErrorType(5);
                } else if (result.isSuccess()) {
                    // hide the error layout
                    mErrorLayout.setErrorType(4);
                    knowledgeList.clear();
                    actionList.clear();
                    Gson gson = new Gson();
                    String motto = result.optString("motto");
                    List<PlanSingle> knowledgeListTmp = gson.fromJson(result.optString("knowledgeList"),new TypeToken<List<PlanSingle>>(){}.getType());
                    List<PlanSingle> actionListTmp = gson.fromJson(result.optString("actionList"),new TypeToken<List<PlanSingle>>(){}.getType());
                    txt_tips.setText(motto);
                    knowledgeList.addAll(knowledgeListTmp);
                    // The action list may decode to null, and in that case it is left empty.
                    if (actionListTmp != null) {
                        actionList.addAll(actionListTmp);
                    }
                    // The task can finish after the view is destroyed; with no view the tab is not
                    // shown, and commitAllowingStateLoss lets the transaction run even after the
                    // activity has saved its state.
                    if (getView() != null) {
                        fragmentManager.beginTransaction().replace(R.id.singPlanFragment,new KnowledgeFragment()).commitAllowingStateLoss();
                    }
                }
            } else {
                // network error state
                mErrorLayout.setErrorType(1);
            }

        }
    }


}
