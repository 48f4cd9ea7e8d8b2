/*
 * Shows a paged list of counselors or doctors, chosen by the role extra, and lets the user filter
 * it by a problem category picked from a popup. Every list load goes through PullData, which reads
 * the shared pageNum, pageSize, keyword, problemIds, role and consultType fields, then appends the
 * results and advances pageNum. Pull-to-refresh and category taps reset pageNum to 1 first. The
 * isRefresh flag and the pullTask reference let only the most recently started load touch the
 * list. Categories come from a separate one-off request that fills the popup's FlowLayout, and
 * tapping a row opens a detail screen chosen by role.
 */
package com.miverex.mood.home.consult;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.Counselor;
import com.miverex.mood.bean.CounsultField;
import com.miverex.mood.diagnose.DoctorDetailActivity;
import com.miverex.mood.home.consult.adapter.CounselorAdapter;
import com.miverex.mood.utils.ShareSDKUtils;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.FlowLayout;
import com.miverex.mood.widget.ToastBox;
import com.miverex.xlistview.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * 咨询师和医生列表
 */

public class CounselorListActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
    public static int ROLE_CONSULT = 1;
    public static int ROLE_DOCTOR = 2;
    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.listView)
    private XListView listView;
    private List<Counselor> list = new ArrayList<>();
    private CounselorAdapter adapter;
    private Context context;
    private int role;//角色，1-咨询师，2-医生
    /**
     * Next page to request. A value of 1 makes the response handler clear the list first, and it
     * is incremented only after a successful response.
     */
    private int pageNum = 1;
    /**
     * Requested page size. It is overwritten by the server's pageSize on each successful load and
     * then used to decide whether more pages exist.
     */
    private int pageSize = 20;
    /**
     * Set to false once a page comes back shorter than pageSize, and reset to true at the start of
     * every load.
     */
    private boolean hasMore = true;
    /**
     * True while a PullData is in flight. Refresh and load-more requests are refused while it is
     * set.
     */
    private boolean isRefresh = false;
    /**
     * The most recently started PullData. Older tasks compare themselves with it and drop their
     * results.
     */
    private PullData pullTask;
    @ViewInject(R.id.searchLayout)
    private LinearLayout searchLayout;
    private PopupWindow popupWindow;
    private FlowLayout flowLayout;
    private String keyword = "";
    /**
     * Problem category filter sent with every list request. It is replaced when a category in the
     * popup is tapped.
     */
    private int problemIds = 0;
    @ViewInject(R.id.btnRight)
    private ImageView btnRight;
    private int consultType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_counselor_list);
        ViewUtils.inject(this);
        context = this;
        initView();
    }

    private void initView() {
        // getStringExtra yields null when the extra is absent, so keyword may be null here and is
        // passed to the list request as is.
        keyword = getIntent().getStringExtra("keyword");
        role = getIntent().getIntExtra("role", 0);
        problemIds = getIntent().getIntExtra("problemIds", 0);
        consultType = getIntent().getIntExtra("consultType", 0);
        // Any role other than 1 gets the doctor title, including the default 0 when the extra is
        // missing.
        if (role == 1) {
            txt_title.setText("咨询师列表");
        } else {
            txt_title.setText("医生列表");
        }
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setImageResource(R.drawable.icon_share_new);
        initPopupWindow();
        adapter = new CounselorAdapter(this, list, consultType);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setOnItemClickListener(this);
        listView.setHeaderDividersEnabled(false);
        listView.startLoadMore();

        // Categories load independently of the list, so the popup has no buttons until this
        // request succeeds.
        consultProblems();
    }

    public static Intent getIntent(Context context, String keyword, int role, int problemIds, int consultType) {
        Intent intent = new Intent(context, CounselorListActivity.class);
        intent.putExtra("keyword", keyword);
        intent.putExtra("role", role);
        intent.putExtra("problemIds", problemIds);
        intent.putExtra("consultType", consultType);
        return intent;
    }

    /**
     * The popup is built once with an empty FlowLayout. Category buttons are added later by
     * initFlowLayout.
     */
    private void initPopupWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_counselor_search, null);
        flowLayout = (FlowLayout) view.findViewById(R.id.flowLayout);

        View popBg = view.findViewById(R.id.popBg);

        popupWindow = new PopupWindow(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        // 设置点击是否可以消失
        popupWindow.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);

        // 必须设置BackgroundDrawable后setOutsideTouchable(true)才会有效
        popupWindow.setBackgroundDrawable(dw);

        // Tapping the popup's background view closes it without changing the filter.
        popBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Each category gets its own inflated RadioButton outside any RadioGroup, so single selection
     * is done by hand: a tap unchecks every button in radioButtons and then checks the tapped one.
     * The tap also sets problemIds to that category's id, resets to page 1 and starts a fresh
     * load. Because that load becomes pullTask, any load still running has its result discarded.
     */
    private void initFlowLayout(List<CounsultField> list) {
        final List<RadioButton> radioButtons = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.counsoler_popupwindow_search_keyword, null);
            final RadioButton radioBtn = (RadioButton) view.findViewById(R.id.radioBtn);
            radioButtons.add(radioBtn);
            final CounsultField counsultField = list.get(i);
            final String keyword = counsultField.getTitle();
            radioBtn.setText(keyword);
            radioBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int j = 0; j < radioButtons.size(); j++) {
                        radioButtons.get(j).setChecked(false);
                    }

                    radioBtn.setChecked(true);
                    problemIds = counsultField.getId();
                    pageNum = 1;
                    new PullData().execute();
                    popupWindow.dismiss();
                }
            });
            flowLayout.addView(view);
        }
    }

    @OnClick(R.id.searchLayout)
    private void searchLayout(View view) {
        popupWindow.showAsDropDown(searchLayout);
    }

    @OnClick(R.id.btnBack)
    private void goBack(View view) {
        finish();
    }

    @OnClick(R.id.btnRight)
    private void share(View view) {
        // Role 1 shares the consultant list link; any other role shares the doctor list link.
        if (role == ROLE_CONSULT) {
            ShareSDKUtils.share(this, ServerAPI.getInstance(this).shareConsultantList(), "健心家园", "咨询师列表");
        } else {
            ShareSDKUtils.share(this, ServerAPI.getInstance(this).shareDoctorList(), "健心家园", "医生列表");
        }
    }


    /**
     * 重写下拉刷新
     */
    @Override
    public void onRefresh() {
        // While a load is running, the refresh is not started and only the load-more indicator is
        // stopped.
        if (isRefresh) {
            listView.stopLoadMore();
        } else {
            pageNum = 1;
            new PullData().execute();
        }
    }

    /**
     * 重写加载更多
     */
    @Override
    public void onLoadMore() {
        // Uses the same in-flight guard as onRefresh. Otherwise it continues from the current
        // pageNum, or, after a short last page, only shows the end-of-list message.
        if (isRefresh) {
            listView.stopLoadMore();
        } else {
            if (!hasMore) {
                listView.stopLoadMore();
                listView.setOverInfo("已经全部加载");
            } else {
                new PullData().execute();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Positions whose item is not a Counselor, including null, are ignored.
        if (adapterView.getAdapter().getItem(position) instanceof Counselor) {
            Counselor data = (Counselor) adapterView.getAdapter().getItem(position);
            Intent intent;
            // Role 2 opens the doctor detail with consultType; any other role opens the counselor
            // detail.
            if (role == ROLE_DOCTOR) {
                intent = DoctorDetailActivity.getIntent(this, data.getId(), role, consultType, 1);
            } else {
                intent = CounselorDetailActivity.getIntent(this, data.getId(), role, 1);
            }
            startActivity(intent);
        }
    }

    private class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Registering this task as pullTask makes any earlier task still running discard its
            // result in onPostExecute.
            hasMore = true;
            isRefresh = true;
            pullTask = this;
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... voids) {
            String json = ServerAPI.getInstance(context).consultConsultantList(pageNum, pageSize, keyword, problemIds, role, consultType);
            ResponseBean<String> result = null;
            // A JSONException leaves result null, which onPostExecute reports as a network
            // problem.
            try {
                result = new ResponseBean<>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);
            // A newer task was started after this one, so this page no longer matches the current
            // request and is dropped. The newer task is the one that clears isRefresh.
            if (pullTask != this) {
                return;
            }

            isRefresh = false;
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime(StringUtils.dateFormat(new Date(), "yyyy-MM-dd HH:mm"));

            // Page 1 clears the old rows before the response is checked, so a failed refresh
            // leaves the list empty.
            if (pageNum == 1) {
                list.clear();
                adapter.notifyDataSetChanged();
            }
            if (result != null && !result.isNetProblem()) {
                if (result.isFailure()) {
                    ToastBox.show(context, result.getMsg());
                } else if (result.isSuccess()) {
                    Gson gson = new Gson();
                    List<Counselor> temp = gson.fromJson(result.optString("list"), new TypeToken<List<Counselor>>() {
                    }.getType());
                    // Each item is tagged with subject type 1 for role 1 and 2 otherwise, matching
                    // the role that was requested.
                    for (int i = 0; i < temp.size(); i++) {
                        if (role == ROLE_CONSULT) {
                            temp.get(i).setSubjectType(1);
                        } else {
                            temp.get(i).setSubjectType(2);
                        }
                    }
                    list.addAll(temp);
                    adapter.notifyDataSetChanged();

                    // Example: if the server reports pageSize 20, a page of 12 items sets hasMore
                    // to false and shows the end message, while a page of 20 items keeps paging.
                    pageSize = result.optInt("pageSize");
                    if (temp.size() < pageSize) {
                        hasMore = false;
                        listView.setOverInfo("已经全部加载");
                    }
                    // Advanced only on success, so a failed page is requested again by the next
                    // load-more.
                    pageNum++;
                }

            } else {
                // Reached both for a null result, which comes from unparseable JSON, and for a
                // reported network problem.
                ToastBox.show(context, R.string.net_problem);
            }
        }
    }

    /**
     * 获取分类信息
     */
    private void consultProblems() {
        new AsyncTask<Void, Void, ResponseBean<String>>() {
            @Override
            protected ResponseBean<String> doInBackground(Void... voids) {
                String json = ServerAPI.getInstance(context).consultProblems(role);
                ResponseBean<String> result = null;
                try {
                    result = new ResponseBean<>(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(ResponseBean<String> result) {
                super.onPostExecute(result);
                // Failures are silent here, and the popup simply has no categories.
                if (result != null && result.isSuccess()) {
                    Gson gson = new Gson();
                    List<CounsultField> tempList = gson.fromJson(result.optString("problems"), new TypeToken<List<CounsultField>>() {
                    }.getType());
                    // The "全部" entry is inserted first so it becomes the first button. It carries
                    // whatever id a new CounsultField has, and that id becomes problemIds when the
                    // button is tapped.
                    CounsultField field = new CounsultField();
                    field.setTitle("全部");
                    tempList.add(0, field);
                    initFlowLayout(tempList);
                }
            }
        }.execute();
    }
}
