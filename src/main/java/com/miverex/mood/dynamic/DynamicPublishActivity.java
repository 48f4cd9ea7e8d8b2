/*
 * A post composer. init reads the optional group and the question flag, titles the screen and
 * attaches a PictureFragment. The topic and group pickers report back through onActivityResult,
 * which stores topicTag and group. publish reads the text, title, tag, group and the fragment's
 * picture list on the main thread, then sends communityPostAdd on an AsyncTask. On success the
 * returned tweet id is saved as the last tweet id and the tweet is broadcast under
 * "refresh_dynamic_list" before the screen closes. Failures only show a toast and leave the draft
 * in place.
 */
package com.miverex.mood.dynamic;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.api.SharedPreferenceAPI;
import com.miverex.mood.bean.Dynamic;
import com.miverex.mood.bean.Picture;
import com.miverex.mood.bean.TweetTopicTag;
import com.miverex.mood.dynamic.group.AllGroupActivity;
import com.miverex.mood.dynamic.group.bean.Group;
import com.miverex.mood.home.sport.TweetTopicTagActivity;
import com.miverex.mood.publish.AddPictureAdapter;
import com.miverex.mood.publish.PublishAboatInfoActivity;
import com.miverex.mood.utils.ImageUtils;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.SelectPicPopupWindow;
import com.miverex.mood.widget.ToastBox;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 发帖: a post with an optional title, text, up to three pictures, an optional topic tag and a
 * group (the one passed in, or one picked from the user's groups), sent with communityPostAdd.
 * A post without text is refused.
 */
public class DynamicPublishActivity extends BaseActivity {

    /**
     * Request codes for the two pickers. onActivityResult tells their answers apart by these
     * values.
     */
    private static final int REQUEST_TOPIC = 1;
    private static final int REQUEST_GROUP = 2;

    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.edit_title)
    private EditText edit_title;
    @ViewInject(R.id.edit_content)
    private EditText edit_content;
    @ViewInject(R.id.txt_topic)
    private TextView txt_topic;
    @ViewInject(R.id.txt_group)
    private TextView txt_group;

    /**
     * Holds the picture list that publish sends.
     */
    private PictureFragment pictureFragment;
    /**
     * Starts as the group from the launch intent and is replaced by the group picker's answer.
     * When null, group id 0 is sent.
     */
    private Group group;
    /**
     * Null until a topic is picked. When null, tag id -1 is sent.
     */
    private TweetTopicTag topicTag;
    /**
     * Sent as 1 or 0 and also chooses the screen title.
     */
    private boolean isQuiz;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_publish);
        x.view().inject(this);
        init();
    }

    /**
     * @param group  the group to post in; null lets the user pick one
     * @param isQuiz true for a question, false for an ordinary post
     */
    public static Intent getIntent(Context context, Group group, boolean isQuiz) {
        Intent intent = new Intent(context, DynamicPublishActivity.class);
        intent.putExtra("group", group);
        intent.putExtra("isQuiz", isQuiz);
        return intent;
    }

    private void init() {
        // Null when the caller passed no group. The group label then keeps its layout text until
        // one is picked.
        group = (Group) getIntent().getSerializableExtra("group");
        isQuiz = getIntent().getBooleanExtra("isQuiz", false);
        txt_title.setText(isQuiz ? "提问" : "发帖");
        if (group != null) {
            txt_group.setText(group.getName());
        }
        // After recreation the fragment manager restores the fragment, so it is looked up first to
        // avoid adding a second grid.
        pictureFragment = (PictureFragment) getSupportFragmentManager().findFragmentById(R.id.pictureLayout);
        if (pictureFragment == null) {
            pictureFragment = new PictureFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.pictureLayout, pictureFragment).commit();
        }
    }

    @Event(R.id.txt_goback)
    private void goBack(View view) {
        finish();
    }

    @Event(R.id.txt_topic)
    private void selectTopic(View view) {
        startActivityForResult(new Intent(context, TweetTopicTagActivity.class), REQUEST_TOPIC);
    }

    @Event(R.id.txt_group)
    private void selectGroup(View view) {
        // The joined groups, in picker mode.
        startActivityForResult(AllGroupActivity.getIntent(context, 1, true), REQUEST_GROUP);
    }

    @Event(R.id.txt_about)
    private void about(View view) {
        // Opens the information page only and expects no result.
        startActivity(new Intent(context, PublishAboatInfoActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picture requests of the fragment are handed on to it here.
        super.onActivityResult(requestCode, resultCode, data);
        // Both pickers answer with result code 10000.
        if (resultCode != 10000 || data == null) {
            return;
        }
        // A topic result replaces any earlier pick. The label wraps the name in # signs, so a tag
        // named sleep shows "#sleep#".
        if (requestCode == REQUEST_TOPIC) {
            topicTag = (TweetTopicTag) data.getSerializableExtra("tweetTopicTag");
            txt_topic.setText("#" + topicTag.getName() + "#");
        } else if (requestCode == REQUEST_GROUP) {
            // Overrides the group passed in at launch.
            group = (Group) data.getSerializableExtra("group");
            txt_group.setText(group.getName());
        }
    }

    @Event(R.id.txt_right)
    private void publish(View view) {
        // The text is not trimmed. The blank check rejects whitespace-only text, but accepted text
        // is sent with its spaces.
        final String content = edit_content.getText().toString();
        if (StringUtils.isBlankOrNull(content)) {
            ToastBox.show(context, "请说点什么吧～");
            return;
        }
        // The title may be empty and is sent as typed.
        final String postTitle = edit_title.getText().toString();
        // Tag, group and title are copied into finals for the background task. The picture list is
        // the fragment's own list, not a copy.
        final int postTagId = topicTag == null ? -1 : topicTag.getId();
        // For example, with no group chosen, 0 is sent.
        final int groupId = group == null ? 0 : group.getId();
        // The adapter shows the same list object that getPictures returns.
        final List<Picture> images = pictureFragment.getPictures();
        new AsyncTask<Void, Void, ResponseBean<String>>() {
            @Override
            protected void onPreExecute() {
                ProgressBox.show(context, "正在发布，请稍后...");
            }

            @Override
            protected ResponseBean<String> doInBackground(Void... voids) {
                ResponseBean<String> responseBean = null;
                // The question flag maps to 1 or 0, and the last two arguments are always 0 here.
                String json = ServerAPI.getInstance(context).communityPostAdd(postTagId, postTitle, content,
                        images, groupId, isQuiz ? 1 : 0, 0, 0);
                try {
                    responseBean = new ResponseBean<String>(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return responseBean;
            }

            @Override
            protected void onPostExecute(ResponseBean<String> responseBean) {
                ProgressBox.disMiss();
                if (responseBean == null || responseBean.isNetProblem()) {
                    ToastBox.show(context, R.string.net_problem);
                } else if (responseBean.isFailure()) {
                    ToastBox.show(context, responseBean.getMsg());
                } else if (responseBean.isSuccess()) {
                    ToastBox.show(context, "发布成功");
                    // The new post goes to the feeds listening on "refresh_dynamic_list".
                    Dynamic dynamic = new Gson().fromJson(responseBean.optString("tweet"), Dynamic.class);
                    // A missing "tweet" still closes the screen but skips saving the id and the
                    // broadcast.
                    if (dynamic != null) {
                        // The id is stored before the broadcast is sent.
                        SharedPreferenceAPI.getInstance(context).saveLastTweetId(dynamic.getId());
                        Intent intent = new Intent("refresh_dynamic_list");
                        intent.putExtra("dynamic", dynamic);
                        sendBroadcast(intent);
                    }
                    finish();
                }
            }
        }.execute();
    }

    /**
     * The picture grid. AddPictureAdapter starts the picker (request 10001) and the preview
     * (request 10010) from this fragment, so their results come back here.
     */
    public static class PictureFragment extends Fragment {
        /**
         * Read by publish through getPictures and shared with the adapter. Every add or remove
         * here must be followed by notifyDataSetChanged.
         */
        private List<Picture> list = new ArrayList<Picture>();
        private AddPictureAdapter adapter;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The grid is built in code with four pictures per row.
            GridView gridView = new GridView(getActivity());
            gridView.setNumColumns(4);
            // Passing the fragment lets the adapter start its requests from it, so their results
            // land in this onActivityResult.
            adapter = new AddPictureAdapter(list, this);
            gridView.setAdapter(adapter);
            return gridView;
        }

        List<Picture> getPictures() {
            return list;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // A picker closed without data changes nothing.
            if (data == null) {
                return;
            }
            // A picker result is accepted with any result code. Only the preview result is checked
            // against code 20.
            if (requestCode == 10001) {
                // PickPicActivity hands back the picked file's path.
                String path = data.getStringExtra("fileName");
                Picture picture = new Picture();
                picture.setThumbUrl(path);
                // Only a non-zero degree from readPictureDegree is passed, together with the
                // picture, to dealDegreePicture.
                int degree = SelectPicPopupWindow.readPictureDegree(path);
                if (degree != 0) {
                    ImageUtils.dealDegreePicture(getActivity(), degree, picture);
                }
                list.add(picture);
                adapter.notifyDataSetChanged();
            } else if (requestCode == 10010 && resultCode == 20) {
                // PreViewImageActivity asks to delete the picture at "position".
                list.remove(data.getIntExtra("position", 0));
                adapter.notifyDataSetChanged();
            }
        }
    }
}
