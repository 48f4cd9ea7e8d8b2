/*
 * Lists groups by category: the left list holds group types from tweetGroupCategory, and the right
 * XListView pages groups of the checked type from tweetGroupList. The category task checks the
 * first type and starts the first group load; tapping a category or pulling down resets pageNum to
 * 1 and reloads, while pulling up appends the next page. isRefresh blocks overlapping loads, and a
 * load that finishes for a type that is no longer selected drops its result and reloads for the
 * current type. Intent extras choose all or joined groups, and whether tapping a group opens its
 * detail or returns it to the caller.
 */
package com.miverex.mood.dynamic.group;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.dynamic.group.adapter.GroupCategoryAdapter;
import com.miverex.mood.dynamic.group.adapter.GroupRightAdapter;
import com.miverex.mood.dynamic.group.bean.Group;
import com.miverex.mood.dynamic.group.bean.GroupType;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.ToastBox;
import com.miverex.xlistview.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AllGroupActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
    @ViewInject(R.id.txt_right)
    private TextView txt_right;
    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.leftListView)
    private ListView leftListView;
    @ViewInject(R.id.rightListView)
    private XListView rightListView;

    private GroupRightAdapter groupAdapter;
    private GroupCategoryAdapter categoryAdapter;
    private List<GroupType> categoryList = new ArrayList<GroupType>();
    private List<Group> groupList = new ArrayList<>();
    /**
     * Next page to request, starting at 1; it only advances after a page comes back full.
     */
    private int pageNum = 1;
    /**
     * Starts at 20 but is replaced by the server's "pageSize" after each successful load, and
     * later requests send that value.
     */
    private int pageSize = 20;
    private boolean hasMore = true;
    private boolean isRefresh = false;
    /**
     * Sent to both the category and the group request; 1 shows only joined groups.
     */
    private int isOnlyViewJoin;
    /**
     * The currently selected category; each load keeps its own copy to detect a selection change
     * made while it ran.
     */
    private int groupTypeId = 0;
    /**
     * Selection mode: it sets the title, hides the create button in joined mode, and makes a
     * tapped group return to the caller.
     */
    private boolean isSelect = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_all);
        // Injection must happen before initView, which uses the injected views.
        x.view().inject(this);
        initView();
    }

    /**
     * @param isOnlyViewJoin 0全部小组1我加入的
     */
    public static Intent getIntent(Context context, int isOnlyViewJoin, boolean isSelect) {
        Intent intent = new Intent(context, AllGroupActivity.class);
        intent.putExtra("isOnlyViewJoin", isOnlyViewJoin);
        intent.putExtra("isSelect", isSelect);
        return intent;
    }

    private void initView() {
        isOnlyViewJoin = getIntent().getIntExtra("isOnlyViewJoin", 0);
        isSelect = getIntent().getBooleanExtra("isSelect", false);
        txt_right.setVisibility(View.VISIBLE);
        txt_right.setText("创建");
        // Only joined mode looks at isSelect: with isOnlyViewJoin 0 and isSelect true, the title
        // still shows all groups and the create button stays visible.
        if (isOnlyViewJoin == 1) {
            if (isSelect) {
                txt_title.setText("选择小组");
                txt_right.setVisibility(View.GONE);
            } else {
                txt_title.setText("我的小组");
            }
        } else {
            txt_title.setText("全部小组");
        }
        groupAdapter = new GroupRightAdapter(context, groupList, isSelect);
        categoryAdapter = new GroupCategoryAdapter(context, categoryList);
        leftListView.setAdapter(categoryAdapter);
        leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Single selection: uncheck all, check the tapped one, then reload from page 1. If
                // a load is still running, onRefresh drops the reload and that load, on finishing,
                // reloads the newly checked category.
                groupTypeId = categoryList.get(position).getId();
                for (int i = 0; i < categoryList.size(); i++) {
                    categoryList.get(i).setChecked(false);
                }
                categoryList.get(position).setChecked(true);
                categoryAdapter.notifyDataSetChanged();
                onRefresh();
            }
        });
        rightListView.setAdapter(groupAdapter);
        rightListView.setXListViewListener(this);
        rightListView.setPullLoadEnable(true);
        rightListView.setPullRefreshEnable(true);
        rightListView.setOnItemClickListener(this);
        // Groups are not loaded here; the first group load starts only after the categories arrive
        // and one is checked.
        new GroupCategoryAsyn().execute();
    }

    @Event(R.id.txt_right)
    private void txt_right(View view) {
        //创建小组
        Intent intent = new Intent(AllGroupActivity.this, CreateGroupActivity.class);
        startActivity(intent);
    }

    /**
     * 加载小组
     */
    private void loadGroup(final int groupTypeId) {
        // The final parameter shadows the field, so onPostExecute can compare the type this load
        // used with the current selection.
        new AsyncTask<Void, Void, ResponseBean<Group>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Resetting hasMore re-enables paging for a new category or a refresh.
                hasMore = true;
                isRefresh = true;
            }

            @Override
            protected ResponseBean<Group> doInBackground(Void... voids) {
                String jsonStr = ServerAPI.getInstance(context).tweetGroupList(groupTypeId, isOnlyViewJoin, pageNum, pageSize);
                ResponseBean<Group> bean = null;
                try {
                    bean = new ResponseBean<Group>(jsonStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return bean;
            }

            @Override
            protected void onPostExecute(ResponseBean<Group> bean) {
                super.onPostExecute(bean);
                isRefresh = false;
                // Example: a load for type 3 is running and the user taps type 5; onRefresh skips
                // it because isRefresh is true. When the type-3 result arrives, the field holds 5,
                // so the result is dropped, pageNum goes back to 1 and type 5 loads. The
                // indicators are left for that new load to stop.
                if (groupTypeId != AllGroupActivity.this.groupTypeId) {
                    pageNum = 1;
                    loadGroup(AllGroupActivity.this.groupTypeId);
                    return;
                }
                rightListView.stopRefresh();
                rightListView.stopLoadMore();
                rightListView.setRefreshTime(StringUtils.dateFormat(new Date(),
                        "yyyy-MM-dd HH:mm"));
                // Page 1 clears the old groups before the response is checked, so a failed reload
                // leaves the list empty.
                if (pageNum == 1) {
                    groupList.clear();
                    groupAdapter.notifyDataSetChanged();
                }
                if (bean == null || bean.isNetProblem()) {
                    ToastBox.show(context, R.string.net_problem);
                } else {
                    // Any response that is not a success is shown as a message here, while the
                    // category task only does this when isFailure is true.
                    if (!bean.isSuccess()) {
                        ToastBox.show(context, bean.getMsg());
                    } else {
                        List<Group> tempList = JSON.parseArray(bean.getData("list"), Group.class);
                        pageSize = bean.optInt("pageSize");
                        // Example: with pageSize 20, a full page of 20 moves pageNum from 1 to 2,
                        // while 7 items ends paging and leaves pageNum unchanged.
                        if (tempList.size() < pageSize) {
                            hasMore = false;
                            rightListView.setOverInfo("已经全部加载");
                        } else {
                            pageNum++;
                        }
                        groupList.addAll(tempList);
                        groupAdapter.notifyDataSetChanged();
                    }
                }
            }

        }.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The instanceof check skips header and footer rows, whose items are not Group.
        if (parent.getAdapter().getItem(position) instanceof Group) {
            Group group = (Group) parent.getAdapter().getItem(position);
            if (!isSelect) {
                Intent intent = GroupDetailActivity.getIntent(context, group.getId());
                startActivity(intent);
            } else {
                Intent data = new Intent();
                data.putExtra("group", group);
                // The caller reads the "group" extra with result code 10000.
                setResult(10000, data);
                finish();
            }
        }
    }

    @Override
    public void onRefresh() {
        if (isRefresh) {
            // While a load runs, only the load-more footer is stopped here; that load's
            // onPostExecute stops the refresh header.
            rightListView.stopLoadMore();
        } else {
            // pageNum 1 both requests the first page and makes onPostExecute clear the list.
            pageNum = 1;
            loadGroup(groupTypeId);
        }
    }

    @Override
    public void onLoadMore() {
        if (isRefresh) {
            rightListView.stopLoadMore();
        } else if (!hasMore) {
            rightListView.stopLoadMore();
            rightListView.setOverInfo("已经全部加载");
        } else {
            // Uses the pageNum that the last full page already advanced.
            loadGroup(groupTypeId);
        }
    }

    /**
     * Runs once from initView and appends to categoryList without clearing it.
     */
    private class GroupCategoryAsyn extends AsyncTask<Void, Void, ResponseBean<Group>> {
        @Override
        protected ResponseBean<Group> doInBackground(Void... voids) {
            String jsonStr = ServerAPI.getInstance(context).tweetGroupCategory(isOnlyViewJoin);
            ResponseBean<Group> bean = null;
            try {
                bean = new ResponseBean<Group>(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return bean;
        }

        @Override
        protected void onPostExecute(ResponseBean<Group> bean) {
            super.onPostExecute(bean);
            if (bean == null || bean.isNetProblem()) {
                ToastBox.show(context, R.string.net_problem);
            } else {
                if (bean.isFailure()) {
                    ToastBox.show(context, bean.getMsg());
                } else {
                    List<GroupType> tempList = JSON.parseArray(bean.getData("list"), GroupType.class);
                    categoryList.addAll(tempList);
                    // The first category is checked and loaded by default; an empty result starts
                    // no group load, so the right list stays empty.
                    if (!categoryList.isEmpty()) {
                        categoryList.get(0).setChecked(true);
                    }
                    categoryAdapter.notifyDataSetChanged();
                    if (!categoryList.isEmpty()) {
                        groupTypeId = categoryList.get(0).getId();
                        loadGroup(groupTypeId);
                    }
                }
            }
        }
    }
}
