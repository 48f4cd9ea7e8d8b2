/*
 * Shows a paged, pull-to-refresh feed of posts, choosing the server call from the "type" argument,
 * or from whether a "userId" argument is present. When userId is 0, it also adds a list header
 * with pinned posts, recommended groups and a daily star tally. PullData loads one page at a time,
 * using nextId as the cursor: a zero cursor asks for the first page and replaces the list, and any
 * other value appends. isRefresh is true while a page request is running and makes refresh and
 * load-more gestures do nothing else. Two receivers are registered in init and released in
 * onDestroy: this fragment's receiver, which puts newly posted items at the front, and the
 * adapter's own.
 */
package com.miverex.mood.dynamic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.miverex.mood.AppContext;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.api.SharedPreferenceAPI;
import com.miverex.mood.bean.Dynamic;
import com.miverex.mood.dynamic.group.AllGroupActivity;
import com.miverex.mood.dynamic.group.adapter.RecommendGroupAdapter;
import com.miverex.mood.dynamic.group.bean.Group;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.MyGridView;
import com.miverex.mood.widget.ToastBox;
import com.miverex.xlistview.XListView;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

public class DynamicRelaxFragment extends Fragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener, View.OnTouchListener {
    @ViewInject(R.id.listView)
    private XListView listView;

    /**
     * Backs the adapter directly; a LinkedList so the receiver can cheaply prepend a new post.
     */
    private LinkedList<Dynamic> list = new LinkedList<>();
    private DynamicAdapter adapter;
    /**
     * Paging cursor taken from each successful reply's "nextId"; 0 means the next request is for
     * the first page.
     */
    long nextId = 0;
    /**
     * A page shorter than this ends paging, for example a reply with 12 posts sets hasMore to
     * false.
     */
    private int pageSize = 20;
    /**
     * Set back to true at the start of every PullData and cleared only by a short page, so a
     * refresh re-enables paging.
     */
    private boolean hasMore = true;
    /**
     * True from PullData.onPreExecute until its onPostExecute, so at most one page request started
     * from onRefresh or onLoadMore is in flight.
     */
    private boolean isRefresh = false;
    int score = 0;
    int userId = 0;

