/*
 * Lists the members of one group page by page, and shows the current user's own rank and post,
 * reply and star counts above them. The group id comes from the groupId extra that getIntent
 * writes. onRefresh resets to page one and onLoadMore asks for the next page, both through
 * PullData, which sets isRefresh while running so overlapping pulls are dropped. Each successful
 * page appends members, adopts the server's pageSize, advances pageNum unless the page was short,
 * and refreshes the user panel from the response's user object.
 */
package com.miverex.mood.dynamic.group;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.UserBasic;
import com.miverex.mood.dynamic.group.adapter.GroupMemberAdapter;
import com.miverex.mood.dynamic.group.bean.Group;
import com.miverex.mood.home.WebCommonActivity;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.CircularImage;
import com.miverex.mood.widget.ToastBox;
import com.miverex.xlistview.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class GroupMemberActivity extends BaseActivity implements XListView.IXListViewListener {

    private GroupMemberAdapter groupMemberAdapter;
    @ViewInject(R.id.headImg)
    private CircularImage headImg;
    @ViewInject(R.id.listView)
    private XListView listView;
    @ViewInject(R.id.txt_rank)
    private TextView txt_rank;
    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.txt_sendCount)
    private TextView txt_sendCount;
    @ViewInject(R.id.txt_replyCount)
    private TextView txt_replyCount;
    @ViewInject(R.id.txt_starCount)
    private TextView txt_starCount;

    @ViewInject(R.id.btnRight)
    private ImageView imgRight;
    private List<UserBasic> list = new ArrayList<>();

    /**
     * One-based page index; it stays put after a short page and returns to 1 on refresh.
     */
    private int pageNum = 1;
    /**
     * Request size for the first call only; each successful response replaces it with the server's
     * pageSize.
     */
    private int pageSize = 20;

    private boolean hasMore = true;
    private boolean isRefresh = false;

    /**
     * Read from the groupId extra; 0 when the activity is started without it.
     */
    private int groupId=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_member);
        x.view().inject(this);
        initView();
    }

    private void initView() {
        groupId=getIntent().getIntExtra("groupId",0);
        txt_title.setText("小组成员");
        imgRight.setVisibility(View.VISIBLE);
        imgRight.setImageResource(R.drawable.fire_info);
        groupMemberAdapter = new GroupMemberAdapter(context, list);
        listView.setAdapter(groupMemberAdapter);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.startLoadMore();
    }

    /**
     * Builds the launch intent; initView reads the same groupId key back.
     */
    public static Intent getIntent(Context context,int groupId) {
        Intent intent = new Intent(context, GroupMemberActivity.class);
        intent.putExtra("groupId",groupId);
        return intent;
    }

    /**
     * Opens the ranking-rules page in WebCommonActivity when the right title-bar button is tapped.
     */
    @Event(R.id.btnRight)
    private void imgRight(View view) {
        Intent intent = WebCommonActivity.getIntent(context, "小组排名规则", ServerAPI.getInstance(context).readmeTweetGroupRank(),
                true);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        if (isRefresh) {
            listView.stopLoadMore();
            return;
        }
        // Page one makes PullData clear the list when the response arrives.
        pageNum = 1;
        new PullData().execute();
    }

    @Override
    public void onLoadMore() {
        if (isRefresh) {
            listView.stopLoadMore();
            return;
        }
        if (!hasMore) {
            listView.stopLoadMore();
            listView.setOverInfo("已经全部加载");
            return;
        }
        new PullData().execute();
    }

    /**
     * Fills the header panel from the user entry; the photo loads as RGB_565 with the default head
     * image shown while loading and on failure.
     */
    private void setSelfData(UserBasic self){
        txt_rank.setText(String.valueOf(self.getRank()));
        txt_sendCount.setText("发帖 "+self.getSendCount());
        txt_replyCount.setText("评论 "+self.getReplyCount());
        txt_starCount.setText("贴心 "+self.getStarCount());

        ImageOptions.Builder options = new ImageOptions.Builder();
        options.setConfig(Bitmap.Config.RGB_565);
        options.setFailureDrawableId(R.drawable.icon_default_head);
        options.setLoadingDrawableId(R.drawable.icon_default_head);
        x.image().bind(headImg,self.getPhoto(),options.build());


    }

    private class PullData extends AsyncTask<Void, Void, ResponseBean<Group>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reset so a refresh after the end was reached can page again; a short page sets it
            // false in onPostExecute.
            hasMore = true;
            isRefresh = true;
        }

        @Override
        protected ResponseBean<Group> doInBackground(Void... params) {
            String ret = ServerAPI.getInstance(context).tweetGroupUserList(groupId,pageNum,pageSize);
            ResponseBean<Group> result = null;
            try {
                result = new ResponseBean<>(ret);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(ResponseBean<Group> result) {
            super.onPostExecute(result);
            isRefresh = false;
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime(StringUtils.dateFormat(new Date(), "yyyy-MM-dd HH:mm"));
            // Cleared before the result is checked, so a failed first page leaves the list empty.
            if (pageNum == 1) {
                list.clear();
                groupMemberAdapter.notifyDataSetChanged();
            }
            if (result != null && !result.isNetProblem()) {
                if (result.isFailure()) {
                    ToastBox.show(context, result.getMsg());
                } else if (result.isSuccess()) {
                    Gson gson = new Gson();
                    List<UserBasic> tempList = gson.fromJson(result.optString("list"), new TypeToken<List<UserBasic>>(){}.getType());
                    list.addAll(tempList);
                    groupMemberAdapter.notifyDataSetChanged();
                    // The server value sets both the end test and the next request size; e.g. with
                    // pageSize 20, a page of 20 moves pageNum from 1 to 2, while a page of 7 marks
                    // the end and leaves pageNum unchanged.
                    pageSize = result.optInt("pageSize");
                    if (tempList.size() < pageSize) {
                        hasMore = false;
                        listView.setOverInfo("已经全部加载");
                    } else {
                        pageNum++;
                    }

                    // The user entry is parsed on every successful page, so the panel is rewritten
                    // on each load.
                    UserBasic self=gson.fromJson(result.optString("user"),UserBasic.class);
                    setSelfData(self);
                }
            } else {
                ToastBox.show(context, R.string.net_problem);
            }
        }
    }

}
