/*
 * Lets the user pick emotion types and set a level for each, split across a negative tab and a
 * positive tab, and returns the chosen ones to the caller. The launching intent supplies a mood
 * level and a previously chosen list. The level picks the theme and which tab opens first.
 * PullData then fetches every type from the server, copies progress from the passed list by id,
 * and setMoodTypes splits the result into the two static lists and refreshes any created fragment.
 * Saving collects entries with progress above zero and finishes with result code 10000.
 */
package com.miverex.mood.record;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseFragmentActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.MoodTypes;
import com.miverex.mood.widget.EmptyLayout;
import com.miverex.mood.widget.ToastBox;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 情绪选择
 */
public class EmotionSelectActivity extends BaseFragmentActivity {

	@ViewInject(R.id.radioGroup)
	RadioGroup radioGroup;
	@ViewInject(R.id.btnPositive)
	static RadioButton btnPositive;
	@ViewInject(R.id.btnNegative)
	static RadioButton btnNegative;
	@ViewInject(R.id.error_layout)
    EmptyLayout error_layout;
	
	/**
	 * Static, so they can be read without an instance; they are cleared and refilled on each
	 * successful load.
	 */
	public static List<MoodTypes> positiveMood = new ArrayList<MoodTypes>();
	public static List<MoodTypes> negativeMood = new ArrayList<MoodTypes>();
	/**
	 * Holds the previously chosen entries from the intent; PullData copies their progress onto the
	 * fetched list.
	 */
	List<MoodTypes> moodList;//传过来的情绪列表
	int mood = 0;
	NegativeFragment negativeFragment;// 消极情绪
	PositiveFragment positiveFragment;// 积极情绪
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Removing the saved fragment state before super.onCreate stops the fragment manager from
		// restoring old fragment instances, so the fragments created below are the only ones
		// attached.
		if (savedInstanceState != null) {
			String FRAGMENTS_TAG = "android:support:fragments";
			savedInstanceState.remove(FRAGMENTS_TAG);
		}
		super.onCreate(savedInstanceState);
		// Runs before setContentView so the chosen theme applies to the inflated layout; it also
		// sets mood, which the branch below reads.
		setTheme();
		setContentView(R.layout.activity_emotion_select);
		ViewUtils.inject(this);
		context = this;
		// Levels 1 to 3, and 0 when the extra is absent, open the negative tab; 4 to 7 open the
		// positive one. For example, mood 5 checks btnPositive and adds only positiveFragment.
		if (mood < 4) {
            radioGroup.check(R.id.btnNegative);
            negativeFragment = new NegativeFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.emotionFragment, negativeFragment).show(negativeFragment)
                    .commitAllowingStateLoss();
        } else {
            radioGroup.check(R.id.btnPositive);
            positiveFragment = new PositiveFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.emotionFragment, positiveFragment).show(positiveFragment)
                    .commitAllowingStateLoss();
        }
		
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The transaction already hides both tabs, so only the selected one is shown; a
				// tab's fragment is created and added the first time it is selected.
				FragmentTransaction ft = hideFragment();

				if (checkedId == R.id.btnPositive) {
					if (positiveFragment == null) {
						positiveFragment = new PositiveFragment();
						ft.add(R.id.emotionFragment, positiveFragment);
					}
					ft.show(positiveFragment).commitAllowingStateLoss();

				} else {
					if (negativeFragment == null) {
						negativeFragment = new NegativeFragment();
						ft.add(R.id.emotionFragment, negativeFragment);
					}
					ft.show(negativeFragment).commitAllowingStateLoss();
				}
			}
		});
		
		// Tapping the error layout repeats the same load.
		error_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PullData().execute();
            }
        });
		new PullData().execute();
	}

	private void setTheme() {
		moodList = getIntent().getParcelableArrayListExtra("moodList");
		mood = getIntent().getIntExtra("mood", 0);
		// Any value outside 1 to 7, including the default 0, leaves the theme unchanged.
		switch (mood) {
		case 1:
			setTheme(R.style.MoodOneTheme);
			break;
		case 2:
			setTheme(R.style.MoodTwoTheme);
			break;
		case 3:
			setTheme(R.style.MoodThreeTheme);
			break;
		case 4:
			setTheme(R.style.MoodFourTheme);
			break;
		case 5:
			setTheme(R.style.MoodFiveTheme);
			break;
		case 6:
			setTheme(R.style.MoodSixTheme);
			break;
		case 7:
			setTheme(R.style.MoodSevenTheme);
			break;
		}
	}

	/**
	 * Builds the launch intent with the extra keys that setTheme reads back.
	 */
	public static Intent getIntent(Context context, int mood, ArrayList<MoodTypes> moodList) {
		Intent intent = new Intent(context, EmotionSelectActivity.class);
		intent.putExtra("mood", mood);
		intent.putParcelableArrayListExtra("moodList", moodList);
		return intent;
	}

	/**
	 * 逐个隐藏已创建的Fragment
	 */
	private FragmentTransaction hideFragment() {
		FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
		if (positiveFragment != null) {
			ft.hide(positiveFragment);
		}
		if (negativeFragment != null) {
			ft.hide(negativeFragment);
		}
		return ft;
	}

	/**
	 * 设置情绪列表
	 * @param moodList
	 */
	private void setMoodTypes(List<MoodTypes> moodList){
		// Both lists are cleared first, so a repeated load replaces entries and does not duplicate
		// them.
		positiveMood.clear();
		negativeMood.clear();
		for(int i=0;i<moodList.size();i++){
			// Only type 1 counts as positive; every other type value goes to the negative list.
			if(moodList.get(i).getType() == 1){
				positiveMood.add(moodList.get(i));
			}else{
				negativeMood.add(moodList.get(i));
			}
		}
		if(positiveFragment != null){
			positiveFragment.refresh();
		}
		if(negativeFragment != null){
			negativeFragment.refresh();
		}
	}
			

	/** 返回 **/
	@OnClick(R.id.img_cancel)
	private void goBack(View view) {
		finish();
	}

	/** 保存 **/
	@OnClick(R.id.btnSave)
	private void btnSave(View view) {
		
		// The result holds positive entries first and then negative ones, each only when its
		// progress is above zero.
		ArrayList<MoodTypes> tempMoodList = new ArrayList<MoodTypes>();
		for (int i = 0; i < positiveMood.size(); i++) {
			if (positiveMood.get(i).getProgress() > 0) {
				tempMoodList.add(positiveMood.get(i));
			}
		}
		for (int i = 0; i < negativeMood.size(); i++) {
			if (negativeMood.get(i).getProgress() > 0) {
				tempMoodList.add(negativeMood.get(i));
			}
		}
		
		if (tempMoodList.isEmpty()) {
            ToastBox.show(EmotionSelectActivity.this, "请选择情绪");
        } else {
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("tempMoodList", tempMoodList);
            // Callers must check for result code 10000 to read the tempMoodList extra.
            setResult(10000, intent);
            finish();
        }
	}
	
	
	public static void setPositiveTab(){
		// Counts entries with progress above zero; with two such entries the tab label gets "(2)"
		// appended, and with none it shows the plain label.
		int k = 0;
		for(int i = 0;i<positiveMood.size();i++){
			if(positiveMood.get(i).getProgress() > 0){
				k ++ ;
			}
		}
		if(k>0){
			btnPositive.setText("积极情绪("+k+")");
		}else{
			btnPositive.setText("积极情绪");
		}
	}
	public static void setNegativeTab(){
		int k = 0;
		for(int i = 0;i<negativeMood.size();i++){
			if(negativeMood.get(i).getProgress() > 0){
				k ++ ;
			}
		}
		if(k>0){
			btnNegative.setText("消极情绪("+k+")");
		}else{
			btnNegative.setText("消极情绪");
		}
	}

	class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {

		@Override
		protected void onPreExecute() {
			// Error type 2 is set before the request starts.
			error_layout.setErrorType(2);
		}

		@Override
		protected ResponseBean<String> doInBackground(Void... params) {
			// Runs off the main thread, so the network call does not block the UI.
			String json = ServerAPI.getInstance(context).moodTypes();
			ResponseBean<String> response = null;
			try {
				response = new ResponseBean<String>(json);
			} catch (JSONException e) {
				// A parse failure leaves the response null, and onPostExecute treats that like a
				// network problem.
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(ResponseBean<String> result) {
			super.onPostExecute(result);
			// Type 4 is set first and replaced by 1 on a network problem or a failure; after
			// success it stays 4.
			error_layout.setErrorType(4);
			if (result == null || result.isNetProblem()) {
				error_layout.setErrorType(1);
			} else if (result.isFailure()) {
				error_layout.setErrorType(1);
				error_layout.setErrorMessage(result.getMsg());
			}else if (result.isSuccess()) {
				Gson gson = new Gson();
				List<MoodTypes> tempList = gson.fromJson(result.getData("list"), new TypeToken<List<MoodTypes>>(){}.getType());
				
				// 恢复传入情绪的已选进度
				for(int i=0;i<moodList.size();i++){
					for(int j=0;j<tempList.size();j++){
						if(moodList.get(i).getId() == tempList.get(j).getId()){
							tempList.get(j).setProgress(moodList.get(i).getProgress());
						}
					}
				}
				setMoodTypes(tempList);
			}
		}
	}
}
