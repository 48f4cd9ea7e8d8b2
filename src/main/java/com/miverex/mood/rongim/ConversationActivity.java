/*
 * Hosts a one-to-one chat screen whose title, counselor target and consult record arrive as query
 * parameters on the launching intent's data URI. For the lifetime of the screen it installs two
 * RongIM hooks. The first is a user-info provider that answers with the signed-in user's profile
 * and is swapped for a counselor-aware one once the counselor's info loads. The second is a send
 * listener that tags outgoing messages with consult details. A handler-driven heartbeat tells the
 * server the chat is active every 50 seconds while the screen is resumed; pausing stops it,
 * reports the exit and clears the stored active flag.
 */
package com.miverex.mood.rongim;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseFragmentActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.api.SharedPreferenceAPI;
import com.miverex.mood.bean.Counselor;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class ConversationActivity extends BaseFragmentActivity {

    @ViewInject(R.id.txt_title)
    private TextView txt_title;

    private Context context;

    /**
     * Numeric id parsed from targetId, used for the counselor lookup, the heartbeat and the exit
     * call.
     */
    private int subjectId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Dropping the support fragment state before super.onCreate stops FragmentActivity from
        // restoring fragments saved by a previous instance.
        if (savedInstanceState != null) {
            String FRAGMENTS_TAG = "android:support:fragments";
            savedInstanceState.remove(FRAGMENTS_TAG);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.conversation);
        ViewUtils.inject(this);
        context = this;

        // The launching intent must carry a data URI; without one this line throws.
        String title = getIntent().getData().getQueryParameter("title");
        final String targetId = getIntent().getData().getQueryParameter("targetId");
        // targetId must hold an underscore followed by an integer: "prefix_42" gives subjectId 42,
        // and any other form throws here, so the screen fails to open.
        subjectId = Integer.parseInt(targetId.split("_")[1]);
        // Passed unchecked into every outgoing message's extra; if the parameter is absent this is
        // null.
        final String consultRecordId = getIntent().getData().getQueryParameter("consultsId");

        txt_title.setText(title);

        // The own-profile provider below ignores the requested id and is set first; this one
        // replaces it once the request succeeds, answering the counselor for targetId and the own
        // profile for any other id.
        new AsyncTask<Void, Void, ResponseBean<String>>() {
            @Override
            protected ResponseBean<String> doInBackground(Void... params) {
                String json = ServerAPI.getInstance(context).consulterGetConsulterInfoOfId(subjectId);

                ResponseBean<String> responseBean = null;
                try {
                    responseBean = new ResponseBean<>(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return responseBean;
            }

            @Override
            protected void onPostExecute(ResponseBean<String> responseBean) {
                super.onPostExecute(responseBean);

                // On a failed request or unparseable JSON, the own-profile provider stays in
                // place.
                if (responseBean != null && responseBean.isSuccess()){
                    Counselor counselor = JSON.parseObject(responseBean.optString("data"),Counselor.class);

                    // The counselor's entry is keyed by targetId, the chat id, not by the numeric
                    // subjectId.
                    final UserInfo userInfo = new UserInfo(targetId,counselor.getName(), Uri.parse(counselor.getPhoto()));

                    RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
                        @Override
                        public UserInfo getUserInfo(String s) {
                            if (targetId.equals(s)) {
                                return userInfo;
                            }
                            return ownUserInfo();
                        }
                    },true);
                }
            }
        }.execute();

        // Starts the heartbeat. runnable re-posts itself until onPause removes it; onResume restarts it.
        handler.post(runnable);

        // Installed synchronously so the chat has a provider before the counselor lookup returns;
        // until then every id, the counselor's included, gets the own profile.
        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(String s) {
                return ownUserInfo();
            }
        },true);

        // This listener is global to RongIM, so onDestroy removes it again.
        RongIM.getInstance().setSendMessageListener(new RongIM.OnSendMessageListener() {
            @Override
            public Message onSend(Message message) {
                MessageContent messageContent = message.getContent();

                // The extra's subjectId is the signed-in user's own id, not this activity's
                // subjectId field.
                Map<String, String> map = new HashMap<>();
                map.put("consultsId", consultRecordId);
                map.put("subjectId", String.valueOf(SharedPreferenceAPI.getInstance(context).getUserId()));
                map.put("userName", SharedPreferenceAPI.getInstance(context).getName());
                String extra = JSON.toJSONString(map);

                if (messageContent instanceof TextMessage) {
                    TextMessage textMessage = (TextMessage) messageContent;
                    textMessage.setExtra(extra);
                } else if (messageContent instanceof ImageMessage) {
                    ImageMessage imageMessage = (ImageMessage) messageContent;
                    imageMessage.setExtra(extra);
                } else if (messageContent instanceof VoiceMessage) {
                    VoiceMessage voiceMessage = (VoiceMessage) messageContent;
                    voiceMessage.setExtra(extra);
                } else if (messageContent instanceof RichContentMessage) {
                    RichContentMessage richContentMessage = (RichContentMessage) messageContent;
                    richContentMessage.setExtra(extra);
                }

                return message;
            }

            @Override
            public boolean onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
                return false;
            }
        });
    }

    @OnClick(R.id.btn_goBack)
    private void goBack(View view) {
        // This ends the whole IM connection, not just the screen; RongImUtils.connect connects
        // again when the next chat is opened.
        RongIM.getInstance().disconnect();
        finish();
    }

    Handler handler = new Handler();
    /**
     * Calls the server once right away and then every 50000 ms (50 s) by re-posting itself on the
     * main-thread handler.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            new NotifyServerActivie().execute();
            handler.postDelayed(this, 50000);
        }
    };

    /**
     * Heartbeat call; its response is parsed but not otherwise used.
     */
    private class NotifyServerActivie extends AsyncTask<Void, Void, ResponseBean<String>> {

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String json = ServerAPI.getInstance(context).chatSyncChat(subjectId);
            ResponseBean<String> responseBean = null;
            try {
                responseBean = new ResponseBean<>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return responseBean;
        }
    }

    /** The signed-in user's own profile as the chat shows it. */
    private UserInfo ownUserInfo() {
        // Reads id, name and photo from SharedPreferenceAPI on each call, so the providers always
        // answer with the currently stored profile.
        return new UserInfo("water_" + SharedPreferenceAPI.getInstance(context).getUserId(),
                SharedPreferenceAPI.getInstance(context).getName(),
                Uri.parse(SharedPreferenceAPI.getInstance(context).getPhoto()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The stored active flag is true only between onResume and onPause.
        SharedPreferenceAPI.getInstance(this).saveRongImConversationActive(true);
        // Removing before posting keeps a single heartbeat chain, even though onCreate has already
        // posted one.
        handler.removeCallbacks(runnable);
        handler.post(runnable);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Runs on every pause, not only on exit. The heartbeat is stopped here and restarted in
        // onResume.
        handler.removeCallbacks(runnable);
        new NotifyServerExit().execute();

        SharedPreferenceAPI.getInstance(this).saveRongImConversationActive(false);
    }

    /**
     * Started on every pause; its response is ignored.
     */
    private class NotifyServerExit extends AsyncTask<Void, Void, ResponseBean<String>> {

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String json = ServerAPI.getInstance(context).chatExitChat(subjectId);
            ResponseBean<String> responseBean = null;
            try {
                responseBean = new ResponseBean<>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return responseBean;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any heartbeat still queued so the handler stops calling the server once the screen
        // is gone.
        handler.removeCallbacks(runnable);

        RongIM.getInstance().setSendMessageListener(null);
    }
}
