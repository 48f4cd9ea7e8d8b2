/*
 * Shows the user's points screen: totals, today's score by category, the level ladder and a line
 * chart of points over time. onCreate binds the injected views, then initView starts two
 * independent background loads. PullData fills the text fields and level rows, while
 * PullMoodDayDatas builds the chart through getLineData and showChart. The radio group only
 * changes how much of an already loaded chart is visible. Both tasks read the shared context
 * field, and their results are applied on the UI thread in onPostExecute.
 */
package com.miverex.mood.home.kscore;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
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
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.KScoreData;
import com.miverex.mood.bean.KscoreLevel;
import com.miverex.mood.home.WebCommonActivity;
import com.miverex.mood.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @classname KscoreActivity
 * @description 健心积分
 */
public class KscoreActivity extends BaseActivity {
    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.currentLevelImg)
    private ImageView currentLevelImg;
    @ViewInject(R.id.txt_currentLevelName)
    private TextView txt_currentLevelName;

    @ViewInject(R.id.txt_totalScore)
    private TextView txt_totalScore;
    @ViewInject(R.id.txt_totalCharge)
    private TextView txt_totalCharge;

    @ViewInject(R.id.txt_scoreOfCurrentDay)
    private TextView txt_scoreOfCurrentDay;
    @ViewInject(R.id.txt_chargeOfCurrentDay)
    private TextView txt_chargeOfCurrentDay;

    @ViewInject(R.id.txt_mindfulnessScore)
    private TextView txt_mindfulnessScore;

    @ViewInject(R.id.txt_cbtScore)
    private TextView txt_cbtScore;

    @ViewInject(R.id.txt_soulScore)
    private TextView txt_soulScore;

    @ViewInject(R.id.txt_sportScore)
    private TextView txt_sportScore;

    @ViewInject(R.id.txt_energyCurrency)
    private TextView txt_energyCurrency;

    @ViewInject(R.id.txt_energyCurrencyMoney)
    private TextView txt_energyCurrencyMoney;

    @ViewInject(R.id.txt_days)
    private TextView txt_days;

    /**
     * Container that setKscoreLevel appends one inflated row to per level, in list order.
     */
    @ViewInject(R.id.kscoreLayout)
    private LinearLayout kscoreLayout;

    @ViewInject(R.id.txt_scoreRule)
    private TextView txt_scoreRule;

    @ViewInject(R.id.txt_kscoreMoneyRule)
    private TextView txt_kscoreMoneyRule;

    @ViewInject(R.id.txt_right)
    private TextView txt_right;

    /**
     * Package-private rather than private, unlike the other injected views; stays without data
     * until PullMoodDayDatas succeeds, which the radio listener checks before touching it.
     */
    @ViewInject(R.id.lineChart)
    LineChart mLineChart;

    @ViewInject(R.id.emptyLayout)
    private EmptyLayout emptyLayout;

    /**
     * Set in onCreate before any task starts, because both AsyncTasks read it from their
     * background methods.
     */
    private Context context;
    @ViewInject(R.id.radioGroup)
    private RadioGroup radioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kscore);
        // Must run after setContentView and before initView, since every @ViewInject field is null
        // until injection and initView dereferences them immediately.
        ViewUtils.inject(this);
        context = this;
        initView();
    }

    private void initView() {
        txt_scoreRule.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        txt_kscoreMoneyRule.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        txt_title.setText("健心积分");
        // Checked before the change listener is attached, so no callback fires here; the 7-point
        // window that showChart applies on first load matches this default button.
        radioGroup.check(R.id.btnToday);
        //执行网络请求获取数据
        new PullData().execute();

        // Tapping the empty/error layout reruns only PullData; the chart task is not retried.
        emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PullData().execute();
            }
        });

        //加载积分变化图标
        new PullMoodDayDatas().execute();

        //按钮的点击事件
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Data arrives asynchronously, so a tap before PullMoodDayDatas has set data would
                // otherwise dereference a null LineData.
                if (mLineChart.getLineData() == null) {
                    return;
                }
                // Week view shows 49 points and labels every seventh (skip 6), so 7 labels across;
                // month shows 210 points with a label every 31st.
                if (checkedId == R.id.btnWeek) {
                    mLineChart.getXAxis().setLabelsToSkip(6);
                    mLineChart.setVisibleXRange(49, 49);
                    mLineChart.setVisibleXRangeMaximum(49);
                    // Moving to the x-value count scrolls to the right end, so after resizing the
                    // window the newest dates stay in view.
                    mLineChart.moveViewToX(mLineChart.getLineData().getXValCount());
                } else if (checkedId == R.id.btnToday) {
                    mLineChart.getXAxis().setLabelsToSkip(0);
                    mLineChart.setVisibleXRange(7, 7);
                    mLineChart.setVisibleXRangeMaximum(7);
                    mLineChart.moveViewToX(mLineChart.getLineData().getXValCount());
                } else if (checkedId == R.id.btnMonth) {
                    mLineChart.getXAxis().setLabelsToSkip(30);
                    mLineChart.setVisibleXRange(210, 210);
                    mLineChart.setVisibleXRangeMaximum(210);
                    mLineChart.moveViewToX(mLineChart.getLineData().getXValCount());
                }
                mLineChart.invalidate();
            }
        });
    }

    @OnClick(R.id.txt_left)
    private void goBack(View view) {
        this.finish();
    }

    @OnClick(R.id.txt_kscoreMoneyRule)
    private void txt_kscoreMoneyRule(View view) {
        // Both rule links open the same in-app web screen; only the server URL and the title
        // passed in differ.
        String url = ServerAPI.getInstance(KscoreActivity.this).energyCurrencyReadme();
        Intent intent = WebCommonActivity.getIntent(KscoreActivity.this, "奖励细则", url, true);
        startActivity(intent);
    }

    @OnClick(R.id.txt_scoreRule)
    private void txt_scoreRule(View view) {
        String url = ServerAPI.getInstance(KscoreActivity.this).readmeIntegral();
        Intent intent = WebCommonActivity.getIntent(KscoreActivity.this, "健心积分规则", url, true);
        startActivity(intent);
    }

    /**
     * Loads the overall point summary and shows progress, error or content state on emptyLayout
     * around the request.
     */
    private class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Puts emptyLayout into state 2 before the request so the screen reflects a pending
            // load; onPostExecute later switches it to 1, 4 or 5.
            emptyLayout.setErrorType(2);
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            // Runs off the UI thread, so the network call can block here; a JSONException while
            // wrapping the reply leaves the result null.
            String json = ServerAPI.getInstance(context).integralDetail();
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
            // A null result (unparsable reply) and a network problem both end in state 1; a
            // server-reported failure ends in state 5 with the server's message.
            if (result != null && !result.isNetProblem()) {
                if (result.isFailure()) {
                    emptyLayout.setErrorType(5);
                    emptyLayout.setErrorMessage(result.getMsg());
                } else {
                    // State 4 is set before the success check, so a reply that is neither failure
                    // nor success leaves the layout in state 4 without filling any fields.
                    emptyLayout.setErrorType(4);
                    if (result.isSuccess()) {
                        int totalCharge = result.optInt("charge");
                        int totalIntegral = result.optInt("integral");
                        int energyCurrencyMoney = result.optInt("energyCurrencyMoney");
                        int energyCurrency = result.optInt("energyCurrency");
                        int adhereDay = result.optInt("adhereDay");
                        txt_totalScore.setText(totalIntegral + "分");
                        txt_totalCharge.setText("（相当于节省医药费" + totalCharge + "元）");
                        //当天的总积分，金额
                        JSONObject integralOfDayObj = result.optJSONObject("integralOfDay");
                        int yundong = integralOfDayObj.optInt("yundong");
                        int cbt = integralOfDayObj.optInt("cbt");
                        int zhengnian = integralOfDayObj.optInt("zhengnian");
                        int xinlingziyang = integralOfDayObj.optInt("xinlingziyang");
                        int integral = integralOfDayObj.optInt("integral");
                        int charge = integralOfDayObj.optInt("charge");

                        txt_chargeOfCurrentDay.setText("（相当于节省医药费" + charge + "元）");
                        txt_scoreOfCurrentDay.setText(integral + "分");
                        txt_mindfulnessScore.setText(zhengnian + "分");
                        txt_cbtScore.setText(cbt + "分");
                        txt_soulScore.setText(xinlingziyang + "分");
                        txt_sportScore.setText(yundong + "分");
                        txt_energyCurrency.setText(energyCurrency + "元");
                        txt_energyCurrencyMoney.setText("（可在APP内消费" + energyCurrencyMoney + "元）");
                        txt_days.setText(adhereDay + "天");

                        // recordList arrives as a JSON string and is parsed by Gson into level
                        // beans, one row per entry.
                        List<KscoreLevel> kscoreLevelList = new Gson().fromJson(result.optString("recordList"),
                                new TypeToken<List<KscoreLevel>>() {
                                }.getType());

                        setKscoreLevel(kscoreLevelList);
                        //设置当前等级
                        JSONObject currentLevelObj = result.optJSONObject("currentLevel");
                        // Without a currentLevel object the image is left unchanged and the name
                        // reads as still advancing.
                        if (currentLevelObj != null) {
                            String image = currentLevelObj.optString("image");
                            String name = currentLevelObj.optString("name");
                            // BitmapUtils loads the level image from the URL string and sets it on
                            // the ImageView.
                            BitmapUtils bitmapUtils = new BitmapUtils(context);
                            bitmapUtils.display(currentLevelImg, image);
                            txt_currentLevelName.setText("训练等级" + name);
                        } else {
                            txt_currentLevelName.setText("晋级中");
                        }
                    }
                }
            } else {
                emptyLayout.setErrorType(1);
            }
        }
    }


    /**
     * Each call appends rows after whatever kscoreLayout already holds; it does not remove earlier
     * rows.
     */
    private void setKscoreLevel(List<KscoreLevel> list) {
        for (int i = 0; i < list.size(); i++) {
            KscoreLevel kscoreLevel = list.get(i);
            // Inflated with a null parent, so the row is attached only by the addView at the end
            // of the loop.
            View view = LayoutInflater.from(this).inflate(R.layout.activity_kscore_item, null);
            TextView txt_klevel = (TextView) view.findViewById(R.id.txt_klevel);
            TextView txt_recordTime = (TextView) view.findViewById(R.id.txt_recordTime);
            TextView txt_score = (TextView) view.findViewById(R.id.txt_score);
            TextView txt_charge = (TextView) view.findViewById(R.id.txt_charge);
            TextView txt_waitUserCount = (TextView) view.findViewById(R.id.txt_waitUserCount);
            ImageView arriveStatusImg = (ImageView) view.findViewById(R.id.arriveStatusImg);
            ImageView arriveLineImg = (ImageView) view.findViewById(R.id.arriveLineImg);

            txt_klevel.setText(kscoreLevel.getName());
            txt_recordTime.setText(kscoreLevel.getRecordTime());
            txt_score.setText(kscoreLevel.getIntegral() + "分");
            txt_charge.setText("（节省医药费" + kscoreLevel.getCharge() + "元）");
            txt_waitUserCount.setText(kscoreLevel.getUserCount() + "人已达到");
            //判断是否达成
            if (kscoreLevel.getIsRecord() == 1) {
                arriveStatusImg.setImageResource(R.drawable.ic_k_score_focus);
                arriveLineImg.setBackgroundColor(getResources().getColor(R.color.app_blue));
            } else {
                arriveStatusImg.setImageResource(R.drawable.ic_k_score_default);
                arriveLineImg.setBackgroundColor(getResources().getColor(R.color.kscore_not_arrive_line_color));
            }

            kscoreLayout.addView(view);
        }
    }

    /**
     * Styles the chart and attaches data; called only from PullMoodDayDatas after getLineData has
     * built the entries.
     */
    private void showChart(LineChart lineChart, LineData lineData, int color) {

        lineChart.setDrawBorders(false);  //是否在折线图上添加边框
        // no description text
        lineChart.setDescription(null);// 数据描述
        // 如果没有数据的时候，会显示这个，类似ListView的EmptyView
        lineChart.setNoDataTextDescription("You need to provide data for the chart.");

        // enable touch gestures
        lineChart.setTouchEnabled(true);

        // enable scaling and dragging
        lineChart.setDragEnabled(true);
        // Scaling is turned off, so the visible width is controlled only by the radio buttons;
        // dragging still lets the user scroll sideways.
        lineChart.setScaleEnabled(false);
        lineChart.setPinchZoom(true);

        lineChart.setBackgroundColor(color);// 设置背景

        lineChart.setDrawGridBackground(false);
        lineChart.setGridBackgroundColor(getResources().getColor(R.color.white));
        // modify the legend ...
        Legend l = lineChart.getLegend();
        l.setEnabled(false);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setLabelsToSkip(0);

        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setDrawGridLines(true);
        leftAxis.setDrawAxisLine(true);
        // The 0 to 4 range with step 1 matches getLineData, which caps every plotted value at 4,
        // so no point goes off the top.
        leftAxis.setAxisMaxValue(4f);
        leftAxis.setAxisMinValue(0);
        leftAxis.setGranularity(1);//设置y轴显示间隔值
        // Left and right axis labels and lines are drawn in the transparent colour, so only the
        // left grid lines in light grey remain visible.
        leftAxis.setTextColor(getResources().getColor(R.color.transparent));
        leftAxis.setAxisLineColor(getResources().getColor(R.color.transparent));
        leftAxis.setGridColor(Color.rgb(235, 235, 235));

        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setAxisLineColor(getResources().getColor(R.color.transparent));
        rightAxis.setTextColor(getResources().getColor(R.color.transparent));
        rightAxis.setGridColor(getResources().getColor(R.color.transparent));

        // add data
        lineChart.setData(lineData);

        // 动画
        lineChart.setVisibleXRange(7, 7);
        // Together with the preceding 7-point window, scrolling to the last x index opens the
        // chart on the newest seven dates, matching the preselected btnToday.
        lineChart.animateX(0);
        lineChart.moveViewToX(lineData.getXValCount());
    }

    /**
     * Loads the chart series; unlike PullData it never touches emptyLayout, so a failed or
     * non-success reply just leaves the chart empty.
     */
    class PullMoodDayDatas extends AsyncTask<Void, Void, ResponseBean<String>> {

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String json = ServerAPI.getInstance(context).integralStatistics(1);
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
            if (result != null && !result.isNetProblem()) {
                // Only a success reply is drawn; the series is read from the list field as
                // KScoreData beans.
                if (result.isSuccess()) {
                    List<KScoreData> moodDatas = new Gson().fromJson(result.optString("list"),
                            new TypeToken<List<KScoreData>>() {
                            }.getType());
                    LineData mLineData = getLineData(moodDatas);
                    showChart(mLineChart, mLineData, getResources().getColor(R.color.transparent));
                }
            }
        }
    }

    /**
     * Builds one line series in which every date is an x label, but only positive points are
     * plotted, each placed at the x index of its own date.
     */
    private LineData getLineData(List<KScoreData> moodDatas) {
        ArrayList<String> xValues = new ArrayList<String>();
        // x轴方向每个柱的的数据
        for (int i = 0; i < moodDatas.size(); i++) {
            xValues.add(moodDatas.get(i).getDate());
        }

        // Values are capped at 4, so each entry holds a value from 0 to 4 (zero only for a
        // duplicate-date row after a plotted one).
        ArrayList<Entry> yValuesFour = new ArrayList<Entry>();//每一个柱的数据{0,1,2,3,4}

        // k counts positions up to the last plotted point and j counts zero-valued rows skipped
        // since then; their sum gives the x index of the next plotted point.
        int k = 0;
        int j = 0;
        List<Integer> colors = new ArrayList<>();
        for (int i = 0; i < moodDatas.size(); i++) {
            int value = moodDatas.get(i).getIntegral();
            if (value > 4) {
                value = 4;
            }
            // A new date with a positive value advances k by one step, so the point moves past the
            // previous date's slot.
            if (i > 0 && !xValues.get(i).equals(xValues.get(i - 1))) {
                if (value > 0) {
                    k++;
                }
            }
            // A zero or negative value is not plotted but still adds to j, so the next point lands
            // at the correct index. Example: values 2,0,0,3 on four distinct dates give entries (2
            // at 0) and (3 at 3), since k becomes 1 and j is 2.
            if (i > 0 && value <= 0) {
                j++;
            } else if (i != 0 || value > 0) {
                // Reached for any positive value and for a non-positive one only at i 0, which the
                // condition excludes, so a zero first row is never plotted nor counted. Rows
                // sharing a date with the previous row get no k step and plot at the same index.
                yValuesFour.add(new Entry(value, k + j));
                k = k + j;
                j = 0;
                colors.add(getResources().getColor(R.color.app_blue));
            }
        }

        // create a dataset and give it a type
        LineDataSet lineDataSetFour = new LineDataSet(yValuesFour, "");
        // Circles have no hole and the line is grey, so the blue circle colours stand out from the
        // connecting line.
        lineDataSetFour.setLineWidth(1f);
        lineDataSetFour.setCircleRadius(5f);
        lineDataSetFour.setCircleHoleRadius(0f);
        lineDataSetFour.setColor(getResources().getColor(R.color.line_gray));
        // colors receives one entry per added point, so its length always equals the number of
        // plotted entries.
        lineDataSetFour.setCircleColors(colors);
        lineDataSetFour.setHighLightColor(getResources().getColor(R.color.app_blue));
        lineDataSetFour.setDrawValues(false);

        List<ILineDataSet> lineDataSets = new ArrayList<ILineDataSet>();
        lineDataSets.add(lineDataSetFour);
        // create a data object with the datasets
        LineData lineData = new LineData(xValues, lineDataSets);
        // The dataset holds every date in xValues, so getXValCount, used to scroll to the end,
        // counts skipped zero days as well.
        return lineData;
    }
}
