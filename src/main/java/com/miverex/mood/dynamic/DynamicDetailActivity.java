/*
 * Shows one community post with its details, liker avatars and a paged comment list, and lets the
 * user like, collect, share, reply and delete, and lets admins pin the post or mark it as essence.
 * The post arrives either as a serialized Dynamic extra or only as an id taken from a
 * push-notification click, and onResume then starts PullData for the post and PullComment for the
 * first comment page. PullData fills the liker list and the admin flag, and replaces the whole
 * Dynamic when the local copy has a blank createTime, while setBasicData and setDynamicType turn
 * the Dynamic into header views. Replies go to a target held in repliedUserId and tweetCommentId.
 * Unsent text is kept per post and target as DbManager drafts, saved when the target switches and
 * in onDestroy. Changes to likes, collects, comments and deletion are announced by broadcast with
 * the list position the screen was opened for.
 */
package com.miverex.mood.dynamic;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.api.SharedPreferenceAPI;
import com.miverex.mood.bean.Comment;
import com.miverex.mood.bean.Dynamic;
import com.miverex.mood.bean.ScoreTag;
import com.miverex.mood.bean.UnPublishMsg;
import com.miverex.mood.bean.Visitor;
import com.miverex.mood.diagnose.DoctorDetailActivity;
import com.miverex.mood.discovery.article.CommentListActivity;
import com.miverex.mood.discovery.fm.FMCommentListActivity;
import com.miverex.mood.discovery.live.LiveDetailActivity;
import com.miverex.mood.discovery.reading.ReadingDetailActivity;
import com.miverex.mood.discovery.video.VideoCommentListActivity;
import com.miverex.mood.dynamic.group.GroupDetailActivity;
import com.miverex.mood.home.PlanDetailActivity;
import com.miverex.mood.home.audiocourse.AudioCourseMainNewActivity;
import com.miverex.mood.home.consult.CounselorDetailActivity;
import com.miverex.mood.mine.CommentAdapter;
import com.miverex.mood.mine.PictureAdapter;
import com.miverex.mood.mine.UserHomeActivity;
import com.miverex.mood.utils.DbManager;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.utils.ShareSDKUtils;
import com.miverex.mood.utils.SoftKeyBoardListener;
import com.miverex.mood.widget.CircularImage;
import com.miverex.mood.widget.EmptyLayout;
import com.miverex.mood.widget.MyGridView;
import com.miverex.mood.widget.ToastBox;
import com.miverex.xlistview.XListView;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.image.ImageOptions;
import org.xutils.x;

import static com.miverex.mood.utils.StringUtils.dateFormat;
import static com.miverex.mood.utils.StringUtils.isBlankOrNull;

/**
 * Implements the pull-to-refresh list callbacks (onRefresh, onLoadMore) and long-press on comment
 * rows. The post itself is a header row of the comment list, so row lookups go through
 * parent.getAdapter().getItem and an instanceof Comment check instead of indexing list directly.
 */
