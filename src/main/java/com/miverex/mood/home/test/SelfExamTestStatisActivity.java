/*
 * Shows a user's past self-exam history as a scrollable score chart placed above a paged list of
 * earlier test results. PullData fetches the score statistics, getLineData turns them into two
 * lines (anxious and depressed), and showChart draws them. PullExamResult fetches result pages
 * keyed by nextId, and onLoadMore requests further pages as the list scrolls. The hasMore and
 * isRefresh flags keep page requests apart. A broadcast with this class's action string reloads
 * both the chart and the list from the first page.
 */
package com.miverex.mood.home.test;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.TestResultActivity;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.api.SharedPreferenceAPI;
import com.miverex.mood.bean.SelfExamScore;
import com.miverex.mood.bean.TestResult;
import com.miverex.mood.home.consult.CounselorDetailActivity;
import com.miverex.mood.widget.EmptyLayout;
import com.miverex.mood.widget.ToastBox;
import com.miverex.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SelfExamTestStatisActivity extends BaseActivity implements XListView.IXListViewListener {

    /**
     * Bound from the list header, not from the activity layout; see initView.
     */
    @ViewInject(R.id.lineChart)
    LineChart mLineChart;

    @ViewInject(R.id.resultLayout)
    private RelativeLayout resultLayout;

    @ViewInject(R.id.txt_title)
    private TextView txt_title;

    @ViewInject(R.id.listView)
    private XListView listView;

    @ViewInject(R.id.emptyLayout)
    private EmptyLayout emptyLayout;

    @ViewInject(R.id.radioGroup)
    private RadioGroup radioGroup;

    private ExamTestListAdapter adapter;
    private Context context;

    private List<TestResult> list = new ArrayList<>();
    /**
     * Paging cursor returned by the server with each page; 0 requests the first page.
     */
    int nextId = 0;
    private int pageSize = 20;
    /**
     * hasMore is false once a page comes back short, and isRefresh is true while a page request is
     * running; onLoadMore checks both.
     */
    private boolean hasMore = true, isRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_test_statis);
        ViewUtils.inject(this);
        context = this;

        initView();
    }

    /**
     * Order matters here. The header is injected before any task can reach mLineChart, and the
     * radio button is checked before its listener is attached, so this first check does not fire
     * the listener.
     */
    private void initView() {
        txt_title.setText("以往测评");

        View header = LayoutInflater.from(context).inflate(R.layout.selft_test_line_chart, null);
        // Binds the annotated fields again, this time against the header's views, so fields whose
        // views sit in the header are set as well.
        ViewUtils.inject(this, header);
        listView.addHeaderView(header);

        radioGroup.check(R.id.btnToday);

        // The chart data and the first results page load side by side; each task updates only its
        // own views.
        new PullData().execute();
        new PullExamResult().execute();

        emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty or error layout retries only the chart statistics, not the
                // results list.
                new PullData().execute();
            }
        });

        registBroadcastReceiver();

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Before PullData has delivered, there is no data to rescale or to count x-values
                // from, so the choice is ignored.
                if (mLineChart.getLineData() == null) return;
                if (checkedId == R.id.btnWeek) {
                    // Week mode shows 49 x-values and labels every 7th one (6 skipped between
                    // labels). Today mode shows 7 values, each labelled. Both then scroll to the
                    // last x index.
                    mLineChart.getXAxis().setLabelsToSkip(6);
                    mLineChart.setVisibleXRange(49,49);
                    mLineChart.setVisibleXRangeMaximum(49);
                    mLineChart.moveViewToX(mLineChart.getLineData().getXValCount());
                } else if (checkedId == R.id.btnToday) {
                    mLineChart.getXAxis().setLabelsToSkip(0);
                    mLineChart.setVisibleXRange(7,7);
                    mLineChart.setVisibleXRangeMaximum(7);
                    mLineChart.moveViewToX(mLineChart.getLineData().getXValCount());
                }
            }
        });

        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        adapter = new ExamTestListAdapter(this, list);
        listView.setAdapter(adapter);
    }

    @OnClick(R.id.back)
    protected void goBack(View view) {
        finish();
    }

    @OnClick(R.id.txt_right)
    private void txt_right(View view) {
        // A stored id of 0 means no expert has been chosen, so a toast is shown instead of opening
        // the counselor page.
        int consultorId = SharedPreferenceAPI.getInstance(context).getQuestioningExpertConsulterId();
        if (consultorId == 0) {
            ToastBox.show(context, "还未指定专家");
        } else {
            Intent intent = CounselorDetailActivity.getIntent(context, consultorId, 2, 1);
            startActivity(intent);
        }
    }

    /**
     * 显示图表
     */
    private void showChart(LineChart lineChart, LineData lineData, int color) {
        lineChart.setDrawBorders(false);  //是否在折线图上添加边框

        // no description text
        lineChart.setDescription(null);//数据描述
        lineChart.setNoDataTextDescription("You need to provide data for the chart.");

        // enable touch gestures
        lineChart.setTouchEnabled(true);

        // enable scaling and dragging
        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(false);

        // if disabled, scaling can be done on x- and y-axis separately
        lineChart.setPinchZoom(true);
        lineChart.setBackgroundColor(color);
        lineChart.setDrawGridBackground(false);//是否显示表格颜色
        lineChart.setGridBackgroundColor(getResources().getColor(R.color.white));

        //標題
        Legend legend = lineChart.getLegend();
        legend.setEnabled(false);


        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM); //x坐标轴的位置
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setLabelsToSkip(0);


        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(true);
        // The y range is fixed at 0 to 30 in steps of 5, matching the transformed scores, e.g. a
        // score of 20 becomes 29. Axis text and lines are made transparent, so the scale stays in
        // force but is not drawn.
        leftAxis.setAxisMaxValue(10*3);
        leftAxis.setAxisMinValue(0f);
        leftAxis.setGranularity(5f);

        leftAxis.setTextColor(getResources().getColor(R.color.transparent));
        leftAxis.setAxisLineColor(getResources().getColor(R.color.transparent));
        leftAxis.setGridColor(Color.rgb(235, 235, 235));

        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setAxisLineColor(getResources().getColor(R.color.transparent));
        rightAxis.setTextColor(getResources().getColor(R.color.transparent));
        rightAxis.setGridColor(getResources().getColor(R.color.transparent));

        // Data is set before the visible range and the scroll, because both are computed against
        // the loaded x-values. moveViewToX(count) scrolls to the last x index, so the last 7
        // records are in view.
        lineChart.setData(lineData);
        lineChart.setVisibleXRange(7, 7);
        lineChart.animateX(0);
        lineChart.moveViewToX(lineData.getXValCount());
    }

    /**
     * 生成过点xy坐标
     */
    private LineDataSet generateYvaluesAnxious(List<SelfExamScore> examScoreList, ArrayList<String> xValues) {
        // Builds one plotted entry per record whose transformed score is positive, at the x index
        // of that record's date label.
        ArrayList<Entry> yValuesAnxious = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        int k = 0;
        int j = 0;
        for (int i = 0; i < examScoreList.size(); i++) {
            int value = examScoreList.get(i).getAnxiousScore();
            // Integer arithmetic maps raw scores onto the chart scale. For example, 10 gives
            // 30/2-1 = 14, 1 gives 3/2-1 = 0, and 0 gives -1.
            value = (3*value)/2-1;
            // Each record is plotted at its own index i, the index of its date label. Only a new
            // date with a positive value moves k on.
            if (i > 0 && !xValues.get(i).equals(xValues.get(i - 1)) && value > 0) {
                k++;
            }
            // A value of 0 or less gets no entry and no circle colour, so colors stays the same
            // length as the entries. The line then runs straight between the nearest plotted
            // neighbours.
            if (i > 0 && value <= 0) {
                j++;
            } else if (i == 0 && value<=0 ){

            } else {
                yValuesAnxious.add(new Entry(value, i));
                k = k + j;
                j = 0;
                colors.add(getResources().getColor(R.color.color_chart_anxious));
            }
        }

        LineDataSet lineDataSetAnxious = new LineDataSet(yValuesAnxious, "");
        lineDataSetAnxious.setLineWidth(1f);
        lineDataSetAnxious.setCircleSize(5.5f);
        lineDataSetAnxious.setColor(getResources().getColor(R.color.color_chart_anxious));
        lineDataSetAnxious.setCircleColors(colors);
        lineDataSetAnxious.setHighLightColor(getResources().getColor(R.color.color_chart_anxious));
        lineDataSetAnxious.setDrawValues(false);

        return lineDataSetAnxious;
    }

    /**
     * Same mapping as generateYvaluesAnxious, applied to the depressed score and drawn in its own
     * colour.
     */
    private LineDataSet generateYvaluesDepressed(List<SelfExamScore> examScoreList, ArrayList<String> xValues) {
        ArrayList<Entry> yValuesDepressed = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        int k = 0;
        int j = 0;
        for (int i = 0; i < examScoreList.size(); i++) {
            // Raw depressed score, scaled below exactly as the anxious one is, e.g. 4 gives 12/2-1
            // = 5.
            int value = examScoreList.get(i).getDepressedScore();
            value = (3*value)/2-1;
            if (i > 0 && !xValues.get(i).equals(xValues.get(i - 1)) && value > 0) {
                k++;
            }
            if (i > 0 && value <= 0) {
                j++;
            } else if (i == 0 && value<=0 ){

            } else {
                yValuesDepressed.add(new Entry(value, i));
                k = k + j;
                j = 0;
                colors.add(getResources().getColor(R.color.color_chart_depressed));
            }
        }

        LineDataSet lineDataSetDepressed = new LineDataSet(yValuesDepressed, "");
        lineDataSetDepressed.setLineWidth(1f);
        lineDataSetDepressed.setCircleSize(5.5f);
        lineDataSetDepressed.setColor(getResources().getColor(R.color.color_chart_depressed));
        lineDataSetDepressed.setCircleColors(colors);
        lineDataSetDepressed.setHighLightColor(getResources().getColor(R.color.color_chart_depressed));
        lineDataSetDepressed.setDrawValues(false);

        return lineDataSetDepressed;
    }


    //设置线形图的数据
    private LineData getLineData(List<SelfExamScore> examScoreList) {
        // One x label per record, in server order. The x index of each entry in both data sets is
        // its position in this list.
        ArrayList<String> xValues = new ArrayList<>();
        for (int i = 0; i < examScoreList.size(); i++) {
            xValues.add(examScoreList.get(i).getDate());
        }

        List<ILineDataSet> lineDataSets = new ArrayList<>();
        lineDataSets.add(generateYvaluesAnxious(examScoreList, xValues));
        lineDataSets.add(generateYvaluesDepressed(examScoreList, xValues));

        LineData lineData = new LineData(xValues, lineDataSets);
        return lineData;
    }


    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The chart is rebuilt as well, from a fresh statistics request.
            new PullData().execute();
            // The results are loaded again from the first page, in place of the ones shown.
            nextId = 0;
            list.clear();
            adapter.notifyDataSetChanged();
            new SelfExamTestStatisActivity.PullExamResult().execute();
        }
    };

    @OnClick(R.id.resultLayout)
    private void testResultLayout(View view) {
        // Opens the newest result, the list's first, once the results have loaded.
        if (!list.isEmpty()) {
            Intent intent = TestResultActivity.getIntent(this, list.get(0).getId());
            startActivity(intent);
        }
    }

    /**
     * 自测页面注册广播
     */
    private void registBroadcastReceiver() {

        //创建过滤器
        IntentFilter filter = new IntentFilter("com.miverex.mood.home.test.SelfExamTestStatisActivity");
        //注册广播接收器
        registerReceiver(broadcastReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in registBroadcastReceiver.
        unregisterReceiver(broadcastReceiver);
    }


    /**
     * 以往测评记录的异步任务
     */
    private class PullExamResult extends AsyncTask<Void, Void, ResponseBean<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // isRefresh stays true until onPostExecute, so scrolls that reach the footer meanwhile
            // only stop the footer and start no second request with the same nextId.
            hasMore = true;
            isRefresh = true;
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... voids) {
            // Runs off the main thread. A response that cannot be parsed is returned as null.
            String json = ServerAPI.getInstance(context).examList(nextId, pageSize);
            ResponseBean<String> responseBean = null;
            try {
                responseBean = new ResponseBean<>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return responseBean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);
            // The flag and footer are reset before any early return, so a failed page still lets
            // the next scroll try again.
            isRefresh = false;
            listView.stopLoadMore();
            // On null, network problem or failure response, the list and nextId stay as they were.
            if (result == null || result.isNetProblem() || result.isFailure()) return;
            if (result.isSuccess()) {
                nextId = result.optInt("nextId");
                List<TestResult> testResultList = new Gson().fromJson(result.optString("list"),
                        new TypeToken<List<TestResult>>() {
                        }.getType());
                // A short page ends paging. For example, with pageSize 20, a page of 13 sets
                // hasMore false, while a full page of 20 leaves it true.
                if (testResultList.size() < pageSize) {
                    hasMore = false;//没有更多
                    listView.setOverInfo("已经全部加载");
                }
                // Pages are appended, so the list's first item stays the first result of the first
                // page.
                list.addAll(testResultList);
                adapter.notifyDataSetChanged();

            }


        }
    }

    /**
     * 以往测试统计数据的异步任务
     */
    private class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Error type 2 is set while loading. Afterwards it becomes 1 for a null or
            // network-problem result, 5 with the server message for a failure, and 4 otherwise.
            emptyLayout.setErrorType(2);
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... voids) {
            // Runs off the main thread. A response that cannot be parsed becomes null and is shown
            // as error type 1.
            String json = ServerAPI.getInstance(context).examStatistics(1);
            ResponseBean<String> responseBean = null;
            try {
                responseBean = new ResponseBean<>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return responseBean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);
            if (result == null || result.isNetProblem()) {
                emptyLayout.setErrorType(1);
                return;
            }
            if (result.isFailure()) {
                emptyLayout.setErrorType(5);
                emptyLayout.setErrorMessage(result.getMsg());
            } else {
                emptyLayout.setErrorType(4);
                if (result.isSuccess()) {
                    // The statistics list parsed here supplies both lines of the chart.
                    List<SelfExamScore> examScoreList = new Gson().fromJson(result.optString("list"), new TypeToken<List<SelfExamScore>>() {
                    }.getType());
                    LineData mLineData = getLineData(examScoreList);
                    // Chart background is transparent so the header's own background shows
                    // through.
                    showChart(mLineChart, mLineData, getResources().getColor(R.color.transparent));
                }
            }

        }
    }

    /**
     * Pull-to-refresh is turned off in initView, so nothing is done here.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // While a page request is running, only the footer is stopped. When paging has ended, the
        // footer shows the all-loaded text instead of a new request.
        if (isRefresh) {
            listView.stopLoadMore();
        } else {
            if (!hasMore) {
                listView.stopLoadMore();
                listView.setOverInfo("已经全部加载");
                return;
            }
            new PullExamResult().execute();
        }
    }

}
