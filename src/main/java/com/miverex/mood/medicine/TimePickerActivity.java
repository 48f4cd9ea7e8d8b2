/*
 * Lets the user pick a medication reminder time on a 24-hour picker and saves it to the server.
 * The save task formats the time as HH:mm and sends it. On success it parses the returned remind
 * object into a Clock, hands the Clock back to the caller with result code 100010 and closes the
 * screen. On failure it shows a toast and the screen stays open.
 */
package com.miverex.mood.medicine;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.Clock;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.widget.ToastBox;

import org.json.JSONException;

public class TimePickerActivity extends BaseActivity{

	@ViewInject(R.id.timePicker)
	private TimePicker timePicker;
	@ViewInject(R.id.txt_title)
	private TextView txt_title;
	@ViewInject(R.id.txt_right)
	private TextView txt_right;

	private Context context;
	private String remindTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timepicker);
		ViewUtils.inject(this);
		context = this;
		init();
	}
	
	private void init() {
		txt_title.setText("服药提醒");
		txt_right.setVisibility(View.VISIBLE);
		txt_right.setText("完成");
		timePicker.setIs24HourView(true);
	}
	
	@OnClick(R.id.goBack)
	private void gonBack(View v) {
		this.finish();
	}
	
	@OnClick(R.id.save)
	private void save(View v) {
		new AsyncTask<Void, Void, ResponseBean<String>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				ProgressBox.show(context, "正在保存数据，请稍后...");
			}
			@Override
			protected ResponseBean<String> doInBackground(
					Void... params) {
				int hourOfDay = timePicker.getCurrentHour();
				int minute = timePicker.getCurrentMinute();
				// Zero-pads both parts, so 7:05 becomes "07:05" and 14:30 stays "14:30".
				String hours = hourOfDay < 10 ? "0" + hourOfDay : String.valueOf(hourOfDay);
				String min = minute < 10 ?  "0" + minute : String.valueOf(minute);
				remindTime = hours + ":" + min;
				String str = ServerAPI.getInstance(context).medicationRemindAdd(remindTime, null, "");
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
				// A null result means the response could not be parsed as JSON. Like a network
				// problem, it leaves the screen open.
				if (result == null || result.isNetProblem()) {
					ToastBox.show(context, R.string.net_problem);
				} else if (result.isFailure()) {
					ToastBox.show(context, result.getMsg());
				} else if (result.isSuccess()) {
					Gson gson = new Gson();
					Clock clock = gson.fromJson(result.optString("remind"), Clock.class);
					Intent intent = new Intent();
					intent.putExtra("clock", clock);
					// The caller reads the saved reminder from the clock extra under result code
					// 100010.
					setResult(100010, intent);
					TimePickerActivity.this.finish();
				}
			}
		}.execute();
	}

}
