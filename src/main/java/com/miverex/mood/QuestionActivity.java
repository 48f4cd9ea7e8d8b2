/*
 * Shows the questionnaire for the exam passed in the launch intent, loads its questions from the
 * server, and submits the chosen answers. init reads the exam, sets up the list header, footer and
 * adapter, then starts PullData, which fills the shared question list. QuestionAdapter's listener
 * writes each choice into those same Question objects. SubmitOnClickListener reads the answers
 * back, posts them as JSON, and on success broadcasts, opens the statistics screen and closes this
 * one. Launch through getIntent(Context, TestExam) so that init finds its extra.
 */
package com.miverex.mood;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.Question;
import com.miverex.mood.bean.TestExam;
import com.miverex.mood.home.test.SelfExamTestStatisActivity;
import com.miverex.mood.utils.ActivityManager;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.utils.ShareSDKUtils;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.EmptyLayout;
import com.miverex.mood.widget.ToastBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class QuestionActivity extends BaseActivity{
	private Context context;
	private TestExam testExam;
	
	@ViewInject(R.id.txt_header)private TextView txt_header;
	@ViewInject(R.id.questionList)private ListView listView;
	/**
	 * The adapter holds this same list reference, so answers its listener stores end up here,
	 * where the submit listener reads them.
	 */
	private List<Question> list = new ArrayList<Question>();
	private QuestionAdapter adapter;
	
	@ViewInject(R.id.error_layout) private EmptyLayout mErrorLayout;
	@ViewInject(R.id.btnRight) private ImageView btnRight;
	@ViewInject(R.id.txtHint) private TextView txtHint;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);
		ViewUtils.inject(this);
		context = this;
		ActivityManager.getInstance().addActivity(this);
		init();
	}
	
	/**
	 * Stores the TestExam as a Serializable extra under "testExam", the key init reads back.
	 */
	public static Intent getIntent(Context context,TestExam testExam){
		Intent intent = new Intent(context, QuestionActivity.class);
		intent.putExtra("testExam", testExam);
		return intent;
	}
	
	@OnClick(R.id.btnLeft)
	private void goBack(View view){
		finish();
	}
	
	@OnClick(R.id.btnRight)
	private void share(View view){
		// Shares the value ServerAPI builds from this exam's id, with a fixed title and the exam
		// name as text.
		ShareSDKUtils.share(this,ServerAPI.getInstance(this).shareQuestion(testExam.getId()), "健心家园", testExam.getName());
	}
	
	private void init(){
		// Expects the extra set by getIntent(Context, TestExam).
		testExam = (TestExam) getIntent().getSerializableExtra("testExam");
		txt_header.setText(testExam.getName());
		
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setImageResource(R.drawable.icon_share_new);
		
		View header = LayoutInflater.from(context).inflate(R.layout.activity_question_header, null);
		// The header is inflated separately, so it must be injected for txtHint, which lives in
		// it, to be bound before onPostExecute sets its text.
		ViewUtils.inject(this, header);
		listView.addHeaderView(header);
		
		View footer = LayoutInflater.from(context).inflate(R.layout.activity_question_footer, null);
		// The footer is not injected, so its finish button is wired by hand rather than through
		// @OnClick.
		footer.findViewById(R.id.btnFinish).setOnClickListener(new SubmitOnClickListener());
		listView.addFooterView(footer);
		
		// Starts over the empty list; rows appear once PullData fills it.
		adapter = new QuestionAdapter(list, this);
		listView.setAdapter(adapter);
		
		mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An AsyncTask instance runs only once, so each retry creates a new one.
                new PullData().execute();
            }
        });
		
		new PullData().execute();
	}
	
	class PullData extends AsyncTask<Void, Void, ResponseBean<String>>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// loading state
			mErrorLayout.setErrorType(2);
		}
		@Override
		protected ResponseBean<String> doInBackground(Void... params) {
			// Blocking server call on the worker thread; a JSONException leaves data null, which
			// onPostExecute handles like a network problem.
			String jsonString = ServerAPI.getInstance(context).evaluationQuestions(testExam.getId());
			ResponseBean<String> data = null;
	        try {
				data = new ResponseBean<String>(jsonString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return data;
		}
		
		@Override
		protected void onPostExecute(ResponseBean<String> data) {
			super.onPostExecute(data);
			// A null result from a parse failure and a flagged network problem both fall to the
			// network-error branch.
			if(data != null && !data.isNetProblem()){
				if(data.isFailure()){
					mErrorLayout.setErrorMessage(data.getMsg());
				}else if(data.isSuccess()){
					// hide the layout
					mErrorLayout.setErrorType(4);
					Gson gson = new Gson();
					// The TypeToken keeps the generic List<Question> type, so Gson builds Question
					// objects from the "questions" string.
					List<Question> questions=gson.fromJson(data.optString("questions"), new TypeToken<List<Question>>(){}.getType());
	                // Appends rather than replaces, so questions already in the list stay.
	                list.addAll(questions);

	                // Replaces the first adapter with a new one over the same list.
	                adapter = new QuestionAdapter(list, context);
	        		listView.setAdapter(adapter);
	        		
	        		// The exam description goes into the hint text in the list header.
	        		txtHint.setText(data.optString("examDescs"));
				}
			}else{
				// network error state
				mErrorLayout.setErrorType(1);
			}
		}
	}
	
	class SubmitOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			final List<Map<String, Object>> params = new ArrayList<Map<String,Object>>();
			// Collects an {id, answer} map per question in list order. The first unanswered
			// question shows a toast and stops the loop, leaving params shorter than the list. For
			// example, with 5 questions and the third blank, params holds 2 entries, so the check
			// below sends nothing.
			for(int i=0;i<list.size();i++){
				if(StringUtils.isBlankOrNull(list.get(i).getAnswer())){
					ToastBox.show(context, "请全部答完题目");
					break;
				}else{
					Map<String, Object> map = new HashMap<String,Object>();
					map.put("id", list.get(i).getId());
					map.put("answer", list.get(i).getAnswer());
					params.add(map);
				}
			}
			// Passes only when every question was answered; an empty list also passes (0 >= 0) and
			// sends "[]".
			if(params.size()>=list.size()){
				// Serialized as a JSON array of objects with "id" and "answer" keys.
				final String results = new Gson().toJson(params);
				new AsyncTask<Void, Void, ResponseBean<String>>(){
					@Override
					protected void onPreExecute() {
						ProgressBox.show(context,"正在提交数据，请稍后...");						
					}
					
					@Override
					protected ResponseBean<String> doInBackground(Void... arg0) {
						String result = ServerAPI.getInstance(context).evaluationFinish(testExam.getId(),results);
						ResponseBean<String> data = null;
				        try {
							data = new ResponseBean<String>(result);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						return data;
					}
					
					@Override
					protected void onPostExecute(ResponseBean<String> data) {
						// The progress box is dismissed first, whatever the outcome.
						ProgressBox.disMiss();
						if(data != null && !data.isNetProblem()){
							if(data.isFailure()){
								ToastBox.show(context, data.getMsg());
							}else if(data.isSuccess()){
								// Notifies receivers registered for this action string before the
								// statistics screen opens.
								Intent intent = new Intent("com.miverex.mood.home.test.SelfExamTestStatisActivity");
								sendBroadcast(intent);
								intent = new Intent(context, SelfExamTestStatisActivity.class);
								startActivity(intent);
								// Closes the questionnaire once the statistics screen has been
								// started.
								finish();
							}
						}else{
							ToastBox.show(context, R.string.net_problem);
						}
					}
				}.execute();
			}
			
		}
	}
}
