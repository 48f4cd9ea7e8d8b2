/*
 * Hosts two feed fragments for one training and switches between them with a radio group, passing
 * the type and trainId from the intent unchanged to whichever fragment is shown. init checks the
 * first button and places DynamicRelaxFragment before attaching the listener, so the first
 * fragment comes from that explicit replace and not from the listener.
 */
package com.miverex.mood.home.mindfulness;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.RadioGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseFragmentActivity;
import com.miverex.mood.R;
import com.miverex.mood.attention.AttentionFragment;
import com.miverex.mood.dynamic.DynamicRelaxFragment;

@SuppressLint("NewApi")
public class MoreVisitorsDynamicActivity extends BaseFragmentActivity {

	@ViewInject(R.id.radioGroup)
	private RadioGroup radioGroup;

	private FragmentManager fragmentManager;
	private int trainId;

	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Removing the support library's saved fragment state before super.onCreate prevents old
		// fragments from being restored on recreation, leaving the fragment placed in init as the
		// only one in the container.
		if (savedInstanceState != null) {
			String FRAGMENTS_TAG = "android:support:fragments";
			savedInstanceState.remove(FRAGMENTS_TAG);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_visitor_dynamic_activity);
		ViewUtils.inject(this);
		init();
	}

	public static Intent getIntent(Context context, int trainId, int type) {
		Intent intent = new Intent(context, MoreVisitorsDynamicActivity.class);
		intent.putExtra("trainId",trainId);
		intent.putExtra("type",type);
		return intent;
	}


	private void init(){
		trainId=getIntent().getIntExtra("trainId",0);
		type =getIntent().getIntExtra("type",0);
		radioGroup.check(R.id.btnNew);
		fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction().replace(R.id.dynamicFragment, DynamicRelaxFragment.newInstance(type, trainId)).commit();
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.btnNew:
					// Each switch puts a new instance into the container. commitAllowingStateLoss
					// lets the change happen even after state was saved, but such a transaction is
					// then not kept in the saved state.
					fragmentManager.beginTransaction().replace(R.id.dynamicFragment, DynamicRelaxFragment.newInstance(type, trainId)).commitAllowingStateLoss();
					break;
				case R.id.btnAttention:
					fragmentManager.beginTransaction().replace(R.id.dynamicFragment, AttentionFragment.newInstance(type, trainId)).commitAllowingStateLoss();
					break;
				default:
					break;
				}
			}
		});
	}
	
	@OnClick(R.id.btnGoBack)
	private void goBack(View view) {
		finish();
	}

}
