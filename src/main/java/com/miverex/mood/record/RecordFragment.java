/*
 * Shows a paged list of mood records under a header that holds a line chart of the day's mood
 * scores. onCreateView injects the views and calls init, which wires the list, a radio toggle
 * between 7-point and 49-point chart windows and a broadcast receiver, then starts the chart load.
 * List pages come from PullData, which uses nextId as a cursor: zero means start over and clear
 * the list, and isRefresh stops overlapping loads. PullMoodDayDatas fetches today's scores and
 * builds the chart through getLineData and showChart. Pull-to-refresh and a "refresh_record_page"
 * broadcast both reset the cursor and reload the list and the chart.
 */
package com.miverex.mood.record;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.Dynamic;
import com.miverex.mood.bean.MoodData;
import com.miverex.mood.dynamic.DynamicAdapter;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.ToastBox;
import com.miverex.xlistview.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

@SuppressLint("InflateParams")
public class RecordFragment extends Fragment implements View.OnTouchListener, XListView.IXListViewListener, AdapterView.OnItemClickListener{

	@ViewInject(R.id.listView)
	XListView listView;

	@ViewInject(R.id.txt_title)
	TextView txt_title;
	@ViewInject(R.id.btnBack)
	ImageView btnBack;
	@ViewInject(R.id.btnRight)
	ImageView btnRight;

	@ViewInject(R.id.lineChart)
	LineChart mLineChart;

	@ViewInject(R.id.radioGroup)
	RadioGroup radioGroup;
	@ViewInject(R.id.btnToday)
	RadioButton btnToday;
	@ViewInject(R.id.btnWeek)
	RadioButton btnWeek;
	
	DynamicAdapter adapter;
	
	/**
	 * Paging cursor sent to moodList; zero asks for the first page, and PullData replaces it with
	 * the server's "nextId" after each successful page.
	 */
	int nextId = 0;
	/**
	 * A page shorter than this is taken as the last one.
	 */
	private int pageSize = 20;
	private boolean hasMore = true;
	/**
	 * True from PullData.onPreExecute until its onPostExecute, so refresh and load-more calls made
	 * meanwhile only stop the list's loading indicator.
	 */
	private boolean isRefresh = false;
	
	/**
	 * Shared by reference with the adapter and changed in place, so each change must be followed
	 * by notifyDataSetChanged.
	 */
	List<Dynamic> list = new ArrayList<Dynamic>();

