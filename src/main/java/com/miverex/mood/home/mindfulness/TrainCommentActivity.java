/*
 * Lets the user write a comment on the training item whose id arrives in the launching Intent, and
 * sends it from a background task. While the request runs a progress dialog is shown. On success
 * the returned record is parsed into a Dynamic and sent in a "refresh_comment" broadcast, and the
 * screen closes. On failure the server message is shown instead.
 */
package com.miverex.mood.home.mindfulness;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.Dynamic;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.ToastBox;

import org.json.JSONException;

public class TrainCommentActivity extends BaseActivity {

    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.edit_content)
    private EditText edit_content;

    private Context context;
    /**
     * Falls back to 0 when the Intent has no "trainId" extra, so a launch that bypasses getIntent
     * sends the comment for id 0.
     */
    private int trainId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_comment);
        ViewUtils.inject(this);
        context = this;
        initView();
    }

    private void initView(){
        txt_title.setText("评论");
        trainId = getIntent().getIntExtra("trainId",0);
    }

    public static Intent getIntent(Context context,int id){
        Intent intent = new Intent(context,TrainCommentActivity.class);
        intent.putExtra("trainId",id);
        return intent;
    }

    @OnClick(R.id.btn_submit)
    private void btnSubmit(View view){
        // Trimmed first, so input made only of spaces or line breaks counts as blank and is
        // rejected before any request is made.
        final String content = edit_content.getText().toString().trim();
        if (StringUtils.isBlankOrNull(content)){
            ToastBox.show(context,"请输入评论内容");
            return;
        }
        new AsyncTask<Void,Void,ResponseBean<String>>(){

            @Override
            protected void onPreExecute() {
                ProgressBox.show(context,"请稍后...");
            }

            @Override
            protected ResponseBean<String> doInBackground(Void... params) {
                // Runs on the worker thread, because a network call on the main thread would block
                // the UI.
                String jsonStr = ServerAPI.getInstance(context).trainComment(trainId,content);
                ResponseBean<String> bean = null;
                try {
                    bean = new ResponseBean<>(jsonStr);
                } catch (JSONException e) {
                    // A JSON parse error leaves bean null, and onPostExecute then reports it as a
                    // network problem.
                    e.printStackTrace();
                }
                return bean;
            }

            @Override
            protected void onPostExecute(ResponseBean<String> bean) {
                // Dismissed before any branch, so the progress dialog closes whatever the outcome.
                ProgressBox.disMiss();
                if (bean == null || bean.isNetProblem()){
                    ToastBox.show(context,R.string.net_problem);
                    return;
                }
                // If the response is neither a failure nor a success, nothing is shown and the
                // screen stays open with its text.
                if (bean.isFailure()){
                    ToastBox.show(context,bean.getMsg());
                }else if (bean.isSuccess()){
                    ToastBox.show(context,"评论成功");
                    Gson gson = new Gson();
                    Dynamic dynamic = gson.fromJson(bean.getData("data"),Dynamic.class);
                    // Screens that register for the "refresh_comment" action get the new comment
                    // without reloading. finish comes after the broadcast so it is sent before
                    // this screen closes.
                    Intent intent = new Intent("refresh_comment");
                    intent.putExtra("dynamic",dynamic);
                    sendBroadcast(intent);
                    finish();
                }
            }
        }.execute();
    }
}
