/*
 * Shows a list of topic tags fetched from the server and returns the one the user taps to the
 * calling activity. initView binds the adapter to the shared list and starts a PullData task, and
 * tapping the empty layout starts another one. PullData makes the server call off the main thread.
 * Its onPostExecute sets the empty layout's state from the response and, on success, parses the
 * "list" field with Gson into that same list. A tapped row is put in the result intent under
 * "tweetTopicTag" with result code 10000, and the activity finishes.
 */
package com.miverex.mood.home.sport;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.miverex.mood.bean.TweetTopicTag;
import com.miverex.mood.home.sport.adapter.TweetTopicTagAdapter;
import com.miverex.mood.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class TweetTopicTagActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private Context context;

    @ViewInject(R.id.emptyLayout)
    private EmptyLayout emptyLayout;

    @ViewInject(R.id.listView)
    private ListView listView;

    /**
     * Shared with the adapter by reference, so PullData only has to append to it and call
     * notifyDataSetChanged for rows to appear.
     */
    private List<TweetTopicTag> list = new ArrayList<TweetTopicTag>();

    private TweetTopicTagAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_tag);
        // Injection must follow setContentView, because the annotated views are looked up in the
        // layout just set, and initView relies on them being non-null.
        ViewUtils.inject(this);
        context = this;
        initView();
    }

    private void initView() {
        adapter = new TweetTopicTagAdapter(TweetTopicTagActivity.this, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // The first load starts as soon as the view is built. The listener below lets the user
        // start another load by tapping the empty layout.
        new PullData().execute();
        emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PullData().execute();
            }
        });
    }

    @OnClick(R.id.titleBarBackRel)
    private void goBack(View view) {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // The position indexes list directly, which matches the rows because the adapter was built
        // over this same list.
        intent.putExtra("tweetTopicTag", list.get(position));
        setResult(10000, intent);
        finish();
    }

    private class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            emptyLayout.setErrorType(2);
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... voids) {
            // Stays null when the response text does not parse as JSON, and onPostExecute treats
            // that the same as a network problem.
            ResponseBean<String> responseBean = null;
            String response = ServerAPI.getInstance(context).tweetTopic();
            try {
                responseBean = new ResponseBean<String>(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return responseBean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> response) {
            super.onPostExecute(response);
            // A null bean and a network problem share one error state, and a server-reported
            // failure shows the server's message. Otherwise the layout goes to state 4, and rows
            // are added only if the response also counts as success.
            if (response == null || response.isNetProblem()) {
                emptyLayout.setErrorType(1);
            } else if (response.isFailure()) {
                emptyLayout.setErrorType(5);
                emptyLayout.setErrorMessage(response.getMsg());
            } else {
                emptyLayout.setErrorType(4);
                if (response.isSuccess()) {
                    List<TweetTopicTag> tempList = new Gson().fromJson(response.optString("list"),
                            new TypeToken<List<TweetTopicTag>>() {
                            }.getType());
                    list.addAll(tempList);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
