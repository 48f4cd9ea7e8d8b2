/*
 * Shows one training course: a header with the course video, its example audio items, visitor
 * avatars and a description, above a paged list of comments. onCreate binds the views, and init
 * reads trainId, planId and hideTrain from the intent, wires the list, video and controller, and
 * starts the course-detail and first comment-page requests. The comment list, the nextId cursor
 * and the isRefresh, hasMore and isFirstTime flags are shared by PullComment, the pull-to-refresh
 * callbacks, the publish task and two broadcast receivers. The receivers are registered in
 * onCreate and unregistered in onDestroy, which also sets videoView to null so that late callbacks
 * can detect it.
 */
package com.miverex.mood.practise;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;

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
import com.miverex.mood.bean.CourseDetail;
import com.miverex.mood.bean.Dynamic;
import com.miverex.mood.bean.VideoEg;
import com.miverex.mood.bean.Visitor;
import com.miverex.mood.dynamic.DynamicAdapter;
import com.miverex.mood.dynamic.DynamicDetailActivity;
import com.miverex.mood.mine.UserHomeActivity;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.CircularImage;
import com.miverex.mood.widget.EmptyLayout;
import com.miverex.mood.widget.HorizontalListView;
import com.miverex.mood.widget.MyVideoView;
import com.miverex.mood.widget.ToastBox;
import com.miverex.xlistview.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

@SuppressLint("NewApi")
public class PlanDetailActivity extends BaseActivity implements XListView.IXListViewListener {

	@ViewInject(R.id.listView)
	private XListView listView;

	@ViewInject(R.id.error_layout)
	private EmptyLayout mErrorLayout;

	@ViewInject(R.id.video)
	private MyVideoView videoView;

	@ViewInject(R.id.horizontalListView)
	private HorizontalListView horizontalListView;

	/**
	 * Filled by setData from the course's videos and shared with videoEgAdapter, so the adapter
	 * must be notified after each change; clicks in the horizontal list index into it directly.
	 */
	private List<VideoEg> videoList = new ArrayList<>();

	@ViewInject(R.id.btnPlayer)
	private ImageView btnPlayer;

	@ViewInject(R.id.txt_title)
	private TextView txt_title;

	@ViewInject(R.id.txt_desc)
	private TextView txt_desc;

	@ViewInject(R.id.progressImg)
	private ImageView progressImg;

	@ViewInject(R.id.exampleLayout)
	private LinearLayout exampleLayout;

	@ViewInject(R.id.edit_comment)
	private EditText edit_comment;

	@ViewInject(R.id.txt_userNum)
	private TextView txt_userNum;

	@ViewInject(R.id.userLayout)
	private LinearLayout userLayout;

	/**
	 * Both ids default to 0 when the extra is absent; a planId of 0 is the only case in which a
	 * started video is reported as watched.
	 */
	private int trainId;

	private int planId;

	private BitmapUtils bitmapUtils;

	private Context context;

	private VideoEgAdapter videoEgAdapter;

	Animation hyperspaceJumpAnimation;

	MediaController mediaController;

	private CourseDetail courseDetail;

	private Bitmap backgroudBitmap;

	private DynamicAdapter adapter;

	/**
	 * Paging cursor sent with each comment request; 0 means the first page, whose result replaces
	 * the list, and after each successful page it takes the server's nextId.
	 */
	int nextId = 0;

	/**
	 * Becomes false once a page returns fewer items than pageSize, and onRefresh sets it back to
	 * true.
	 */
	private boolean hasMore = true;
	/**
	 * True from PullComment.onPreExecute until its onPostExecute, so onRefresh and onLoadMore
	 * never start a second load while one is running.
	 */
	private boolean isRefresh = false;

	/**
	 * Stays true until a comment response that is not a failure arrives; the error layout is only
	 * changed while it is true, and onResume restores video playback only once it is false.
	 */
	boolean isFirstTime = true;

	boolean isPlayedVideo = false;

	/**
	 * Saved when MyVideoView reports a pause; onResume seeks back to it only if it is greater than
	 * 0.
	 */
	int currentPosition = 0;

