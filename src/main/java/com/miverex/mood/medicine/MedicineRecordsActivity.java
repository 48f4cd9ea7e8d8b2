/*
 * Shows a medication form at the top of a paged feed. The header holds doctor and hospital fields
 * plus up to five medicine rows, and the list below shows Dynamic posts. PullData fetches pages by
 * nextId, and the first page also rebuilds the header rows from the server's latest medication
 * record. Saving reads every row kept in viewList, checks it, serializes the rows with Gson and
 * posts them through SubmitData. New posts arrive by broadcast or activity result and are put at
 * the top of the feed.
 */
package com.miverex.mood.medicine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.miverex.mood.bean.Dynamic;
import com.miverex.mood.bean.Medicines;
import com.miverex.mood.dynamic.DynamicAdapter;
import com.miverex.mood.dynamic.DynamicDetailActivity;
import com.miverex.mood.home.sport.ComMoodActivity;
import com.miverex.mood.utils.DateFormatUtils;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.DatePickerFragment;
import com.miverex.mood.widget.ToastBox;
import com.miverex.xlistview.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

public class MedicineRecordsActivity extends BaseActivity implements
		XListView.IXListViewListener,AdapterView.OnItemClickListener{
	@ViewInject(R.id.btnRight)
	private ImageView btnRight;
	@ViewInject(R.id.txt_title)
	private TextView txt_title;
	@ViewInject(R.id.listView)
	private XListView listView;
	@ViewInject(R.id.edit_doctor)
	private EditText edit_doctor;
	@ViewInject(R.id.edit_hospital)
	private EditText edit_hospital;

	private Context context;
	private LinearLayout parentLayout;
	private DynamicAdapter adapter;
	/**
	 * Backing list shared with the adapter, so every change here is followed by
	 * notifyDataSetChanged. A LinkedList lets new posts be put at the front cheaply.
	 */
	private LinkedList<Dynamic> list = new LinkedList<Dynamic>();
	/**
	 * Medicine row views in display order. Each add or delete changes both this list and
	 * parentLayout, because saving reads only this list.
	 */
	private List<View> viewList = new ArrayList<View>();
	/**
	 * Paging cursor sent to the server. A value of 0 means the first page, which makes PullData
	 * clear the feed and rebuild the form.
	 */
	private int nextId = 0;
	private int pageSize = 20;
	private boolean hasMore = true;
	/**
	 * True while a PullData request is running. Refresh and load-more requests that arrive then
	 * only stop the indicator, so one fetch runs at a time.
	 */
	private boolean isRefresh = false;
	/**
	 * Receives a posted Dynamic on the action named after this class and puts it at the top of the
	 * feed. It is registered in init and unregistered in onDestroy.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			Dynamic dynamic = (Dynamic) intent.getSerializableExtra("dynamic");
			list.addFirst(dynamic);
			adapter.notifyDataSetChanged();
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medicine);
		ViewUtils.inject(this);
		context = this;
		init();
	}

	private void init() {
		txt_title.setText("药物治疗");
		btnRight.setVisibility(View.VISIBLE);
		LayoutInflater inflater = LayoutInflater.from(this);
		View header = inflater.inflate(R.layout.activity_medicine_header, null);
		parentLayout = (LinearLayout) header.findViewById(R.id.parentLayout);
		// The second injection binds annotated fields whose views live in the inflated header
		// rather than in the activity layout.
		ViewUtils.inject(this, header);
		adapter = new DynamicAdapter(this, list, true, true);
		listView.addHeaderView(header);
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setOnItemClickListener(this);
		// nextId is still 0 here, so the first PullData run treats its result as the first page.
		listView.startLoadMore();

		adapter.registerBroadcastReceiver();
		registBroadCastReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases both receivers registered in init, matching the registration there.
		adapter.unregisterBroadcastReceiver();
		unregisterReceiver(broadcastReceiver);
	}

	/**
	 * Inflates one medicine row, appends it to the header form and to viewList, and wires its
	 * buttons and date fields. showAdd marks the last row: that row shows plus and hides delete,
	 * while other rows show delete only. With null medicines the row stays blank except for a
	 * start date of today in yyyy-MM-dd.
	 */
	private void addChildView(Medicines medicines, boolean showAdd) {
		View childView = LayoutInflater.from(context).inflate(
				R.layout.activity_medicine_item, null);
		ImageView btnPlus = (ImageView) childView.findViewById(R.id.btnPlus);
		ImageView btnDel = (ImageView) childView.findViewById(R.id.btnDel);
		TextView txt_startDate = (TextView) childView
				.findViewById(R.id.txt_startDate);
		TextView txt_endDate = (TextView) childView
				.findViewById(R.id.txt_endDate);
		EditText edit_medicineName = (EditText) childView.findViewById(R.id.edit_medicineName);
        EditText edit_times = (EditText) childView.findViewById(R.id.edit_times);
        EditText edit_piece = (EditText) childView.findViewById(R.id.edit_piece);

		txt_startDate.setText(DateFormatUtils.formatDate(
				new Date(System.currentTimeMillis()), "yyyy-MM-dd"));

		parentLayout.addView(childView);
		btnPlus.setOnClickListener(new BtnPlusClickListener(btnPlus, btnDel));
		btnDel.setOnClickListener(new BtnDelClickListener(childView));
		txt_startDate.setOnClickListener(new DateOnClickListener(txt_startDate));
		txt_endDate.setOnClickListener(new DateOnClickListener(txt_endDate));
		viewList.add(childView);
		if (showAdd) {
			btnDel.setVisibility(View.GONE);
			btnPlus.setVisibility(View.VISIBLE);
		} else {
			btnDel.setVisibility(View.VISIBLE);
			btnPlus.setVisibility(View.GONE);
		}
		// Server values overwrite the defaults, including today's start date.
		if (medicines != null) {
		    edit_medicineName.setText(medicines.getName());
            edit_times.setText(String.valueOf(medicines.getTimes()));
            edit_piece.setText(String.valueOf(medicines.getDosage()));
			txt_startDate.setText(medicines.getStartTime());
			txt_endDate.setText(medicines.getEndTime());
		}
	}

	/**
	 * Checks doctor and hospital first, then each row in viewList in order. The first missing or
	 * bad value shows one toast and stops without saving. Times must parse as an int, while dosage
	 * is sent as text. For example, times "3" with dosage "2" builds a Medicines with times 3 and
	 * dosage "2", but times "3x" is rejected.
	 */
	@OnClick(R.id.saveMedicineDoc)
	private void saveMedicineDoc(View v) {
		// 保存数据 loading
		String doctor = edit_doctor.getText().toString();
		String hospital = edit_hospital.getText().toString();
		boolean canSave = true;
		if (StringUtils.isBlankOrNull(doctor)) {
			ToastBox.show(context, "请填写医生姓名");
			return;
		} else if (StringUtils.isBlankOrNull(hospital)) {
			ToastBox.show(context, "请填写医院名称");
			return;
		} else {
			List<Medicines> list = new ArrayList<Medicines>();
			for (View childView : viewList) {
                EditText edit_medicineName = (EditText) childView.findViewById(R.id.edit_medicineName);
                TextView txt_startDate = (TextView) childView.findViewById(R.id.txt_startDate);
                TextView txt_endDate = (TextView) childView.findViewById(R.id.txt_endDate);
                EditText edit_times = (EditText) childView.findViewById(R.id.edit_times);
                EditText edit_piece = (EditText) childView.findViewById(R.id.edit_piece);

                String medicineName = edit_medicineName.getText().toString();
                String times = edit_times.getText().toString();
                String piece = edit_piece.getText().toString();
				String startDate = txt_startDate.getText().toString();
				String endDate = txt_endDate.getText().toString();
				if (StringUtils.isBlankOrNull(medicineName)) {
					ToastBox.show(context, "请填写药物名称");
					canSave = false;
					break;
				} else if (StringUtils.isBlankOrNull(times)
						|| StringUtils.isBlankOrNull(piece)) {
				    ToastBox.show(context, "请填写药物剂量");
					canSave = false;
					break;
				} else {
					int timesValue;
					try {
						timesValue = Integer.parseInt(times);
					} catch (NumberFormatException e) {
						ToastBox.show(context, "请填写药物剂量");
						canSave = false;
						break;
					}
					Medicines medicines = new Medicines();
					medicines.setDosage(piece);
                    medicines.setTimes(timesValue);
					medicines.setName(medicineName);
					medicines.setStartTime(startDate);
					medicines.setEndTime(endDate);
					list.add(medicines);
				}
			}
			
			// Reached with canSave true only when every row passed. The rows go to the server as
			// one JSON array string.
			if (canSave) {
				Gson gson = new Gson();
				new SubmitData(doctor, hospital, gson.toJson(list)).execute();
			}
		}
		
	}

	@OnClick(R.id.goBack)
	private void goBack(View v) {
		this.finish();
	}
	
	@OnClick(R.id.medicineDoc)
	private void medicineDoc(View v) {
		Intent intent = new Intent(this, MedicineDocActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.btnClock)
	private void btnClock(View v) {
		Intent intent = new Intent(this, ClockActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.btnRight)
	private void btnRight(View v) {
        Intent intent = ComMoodActivity.getIntent(this,"",5,0);
        startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Result code 100010 with a dynamic extra adds that post to the top of the feed. Other
        // result codes and a null intent are ignored.
        if(resultCode == 100010){
			if (data != null) {
				Dynamic dynamic = (Dynamic) data.getSerializableExtra("dynamic");
				list.addFirst(dynamic);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onRefresh() {
		// While a fetch is running, the request is dropped. Otherwise the cursor is reset so the
		// next response replaces the feed and the form.
		if (isRefresh) {
			listView.stopLoadMore();
		} else {
			nextId = 0;
			new PullData().execute();
		}
	}

	@Override
	public void onLoadMore() {
		if (isRefresh) {
			listView.stopLoadMore();
		} else {
			// hasMore is cleared when a page comes back short, so further pulls only show the end
			// notice.
			if (!hasMore) {
				listView.stopLoadMore();
				listView.setOverInfo("已经全部加载");
			} else {
				new PullData().execute();
			}
		}
	}

	class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Assumes more pages at the start of each fetch; onPostExecute clears this again when
			// a page is short.
			hasMore = true;
			isRefresh = true;
		}

		@Override
		protected ResponseBean<String> doInBackground(Void... params) {
			String str = ServerAPI.getInstance(context).medicationTweetPage(
					nextId, pageSize);
			ResponseBean<String> result = null;
			try {
				result = new ResponseBean<String>(str);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(ResponseBean<String> result) {
			super.onPostExecute(result);
			isRefresh = false;
			listView.stopRefresh();
			listView.stopLoadMore();
			listView.setRefreshTime(StringUtils.dateFormat(new Date(),
					"yyyy-MM-dd HH:mm"));
			// A null result covers a response that failed JSON parsing in doInBackground. Like a
			// network problem, it only shows a toast.
			if (result == null || result.isNetProblem()) {
				ToastBox.show(context, R.string.net_problem);
			} else if (result.isFailure()) {
                ToastBox.show(context, result.getMsg());
			} else if (result.isSuccess()) {
				// Read before nextId is overwritten, so the fetch that started at cursor 0 is the
				// one that clears and rebuilds.
				boolean firstPage = nextId == 0;
				nextId = result.optInt("nextId");
				Gson gson = new Gson();
				List<Dynamic> tempList = gson.fromJson(result.optString("list"),
						new TypeToken<List<Dynamic>>(){}.getType());
				if (firstPage) {
					list.clear();
				}
				list.addAll(tempList);
				adapter.notifyDataSetChanged();
				// A page smaller than pageSize ends paging. With pageSize 20, a response of 12
				// items sets hasMore to false.
				if (tempList.size() < pageSize) {
					hasMore = false;
					listView.setOverInfo("已经全部加载");
				}

				if (firstPage) {
				List<Medicines> medicinesList = new ArrayList<Medicines>();
				// Old rows are dropped from both the layout and viewList before rebuilding, which
				// keeps the two in step.
				parentLayout.removeAllViews();
				viewList.clear();
				if (result.optJSONObject("latestMedication") != null) {
					medicinesList = gson.fromJson(result.optJSONObject("latestMedication").optString("medicines"), 
							new TypeToken<List<Medicines>>(){}.getType());
					String hospital = result.optJSONObject("latestMedication").optString("hospital");
					String doctor = result.optJSONObject("latestMedication").optString("doctor");

					edit_doctor.setText(doctor);
					edit_hospital.setText(hospital);
					for (int i = 0; i < medicinesList.size(); i++) {

					    // Only the last server row gets the plus button. For three medicines, rows
					    // 0 and 1 show delete and row 2 shows plus.
					    if(i == medicinesList.size() -1){
					        addChildView(medicinesList.get(i), true);
                        }else{
                            addChildView(medicinesList.get(i), false);
                        }

					}
				}

				// Covers both a missing latestMedication and an empty medicine array, so the form
				// always has at least one blank row.
				if(medicinesList.isEmpty()){
					addChildView(null, true);
				}
				}


			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Header rows added without data give null from the list's wrapping adapter, so only feed
		// items open the detail screen.
		Dynamic dynamic = (Dynamic) parent.getAdapter().getItem(position);
		if (dynamic != null) {
			Intent intent = new Intent(this, DynamicDetailActivity.class);
			intent.putExtra("dynamic", dynamic);
			intent.putExtra("position", position - 1);
			startActivity(intent);
		}
	}

	/**
	 * Posts the doctor, hospital and JSON medicine array, showing a progress box until the reply.
	 * On success it sends the home_page_refresh broadcast.
	 */
	class SubmitData extends
			AsyncTask<Void, Void, ResponseBean<String>> {
		private String doctor;
		private String hospital;
		private String medicines;

		public SubmitData(String doctor, String hospital,
				String medicines) {
			this.doctor = doctor;
			this.hospital = hospital;
			this.medicines = medicines;
		}

		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ProgressBox.show(context, "正在保存数据，请稍后...");
		}


		@Override
		protected ResponseBean<String> doInBackground(
				Void... params) {
			String str = ServerAPI.getInstance(context).medicationDocAdd(doctor, hospital, medicines);
			ResponseBean<String> result = null;
			try {
				result = new ResponseBean<String>(str);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(ResponseBean<String> result) {
			super.onPostExecute(result);
			ProgressBox.disMiss();
			if (result == null || result.isNetProblem()) {
				ToastBox.show(context, R.string.net_problem);
			} else if (result.isFailure()) {
				ToastBox.show(context, result.getMsg());
			} else if (result.isSuccess()) {
				ToastBox.show(context, "保存成功");
				Intent intent = new Intent("home_page_refresh");
				sendBroadcast(intent);
			}
		}

	}
	

	/**
	 * Turns its own row's plus into delete and appends a new last row, so exactly one plus stays
	 * visible. Adding stops at five rows, counted from viewList.
	 */
	class BtnPlusClickListener implements View.OnClickListener {
		private ImageView btnPlus;
		private ImageView btnDel;

		public BtnPlusClickListener(ImageView btnPlus, ImageView btnDel) {
			this.btnPlus = btnPlus;
			this.btnDel = btnDel;
		}

		@Override
		public void onClick(View v) {

			if (viewList.size() >= 5) {
				ToastBox.show(context, "最多只能添加5中药物");
			} else {
				btnDel.setVisibility(View.VISIBLE);
				btnPlus.setVisibility(View.GONE);
				addChildView(null, true);
			}

		}

	}

	/**
	 * Removes the row from both the layout and viewList, so save no longer reads a deleted row.
	 */
	class BtnDelClickListener implements View.OnClickListener {
		private View childView;

		public BtnDelClickListener(View childView) {
			this.childView = childView;
		}

		@Override
		public void onClick(View v) {
			parentLayout.removeView(childView);
			viewList.remove(childView);
		}

	}

	/**
	 * Opens a DatePickerFragment built with the row's date text view.
	 */
	class DateOnClickListener implements View.OnClickListener {

		private TextView txt_date;

		public DateOnClickListener(TextView txt_date) {
			this.txt_date = txt_date;
		}

		@Override
		public void onClick(View v) {

			DatePickerFragment datePicker = new DatePickerFragment(txt_date);
			datePicker.show(getFragmentManager(), "");
		}
	}
    private void registBroadCastReceiver(){
        IntentFilter filter =new IntentFilter(MedicineRecordsActivity.class.getName());
        registerReceiver(broadcastReceiver, filter);
    }
}
