/*
 * Shows one discussion group: a header with the group's image, name, counts, admin, pinned posts
 * and join/quit controls, above a paged list of the group's posts that can be filtered to all or
 * essence posts. The header data comes from PullTopData, which runs on create, on every resume and
 * on each pull-to-refresh, and hands its parsed group and pinned posts to setTopData. The post
 * list comes from PullData, which pages with the server's nextId cursor and shares the fields
 * nextId, hasMore, isRefresh and isEssence with the XListView callbacks. Join and quit run the
 * request on a plain thread and apply the result back on the UI thread.
 */
package com.miverex.mood.dynamic.group;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miverex.mood.AppContext;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.Dynamic;
import com.miverex.mood.dynamic.DynamicAdapter;
import com.miverex.mood.dynamic.DynamicDetailActivity;
import com.miverex.mood.dynamic.DynamicPublishActivity;
import com.miverex.mood.dynamic.group.bean.Group;
import com.miverex.mood.utils.ProgressBox;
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

/**
 *@描述：小组详情界面
 */
public class GroupDetailActivity extends BaseActivity implements XListView.IXListViewListener,AdapterView.OnItemClickListener{

    @ViewInject(R.id.listView)
    private XListView listView;

    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.groupImg)
    private CircularImage groupImg;
    @ViewInject(R.id.txt_groupName)
    private TextView txt_groupName;

    @ViewInject(R.id.txt_tweetCount)
    private TextView txt_tweetCount;
    @ViewInject(R.id.txt_userCount)
    private TextView txt_userCount;
    @ViewInject(R.id.txt_adminName)
    private TextView txt_adminName;

    @ViewInject(R.id.topLayout)
    private LinearLayout topLayout;

    @ViewInject(R.id.hideLayout)
    private LinearLayout hideLayout;
    @ViewInject(R.id.imgArrow)
    private ImageView imgArrow;


    /**
     * Built in init over the same list instance that PullData fills, so list changes only show
     * after notifyDataSetChanged.
     */
    private DynamicAdapter adapter;

    /**
     * Null until the first PullTopData succeeds; the arrow toggle checks for that, while the join
     * and quit handlers use it without a check.
     */
    private Group group;

    /**
     * Backing data of the adapter; cleared and refilled in place, never replaced, so the adapter
     * keeps seeing it.
     */
    private List<Dynamic> list = new ArrayList<Dynamic>();
    /**
     * Paging cursor sent to the server; 0 asks for the first page and also tells PullData to clear
     * the list before adding results.
     */
    long nextId =0;
    /**
     * Page size asked for; a page shorter than this is taken as the last one.
     */
    private int pageSize = 20;
    /**
     * 是否还有更多
     */
    private boolean hasMore = true;
    /**
     * 是否处于刷新状态
     */
    private boolean isRefresh = false;


    @ViewInject(R.id.btnJoinLayout)
    private LinearLayout btnJoinLayout;

    @ViewInject(R.id.btnOutLayout)
    private LinearLayout btnOutLayout;

    @ViewInject(R.id.radioGroup)
    private RadioGroup radioGroup;
    /**
     * Read from the launching intent in init; 0 when the extra is absent.
     */
    private int groupId;
    //是否精华专贴 0全部 1精华
    private int isEssence;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_detail);
        x.view().inject(this);
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        new PullTopData().execute(new Void[0]);
    }

    /**
     * Builds the launch intent; init reads the same "groupId" key back.
     */
    public static Intent getIntent(Context context,int groupId){
        Intent intent = new Intent(context,GroupDetailActivity.class);
        intent.putExtra("groupId",groupId);
        return intent;
    }
    private void init(){
        txt_title.setText("小组详情");
        groupId = getIntent().getIntExtra("groupId",0);

        // The header is inflated separately and injected, so the header widgets, such as
        // radioGroup and the group info views, are bound on this second inject call.
        View header = LayoutInflater.from(context).inflate(R.layout.group_detail_header,null);
        x.view().inject(this,header);
        // The default filter is checked before the listener is attached, so this initial selection
        // does not trigger a refresh.
        radioGroup.check(R.id.btnAll);

        listView.addHeaderView(header);
        adapter = new DynamicAdapter(context,list,false,true, 1);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setHeaderDividersEnabled(false);
        // Together with the PullTopData run below, this starts the first loads; onResume then
        // fetches the group detail a second time when the activity first appears.
        listView.startLoadMore();
        listView.setOnItemClickListener(this);
        // Paired with the unregister call in onDestroy.
        adapter.registerBroadcastReceiver();
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.btnAll) {
                    isEssence = 0;
                }else{
                    isEssence =1;
                }
                // Reloads from the first page with the new filter; if a PullData is still running,
                // onRefresh only stops the footer and no reload happens.
                onRefresh();
            }
        });
        new PullTopData().execute(new Void[0]);
    }

    @Event(R.id.imgArrow)
    private void imgArrow(View view){
        if(group!=null){
            if(hideLayout.getVisibility()==View.GONE){
                hideLayout.setVisibility(View.VISIBLE);
                imgArrow.setImageResource(R.drawable.v6_arrow_up);
                if(group.getIsJoin()==1&&group.getType()!=1){
                    btnOutLayout.setVisibility(View.VISIBLE);
                }
            }else{
                hideLayout.setVisibility(View.GONE);
                imgArrow.setImageResource(R.drawable.v6_arrow_down);
                btnOutLayout.setVisibility(View.GONE);
            }
        }
    }
    @Event(R.id.btnJoinLayout)
    private void btnJoinLayout(View view){

        ProgressBox.show(context,"正在加入，请稍后...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = ServerAPI.getInstance(context).tweetGroupJoin(groupId);
                try {
                    final ResponseBean<String> responseBean = new ResponseBean<String>(json);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressBox.disMiss();
                            if(responseBean.isSuccess()){
                                ToastBox.show(context,"已加入小组");
                                // The cached group is updated locally so later toggles of the
                                // arrow show the quit button without refetching the detail.
                                group.setIsJoin(1);
                                if(hideLayout.getVisibility()==View.VISIBLE&&group.getType()!=1){
                                    btnOutLayout.setVisibility(View.VISIBLE);
                                }
                                btnJoinLayout.setVisibility(View.GONE);
                            }else{
                                ToastBox.show(context,"加入小组失败"+responseBean.getMsg());
                            }
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressBox.disMiss();
                            ToastBox.show(context, R.string.net_problem);
                        }
                    });
                }
            }
        }).start();
    }

    @Event(R.id.btnOutLayout)
    private void btnOutLayout(View view){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示")
                .setMessage("你确定要退出小组吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ProgressBox.show(context,"正在加入，请稍后...");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String json = ServerAPI.getInstance(context).tweetGroupQuit(groupId);
                                try {
                                    final ResponseBean<String> responseBean = new ResponseBean<String>(json);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ProgressBox.disMiss();
                                            if(responseBean.isSuccess()){
                                                // Marks the cached group as not joined and swaps the
                                                // buttons so the join button reappears at once.
                                                group.setIsJoin(0);
                                                ToastBox.show(context,"已退出小组");
                                                btnJoinLayout.setVisibility(View.VISIBLE);
                                                btnOutLayout.setVisibility(View.GONE);
                                            }else{
                                                ToastBox.show(context,"退出小组失败"+responseBean.getMsg());
                                            }
                                        }
                                    });

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ProgressBox.disMiss();
                                            ToastBox.show(context, R.string.net_problem);
                                        }
                                    });
                                }
                            }
                        }).start();
                    }
                })
                .setNegativeButton("取消",null);

        builder.create().show();
    }
    @Event(R.id.groupMember)
    private void groupMember(View view){
        Intent intent = GroupMemberActivity.getIntent(context,groupId);
        startActivity(intent);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Dynamic dynamic= (Dynamic) parent.getAdapter().getItem(position);
        if(dynamic!=null){
            Intent intent = new Intent(AppContext.context(), DynamicDetailActivity.class);
            intent.putExtra("dynamic", dynamic);
            intent.putExtra("position", position);
            intent.putExtra("fromGroup",true);
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {
        if(isRefresh){
            listView.stopLoadMore();
        }else{
            // Resetting the cursor makes PullData clear the list and start from the first page;
            // the header detail is reloaded alongside it.
            nextId=0;
            new PullData().execute(new Void[0]);
            new PullTopData().execute(new Void[0]);
        }
    }

    @Override
    public void onLoadMore() {
        if(isRefresh){
            listView.stopLoadMore();
        }else{
            if(!hasMore){
                listView.stopLoadMore();
                listView.setOverInfo("已经全部加载");
            }else{
                new PullData().execute(new Void[0]);
            }
        }

    }

    /**
     * Fetches one page of posts for this group with the current cursor and filter; it reads
     * nextId, groupId and isEssence from the background thread.
     */
    class PullData extends AsyncTask<Void,Void,ResponseBean<String>>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Paging is reopened on each load and only closed again when a short page arrives;
            // isRefresh stays set until onPostExecute and blocks other loads.
            hasMore = true;
            isRefresh = true;
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String json = ServerAPI.getInstance(AppContext.context())
                    .dynamicList("common", 0, 0, nextId,
                            pageSize, "", 0, groupId, isEssence);
            // Stays null if the body cannot be parsed, which onPostExecute reports as a network
            // problem.
            ResponseBean<String> responseBean = null;
            try {
                responseBean = new ResponseBean<String>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return responseBean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);
            isRefresh = false;
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime(StringUtils.dateFormat(new Date(),"yyyy-MM-dd HH:mm"));
            // nextId here is still the cursor this request used, so a first-page load clears the
            // old rows even when the request then fails.
            if(nextId==0){
                list.clear();
                adapter.notifyDataSetChanged();
            }
            if (result != null&&!result.isNetProblem()) {
                if (result.isFailure()) {
                    ToastBox.show(context, result.getMsg());
                } else if (result.isSuccess()) {
                    // Stores the server's cursor for the next page; for example a first page of 20
                    // posts keeps hasMore true, and a later page of 7 (fewer than 20) sets it
                    // false so onLoadMore stops asking.
                    nextId = result.optLong("nextId");

                    Gson gson = new Gson();
                    List<Dynamic> tempList =  gson.fromJson(result.optString("list"), new TypeToken<List<Dynamic>>() {}.getType());
                    if(tempList.size()<pageSize){
                        hasMore = false;
                    }
                    list.addAll(tempList);
                    adapter.notifyDataSetChanged();
                }
            } else {
                ToastBox.show(context, R.string.net_problem);
            }
        }
    }

    /**
     * Fetches the group's detail and pinned posts; on a failure response the screen shows the
     * message and closes, while network or parse problems only show a toast.
     */
    private class PullTopData extends AsyncTask<Void,Void,ResponseBean<String>>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... voids) {

            String json = ServerAPI.getInstance(context).tweetGroupDetail(groupId);
            ResponseBean<String> responseBean = null;
            try {
                responseBean = new ResponseBean<String>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return responseBean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> responseBean) {
            super.onPostExecute(responseBean);
            if(responseBean!=null&&!responseBean.isNetProblem()){
                if (responseBean.isFailure()) {
                    ToastBox.show(context, responseBean.getMsg());
                    finish();
                } else {
                    // Pinned posts are parsed with fastjson, while the paged list in PullData is
                    // parsed with Gson.
                    List<Dynamic> topDynamic = JSON.parseArray(responseBean.optString("topTweetList"), Dynamic.class);

                    Group group = JSON.parseObject(responseBean.optString("tweetGroup"), Group.class);
                    setTopData(topDynamic,group);
                }
            }else{
                ToastBox.show(context, R.string.net_problem);
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.unregisterBroadcastReceiver();
    }

    /**
     * Stores the group for the other handlers and rebuilds the pinned-post rows from scratch, so
     * repeated loads on resume or refresh never stack duplicate rows.
     */
    private void setTopData(List<Dynamic> topDynamic,Group group){
        this.group = group;
        // The pinned section is hidden when there are no pinned posts and shown otherwise.
        if(topDynamic.isEmpty()){
            topLayout.setVisibility(View.GONE);
        }else{
            topLayout.setVisibility(View.VISIBLE);
        }
        topLayout.removeAllViews();
        for(int i =0;i<topDynamic.size();i++){
            View itemView = LayoutInflater.from(AppContext.context()).inflate(R.layout.dynamic_listview_header_top_item,null);
            TextView txt_content = (TextView)itemView.findViewById(R.id.txt_content);
            final Dynamic dynamic = topDynamic.get(i);
            // A post's title is shown when it is not blank; otherwise the row falls back to the
            // post's content.
            if(!StringUtils.isBlankOrNull(dynamic.getPostTitle())){
                txt_content.setText(dynamic.getPostTitle());
            }else{
                txt_content.setText(dynamic.getContent());
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pinned posts open the detail screen with position -1, since they are not
                    // rows of the list view.
                    Intent intent = DynamicDetailActivity.getIntent(context,dynamic,-1);
                    intent.putExtra("fromGroup", true);
                    startActivity(intent);
                }
            });
           topLayout.addView(itemView);
        }

        // The default group image is used both while loading and when loading fails.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.setLoadingDrawableId(R.drawable.ic_default_group_image);
        builder.setFailureDrawableId(R.drawable.ic_default_group_image);
        x.image().bind(groupImg, group.getImage(),builder.build());
        txt_groupName.setText(group.getName());
        txt_tweetCount.setText(String.valueOf(group.getTweetCount()));
        txt_userCount.setText(String.valueOf(group.getUserCount()));
        txt_adminName.setText(group.getCreateUserName());

        // When isForceJoin is 1 both buttons are hidden, so a member cannot leave; otherwise the
        // join button shows only for non-members, and the quit button is left to the arrow toggle.
        if(group.getIsForceJoin()==1){
            btnJoinLayout.setVisibility(View.GONE);
            btnOutLayout.setVisibility(View.GONE);
        }else{
            btnJoinLayout.setVisibility(group.getIsJoin()==1?View.GONE:View.VISIBLE);
        }
    }
    @Event(R.id.btnEdit)
    private void btnEdit(View view){
        Intent intent = DynamicPublishActivity.getIntent(context,group,false);
        startActivity(intent);
    }
}
