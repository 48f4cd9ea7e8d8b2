/*
 * Shows one training course: its description, video, example items, visitor avatars and a paged
 * comment list, all held in one XListView whose header carries the course views. At start, two
 * background tasks run side by side: one fetches the course and fills the header through setData,
 * and the other fetches the first page of comments. Pull-to-refresh and load-more reuse the
 * comment task, paging with nextId and guarding against overlapping requests with isRefresh. Three
 * broadcast receivers are registered in onCreate and unregistered in onDestroy. They add new
 * comments, show a reward popup and follow the progress of the video download started by the
 * download button.
 */
package com.miverex.mood.home;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.CourseDetail;
import com.miverex.mood.bean.Dynamic;
import com.miverex.mood.bean.VideoEg;
import com.miverex.mood.bean.Visitor;
import com.miverex.mood.download.DownloadService;
import com.miverex.mood.dynamic.DynamicAdapter;
import com.miverex.mood.dynamic.DynamicDetailActivity;
import com.miverex.mood.home.adapter.VideoEgAdapter;
import com.miverex.mood.home.mindfulness.MoreVisitorsActivity;
import com.miverex.mood.mine.UserHomeActivity;
import com.miverex.mood.utils.DisplayUtil;
import com.miverex.mood.utils.FolderUtils;
import com.miverex.mood.utils.MD5Util;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.utils.StatusBarUtil;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.CircularImage;
import com.miverex.mood.widget.EmptyLayout;
import com.miverex.mood.widget.HorizontalListView;
import com.miverex.mood.widget.ToastBox;
import com.miverex.xlistview.XListView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * 心里疗愈－训练课程详情
 */
