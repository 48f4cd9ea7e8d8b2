/*
 * Builds the self-help CBT screen. When its view is created it injects views, adds a child
 * thought-record fragment under tag "thinkTab", starts one background fetch and registers a
 * receiver on the application context. The fetch fills the visitor avatars, the check-in and
 * training counters, the banner image and the first-time tip, and it sets the EmptyLayout state.
 * Two tabs share the R.id.content container. The train fragment is created on first use, and after
 * that both tabs are switched by hide/show rather than replace, so each keeps its state.
 */
package com.miverex.mood.home.cbt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.AppContext;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.Dynamic;
import com.miverex.mood.bean.ThinkingTable;
import com.miverex.mood.bean.Visitor;
import com.miverex.mood.home.mindfulness.MoreVisitorsDynamicActivity;
import com.miverex.mood.mine.UserHomeActivity;
import com.miverex.mood.record.MoodActivity;
import com.miverex.mood.utils.DisplayUtil;
import com.miverex.mood.widget.CircularImage;
import com.miverex.mood.widget.EmptyLayout;
import com.miverex.mood.widget.MyListView;

import java.util.List;

import org.json.JSONException;

public class CBTHelpBySelfFragment extends Fragment {

    // UI
    @ViewInject(R.id.scrollView)
    private ScrollView scrollView;
    @ViewInject(R.id.emptyLayout)
    private EmptyLayout emptyLayout;
    @ViewInject(R.id.txt_tips)
    private TextView txt_tips;
    @ViewInject(R.id.trainImg)
    private ImageView trainImg;
    @ViewInject(R.id.visitorLayout)
    private LinearLayout visitorLayout;
    @ViewInject(R.id.txt_trainTimes)
    private TextView txt_trainTimes;
    @ViewInject(R.id.txt_visitorNum)
    private TextView txt_visitorNum;
    @ViewInject(R.id.thinkTabLayout)
    private RelativeLayout thinkTabLayout;
    @ViewInject(R.id.trainLayout)
    private RelativeLayout trainLayout;
    @ViewInject(R.id.txt_thinkTab)
    private TextView txt_thinkTab;
    @ViewInject(R.id.txt_trainTab)
    private TextView txt_trainTab;
    @ViewInject(R.id.thinkTabEdit)
    private ImageView thinkTabEdit;
    @ViewInject(R.id.trainTabEdit)
    private ImageView trainTabEdit;
    @ViewInject(R.id.listView)
    private MyListView listView;

    private BitmapUtils bitmapUtils;

    // fragment
    private FragmentManager fragmentManager;
    /**
     * Looked up by tag in initView, so a fragment restored by the child FragmentManager is reused
     * instead of a second copy being added to R.id.content.
     */
    private ThinkingTabFragment thinkingTabFragment;
    /**
     * Null until the train tab is first opened, either by click or by broadcast; every path that
     * shows it creates it first when null.
     */
    private MyTrainFragment trainFragment;

    // 广播
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // Runs on the "cbt_change_to_my_train_tab" action registered in registBroadcastReceiver;
        // it repeats the trainLayout switch and also hides txt_tips.
        @Override
        public void onReceive(Context context, Intent intent) {

            /**
             * 切换到我的专属训练tab，隐藏提示文字
             */
            txt_trainTab.setTextColor(getResources().getColor(R.color.app_blue));
            txt_thinkTab.setTextColor(getResources().getColor(R.color.font_gray));
            thinkTabEdit.setVisibility(View.GONE);
            trainTabEdit.setVisibility(View.GONE);

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The thought-record fragment is hidden only when present, and the train fragment is
            // created once and reused on later broadcasts.
            if (thinkingTabFragment != null) {
                fragmentTransaction.hide(thinkingTabFragment);
            }
            if (trainFragment == null) {
                trainFragment = MyTrainFragment.newInstance();
                fragmentTransaction.add(R.id.content, trainFragment);
            }
            // commitAllowingStateLoss lets the switch go through even if the broadcast arrives
            // after the host's state was saved, at the cost of the change possibly not surviving a
            // restore.
            fragmentTransaction.show(trainFragment).commitAllowingStateLoss();
            txt_tips.setVisibility(View.GONE);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.cbt_helpbyself_fragment, container, false);
        // Injection must come before initView, because initView and the click handlers use the
        // @ViewInject fields, which are null until then.
        ViewUtils.inject(this, rootView);

        initView();