	MediaMetadataRetriever media = null;

	float startY = 0;
	float endY = 0;

	/**
	 * Set to true before the report call so that trainWatchVideo is sent at most once per activity
	 * instance.
	 */
	private boolean played = false;

	/**
	 * Comments shown by adapter; new ones go to the front, and the positions sent back by
	 * DynamicDetailActivity index into this list.
	 */
	private LinkedList<Dynamic> list = new LinkedList<>();

	/**
	 * Stays 0 until TrainsDetail delivers the course, and is then passed on to ExerciseActivity.
	 */
	int hasExerciseModel = 0;

	private int hideTrain = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plan_detail);
		// The injected views must be bound before init, which uses them straight away.
		ViewUtils.inject(this);
		context = this;
		hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context,
				R.anim.loading_progress);
		init();

		registerBroadcastReceiver();
	}

	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bitmap bitmap = (Bitmap) msg.obj;
			videoView.setBackground(new BitmapDrawable(bitmap));
			super.handleMessage(msg);
		}
	};

	class TrainsDetail extends AsyncTask<Void, Void, ResponseBean<String>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ResponseBean<String> doInBackground(Void... params) {
			// A JSONException leaves the response null, and onPostExecute treats null the same as
			// a network problem.
			String json = ServerAPI.getInstance(context).trainDetail(trainId);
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
			// videoView is set to null in onDestroy; a late result is dropped.
			if (videoView == null) {
				return;
			}
			if (null != result && !result.isNetProblem()) {
				if (result.isFailure()) {
					ToastBox.show(context, result.getMsg());
				} else if (result.isSuccess()) {

					Gson gson = new Gson();
					// The "train" field of the payload is parsed into CourseDetail, and setData
					// then fills the header from it.
					CourseDetail courseDetail = gson.fromJson(
							result.optString("train"), CourseDetail.class);
					setData(courseDetail);
				}
			} else {
				ToastBox.show(context, R.string.net_problem);
			}
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	private void init() {
		// Tracks the vertical drag: for example, a press at y=100 followed by a move to y=160
		// gives 60 > 50, which hides the controller. Returning false lets the list keep handling
		// the touch so it still scrolls.
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startY = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					break;
				case MotionEvent.ACTION_MOVE:
					endY = event.getY();
					break;
				}
				// Hide the media controls once the list is scrolled noticeably
				if (Math.abs(endY - startY) > 50) {
					if (mediaController.isShowing()) {
						mediaController.hide();
					}
				}
				return false;
			}
		});
		// The header is inflated from its own layout and injected separately, which binds the
		// fields whose views live in it; adding it as not selectable keeps taps on it from acting
		// as item clicks.
		View header = LayoutInflater.from(this).inflate(R.layout.plan_detail_header,
				null);
		ViewUtils.inject(this, header);
		listView.addHeaderView(header, null, false);
		bitmapUtils = new BitmapUtils(context);
		// RGB_565 uses 2 bytes per pixel instead of the 4 used by ARGB_8888, which halves bitmap
		// memory for the avatars.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_default_head);
		bitmapUtils.configDefaultLoadingImage(R.drawable.icon_default_head);
		trainId = getIntent().getIntExtra("trainId", 0);
		planId = getIntent().getIntExtra("planId", 0);
		hideTrain = getIntent().getIntExtra("hideTrain", 0);
		if (hideTrain == 1) {
			((TextView) header.findViewById(R.id.btnExercise))
					.setVisibility(View.GONE);
		}

		adapter = new DynamicAdapter(PlanDetailActivity.this, list, false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// The instanceof check skips header and footer rows, whose items are not Dynamic
				// objects.
				if (parent.getAdapter().getItem(position) instanceof Dynamic) {
					Intent intent = new Intent(context, DynamicDetailActivity.class);
					intent.putExtra("dynamic",
							(Dynamic) parent.getAdapter().getItem(position));
					// The header rows are subtracted so the position indexes into list.
					intent.putExtra("position", position - listView.getHeaderViewsCount());
					startActivity(intent);
				}
			}
		});

		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		videoEgAdapter = new VideoEgAdapter(this, videoList);
		horizontalListView.setAdapter(videoEgAdapter);

		// The controller is anchored to videoView and drives it through its MediaPlayerControl
		// methods.
		mediaController = new MediaController(this);
		videoView.setMediaController(mediaController);
		mediaController.setAnchorView(videoView);
		mediaController.setPaddingRelative(0, 0, 0, 0);
		mediaController.setMediaPlayer(videoView);
		videoView.requestFocus();
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// The first buffering update marks the video as played and hides the spinner. The
				// null check covers callbacks that arrive after onDestroy.
				mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

					@Override
					public void onBufferingUpdate(MediaPlayer mp, int percent) {
						isPlayedVideo = true;
						if (videoView != null) {
							progressImg.clearAnimation();
							progressImg.setVisibility(View.GONE);
						}
					}
				});

				// On a later prepare, such as after onResume, a video that has already played
				// hides the spinner at once instead of waiting for buffering.
				if (isPlayedVideo) {
					progressImg.clearAnimation();
					progressImg.setVisibility(View.GONE);
				}

			}

		});

		videoView.setOnStartListener(new MyVideoView.OnStartListener() {

			@Override
			public void onStart() {
				btnPlayer.setVisibility(View.GONE);
				// The report is a network call, so it runs off the UI thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (planId == 0) {
							// Report the watched video only once
							if (!played) {
								played = true;
								ServerAPI.getInstance(context).trainWatchVideo(
										trainId);
							}
						}
					}
				}).start();

			}

			@Override
			public void onPause() {
				currentPosition = videoView.getCurrentPosition();
			}
		});

		// Both requests run in parallel, and their results may arrive in either order.
		new TrainsDetail().execute();
		new PullComment().execute();

		horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				Intent intent = new Intent(context, VoiceDetailActivity.class);
				intent.putExtra("title", txt_title.getText().toString());
				intent.putExtra("audio", (Serializable) videoList.get(position));
				startActivity(intent);
			}
		});
	}

	@Override
	public void onPause() {
		videoView.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The check skips the first resume after creation; later, a saved position such as 42000
		// ms restarts the video, shows the spinner until buffering begins, and seeks back to that
		// point.
		if (!isFirstTime) {
			if (currentPosition > 0) {
				videoView.resume();
				progressImg.startAnimation(hyperspaceJumpAnimation);
				progressImg.setVisibility(View.VISIBLE);
				videoView.seekTo(currentPosition);
			}
		}
	}

	@OnClick(R.id.btnBack)
	private void goBack(View view) {
		finish();
	}

	@OnClick(R.id.btnPlayer)
	private void btnPlayer(View view) {
		// The spinner stays up until the buffering callback hides it, and clearing the background
		// removes the poster image that setData placed on the video view.
		videoView.start();
		progressImg.setVisibility(View.VISIBLE);
		progressImg.startAnimation(hyperspaceJumpAnimation);
		videoView.setBackground(null);
	}

	@OnClick(R.id.btnExercise)
	private void btnExercise(View view) {

		startActivity(ExerciseActivity.getIntent(this, planId, trainId,
				hasExerciseModel, 0, false, 0));
	}

	@OnClick(R.id.btnPublish)
	private void btnPublish(View view) {
		// A blank comment only shows a toast and sends nothing.
		final String content = edit_comment.getText().toString().trim();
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
					String json = ServerAPI.getInstance(context).trainComment(
							trainId, content);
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
					// The dialog opened in onPreExecute is closed on every outcome; on success the
					// input is cleared and the returned comment is put at the top of the list.
					ProgressBox.disMiss();
					if (null != result && !result.isNetProblem()) {
						if (result.isFailure()) {
							ToastBox.show(context, result.getMsg());
						} else if (result.isSuccess()) {
							ToastBox.show(context, "评论成功");
							edit_comment.setText("");
							Dynamic dynamic = new Gson().fromJson(result.getData("data"), Dynamic.class);
							list.addFirst(dynamic);
							adapter.notifyDataSetChanged();
						}
					} else {
						ToastBox.show(context, R.string.net_problem);
					}
				}
			}.execute();
		}

	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	private int dip2px(float dpValue) {
		// The 0.5 rounds positive values to the nearest pixel: at density 3.0, 16.2 dp gives 48.6
		// + 0.5 = 49.1, which becomes 49 px.
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	class PullComment extends AsyncTask<Void, Void, ResponseBean<String>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only when no load is flagged does it set the flag and, on the first load only, show
			// error type 2.
			if (isRefresh) {
			} else {
				isRefresh = true;
				if (isFirstTime) {
					mErrorLayout.setErrorType(2);
				}
			}
		}

		@Override
		protected ResponseBean<String> doInBackground(Void... params) {
			String json = ServerAPI.getInstance(context).trainCommentlist(trainId, nextId);
			ResponseBean<String> bean = null;
			// A blank response yields null, which onPostExecute handles as a network problem.
			if (!StringUtils.isBlankOrNull(json)) {
				try {
					bean = new ResponseBean<String>(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return bean;
		}

		@Override
		protected void onPostExecute(final ResponseBean<String> result) {
			super.onPostExecute(result);
			isRefresh = false;
			// Both the refresh and load-more indicators are stopped, whichever of them started
			// this request.
			listView.stopRefresh();
			listView.stopLoadMore();
			listView.setRefreshTime(StringUtils.dateFormat(new Date(),
					"yyyy-MM-dd HH:mm"));
			if (result != null && !result.isNetProblem()) {
				// A failure changes the error layout only before any page has loaded; later
				// failures leave the list as it is.
				if (result.isFailure()) {
					if (isFirstTime) {
						mErrorLayout.setErrorType(5);
					}
				} else {
					// Any response that is not a failure ends the first-load state, even one that
					// is not isSuccess.
					isFirstTime = false;
					mErrorLayout.setErrorType(4);
					if (result != null && result.isSuccess()) {
						// A request for the first page replaces the loaded comments
						if (nextId == 0) {
							list.clear();
						}
						nextId = result.optInt("nextId");
						int pageSize = result.optInt("pageSize");
						Gson gson = new Gson();
						List<Dynamic> tempList = gson.fromJson(result.optString("list"),
								new TypeToken<List<Dynamic>>() {
								}.getType());
						// For example, with a pageSize of 10 and 7 items returned, no further
						// pages are requested.
						if (tempList.size() < pageSize) {
							hasMore = false;
							listView.setOverInfo("已经全部加载");
						}
						list.addAll(tempList);
						adapter.notifyDataSetChanged();
					}
				}
			} else {
				if (isFirstTime) {
					mErrorLayout.setErrorType(1);
				}
			}
		}
	}

	private void setData(CourseDetail courseDetail) {

		this.courseDetail = courseDetail;
		hasExerciseModel = courseDetail.getHasExerciseModel();
		List<Visitor> visitors = courseDetail.getVisitors();
		txt_desc.setText(courseDetail.getDescs());
		txt_userNum
				.setText(new StringBuilder(String.valueOf(courseDetail.getVisitorNum())).append("人打卡").toString());
		// The videos are appended to videoList rather than replacing it.
		videoList.addAll(courseDetail.getVideos());

		videoEgAdapter.notifyDataSetChanged();

		// The example section is hidden when there are no videos and is not shown again.
		if (videoList.isEmpty()) {
			exampleLayout.setVisibility(View.GONE);
		}
		txt_title.setText(courseDetail.getTitle());

		// The course image is loaded into the video view as a poster; the URI is set without
		// starting playback, which waits for btnPlayer.
		new BitmapUtils(context).display(videoView, courseDetail.getImage());

		videoView.setVideoURI(Uri.parse(courseDetail.getVideo()));

		// Each visitor gets a 70 x 70 avatar with a 10 px left margin; these are raw pixels, not
		// dp.
		for (int i = 0; i < visitors.size(); i++) {
			final Visitor visitor = visitors.get(i);
			CircularImage imageView = new CircularImage(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(70, 70);
			lp.setMargins(10, 0, 0, 0);
			imageView.setLayoutParams(lp);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			bitmapUtils.display(imageView, visitor.getPhoto());
			userLayout.addView(imageView);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The visitor is wrapped in a Dynamic because UserHomeActivity.getIntent takes
					// one.
					Dynamic dynamic = new Dynamic();
					dynamic.setName(visitor.getName());
					dynamic.setPhoto(visitor.getPhoto());
					dynamic.setUserId(visitor.getUserId());
					startActivity(UserHomeActivity.getIntent(context, dynamic, 0));
				}
			});
		}
		courseDetail.getVideo();
	}

	/**
	 * hideTrain is not set here, so the exercise button remains visible for intents built this
	 * way.
	 */
	public static Intent getIntent(Context context, int planId, int trainId) {
		Intent intent = new Intent(context, PlanDetailActivity.class);
		intent.putExtra("planId", planId);
		intent.putExtra("trainId", trainId);
		return intent;
	}

	@Override
	protected void onDestroy() {
		videoView.destroyDrawingCache();
		// Setting videoView to null lets TrainsDetail and the buffering callback ignore results
		// that arrive after destruction.
		videoView = null;
		unregisterReceiver(mBroadCastReceiver);
		unregisterReceiver(dynamicBroadcastReceiver);
		super.onDestroy();
	}

	/**
	 * 接收刷新广播
	 */
	private BroadcastReceiver mBroadCastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra, or one that is not a Dynamic, is ignored; otherwise the new comment
			// is put at the top of the list.
			Serializable extra = intent.getSerializableExtra("dynamic");
			if (!(extra instanceof Dynamic)) {
				return;
			}
			list.addFirst((Dynamic) extra);
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * 动态评论收藏广播接收
	 */
	private BroadcastReceiver dynamicBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action == null) {
				return;
			}
			// position is the index that the item click sent to DynamicDetailActivity, and an
			// absent extra falls back to 0. For example, with starNum 5 and starFlag -1, isStar
			// becomes 0 and starNum becomes 4, while commentFlag is added to replyNum.
			int starFlag = intent.getIntExtra("starFlag", 0);
			int commentNum = intent.getIntExtra("commentFlag", 0);
			int position = intent.getIntExtra("position", 0);
			// The bounds check drops positions that no longer fit the list, for example after a
			// refresh has shrunk it.
			if (position >= 0 && position <= list.size() - 1
					&& list.get(position) != null) {
				if (action.equals("star_comment_action")) {
					if (starFlag == 1) {
						list.get(position).setIsStar(1);
					} else if (starFlag == -1) {
						list.get(position).setIsStar(0);
					}
					list.get(position).setStarNum(
							list.get(position).getStarNum() + starFlag);
					list.get(position).setReplyNum(
							list.get(position).getReplyNum() + commentNum);
					adapter.notifyDataSetChanged();
				}
			}
		}

	};

	public void registerBroadcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("refresh_comment");
		// 注册广播
		registerAppReceiver(mBroadCastReceiver, myIntentFilter);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("star_comment_action");
		registerAppReceiver(dynamicBroadcastReceiver, intentFilter);
	}

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// TIRAMISU is API 33; from there on, the receivers are registered as not exported, so
		// other apps cannot deliver these actions to them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	public void onRefresh() {
		// While a load is running, a pull only stops the indicator. Otherwise the cursor and
		// hasMore are reset, and the first page fetched clears the list.
		if (isRefresh) {
			listView.stopLoadMore();
		} else {
			nextId = 0;
			hasMore = true;
			new PullComment().execute();
		}
	}

	@Override
	public void onLoadMore() {
		if (isRefresh) {
			listView.stopLoadMore();
		} else {
			// Once the last page has been reached, no request is made and the end message is shown
			// instead; otherwise the next page is fetched from the current nextId.
			if (!hasMore) {
				listView.stopLoadMore();
				listView.setOverInfo("已经全部加载");
			} else {
				new PullComment().execute();
			}
		}
	}
}
