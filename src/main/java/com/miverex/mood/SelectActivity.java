/*
 * Lets the user pick a depression level and an anxiety level from options the server supplies,
 * then submits them to generate a plan. onCreate injects the views and calls init, which starts
 * PullData. PullData fetches the level lists through examCheck, parses them with Gson into Model
 * lists and builds one RadioButton per level through createRadioBtn, tagging each button with its
 * level number. submit reads the tags of the checked buttons and posts them on a background task.
 * On success it broadcasts an action string, opens SelfExamTestStatisActivity and finishes;
 * tapping the error layout repeats the fetch.
 */
package com.miverex.mood;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.home.test.SelfExamTestStatisActivity;
import com.miverex.mood.utils.ActivityManager;
import com.miverex.mood.utils.DeviceUtil;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.widget.EmptyLayout;
import com.miverex.mood.widget.ToastBox;

import java.util.List;

import org.json.JSONException;

public class SelectActivity extends BaseActivity {

    /**
     * Holds this activity so the anonymous and inner tasks and helper calls can pass it wherever a
     * Context is required.
     */
    private Context context;
    @ViewInject(R.id.axiousRadioGroup)
    private RadioGroup axiousRadioGroup;
    @ViewInject(R.id.depressedRadioGroup)
    private RadioGroup depressedRadioGroup;
    @ViewInject(R.id.error_layout)
    private EmptyLayout mErrorLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select);
        // Injection must follow setContentView so the @ViewInject fields resolve against the
        // inflated layout, and it must precede init, which uses mErrorLayout.
        ViewUtils.inject(this);
        context = this;
        ActivityManager.getInstance().addActivity(this);
        init();
    }

    @OnClick(R.id.btnBack)
    private void goBack(View v) {
        this.finish();
    }

    private void init(){
        // Each retry builds a new PullData because an AsyncTask instance can only be executed
        // once.
        mErrorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new PullData().execute();
            }
        });
        new PullData().execute();

    }
    @OnClick(R.id.layout_submit)
    public void submit(View view){
        int axiousLevelId = axiousRadioGroup.getCheckedRadioButtonId();
        int depressedLevelId = depressedRadioGroup.getCheckedRadioButtonId();
        // getCheckedRadioButtonId returns -1 when nothing in the group is checked, so both groups
        // must have a selection before anything is sent; an empty level list always ends here.
        if (axiousLevelId < 0 || depressedLevelId < 0) {
            ToastBox.show(this, "请选择抑郁和焦虑程度");
            return;
        }
        // The tag is the Integer level stored by setAxiousLevels or setDepressedLevels, unboxed by
        // the cast; a button built from a Model with level 2 yields 2 here.
        final int axiousLevel = (int) (findViewById(axiousRadioGroup.getCheckedRadioButtonId()).getTag());
        final int depressedLevel = (int) (findViewById(depressedRadioGroup.getCheckedRadioButtonId()).getTag());
        new AsyncTask<Void, Void, ResponseBean<String>>(){
            @Override
            protected void onPreExecute() {
                ProgressBox.show(context,"正在上传数据，请稍后...");
            }
            @Override
            protected ResponseBean<String> doInBackground(Void... voids) {
                // The depressed level is passed before the anxious level, the reverse of the order
                // they are read above.
                String json = ServerAPI.getInstance(context).examDirectlyGenPlan(depressedLevel,axiousLevel);
                ResponseBean<String> bean = null;
                try {
                    // A JSONException leaves bean null, which onPostExecute reports the same way
                    // as a network problem.
                    bean = new ResponseBean<>(json);
                }catch (JSONException e){
                    e.printStackTrace();
                }
                return bean;
            }

            @Override
            protected void onPostExecute(ResponseBean<String> bean) {
                ProgressBox.disMiss();
                // The branches are checked in order: null or network problem shows the generic
                // string, failure shows the server's message, and success moves on; if none match,
                // only the progress box is dismissed.
                if(bean == null || bean.isNetProblem()){
                    ToastBox.show(context, R.string.net_problem);
                }else if(bean.isFailure()){
                    ToastBox.show(context, bean.getMsg());
                }else if(bean.isSuccess()){
                    // The broadcast goes out before the statistics screen starts, using that
                    // activity's class name as the action string for whatever receivers listen for
                    // it.
                    Intent intent = new Intent("com.miverex.mood.home.test.SelfExamTestStatisActivity");
                    SelectActivity.this.sendBroadcast(intent);
                    intent = new Intent(context, SelfExamTestStatisActivity.class);
                    startActivity(intent);
                    // Finishing keeps Back from returning to this selection screen after a
                    // successful submit.
                    finish();
                }
            }
        }.execute();
    }


    /**
     * Loads the selectable levels and drives mErrorLayout through its states: type 2 before the
     * request, then type 1, the server message, or type 4 when the lists arrive.
     */
    class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mErrorLayout.setErrorType(2);
        }
        @Override
        protected ResponseBean<String> doInBackground(Void... voids) {
            String json = ServerAPI.getInstance(context).examCheck();
            ResponseBean<String> bean = null;
            try {
                bean = new ResponseBean<>(json);
            }catch (JSONException e){
                e.printStackTrace();
            }
            return bean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> bean) {
            super.onPostExecute(bean);
            if(bean == null || bean.isNetProblem()){
                mErrorLayout.setErrorType(1);
            }else if(bean.isFailure()){
                mErrorLayout.setErrorMessage(bean.getMsg());
            }else if(bean.isSuccess()){
                mErrorLayout.setErrorType(4);
                Gson gson = new Gson();
                // Each key holds a JSON array whose objects carry level and name, which Gson maps
                // onto Model by field name.
                List<Model> depressedLevels = gson.fromJson(bean.optString("depressedLevels"), new TypeToken<List<Model>>(){}.getType());
                List<Model> axiousLevels = gson.fromJson(bean.optString("axiousLevels"), new TypeToken<List<Model>>(){}.getType());
                setDepressedLevels(depressedLevels);
                setAxiousLevels(axiousLevels);

            }
        }
    }

    /**
     * Adds one button per entry in list order and checks the entry whose level is 0, giving a
     * default choice; if several have level 0, the last one stays checked, since a RadioGroup
     * keeps a single checked child. check runs after addView because RadioGroup gives a child
     * without an id a generated one when it is added.
     */
    private void setAxiousLevels(List<Model> axiousLevels){
        for(int i = 0;i<axiousLevels.size();i++){
            RadioButton radioButton = createRadioBtn();
            radioButton.setText(axiousLevels.get(i).getName());
            radioButton.setTag(axiousLevels.get(i).getLevel());
            axiousRadioGroup.addView(radioButton);
            if(axiousLevels.get(i).getLevel() == 0){
                axiousRadioGroup.check(radioButton.getId());
            }
        }
    }

    /**
     * Same construction as setAxiousLevels, applied to the depressed group; an empty list adds
     * nothing, and submit then refuses until a selection exists.
     */
    private void setDepressedLevels(List<Model> depressedLevels){
        for(int i = 0;i<depressedLevels.size();i++){
            RadioButton radioButton = createRadioBtn();
            radioButton.setText(depressedLevels.get(i).getName());
            radioButton.setTag(depressedLevels.get(i).getLevel());
            depressedRadioGroup.addView(radioButton);
            if(depressedLevels.get(i).getLevel()==0){
                depressedRadioGroup.check(radioButton.getId());
            }
        }
    }

    /**
     * Builds a full-width button with selector text colours, 16sp text, 10dp padding converted to
     * pixels, and a selector drawable on the right.
     */
    private RadioButton createRadioBtn(){
        RadioButton radioButton = new RadioButton(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        radioButton.setLayoutParams(lp);
        ColorStateList csl = getResources().getColorStateList(R.color.txt_mood_radiobtn_selector);
        radioButton.setTextColor(csl);
        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int padding = DeviceUtil.dip2px(context, 10);
        radioButton.setPadding(padding, padding, padding, padding);
        Drawable dr = getResources().getDrawable(R.drawable.radio_btn_right_selector);
        // setCompoundDrawables draws with the drawable's existing bounds, so they are set to its
        // minimum size first; without bounds it would not show.
        dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
        radioButton.setCompoundDrawables(null, null, dr, null);
        return radioButton;
    }

    /**
     * Gson target for one level option: level is stored as the button tag and sent on submit, and
     * name is the visible label.
     */
    class Model {
        private int level;
        private String name;

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
