/*
 * Shows a two-tab header inside the CBT screen and swaps a child fragment into its own cbt_content
 * through the child fragment manager. Each tab's click handler recolors the labels and underlines,
 * replaces the content and records the tab in cbtTab. The tab is read from SharedPreferences when
 * the view is built and written back in onDestroy, so the screen reopens on the last tab. A
 * background request also loads a "motto" string into the tips text.
 */
package com.miverex.mood.home.cbt;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.AppContext;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.api.SharedPreferenceAPI;
import com.miverex.mood.home.KnowledgeFragment;

import org.json.JSONException;

public class CBTCorrectiveCognitionFragment extends Fragment {

    @ViewInject(R.id.imgLeftLine)
    private ImageView imgLeftLine;
    @ViewInject(R.id.txt_basic)
    private TextView txt_basic;
    @ViewInject(R.id.imgRightLine)
    private ImageView imgRightLine;
    private FragmentManager fragmentManager;
    @ViewInject(R.id.txt_skilled)
    private TextView txt_skilled;
    @ViewInject(R.id.txt_tips)
    private TextView txt_tips;                //标语
    int cbtTab = 0;                              //CBT 纠正思维 0 基础知识   1 稳操胜券

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_cbt_corrective_cognition, container, false);
        // Injection must come before initView, which clicks btnBasic or btnSkilled.
        ViewUtils.inject(this, view);
        initView();
        return view;
    }

    public static CBTCorrectiveCognitionFragment newIntance() {
        CBTCorrectiveCognitionFragment correctiveCognitionFragment = new CBTCorrectiveCognitionFragment();
        return correctiveCognitionFragment;
    }

    private void initView() {
        // Uses the child manager because the tab content lives inside this fragment's own layout;
        // it must be set before the performClick calls below, whose handlers use it.
        fragmentManager = getChildFragmentManager();
        cbtTab = SharedPreferenceAPI.getInstance(AppContext.context()).getCbtTab();
        // Any stored value other than 0 opens the skilled tab.
        if (cbtTab == 0) {
            // performClick runs the @OnClick handler, which recolors the header, swaps the content
            // and sets cbtTab.
            btnBasic.performClick();
        } else {         //1
            btnSkilled.performClick();
        }
        // Runs on a background thread; trainList(0) sends the same request whichever tab is
        // selected.
        new PullData().execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saves the last chosen tab so the next instance reopens on it in initView.
        SharedPreferenceAPI.getInstance(AppContext.context()).saveCbtTba(cbtTab);
    }

    @ViewInject(R.id.btnBasic)
    private LinearLayout btnBasic;

    @ViewInject(R.id.btnSkilled)
    private LinearLayout btnSkilled;

    @OnClick(R.id.btnSkilled)
    private void btnSkilled(View view) {   //稳操胜券
        txt_skilled.setTextColor(this.getResources().getColor(R.color.app_blue));
        imgRightLine.setBackgroundResource(R.drawable.blue_line_bg);
        txt_basic.setTextColor(this.getResources().getColor(R.color.font_gray));
        imgLeftLine.setBackgroundResource(R.drawable.gray_line_bg);
        // replace drops the previous child and creates a fresh one each time, so switching tabs
        // does not keep the old child's state.
        fragmentManager.beginTransaction().replace(R.id.cbt_content, CBTHelpBySelfFragment.newInstatnce()).commit();
        cbtTab = 1;
    }

    @OnClick(R.id.btnBasic)
    private void btnBasic(View view) {         //基础知识
        txt_skilled.setTextColor(this.getResources().getColor(R.color.font_gray));
        imgRightLine.setBackgroundResource(R.drawable.gray_line_bg);
        txt_basic.setTextColor(this.getResources().getColor(R.color.app_blue));
        imgLeftLine.setBackgroundResource(R.drawable.blue_line_bg);
        fragmentManager.beginTransaction().replace(R.id.cbt_content, new KnowledgeFragment()).commit();
        cbtTab = 0;
    }

    class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {

        @Override
        protected ResponseBean<String> doInBackground(Void... voids) {

            String json = ServerAPI.getInstance(AppContext.context()).trainList(0);
            ResponseBean<String> response = null;
            try {
                response = new ResponseBean<String>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);
            // A null result covers both a failed JSON parse and no response; in those cases and on
            // failure, the tips text keeps whatever the layout set.
            if (result == null || result.isNetProblem()) {
            } else {
                if (result.isFailure()) {
                } else {
                    if (result.isSuccess()) {
                        String motto = result.optString("motto");
                        txt_tips.setText(motto);
                    }
                }
            }
        }
    }

}
