/*
 * Shows one training item: a header with its picture, title, check-in count, up to five visitor
 * avatars and the next session number, above a paged list of posts about that item. On creation it
 * reads trainId and trainCount from the launching intent, then starts TrainsDetail for the header
 * and PullComment for the first page of posts. Paging works by cursor: a nextId of 0 means the
 * first page, and each successful reply supplies the next cursor and the page size. Four broadcast
 * receivers, registered in onCreate and unregistered in onDestroy, prepend new posts, update star
 * and reply counts, advance the session number and show a popup.
 */
package com.miverex.mood.home.mindfulness;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.miverex.mood.bean.CourseDetail;
import com.miverex.mood.bean.Dynamic;
import com.miverex.mood.bean.Visitor;
import com.miverex.mood.dynamic.DynamicDetailActivity;
import com.miverex.mood.home.ComPopUpwindow;
import com.miverex.mood.home.mindfulness.adapter.MindnessfullCommentAdapter;
import com.miverex.mood.home.sport.ComMoodActivity;
import com.miverex.mood.mine.UserHomeActivity;
import com.miverex.mood.utils.DisplayUtil;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.CircularImage;
import com.miverex.mood.widget.EmptyLayout;
import com.miverex.mood.widget.ToastBox;
import com.miverex.xlistview.XListView;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

/**
 * 描述：训练项目
 */
public class MindfulnessDetailActivity extends BaseActivity  implements XListView.IXListViewListener {

    /** 上下文 */
    private Context context;

    /** 动态列表listView */
    @ViewInject(R.id.listView)
    private XListView listView;
    /**
     * Its error type changes only while isFirstTime is true, except for the switch to type 4 on
     * every successful reply.
     */
    @ViewInject(R.id.mErrorLayout)
    private EmptyLayout mErrorLayout;

    /** 访问者 */
    @ViewInject(R.id.visitorLayout)
    private LinearLayout visitorLayout;

    /** 开始第几次训练 */
    @ViewInject(R.id.txt_trainTimes)
    private TextView txt_trainTimes;

    /** 访问人数 */
    @ViewInject(R.id.txt_visitorNum)
    private TextView txt_visitorNum;

    /** 训练项目图片 */
    @ViewInject(R.id.trainImg)
    private ImageView trainImg;

    /** 头像 */
    private BitmapUtils bitmapUtils;

    /** 标题 */
    @ViewInject(R.id.txt_title)
    private TextView txt_title;

    /** 点击弹窗 */
    @ViewInject(R.id.relativeLayout)
    private RelativeLayout relativeLayout;

    private CourseDetail courseDetail;

    /**
     * Sessions already done; the header shows trainCount + 1 as the next one, and
     * freshCountBroadCastReceiver increments it.
     */
    private int trainCount;

    private int trainId;

    /**
     * Holds only the posts, with no header row, so its indexes are the header-adjusted positions
     * used by the click listener and the star receiver.
     */
    private LinkedList<Dynamic> list = new LinkedList<>();
    private MindnessfullCommentAdapter adapter;

