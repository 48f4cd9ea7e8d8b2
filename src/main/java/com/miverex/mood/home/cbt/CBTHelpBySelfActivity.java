/*
 * Builds a self-help training screen that loads a summary from the server, shows it, and switches
 * between two tabbed fragments. onCreate inflates the layout, injects the annotated views and
 * click handlers through xUtils, then initView adds the thinking-tab fragment, starts the PullData
 * request and registers a broadcast receiver. PullData's result fills the check-in and training
 * counts, the banner image, up to five visitor avatars and a first-time tip. The two tab handlers
 * and the receiver share fragmentManager and the two fragment fields, and swap what sits in
 * R.id.content by hiding one fragment and showing the other. The receiver is registered on the
 * application context in initView and removed in onDestroy.
 */
package com.miverex.mood.home.cbt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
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
import com.miverex.mood.BaseFragmentActivity;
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

/**
 * Screen whose click handlers are bound by name through the OnClick annotations, so each handler's
 * view id must exist in cbt_helpbyself_activity.
 */
public class CBTHelpBySelfActivity extends BaseFragmentActivity {
    @ViewInject(R.id.txt_title)
    private TextView txt_title;//全程训练
    @ViewInject(R.id.visitorLayout)
    private LinearLayout visitorLayout;

    //等待提示层
    @ViewInject(R.id.emptyLayout)
    private EmptyLayout emptyLayout;
    @ViewInject(R.id.txt_trainTimes)
    private TextView txt_trainTimes;
    @ViewInject(R.id.txt_visitorNum)
    private TextView txt_visitorNum;

    //lstview
    @ViewInject(R.id.listView)
    private MyListView listView;
    @ViewInject(R.id.scrollView)
    private ScrollView scrollView;

    @ViewInject(R.id.thinkTabLayout)
    private RelativeLayout thinkTabLayout;
    @ViewInject(R.id.trainImg)
    private ImageView trainImg;
    @ViewInject(R.id.txt_thinkTab)
    private TextView txt_thinkTab;
    @ViewInject(R.id.thinkTabEdit)
    private ImageView thinkTabEdit;
    @ViewInject(R.id.trainLayout)
    private RelativeLayout trainLayout;
    @ViewInject(R.id.txt_trainTab)
    private TextView txt_trainTab;
    @ViewInject(R.id.trainTabEdit)
    private ImageView trainTabEdit;
    @ViewInject(R.id.txt_tips)
    private TextView txt_tips;


    /**
     * Set in initView and used by both tab handlers and the receiver, so initView must run before
     * any of them.
     */
    private FragmentManager fragmentManager;
    private ThinkingTabFragment thinkingTabFragment;
    /**
     * Stays null until the training tab is first opened or the broadcast arrives; the null checks
     * in the tab code depend on that.
     */
    private MyTrainFragment trainFragment;