        return rootView;
    }

    private void initView() {

        // Posted rather than called directly, so the scroll to the top runs later on the UI
        // thread, after the newly inflated content has been laid out.
        scrollView.post(new Runnable() {
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });

        // 初始化fragmentManager
        fragmentManager = getChildFragmentManager();

        // 初始化想法记录表fragment
        thinkingTabFragment = (ThinkingTabFragment) fragmentManager.findFragmentByTag("thinkTab");
        // Added only when the child FragmentManager has not restored it, and shown at once so it
        // is the tab visible by default.
        if (thinkingTabFragment == null) {
            thinkingTabFragment = ThinkingTabFragment.newInstance();
            fragmentManager.beginTransaction().add(R.id.content, thinkingTabFragment, "thinkTab")
                    .show(thinkingTabFragment).commitAllowingStateLoss();
        }


        // 设置空白背景显示的内容
        emptyLayout.setErrorType(4);

        // Started once per onCreateView; its result is applied in PullData.onPostExecute on the UI
        // thread.
        new PullData().execute();

        registBroadcastReceiver();
    }

    public static CBTHelpBySelfFragment newInstatnce() {
        CBTHelpBySelfFragment fragment = new CBTHelpBySelfFragment();
        return fragment;
    }

    // Event

    /**
     * 切换到想法记录表tab
     */
    @OnClick(R.id.thinkingTabLayout)
    private void thinkingTabLayout(View v) {
        txt_thinkTab.setTextColor(getResources().getColor(R.color.app_blue));
        txt_trainTab.setTextColor(getResources().getColor(R.color.font_gray));
        // Only this tab shows its edit icon; both train-tab paths hide both icons.
        thinkTabEdit.setVisibility(View.VISIBLE);
        trainTabEdit.setVisibility(View.GONE);

        // The thought-record fragment is only ever hidden by paths that first create
        // trainFragment, so while trainFragment is null nothing is hidden and no transaction is
        // needed.
        if (trainFragment != null) {
            fragmentManager.beginTransaction().hide(trainFragment).show(thinkingTabFragment).commitAllowingStateLoss();
        }
    }

    /**
     * 切换到我的专属训练tab
     */
    @OnClick(R.id.trainLayout)
    private void trainLayout(View v) {
        txt_thinkTab.setTextColor(getResources().getColor(R.color.font_gray));
        txt_trainTab.setTextColor(getResources().getColor(R.color.app_blue));
        thinkTabEdit.setVisibility(View.GONE);
        trainTabEdit.setVisibility(View.GONE);

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The first visit creates the fragment and adds it under tag "train"; later visits only
        // toggle visibility.
        if (trainFragment == null) {
            trainFragment = MyTrainFragment.newInstance();
            fragmentTransaction.add(R.id.content, trainFragment, "train");
        }
        fragmentTransaction.hide(thinkingTabFragment).show(trainFragment).commitAllowingStateLoss();
    }

    @OnClick(R.id.btnGo)
    private void goLayout(View v) {
        // Opens MoodActivity with the fixed argument 4, the same intent the trainTabEdit icon
        // launches.
        Intent intent = MoodActivity.getIntent(AppContext.context(), 4);
        startActivity(intent);
    }

    @OnClick(R.id.thinkTabEdit)
    private void thinkTabEdit(View v) {
        /**
         * 新建实体类
         */
        ThinkingTable thinkingTable = null;

        Intent intent = ThinkingTabEditActivity.getIntent(AppContext.context(), thinkingTable);
        startActivity(intent);
    }

    @OnClick(R.id.trainTabEdit)
    private void trainTabEdit(View v) {
        Intent intent = MoodActivity.getIntent(AppContext.context(), 4);
        startActivity(intent);
    }

    /**
     * 最新来访
     *
     * @param mList
     */
    private void setVisitorlist(List<Visitor> mList) {
        // A fresh BitmapUtils is made on each call, set up so that the default head icon shows
        // while an avatar loads and when loading fails.
        bitmapUtils = new BitmapUtils(AppContext.context());
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_default_head);
        bitmapUtils.configDefaultLoadingImage(R.drawable.icon_default_head);
        // At most five avatars are shown: a list of 8 gives length 5, a list of 3 gives 3, and an
        // empty list adds nothing. Views are appended to visitorLayout and earlier ones are not
        // removed.
        int length = mList.size() > 5 ? 5 : mList.size();
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                // Declared final so that the click listener below can capture this visitor.
                final Visitor tmpVisitor = mList.get(i);

                CircularImage photoImg = new CircularImage(AppContext.context());

                // Each avatar is a 30 dp square converted through DisplayUtil.dip2px; the left
                // margin of 10 is in raw pixels, since setMargins takes pixels.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DisplayUtil.dip2px(AppContext.context(), 30), DisplayUtil.dip2px(AppContext.context(), 30));
                lp.setMargins(10, 0, 0, 0);
                photoImg.setLayoutParams(lp);
                photoImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                bitmapUtils.display(photoImg, tmpVisitor.getPhoto());
                visitorLayout.addView(photoImg);

                photoImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Copies the visitor's name, photo and user id into a Dynamic, then passes
                        // those three values on to UserHomeActivity.
                        Dynamic tmp = new Dynamic();
                        tmp.setName(tmpVisitor.getName());
                        tmp.setPhoto(tmpVisitor.getPhoto());
                        tmp.setUserId(tmpVisitor.getUserId());

                        startActivity(UserHomeActivity.getIntent(AppContext.context(), tmp.getUserId(), tmp.getName(), tmp.getPhoto()));
                    }
                });
            }
        }
    }

    @OnClick(R.id.btnMore)
    private void btnMore(View view) {
        // Same destination and arguments as btnArrowRight below, so both controls lead to the same
        // list.
        Intent intent = MoreVisitorsDynamicActivity.getIntent(AppContext.context(), 0, 4);
        startActivity(intent);
    }

    @OnClick(R.id.btnArrowRight)
    private void btnArrowRight(View view) {
        Intent intent = MoreVisitorsDynamicActivity.getIntent(AppContext.context(), 0, 4);
        startActivity(intent);
    }

    /**
     * 监听切换到我的专属训练tab的消息，隐藏提示文字
     */
    private void registBroadcastReceiver() {
        IntentFilter filter = new IntentFilter("cbt_change_to_my_train_tab");
        // Registered on the application context, so it still receives the action while this
        // fragment's view is hidden; onDestroy must unregister with that same context.
        AppContext.context().registerReceiver(broadcastReceiver, filter);
    }


    /**
     * Makes one request: onPreExecute sets the loading state on the UI thread, doInBackground
     * fetches and parses off the UI thread, and onPostExecute applies the result back on the UI
     * thread.
     */
    private class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This state is set before the request, and onPostExecute always replaces it with 1, 5
            // or 4.
            emptyLayout.setErrorType(2);
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String json = ServerAPI.getInstance(AppContext.context()).v4_trainPositiveNegativeList();
            ResponseBean<String> responseBean = null;
            try {
                // If the JSON cannot be parsed, the JSONException is printed and null is returned,
                // which onPostExecute handles the same way as a network problem.
                responseBean = new ResponseBean<String>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return responseBean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> objectBean) {
            super.onPostExecute(objectBean);

            // The null check comes first, so the later calls on objectBean are never made on null.
            if (objectBean == null || objectBean.isNetProblem()) {
                emptyLayout.setErrorType(1);
            } else if (objectBean.isFailure()) {
                emptyLayout.setErrorType(5);
                emptyLayout.setErrorMessage(objectBean.getMsg());
            } else {
                // A response that is neither a network problem nor a failure clears the empty
                // layout, but the content below is filled only when isSuccess also holds.
                emptyLayout.setErrorType(4);
                if (objectBean.isSuccess()) {
                    int visitorNum = objectBean.optInt("visitorNum");
                    int trainCount = objectBean.optInt("trainCount");
                    String bannerUrl = objectBean.optString("bannerUrl");

                    Gson gson = new Gson();
                    // Both lists arrive as JSON strings inside the response and are parsed with
                    // Gson TypeTokens so that the generic element type is kept.
                    List<Visitor> visitorList = gson.fromJson(objectBean.optString("visitors"), new TypeToken<List<Visitor>>() {
                    }.getType());
                    setVisitorlist(visitorList);

                    List<ThinkingTable> thinkingTableList = gson.fromJson(objectBean.optString("list"), new TypeToken<List<ThinkingTable>>() {
                    }.getType());

                    txt_visitorNum.setText("共" + visitorNum + "次打卡");
                    // Shows the number of the next session: trainCount 2 reads "开始第3次训练" and 0
                    // reads "开始第1次训练".
                    txt_trainTimes.setText("开始第" + (trainCount + 1) + "次训练");

                    // A local BitmapUtils without the default head images, so the banner gets no
                    // placeholder while loading.
                    BitmapUtils bitmapUtils = new BitmapUtils(AppContext.context());
                    bitmapUtils.display(trainImg, bannerUrl);

                    // The tip shows only for a user with no training sessions and no thought
                    // records; either one is enough to hide it.
                    if (trainCount == 0 && thinkingTableList.isEmpty()) {
                        txt_tips.setVisibility(View.VISIBLE);
                    } else {
                        txt_tips.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must be called on the application context that registBroadcastReceiver registered on.
        AppContext.context().unregisterReceiver(broadcastReceiver);
    }
}
