/*
 * Plays the audio track of one mindfulness course. The course detail is fetched by id in a
 * background task, and only a successful result calls setData. setData takes the player from
 * PlayerManager, loads the male voice track and wires the player callbacks. A worker thread then
 * signals a main-thread Handler once a second to refresh elapsed time and circular progress. The
 * flag field is shared state: it keeps that thread looping and stops setup after the screen is
 * gone. A popup switches between male and female tracks. A download service reports progress back
 * through a broadcast that is matched against the current URL.
 */
package com.miverex.mood.home.mindfulness;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.CourseDetail;
import com.miverex.mood.download.DownloadService;
import com.miverex.mood.utils.ActivityManager;
import com.miverex.mood.utils.FolderUtils;
import com.miverex.mood.utils.MD5Util;
import com.miverex.mood.utils.PlayerManager;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.CircleProgressView;
import com.miverex.mood.widget.ToastBox;
import com.miverex.mood.widget.audio.Player;

import java.io.File;
import java.util.Date;

import org.json.JSONException;

public class MindfulnessPlayActivity extends BaseActivity {
    @ViewInject(R.id.txt_name)
    private TextView txt_name;
    @ViewInject(R.id.progress)
    private CircleProgressView progressView;
    @ViewInject(R.id.txt_currentTime)
    private TextView txt_currentTime;
    @ViewInject(R.id.txt_timeLong)
    private TextView txt_timeLong;
    @ViewInject(R.id.btnPlay)
    private ImageView btnPlay;
    @ViewInject(R.id.btnDownload)
    private ImageView btnDownload;
    @ViewInject(R.id.btnExchange)
    private ImageView btnExchange;
    @ViewInject(R.id.seekBar)
    private SeekBar seekBar;
    @ViewInject(R.id.txt_download)
    private TextView txt_download;
    @ViewInject(R.id.btnBoy)
    private RadioButton btnBoy;
    @ViewInject(R.id.btnGirl)
    private RadioButton btnGirl;
    RadioGroup radioGroup;
    private Player player;
    /**
     * Keeps the polling thread running; cleared on track completion and in onDestroy, and read by
     * onPostExecute to skip setup after destruction.
     */
    boolean flag = true;
    private Handler handler;
    private PopupWindow popupWindow;
    /**
     * isPause tracks the play/pause toggle, while reStart marks a track reloaded by btnStop that
     * onPrepared must not auto-start.
     */
    private boolean isPause = false;
    private boolean reStart = false;
    /**
     * Track length in milliseconds; stays 0 until onPrepared, and the Handler skips updates while
     * it is 0 to avoid dividing by zero.
     */
    int duration = 0;
    private CourseDetail courseDetail;
    private Context context;
    private AudioManager audioManager;
    private int maxVolume;
    private int currentVolume;
    /**
     * URL last passed to play, even when a local copy is used; compared by the voice buttons, sent
     * to the download service and hashed to match progress broadcasts.
     */
    private String currentUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mindfulness_play);
        ViewUtils.inject(this);
        context = this;
        ActivityManager.getInstance().addActivity(this);
        // initView only starts the fetch, so player and courseDetail stay null until it succeeds;
        // the click handlers therefore check for null.
        initView();
        initPopupWindow();
        // Registered for the whole life of the screen and unregistered in onDestroy.
        registBroadcastReceiver();
    }

    @OnClick(R.id.header_back_btn)
    private void goBack(View view) {
        finish();
    }

    private void initPopupWindow() {
        View myView = LayoutInflater.from(this).inflate(
                R.layout.pop_exchange_video_bg, null);
        // The voice radio buttons live in the popup layout, so their annotated fields are filled
        // from myView here, before listeners are attached below.
        ViewUtils.inject(this, myView);
        radioGroup = (RadioGroup) myView.findViewById(R.id.radioGroup);
        // Male is checked by default to match setData, which first plays getVideo.
        radioGroup.check(R.id.btnBoy);
        popupWindow = new PopupWindow(myView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0x0000);
        // 设置弹出窗体的背景
        popupWindow.setBackgroundDrawable(dw);
        btnBoy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because && binds tighter than ||, this returns when no detail is loaded, or when
                // a non-blank currentUrl already equals the male URL, so the same track is not
                // reloaded.
                if(courseDetail == null || !StringUtils.isBlankOrNull(currentUrl) && currentUrl.equals(courseDetail.getVideo())){
                    return;
                }
                if(StringUtils.isBlankOrNull(courseDetail.getVideo())){
                    ToastBox.show(context,"无男生版音频");
                }else{
                    play(courseDetail.getVideo());
                    popupWindow.dismiss();
                }
            }
        });
        btnGirl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(courseDetail == null || !StringUtils.isBlankOrNull(currentUrl) && currentUrl.equals(courseDetail.getFemaleVideo())){
                    return;
                }
                if(StringUtils.isBlankOrNull(courseDetail.getFemaleVideo())){
                    ToastBox.show(context,"无女生版音频");
                    // Reverts the selection so the group matches the track still playing, which
                    // btnStop reads to decide what to reload.
                    btnBoy.setChecked(true);
                }else{
                    play(courseDetail.getFemaleVideo());
                    popupWindow.dismiss();
                }
            }
        });
    }

    private void initView() {
        // Falls back to 0 when the extra is absent; getIntent below is the builder that sets it.
        int trainId = getIntent().getIntExtra("trainId", 0);
        new TrainsDetail(trainId).execute();
    }

    /**
     * Runs on the main thread from onPostExecute, so the Handler created here is bound to the main
     * looper.
     */
    private void setData() {
        txt_name.setText(courseDetail.getTitle());
        voicelisner();
        player = PlayerManager.getInstatnce().getPlayer();
        play(courseDetail.getVideo());

        // Stays visible until onPrepared or onError dismisses it.
        ProgressBox.show(this, "正在加载音频，请稍后...");
        player.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                ProgressBox.disMiss();
                progressView.setMaxProgress(100);
                // Rounds milliseconds to whole minutes: 150000 ms gives 2.5, shown as 3; 89000 ms
                // gives 1.48, shown as 1.
                txt_timeLong.setText(Math.round(mp.getDuration() / 60000.0) + "分钟");
                duration = mp.getDuration();
                // After btnStop reloads the track, it is prepared but left stopped until the play
                // button is pressed.
                if (!reStart) {
                    mp.start();
                }
            }
        });
        player.mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                ProgressBox.disMiss();
                ToastBox.show(context, "音频文件不存在");
                // Returning false makes MediaPlayer call the completion listener next, which the
                // zero-position check there then ignores.
                return false;
            }
        });
        player.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // A position of 0 means nothing played, as after an error, so the finish page is
                // not opened.
                if (mp.getCurrentPosition() == 0)
                    return;
                synchronized (MindfulnessPlayActivity.class) {
                    if (!player.mediaPlayer.isPlaying()) {
                        // Stops the polling thread before leaving, then opens the finish page with
                        // the track duration and closes this screen.
                        flag = false;
                        // 跳转到完成页面
                        Intent intent = MindfulnessPlayFinishActivity.getIntent(context, courseDetail, mp.getDuration());
                        startActivity(intent);
                        finish();
                        player.pause();
                    }
                }
            }
        });

        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (player == null || player.mediaPlayer == null || duration == 0) {
                    return false;
                }
                Date d = new Date(player.mediaPlayer.getCurrentPosition());
                txt_currentTime.setText(StringUtils.dateFormat(d, "mm:ss"));
                // Multiplies before the integer division to keep precision: position 30000 with
                // duration 120000 gives 3000000 / 120000 = 25 percent.
                progressView.setProgress(player.mediaPlayer.getCurrentPosition() * 100 / duration);
                return false;
            }
        });
        // Sends one empty message per second until flag is cleared; all view work happens in the
        // Handler on the main thread.
        new Thread(new Runnable() {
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
        }).start();
    }

    @OnClick(R.id.btnDownload)
    private void btnDownload(View view) {
        // Nothing is downloadable before a track has been chosen.
        if (StringUtils.isBlankOrNull(currentUrl)) {
            return;
        }
        Intent intent = new Intent(this, DownloadService.class);
        intent.putExtra("url", currentUrl);
        startService(intent);
        // Swaps the button for the percentage label that the progress receiver fills in.
        btnDownload.setVisibility(View.GONE);
        txt_download.setVisibility(View.VISIBLE);
    }

    /**
     * Maps the seek bar directly onto music stream volume, 0 to the stream maximum, and resets the
     * volume to half on entry; a maximum of 15 gives 7 by integer division.
     */
    private void voicelisner() {
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(audioManager.STREAM_MUSIC);
        seekBar.setMax(maxVolume);
        currentVolume = audioManager.getStreamVolume(audioManager.STREAM_MUSIC);
        seekBar.setProgress(maxVolume / 2);
        audioManager.setStreamVolume(audioManager.STREAM_MUSIC, maxVolume / 2, 0);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                audioManager.setStreamVolume(audioManager.STREAM_MUSIC, progress, 0);
                currentVolume = audioManager.getStreamVolume(audioManager.STREAM_MUSIC);
                // Writes back the volume the system actually applied, so the bar shows the real
                // level.
                seekBar.setProgress(currentVolume);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Stops by reloading the selected voice's track from the start instead of halting the player;
     * it acts only when playback position is past 0.
     */
    @OnClick(R.id.btnStop)
    private void btnStop(View view) {
        if (player == null) {
            return;
        }
        if (player.mediaPlayer.getCurrentPosition() != 0) {
            if (radioGroup.getCheckedRadioButtonId() == R.id.btnBoy) {
                if (StringUtils.isBlankOrNull(courseDetail.getVideo())) {
                    ToastBox.show(context, "无男生版音频");
                    return;
                } else {
                    play(courseDetail.getVideo());
                }
            } else {
                if (StringUtils.isBlankOrNull(courseDetail.getFemaleVideo())) {
                    ToastBox.show(context, "无女生版音频");
                    return;
                } else {
                    play(courseDetail.getFemaleVideo());
                }
            }
            // With reStart set, onPrepared does not start the reloaded track and the next play
            // press starts it.
            isPause = true;
            btnPlay.setImageResource(R.drawable.ic_audio_play);
            reStart = true;
        }
    }

    /**
     * Prefers a downloaded copy of the URL; with one, both download controls are hidden, otherwise
     * the URL is streamed and the download button is shown.
     */
    private void play(String url) {
        currentUrl = url;
        File file=FolderUtils.existDownLoadFile(this,url);
        if(file.exists()){
            player.setDataResourse(file.getAbsolutePath());
            btnDownload.setVisibility(View.GONE);
            txt_download.setVisibility(View.GONE);
            return;
        }
        player.setDataResourse(url);
        btnDownload.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.btnPlay)
    private void btnPlay(View view) {
        if (player == null) {
            return;
        }
        // A track reloaded by btnStop is started here instead of being toggled.
        if (reStart) {
            player.start();
            isPause = false;
            btnPlay.setImageResource(R.drawable.ic_audio_pause);
            reStart = false;
            return;
        }
        // Position 0 means playback has not begun, so presses are ignored until the track starts.
        if (player.mediaPlayer.getCurrentPosition() == 0)
            return;
        if (isPause) {
            player.play();
            isPause = false;
            btnPlay.setImageResource(R.drawable.ic_audio_pause);
        } else {
            player.pause();
            isPause = true;
            btnPlay.setImageResource(R.drawable.ic_audio_play);
        }
    }

    @OnClick(R.id.btnExchange)
    private void btnExchange(View view) {
        popupWindow.showAsDropDown(btnExchange);
    }


    /**
     * Fetches course detail for trainId off the main thread; a JSONException leaves the result
     * null, which onPostExecute handles as a network problem.
     */
    class TrainsDetail extends AsyncTask<Void, Void, ResponseBean<String>> {
        private int trainId;

        public TrainsDetail(int trainId) {
            this.trainId = trainId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressBox.show(context, "正在获取信息，请稍后...");
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String result = ServerAPI.getInstance(context).v4_trainDetail(trainId);
            ResponseBean<String> responseBean = null;
            try {
                responseBean = new ResponseBean<String>(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return responseBean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> stringResponseBean) {
            super.onPostExecute(stringResponseBean);
            ProgressBox.disMiss();
            // flag is cleared in onDestroy, so a screen already gone is not set up.
            if (!flag) {
                return;
            }
            // A missing or network-failed response closes the screen, while a server failure only
            // shows its message and leaves the screen open.
            if (stringResponseBean == null || stringResponseBean.isNetProblem()) {
                ToastBox.show(context, R.string.net_problem);
                finish();
                return;
            }
            if (stringResponseBean.isFailure()) {
                ToastBox.show(context, stringResponseBean.getMsg());
                return;
            }
            if (stringResponseBean.isSuccess()) {
                Gson gson = new Gson();
                // The "train" field carries the course JSON; setData needs courseDetail set first.
                courseDetail = gson.fromJson(stringResponseBean.optString("train"), CourseDetail.class);
                setData();
            }
        }
    }

    /**
     * Builds the launch intent with the trainId extra that initView reads.
     */
    public static Intent getIntent(Context context, int trainId) {
        Intent intent = new Intent(context, MindfulnessPlayActivity.class);
        intent.putExtra("trainId", trainId);
        return intent;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the polling loop and makes a pending onPostExecute return early.
        flag = false;
        if (player != null) {
            player.pause();
            // Detaches this screen's callbacks so the player no longer reports back to a destroyed
            // activity.
            player.mediaPlayer.setOnCompletionListener(null);
            player.mediaPlayer.setOnPreparedListener(null);
            player.mediaPlayer.setOnErrorListener(null);
        }
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * The service reports progress for a URL by its MD5, so only broadcasts matching the current
     * track update the views; at 100 the finished icon replaces the label and its click listener
     * is removed.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            long progress = data.getLongExtra("progress", 0);
            String md5code = data.getStringExtra("md5code");
            if (md5code.equals(MD5Util.MD5(currentUrl))) {
                txt_download.setVisibility(View.VISIBLE);
                btnDownload.setVisibility(View.GONE);
                txt_download.setText(progress + "%");
                if (progress == 100) {
                    txt_download.setVisibility(View.GONE);
                    btnDownload.setVisibility(View.VISIBLE);
                    btnDownload.setImageResource(R.drawable.ic_down_finish);
                    btnDownload.setOnClickListener(null);
                }
            }
        }
    };

    /**
     * Listens for the download progress action; this registration pairs with the unregister in
     * onDestroy.
     */
    private void registBroadcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.miverex.mood.home.mindfulness.download_progress");
        //注册广播
        registerReceiver(broadcastReceiver, myIntentFilter);
    }
}