    /**
     * Created anew on each call to setVisitorlist, with the default head icon for loading and for
     * failed loads.
     */
    private BitmapUtils bitmapUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cbt_helpbyself_activity);
        ViewUtils.inject(this);
        initView();
    }

    @OnClick(R.id.txt_cancel)
    private void goBack(View view){
        finish();
    }
    private void initView() {
        txt_title.setText("全程训练");

        // Posting defers the scroll until the queued layout pass has run, so the view ends up at
        // the top once its content is measured.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });
        fragmentManager = getSupportFragmentManager();
        // Reuses a fragment the manager restored under the "thinkTab" tag, so a recreated activity
        // does not stack a second copy in R.id.content.
        thinkingTabFragment = (ThinkingTabFragment) fragmentManager.findFragmentByTag("thinkTab");
        if (thinkingTabFragment == null) {
            thinkingTabFragment = ThinkingTabFragment.newInstance();
            fragmentManager.beginTransaction().add(R.id.content, thinkingTabFragment,"thinkTab").show(thinkingTabFragment).commitAllowingStateLoss();
        }

        // Error code 4 is set here, then PullData's onPreExecute replaces it with code 2 until the
        // response arrives.
        emptyLayout.setErrorType(4);
        new PullData().execute();
        // Must stay paired with the unregisterReceiver call in onDestroy, which uses the same
        // application context.
        registBroadcastReceiver();
    }

    /**
     * 待评估的自动想法
     * @param view
     */
    @OnClick(R.id.thinkingTabLayout)
    private void thinkingTabLayout(View view){
        txt_thinkTab.setTextColor(getResources().getColor(R.color.app_blue));
        txt_trainTab.setTextColor(getResources().getColor(R.color.font_gray));

        thinkTabEdit.setVisibility(View.VISIBLE);
        trainTabEdit.setVisibility(View.GONE);

        // Before the training fragment exists, the thinking fragment is already the only one
        // shown, so only the colours and edit icons change.
        if(trainFragment!=null)
         fragmentManager.beginTransaction().hide(trainFragment).show(thinkingTabFragment).commitAllowingStateLoss();
    }


    /**
     * 我在训练的
     * @param view
     */
    @OnClick(R.id.trainLayout)
    private void trainLayout(View view){
        txt_thinkTab.setTextColor(getResources().getColor(R.color.font_gray));
        txt_trainTab.setTextColor(getResources().getColor(R.color.app_blue));

        thinkTabEdit.setVisibility(View.GONE);
        trainTabEdit.setVisibility(View.GONE);

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The training fragment is created on first use and added under the "train" tag in the
        // same transaction that shows it.
        if(trainFragment==null){
            trainFragment = MyTrainFragment.newInstance();
            fragmentTransaction.add(R.id.content,trainFragment,"train");
        }
        // Hide and show keep both fragments attached with their state, unlike replace, which would
        // destroy the hidden one.
        fragmentTransaction.hide(thinkingTabFragment).show(trainFragment).commitAllowingStateLoss();
    }

    /**
     * 立即记录心情
     * @param view
     */
    @OnClick(R.id.goLayout)
    private void goLayout(View view){
        Intent intent = MoodActivity.getIntent(AppContext.context(), 4);
        startActivity(intent);
    }

    /**
     * 待评估想法编辑
     * @param view
     */
    @OnClick(R.id.thinkTabEdit)
    private void thinkTabEdit(View view){
        Intent intent = ThinkingTabEditActivity.getIntent(AppContext.context(),null);
        startActivity(intent);
    }

    /**
     * 我的训练编辑
     * @param view
     */
    @OnClick(R.id.trainTabEdit)
    private void trainTabEdit(View view){
        Intent intent = MoodActivity.getIntent(AppContext.context(), 4);
        startActivity(intent);
    }

    /**
     * 设置访客头像列表（最多5个）
     * @param list
     */
    private void setVisitorlist(List<Visitor> list) {
        //头像图片
        bitmapUtils = new BitmapUtils(AppContext.context());
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_default_head);
        bitmapUtils.configDefaultLoadingImage(R.drawable.icon_default_head);

        //------加载访问记录头像---------
        int size = list.size() > 5 ? 5 : list.size();
        for (int i = 0; i < size; i++) {
            // Declared final so the click listener below can capture this visitor.
            final Visitor visitor = list.get(i);
            CircularImage imageView = new CircularImage(AppContext.context());
            // Width and height are 30dp converted to pixels, while the 10 passed to setMargins is
            // a raw pixel value.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    DisplayUtil.dip2px(AppContext.context(), 30),
                    DisplayUtil.dip2px(AppContext.context(), 30));
            lp.setMargins(10, 0, 0, 0);
            imageView.setLayoutParams(lp);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            bitmapUtils.display(imageView, visitor.getPhoto());
            visitorLayout.addView(imageView);
            //点击头像进入该访客的主页
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies the visitor's name, photo and user id into a Dynamic, then passes
                    // those fields on to the visitor's home page.
                    Dynamic dynamic = new Dynamic();
                    dynamic.setName(visitor.getName());
                    dynamic.setPhoto(visitor.getPhoto());
                    dynamic.setUserId(visitor.getUserId());
                    startActivity(UserHomeActivity.getIntent(AppContext.context(),
                            dynamic.getUserId(), dynamic.getName(), dynamic.getPhoto()));
                }
            });
        }
    }

    @OnClick(R.id.btnMore)
    private void btnMore(View view){
        // Opens the same screen with the same arguments as btnArrowRight, so both controls lead to
        // one place.
        Intent intent = MoreVisitorsDynamicActivity.getIntent(AppContext.context(), 0, 4);
        startActivity(intent);
    }
    @OnClick(R.id.btnArrowRight)
    private void btnArrowRight(View view){
        Intent intent = MoreVisitorsDynamicActivity.getIntent(AppContext.context(), 0, 4);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver that registBroadcastReceiver put on the application context, which
        // would otherwise outlive this activity.
        AppContext.context().unregisterReceiver(broadcastReceiver);
    }
    /**
     * 注册广播接收，收到后切换到“我在训练的”标签
     */
    private void registBroadcastReceiver(){
        // Only broadcasts sent with exactly this action string reach the receiver.
        IntentFilter intentFilter = new IntentFilter("cbt_change_to_my_train_tab");
        AppContext.context().registerReceiver(broadcastReceiver, intentFilter);
    }
    private BroadcastReceiver broadcastReceiver =new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Does what trainLayout does, with a null check on the thinking fragment, and also
            // hides the first-time tip.
            txt_trainTab.setTextColor(getResources().getColor(R.color.app_blue));
            txt_thinkTab.setTextColor(getResources().getColor(R.color.font_gray));
            thinkTabEdit.setVisibility(View.GONE);
            trainTabEdit.setVisibility(View.GONE);

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if(thinkingTabFragment!=null)
                fragmentTransaction.hide(thinkingTabFragment);
            if(trainFragment==null){
                trainFragment = MyTrainFragment.newInstance();
                // Added without a tag, unlike the "train" tag used in trainLayout.
                fragmentTransaction.add(R.id.content,trainFragment);
            }
            fragmentTransaction.show(trainFragment).commitAllowingStateLoss();
            txt_tips.setVisibility(View.GONE);
        }
    };

    /**
     * onPreExecute and onPostExecute run on the UI thread and touch views; only doInBackground
     * runs the network call on a worker thread.
     */
    private class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            emptyLayout.setErrorType(2);
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String json = ServerAPI.getInstance(AppContext.context()).v4_trainPositiveNegativeList();
            // Stays null when the response cannot be parsed as JSON, and onPostExecute handles
            // null the same way as a network problem.
            ResponseBean<String> rb = null;
            try {
                rb = new ResponseBean<>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return rb;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> bean) {
            super.onPostExecute(bean);
            // Checked in order: a missing bean or network problem gives code 1, a server failure
            // gives code 5 with the server's message, and anything else gives code 4.
            if (bean == null || bean.isNetProblem()) {
                emptyLayout.setErrorType(1);
            } else if (bean.isFailure()) {
                emptyLayout.setErrorType(5);
                emptyLayout.setErrorMessage(bean.getMsg());
            } else {
                emptyLayout.setErrorType(4);
                // Counts, banner, avatars and tip are updated only on success; other outcomes only
                // set the empty layout's code.
                if (bean.isSuccess()) {
                    //访客人数
                    int visitorNum = bean.optInt("visitorNum");
                    //全局训练次数
                    int trainCount = bean.optInt("trainCount");
                    //图片
                    String bannerUrl = bean.optString("bannerUrl");
                    //访客信息
                    Gson gson = new Gson();
                    // An anonymous TypeToken subclass keeps the generic List<Visitor> type, which
                    // a plain class literal would lose to erasure.
                    List<Visitor> visitors = gson.fromJson(bean.optString("visitors"), new TypeToken<List<Visitor>>() {
                    }.getType());

                    setVisitorlist(visitors);
                    //待评估的自动想法列表
                    List<ThinkingTable> thinkingTableList = gson.fromJson(bean.optString("list"), new TypeToken<List<ThinkingTable>>() {
                    }.getType());

                    txt_visitorNum.setText("共"+visitorNum+"次打卡");
                    // Shows the next training number: a trainCount of 2 displays the third
                    // training.
                    txt_trainTimes.setText("开始第"+(trainCount+1)+"次训练");
                    BitmapUtils bitmapUtils = new BitmapUtils(AppContext.context());
                    bitmapUtils.display(trainImg,bannerUrl);

                    // The tip appears only for a user with no training yet and an empty list of
                    // thoughts to evaluate, e.g. trainCount 0 and an empty list.
                    if (trainCount == 0 && thinkingTableList.isEmpty()) {
                        txt_tips.setVisibility(View.VISIBLE);
                    } else {
                        txt_tips.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
}