    /** 页码 */
    int nextId = 0;
    private boolean hasMore = true;
    private boolean isRefresh = false;
    /**
     * Stays true until the first successful reply, so later failures leave the loaded list on
     * screen instead of switching the error layout.
     */
    boolean isFirstTime = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mindfulness_detail);
        ViewUtils.inject(this);
        context = this;
        initView();
        registerBroadcastReceiver();
    }

    /**
     * 页面初始化
     */
    private void initView() {
        // A missing extra gives 0 for both values; getIntent below writes these two keys.
        trainId = getIntent().getIntExtra("trainId",0);
        trainCount = getIntent().getIntExtra("trainCount",0);

        // 初始化位图工具
        bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_default_head);
        bitmapUtils.configDefaultLoadingImage(R.drawable.icon_default_head);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_mindfulness_detail_header, null);
        // Fills the header's @ViewInject fields from the inflated header view, because those views
        // are not part of the content layout injected in onCreate.
        ViewUtils.inject(this,view);
        listView.addHeaderView(view, null, true);
        adapter = new MindnessfullCommentAdapter(this,list,false,false);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(parent.getAdapter().getItem(position) instanceof Dynamic){
                    Intent intent = new Intent(context,DynamicDetailActivity.class);
                    intent.putExtra("dynamic",(Dynamic)parent.getAdapter().getItem(position));
                    // Subtracts the header rows so the extra is an index into list; with one
                    // header, the tap at position 1 sends index 0, and that index is what
                    // dynamicBroadcastReceiver reads from its position extra.
                    intent.putExtra("position",position - listView.getHeaderViewsCount());
                    startActivity(intent);
                }
            }
        });

        // Both tasks run once on creation; PullComment starts with nextId 0, so its first success
        // clears the list before filling it.
        new TrainsDetail().execute();
        new PullComment().execute();
    }

    /**
     * 点击返回按钮
     * @param v
     */
    @OnClick(R.id.imgbtn_header_left)
    private void goBack(View v) {
        finish();
    }

    public static Intent getIntent(Context context,int trainId,int trainCount){
        Intent intent = new Intent(context,MindfulnessDetailActivity.class);
        intent.putExtra("trainId",trainId);
        intent.putExtra("trainCount",trainCount);
        return intent;
    }

    @OnClick(R.id.relativeLayout)
    private void goLayout(View v){
    }

    @OnClick(R.id.btnEdit_comment)
    private void btnEditComment(View v){
        Intent intent = ComMoodActivity.getIntent(this,"",3,trainId);
        startActivity(intent);
    }

    @OnClick(R.id.btn_more)
    private void btnMore(View v){
        Intent intent = MoreVisitorsDynamicActivity.getIntent(this,trainId,3);
        startActivity(intent);
    }

    @OnClick(R.id.btn_arrow_right)
    private void btnArrowRight(View v){
        Intent intent = MoreVisitorsDynamicActivity.getIntent(this,trainId,3);
        startActivity(intent);
    }


    /**
     * 设置显示数据
     */
    private void setData(CourseDetail result){
        courseDetail = result;
        List<Visitor> visitors = courseDetail.getVisitors();
        txt_title.setText(courseDetail.getTitle());

        txt_visitorNum.setText("共" + courseDetail.getVisitorNum() + "次打卡");

        // Shows at most five avatars; for example, eight visitors give five and two give two.
        int size = visitors.size() > 5?5:visitors.size();
        for(int i = 0; i < size;i++){
            final Visitor visitor = visitors.get(i);
            CircularImage imageView = new CircularImage(context);
            // Each avatar is 30dp square, and setMargins takes raw pixels, so the 10 is a pixel
            // gap.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DisplayUtil.dip2px(this, 30), DisplayUtil.dip2px(this, 30));
            lp.setMargins(10,0,0,0);
            imageView.setLayoutParams(lp);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // 加载头像图片
            bitmapUtils.display(imageView, visitor.getPhoto());
            visitorLayout.addView(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Wraps the visitor's name, photo and userId in a Dynamic only to hand those
                    // three values to UserHomeActivity.
                    Dynamic mdy = new Dynamic();
                    mdy.setName(visitor.getName());
                    mdy.setPhoto(visitor.getPhoto());
                    mdy.setUserId(visitor.getUserId());
                    startActivity(UserHomeActivity.getIntent(context, mdy.getUserId(), mdy.getName(), mdy.getPhoto()));
                }
            });
        }
        new BitmapUtils(this).display(trainImg,courseDetail.getTrainImg());

        // For example, trainCount 2 shows the third session.
        txt_trainTimes.setText("开始第" + (trainCount + 1) +"次训练");


    }

    /**
     * 拉动式评论动态
     */
    class PullComment extends AsyncTask<Void, Void, ResponseBean<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!isRefresh) {
                isRefresh = true;
                if(isFirstTime){
                    mErrorLayout.setErrorType(2);
                }
            }
        }
        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            // Requests the page after the nextId cursor; the reply carries the new cursor and the
            // page size used by onPostExecute.
            String result = ServerAPI.getInstance(context).v4_trainTweetList(trainId, nextId, 1);
            ResponseBean<String> honesbean = null;
            if (!StringUtils.isBlankOrNull(result)) {
                try {
                    honesbean = new ResponseBean<String>(result);
                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }
            return honesbean;
        }
        @Override
        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);
            // Clearing the flag on every outcome lets the next pull start again even after a
            // failure.
            isRefresh = false;
            listView.stopRefresh();
            listView.stopLoadMore();
            //更新刷新时间
            listView.setRefreshTime(StringUtils.dateFormat(new Date(),"yyyy-MM-dd HH:mm"));
            if (result == null || result.isNetProblem()) {
                if(isFirstTime){
                    mErrorLayout.setErrorType(1);
                }
            } else if (result.isFailure()) {
                if(isFirstTime){
                    mErrorLayout.setErrorType(5);
                }
            } else {
                isFirstTime = false;
                mErrorLayout.setErrorType(4);
                // A cursor of 0 means this reply is a first page, so it replaces the old list
                // instead of appending.
                if(nextId == 0){
                    list.clear();
                    adapter.notifyDataSetChanged();
                }
                if(result != null && result.isSuccess()){
                    nextId = result.optInt("nextId");
                    int pageSize = result.optInt("pageSize");
                    Gson gson = new Gson();
                    List<Dynamic> tempList = gson.fromJson(result.optString("list"),new TypeToken<List<Dynamic>>(){}.getType());
                    // Compares with the page size the server reports; for example, a pageSize of
                    // 10 and 4 rows ends paging.
                    if(tempList.size() < pageSize){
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
     * 训练项目总览
     */
    class TrainsDetail extends AsyncTask<Void, Void, ResponseBean<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            // Unlike PullComment, it does not check for a blank reply before parsing; a
            // JSONException leaves the result null.
            String result = ServerAPI.getInstance(context).v4_trainDetail(MindfulnessDetailActivity.this.trainId);
            ResponseBean<String> honesbean = null;
            try {
                honesbean = new ResponseBean<String>(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return honesbean;
        }
        @Override
        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);
            if (result == null || result.isNetProblem()) {
                ToastBox.show(context,R.string.net_problem);
            } else if (result.isFailure()) {
                ToastBox.show(context,result.getMsg());
            } else {
                if(result != null && result.isSuccess()){
                    Gson gson = new Gson();
                    // The item's details sit under the reply's train field; setData fills the
                    // header from them.
                    CourseDetail courseDetail = gson.fromJson(result.optString("train"),CourseDetail.class);
                    setData(courseDetail);
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        if (isRefresh) {
            listView.stopLoadMore();
        } else {
            // Resetting the cursor makes onPostExecute clear the list, and hasMore is re-enabled
            // for paging.
            nextId = 0;
            hasMore = true;
            new PullComment().execute();
        }
    }

    @Override
    public void onLoadMore() {
        if (isRefresh) {
            listView.stopLoadMore();
        } else {
            if (hasMore) {

                // Leaves nextId as is; it already holds the cursor from the last successful reply.
                new PullComment().execute();
            } else {
                listView.stopLoadMore();
                listView.setOverInfo("已经全部加载");
            }
        }
    }


    /**
     * 注册广播
     */
    private void registerBroadcastReceiver() {

        IntentFilter myIntentFilter = new IntentFilter();
        // Local broadcast with this class's full name as the action; a sender of it must put a
        // Dynamic under the dynamic extra.
        myIntentFilter.addAction("com.miverex.mood.home.mindfulness.MindfulnessDetailActivity");
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadCastReceiver, myIntentFilter);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("star_comment_action");
        registerReceiver(dynamicBroadcastReceiver, intentFilter);

        IntentFilter getMoneyFilter = new IntentFilter("get_money_broad_cast");
        registerReceiver(getMoneyBroadcastReceiver, getMoneyFilter);

        IntentFilter freshCountFilter = new IntentFilter("broad_cast_fresh_mindnessfull_train_count");
        registerReceiver(freshCountBroadCastReceiver, freshCountFilter);
    }

    private BroadcastReceiver mBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Adds the new post at the top without reloading the page.
            Dynamic dynamic = (Dynamic) intent.getSerializableExtra("dynamic");
            list.addFirst(dynamic);
            adapter.notifyDataSetChanged();
        }
    };

    private BroadcastReceiver freshCountBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            trainCount++;
            txt_trainTimes.setText("开始第" + (trainCount+1) + "次训练");
        }
    };

    /**
     * 显示弹窗的广播接收器
     */
    private BroadcastReceiver getMoneyBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            PopupWindow linkPop = new ComPopUpwindow(context);
            linkPop.showAtLocation(relativeLayout, Gravity.BOTTOM, 0, 0);
        }
    };

    /**
     * 动态点赞广播接收器
     */
    private BroadcastReceiver dynamicBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int starFlag = intent.getIntExtra("starFlag", 0); // 1代表点赞，-1代表取消点赞
            int commentNum = intent.getIntExtra("commentFlag", 0);
            int position = intent.getIntExtra("position", 0);
            // Ignores positions outside 0 to size - 1, so a stale index from an older list does
            // nothing.
            if (position >= 0 && position <= list.size() - 1) {
                if (list.get(position) == null) {
                    return;
                }
                // 动态点赞
                if (action.equals("star_comment_action")) {
                    // starFlag 1 sets starred, -1 unsets it, and 0 keeps the state; for example,
                    // -1 on a post with 5 stars gives 4.
                    if (starFlag == 1) {
                        list.get(position).setIsStar(1);
                    } else if (starFlag == -1) {
                        list.get(position).setIsStar(0);
                    }
                    list.get(position).setStarNum(list.get(position).getStarNum() + starFlag);
                    // commentFlag is added as a delta to the reply count and defaults to 0.
                    list.get(position).setReplyNum(list.get(position).getReplyNum() + commentNum);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * 取消广播接收器
     */
    @Override
    protected void onDestroy() {
        // Each receiver is unregistered through the same manager that registered it: the local one
        // through LocalBroadcastManager, the other three through the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadCastReceiver);
        unregisterReceiver(dynamicBroadcastReceiver);
        unregisterReceiver(getMoneyBroadcastReceiver);
        unregisterReceiver(freshCountBroadCastReceiver);
        super.onDestroy();
    }
}
