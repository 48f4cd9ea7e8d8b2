/*
 * Shows the user's mood history as a line chart above a paged feed of entries. init puts a
 * DynamicAdapter over the shared list, registers broadcast receivers and starts PullMoodDayDatas,
 * whose result getLineData turns into chart data for showChart. Feed paging runs through PullData,
 * which onRefresh, onLoadMore and the refresh broadcast start. nextId is the page cursor, where 0
 * means start over, and isRefresh marks a request in flight so those callbacks start no second
 * one. onDestroy undoes the receiver registrations made in init.
 */
package com.miverex.mood.record;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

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
import com.miverex.mood.BaseFragment;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.Dynamic;
import com.miverex.mood.bean.V4MoodData;
import com.miverex.mood.dynamic.DynamicAdapter;
import com.miverex.mood.dynamic.DynamicDetailActivity;
import com.miverex.mood.home.ComPopUpwindow;
import com.miverex.mood.home.sport.ComMoodActivity;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.ToastBox;
import com.miverex.xlistview.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class RecordHistoryFragment extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    @ViewInject(R.id.lineChart)
    LineChart mLineChart;
    @ViewInject(R.id.listView)
    XListView listView;
    @ViewInject(R.id.btnToday)
    RadioButton btnToday;
    @ViewInject(R.id.btnWeek)
    RadioButton btnWeek;
    @ViewInject(R.id.radioGroup)
    RadioGroup radioGroup;
    private Context context;
    /**
     * Adapter over list. init unregisters the previous instance's receiver before replacing it, so
     * a second onCreateView does not leave a registration behind.
     */
    DynamicAdapter adapter;
    /**
     * Paging cursor passed to newMoodList. 0 requests the first page and makes PullData clear list
     * on success; otherwise it holds the nextId returned with the previous page.
     */
    int nextId = 0;
    /**
     * A page with fewer items than this ends paging.
     */
    private int pageSize = 20;
    /**
     * Set true at the start of each PullData and false when a page comes back short; onLoadMore
     * only fetches while it is true.
     */
    private boolean hasMore = true;
    /**
     * True between PullData.onPreExecute and onPostExecute; onRefresh, onLoadMore and
     * mBroadCastReceiver start no request while it is set.
     */
    private boolean isRefresh = false;
    List<Dynamic> list = new ArrayList<>();
    private int skip = 1;
    private int basicXRange = 7;
    /**
     * Visible x range of the chart: 24 / 1 * 7 = 168 positions. Field initializers run in textual
     * order, so this must stay below skip and basicXRange; moved above them, it would divide by a
     * skip that is still 0 and throw.
     */
    private int xRange = 24 / skip * basicXRange;
    /**
     * Raw mood records for the chart; PullMoodDayDatas replaces the contents and getLineData reads
     * them.
     */
    List<V4MoodData> moodDatas = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.record_fragment, null);
        ViewUtils.inject(this, view);
        context = getContext();

        init();
        return view;
    }

    void init() {
        if (adapter != null) {
            adapter.unregisterBroadcastReceiver();
        }
        adapter = new DynamicAdapter(context, list, true, true);
        listView.setAdapter(adapter);
        adapter.registerBroadcastReceiver();
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.startLoadMore();
        listView.setOnItemClickListener(this);
        // Receivers are registered on the host activity, not the fragment, and onDestroy removes
        // them again.
        registBroadCastReceiver();
        // The chart loads once per init, separately from the feed; refreshes rerun only PullData.
        new PullMoodDayDatas().execute();
    }

    @OnClick(R.id.btnEdit)
    private void btnEdit(View view) {
        Intent intent = ComMoodActivity.getIntent(context, "", 0, 0);
        startActivity(intent);
    }

    /**
     * Styles lineChart, installs lineData and scrolls the viewport to its last x position. It
     * reads xRange, so the label spacing and visible window both follow that field.
     */
    private void showChart(LineChart lineChart, LineData lineData, int color) {

        lineChart.removeAllViews();
        // 是否在折线图上添加边框
        lineChart.setDrawBorders(false);

        // 没有描述
        lineChart.setDescription(null);

        // 如果没有数据的时候，会显示这个，类似listview的empty view
        lineChart.setNoDataTextDescription("You need to provide data for the chart.");

        // 是否可以拖动
        lineChart.setTouchEnabled(true);

        lineChart.setDragEnabled(true);

        lineChart.setScaleEnabled(false);
        // 设置XY轴同时缩放
        lineChart.setPinchZoom(true);

        //设置背景
        lineChart.setBackgroundColor(color);

        // 是否显示表格颜色
        lineChart.setDrawGridBackground(false);

        lineChart.setGridBackgroundColor(context.getResources().getColor(R.color.white));

        // 设置比例图标示

        Legend legend = lineChart.getLegend();
        legend.setEnabled(false);

        XAxis xAxis = lineChart.getXAxis();
        //X轴设置显示位置在底部
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(Color.WHITE);
        // With the defaults xRange is 168 and basicXRange is 7, so the else branch runs and the
        // axis skips 24 / skip = 24 labels between the ones it draws.
        if (xRange == basicXRange) {
            xAxis.setLabelsToSkip(0);
            mLineChart.getXAxis().setSpaceBetweenLabels(4);
        } else {
            xAxis.setLabelsToSkip(24 / skip);
            mLineChart.getXAxis().setSpaceBetweenLabels(5);
        }

        YAxis yAxisLeft = lineChart.getAxisLeft();
        yAxisLeft.setDrawGridLines(true);
        yAxisLeft.setDrawAxisLine(true);
        // Bounds of 0.4 and 7.6 leave 0.6 of room around the scores 1 to 7 that getLineData
        // colors, so points at 1 and 7 sit inside the plot rather than on its edge.
        yAxisLeft.setAxisMaxValue(7.6f);
        yAxisLeft.setAxisMinValue(0.4f);
        // Left axis labels and line are drawn transparent, leaving only its light grey grid lines;
        // the right axis is hidden the same way, grid included.
        yAxisLeft.setTextColor(context.getResources().getColor(R.color.transparent));
        yAxisLeft.setAxisLineColor(context.getResources().getColor(R.color.transparent));
        yAxisLeft.setGridColor(Color.rgb(235, 235, 235));


        YAxis yAxisRight = lineChart.getAxisRight();
        yAxisRight.setAxisLineColor(context.getResources().getColor(R.color.transparent));
        yAxisRight.setTextColor(context.getResources().getColor(R.color.transparent));
        yAxisRight.setGridColor(context.getResources().getColor(R.color.transparent));

        //设置数据
        lineChart.setData(lineData);

        // 设置显示区域
        lineChart.setVisibleXRange(xRange, xRange);//设置最大显示的条数
        // Pinning both the minimum and maximum visible range to xRange fixes the window at 168
        // positions; scaling is disabled, so dragging is the way to reach older points.
        lineChart.setVisibleXRangeMaximum(xRange);

        lineChart.animateX(0);

        // 显示最右侧
        lineChart.moveViewToX(lineData.getXValCount());
    }

    /**
     * Builds one dataset whose x labels are every record's start date and whose entries are only
     * the records with a score above 0. Skipped records keep their label slot: j counts scores at
     * or below 0 since the last plotted point and is added into the x index k + j of the next one,
     * while k advances when a positive record's date differs from the previous record's. Example:
     * scores 3, 0, 5 on three different dates give entries at x 0 and 2, leaving a gap at 1; two
     * consecutive positive scores on one date share an x index.
     */
    private LineData getLineData(List<V4MoodData> moodDatas) {
        ArrayList<String> xValues = new ArrayList<String>();
        int i;

        // One label per record, including records that get no entry.
        for (i = 0; i < moodDatas.size(); i++) {
            xValues.add(moodDatas.get(i).getStartDate());
        }

        ArrayList<Entry> yValuesFour = new ArrayList<Entry>();

        List<Integer> colors = new ArrayList<>();
        List<Drawable> drawableList = new ArrayList<>();

        int k = 0;
        int j = 0;
        for (i = 0; i < moodDatas.size(); i++) {
            int value = moodDatas.get(i).getScore();

            if (i > 0 && !moodDatas.get(i).getStartDate().equals(moodDatas.get(i - 1).getStartDate()) && value > 0) {
                k++;
            }
            // A first record at or below 0 is skipped without touching j.
            if (i > 0 && value <= 0) {
                j++;
            } else if (i == 0 && value <= 0) {

            } else {
                // After plotting, k absorbs the skipped count and j restarts, so the next index is
                // measured from this point.
                yValuesFour.add(new Entry(value, k + j));
                k = k + j;
                j = 0;
                int type = moodDatas.get(i).getType();

                // A drawable is added for every plotted entry, null for types other than 1, 2, 3,
                // 4 and 6, so drawableList stays index-aligned with yValuesFour.
                switch (type) {
                    case 1:
                        drawableList.add(context.getResources().getDrawable(R.drawable.ic_linechart_soul));
                        break;
                    case 2:
                        drawableList.add(context.getResources().getDrawable(R.drawable.ic_linechart_sport));
                        break;
                    case 3:
                        drawableList.add(context.getResources().getDrawable(R.drawable.ic_linechart_mindfulness));
                        break;
                    case 4:
                        drawableList.add(context.getResources().getDrawable(R.drawable.ic_linechart_cbt));
                        break;
                    case 6:
                        drawableList.add(context.getResources().getDrawable(R.drawable.icon_medicine_small));
                        break;
                    default:
                        drawableList.add(null);
                }
                // Circle color follows the score, one color resource for each score 1 to 7; any
                // other score adds no color.
                switch (value) {
                    case 1:
                        colors.add(context.getResources().getColor(R.color.mood_one_bg));
                        break;
                    case 2:
                        colors.add(context.getResources().getColor(R.color.mood_two_bg));
                        break;
                    case 3:
                        colors.add(context.getResources().getColor(R.color.mood_three_bg));
                        break;
                    case 4:
                        colors.add(context.getResources().getColor(R.color.mood_four_bg));
                        break;
                    case 5:
                        colors.add(context.getResources().getColor(R.color.mood_five_bg));
                        break;
                    case 6:
                        colors.add(context.getResources().getColor(R.color.mood_six_bg));
                        break;
                    case 7:
                        colors.add(context.getResources().getColor(R.color.mood_seven_bg));
                        break;
                }
            }
        }

        // The empty label is never seen, since showChart disables the legend.
        LineDataSet lineDataSetFour = new LineDataSet(yValuesFour, "");

        lineDataSetFour.setLineWidth(1f);
        lineDataSetFour.setCircleRadius(5.5f);

        lineDataSetFour.setColor(context.getResources().getColor(R.color.line_gray));

        lineDataSetFour.setCircleColors(colors);
        lineDataSetFour.setDrawableList(drawableList);
        lineDataSetFour.setHighLightColor(context.getResources().getColor(R.color.app_blue));
        lineDataSetFour.setDrawValues(false);
        List<ILineDataSet> lineDataSets = new ArrayList<>();
        lineDataSets.add(lineDataSetFour); // add the datasets


        // 创建LineData对象 属于LineChart折线图的数据集合
        LineData lineData = new LineData(xValues, lineDataSets);
        return lineData;
    }


    @OnClick(R.id.edit)
    void edit(View view) {
        Intent intent = ComMoodActivity.getIntent(context, "", 0, 0);
        startActivity(intent);
    }

    /**
     * Pull-to-refresh restarts from the first page. If a request is already in flight, none is
     * started and only the load-more footer is stopped.
     */
    @Override
    public void onRefresh() {
        if (isRefresh) {
            listView.stopLoadMore();
        } else {
            nextId = 0;
            new PullData().execute();
        }
    }

    /**
     * Continues from the current nextId. Once a short page has cleared hasMore, it only stops the
     * footer and shows either the end message or, with an empty list, the prompt to start
     * recording.
     */
    @Override
    public void onLoadMore() {
        if (isRefresh) {
            listView.stopLoadMore();
        } else {
            if (!hasMore) {
                listView.stopLoadMore();
                if (!list.isEmpty()) {
                    listView.setOverInfo("已经全部加载");
                } else {
                    listView.setOverInfo("请点击右下角开始情绪记录与管理");
                }
            } else {
                new PullData().execute();
            }
        }
    }

    /**
     * Fetches one feed page for nextId and merges it into list. onPreExecute and onPostExecute
     * update hasMore, isRefresh and the views on the main thread; only the network call and JSON
     * parsing run in the background.
     */
    class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {

        protected void onPreExecute() {
            hasMore = true;
            isRefresh = true;
        }

        protected ResponseBean<String> doInBackground(Void... params) {
            String json = ServerAPI.getInstance(context).newMoodList(nextId);
            ResponseBean<String> response = null;
            try {
                // A parse failure leaves response null, which onPostExecute reports as a network
                // problem.
                response = new ResponseBean<String>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> result) {
            // Reset before any branch, so a failed request still lets the next refresh or
            // load-more through.
            isRefresh = false;
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime(StringUtils.dateFormat(new Date(), "yyyy-MM-dd HH:mm"));
            if (result == null || result.isNetProblem()) {
                ToastBox.show(context, R.string.net_problem);
            } else if (result.isFailure()) {
                ToastBox.show(context, result.getMsg());
            } else if (result.isSuccess()) {
                // The list is cleared only once the first page has arrived.
                if (nextId == 0) {
                    list.clear();
                    adapter.notifyDataSetChanged();
                }
                // Replaced only after the nextId == 0 check above, because that check decides
                // whether this response is a first page.
                nextId = result.optInt("nextId");
                Gson gson = new Gson();
                List<Dynamic> tempList = gson.fromJson(result.optString("list"), new TypeToken<List<Dynamic>>() {
                }.getType());
                // Example: 12 items against a page size of 20 mark the last page. Exactly 20 leave
                // hasMore true, so one more request is made, and it may return an empty page.
                if (tempList.size() < pageSize) {
                    hasMore = false;
                    listView.setOverInfo("已经全部加载");
                }
                // An empty page with nothing loaded replaces the end message with the prompt to start recording.
                if (tempList.isEmpty() && list.isEmpty()) {
                    listView.setOverInfo("请点击右下角开始情绪记录与管理");
                } else {
                    list.addAll(tempList);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the parent's adapter rather than from list, so position is read by
        // the adapter the list view actually uses.
        Dynamic dynamic = (Dynamic) parent.getAdapter().getItem(position);
        Intent intent = DynamicDetailActivity.getIntent(context, dynamic, position);
        startActivity(intent);
    }

    /**
     * Reloads from the first page on "refresh_record_page". A broadcast that arrives while a
     * request is in flight is dropped, not queued.
     */
    BroadcastReceiver mBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isRefresh) {
                return;
            }
            nextId = 0;
            new PullData().execute();
        }
    };

    /**
     * Both receivers are registered on the activity with plain registerReceiver and stay
     * registered until onDestroy removes them.
     */
    private void registBroadCastReceiver() {
        IntentFilter filter = new IntentFilter("refresh_record_page");
        getActivity().registerReceiver(mBroadCastReceiver, filter);
        IntentFilter getMoneyFilter = new IntentFilter("get_money_broad_cast");
        getActivity().registerReceiver(getMoneyBroadcastReceiver,getMoneyFilter);
    }

    /**
     * Shows a ComPopUpwindow at the bottom of the window, anchored through listView and built with
     * the receiver's context.
     */
    private BroadcastReceiver getMoneyBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PopupWindow popupWindow = new ComPopUpwindow(context);
            popupWindow.showAtLocation(listView, Gravity.BOTTOM, 0, 0);
        }
    };


    /**
     * Loads the chart data behind a progress dialog. The null, network-problem, failure and
     * success branches each dismiss it; on success moodDatas is replaced and the chart is redrawn.
     */
    class PullMoodDayDatas extends AsyncTask<Void, Void, ResponseBean<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressBox.show(context, "正在加载数据，请稍后...");
        }

        protected ResponseBean<String> doInBackground(Void... params) {
            // Takes no paging argument, unlike newMoodList.
            String json = ServerAPI.getInstance(context).moodHourDatas();
            ResponseBean<String> response = null;
            try {
                response = new ResponseBean<String>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);
            if (result == null || result.isNetProblem()) {
                ProgressBox.disMiss();
            } else if (result.isFailure()) {
                ProgressBox.disMiss();
                ToastBox.show(context, result.getMsg());
            } else if (result.isSuccess()) {
                // Cleared before parsing, so a reload replaces the records instead of appending to
                // them.
                moodDatas.clear();

                Gson gson = new Gson();
                List<V4MoodData> tempList = gson.fromJson(result.optString("data"), new TypeToken<List<V4MoodData>>() {
                }.getType());
                moodDatas.addAll(tempList);
                LineData mLineData = getLineData(moodDatas);
                // A transparent background lets the layout behind the chart show through.
                showChart(mLineChart, mLineData, context.getResources().getColor(R.color.transparent));

                ProgressBox.disMiss();
            }
        }
    }

    /**
     * Undoes each registration made in init: both activity receivers and the adapter's receiver.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(mBroadCastReceiver);
        getActivity().unregisterReceiver(getMoneyBroadcastReceiver);
        adapter.unregisterBroadcastReceiver();
    }
}
