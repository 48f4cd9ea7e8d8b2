/*
 * Hosts two practice tabs in one container, swapping either a PlanSingleFragment or an
 * MbsrFragment into practise_fragment according to the radio group. The chosen tab is stored
 * through SharedPreferenceAPI, as 0 for the single plan and 1 for the other, and init restores it,
 * so the screen reopens on the tab last picked.
 */
package com.miverex.mood.practise;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.R;
import com.miverex.mood.api.SharedPreferenceAPI;

public class PractiseActivity extends FragmentActivity {
	@ViewInject(R.id.radioGroup)
	private RadioGroup radioGroup;;
	@ViewInject(R.id.btnSinglePlan)
	private RadioButton btnSinglePlan;
	@ViewInject(R.id.btnPlan)
	private RadioButton btnPlan;
	
	private FragmentManager fragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since a window feature can't be requested once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_practise_plan);
		ViewUtils.inject(this);
		
		init();
	}
	@OnClick(R.id.back)
	private void goBack(View v){
		finish();
	}
	private void init() {
		fragmentManager = getSupportFragmentManager();
		// Any stored value other than 0 restores the second tab. The check and the fragment set
		// below happen before the listener is attached, so restoring the tab neither triggers
		// onCheckedChanged nor saves the value again.
		int tab = SharedPreferenceAPI.getInstance(this).getPractiseTab();
		if(tab == 0){
			btnSinglePlan.setChecked(true);;
			fragmentManager.beginTransaction()
			.replace(R.id.practise_fragment, new PlanSingleFragment())
			.commit();
		}else{
			 fragmentManager
			.beginTransaction().replace(R.id.practise_fragment, new MbsrFragment())
			.commit();
			 btnPlan.setChecked(true);
		}
		
		// From here on, each tab change replaces the fragment with a fresh instance and saves the
		// tab index.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.btnSinglePlan:
					fragmentManager
					.beginTransaction()
					.replace(R.id.practise_fragment, new PlanSingleFragment())
					.commit();
					SharedPreferenceAPI.getInstance(PractiseActivity.this).savePractiseTab(0);
					break;
				case R.id.btnPlan:
					fragmentManager
					.beginTransaction()
					.replace(R.id.practise_fragment, new MbsrFragment())
					.commit();
					SharedPreferenceAPI.getInstance(PractiseActivity.this).savePractiseTab(1);
					break;

				default:
					break;
				}
			}
		});
		
	}

}
