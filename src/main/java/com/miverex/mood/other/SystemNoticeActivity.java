/*
 * Shows one system notice: onCreate resolves the notice id, then starts PullMsgAsyn, which fetches
 * the notice off the main thread and fills the title and content views. The id comes from the
 * "sourceId" extra that getIntent builds. When that extra is absent or 0, it comes instead from
 * the custom content of the push click that opened the page. The sourceId and context fields must
 * be set before the task runs, so init precedes execute in onCreate. The error layout marks the
 * request as in flight before it starts and switches to an outcome state when it ends.
 */
package com.miverex.mood.other;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.SystemNotice;
import com.miverex.mood.widget.EmptyLayout;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统消息详情页
 *
 */
public class SystemNoticeActivity extends BaseActivity {

    private Context context;
    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.txt_content)
    private TextView txt_content;
    @ViewInject(R.id.error_layout)
    private EmptyLayout mErrorLayout;

    /**
     * 系统消息id
     */
    private int sourceId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_notice);
        // Injection must run after setContentView so the annotated fields find their views in the
        // inflated layout.
        ViewUtils.inject(this);
        context = this;
        init();
        new PullMsgAsyn().execute();
    }

    public void init() {
        // An intent without the extra yields the default 0, which sends control to the push path
        // below.
        sourceId = getIntent().getIntExtra("sourceId", 0);
        if (sourceId == 0) {
            XGPushClickedResult click = XGPushManager.onActivityStarted(this);
            try {
                // The custom content is parsed as a JSON object; a malformed payload throws
                // JSONException, which is logged and leaves sourceId at 0.
                JSONObject jsonObj = new JSONObject(click.getCustomContent());
                if (jsonObj != null) {
                    // optInt returns 0 when the key is missing or not numeric, so sourceId stays 0
                    // in that case.
                    sourceId = jsonObj.optInt("sourceId");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @OnClick(R.id.btn_back)
    private void goBack(View view) {
        finish();
    }

    /**
     * 系统消息详情获取
     */
    private class PullMsgAsyn extends AsyncTask<Void, Void, ResponseBean<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // State 2 is shown while the request is in flight; onPostExecute replaces it with one
            // of three other states.
            mErrorLayout.setErrorType(2);
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String json = ServerAPI.getInstance(context).systemNoticeMsg(sourceId);
            ResponseBean<String> msg = null;
            try {
                // A response that cannot be parsed is logged and becomes a null result, which
                // onPostExecute handles the same way as a network problem.
                msg = new ResponseBean<String>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return msg;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);
            if (result == null || result.isNetProblem()) {
                mErrorLayout.setErrorType(1);
            } else if (result.isFailure()) {
                mErrorLayout.setErrorType(5);
            } else {
                // State 4 is set for any response that is neither a network problem nor a failure;
                // the views are filled only when it also reports success.
                mErrorLayout.setErrorType(4);
                if (result.isSuccess()){
                    try {
                        // The "message" field holds the notice as a JSON string that Gson maps to
                        // SystemNotice; a parse error is logged and leaves the views unchanged.
                        SystemNotice systemNotice = new Gson().fromJson(result.getString("message"), SystemNotice.class);
                        txt_title.setText(systemNotice.getTitle());
                        txt_content.setText(systemNotice.getContent());
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 供其他Activity跳转至本页面调用
     *
     * @param context 上下文
     * @param sourceId 系统消息id
     */
    public static Intent getIntent(Context context, int sourceId){
        // Pairs with init: the id is stored under the same "sourceId" key that init reads back.
        Intent intent = new Intent(context, SystemNoticeActivity.class);
        intent.putExtra("sourceId", sourceId);
        return intent;
    }
}
