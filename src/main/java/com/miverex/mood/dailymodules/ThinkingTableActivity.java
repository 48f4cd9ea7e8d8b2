/*
 * Shows the positive and negative thoughts recorded for the daily module passed in the
 * "dailyModule" extra. init labels the two header columns by module type, creates the adapter over
 * the activity's list, and starts PullDataAsyn. That task fetches the records off the main thread
 * and appends them to the same list the adapter holds, then refreshes it. The error layout tracks
 * the request's state, and tapping it starts another fetch.
 */
package com.miverex.mood.dailymodules;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
import com.miverex.mood.bean.ThinkingTable;
import com.miverex.mood.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 积极思考表
 */
public class ThinkingTableActivity extends BaseActivity {

    @ViewInject(R.id.listView)
    private ListView listView;
    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.txt_positive)
    private TextView txt_positive;
    @ViewInject(R.id.txt_negative)
    private TextView txt_negative;
    private ThinkingTableAdapter adapter;
    private List<ThinkingTable> list = new ArrayList<>();
    @ViewInject(R.id.error_layout)
    private EmptyLayout error_layout;
    private Context context;

    private DailyModules dailyModule;

    @OnClick(R.id.back)
    void goBack(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thinking_tab);
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        // The launching intent must carry this extra, since init reads the module's type, name and
        // id right away.
        dailyModule= (DailyModules) getIntent().getParcelableExtra("dailyModule");
        // Type 20 labels the columns as thoughts, and type 24 as beliefs. Any other type keeps the
        // text from the layout.
        if(dailyModule.getType()==20){
            txt_positive.setText("合理想法");
            txt_negative.setText("消极想法");
        }else if(dailyModule.getType()==24){
            txt_positive.setText("合理信念");
            txt_negative.setText("消极信念");
        }
        txt_title.setText(dailyModule.getName());
        // The adapter and the activity share one list instance, so the addAll in onPostExecute
        // shows up once notifyDataSetChanged is called.
        adapter = new ThinkingTableAdapter(this, list);
        listView.setAdapter(adapter);
        new PullDataAsyn().execute();
        // Each tap starts a new PullDataAsyn, because an AsyncTask instance can be executed only
        // once.
        error_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PullDataAsyn().execute();
            }
        });
    }

    //拉取全部历史记录
    class PullDataAsyn extends AsyncTask<Void, Void, ResponseBean<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The layout is set to state 2 before the request. Afterwards it becomes 1 for no
            // response or a network problem, 5 for a server failure, and 4 for success.
            error_layout.setErrorType(2);
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... paras) {
            String json = ServerAPI.getInstance(context).dailyModulePositiveNegativeList(dailyModule.getId());
            ResponseBean<String> responseBean = null;
            try {
                // Unparseable JSON leaves null, which falls into the network-problem branch below.
                responseBean = new ResponseBean<>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return responseBean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);
            if (result == null || result.isNetProblem()) {
                error_layout.setErrorType(1);
            } else if (result.isFailure()) {
                error_layout.setErrorType(5);
            } else if (result.isSuccess()) {
                error_layout.setErrorType(4);
                // The TypeToken subclass keeps the generic element type, which erasure would
                // otherwise lose, so Gson builds ThinkingTable objects rather than maps.
                List<ThinkingTable> tempList = new Gson().fromJson(result.optString("list"), new TypeToken<List<ThinkingTable>>() {
                }.getType());
                // Records are appended to the existing contents, not swapped in, and the shared
                // list stays the same object.
                list.addAll(tempList);
                adapter.notifyDataSetChanged();
            }
        }
    }

}
