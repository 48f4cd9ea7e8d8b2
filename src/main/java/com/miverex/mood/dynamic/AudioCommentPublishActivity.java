/*
 * A comment editor for one course lesson. getIntent packs the lesson id and camp name, and
 * onCreate shows the name. publish checks the trimmed text, then posts it with
 * trainingCampTweetAdd on an AsyncTask. The progress box opened in onPreExecute is dismissed first
 * in onPostExecute, whatever the outcome. On success the server's "tweet" is parsed into a Dynamic
 * and broadcast before the screen closes. Network problems and server failures only show a toast
 * and leave the text in place for another try.
 */
package com.miverex.mood.dynamic;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.Dynamic;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.ToastBox;

import org.json.JSONException;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Publishes a comment on one audio course lesson. The created tweet is broadcast as
 * "refresh_dynamic_list" with the "dynamic" extra, which the audio play screen and the course
 * comment tab add to their lists.
 */
public class AudioCommentPublishActivity extends BaseActivity {

    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.txt_courseName)
    private TextView txt_courseName;
    @ViewInject(R.id.edit_content)
    private EditText edit_content;

    /**
     * This activity, kept for the toasts, the progress box and the API calls made inside the
     * anonymous task.
     */
    private Context context;
    /**
     * Defaults to 0 when the extra is missing. It is sent as the last argument of the add call.
     */
    private int courseId;
    /**
     * Shown as the heading and also sent with the comment.
     */
    private String trainingCampName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_comment_publish);
        x.view().inject(this);
        context = this;
        txt_title.setText("写评论");
        courseId = getIntent().getIntExtra("courseId", 0);
        trainingCampName = getIntent().getStringExtra("trainingCampName");
        txt_courseName.setText(trainingCampName);
    }

    public static Intent getIntent(Context context, int courseId, String trainingCampName) {
        Intent intent = new Intent(context, AudioCommentPublishActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("trainingCampName", trainingCampName);
        return intent;
    }

    @Event(R.id.btnBack)
    private void goBack(View view) {
        finish();
    }

    @Event(R.id.txt_right)
    private void publish(View view) {
        // The text is trimmed, so whitespace-only input counts as blank and is refused before any
        // request is made.
        final String content = edit_content.getText().toString().trim();
        if (StringUtils.isBlankOrNull(content)) {
            ToastBox.show(context, "请说点什么吧～");
            return;
        }
        // Each tap that passes the check starts a new anonymous task, which captures content from
        // this method.
        new AsyncTask<Void, Void, ResponseBean<String>>() {
            @Override
            protected void onPreExecute() {
                ProgressBox.show(context, "正在发布，请稍后...");
            }

            @Override
            protected ResponseBean<String> doInBackground(Void... params) {
                // No tag, pictures, group or forward: a plain public comment on the lesson.
                String json = ServerAPI.getInstance(context).trainingCampTweetAdd(0, trainingCampName,
                        content, null, 0, -1, 0, 0, courseId);
                ResponseBean<String> responseBean = null;
                // A body that is not valid JSON leaves responseBean null, which is reported below
                // as a network problem.
                try {
                    responseBean = new ResponseBean<String>(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return responseBean;
            }

            @Override
            protected void onPostExecute(ResponseBean<String> responseBean) {
                // Dismissed before branching, so every outcome closes the progress box.
                ProgressBox.disMiss();
                if (responseBean == null || responseBean.isNetProblem()) {
                    ToastBox.show(context, R.string.net_problem);
                } else if (responseBean.isFailure()) {
                    ToastBox.show(context, responseBean.getMsg());
                } else {
                    ToastBox.show(context, "发布成功");
                    // If "tweet" is absent, Gson gives null and the broadcast carries a null
                    // extra.
                    Dynamic dynamic = new Gson().fromJson(responseBean.optString("tweet"), Dynamic.class);
                    Intent intent = new Intent("refresh_dynamic_list");
                    intent.putExtra("dynamic", dynamic);
                    sendBroadcast(intent);
                    // Only the success branch closes the screen.
                    finish();
                }
            }
        }.execute();
    }
}