@SuppressLint("NewApi")
public class PlanDetailActivity extends AppCompatActivity implements
		XListView.IXListViewListener {

	/**
	 * Course id read from the launching intent, defaulting to 0. It is sent with every course,
	 * comment and visitor request.
	 */
	private int trainId;
	@ViewInject(R.id.horizontalListView)
	private HorizontalListView horizontalListView;

	private VideoEgAdapter videoEgAdapter;
	/**
	 * Backing list for videoEgAdapter. setData appends to it, and the click handler on the
	 * horizontal list indexes into it by position.
	 */
	private List<VideoEg> videoList = new ArrayList<VideoEg>();

	@ViewInject(R.id.txt_desc)
	private TextView txt_desc;

	@ViewInject(R.id.txt_userNum)
	private TextView txt_userNum;

	@ViewInject(R.id.txt_title)
	private TextView txt_title;

	@ViewInject(R.id.userLayout)
	private LinearLayout userLayout;
	@ViewInject(R.id.exampleLayout)
	private LinearLayout exampleLayout;

	private DynamicAdapter adapter;
	@ViewInject(R.id.listView)
	private XListView listView;
	/**
	 * Backing list for the comment adapter. New comments are inserted at index 0, while pages from
	 * PullComment are appended or, for the first page, replace the contents.
	 */
	private List<Dynamic> list = new ArrayList<Dynamic>();
	/**
	 * Paging cursor for comments. A value of 0 requests the first page and clears the list when
	 * the reply arrives; each successful reply sets it to the server's nextId.
	 */
	int nextId = 0;
	/**
	 * hasMore turns false once a page comes back shorter than pageSize. isRefresh is true while a
	 * PullComment task is in flight, so refresh and load-more do not start a second one.
	 */
	private boolean hasMore = true, isRefresh = false;
	private BitmapUtils bitmapUtils;
	boolean isFirstTime = true;
	@ViewInject(R.id.edit_comment)
	private EditText edit_comment;
	private Context context;
	/**
	 * Copied from the course in setData and forwarded to ExerciseActivity, so it stays 0 until the
	 * course detail has loaded.
	 */
	int hasExerciseModel = 0;// 该课程是否有对应的训练模块
	private int hideTrain = 0;
	@ViewInject(R.id.error_layout)
	private EmptyLayout mErrorLayout;

	@ViewInject(R.id.custom_videoplayer_standard)
	private JCVideoPlayerStandard jcVideoPlayerStandard;
	@ViewInject(R.id.progressBar)
	private NumberProgressBar progressBar;
	@ViewInject(R.id.downloadLayout)
	private RelativeLayout downloadLayout;
	@ViewInject(R.id.btnDownload)
	private TextView btnDownload;
	@ViewInject(R.id.relativeLayout)
	private RelativeLayout relativeLayout;
	/**
	 * Set only by setData after a successful detail request. Until then it is null, and the
	 * download receiver checks for that.
	 */
	CourseDetail courseDetail;
	Animation hyperspaceJumpAnimation;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plan_detail);
		StatusBarUtil.transparencyBar(this);
		StatusBarUtil.setStatusBarColor(this,R.color.app_blue);
		// Binds the views in the activity layout; init relies on listView and the other injected
		// fields being set by this call.
		ViewUtils.inject(this);
		context = this;
		hyperspaceJumpAnimation=AnimationUtils.loadAnimation(context, R.anim.loading_progress);
		init();
		// Receivers are registered after init, so they can act on the adapter and the list that
		// init creates.
		registerBroadcastReceiver();
	}

	
	@SuppressLint("ClickableViewAccessibility")
	private void init() {
		View header = LayoutInflater.from(this).inflate(
				R.layout.plan_detail_header, null);

		// Views that live in the header layout are bound by this second injection, which must run
		// before the header is handed to the list.
		ViewUtils.inject(this, header);
		// The header is added as a non-selectable row, so list positions include it ahead of the
		// comment rows.
		listView.addHeaderView(header, null, false);
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_default_head);
		bitmapUtils.configDefaultLoadingImage(R.drawable.icon_default_head);
		trainId = getIntent().getIntExtra("trainId", 0);
		planId = getIntent().getIntExtra("planId", 0);
		hideTrain=getIntent().getIntExtra("hideTrain", 0);
		// A hideTrain extra of 1 removes the exercise button. Any other value, including the
		// default 0, leaves it visible.
		if(hideTrain==1){
			TextView textView=(TextView) header.findViewById(R.id.btnExercise);
			textView.setVisibility(View.GONE);
		}
		adapter = new DynamicAdapter(this, list, false, true);
		listView.setAdapter(adapter);
		// The adapter keeps its own receiver, which onDestroy unregisters alongside the activity's
		// three.
		adapter.registerBroadcastReceiver();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// Header rows do not yield a Dynamic item, so taps on them fall through without
				// opening anything.
				if (parent.getAdapter().getItem(position) instanceof Dynamic) {
					Intent intent = new Intent(PlanDetailActivity.this.context,
							DynamicDetailActivity.class);
					intent.putExtra("dynamic",
							(Dynamic) parent.getAdapter().getItem(position));
					// The position passed on is the list position minus one, which leaves out the
					// header row added above.
					intent.putExtra("position", position - 1);
					startActivity(intent);
				}
			}
		});

		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);

		videoEgAdapter = new VideoEgAdapter(PlanDetailActivity.this, videoList);
		horizontalListView.setAdapter(videoEgAdapter);

		// The two requests run independently, so the header and the comments can fill in either
		// order.
		new TrainsDetail().execute();
		new PullComment().execute();

		horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(context, VoiceDetailActivity.class);
				intent.putExtra("title", txt_title.getText().toString());
				// The tapped position indexes videoList directly, which matches the adapter
				// because both use the same list.
				intent.putExtra("audio", (Serializable) videoList.get(position));
				startActivity(intent);
			}
		});
	}

	@OnClick(R.id.btnDownload)
	private void btnDownload(View view) {
		// When the course has no video URL, a toast is shown and no service is started.
		if (StringUtils.isBlankOrNull(courseDetail.getVideo())) {
			ToastBox.show(PlanDetailActivity.this, "下载地址为空");

		} else {
			Intent intent = new Intent(PlanDetailActivity.this,
					DownloadService.class);
			// DownloadService receives only the URL. Its progress comes back through
			// downloadBroadcastReceiver, which matches it by the MD5 of this same URL.
			intent.putExtra("url", courseDetail.getVideo());
			startService(intent);
			// Swaps the button for the progress area right away, before any progress broadcast
			// arrives.
			btnDownload.setVisibility(View.GONE);
			downloadLayout.setVisibility(View.VISIBLE);
		}

	}

	@OnClick(R.id.back)
	private void goBack(View view) {
		finish();
	}

	private int planId;

	/**
	 * 进入训练
	 * 
	 * @param view
	 */
	@OnClick(R.id.btnExercise)
	private void btnExercise(View view) {
		// planId and trainId come from the launching intent; hasExerciseModel and the title come
		// from the loaded course.
		startActivity(ExerciseActivity.getIntent(this, planId, trainId,
				hasExerciseModel, 0, false, 0, txt_title.getText().toString()));
	}

	@OnClick(R.id.btnPublish)
	private void btnPublish(View view) {

		String content = edit_comment.getText().toString().trim();
		// Trims the text first, so a comment made only of spaces is rejected locally without a
		// network call.
		if (StringUtils.isBlankOrNull(content)) {
			ToastBox.show(context, "请输入评论内容");
		} else {
			new AsyncTask<Void, Void, ResponseBean<String>>() {
				@Override
				protected void onPreExecute() {
					ProgressBox.show(context, "请稍后...");
				}

				@Override
				protected ResponseBean<String> doInBackground(Void... params) {

					String result = ServerAPI.getInstance(context)
							.trainComment(trainId, content);

					ResponseBean<String> response = null;
					try {
						response = new ResponseBean<String>(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return response;
				}

				@Override
				protected void onPostExecute(ResponseBean<String> result) {
					ProgressBox.disMiss();
					// A null response covers both a JSON parse failure and no response object at
					// all, and it is reported as a network problem.
					if (result == null || result.isNetProblem()) {
						ToastBox.show(context, R.string.net_problem);
					} else if (result.isFailure()) {
						ToastBox.show(context, result.getMsg());
					} else if (result.isSuccess()) {
						ToastBox.show(context, "评论成功");
						edit_comment.setText("");
						Gson gson = new Gson();
						Dynamic dynamic = gson.fromJson(result.getData("data"),
								Dynamic.class);
						// On success the server's returned comment is put at the top, so the user
						// sees it without reloading the page.
						list.add(0, dynamic);
						adapter.notifyDataSetChanged();
					}
				}
			}.execute();
		}
	}

	/**
	 * 跳转到所有打卡人界面
	 *
	 * @param view
	 */
	@OnClick(R.id.btnMore)
	private void btnMore(View view) {
		Intent intent = MoreVisitorsActivity.getIntent(this, trainId, 3);
		startActivity(intent);
	}

	/**
	 * Fills the header from the loaded course. It appends examples, hides the example section when
	 * there are none, adds one avatar per visitor and points the player at a local copy when one
	 * exists.
	 */
	private void setData(CourseDetail courseDetail) {
		this.courseDetail = courseDetail;
		hasExerciseModel = courseDetail.getHasExerciseModel();
		List<Visitor> visitors = courseDetail.getVisitors();
		txt_desc.setText(courseDetail.getDescs());
		txt_userNum.setText(courseDetail.getVisitorNum() + "人打卡");
		// The list is appended to, not cleared, so each call adds that course's videos again.
		videoList.addAll(courseDetail.getVideos());
		videoEgAdapter.notifyDataSetChanged();
		if (videoList.isEmpty()) {
			exampleLayout.setVisibility(View.GONE);
		}
		txt_title.setText(courseDetail.getTitle());
		int size = visitors.size();

		for (int i = 0; i < size; i++) {

			final Visitor visitor = visitors.get(i);

			CircularImage imageView = new CircularImage(context);
			// Each avatar is 30 dp square, converted to pixels for the screen, with a 10-pixel
			// left margin between avatars.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					DisplayUtil.dip2px(PlanDetailActivity.this, 30),
					DisplayUtil.dip2px(PlanDetailActivity.this, 30));
			lp.setMargins(10, 0, 0, 0);
			imageView.setLayoutParams(lp);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			bitmapUtils.display(imageView, visitor.getPhoto());
			userLayout.addView(imageView);

			// Each listener captures its own final visitor. It builds a Dynamic only to carry the
			// id, name and photo into UserHomeActivity.
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Dynamic dynamic = new Dynamic();
					dynamic.setName(visitor.getName());
					dynamic.setPhoto(visitor.getPhoto());
					dynamic.setUserId(visitor.getUserId());
					startActivity(UserHomeActivity.getIntent(context,
							dynamic.getUserId(), dynamic.getName(), dynamic
									.getPhoto()));
				}
			});
		}

		String videoUrl = courseDetail.getVideo();
		File file = FolderUtils.existDownLoadFile(this, videoUrl);
		// With a downloaded file present, the player uses the local path and the download controls
		// stay hidden. Otherwise it streams the URL and offers the download button.
		if (file.exists()) {
			jcVideoPlayerStandard.setUp(file.getAbsolutePath(), 0, "");
			downloadLayout.setVisibility(View.GONE);
			btnDownload.setVisibility(View.GONE);
		} else {
			jcVideoPlayerStandard.setUp(videoUrl, 0, "");
			btnDownload.setVisibility(View.VISIBLE);
		}

		BitmapUtils bitmapUtils = new BitmapUtils(context);

		bitmapUtils.display(jcVideoPlayerStandard.thumbImageView,
				courseDetail.getImage());
	}

	/**
	 * 传入训练计划的id以及课程的id
	 *
	 * @param context
	 * @param planId
	 * @param trainId
	 * @return
	 */
	public static Intent getIntent(Context context, int planId, int trainId) {
		// Sets only planId and trainId. hideTrain is then absent, so init reads it as 0 and keeps
		// the exercise button.
		Intent intent = new Intent(context, PlanDetailActivity.class);
		intent.putExtra("planId", planId);
		intent.putExtra("trainId", trainId);
		return intent;
	}

	/**
	 * Registers the comment, reward and download-progress receivers. onDestroy must unregister the
	 * same three.
	 */
	public void registerBroadcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("refresh_comment");
		registerReceiver(mBroadCastReceiver, myIntentFilter);
		IntentFilter getMoneyFilter=new IntentFilter(
				"get_money_broad_cast");
		registerReceiver(getMoneyBroadcastReceiver, getMoneyFilter);
		IntentFilter filter=new IntentFilter("com.miverex.mood.home.mindfulness.download_progress");
		registerReceiver(downloadBroadcastReceiver, filter);
	}

	private BroadcastReceiver mBroadCastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The sender is expected to put a serialized Dynamic under "dynamic"; it is added at
			// the top, just as a freshly posted comment is.
			Dynamic dynamic = (Dynamic) intent.getSerializableExtra("dynamic");
			list.add(0, dynamic);
			adapter.notifyDataSetChanged();
		}
	};
	//弹出获得金币
			private BroadcastReceiver getMoneyBroadcastReceiver=new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					// Shows a reward popup anchored to the bottom of the root layout each time the
					// broadcast arrives.
					ComPopUpwindow popUpwindow=new ComPopUpwindow(context);
					popUpwindow.showAtLocation(relativeLayout, Gravity.BOTTOM, 0, 0);		
				}
			};

	
	/**
	 * 获取评论列表
	 * 
	 */
	private class PullComment extends
			AsyncTask<Void, Void, ResponseBean<String>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Marks a request as in flight before the background work starts, so onRefresh and
			// onLoadMore ignore gestures until onPostExecute clears it.
			if (!isRefresh) {
				isRefresh = true;
			}
		}

		@Override
		protected ResponseBean<String> doInBackground(Void... params) {
			String result = ServerAPI.getInstance(context).trainCommentlist(
					trainId, nextId);
			ResponseBean<String> bean = null;
			// A blank server reply is not parsed and yields null, which onPostExecute treats like
			// any failed request.
			if (!StringUtils.isBlankOrNull(result)) {
				try {
					bean = new ResponseBean<String>(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return bean;
		}

		@Override
		protected void onPostExecute(ResponseBean<String> result) {
			super.onPostExecute(result);
			// The list's refresh and load-more indicators are stopped whatever the outcome, so a
			// failed request does not leave them spinning.
			isRefresh = false;
			listView.stopRefresh();
			listView.stopLoadMore();
			listView.setRefreshTime(StringUtils.dateFormat(new Date(),
					"yyyy-MM-dd HH:mm"));
			isFirstTime = false;

			if (result != null && result.isSuccess()) {

				// A first page replaces the old comments, while later pages are appended after
				// them.
				if (nextId == 0) {
					list.clear();
				}
				nextId = result.optInt("nextId");
				int pageSize = result.optInt("pageSize");
				Gson gson = new Gson();
				List<Dynamic> tempList = gson.fromJson(
						result.optString("list"),
						new TypeToken<List<Dynamic>>() {
						}.getType());
				list.addAll(tempList);
				adapter.notifyDataSetChanged();

				// A short page ends paging; for example, with pageSize 10 and 7 items returned,
				// hasMore becomes false and load-more stops asking.
				if (tempList.size() < pageSize) {
					hasMore = false;
					listView.setOverInfo("已经全部加载");
				}
			}
		}
	}

	@Override
	public void onRefresh() {
		// While a request is running, the gesture is dropped instead of queuing a second task.
		if (isRefresh) {
			listView.stopLoadMore();
		} else {
			// Resets the cursor and hasMore, so the next reply clears the list and paging starts
			// over.
			nextId = 0;
			hasMore = true;
			new PullComment().execute();
		}
	}

	@Override
	public void onLoadMore() {
		if (isRefresh) {
			listView.stopLoadMore();
		} else if (!hasMore) {
			listView.stopLoadMore();
			listView.setOverInfo("已经全部加载");
		} else {
			new PullComment().execute();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mBroadCastReceiver);
		unregisterReceiver(downloadBroadcastReceiver);
		unregisterReceiver(getMoneyBroadcastReceiver);
		adapter.unregisterBroadcastReceiver();
		super.onDestroy();
	}

	class TrainsDetail extends AsyncTask<Void, Void, ResponseBean<String>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mErrorLayout.setErrorType(2);
		}

		@Override
		protected ResponseBean<String> doInBackground(Void... params) {
			String result = ServerAPI.getInstance(context).trainDetail(trainId);
			ResponseBean<String> response = null;
			try {
				response = new ResponseBean<String>(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(ResponseBean<String> result) {
			super.onPostExecute(result);
			// Each outcome puts the error layout into a different state. Only a success response
			// reaches setData; a reply that is neither failure nor success hides nothing further.
			if (result == null || result.isNetProblem()) {
				ToastBox.show(context, R.string.net_problem);
				mErrorLayout.setErrorType(1);
			} else if (result.isFailure()) {
				ToastBox.show(context, result.getMsg());
				mErrorLayout.setErrorType(5);
				mErrorLayout.setErrorMessage(result.getMsg());
			} else {
				mErrorLayout
						.setErrorType(4);
				if (result.isSuccess()) {
					Gson gson = new Gson();
					CourseDetail courseDetail = gson.fromJson(
							result.optString("train"), CourseDetail.class);
					setData(courseDetail);

				}
			}
		}

	}
    @Override  
    public void onBackPressed() {  
        // When the player handles the back press itself, the activity stays open.
        if (JCVideoPlayer.backPress()) {  
            return;  
        }  
        super.onBackPressed();  
    }  
    @Override  
    public void onPause() {  
        super.onPause();  
        // Releases every player when the activity leaves the foreground, so playback does not
        // continue in the background.
        JCVideoPlayer.releaseAllVideos();  
    } 
    private BroadcastReceiver downloadBroadcastReceiver=new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			long progress=intent.getLongExtra("progress",0l);
			String md5code=intent.getStringExtra("md5code");
			// Only broadcasts whose md5code equals the MD5 of this course's video URL update the
			// UI, which keeps progress from other downloads out of this screen.
			if(courseDetail!=null&&md5code.equals(MD5Util.MD5(courseDetail.getVideo()))){
				progressBar.setVisibility(View.VISIBLE);
				btnDownload.setVisibility(View.VISIBLE);
				downloadLayout.setVisibility(View.VISIBLE);
				btnDownload.setVisibility(View.GONE);
				progressBar.setProgress((int)progress);
				// A progress of 100 counts as done, so every download control is hidden.
				if(progress==100){
					btnDownload.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
					downloadLayout.setVisibility(View.GONE);
					// A negative position is taken to mean nothing is playing, so the player is
					// only switched to the local file then and an ongoing stream is not
					// interrupted.
					if(jcVideoPlayerStandard.getCurrentPositionWhenPlaying()<0){
						File file = FolderUtils.existDownLoadFile(context, courseDetail.getVideo());
						jcVideoPlayerStandard.setUp(file.getAbsolutePath(), 0, "");
					}
				}
			}
		}
	};

}
