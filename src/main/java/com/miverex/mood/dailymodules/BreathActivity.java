/*
 * Shows a list of breathing-training media items for one daily module and plays the one the user
 * taps. onCreate injects the views, then init reads the module from the intent, adds a header row,
 * binds the adapter to a list shared with this activity, and starts PullData. PullData fetches the
 * module's items in the background, parses them with Gson, appends them to that shared list and
 * refreshes the adapter. Tapping a row marks only that item as playing and hands its URL to the
 * adapter; onDestroy stops playback.
 */
package com.miverex.mood.dailymodules;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.DailyModules;
import com.miverex.mood.bean.RelaxOrBreath;
import com.miverex.mood.widget.EmptyLayout;
import com.miverex.mood.widget.ToastBox;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 呼吸训练
 */
public class BreathActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Filled by ViewUtils.inject in onCreate; null until then.
     */
    @ViewInject(R.id.listView)
    private ListView listView;
    @ViewInject(R.id.error_layout)
    EmptyLayout error_layout;

    private RelaxOrBreahAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so appending here and calling
     * notifyDataSetChanged is how new rows appear.
     */
    private List<RelaxOrBreath> list = new ArrayList<>();
    private Context context;
    /**
     * Read from the intent extra "dailyModule"; its id selects which items PullData fetches, so it
     * must be present before the task runs.
     */
    private DailyModules dailyModule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_breath);
        // Must run before init, which uses listView and error_layout.
        ViewUtils.inject(this);
        context = this;
        init();
    }

    private void init() {
        dailyModule = (DailyModules) getIntent().getParcelableExtra("dailyModule");

        View header = LayoutInflater.from(this).inflate(R.layout.activity_breath_header, null);
        // The header takes list position 0, which is why onItemClick subtracts one.
        listView.addHeaderView(header);

        adapter = new RelaxOrBreahAdapter(context, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Started only after the adapter is attached, so the refresh in onPostExecute has a
        // target.
        new PullData().execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position 0 is the header view
        if (position != 0) {
            // Converts list position to data index: tapping position 3 plays list item 2.
            int index = position - 1;
            // Resets every item first so only the tapped one ends up marked as playing.
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setPlay(false);
                list.get(i).setPause(true);
            }
            list.get(index).setPlay(true);
            list.get(index).setPause(false);
            adapter.notifyDataSetChanged();
            // Playback starts after the flags are refreshed, using the tapped item's URL.
            adapter.play(list.get(index).getUrl());
        }
    }

    @Override
    protected void onDestroy() {
        // Stops playback before the activity is torn down.
        adapter.stop();
        super.onDestroy();
    }

    @OnClick(R.id.ivBack)
    private void goBack(View view) {
        finish();
    }

    private class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Puts the error layout into one state while loading; onPostExecute switches it to
            // another whatever the outcome.
            error_layout.setErrorType(2);
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... arg0) {
            // Blocking network call, run on the background thread.
            String json = ServerAPI.getInstance(context).dailyModuleVideoList(dailyModule.getId());
            ResponseBean<String> bean = null;
            try {
                // If parsing the response throws, bean stays null and onPostExecute reports a
                // network problem.
                bean = new ResponseBean<String>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return bean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> bean) {
            super.onPostExecute(bean);
            error_layout.setErrorType(4);
            // Checks run in order: no response or network trouble, then server failure with its
            // message, then success; if none matches, nothing is shown.
            if (bean == null || bean.isNetProblem()) {
                ToastBox.show(context, R.string.net_problem);

            } else if (bean.isFailure()) {
                ToastBox.show(context, bean.getMsg());

            } else if (bean.isSuccess()) {
                Gson gson = new Gson();
                // Parses the "list" field into items and appends them to the current rows rather
                // than replacing them.
                List<RelaxOrBreath> tempList = gson.fromJson(bean.optString("list"), new TypeToken<List<RelaxOrBreath>>() {}.getType());
                list.addAll(tempList);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
