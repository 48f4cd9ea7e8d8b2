/*
 * Lets the user rate a doctor or a listener after a consultation, then submit a score, the chosen
 * tags, free text and an anonymity flag. onCreate picks the layout from the "type" extra and
 * injects the views. initView then starts two independent background loads: the tag list, which
 * fills the flow layout with one checkbox per tag, and the subject's profile for the header. Each
 * tag checkbox writes its state back onto its ScoreTag bean, so the submit handler reads the
 * selections from scoreTagList rather than from the views. Submitting needs a nonzero score from
 * the rating bar; on success the screen closes and a refresh broadcast is sent.
 */
package com.miverex.mood.diagnose;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hedgehog.ratingbar.RatingBar;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.Counselor;
import com.miverex.mood.bean.ScoreTag;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.widget.CircularImage;
import com.miverex.mood.widget.EmptyLayout;
import com.miverex.mood.widget.FlowLayout;
import com.miverex.mood.widget.ToastBox;

import java.util.List;

import org.json.JSONException;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 医生评价页面
 */
@SuppressWarnings("unused")
public class DoctorCommentActivity extends BaseActivity  {
    @ViewInject(R.id.emptyLayout)
    private EmptyLayout emptyLayout;
    @ViewInject(R.id.headImg)
    private CircularImage headImg;
    @ViewInject(R.id.txt_name)
    private TextView txt_name;
    @ViewInject(R.id.txt_level)
    private TextView txt_level;
    @ViewInject(R.id.txt_hospital)
    private TextView txt_hospital;
    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.ratingbar)
    private RatingBar ratingBar;
    @ViewInject(R.id.flowLayout)
    private FlowLayout flowLayout;
    @ViewInject(R.id.checkbox)
    private CheckBox checkBox;
    @ViewInject(R.id.edit_content)
    private EditText edit_content;

    /**
     * Both ids come from the launch extras, default to 0 when absent, and are sent unchanged with
     * the profile and score requests.
     */
    private int subjectId;
    private int consultRecordId;
    private Context context;
    /**
     * Stays 0 until the user touches the rating bar, and btnSubmit refuses to send while it is 0.
     */
    private float score = 0;
    /**
     * Null until the tag list loads; setScoreTags sets it and btnSubmit reads it, skipping tags
     * entirely while it is still null.
     */
    private List<ScoreTag> scoreTagList;
    private int type; //1 为医生评价  2为倾听师评价

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // type must be read before setContentView because it picks which layout is inflated; any
        // value other than 1 takes the second layout.
        type = getIntent().getIntExtra("type",1);
        if(type == 1){
            setContentView(R.layout.activity_doctor_comment);
        }else{
            setContentView(R.layout.activity_pour_comment);
        }
        // Injection has to follow setContentView so that the annotated views exist, and initView
        // relies on them being bound.
        x.view().inject(this);
        context = this;
        initView();
    }

    private void initView(){
        subjectId = getIntent().getIntExtra("subjectId",0);
        consultRecordId = getIntent().getIntExtra("consultRecordId",0);
        if(type == 1){
            txt_title.setText("医生评价");
        }else{
            txt_title.setText("倾听师评价");
        }
        ratingBar.setStar(0);
        ratingBar.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float RatingCount) {
                // The rating bar reports stars and the stored score is doubled, so 3.5 stars
                // become 7.0.
                score = 2*RatingCount;
            }
        });
        // The tag list and the profile load in parallel, with no ordering between them.
        pullData();
        // Tapping the empty layout retries only the tag list, not the profile.
        emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pullData();
            }
        });
        pullDoctorInfo();
    }

    /**
     * Builds the launch intent; the extra keys must match the ones read in onCreate and initView.
     */
    public static Intent getIntent(Context context,int subjectId,int consultRecordId,int type){
        Intent intent = new Intent(context,DoctorCommentActivity.class);
        intent.putExtra("subjectId",subjectId);
        intent.putExtra("consultRecordId",consultRecordId);
        intent.putExtra("type",type);
        return intent;
    }

    private void pullData(){
        new AsyncTask<Void,Void,ResponseBean<String>>(){

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                emptyLayout.setErrorType(2);
            }

            @Override
            protected ResponseBean<String> doInBackground(Void... params) {
                String json = ServerAPI.getInstance(context).consultScoreTagList();
                ResponseBean<String> responseBean = null;
                try {
                    responseBean = new ResponseBean<String>(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return responseBean;
            }

            @Override
            protected void onPostExecute(ResponseBean<String> result) {
                super.onPostExecute(result);
                // A null result means the reply could not be parsed as JSON, and it is shown the
                // same way as a network problem.
                if(null == result || result.isNetProblem()){
                    emptyLayout.setErrorType(1);
                }else if(result.isFailure()){
                    emptyLayout.setErrorType(5);
                    emptyLayout.setErrorMessage(result.getMsg());
                }else{
                    emptyLayout.setErrorType(4);
                    if(result.isSuccess()){
                        Gson gson = new Gson();
                        // The tags are read from the response's data field, and the TypeToken lets
                        // Gson keep the element type of the list.
                        List<ScoreTag> tempList = gson.fromJson(result.optString("data"),
                                new TypeToken<List<ScoreTag>>(){}.getType());
                        setScoreTags(tempList);

                    }
                }
            }
        }.execute();
    }

    private void setScoreTags(List<ScoreTag> list){
        this.scoreTagList = list;
        // Clearing first keeps a retry from stacking a second set of checkboxes.
        flowLayout.removeAllViews();
        for(int i=0;i<list.size();i++){
            View convertView = LayoutInflater.from(this).inflate(R.layout.doctor_comment_words_item,null);
            CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
            ScoreTag scoreTag = list.get(i);
            checkbox.setText(scoreTag.getName());
            // Each listener holds its own ScoreTag, so ticking a box updates that bean directly.
            checkbox.setOnCheckedChangeListener(new ScoreTagOnCheckedChangeListener(scoreTag));
            flowLayout.addView(convertView);
        }
    }

    /**
     * Tag ids are joined with commas, e.g. tags 3 and 7 give "3,7". The field is rebuilt on
     * each submit.
     */
    String scoreTagIds = "";

    @Event(R.id.btn_submit)
    private void btnSubmit(View view){
        StringBuilder sb = new StringBuilder();
        if(scoreTagList != null){
            for(int i=0;i<scoreTagList.size();i++){
                ScoreTag scoreTag = scoreTagList.get(i);
                if(scoreTag.isChecked()){
                    sb.append(scoreTag.getId());
                    sb.append(",");
                }
            }
        }
        // Reset before rebuilding, so tags from an earlier submit never carry over.
        scoreTagIds = "";
        if(sb.length()>0){
             // Dropping the last character removes the comma that the loop adds after every id, so
             // "3,7," becomes "3,7"; with no tags checked the value stays empty.
             scoreTagIds = sb.substring(0,sb.length()-1);
        }
        final String content = edit_content.getText().toString();
        int temp = 0;
        if(checkBox.isChecked()){
            temp = 1;
        }
        // The rating check comes after the tags and text are gathered but before any request, so
        // an unrated submit only shows a toast.
        if(score == 0){
            ToastBox.show(context,"请打个分吧");
            return;
        }
        // Copied to a final local so the anonymous task can read it: 1 when the checkbox is
        // ticked, else 0.
        final int isAnonymous = temp;
        new AsyncTask<Void,Void,ResponseBean<String>>(){

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ProgressBox.show(context,"正在提交，请稍后...");
            }

            @Override
            protected ResponseBean<String> doInBackground(Void... params) {
                String json = ServerAPI.getInstance(context).doctorScore(consultRecordId,subjectId,score,scoreTagIds,content,isAnonymous);
                ResponseBean<String> responseBean = null;
                try {
                    responseBean = new ResponseBean<String>(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return responseBean;
            }

            @Override
            protected void onPostExecute(ResponseBean<String> result) {
                super.onPostExecute(result);
                ProgressBox.disMiss();
                if(null == result || result.isNetProblem()){
                    ToastBox.show(context,R.string.net_problem);
                }else if(result.isFailure()){
                    ToastBox.show(context,result.getMsg());
                }else{
                    if(result.isSuccess()){
                        ToastBox.show(context,"评论成功");
                        // finish only schedules the close, so the broadcast below is still sent
                        // and lets a listening screen reload.
                        finish();
                        Intent intent = new Intent("broad_cast_refresh_diagnose_fragment");
                        sendBroadcast(intent);
                    }
                }
            }
        }.execute();
    }

    /**
     * Loads the profile for subjectId. Failures are ignored without any message, which leaves the
     * header views as laid out.
     */
    private void pullDoctorInfo(){
        new AsyncTask<Void,Void,ResponseBean<String>>(){

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected ResponseBean<String> doInBackground(Void... params) {
                String json = ServerAPI.getInstance(context).consulterGetConsulterInfoOfId(subjectId);
                ResponseBean<String> responseBean = null;
                try {
                    responseBean = new ResponseBean<String>(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return responseBean;
            }

            @Override
            protected void onPostExecute(ResponseBean<String> result) {
                super.onPostExecute(result);
                if(null != result){
                    if(result.isSuccess()){
                        Counselor counselor = JSON.parseObject(result.optString("data"),Counselor.class);
                        // subjectType is read from the top level of the response, not from inside
                        // the data object.
                        int subjectType = result.optInt("subjectType");
                        setBasicInfo(counselor,subjectType);
                    }
                }
            }
        }.execute();
    }

    /**
     * The same default head image shows while the photo loads and when it fails. The level line
     * shows the counselor's title only for type 1. Hospital and section appear only when
     * subjectType is 2; otherwise the row is removed from the layout.
     */
    private void setBasicInfo(Counselor counselor,int subjectType){
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.setLoadingDrawableId(R.drawable.icon_default_head);
        builder.setFailureDrawableId(R.drawable.icon_default_head);
        x.image().bind(headImg,counselor.getPhoto(),builder.build());
        txt_name.setText(counselor.getName());
        if(type == 1){
            txt_level.setText(counselor.getTitle());
        }else{
            txt_level.setText("倾听师");
        }
        if(subjectType == 2){
            txt_hospital.setText(counselor.getHospital()+"  "+counselor.getSection());
        }else{
            txt_hospital.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps a tag bean in step with its checkbox; this is the only place here where a tag's
     * checked flag is set.
     */
    private class ScoreTagOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener{
        private ScoreTag scoreTag;

        private ScoreTagOnCheckedChangeListener(ScoreTag scoreTag) {
            this.scoreTag = scoreTag;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            scoreTag.setChecked(isChecked);
        }
    }
}