public class DynamicDetailActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemLongClickListener {
    @ViewInject(R.id.listView)
    private XListView listView;
    @ViewInject(R.id.error_layout)
    private EmptyLayout mErrorLayout;
    private CommentAdapter adapter;
    /**
     * Top-level comments shown by adapter; replies to a comment live in that comment's details
     * list. PullComment clears it on the first page and appends later pages, btnPublish adds new
     * replies, and a confirmed long-press delete removes entries.
     */
    private LinkedList<Comment> list = new LinkedList<Comment>();
    @ViewInject(R.id.headImg)
    private CircularImage headImg;
    @ViewInject(R.id.txt_name)
    private TextView txt_name;
    @ViewInject(R.id.txt_forwardPostTitle)
    private TextView txt_forwardPostTitle;
    @ViewInject(R.id.likeCheckbox)
    private CheckBox likeCheckbox;
    @ViewInject(R.id.collectCheckbox)
    private CheckBox collectCheckbox;
    @ViewInject(R.id.txt_postTitle)
    private TextView txt_postTitle;
    @ViewInject(R.id.txt_content)
    private TextView txt_content;
    @ViewInject(R.id.txt_city)
    private TextView txt_city;
    @ViewInject(R.id.userLayout)
    private LinearLayout userLayout;
    /**
     * Users who liked the post, drawn as the avatar row by setStarHeadImg. PullData replaces it
     * with the server's stars list, and like() edits it locally so the row changes before the
     * server answers.
     */
    LinkedList<Visitor> visitors = new LinkedList<>();
    @ViewInject(R.id.levelImg)
    private ImageView levelImg;
    @ViewInject(R.id.txt_replyNum)
    private TextView txt_replyNum;
    @ViewInject(R.id.txt_zanNum)
    private TextView txt_zanNum;
    @ViewInject(R.id.gridView)
    private MyGridView gridView;
    @ViewInject(R.id.txt_commentNum)
    private TextView txt_commentNum;
    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.txt_consultProblem)
    private TextView txt_consultProblem;
    @ViewInject(R.id.txt_commentTag)
    private TextView txt_commentTag;
    @ViewInject(R.id.txt_dailyModule)
    private TextView txt_dailyModule;
    @ViewInject(R.id.iconDailyModule)
    private ImageView iconDailyModule;
    @ViewInject(R.id.dailyModuleLayout)
    private LinearLayout dailyModuleLayout;
    @ViewInject(R.id.txt_doctorName)
    private TextView txt_doctorName;
    @ViewInject(R.id.txt_doctorInfo)
    private TextView txt_doctorInfo;
    @ViewInject(R.id.doctorInfoLayout)
    private LinearLayout doctorInfoLayout;
    @ViewInject(R.id.btnDel)
    private TextView btnDel;
    @ViewInject(R.id.btnPublish)
    private TextView btnPublish;
    @ViewInject(R.id.edit_content)
    private EditText edit_content;
    @ViewInject(R.id.commentRightLayout)
    private LinearLayout commentRightLayout;
    @ViewInject(R.id.postImg)
    private ImageView postImg;
    @ViewInject(R.id.forwardInfoLayout)
    private LinearLayout forwardInfoLayout;
    @ViewInject(R.id.titleJiajing)
    private ImageView titleJiajing;
    @ViewInject(R.id.contentJiajing)
    private ImageView contentJiajing;
    @ViewInject(R.id.txt_time)
    private TextView txt_time;
    @ViewInject(R.id.diamond)
    private TextView diamond;
    @ViewInject(R.id.txt_setTop)
    private TextView txt_setTop;
    @ViewInject(R.id.txt_setEssence)
    private TextView txt_setEssence;
    @ViewInject(R.id.txt_starNum)
    private CheckBox txt_starNum;
    /**
     * The post being shown. It is null until onResume reads it from the intent or builds a bare
     * one from a push click, and a non-null value is what stops onResume from loading again on
     * later resumes.
     */
    private Dynamic dynamic;
    /**
     * List position of this post on the screen that opened it, sent in every sendBroad intent. It
     * stays 0 when the screen is opened from a push click, and is -1 for a forwarded post opened
     * from the forward card.
     */
    private int position = 0;
    private Context context;
    /**
     * User id of the reply target; 0 means a top-level reply to the post. Together with
     * tweetCommentId it is sent by btnPublish and keys the unsent draft in DbManager, so it must
     * change only after the current draft is saved.
     */
    private int repliedUserId = 0;
    private int tweetCommentId = 0;//被评论id

    /**
     * Paging cursor for PullComment. 0 asks for the first page and makes its result replace list;
     * after each successful load it holds the nextId the server returned.
     */
    int nextId = 0;
    /**
     * Becomes false once a page comes back shorter than its pageSize. onLoadMore then stops
     * without a request until onRefresh sets it back to true.
     */
    private boolean hasMore = true;
    /**
     * True while a PullComment is in flight, from its onPreExecute to its onPostExecute. While it
     * is true, onRefresh and onLoadMore stop the list indicator instead of starting another load.
     */
    private boolean isRefresh = false;
    /**
     * True until the first comment load that is neither a network problem nor a failure. While it
     * is true, load progress and errors are shown in mErrorLayout; afterwards they leave the
     * current list in place.
     */
    boolean isFirstTime = true;
    /**
     * Set by PullData from hasAdminPermission. Together with fromGroup it unlocks the pin and
     * essence buttons, on its own it shows the delete button, and it is passed to tweetDelete.
     */
    boolean isTweetAdmin = false;
    /**
     * Taken from the fromGroup intent extra; the pin and essence buttons appear only when this and
     * isTweetAdmin are both true.
     */
    private boolean fromGroup = false;
    /**
     * Shared image loader for the author head image and the liker avatars. init sets it up with a
     * default head image for both loading and failure, and with RGB_565 bitmaps.
     */
    private BitmapUtils bitmapUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_detail);
        // Injects the fields and click handlers found in dynamic_detail. Views in the list header
        // are injected separately in init, after that layout is inflated.
        ViewUtils.inject(this);
        context = this;
        // Keeps the soft keyboard hidden on entry even though the reply box can take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only on the first resume. Once dynamic is set, coming back from another screen
        // keeps the current state instead of reloading it.
        if (dynamic == null) {
            // Normal entry through getIntent: a full Dynamic from a list, shown at once from local
            // data while PullData and PullComment fetch fresh details.
            dynamic = (Dynamic) getIntent().getSerializableExtra("dynamic");
            if (dynamic != null) {
                position = getIntent().getIntExtra("position", position);
                setBasicData(dynamic);
                // repliedUserId is still 0 here, so this restores the unsent top-level draft for
                // this post and puts the cursor at its end.
                String content = DbManager.getInstane().findUnPublishMsg(context,dynamic.getId(),repliedUserId);
                edit_content.setText(content);
                edit_content.setSelection(content.length());
                // Both tasks run side by side. PullData keeps this Dynamic unless its createTime
                // is blank, and refreshes the likers and admin rights either way.
                new PullData().execute();
                new PullComment().execute();
            } else {
                // There is no Dynamic extra, so the launch is treated as a push-notification click
                // and the post id is read from the sourceId key of the notification's custom JSON.
                // Only the id is set on the new Dynamic, so the header waits for PullData to load
                // the post.
                XGPushClickedResult click = XGPushManager.onActivityStarted(this);
                try {
                    JSONObject jsonObj = new JSONObject(click.getCustomContent());
                    if (jsonObj != null) {
                        int dynamicId = jsonObj.optInt("sourceId");
                        dynamic = new Dynamic();
                        dynamic.setId(dynamicId);
                        nextId = 0;
                        new PullData().execute();
                        new PullComment().execute();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Without a post id there is nothing to load, so the activity finishes; onDestroy
                // then skips draft saving because dynamic is null.
                if (dynamic == null) {
                    finish();
                }
            }
        }
    }

    /**
     * The share text is the post content cut to 19 characters when it is longer than 20. A
     * 25-character post shares its first 19 characters, while a 20-character post is shared whole.
     */
    @OnClick(R.id.right_share)
    private void share(View v) {
        String _url = "http://www.share-site.example/Water/share/tweet?tweetId="+dynamic.getId();
        String content = dynamic.getContent();
        if (content.length() > 20) {
            content = content.substring(0, 19);
        }
        ShareSDKUtils.shareDynamic(DynamicDetailActivity.this, _url, "健心家园－家园帖子", content, dynamic.getId());
    }
    /**
     * Same share as the toolbar button, reached from the post's own share button.
     */
    @OnClick(R.id.btnShare)
    private void btnShare(View v) {
        String _url = "http://www.share-site.example/Water/share/tweet?tweetId="+dynamic.getId();
        String content = dynamic.getContent();
        if (content.length() > 20) {
            content = content.substring(0, 19);
        }
        ShareSDKUtils.shareDynamic(DynamicDetailActivity.this, _url, "健心家园－家园帖子", content, dynamic.getId());
    }

    /**
     * The request carries only the post id. The local isTop flag and the button label are flipped
     * only after a success response, and a failure leaves both as they were.
     */
    @OnClick(R.id.txt_setTop)
    private void txt_setTop(View v) {
        new AsyncTask<Void, Void, ResponseBean<String>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ProgressBox.show(context, "请稍后...");
            }

            @Override
            protected ResponseBean<String> doInBackground(Void... params) {
                String _request = ServerAPI.getInstance(context).tweetSetTop(dynamic.getId());
                ResponseBean<String> bean = null;
                try {
                    bean = new ResponseBean<String>(_request);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return bean;
            }

            @Override
            protected void onPostExecute(ResponseBean<String> responseBean) {
                super.onPostExecute(responseBean);
                ProgressBox.disMiss();
                // A null bean comes from a response that ResponseBean could not parse; it is
                // reported the same way as a network problem.
                if (responseBean == null || responseBean.isNetProblem()) {
                    ToastBox.show(context, R.string.net_problem);
                } else if (responseBean.isFailure()) {
                    ToastBox.show(context, responseBean.getMsg());
                } else if (responseBean.isSuccess()) {
                    if (dynamic.getIsTop() == 1) {
                        dynamic.setIsTop(0);
                        txt_setTop.setText("置顶");
                        ToastBox.show(context, "已取消置顶");
                    } else {
                        dynamic.setIsTop(1);
                        ToastBox.show(context, "已置顶");
                        txt_setTop.setText("取消置顶");
                    }
                }

            }
        }.execute();
    }

    /**
     * Same toggle pattern as txt_setTop, applied to the essence flag through tweetSetEssence.
     */
    @OnClick(R.id.txt_setEssence)
    private void txt_setEssence(View v) {
        new AsyncTask<Void, Void, ResponseBean<String>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ProgressBox.show(context, "请稍后...");
            }

            @Override
            protected ResponseBean<String> doInBackground(Void... params) {
                String _request = ServerAPI.getInstance(context).tweetSetEssence(dynamic.getId());
                ResponseBean<String> bean = null;
                try {
                    bean = new ResponseBean<String>(_request);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return bean;
            }

            @Override
            protected void onPostExecute(ResponseBean<String> responseBean) {
                super.onPostExecute(responseBean);
                ProgressBox.disMiss();
                if (responseBean == null || responseBean.isNetProblem()) {
                    ToastBox.show(context, R.string.net_problem);
                } else if (responseBean.isFailure()) {
                    ToastBox.show(context, responseBean.getMsg());
                } else if (responseBean.isSuccess()) {
                    if (dynamic.getIsEssence() == 1) {
                        dynamic.setIsEssence(0);
                        ToastBox.show(context, "已取消加精");
                        txt_setEssence.setText("加精");
                    } else {
                        dynamic.setIsEssence(1);
                        ToastBox.show(context, "已加精华");
                        txt_setEssence.setText("取消加精");
                    }
                    // Re-renders the header so the essence badge next to the title or the content
                    // appears or disappears with the new flag.
                    setBasicData(dynamic);
                }

            }
        }.execute();
    }

    /**
     * Asks for confirmation first. The delete request sends isTweetAdmin along with the post id.
     */
    @OnClick(R.id.btnDel)
    private void btnDel(View v) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle("提示").setMessage("确定要删除吗？")
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        new AsyncTask<Void, Void, ResponseBean<String>>() {
                            @Override
                            protected void onPreExecute() {
                                ProgressBox.show(context, "请稍后...");
                            }

                            @Override
                            protected ResponseBean<String> doInBackground(Void... params) {
                                String _request = ServerAPI.getInstance(context).tweetDelete(dynamic.getId(), isTweetAdmin);
                                ResponseBean<String> bean = null;
                                try {
                                    bean = new ResponseBean<String>(_request);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                return bean;
                            }

                            @Override
                            protected void onPostExecute(ResponseBean<String> result) {
                                ProgressBox.disMiss();
                                if (result == null || result.isNetProblem()) {
                                    ToastBox.show(context, R.string.net_problem);
                                } else if (result.isFailure()) {
                                    ToastBox.show(context, result.getMsg());
                                } else if (result.isSuccess()) {
                                    ToastBox.show(context, "删除成功");
                                    // Broadcasts delFlag for this position before the screen
                                    // closes, so a screen listening for star_comment_action can
                                    // drop the post.
                                    sendBroad(4);
                                    DynamicDetailActivity.this.finish();
                                }
                            }
                        }.execute();
                    }
                });
        dialog.setNegativeButton("取消", null);
        dialog.create().show();
    }

    /**
     * Optimistic like: the checkbox has already flipped by the time this runs, so unchecked means
     * the user just removed a like. The count and the liker avatars change locally first, and
     * tweetStar is sent with only the post id afterwards.
     */
    @OnClick(R.id.likeCheckbox)
    private void like(View v) {
        if (!likeCheckbox.isChecked()) {
            dynamic.setStarNum(dynamic.getStarNum() - 1);
            txt_starNum.setText("" + dynamic.getStarNum());
            txt_zanNum.setText(dynamic.getStarNum() + "贴心");

            // Removes only the first avatar entry whose user id matches the current user's; if
            // there is no match the row is left as it is.
            for (int i = 0; i < visitors.size(); i++) {
                if (visitors.get(i).getUserId() == SharedPreferenceAPI.getInstance(context).getUserId()) {
                    visitors.remove(i);
                    break;
                }
            }
            // -1 and 1 go out as starFlag so the opening screen can adjust its own count.
            sendBroad(-1);
        } else {
            dynamic.setStarNum(dynamic.getStarNum() + 1);
            txt_starNum.setText("" + dynamic.getStarNum());
            txt_zanNum.setText(dynamic.getStarNum( )+ "贴心");
            Visitor visitor = new Visitor();
            visitor.setPhoto(SharedPreferenceAPI.getInstance(context).getPhoto());
            visitor.setUserId(SharedPreferenceAPI.getInstance(context).getUserId());
            // The current user's avatar goes to the front of the row, ahead of the likers loaded
            // from the server.
            visitors.addFirst(visitor);
            sendBroad(1);
        }
        setStarHeadImg();
        // The response is not examined, so the local count, checkbox and avatars stay as changed
        // whatever the server returns.
        new AsyncTask<Void, Void, ResponseBean<String>>() {
            @Override
            protected ResponseBean<String> doInBackground(Void... params) {
                String _request = ServerAPI.getInstance(context).tweetStar(dynamic.getId());
                ResponseBean<String> bean = null;
                try {
                    bean = new ResponseBean<String>(_request);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return bean;
            }

            @Override
            protected void onPostExecute(ResponseBean<String> responseBean) {
            }
        }.execute();
    }

    /**
     * Unlike like(), this changes the local isCollect flag, sends the broadcast and shows the
     * toast only after a success response; on a failure or a network problem nothing is shown.
     */
    @OnClick(R.id.collectCheckbox)
    private void collect(View v) {
        new AsyncTask<Void, Void, ResponseBean<String>>() {
            @Override
            protected ResponseBean<String> doInBackground(Void... params) {
                String _request = ServerAPI.getInstance(context).tweetCollect(dynamic.getId());
                ResponseBean<String> bean = null;
                try {
                    bean = new ResponseBean<String>(_request);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return bean;
            }

            @Override
            protected void onPostExecute(ResponseBean<String> responseBean) {
                super.onPostExecute(responseBean);
                if (responseBean != null && responseBean.isSuccess()) {
                    if (dynamic.getIsCollect() == 1) {
                        dynamic.setIsCollect(0);
                        sendBroad(-2);
                        ToastBox.show(context, "已取消收藏");
                    } else {
                        dynamic.setIsCollect(1);
                        sendBroad(2);
                        ToastBox.show(context, "收藏成功");
                    }
                }

            }
        }.execute();
    }

    private void init() {
        // Read here because setIsTweetAdmin needs it when PullData finishes.
        fromGroup = getIntent().getBooleanExtra("fromGroup", false);
        // The post itself is a header row of the comment list. Injecting into topView fills the
        // header's @ViewInject fields and click handlers on this activity.
        View topView = LayoutInflater.from(context).inflate(R.layout.dynamic_detail_header, null);
        ViewUtils.inject(this, topView);
        // Added before setAdapter, which ListView requires on older platform versions.
        listView.addHeaderView(topView);

        bitmapUtils = new BitmapUtils(this);
        // RGB_565 stores two bytes per pixel instead of four, halving bitmap memory at the cost of
        // transparency.
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_default_head);
        bitmapUtils.configDefaultLoadingImage(R.drawable.icon_default_head);

        // Taps on second-level replies inside a comment row come back through this callback and
        // take the same commentClick path as taps on a whole row.
        adapter = new CommentAdapter(DynamicDetailActivity.this, list,
                new CommentAdapter.CallBack() {
                    @Override
                    public void sencondCommentClickListner(Comment secondComment, int position, int tweetCommentId) {
                        commentClick(secondComment, position, tweetCommentId);
                    }
                });
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setOnItemLongClickListener(this);
        // Header and footer rows are not Comment objects, so the instanceof check ignores taps on
        // them. A row tap makes that comment the reply target, with its own id as tweetCommentId.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (parent.getAdapter().getItem(position) instanceof Comment) {
                    Comment comment = (Comment) parent.getAdapter().getItem(position);
                    commentClick(comment, position, comment.getId());
                }
            }
        });
        // While the keyboard is up, the publish button replaces the comment-side actions, and they
        // swap back when the keyboard hides.
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                commentRightLayout.setVisibility(View.GONE);
                btnPublish.setVisibility(View.VISIBLE);
            }

            @Override
            public void keyBoardHide(int height) {
                commentRightLayout.setVisibility(View.VISIBLE);
                btnPublish.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Switches the reply target to comment. The text typed for the old target is saved first under
     * the old repliedUserId and tweetCommentId; only then are the fields changed and the new
     * target's draft loaded, so each target keeps its own unsent text. Swapping these steps would
     * file the old text under the new target.
     */
    private void commentClick(final Comment comment, int position, int tweetId) {
        edit_content.setHint("回复 " + comment.getName());
        edit_content.setFocusable(true);
        UnPublishMsg msg = new UnPublishMsg();
        msg.setContent(edit_content.getText().toString());
        msg.setDynamicId(dynamic.getId());
        msg.setReplyId(repliedUserId);
        msg.setTweetCommentId(tweetCommentId);
        msg.setUserId(SharedPreferenceAPI.getInstance(context).getUserId());


        DbManager.getInstane().saveUnPublishMsg(context, msg);

        // tweetId is the top-level comment the reply belongs to: the comment's own id for a row
        // tap, or the value CommentAdapter passes for a second-level reply.
        repliedUserId = comment.getUserId();
        tweetCommentId = tweetId;
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        // The lookup key is the post id and the replied user id; tweetCommentId is stored with a
        // draft but is not part of this lookup.
        String content = DbManager.getInstane().findUnPublishMsg(context,dynamic.getId(),repliedUserId);
        edit_content.setText(content);
        edit_content.setSelection(content.length());
        // Scrolls the list to position, the row reported by the tap.
        listView.setSelection(position);
    }

    /**
     * Resets the target to the post itself, marked by 0 for both ids, and loads that target's
     * draft into the editor.
     */
    @OnClick(R.id.btnComment)
    private void btnComment(View v) {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        repliedUserId = 0;
        tweetCommentId = 0;
        // Looks up the top-level draft, stored under reply id 0.
        String content = DbManager.getInstane().findUnPublishMsg(context,dynamic.getId(),repliedUserId);
        edit_content.setText(content);
        edit_content.setSelection(content.length());
        edit_content.setHint("说点什么吧");
    }

    /**
     * Keeps the editor text as the draft for the current target. Non-blank text is saved, and
     * blank text deletes that target's draft so an emptied box does not come back next time.
     */
    @Override
    protected void onDestroy() {
        // dynamic is null only when a push launch gave no usable id, leaving no post to file a
        // draft under.
        if (dynamic == null) {
            super.onDestroy();
            return;
        }
        String content = edit_content.getText().toString();
        UnPublishMsg msg = new UnPublishMsg();
        msg.setContent(content);
        msg.setDynamicId(dynamic.getId());
        msg.setReplyId(repliedUserId);
        msg.setTweetCommentId(tweetCommentId);
        msg.setUserId(SharedPreferenceAPI.getInstance(context).getUserId());
        if (!isBlankOrNull(content)) {
            DbManager.getInstane().saveUnPublishMsg(context, msg);
        } else {
            DbManager.getInstane().deletePublishMsg(context, msg.getDynamicId(), repliedUserId);
        }
        super.onDestroy();
    }

    /**
     * Fills the module label and icon for a post outside a group, according to its type code.
     * Several cases also put a mood drawable left of the content, show the title line or attach a
     * click target. Besides its parameters it reads the dynamic field, which every caller of
     * setBasicData passes in, so both refer to the same post. The layout visibility chosen in some
     * cases is replaced by the label-text check that setBasicData runs right after this method.
     */
    private void setDynamicType(int type, ImageView iconDailyModule, TextView txt_dailyModule) {
        switch (type) {
            case 1://榜样
                iconDailyModule.setImageResource(R.drawable.icon_model);
                txt_dailyModule.setText("榜样");
                break;
            case 2://运动
                // A named sport tag shows the tag's name and its remote thumbnail; without one, a
                // fixed label and the local icon are used.
                if (!isBlankOrNull(dynamic.getSportTagName())) {
                    txt_dailyModule.setText(dynamic.getSportTagName());
                    BitmapUtils bitmapUtils = new BitmapUtils(this);
                    bitmapUtils.display(iconDailyModule, dynamic.getSportTagThumbImage());

                } else {
                    txt_dailyModule.setText("运动");
                    iconDailyModule.setImageResource(R.drawable.icon_sports);

                }
                // The score is drawn as a mood icon left of the content, and setBasicData applies
                // the same score again after this method.
                setContentLeftMood(dynamic.getScore(), txt_content);
                break;
            case 3://服药反应
                iconDailyModule.setImageResource(R.drawable.icon_medicine_small);
                txt_dailyModule.setText("服药反应");
                // Scores of 0 or below leave the content without a mood icon here;
                // setContentLeftMood would ignore any score outside 1 to 7 anyway.
                if (dynamic.getScore() > 0) {
                    setContentLeftMood(dynamic.getScore(), txt_content);
                }
                break;
            case 4://成绩
                iconDailyModule.setImageResource(R.drawable.icon_grade);
                txt_dailyModule.setText("成绩");
                break;
            case 5://随录
                iconDailyModule.setImageResource(R.drawable.icon_motto);
                txt_dailyModule.setText("随录");
                break;
            case 6://感恩
                iconDailyModule.setImageResource(R.drawable.icon_thanksgiving);
                txt_dailyModule.setText("感恩");
                break;
            case 7://梦想
                iconDailyModule.setImageResource(R.drawable.icon_dream);
                txt_dailyModule.setText("梦想");
                break;
            // Type 8 has no icon. The label is the post's title, and the post title, when present,
            // appears on its own line.
            case 8:
                iconDailyModule.setVisibility(View.GONE);
                txt_dailyModule.setText(dynamic.getTitle());
                if (!isBlankOrNull(dynamic.getPostTitle())) {
                    txt_postTitle.setText(dynamic.getPostTitle());
                    txt_postTitle.setVisibility(View.VISIBLE);
                }
                if (isBlankOrNull(dynamic.getTitle())) {
                    dailyModuleLayout.setVisibility(View.GONE);
                } else {
                    dailyModuleLayout.setVisibility(View.VISIBLE);

                }
                break;
            case 9:
                // the label is the text between the quotes in the comment
                String comment = dynamic.getComment();
                iconDailyModule.setVisibility(View.GONE);
                if (!isBlankOrNull(comment)) {
                    // If neither mark occurs, both indexOf calls give -1 and substring(0, -1)
                    // throws, so a non-blank comment here is expected to hold the quoted pair.
                    String quotedText = comment.substring(comment.indexOf("“") + 1, comment.indexOf("”"));
                    txt_dailyModule.setText(quotedText);
                    // trainId is copied into a final local so the click listener can open
                    // PlanDetailActivity with 0 and this post's trainId.
                    final int trainId = dynamic.getTrainId();
                    dailyModuleLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(PlanDetailActivity.getIntent(context, 0, trainId));
                        }
                    });
                } else {
                    dailyModuleLayout.setVisibility(View.GONE);
                }
                break;
            case 10://平静想象图片
                iconDailyModule.setImageResource(R.drawable.icon_thinking_image);
                txt_dailyModule.setText("平静想象图片");
                break;
            case 11://阅读
                iconDailyModule.setImageResource(R.drawable.icon_read);
                txt_dailyModule.setText("阅读");
                break;
            case 12://经典
                iconDailyModule.setImageResource(R.drawable.icon_classic);
                txt_dailyModule.setText("经典");
                break;
            case 13://分心
                iconDailyModule.setImageResource(R.drawable.icon_distracted);
                txt_dailyModule.setText("分心");
                break;
            case 14://许愿
                iconDailyModule.setImageResource(R.drawable.icon_wish);
                txt_dailyModule.setText("许愿");
                break;
            case 15://祈祷
                iconDailyModule.setImageResource(R.drawable.icon_pray);
                txt_dailyModule.setText("祈祷");
                break;
            // These content-source types share one branch. Types 16, 17, 18 and 23 show the title
            // in book-title marks in the app's blue with a fixed label for each type. Type 22
            // shows the bare title and sets no label here, so setBasicData's blank-label check
            // decides the module row from whatever text the label already holds. In every case the
            // title line is shown and opens the source through TitleOnClickListener.
            case 16://文章
            case 17://读书
            case 18://视频
            case 22://FM
            case 23://直播
                dailyModuleLayout.setVisibility(View.GONE);
                if (type == 16  || type == 17
                        || type == 18|| type == 23) {
                    txt_title.setText("《" + dynamic.getTitle() + "》");
                    txt_title.setTextColor(context.getResources().getColor(R.color.app_blue));
                    dailyModuleLayout.setVisibility(View.VISIBLE);
                    iconDailyModule.setVisibility(View.GONE);
                    if (dynamic.getType() == 16) {
                        txt_dailyModule.setText("文章评论");
                    } else if (dynamic.getType() == 17) {
                        txt_dailyModule.setText("读书评论");
                    } else if (dynamic.getType() == 18) {
                        txt_dailyModule.setText("视频评论");
                    } else if (dynamic.getType() == 23) {
                        txt_dailyModule.setText("直播评论");
                    }
                } else {
                    txt_title.setText(dynamic.getTitle());
                }
                txt_title.setVisibility(View.VISIBLE);
                txt_title.setOnClickListener(new TitleOnClickListener(dynamic));
                break;

            case 19://快乐账户
                iconDailyModule.setImageResource(R.drawable.ic_linechart_soul);
                txt_dailyModule.setText("快乐账户");
                break;
            // Type 20 uses the title as the label and lets the score pick the mood icon; scores
            // outside 1 to 7 leave the icon as it was.
            case 20:
                txt_dailyModule.setText(dynamic.getTitle());
                setMood(dynamic.getScore(), iconDailyModule);
                break;
            case 21://正念专区
                iconDailyModule.setImageResource(R.drawable.ic_linechart_mindfulness);
                txt_dailyModule.setText("正念");
                setContentLeftMood(dynamic.getScore(), txt_content);
                break;
            case 24://Cbt心情专区
                dailyModuleLayout.setVisibility(View.VISIBLE);
                if (isBlankOrNull(dynamic.getVideoTitle())) {
                    iconDailyModule.setImageResource(R.drawable.ic_linechart_cbt);
                    txt_dailyModule.setText("CBT");
                } else {
                    iconDailyModule.setVisibility(View.GONE);
                    txt_dailyModule.setText(dynamic.getVideoTitle());
                }
                setContentLeftMood(dynamic.getScore(), txt_content);
                break;

            // One-to-one consultation review: shows the consultant's name, hospital and title, the
            // question, and the score tags joined as #tag# with a trailing space after each. For
            // example, tags calm and kind give "#calm# #kind# ".
            case 25://一对一评价
                txt_consultProblem.setVisibility(View.VISIBLE);
                txt_commentTag.setVisibility(View.VISIBLE);
                doctorInfoLayout.setVisibility(View.VISIBLE);

                txt_doctorName.setText(dynamic.getConsulterName());
                txt_doctorInfo.setText(dynamic.getConsulterHospital() + " " + dynamic.getConsulterTitle());
                StringBuilder sb2 = new StringBuilder();
                for (int k = 0; k < dynamic.getScoreTagList().size(); k++) {
                    ScoreTag scoreTag = dynamic.getScoreTagList().get(k);
                    sb2.append("#" + scoreTag.getName() + "# ");
                }
                txt_commentTag.setText(sb2.toString());
                txt_consultProblem.setText("咨询问题：" + (isBlankOrNull(dynamic.getProblemTitle()) ? "" : dynamic.getProblemTitle()));
                iconDailyModule.setVisibility(View.GONE);
                StringBuilder dailyModyleStr = new StringBuilder();
                // The label is built from two codes. Subject type 1 or 2 gives one prefix and 3
                // gives another, and consult type 1 or 2 adds the medium. Codes outside those add
                // nothing, so two unknown codes leave the label empty and setBasicData hides the
                // module row.
                if (dynamic.getSubjectType() == 1) {
                    dailyModyleStr.append("咨询－");
                } else if (dynamic.getSubjectType() == 2) {
                    dailyModyleStr.append("咨询－");
                } else if (dynamic.getSubjectType() == 3) {
                    dailyModyleStr.append("倾诉－");
                }
                if (dynamic.getConsultType() == 1) {
                    dailyModyleStr.append("语音");
                } else if (dynamic.getConsultType() == 2) {
                    dailyModyleStr.append("视频");
                }
                txt_dailyModule.setText(dailyModyleStr.toString());
                doctorInfoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A consultant with subject type 1 opens CounselorDetailActivity and any
                        // other type opens DoctorDetailActivity, both with consulterSubjectId; the
                        // trailing numeric arguments are passed unchanged.
                        if (dynamic.getConsulterSubjectType() == 1) {
                            Intent intent = CounselorDetailActivity.getIntent(context, dynamic.getConsulterSubjectId(),
                                    1, 2);
                            startActivity(intent);
                        } else {
                            Intent intent = DoctorDetailActivity.getIntent(context, dynamic.getConsulterSubjectId(),
                                    2, 1, 2);
                            startActivity(intent);
                        }

                    }
                });
                break;
            // Covers type 0 and any code not listed above: the score picks the mood icon and the
            // title becomes the label. For type 0 the title is replaced by a fixed label, unless
            // the score is -1 and the title is blank, in which case the row is hidden.
            default:
                setMood(dynamic.getScore(), iconDailyModule);
                txt_dailyModule.setText(dynamic.getTitle());
                if (dynamic.getScore() == -1 && isBlankOrNull(dynamic.getTitle())) {
                    dailyModuleLayout.setVisibility(View.GONE);
                } else {
                    if (dynamic.getType() == 0) {
                        txt_dailyModule.setText("情绪记录");
                    }
                }
                break;
        }
    }

    /**
     * Opens the original item that a content-type post refers to, keyed by sourceId; a sourceId of
     * 0, or a type without a case, makes the tap do nothing. It holds its own Dynamic reference,
     * so it keeps pointing at the post it was built for even if the activity later replaces its
     * dynamic field. Type 26 is handled here although setDynamicType does not route it; it is
     * reached through the post title, which setBasicData also wires to this listener.
     */
    private class TitleOnClickListener implements View.OnClickListener {
        private Dynamic dynamic;

        private TitleOnClickListener(Dynamic dynamic) {
            this.dynamic = dynamic;
        }

        @Override
        public void onClick(View v) {
            if (dynamic.getSourceId() != 0) {
                switch (dynamic.getType()) {
                    case 16://文章

                        Intent intent = CommentListActivity.getIntent(context, dynamic.getSourceId());
                        context.startActivity(intent);
                        break;
                    case 17://读书
                        Intent intent2 = ReadingDetailActivity.getIntent(context, dynamic.getSourceId());
                        context.startActivity(intent2);
                        break;
                    case 18://视频
                        Intent intent3 = VideoCommentListActivity.getIntent(context, dynamic.getSourceId());
                        context.startActivity(intent3);
                        break;
                    case 22://FM
                        Intent intent5 = FMCommentListActivity.getIntent(context, dynamic.getSourceId());
                        context.startActivity(intent5);
                        break;
                    case 23://LIVE
                        Intent intent6 = LiveDetailActivity.getIntent(context, dynamic.getSourceId());
                        context.startActivity(intent6);
                        break;
                    case 26://音频课程
                        Intent intent7 = AudioCourseMainNewActivity.getIntent(context, dynamic.getSourceId());
                        context.startActivity(intent7);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Sets one of seven mood icons for scores 1 to 7; any other score, such as -1, leaves the
     * image view unchanged.
     */
    private void setMood(int mood, ImageView iconDailyModule) {
        switch (mood) {
            case 1:
                iconDailyModule.setImageResource(R.drawable.ic_mood_color_01);
                break;
            case 2:
                iconDailyModule.setImageResource(R.drawable.ic_mood_color_02);
                break;
            case 3:
                iconDailyModule.setImageResource(R.drawable.ic_mood_color_03);
                break;
            case 4:
                iconDailyModule.setImageResource(R.drawable.ic_mood_color_04);
                break;
            case 5:
                iconDailyModule.setImageResource(R.drawable.ic_mood_color_05);
                break;
            case 6:
                iconDailyModule.setImageResource(R.drawable.ic_mood_color_06);
                break;
            case 7:
                iconDailyModule.setImageResource(R.drawable.ic_mood_color_07);
                break;
            default:
                break;
        }
    }
    /**
     * Posts flagged with isAnonymous 1 do not open the author's home screen.
     */
    @OnClick(R.id.headImg)
    private void headImgClick(View v) {
        if(dynamic.getIsAnonymous()!=1) {
            startActivity(UserHomeActivity.getIntent(context, dynamic.getUserId(), dynamic.getName(),dynamic.getPhoto()));
        }
    }
    /**
     * Renders the header from a Dynamic and may run several times: at entry, after the essence
     * toggle and after PullData loads a full post. Each run resets the title line and the essence
     * badges before deciding them again.
     */
    private void setBasicData(final Dynamic dynamic) {
        // Anonymous posts show a fixed name and pass no photo URL to the loader.
        if(dynamic.getIsAnonymous()==1) {
            txt_name.setText("匿名");
            bitmapUtils.display(headImg,null);
        }else {
            txt_name.setText(dynamic.getName());
            bitmapUtils.display(headImg,dynamic.getPhoto());
        }
        txt_title.setVisibility(View.GONE);
        txt_time.setText(dynamic.getSocialTime());
        // A name longer than 6 characters caps the module label at 5 ems, otherwise the cap is 8.
        // A 7-character name gives 5 and a 6-character one gives 8; a null name leaves the cap
        // unchanged.
        if (dynamic.getName() != null) {
            if (dynamic.getName().length() > 6) {
                txt_dailyModule.setMaxEms(5);
            } else {
                txt_dailyModule.setMaxEms(8);
            }
        }
        // A post in a group shows the group name instead of its type label, with no icon, and the
        // module row opens the group; setDynamicType is skipped entirely.
        if (dynamic.getGroupId() > 0) {
            iconDailyModule.setVisibility(View.GONE);
            txt_dailyModule.setText(dynamic.getGroupName());
            dailyModuleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = GroupDetailActivity.getIntent(context, dynamic.getGroupId());
                    context.startActivity(intent);
                }
            });
        } else {
            setDynamicType(dynamic.getType(), iconDailyModule, txt_dailyModule);
            dailyModuleLayout.setOnClickListener(null);
        }

        // Decides the module row's visibility from the label text alone, replacing any visibility
        // setDynamicType set.
        if (isBlankOrNull(txt_dailyModule.getText().toString())) {
            dailyModuleLayout.setVisibility(View.GONE);
        } else {
            dailyModuleLayout.setVisibility(View.VISIBLE);
        }
        // Both essence badges are hidden first, so a re-render after essence is removed clears
        // them. An essence post gets the title badge when it has a post title, and the content
        // badge otherwise.
        titleJiajing.setVisibility(View.GONE);
        contentJiajing.setVisibility(View.GONE);
        if (dynamic.getIsEssence() == 1) {
            if (!isBlankOrNull(dynamic.getPostTitle())) {
                titleJiajing.setVisibility(View.VISIBLE);
            } else {
                contentJiajing.setVisibility(View.VISIBLE);
            }
        }
        // Applies the score's mood icon to the content; scores outside 1 to 7 leave the content's
        // drawable as it was.
        setContentLeftMood(dynamic.getScore(), txt_content);
        if (!isBlankOrNull(dynamic.getPostTitle())) {
            txt_postTitle.setVisibility(View.VISIBLE);
            txt_postTitle.setText(dynamic.getPostTitle());
            txt_postTitle.setTextColor(context.getResources().getColor(R.color.app_blue));
            txt_postTitle.setOnClickListener(new TitleOnClickListener(dynamic));
        }
        // Quiz posts get a question icon left of the post title. setCompoundDrawables draws with
        // the drawable's bounds, which is why they are set from its minimum size first.
        if (dynamic.getIsQuiz() == 1) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.ic_question);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

            txt_postTitle.setCompoundDrawables(drawable, null, null, null);
        }

        // A forwarded post shows a card for the original. Tapping it opens another detail screen
        // with position -1 and a Dynamic that holds only the original's id, photo, post title and
        // user id, leaving the rest to that screen's PullData.
        if (dynamic.getForwardId() > 0) {
            forwardInfoLayout.setVisibility(View.VISIBLE);
            ImageOptions.Builder builder = new ImageOptions.Builder();
            builder.setFailureDrawableId(R.drawable.image_default);
            builder.setLoadingDrawableId(R.drawable.image_default);
            x.image().bind(postImg, dynamic.getForwardPhoto(), builder.build());
            txt_forwardPostTitle.setText(dynamic.getForwardPostTitle());
            forwardInfoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dynamic forwardDynamic = new Dynamic();
                    forwardDynamic.setId(dynamic.getForwardId());
                    forwardDynamic.setPhoto(dynamic.getForwardPhoto());
                    forwardDynamic.setPostTitle(dynamic.getForwardPostTitle());
                    forwardDynamic.setUserId(dynamic.getForwardUserId());
                    Intent intent = DynamicDetailActivity.getIntent(context, forwardDynamic, -1);
                    startActivity(intent);
                }
            });
        } else {
            forwardInfoLayout.setVisibility(View.GONE);
        }

        txt_content.setText(dynamic.getContent());
        // A long press copies the full content to the clipboard; returning false reports the event
        // as not consumed.
        txt_content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(dynamic.getContent());
                return false;
            }
        });
        // Checkbox states come from the post's flags; later clicks flip them before like() or
        // collect() run.
        likeCheckbox.setChecked((dynamic.getIsStar() == 1));
        collectCheckbox.setChecked((dynamic.getIsCollect() == 1));
        if (!isBlankOrNull(dynamic.getCity())) {
            txt_city.setText(dynamic.getCity());
            txt_city.setVisibility(View.VISIBLE);
        } else {
            txt_city.setVisibility(View.GONE);
        }
        // The level badge uses a new loader, without the head-image defaults configured in init.
        new BitmapUtils(context).display(levelImg, dynamic.getIntegralLevelImage());
        txt_starNum.setText(String.valueOf(dynamic.getStarNum()));
        txt_commentNum.setText(String.valueOf(dynamic.getReplyNum()));
        txt_zanNum.setText( dynamic.getStarNum()  + "贴心");
        txt_replyNum.setText(String.valueOf(dynamic.getReplyNum()  +"回复"));
        // The image grid gets a fresh adapter on every render.
        PictureAdapter pictureAdapter = new PictureAdapter(dynamic.getImages(), this);
        gridView.setAdapter(pictureAdapter);
    }

    /**
     * Shows the admin and delete controls after PullData sets isTweetAdmin. The pin and essence
     * buttons need both admin rights and an entry from a group, and their labels switch to the
     * undo wording when the flag is already 1. Delete is shown to an admin or to the post's own
     * author. This method only makes controls visible.
     */
    private void setIsTweetAdmin() {
        if (isTweetAdmin&&fromGroup) {
            txt_setTop.setVisibility(View.VISIBLE);
            txt_setEssence.setVisibility(View.VISIBLE);
            if (dynamic.getIsEssence() == 1) {
                txt_setEssence.setText("取消精华");
            }
            if (dynamic.getIsTop() == 1) {
                txt_setTop.setText("取消置顶");
            }
        }
        if (isTweetAdmin||SharedPreferenceAPI.getInstance(context).getUserId()==dynamic.getUserId()) {
            btnDel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the liker avatar row from visitors, clearing it first so repeated calls do not
     * stack avatars. Each avatar is 70 by 70 pixels with a 10-pixel left margin, since
     * LayoutParams take raw pixels, and tapping it opens that user's home screen.
     */
    private void setStarHeadImg() {
        userLayout.removeAllViews();
        for (int i = 0; i < visitors.size(); i++) {
            final Visitor visitor = visitors.get(i);
            CircularImage imageView = new CircularImage(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(70, 70);
            lp.setMargins(10, 0, 0, 0);
            imageView.setLayoutParams(lp);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            bitmapUtils.display(imageView, visitor.getPhoto());
            userLayout.addView(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dynamic tempDynamic = new Dynamic();
                    tempDynamic.setName(visitor.getName());
                    tempDynamic.setUserId(visitor.getUserId());
                    tempDynamic.setPhoto(visitor.getPhoto());
                    Intent intent = UserHomeActivity.getIntent(context, tempDynamic.getUserId(), tempDynamic.getName(),
                            tempDynamic.getPhoto());
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Same 1 to 7 mapping as setMood, drawn left of the given text view. On a match the bounds are
     * set from the drawable's minimum size, as setCompoundDrawables requires, and the text view is
     * made visible; any other score changes nothing.
     */
    private void setContentLeftMood(int mood, TextView txt_content) {
        Drawable drawable = null;
        switch (mood) {
            case 1:
                drawable = context.getResources().getDrawable(R.drawable.ic_mood_color_01);

                break;
            case 2:
                drawable = context.getResources().getDrawable(R.drawable.ic_mood_color_02);
                break;
            case 3:
                drawable = context.getResources().getDrawable(R.drawable.ic_mood_color_03);
                break;
            case 4:
                drawable = context.getResources().getDrawable(R.drawable.ic_mood_color_04);
                break;
            case 5:
                drawable = context.getResources().getDrawable(R.drawable.ic_mood_color_05);
                break;
            case 6:
                drawable = context.getResources().getDrawable(R.drawable.ic_mood_color_06);
                break;
            case 7:
                drawable = context.getResources().getDrawable(R.drawable.ic_mood_color_07);
                break;
            default:
                break;
        }
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            txt_content.setCompoundDrawables(drawable, null, null, null);
            txt_content.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Announces a change to the post with action star_comment_action and the opening list
     * position. Code 0 is a new comment (commentFlag 1), 1 and -1 a like added or removed
     * (starFlag), 2 and -2 a collect added or removed (collectFlag), 3 a forward (forwardFlag 3)
     * and 4 a delete (delFlag 1). Signs are kept for likes and collects, so -2 sends collectFlag
     * -2, and any other code sends only the position.
     */
    private void sendBroad(int broad) {
        Intent intent = new Intent();
        intent.setAction("star_comment_action");
        intent.putExtra("position", position);
        if (broad == 0) {/**评论*/
            intent.putExtra("commentFlag", 1);
        } else if (Math.abs(broad) == 1) {/**点赞*/
            intent.putExtra("starFlag", broad);
        } else if (Math.abs(broad) == 2) {/**收藏*/
            intent.putExtra("collectFlag", broad);

        } else if (broad == 3) {/**转发*/
            intent.putExtra("forwardFlag", broad);

        } else if (broad == 4) {/**删除*/
            intent.putExtra("delFlag", 1);
        }
        sendBroadcast(intent);
    }

    @OnClick(R.id.right_imgbtn)
    private void goBack(View v) {
        this.finish();
    }

    /**
     * Sends the editor text as a reply to the current target and, on success, merges the new reply
     * into the list locally instead of reloading it.
     */
    @OnClick(R.id.btnPublish)
    private void btnPublish(View v) {

        // The text is read once into a final local, so edits made while the request runs are not
        // sent.
        final String content = edit_content.getText().toString();
        if (isBlankOrNull(content)) {
            ToastBox.show(context, "说的什么吧");
        } else {
            new AsyncTask<Void, Void, ResponseBean<String>>() {


                @Override
                protected void onPreExecute() {
                    ProgressBox.show(context, "请稍后...");
                }

                @Override
                protected ResponseBean<String> doInBackground(Void... params) {
                    String _response = ServerAPI.getInstance(context).tweetReply(dynamic.getId(), content, repliedUserId, tweetCommentId);
                    ResponseBean<String> response = null;
                    try {
                        response = new ResponseBean<String>(_response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return response;
                }

                @Override
                protected void onPostExecute(ResponseBean<String> result) {
                    ProgressBox.disMiss();
                    if (result == null || result.isNetProblem()) {
                        ToastBox.show(context, R.string.net_problem);
                    } else if (result.isFailure()) {
                        ToastBox.show(context, result.getMsg());
                    } else if (result.isSuccess()) {
                        edit_content.setText("");
                        // If the new reply's tweetCommentId equals the id of a loaded top-level
                        // comment, it is appended to that comment's details; a reply with
                        // tweetCommentId 42 joins comment 42's thread. Otherwise it is added as a
                        // new top-level comment at the end of the list.
                        final Comment comment = new Gson().fromJson(result.optString("data"), Comment.class);
                        boolean exist = false;
                        for (int i = 0; i < list.size(); i++) {
                            if (comment.getTweetCommentId() == list.get(i).getId()) {
                                list.get(i).getDetails().add(comment);
                                exist = true;
                                break;
                            }
                        }
                        if (!exist) {
                            list.addLast(comment);
                        }
                        adapter.notifyDataSetChanged();
                        // The reply count goes up by one in both the header label and the
                        // comment-bar counter.
                        dynamic.setReplyNum(dynamic.getReplyNum() + 1);
                        txt_replyNum.setText(dynamic.getReplyNum() + "回复");
                        txt_commentNum.setText(String.valueOf(dynamic.getReplyNum()));
                        // repliedUserId still holds the target just replied to, so this removes
                        // the draft stored under it for this post.
                        DbManager.getInstane().deletePublishMsg(context, dynamic.getId(), repliedUserId);
                        // The target goes back to the post itself for the next message.
                        repliedUserId = 0;
                        tweetCommentId = 0;
                        edit_content.setHint("说的什么吧");
                        // Code 0 reports a new comment to the opening screen.
                        sendBroad(0);
                    }
                }
            }.execute();
        }
    }

    /**
     * Pull-down refresh: unless a load is running, rewinds the cursor and allows paging again, so
     * the next PullComment result replaces list.
     */
    @Override
    public void onRefresh() {
        if (isRefresh) {
            listView.stopLoadMore();
        } else {
            nextId = 0;
            hasMore = true;
            new PullComment().execute();
        }
    }

    /**
     * Pull-up paging continues from nextId; when the last page was short it only shows the end
     * message.
     */
    @Override
    public void onLoadMore() {
        if (isRefresh) {
            listView.stopLoadMore();
        } else if (!hasMore) {
            listView.stopLoadMore();
            listView.setOverInfo("已经全部加载");
        } else {
            new PullComment().execute();
        }
    }

    /**
     * Builds the launch intent with the Dynamic and its list position; onResume reads the Dynamic
     * back with getSerializableExtra.
     */
    public static Intent getIntent(Context context, Dynamic dynamic, int position) {
        Intent intent = new Intent();
        intent.setClass(context, DynamicDetailActivity.class);
        intent.putExtra("dynamic", dynamic);
        intent.putExtra("position", position);
        return intent;
    }

    /**
     * Loads one page of up to 50 comments after nextId and merges it into list. It owns the
     * isRefresh flag, setting it before the request and clearing it when the result arrives, which
     * is how onRefresh and onLoadMore avoid overlapping loads.
     */
    private class PullComment extends AsyncTask<Void, Void, ResponseBean<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!isRefresh) {
                isRefresh = true;
                // Only the very first load shows a loading state in mErrorLayout; later refreshes
                // keep the current list on screen.
                if (isFirstTime) {
                    mErrorLayout.setErrorType(2);
                }
            }
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String _response = ServerAPI.getInstance(context).tweetReplyList(dynamic.getId(), nextId, 50);
            ResponseBean<String> response = null;
            try {
                response = new ResponseBean<String>(_response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);
            isRefresh = false;
            // Both pull indicators are stopped whichever gesture started the load, and the refresh
            // time is stamped even when the load failed.
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime(dateFormat(new Date(), "yyyy-MM-dd HH:mm"));
            // Network problems and failures only change mErrorLayout before the first successful
            // load; after that they leave the list untouched and show nothing.
            if (result == null || result.isNetProblem()) {
                if (isFirstTime) {
                    mErrorLayout.setErrorType(1);
                }
            } else if (result.isFailure()) {
                if (isFirstTime) {
                    mErrorLayout.setErrorType(5);
                }
            } else {
                // Any response that is neither a network problem nor a failure ends the first-load
                // state and switches the error layout to state 4, even when it is not a success.
                isFirstTime = false;
                mErrorLayout.setErrorType(4);
                if (result.isSuccess()) {
                    // Page 0 replaces the whole list, so a refresh drops comments loaded earlier.
                    if (nextId == 0) {
                        list.clear();
                    }
                    nextId = result.optInt("nextId");
                    int pageSize = result.optInt("pageSize");
                    List<Comment> tempList = JSON.parseArray(result.optString("list"), Comment.class);
                    // A page shorter than the server's pageSize is the last one: with pageSize 50
                    // and 12 comments returned, hasMore becomes false and the end message shows. A
                    // page of exactly pageSize leaves paging on, so one more request may come back
                    // empty.
                    if (tempList.size() < pageSize) {
                        hasMore = false;
                        listView.setOverInfo("已经全部加载");
                    }
                    list.addAll(tempList);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Only the current user's own top-level comments can be deleted; a long press on the header or
     * on another user's comment does nothing. After a confirmed delete succeeds, the Comment
     * object is removed from list. Returning false reports the long press as not consumed.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getAdapter().getItem(position) instanceof Comment) {
            final Comment comment = (Comment) parent.getAdapter().getItem(position);
            if (comment != null && comment.getUserId() == SharedPreferenceAPI.getInstance(this).getUserId()) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle("提示").setMessage("你确定要是删除当前评论吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                new AsyncTask<Void, Void, ResponseBean<String>>() {
                                    @Override
                                    protected void onPreExecute() {
                                        ProgressBox.show(context, "请稍后...");
                                    }

                                    @Override
                                    protected ResponseBean<String> doInBackground(Void... params) {
                                        ResponseBean<String> response = null;

                                        String json = ServerAPI.getInstance(context).tweetDelReply(comment.getId());

                                        try {
                                            response = new ResponseBean<String>(json);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        return response;
                                    }

                                    @Override
                                    protected void onPostExecute(ResponseBean<String> result) {
                                        ProgressBox.disMiss();
                                        if (result == null || result.isNetProblem()) {
                                            ToastBox.show(context, R.string.net_problem);
                                        } else if (result.isFailure()) {
                                            ToastBox.show(context, result.getMsg());
                                        } else if (result.isSuccess()) {
                                            list.remove(comment);
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                }.execute();
                            }
                        });
                dialog.setNegativeButton("取消", null);
                dialog.create().show();
            }
        }


        return false;
    }

    /**
     * Loads the post's details. It checks whether the post was deleted, refreshes the likers and
     * the admin flag, and replaces the header Dynamic when the local copy has a blank createTime.
     * A push launch and a forward card both start from a Dynamic with only a few fields set.
     */
    class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String json = ServerAPI.getInstance(context).tweetDetail(dynamic.getId());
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
            if (result == null || result.isNetProblem()) {
                ToastBox.show(context, R.string.net_problem);
            } else if (result.isFailure()) {
                ToastBox.show(context, result.getMsg());
            } else if (result.isSuccess()) {

                Gson gson = new Gson();
                // isDel 1 means the post is gone: the user is told and the screen closes without
                // touching the header.
                int isDel = result.optInt("isDel");
                if (isDel == 1) {
                    ToastBox.show(context, "该动态已经被删除");
                    finish();
                } else {
                    // The liker list is replaced with the server's stars array, decoded by Gson
                    // through a TypeToken because the element type cannot be taken from List.class
                    // alone.
                    visitors.clear();
                    List<Visitor> tempList = gson.fromJson(result.optString("stars"), new TypeToken<List<Visitor>>() {
                    }.getType());
                    visitors.addAll(tempList);
                    // hasAdminPermission defaults to 0 when absent, so a missing key means no
                    // admin rights.
                    isTweetAdmin = ((result.optInt("hasAdminPermission", 0)) == 1 ? true : false);

                    // Runs before setIsTweetAdmin so that the author check compares against the
                    // loaded post's user id.
                    if (isBlankOrNull(dynamic.getCreateTime())) {
                        dynamic = gson.fromJson(result.optString("tweet"), Dynamic.class);
                        setBasicData(dynamic);
                    }
                    setIsTweetAdmin();
                    // Redraws the avatar row from the freshly loaded likers.
                    setStarHeadImg();
                }
            }
        }
    }
}