    /**
     * Handles "refresh_dynamic_list" broadcasts by putting the "dynamic" extra at the top of the
     * feed; it does not check whether the post is already listed.
     */
    BroadcastReceiver mBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Dynamic dynamic = (Dynamic) intent.getSerializableExtra("dynamic");
            list.addFirst(dynamic);
            adapter.notifyDataSetChanged();
        }
    };


    private LinearLayout topLayout;
    private TextView txt_tips;
    private MyGridView gridView;
    private int type;
    private int trainId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dynamic_listview, null);
        ViewUtils.inject(this, view);
        // onTouch returns true, so touches that reach the root view are consumed there and go no
        // further.
        view.setOnTouchListener(this);
        // Bundle.getInt gives 0 for a missing key, so a fragment made by newInstance keeps score
        // and userId at 0 and shows the header.
        if (getArguments() != null) {
            score = getArguments().getInt("score");
            userId = getArguments().getInt("userId");
            type = getArguments().getInt("type");
            trainId = getArguments().getInt("trainId");

        }
        init();
        return view;
    }

    /**
     * Stores only type and trainId, so PullData picks its endpoint from type, and userId stays 0.
     */
    public static DynamicRelaxFragment newInstance(int type, int trainId) {
        DynamicRelaxFragment sf = new DynamicRelaxFragment();
        Bundle b = new Bundle();
        b.putInt("type", type);
        b.putInt("trainId", trainId);
        sf.setArguments(b);
        return sf;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    private void init() {
        // The header and its two loaders exist only for the general feed; with a userId, topLayout
        // and txt_tips stay null, and the header code later skips them.
        if (userId == 0) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dynamic_listview_header, null, false);
            txt_tips = (TextView) view.findViewById(R.id.txt_tips);
            gridView = (MyGridView) view.findViewById(R.id.gridView);
            topLayout = (LinearLayout) view.findViewById(R.id.topLayout);
            TextView btnMyGroup = (TextView) view.findViewById(R.id.btnMyGroup);
            btnMyGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = AllGroupActivity.getIntent(getActivity(), 1, false);
                    startActivity(intent);
                }
            });
            listView.addHeaderView(view);
            pullTotalStars();
            new PullTopData().execute();
        }
        adapter = new DynamicAdapter(getActivity(), list, true, true);

        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setHeaderDividersEnabled(false);
        listView.startLoadMore();
        listView.setOnItemClickListener(this);
        // Both receivers registered here are unregistered in onDestroy, so registering them
        // anywhere else must be matched there.
        adapter.registerBroadcastReceiver();
        registBroadCastReceiver();
    }


    /**
     * Fills the header from PullTopData's reply and does nothing when no header was inflated. The
     * pinned block is hidden when there are no pinned posts, and it is rebuilt from scratch on
     * each call so repeated refreshes do not stack rows.
     */
    private void setTopData(List<Dynamic> topDynamic, List<Group> groupList) {
        if (topLayout != null) {
            if (topDynamic.size() > 0) {
                topLayout.setVisibility(View.VISIBLE);
            } else {
                topLayout.setVisibility(View.GONE);
            }
            topLayout.removeAllViews();

            for (int i = 0; i < topDynamic.size(); i++) {
                View view = LayoutInflater.from(AppContext.context()).inflate(R.layout.dynamic_listview_header_top_item, null);
                TextView txt_content = (TextView) view.findViewById(R.id.txt_content);
                final Dynamic dynamic = topDynamic.get(i);
                // Shows the post title, or the body text when the title is blank or null.
                if (!StringUtils.isBlankOrNull(dynamic.getPostTitle())) {
                    txt_content.setText(dynamic.getPostTitle());
                } else {
                    txt_content.setText(dynamic.getContent());
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the pinned post with position -1, since it is not a row of the
                        // feed list.
                        Intent intent = DynamicDetailActivity.getIntent(getActivity(), dynamic, -1);
                        startActivity(intent);
                    }
                });
                topLayout.addView(view);
            }

            RecommendGroupAdapter groupAdapter = new RecommendGroupAdapter(getContext(), groupList);
            gridView.setAdapter(groupAdapter);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter.unregisterBroadcastReceiver();
        // Unregisters from the same activity that registerReceiver used in
        // registBroadCastReceiver.
        getActivity().unregisterReceiver(mBroadCastReceiver);
    }

    /**
     * While a page is loading, this only stops the load-more indicator. Otherwise it resets the
     * cursor so PullData replaces the list, and it reloads the star tally and pinned data; those
     * two skip their header updates when no header exists.
     */
    @Override
    public void onRefresh() {
        if (isRefresh) {
            listView.stopLoadMore();
        } else {
            nextId = 0;
            new PullData().execute();
            pullTotalStars();
            new PullTopData().execute();
        }
    }

    @Override
    public void onLoadMore() {
        if (isRefresh) {
            listView.stopLoadMore();
        } else if (!hasMore) {
            listView.stopLoadMore();
            listView.setOverInfo("已经全部加载");
        } else {
            new PullData().execute();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // A header row added with addHeaderView carries no data item, so getItem returns null for
        // it and the tap is ignored.
        Dynamic dynamic = (Dynamic) arg0.getAdapter().getItem(arg2);
        if (dynamic != null) {
            Intent intent = new Intent(AppContext.context(), DynamicDetailActivity.class);
            intent.putExtra("dynamic", dynamic);
            // One-based row among the posts, whatever the header rows, as DynamicAdapter's
            // receiver expects.
            intent.putExtra("position", arg2 - listView.getHeaderViewsCount() + 1);
            startActivity(intent);
        }
    }

    /**
     * Loads one page of posts into list, reading nextId, pageSize, type, trainId, score and userId
     * from the fragment.
     */
    class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            hasMore = true;
            isRefresh = true;
            // Only a first-page load of the general feed sends "community_has_new".
            if (nextId == 0 && userId == 0) {
                Intent data = new Intent("community_has_new");
                getActivity().sendBroadcast(data);
            }
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... voids) {
            String data = null;
            // Types 1 to 4 each have their own endpoint; any other type uses the general list, or
            // a user's list when userId is set.
            if (type == 1) {
                data = ServerAPI.getInstance(AppContext.context()).nourishSnsPage(nextId, 0);
            } else if (type == 2) {
                data = ServerAPI.getInstance(AppContext.context()).sportSnsPage(nextId, 0);
            } else if (type == 3) {
                data = ServerAPI.getInstance(AppContext.context()).v4_trainTweetList(trainId, nextId, 0);
            } else if (type == 4) {
                data = ServerAPI.getInstance(AppContext.context()).v4_trainMyTrainList(nextId, 20, 0);
            } else if (userId == 0) {
                data = ServerAPI.getInstance(AppContext.context()).dynamicList("common", score, 0, nextId, pageSize, "", 0);
            } else {
                data = ServerAPI.getInstance(AppContext.context()).dynamicUserList(userId, nextId, "common", score, 0, pageSize);
            }
            // A reply that fails to parse leaves result null, which onPostExecute reports as a
            // network problem.
            ResponseBean<String> result = null;
            try {
                result = new ResponseBean<>(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);
            // Cleared before the detached check below, so a task finishing after the fragment
            // leaves its activity does not block later loads.
            isRefresh = false;
            // The fragment has left its activity, so there is nothing to show the reply on.
            if (getActivity() == null)
                return;
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime(StringUtils.dateFormat(new Date(), "yyyy-MM-dd HH:mm"));
            if (result != null && !result.isNetProblem()) {
                if (result.isFailure()) {
                    ToastBox.show(getActivity(), result.getMsg());
                } else if (result.isSuccess()) {
                    // nextId is still 0 here only for a first-page request, whose result replaces
                    // the list.
                    if (nextId == 0) {
                        list.clear();
                    }
                    // The new cursor is stored before the list is parsed, so the next load-more
                    // continues from the server's position.
                    nextId = result.optLong("nextId");
                    Gson gson = new Gson();
                    List<Dynamic> tempList = gson.fromJson(result.optString("list"),
                            new TypeToken<List<Dynamic>>() {
                            }.getType());
                    if (tempList.size() < pageSize) {
                        hasMore = false;
                    }
                    // Appends in server order; on a first page the list was cleared above, so this
                    // replaces the feed.
                    list.addAll(tempList);
                    adapter.notifyDataSetChanged();
                }
            } else {
                ToastBox.show(getActivity(), R.string.net_problem);
            }
        }
    }


    /**
     * Fetches today's star counts and writes them into the header tip. When the reply fails or
     * there is no header, nothing changes.
     */
    private void pullTotalStars() {
        new AsyncTask<Void, Void, ResponseBean<String>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected ResponseBean<String> doInBackground(Void... voids) {
                String data = ServerAPI.getInstance(AppContext.context()).tweetTodayStars();
                ResponseBean<String> result = null;
                try {
                    result = new ResponseBean<String>(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(ResponseBean<String> responseBean) {
                super.onPostExecute(responseBean);
                if (responseBean != null && responseBean.isSuccess()) {
                    int myStarNum = responseBean.optInt("myStarNum");
                    int totalStarNum = responseBean.optInt("totalStarNum");
                    if (txt_tips != null) {
                        // With no stars sent by this user, only the total is shown with an
                        // invitation; otherwise both this user's count and the total are shown.
                        if (myStarNum == 0) {
                            txt_tips.setText("今天，家人已送出" + totalStarNum + "个贴心\n快来送出你的贴心吧！");
                        } else {
                            txt_tips.setText("今天，你已送出" + myStarNum + "个贴心，谢谢！\n家人们一共收获" + totalStarNum + "个贴心。");
                        }
                    }
                }
            }
        }.execute();
    }


    /**
     * Loads the pinned posts and recommended groups for the header, and saves the reply's admin
     * flag to shared preferences before drawing the header.
     */
    class PullTopData extends AsyncTask<Void, Void, ResponseBean<String>> {
        @Override
        protected ResponseBean<String> doInBackground(Void... voids) {
            String data = ServerAPI.getInstance(AppContext.context()).tweetIndex();
            ResponseBean<String> result = null;
            try {
                result = new ResponseBean<String>(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> responseBean) {
            super.onPostExecute(responseBean);
            if (responseBean != null && responseBean.isSuccess()) {
                List<Dynamic> topDynamic = JSON.parseArray(responseBean.optString("topTweetList"), Dynamic.class);
                List<Group> recommendGroupList = JSON.parseArray(responseBean.optString("recommendGroupList"), Group.class);
                int isTweetAdmin = responseBean.optInt("isTweetAdmin");
                SharedPreferenceAPI.getInstance(AppContext.context()).saveTweetAdmin(isTweetAdmin);
                setTopData(topDynamic, recommendGroupList);
            }
        }
    }

    /**
     * Registered on the host activity rather than the fragment, so it lives until onDestroy
     * unregisters it.
     */
    private void registBroadCastReceiver() {
        IntentFilter filter = new IntentFilter("refresh_dynamic_list");
        getActivity().registerReceiver(mBroadCastReceiver, filter);
    }
}
