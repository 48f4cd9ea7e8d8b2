/*
 * Fetches the user's mood records from the server, plots their scores as a scrollable line chart
 * and lets the user switch between two zoom levels with radio buttons. onCreate injects the views,
 * then init installs the zoom listener and starts a PullMoodDayDatas task. When the task succeeds,
 * it fills moodDatas, and getLineData turns that list into chart data. showChart then styles the
 * chart and scrolls it to the newest record. The field xRange is shared state: the radio listener
 * writes it and showChart reads it, so a chart drawn after a switch keeps the chosen zoom.
 */
package com.miverex.mood.record;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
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
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.V4MoodData;
import com.miverex.mood.home.sport.ComMoodActivity;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.widget.ToastBox;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class RecordHistoryActivity extends BaseActivity {

    @ViewInject(R.id.txt_title)
    TextView txt_title;
    @ViewInject(R.id.btnBack)
    ImageView btnBack;

    @ViewInject(R.id.lineChart)
    LineChart mLineChart;

    @ViewInject(R.id.radioGroup)
    RadioGroup radioGroup;

    @ViewInject(R.id.btnToday)
    RadioButton btnToday;   //某天


    @ViewInject(R.id.btnWeek)
    RadioButton btnWeek;

    private Context context;

    /**
     * Divisor of 24 in the day-mode sizes below, so it must be a non-zero divisor of 24 to keep
     * those sizes whole.
     */
    private int skip = 1;
    private int basicXRange = 7;
    /**
     * Day-mode width: with skip 1 and basicXRange 7 this is 24 * 7 = 168 x positions. The listener
     * replaces it with basicXRange (7) in hour mode.
     */
    private int xRange = (24 / skip) * basicXRange;


    /**
     * Holds the records from the last successful fetch. It is cleared before each refill so
     * repeated loads do not stack.
     */
    List<V4MoodData> moodDatas = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_history_chart);
        // The @ViewInject fields stay null until this call, so init must run after it.
        ViewUtils.inject(this);
        context = this;
        init();
    }

    void init() {
        txt_title.setText("情绪走势");

        // The group is checked before the listener is attached, so this does not fire
        // onCheckedChanged. The chart keeps the day-mode xRange from the field initializer.
        radioGroup.check(R.id.btnDay);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {


            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == R.id.btnDay) {

                    // Day mode shows 168 positions and skips 24 labels between drawn ones, which
                    // keeps the axis readable at that width.
                    xRange = ((24 / skip) * basicXRange);
                    mLineChart.getXAxis().setLabelsToSkip(24 / skip);
                    mLineChart.setVisibleXRange(xRange, xRange);
                    mLineChart.setVisibleXRangeMaximum(xRange);
                    mLineChart.getXAxis().setSpaceBetweenLabels(5);

                } else if (checkedId == R.id.btnHour) {
                    xRange = basicXRange;
                    mLineChart.getXAxis().setLabelsToSkip(0);
                    mLineChart.setVisibleXRange(basicXRange, basicXRange);
                    mLineChart.setVisibleXRangeMaximum(basicXRange);
                    // Before the fetch finishes, the chart has no data yet. The scroll to the last
                    // x value is only done once data exists.
                    if (mLineChart.getLineData() != null) {
                        // Scrolling to the x-value count puts the newest records at the right edge
                        // after zooming in.
                        mLineChart.moveViewToX(mLineChart.getLineData().getXValCount());
                    }
                    mLineChart.getXAxis().setSpaceBetweenLabels(4);
                }
                // Redraws so the new label and range settings show without waiting for a touch.
                mLineChart.invalidate();

            }
        });

        // The fetch runs off the main thread. The chart is filled in onPostExecute.
        new PullMoodDayDatas().execute(new Void[]{});

    }

    @OnClick(R.id.btnBack)
    private void goBack(View view) {
        finish();
    }


    private void showChart(LineChart lineChart, LineData lineData, int color) {
        // Clears child views so a repeated call starts from a bare chart.
        lineChart.removeAllViews();
        lineChart.setDrawBorders(false);
        // no description text
        lineChart.setDescription(null);
        lineChart.setNoDataTextDescription("You need to provide data for the chart.");

        // enable touch gestures
        lineChart.setTouchEnabled(true);

        // enable dragging, disable scaling
        lineChart.setDragEnabled(true);
        // Scaling is off, so the only way to change the zoom is the radio buttons, which set a
        // fixed visible range.
        lineChart.setScaleEnabled(false);

        // if disabled, scaling can be done on x- and y-axis separately
        lineChart.setPinchZoom(true);

        // set an alternative background color
        lineChart.setBackgroundColor(color);

        lineChart.setDrawGridBackground(false);
        lineChart.setGridBackgroundColor(context.getResources().getColor(R.color.white));


        Legend l = lineChart.getLegend();
        l.setEnabled(false);//设置图示是否显示．


        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);
        //x坐标轴颜色
        xAxis.setTextColor(Color.WHITE);

        // Picks label spacing from whichever mode last set xRange. On first load xRange is 168, so
        // the day-mode labels apply.
        if (xRange == basicXRange) {
            xAxis.setLabelsToSkip(0);
            mLineChart.getXAxis().setSpaceBetweenLabels(4);
        } else {
            xAxis.setLabelsToSkip(24 / skip);
            mLineChart.getXAxis().setSpaceBetweenLabels(5);
        }

        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setDrawGridLines(true);

        leftAxis.setDrawAxisLine(true);

        // axis range
        leftAxis.setAxisMaxValue(7.6f);
        // Scores are plotted from 1 to 7. The 0.4 margin on each side keeps the end points and
        // their circles inside the plot.
        leftAxis.setAxisMinValue(0.4f);

        // Transparent text and lines hide the y-axis, leaving only the grid lines as a guide.
        leftAxis.setTextColor(context.getResources().getColor(R.color.transparent));

        //y轴线条颜色
        leftAxis.setAxisLineColor(context.getResources().getColor(R.color.transparent));
        //横向网格线颜色
        leftAxis.setGridColor(Color.rgb(235, 235, 235));
        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setAxisLineColor(context.getResources().getColor(R.color.transparent));
        rightAxis.setTextColor(context.getResources().getColor(R.color.transparent));
        rightAxis.setGridColor(context.getResources().getColor(R.color.transparent));

        // add data
        lineChart.setData(lineData);


        // Applied after setData so the visible window is measured against the new data. Min and
        // max are equal, so the window is fixed at xRange positions.
        lineChart.setVisibleXRange(xRange, xRange);
        lineChart.setVisibleXRangeMaximum(xRange);
        lineChart.animateX(0);

        // Moving to the x-value count scrolls to the end, so the latest records are shown first.
        lineChart.moveViewToX(lineData.getXValCount());

    }

    /**
     * Builds one x label per record from its start date, including records without a score. Only
     * records with a positive score become entries, each with a circle colour chosen from its
     * score and an icon chosen from its type.
     */
    private LineData getLineData(List<V4MoodData> moodDatas) {
        ArrayList<String> xValues = new ArrayList<String>();

        for (int i = 0; i < moodDatas.size(); i++) {
            xValues.add(moodDatas.get(i).getStartDate());
        }


        ArrayList<Entry> yValuesFour = new ArrayList<Entry>();
        List<Integer> colors = new ArrayList<Integer>();
        List<Drawable> drawableList = new ArrayList<>();

        // n is the x index of the current date group. m counts unscored records since the last
        // plotted one.
        int n = 0;
        int m = 0;
        for (int i = 0; i < moodDatas.size(); i++) {
            int value = moodDatas.get(i).getScore();
            if (i > 0) {
                // A new date bumps the x index only when that record will be plotted. Consecutive
                // scored records on the same date share one x index.
                if (!moodDatas.get(i).getStartDate().equals(moodDatas.get(i - 1).getStartDate()) && value > 0) {
                    n++;
                }
            }

            // entries without a score are skipped but still take up an x position
            if ((i > 0) && value <= 0) {
                m++;
                continue;
            } else if (i == 0 && value <= 0) {
                continue;
            } else {
                // Example: dates A, A, B with scores 3, 0, 5 gives entries at x 0 and x 2. The
                // middle record raises m to 1, the new date raises n to 1, and the entry lands at
                // 1 + 1. n then absorbs m.
                yValuesFour.add(new Entry(value, n + m));
                if (m > 0) {
                    n = n + m;
                    m = 0;
                }
            }

            // One drawable is added per plotted entry, in the same order as the entries. Types
            // without an icon add null so later entries stay aligned.
            int type = moodDatas.get(i).getType();
            switch (type) {
                case 2:
                    drawableList.add(context.getResources().getDrawable(R.drawable.ic_linechart_sport));
                    break;
                case 3:
                    drawableList.add(context.getResources().getDrawable(R.drawable.ic_linechart_mindfulness));
                    break;
                case 1:
                    drawableList.add(context.getResources().getDrawable(R.drawable.ic_linechart_soul));
                    break;
                case 4:
                    drawableList.add(context.getResources().getDrawable(R.drawable.ic_linechart_cbt));
                    break;
                case 6:
                    drawableList.add(context.getResources().getDrawable(R.drawable.icon_medicine_small));
                    break;
                default:
                    drawableList.add(null);
                    break;
            }

            // Only scores 1 to 7 add a circle colour. Other positive scores add no colour.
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
        // The label is empty because the legend is turned off in showChart.
        LineDataSet lineDataSetFour = new LineDataSet(yValuesFour, "");

        lineDataSetFour.setLineWidth(1.0f);

        lineDataSetFour.setCircleRadius(5.5f);

        lineDataSetFour.setColor(context.getResources().getColor(R.color.line_gray));
        lineDataSetFour.setCircleColors(colors);

        lineDataSetFour.setDrawableList(drawableList);

        lineDataSetFour.setHighLightColor(context.getResources().getColor(R.color.app_blue));
        // Values are not drawn as text. The score is shown only by the point's height and circle
        // colour.
        lineDataSetFour.setDrawValues(false);


        List<ILineDataSet> lineDataSets = new ArrayList<>();

        lineDataSets.add(lineDataSetFour);

        LineData lineData = new LineData(xValues, lineDataSets);

        return lineData;
    }

    /**
     * Loads the hourly mood list on a background thread and shows a progress box until a result is
     * handled.
     */
    class PullMoodDayDatas extends AsyncTask<Void, Void, ResponseBean<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressBox.show(context, "正在加载数据，请稍后...");

        }

        @Override
        protected ResponseBean<String> doInBackground(Void... voids) {
            // A blocking server call, which is why it runs in doInBackground rather than on the
            // main thread.
            String json = ServerAPI.getInstance(context).moodHourDatas();
            ResponseBean<String> responseBean = null;
            try {
                // If the reply cannot be parsed as JSON, the result stays null. onPostExecute then
                // treats it like a network problem.
                responseBean = new ResponseBean<String>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return responseBean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);
            // A null or network-failed result just closes the progress box, leaving the chart as
            // it was.
            if (result == null || result.isNetProblem()) {
                ProgressBox.disMiss();

            } else if (result.isFailure()) {
                ProgressBox.disMiss();
                // Shows the server's message so the user sees why the load failed.
                ToastBox.show(context, result.getMsg());

            } else if (result.isSuccess()) {
                moodDatas.clear();

                // The "data" field holds a JSON array of records. The TypeToken lets Gson build a
                // typed List<V4MoodData> from it.
                List<V4MoodData> tempList = new Gson().fromJson(result.optString("data"), new TypeToken<List<V4MoodData>>() {
                }.getType());

                moodDatas.addAll(tempList);

                LineData mLineData = getLineData(moodDatas);

                // A transparent background lets the layout behind the chart show through.
                showChart(mLineChart, mLineData, context.getResources().getColor(R.color
                        .transparent));

                // The progress box is closed only after the chart is built, so the user cannot act
                // on a half-drawn chart.
                ProgressBox.disMiss();
            }
        }
    }


    @OnClick(R.id.btnMood)
    void edit(View view) {
        // Opens the mood entry screen with an empty string and zero values. The chart is not
        // reloaded here when the user returns.
        Intent intent = ComMoodActivity.getIntent(context, "", 0, 0);

        startActivity(intent);
    }


}
