/*
 * Shows one user's profile page: title, avatar, follower and followed counts, level badge, follow
 * label and a DynamicRelaxFragment feed for that user. onCreate runs init to read the intent
 * extras and set up the views, then starts UserFollow, which fetches the profile off the main
 * thread, parses it with Gson and hands it to setBasicInfo. setBasicInfo stores that object in
 * userBasic, which the follow handler later edits in place rather than reloading. A successful
 * follow request flips isFollow, adjusts followerNum by one and broadcasts
 * "refresh_user_follow_num" so listeners can refresh.
 */
package com.miverex.mood.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseFragmentActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.api.SharedPreferenceAPI;
import com.miverex.mood.bean.UserBasic;
import com.miverex.mood.dynamic.DynamicRelaxFragment;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.widget.CircularImage;
import com.miverex.mood.widget.EmptyLayout;
import com.miverex.mood.widget.ToastBox;

import org.json.JSONException;

public class UserHomeActivity extends BaseFragmentActivity {

    @ViewInject(R.id.error_layout)
    private EmptyLayout mErrorLayout;
    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.headImg)
    private CircularImage headImg;
    @ViewInject(R.id.levelImg)
    private ImageView levelImg;
    @ViewInject(R.id.btnTrainLog)
    private TextView btnTrainLog;
    @ViewInject(R.id.txt_followerNum)
    private TextView txt_followerNum;
    @ViewInject(R.id.txt_followedNum)
    private TextView txt_followedNum;
    @ViewInject(R.id.txt_attention)
    private TextView txt_attention;
    @ViewInject(R.id.txt_diamondNum)
    private TextView txt_diamondNum;
    private String name;
    private String phone;
    /**
     * Profile owner's id from the intent extra, or 0 when absent; the fragment and both server
     * calls use it.
     */
    private int userId;
    private FragmentManager fragmentManager;
    private Context context;
    /**
     * Last profile applied by setBasicInfo; it stays null until UserFollow succeeds, and the
     * follow handler modifies it directly.
     */
    private UserBasic userBasic;
    /**
     * Set to true once UserFollow finds a currentLevel object, after which setBasicInfo leaves the
     * badge image alone.
     */
    private boolean levelFromServer;
    DynamicRelaxFragment dynamicRelaxFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved support-fragment state is dropped before super.onCreate reads it, so old fragments
        // are not restored next to the fresh one init installs.
        if (savedInstanceState != null) {
            String FRAGMENTS_TAG = "android:support:fragments";
            savedInstanceState.remove(FRAGMENTS_TAG);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_home_page);
        ViewUtils.inject(this);
        context = this;
        init();
        // Started only after init, so the views are injected and userId is set before the task's
        // callbacks use them.
        new UserFollow().execute();
    }

    private void init() {
        userId = getIntent().getIntExtra("userId", 0);
        name=getIntent().getStringExtra("name");
        phone=getIntent().getStringExtra("phone");
        // On the user's own page the training-log button appears and the follow label becomes
        // INVISIBLE, which keeps its layout space.
        if (userId == SharedPreferenceAPI.getInstance(context).getUserId()) {
            btnTrainLog.setVisibility(View.VISIBLE);
            txt_attention.setVisibility(View.INVISIBLE);
        }
        txt_title.setText(name);
        fragmentManager = this.getSupportFragmentManager();
        // The phone extra is used as the image source; RGB_565 uses half the per-pixel memory of
        // ARGB_8888, and the default head icon shows while loading and on failure.
        BitmapUtils bitmapUtils = new BitmapUtils(this);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_default_head);
        bitmapUtils.configDefaultLoadingImage(R.drawable.icon_default_head);
        bitmapUtils.display(headImg, phone);

        dynamicRelaxFragment = new DynamicRelaxFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("userId", userId);
        dynamicRelaxFragment.setArguments(bundle);

        // replace swaps out whatever fragment the container already holds, so only this feed is
        // shown.
        fragmentManager.beginTransaction().replace(R.id.mintab_fragment, dynamicRelaxFragment).commit();
    }

    @OnClick(R.id.btnTrainLog)
    private void btnTrainLog(View view) {
        Intent intent = new Intent(this, TrainLogActivity.class);
        startActivity(intent);
    }


    @OnClick(R.id.ll_follow_btn)
    private void attention(View view) {
        // Posts a follow request for userId; on success it patches the stored profile locally
        // instead of fetching it again.
        new AsyncTask<Void, Void, ResponseBean<String>>() {
            @Override
            protected void onPreExecute() {
                ProgressBox.show(context, "请稍后...");
            }

            @Override
            protected ResponseBean<String> doInBackground(Void... arg) {
                ResponseBean<String> userBasicResponseBean = null;
                // A response that cannot be parsed leaves the result null, which onPostExecute
                // reports as a network problem.
                String res = ServerAPI.getInstance(context).followUser(userId);
                try {
                    userBasicResponseBean = new ResponseBean<>(res);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return userBasicResponseBean;
            }

            @Override
            protected void onPostExecute(ResponseBean<String> responseBean) {
                ProgressBox.disMiss();
                if (responseBean == null || responseBean.isNetProblem()) {
                    ToastBox.show(context, R.string.net_problem);
                    return;
                }
                if (responseBean.isFailure()) {
                    ToastBox.show(context, responseBean.getMsg());
                } else if (responseBean.isSuccess()) {
                    if(userBasic==null){
                        // No data loaded yet, so the page is loaded from the server.
                        new UserFollow().execute();
                    }else if(userBasic.getIsFollow()==0){
                        userBasic.setIsFollow(1);
                        userBasic.setFollowerNum(userBasic.getFollowerNum()+1);
                    }else if(userBasic.getIsFollow()==1){
                        userBasic.setIsFollow(0);
                        userBasic.setFollowerNum(userBasic.getFollowerNum()-1);
                    }
                    // When userBasic was null this is skipped, because the UserFollow just started
                    // calls setBasicInfo itself when it finishes.
                    if(userBasic!=null){
                        setBasicInfo(userBasic);
                    }

                    // Sent on every success, including the reload path.
                    Intent intent = new Intent("refresh_user_follow_num");
                    sendBroadcast(intent);
                }
            }
        }.execute();
    }

    /**
     * Loads the profile for userId and moves mErrorLayout through its states: one before the
     * request and others for a network problem, a failure and a success.
     */
    class UserFollow extends AsyncTask<Void, Void, ResponseBean<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mErrorLayout.setErrorType(2);
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... voids) {
            ResponseBean<String> userBasicResponseBean = null;
            String res = ServerAPI.getInstance(context).userFollow(userId);
            try {
                userBasicResponseBean = new ResponseBean<>(res);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return userBasicResponseBean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> responseBean) {
            super.onPostExecute(responseBean);
            if (responseBean == null || responseBean.isNetProblem()) {
                mErrorLayout.setErrorType(1);
                return;
            }

            if (responseBean.isFailure()) {
                mErrorLayout.setErrorType(5);
            } else if (responseBean != null && responseBean.isSuccess()) {
                mErrorLayout.setErrorType(4);
                Gson gson = new Gson();
                // The whole response text is mapped onto UserBasic.
                UserBasic userBasic = gson.fromJson(responseBean.toString(), UserBasic.class);
                // This runs before levelFromServer is updated below, so on the first load
                // setBasicInfo sees false and may set a local drawable or hide the badge.
                setBasicInfo(userBasic);
                // A currentLevel object overrides the local badge: the badge is made visible
                // again, its thumbImage is shown, and later setBasicInfo calls keep it.
                if(responseBean.optJSONObject("currentLevel")!=null) {
                    levelImg.setVisibility(View.VISIBLE);
                    String thumbImage = responseBean.optJSONObject("currentLevel").optString("thumbImage");
                    BitmapUtils bitmapUtils = new BitmapUtils(context);
                    bitmapUtils.display(levelImg, thumbImage);
                    levelFromServer = true;
                }else {
                    levelImg.setVisibility(View.GONE);
                    levelFromServer = false;
                }
            }
        }
    }

    /**
     * Stores the profile as the shared userBasic so the follow handler can edit it, then redraws
     * the counts, badge and follow label.
     */
    private void setBasicInfo(UserBasic userBasic){
        this.userBasic=userBasic;
        txt_followerNum.setText(String.valueOf(userBasic.getFollowerNum()));
        txt_followedNum.setText(String.valueOf(userBasic.getFollowedNum()));
        // Unless the server thumbnail is shown, levels 1 to 3 pick a drawable without touching
        // visibility; any other level hides the badge.
        if (levelFromServer) {
            // The server thumbnail stays as UserFollow displayed it.
        } else if (userBasic.getLevel() == 2) {
            levelImg.setImageResource(R.drawable.icon_level_two);
        } else if (userBasic.getLevel() == 3) {
            levelImg.setImageResource(R.drawable.icon_level_three);
        } else if (userBasic.getLevel() == 1) {
            levelImg.setImageResource(R.drawable.icon_level_one);
        } else {
            levelImg.setVisibility(View.GONE);
        }
        // Any isFollow other than 0 shows the followed label.
        if (userBasic.getIsFollow() == 0) {
            txt_attention.setText("关注");
        } else {
            txt_attention.setText("已关注");
        }
    }
    /**
     * Builds the launch intent with the three extras that init reads, so the keys on both sides
     * match.
     */
    public static Intent getIntent(Context context, int userId,String name,String phone) {
        Intent intent = new Intent(context, UserHomeActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("name", name);
        intent.putExtra("phone",phone);
        return intent;
    }

    @OnClick(R.id.btnBack)
    private void goBack(View view) {
        finish();
    }

}