	public RecordFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.record_fragment, null);
		// Injection must come before init, which dereferences the injected fields.
		ViewUtils.inject(this, view);
		init();
		return view;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

	void init() {
		btnBack.setVisibility(View.GONE);
		txt_title.setText("情绪观察与管理");
		btnRight.setVisibility(View.VISIBLE);

		View header = LayoutInflater.from(getActivity()).inflate(
				R.layout.record_fragment_header, null);
		// The chart and radio buttons live in the header, so their fields are only filled once the
		// header is injected into this fragment.
		ViewUtils.inject(this, header);
		listView.addHeaderView(header);

		adapter = new DynamicAdapter(getActivity(), list, true, true);
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.startLoadMore();
		listView.setOnItemClickListener(this);
		
		radioGroup.check(R.id.btnToday);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The chart has no data until PullMoodDayDatas succeeds; toggling before then does
				// nothing.
				if (mLineChart.getLineData() == null) {
					return;
				}
				// The week view shows 49 points with a label on every seventh (skip 6), the today
				// view 7 points with every label; both then scroll to the newest end.
				if (checkedId == R.id.btnWeek) {
					mLineChart.getXAxis().setLabelsToSkip(6);
					mLineChart.setVisibleXRange(49, 49);
					mLineChart.setVisibleXRangeMaximum(49);
	                mLineChart.moveViewToX(mLineChart.getLineData().getXValCount());
				} else if (checkedId == R.id.btnToday) {
					mLineChart.getXAxis().setLabelsToSkip(0);
	    			mLineChart.setVisibleXRange(7, 7);
					mLineChart.setVisibleXRangeMaximum(7);
	                mLineChart.moveViewToX(mLineChart.getLineData().getXValCount());
				}
				mLineChart.invalidate();
			}
		});

		registBroadCastReceiver();
		new PullMoodDayDatas().execute();
	}

	/**
	 * Styles the chart, then sets the data with a 7-point window to match the today button checked
	 * in init, and scrolls to the last x-value.
	 */
	private void showChart(LineChart lineChart, LineData lineData, int color) {
		lineChart.setDrawBorders(false);
		lineChart.setDescription(null);
		lineChart.setNoDataTextDescription("You need to provide data for the chart.");

		// enable touch gestures
		lineChart.setTouchEnabled(true);
		// enable dragging, disable scaling
		lineChart.setDragEnabled(true);
		lineChart.setScaleEnabled(false);
		// if disabled, scaling can be done on x- and y-axis separately
		lineChart.setPinchZoom(true);
		// set an alternative background color
		lineChart.setBackgroundColor(color);

		lineChart.setDrawGridBackground(false);
		lineChart.setGridBackgroundColor(getResources().getColor(R.color.white));

		Legend l = lineChart.getLegend();
		l.setEnabled(false);

		// 隐藏X轴相关
		XAxis xAxis = lineChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawAxisLine(false);
		xAxis.setDrawGridLines(false);
		xAxis.setTextColor(Color.WHITE);
		xAxis.setLabelsToSkip(0);

		// Y axis labels and lines are transparent, only the grid is shown
		YAxis yAxisLeft = lineChart.getAxisLeft();
		yAxisLeft.setDrawGridLines(true);
		yAxisLeft.setDrawAxisLine(true);
		// Scores run from 1 to 7, so the 0.4 and 7.6 bounds leave a margin and the end dots are
		// not cut off.
		yAxisLeft.setAxisMaxValue(7.6f);
		yAxisLeft.setAxisMinValue(0.4f);
		yAxisLeft.setTextColor(getResources().getColor(R.color.transparent));
		yAxisLeft.setAxisLineColor(getResources().getColor(R.color.transparent));
		yAxisLeft.setGridColor(Color.rgb(235, 235, 235));

		YAxis yAxisRight = lineChart.getAxisRight();
		yAxisRight.setAxisLineColor(getResources().getColor(R.color.transparent));
		yAxisRight.setTextColor(getResources().getColor(R.color.transparent));
		yAxisRight.setGridColor(getResources().getColor(R.color.transparent));
		
		lineChart.setData(lineData);
		lineChart.setVisibleXRange(7, 7);
	    lineChart.animateX(0);
		lineChart.moveViewToX(lineData.getXValCount());
	}

	/**
	 * Builds one x label per record from its createTime, but entries only for scores above zero. x
	 * tracks the slot of the last plotted point and yValue counts the zero-or-below records
	 * skipped since then, so a plotted point lands on its own label. Example with distinct times
	 * and scores [3, 0, 5]: Entry(3, 0), then yValue becomes 1, then x becomes 1 and Entry(5,
	 * 1+1=2) is added at label index 2. Records sharing the previous record's time do not advance
	 * x, so they are plotted at the same slot.
	 */
	private LineData getLineData(List<MoodData> moodDatas) {
		ArrayList<String> xValues = new ArrayList<String>();
		int i = 0;
		for (i = 0; i < moodDatas.size(); i++) {
			xValues.add(moodDatas.get(i).getCreateTime());
		}

		ArrayList<Entry> yValuesFour = new ArrayList<Entry>();
		List<Integer> colors = new ArrayList<>();
		int yValue = 0;
		int x = 0;
		for (i = 0; i < moodDatas.size(); i++) {
			int value = moodDatas.get(i).getScore();
			if (i > 0) {
				if (!xValues.get(i).equals(xValues.get(i - 1))) {
					if (value > 0) {
						x++;
					}
				}
			}
			// A non-positive first record is neither plotted nor counted in yValue; the next
			// positive score with a new time still advances x past its label.
			if (i > 0 && value <= 0) {
				yValue++;
			} else if (i == 0 && value <= 0) {

			} else {
				yValuesFour.add(new Entry(value, x + yValue));
				x += yValue;
				yValue = 0;
			}
			
			// A color is added only for scores 1 to 7, and entries are skipped for scores of zero
			// or below, so for scores within that range colors stays in step with yValuesFour.
			switch (value) {
			case 1:
				colors.add(getResources().getColor(R.color.mood_one_bg));
				break;
			case 2:
				colors.add(getResources().getColor(R.color.mood_two_bg));
				break;
			case 3:
				colors.add(getResources().getColor(R.color.mood_three_bg));
				break;
			case 4:
				colors.add(getResources().getColor(R.color.mood_four_bg));
				break;
			case 5:
				colors.add(getResources().getColor(R.color.mood_five_bg));
				break;
			case 6:
				colors.add(getResources().getColor(R.color.mood_six_bg));
				break;
			case 7:
				colors.add(getResources().getColor(R.color.mood_seven_bg));
				break;
			default:
				break;
			}
		}

		LineDataSet lineDataSetFour = new LineDataSet(yValuesFour, "");
		lineDataSetFour.setLineWidth(1f);
		lineDataSetFour.setCircleSize(5.5f);
		lineDataSetFour.setColor(getResources().getColor(R.color.line_gray));
		
		lineDataSetFour.setCircleColors(colors);
		lineDataSetFour.setHighLightColor(getResources().getColor(R.color.app_blue));
		
		lineDataSetFour.setDrawValues(true);

		List<ILineDataSet> lineDataSets = new ArrayList<ILineDataSet>();
		lineDataSets.add(lineDataSetFour);

		LineData lineData = new LineData(xValues, lineDataSets);
		return lineData;
	}

	@OnClick(R.id.btnRight)
	void edit(View v) {
		Intent intent = new Intent(getActivity(), MoodActivity.class);
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		// While a PullData is running, only the indicator is stopped; otherwise the cursor is
		// reset so PullData clears and reloads from the first page, and the chart is refetched
		// too.
		if(isRefresh) {
			listView.stopLoadMore();
		} else {
			nextId = 0;
			new PullData().execute();
			new PullMoodDayDatas().execute();
		}
	}

	@Override
	public void onLoadMore() {
		if (isRefresh) {
			listView.stopLoadMore();
		} else if (!hasMore) {
			listView.stopLoadMore();
			if(!list.isEmpty()) {
				listView.setOverInfo("已经全部加载");
			} else {
				listView.setOverInfo("请点击右下角开始情绪记录与管理");
			}
		} else {
			new PullData().execute();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item comes from the adapter the list reports, whose positions include the header
		// row; the null check skips positions without a record.
		Dynamic charmItem = (Dynamic) parent.getAdapter().getItem(position);
		if (charmItem != null) {
			Intent intent = MoodRecordActivity.getIntent(getActivity(),
					charmItem.getId(),charmItem.getScore(),0);
			startActivity(intent);			
		}
	}
	
	private void registBroadCastReceiver(){
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("refresh_record_page");
		// 注册广播
		getActivity().registerReceiver(mBroadCastReceiver, myIntentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(mBroadCastReceiver);
	}
	
	BroadcastReceiver mBroadCastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Same reload as a pull-to-refresh, but without the isRefresh check.
			nextId = 0;
			new PullData().execute();
			new PullMoodDayDatas().execute();
		}
	};
	
	class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before the request, so isRefresh is already set when the
			// next refresh or load-more check runs.
			hasMore = true;
			isRefresh = true;
		};
		
		@Override
		protected ResponseBean<String> doInBackground(Void... params) {
			String strJSON = ServerAPI.getInstance(getActivity()).moodList(nextId);
			ResponseBean<String> responseBean = null;
			try {
				// A reply that fails to parse leaves responseBean null, which onPostExecute
				// reports as a network problem.
				responseBean = new ResponseBean<String>(strJSON);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return responseBean;
		}

		@Override
		protected void onPostExecute(ResponseBean<String> result) {
			// Cleared before the activity check so that a finished task always frees later loads,
			// even when its result is dropped.
			isRefresh = false;
			// The fragment has left its activity, so there is nothing to show the reply on.
			if (getActivity() == null)
				return;
			listView.stopRefresh();
			listView.stopLoadMore();
			listView.setRefreshTime(StringUtils.dateFormat(new Date(),"yyyy-MM-dd HH:mm"));
			
			// nextId still holds the cursor this request used, so zero means a first page and the
			// old rows are dropped before any reply is shown, including on failure.
			if (nextId == 0) {
				list.clear();
				adapter.notifyDataSetChanged();
			}
			
			if (result == null || result.isNetProblem()) {
				ToastBox.show(getActivity(), R.string.net_problem);
			} else if (result.isFailure()) {
				ToastBox.show(getActivity(), result.getMsg());
			} else if (result.isSuccess()) {
				// Advances the cursor only on success; after a failure the next load asks for the
				// same page again.
				nextId = result.optInt("nextId");
				Gson gson = new Gson();
				List<Dynamic> tempList = gson.fromJson(result.optString("list"),
						new TypeToken<List<Dynamic>>() {}.getType());
				// Example: with pageSize 20, a reply of 12 items sets hasMore to false so
				// onLoadMore stops asking.
				if (tempList.size() < pageSize) {
					hasMore = false;
					listView.setOverInfo("已经全部加载");
				}
				// An empty page replaces the "all loaded" message with the prompt to start
				// recording.
				if (tempList.isEmpty()) {
					listView.setOverInfo("请点击右下角开始情绪记录与管理");
				} else {
					list.addAll(tempList);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * 获取情绪图表数据
	 */
	class PullMoodDayDatas extends AsyncTask<Void, Void, ResponseBean<String>> {
		@Override
		protected ResponseBean<String> doInBackground(Void... params) {
			// Asks for the scores of the current day, formatted as yyyy-MM-dd.
			String strJSON = ServerAPI.getInstance(getActivity()).moodDayDatas(StringUtils.dateFormat(new Date(),"yyyy-MM-dd"));
			ResponseBean<String> responseBean = null;
			try {
				responseBean = new ResponseBean<String>(strJSON);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return responseBean;
		}

		@Override
		protected void onPostExecute(ResponseBean<String> result) {
			super.onPostExecute(result);

			if (getActivity() == null)
				return;
			// Any failure leaves the chart as it was, with no message to the user.
			if (result != null && !result.isNetProblem() && result.isSuccess()) {
				Gson gson = new Gson();
				List<MoodData> moodDatas = gson.fromJson(result.optString("list"),
						new TypeToken<List<MoodData>>() {}.getType());
				LineData mLineData = getLineData(moodDatas);
				showChart(mLineChart, mLineData, getResources().getColor(R.color.transparent));
			}
		}
	}
}
