/*
 * Plays one course's audio through the Player obtained from PlayerManager and shows its cover,
 * title, progress and a paged list of comments (Dynamic) for that course. onCreate injects views,
 * and initView reads the intent extras, sets up the list and player listeners, and then calls
 * initCourseData. initCourseData refreshes the prev/next icons, fetches the course detail
 * (PullCampCourse, which ends in setCoureData loading and auto-starting the audio) and reloads
 * page one of the comments (PullCommentData). A background thread posts a message every second
 * while flag is true, and the handler moves the seek bar and time label. Prev/next change courseId
 * and rerun initCourseData, and a "refresh_dynamic_list" broadcast puts a newly received Dynamic
 * at the top of the list.
 */
package com.miverex.mood.home.audiocourse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.miverex.mood.AppContext;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.Course;
import com.miverex.mood.bean.Dynamic;
import com.miverex.mood.dynamic.AudioCommentPublishActivity;
import com.miverex.mood.dynamic.DynamicAdapter;
import com.miverex.mood.dynamic.DynamicDetailActivity;
import com.miverex.mood.utils.PlayerManager;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.EmptyLayout;
import com.miverex.mood.widget.ToastBox;
import com.miverex.mood.widget.audio.Player;
import com.miverex.xlistview.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AudioPlayActivity extends BaseActivity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {

	@ViewInject(R.id.emptyLayout)
	private EmptyLayout emptyLayout;
	@ViewInject(R.id.listView)
	private XListView listView;

	@ViewInject(R.id.imageMain)
	private ImageView imageMain;
	@ViewInject(R.id.txt_title)
	private TextView txt_title;
	@ViewInject(R.id.seekBar)
	private SeekBar seekBar;
	@ViewInject(R.id.txt_playTime)
	private TextView txt_playTime;
	@ViewInject(R.id.txt_totalTime)
	private TextView txt_totalTime;
	@ViewInject(R.id.btnPlay)
	private CheckBox btnPlay;

	@ViewInject(R.id.btnPre)
	private ImageView btnPre;
	@ViewInject(R.id.btnNext)
	private ImageView btnNext;

	/**
	 * Id of the course being played; prev/next overwrite it, and the comment and detail tasks read
	 * it.
	 */
	int courseId = 0;
	ArrayList<Course> coureList;
	private Player player;
	private Handler handler;
	private int duration;
	/**
	 * Keeps the progress thread looping; setting it false ends the loop after at most one more
	 * second.
	 */
	private boolean flag = true;
	private Thread progressThread;
	private DynamicAdapter dynamicAdapter;
	private List<Dynamic> list = new ArrayList<>();

	/**
	 * Paging cursor returned by the server; 0 means the next fetch is page one and clears the list
	 * first.
	 */
	long nextId = 0;
	private int pageSize = 20;
	private boolean hasMore = true;
	/**
	 * True while a PullCommentData task is in flight, so at most one runs at a time.
	 */
	private boolean isRefresh = false;
	private String trainingCampName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_play);
		x.view().inject(this);
		initView();
		registBroadCastReceiver();
	}

	private void initView() {
		courseId = getIntent().getIntExtra("courseId", 0);
		trainingCampName = getIntent().getStringExtra("trainingCampName");
		coureList = (ArrayList<Course>) getIntent().getSerializableExtra(
				"courseList");

		// Everything above the comment list (cover, controls, seek bar) lives in this header, so
		// it is injected into the same fields before being added.
		View header = LayoutInflater.from(context).inflate(
				R.layout.audio_play_dynamic_listview_header, null);
		x.view().inject(this, header);
		listView.addHeaderView(header);
		dynamicAdapter = new DynamicAdapter(context, list, true, false, 1);
		listView.setAdapter(dynamicAdapter);
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setHeaderDividersEnabled(false);
		listView.setOnItemClickListener(this);
		dynamicAdapter.registerBroadcastReceiver();

		player = PlayerManager.getInstatnce().getPlayer();

		btnPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				play();
			}
		});

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Seek bar units are milliseconds (max is set to the prepared duration). For
				// example, with duration 180000, dropping the thumb at 60000 while paused resumes
				// playback and seeks to 60000, and dropping it at 180000 pauses and unchecks the
				// play button. Before preparation duration is 0, so any position takes the pause
				// branch.
				if (!player.isPlaying()
						&& seekBar.getProgress() < AudioPlayActivity.this.duration) {
					player.start();
					btnPlay.setChecked(true);
				} else if (seekBar.getProgress() >= AudioPlayActivity.this.duration) {
					btnPlay.setChecked(false);
					player.pause();
				}
				player.mediaPlayer.seekTo(seekBar.getProgress());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {
			}
		});

		player.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				// Completion reported at position 0 is ignored, and the publish screen opens only
				// if playback has really stopped; flag is cleared so the progress thread exits.
				if (mediaPlayer.getCurrentPosition() != 0) {
                    synchronized(AudioPlayActivity.class) {
                        if (!player.mediaPlayer.isPlaying()) {
                            flag = false;
                            player.pause();
                            btnPlay.setChecked(false);
                            Intent intent = AudioCommentPublishActivity.getIntent(context,
                                    courseId, trainingCampName);
                            startActivity(intent);
                        }
                    }
                }
			}
		});


		initCourseData();
	}

	public static Intent getIntent(Context context, int courseId,
			ArrayList<Course> courseList, String trainingCampName) {
		Intent intent = new Intent(context, AudioPlayActivity.class);
		intent.putExtra("courseId", courseId);
		intent.putExtra("courseList", courseList);
		intent.putExtra("trainingCampName", trainingCampName);
		return intent;
	}

	/** Starts the thread that asks the handler to refresh the progress once a second while flag is set. */
	private void startProgressThread() {
		progressThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (flag) {
					handler.sendMessage(new Message());
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		progressThread.start();
	}

	/**
	 * The checkbox state has already flipped when this runs, so checked means the user asked to
	 * play. The progress thread is restarted only if completion had stopped it.
	 */
	private void play() {
		if (btnPlay.isChecked()) {
			if (!flag) {
				flag = true;
				startProgressThread();
			}

			player.start();
		} else {
			player.pause();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only Dynamic rows open the detail screen; the header and load-more rows fail this check.
		if (parent.getAdapter().getItem(position) instanceof Dynamic) {
			Dynamic dynamic = (Dynamic) parent.getAdapter().getItem(position);
			Intent intent = DynamicDetailActivity.getIntent(context, dynamic,
					position - 3);
			startActivity(intent);
		}
	}

	/**
	 * Must run before the progress thread starts, because that thread sends to the handler created
	 * here. Replaces the prepared, error and handler callbacks each time a course is loaded.
	 */
	private void setCoureData(Course course) {
		ImageOptions.Builder builder = new ImageOptions.Builder();
		builder.setConfig(Bitmap.Config.ARGB_8888);
		x.image().bind(imageMain, course.getImgUrl(), builder.build());

		txt_title.setText(course.getTitle());
		txt_playTime.setText("00:00");
		// Temporary text from the course data; onPrepared overwrites it with the measured
		// duration.
		txt_totalTime.setText(course.getVideoTime());

		Log.e("URL", course.getVideo());
		player.setDataResourse(course.getVideo());

		ProgressBox.show(context, "正在加载音频，请稍后...");
		player.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				ProgressBox.disMiss();
				// duration gates the handler (0 means not prepared yet) and bounds the seek bar,
				// so it is set before playback starts.
				AudioPlayActivity.this.duration = mediaPlayer.getDuration();
				seekBar.setMax(duration);
				txt_totalTime.setText(StringUtils.dateFormat(new Date(
						duration), "mm:ss"));
				player.start();
				btnPlay.setChecked(true);
			}
		});

		player.mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
				ProgressBox.disMiss();
				ToastBox.show(context, "音频文件不存在");
				// Returning false lets MediaPlayer also report completion, which reaches the
				// completion listener above.
				return false;
			}
		});

		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message message) {
				if (player != null && player.mediaPlayer != null
						&& duration != 0) {
					Date date = new Date(player.mediaPlayer.getCurrentPosition());
					txt_playTime.setText(StringUtils.dateFormat(date, "mm:ss"));
					seekBar.setProgress(player.mediaPlayer.getCurrentPosition());
				}
				return false;
			}
		});

		// Reuses a running progress thread rather than starting a second one when switching
		// courses.
		flag = true;
		if (progressThread == null || !progressThread.isAlive()) {
			startProgressThread();
		}

		// 课程详情学习了加一
		new Thread(new Runnable() {
			@Override
			public void run() {
				ServerAPI.getInstance(context).trainingCampFinishRecord(
                        courseId);
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the progress thread and removes the listeners this activity put on the player's
		// MediaPlayer, so later player events no longer call into a destroyed screen.
		flag = false;
		player.pause();
		player.mediaPlayer.setOnCompletionListener(null);
		player.mediaPlayer.setOnPreparedListener(null);
		player.mediaPlayer.setOnErrorListener(null);
		unregisterReceiver(mBroadCastReceiver);
	}

	@Event(R.id.title_up_img)
	private void goBack(View view) {
		finish();
	}

	/* 下拉刷新正在执行更新任务 */
	class PullCommentData extends
			AsyncTask<Void, Void, ResponseBean<String>> {
		/**
		 * Captures the course at creation so a reply for an earlier course can be told apart after
		 * prev/next.
		 */
		private final int taskCourseId = courseId;

		@Override
		protected ResponseBean<String> doInBackground(Void... voids) {
			String response = ServerAPI.getInstance(AppContext.context())
					.trainingCampTweetList(taskCourseId, 2, nextId);
			ResponseBean<String> responseBean = null;
			try {
				responseBean = new ResponseBean<>(response);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return responseBean;
		}

		@Override
		protected void onPostExecute(ResponseBean<String> responseBean) {
			super.onPostExecute(responseBean);
			isRefresh = false;
			listView.stopRefresh();
			listView.stopLoadMore();
			listView.setRefreshTime(StringUtils.dateFormat(new Date(),
					"yyyy-MM-dd HH:mm"));

			// If the user switched course while this request was running, the result is dropped
			// and page one is fetched for the new course; isRefresh was cleared above so onRefresh
			// is not blocked.
			if (taskCourseId != courseId) {
				onRefresh();
				return;
			}

			if (nextId == 0) {
				list.clear();
				dynamicAdapter.notifyDataSetChanged();
			}

			if (responseBean != null && responseBean.isSuccess()) {
				try {
					nextId = responseBean.optLong("nextId");
					List<Dynamic> tempList = JSON.parseArray(
							new JSONObject(responseBean.toString())
									.optString("list"), Dynamic.class);
					// A short page ends paging: with pageSize 20, a reply of 20 items keeps
					// hasMore true, while 7 items sets it false.
					if (tempList.size() < pageSize)
						hasMore = false;
					list.addAll(tempList);
					dynamicAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onRefresh() {
		// When a course switch calls this while a fetch is still running, it returns here; the
		// running task then sees the changed courseId and restarts the load.
		if (isRefresh) {
			listView.stopLoadMore();
			return;
		}
		nextId = 0;
		hasMore = true;
		isRefresh = true;
		new PullCommentData().execute();
	}

	/* 上拉刷新正在执行更新任务 */
	@Override
	public void onLoadMore() {
		if (isRefresh) {
			listView.stopLoadMore();
			return;
		}
		if (!hasMore) {
			listView.stopLoadMore();
			listView.setOverInfo("已经全部加载");
			return;
		}
		isRefresh = true;
		new PullCommentData().execute();
	}

	/**
	 * Called at startup and after every prev/next change; the detail fetch and the comment reload
	 * run in parallel.
	 */
	private void initCourseData() {
        checkPreAndNext(courseId);

		new PullCampCourse().execute();
		onRefresh();
	}

	@Event(R.id.btnPre)
	private void btnPre(View view) {
		Course course = checkHasPre(courseId);
		if (course != null) {
			courseId = course.getId();
			initCourseData();
		}
	}

	@Event(R.id.btnNext)
	private void btnNext(View view) {
		Course course = checkHasNext(courseId);
		if (course != null) {
			courseId = course.getId();
			initCourseData();
		}
	}

	private class PullCampCourse extends
			AsyncTask<Void, Void, ResponseBean<String>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Detail fetch reads courseId when it runs, so it follows the latest prev/next choice.
			emptyLayout.setErrorType(2);
		}

		@Override
		protected ResponseBean<String> doInBackground(Void... params) {
			String response = ServerAPI.getInstance(context)
					.trainingCampCourseDetail(courseId);
			ResponseBean<String> responseBean = null;
			try {
				responseBean = new ResponseBean<>(response);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return responseBean;
		}

		@Override
		protected void onPostExecute(ResponseBean<String> result) {
			super.onPostExecute(result);
			if (result == null || result.isNetProblem()) {
				emptyLayout.setErrorType(1);
				return;
			}
			if (result.isFailure()) {
				emptyLayout.setErrorType(5);
				emptyLayout.setErrorMessage(result.getMsg());
				return;
			}
			emptyLayout.setErrorType(4);
			if (result.isSuccess()) {
				try {
					Course course = JSON.parseObject((new JSONObject(result
							.toString()).optString("data")), Course.class);
					setCoureData(course);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Linear search by id; returns null when the id is first in the list or not present.
	 */
	private Course checkHasPre(int courseId) {
		Course result = null;
		for (int i = 0; i < coureList.size(); i++) {
			if (coureList.get(i).getId() == courseId) {
				if (i > 0) {
					result = coureList.get(i - 1);
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Returns null when the id is last in the list or not present.
	 */
	private Course checkHasNext(int courseId) {
		Course course = null;
		for (int i = 0; i < coureList.size(); i++) {
			if (coureList.get(i).getId() == courseId) {
				if (i < coureList.size() - 1) {
					course = coureList.get(i + 1);
					break;
				}
			}
		}
		return course;
	}

	private void checkPreAndNext(int courseId) {
		Course course = checkHasPre(courseId);
		if (course == null) {
			btnPre.setImageResource(R.drawable.icon_audio_pre_jump_unable);
		} else {
			btnPre.setImageResource(R.drawable.icon_audio_pre_jump_normal);
		}

		course = checkHasNext(courseId);
		if (course == null) {
			btnNext.setImageResource(R.drawable.icon_audio_next_jump_unable);
		} else {
			btnNext.setImageResource(R.drawable.icon_audio_next_jump_normal);
		}
	}

	@Event(R.id.btnEdit)
	private void btnEdit(View view) {
		Intent audioCommentPublishIntent = AudioCommentPublishActivity
				.getIntent(context, courseId, trainingCampName);
		startActivity(audioCommentPublishIntent);
	}

	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	BroadcastReceiver mBroadCastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Dynamic dynamic = (Dynamic) intent.getSerializableExtra("dynamic");
			list.add(0, dynamic);
			dynamicAdapter.notifyDataSetChanged();
		}
	};

	private void registBroadCastReceiver() {
		IntentFilter filter = new IntentFilter("refresh_dynamic_list");
		registerReceiver(mBroadCastReceiver, filter);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ProgressBox.disMiss();
		finish();
	}
}
