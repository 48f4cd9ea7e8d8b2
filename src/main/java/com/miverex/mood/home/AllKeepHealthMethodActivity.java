/*
 * Screen with three groups of health methods fetched in one request: training camps, reading
 * parties and audio classes, each shown with a count of people who joined. onCreate injects the
 * views, and initView starts PullData. When the reply succeeds, onPostExecute parses the three
 * arrays with fastjson, passes them to setData, then fills the three count labels. setData appends
 * each group to its backing list, builds an adapter for that list and attaches a
 * GridOnItemClickListener that holds the same list and a section title. A tap is routed by the
 * item's type: 5 opens the audio course screen, and any other type opens the camp detail screen.
 */
package com.miverex.mood.home;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.TrainingCamp;
import com.miverex.mood.home.adapter.AllKeepHealthMethodAdapter;
import com.miverex.mood.home.audiocourse.AudioCourseMainNewActivity;
import com.miverex.mood.home.mindfulness.TrainCampDetailActivity;
import com.miverex.mood.widget.EmptyLayout;
import com.miverex.mood.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 全部健康方法
 */
public class AllKeepHealthMethodActivity extends BaseActivity {

    @ViewInject(R.id.txt_title)
    private TextView txt_title;

    @ViewInject(R.id.txt_normalCount)
    private TextView txt_normalCount;

    @ViewInject(R.id.txt_readingPartyCount)
    private TextView txt_readingPartyCount;

    @ViewInject(R.id.txt_audioClassCount)
    private TextView txt_audioClassCount;
    @ViewInject(R.id.scrollView)
    private ScrollView scrollView;
    @ViewInject(R.id.emptyLayout)
    private EmptyLayout emptyLayout;


    @ViewInject(R.id.trainListView)
    private MyListView trainListView;
    @ViewInject(R.id.readBookListView)
    private MyListView readBookListView;
    @ViewInject(R.id.videoListView)
    private MyListView videoListView;

    /**
     * Each list is shared by its adapter and its click listener, so a clicked position indexes the
     * item that is on screen.
     */
    private List<TrainingCamp> trainList = new ArrayList<>(); //训练营
    private List<TrainingCamp> readBookList = new ArrayList<>(); //读书会
    private List<TrainingCamp> videoList = new ArrayList<>(); //音频课
    private AllKeepHealthMethodAdapter trainAdapter; //训练营
    private AllKeepHealthMethodAdapter readBookAdapter; //读书会
    private AllKeepHealthMethodAdapter videoAdapter; //音频课


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_keep_health_method);
        ViewUtils.inject(this);
        initView();
    }

    @OnClick(R.id.ll_back)
    private void goBack(View v) {
        finish();
    }

    private void initView() {
        txt_title.setText("健心方法");
        // Keeps the lists from taking focus, so a list inside the ScrollView does not pull the
        // scroll position to itself when it lays out.
        trainListView.setFocusable(false); //列表不获取焦点
        readBookListView.setFocusable(false);
        videoListView.setFocusable(false);
        // Posted so the scroll runs after the pending layout pass, leaving the page at its top.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });

        new PullData().execute();
    }

    private class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Code 2 is shown on the UI thread while the request runs.
            emptyLayout.setErrorType(2);
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... voids) {
            // One blocking call returns all three groups and their counts.
            String result = ServerAPI.getInstance(context).trainingCampAllList();
            ResponseBean<String> responseBean = null;
            try {
                // A parse failure leaves the result null, which the UI-thread branch treats like a
                // network problem.
                responseBean = new ResponseBean<String>(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return responseBean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);
            // Unlike a strict success check, every non-null reply that is neither a network
            // problem nor a failure gets code 4; only isSuccess replies load data.
            if (null == result || result.isNetProblem()) {
                emptyLayout.setErrorType(1);
            } else if (result.isFailure()) {
                emptyLayout.setErrorType(5);
            } else {
                emptyLayout.setErrorType(4);
                if (result.isSuccess()) {
                    // Each key yields its raw JSON array text; the audio list is read from
                    // "audioClassExList", while its count comes from "audioClassCount".
                    List<TrainingCamp> normalList = JSON.parseArray(result.optString("normalList"), TrainingCamp.class);
                    List<TrainingCamp> readingPartyList = JSON.parseArray(result.optString("readingPartyList"), TrainingCamp.class);
                    List<TrainingCamp> audioClassList = JSON.parseArray(result.optString("audioClassExList"), TrainingCamp.class);
                    // Runs before the counts are read, so the lists fill even if a count cannot be
                    // read.
                    setData(normalList, readingPartyList, audioClassList);
                    try {
                        // All three counts are read before any label is set, so if one key is
                        // missing or not numeric, none of the labels change.
                        int normalCount = result.getInt("normalCount");
                        int readingPartyCount = result.getInt("readingPartyCount");
                        int audioClassCount = result.getInt("audioClassCount");
                        // For example, a normalCount of 12 shows as "（已有12人参加)".
                        txt_normalCount.setText("（已有" + normalCount + "人参加)");
                        txt_readingPartyCount.setText("（已有" + readingPartyCount + "人参加)");
                        txt_audioClassCount.setText("（已有" + audioClassCount + "人参加)");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Appends each group to its field list and creates the adapters only here, so the list views
     * have no adapter until data arrives.
     */
    private void setData(List<TrainingCamp> normalList, List<TrainingCamp> readingPartyList, List<TrainingCamp> audioClassList) {
        trainList.addAll(normalList);
        trainAdapter = new AllKeepHealthMethodAdapter(this, trainList);
        trainListView.setAdapter(trainAdapter);
        // The listener gets the same list object as the adapter, along with the title passed on to
        // the detail screen.
        trainListView.setOnItemClickListener(new GridOnItemClickListener(trainList, "训练营"));

        readBookList.addAll(readingPartyList);
        readBookAdapter = new AllKeepHealthMethodAdapter(this, readBookList);
        readBookListView.setAdapter(readBookAdapter);
        readBookListView.setOnItemClickListener(new GridOnItemClickListener(readBookList, "读书会"));

        videoList.addAll(audioClassList);
        videoAdapter = new AllKeepHealthMethodAdapter(this, videoList);
        videoListView.setAdapter(videoAdapter);
        videoListView.setOnItemClickListener(new GridOnItemClickListener(videoList, "音频课"));
    }

    /**
     * Click handler shared by the three lists; each instance carries one section's list and that
     * section's title.
     */
    private class GridOnItemClickListener implements AdapterView.OnItemClickListener {
        private List<TrainingCamp> list;
        private String title;

        public GridOnItemClickListener(List<TrainingCamp> list, String title) {
            this.list = list;
            this.title = title;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item's type picks the target: type 5 opens the audio course by id; any other
            // type opens the camp detail with id and title, e.g. a tap in the reading list passes
            // "读书会".
            if (list.get(position).getType() == 5) { //音频课
                Intent intent = AudioCourseMainNewActivity.getIntent(context, list.get(position).getId());
                startActivity(intent);
            } else {
                Intent intent = TrainCampDetailActivity.getIntent(context, list.get(position).getId(), title);
                startActivity(intent);
            }
        }
    }


}
