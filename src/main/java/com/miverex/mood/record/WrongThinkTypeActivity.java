/*
 * Shows a server-provided list of thinking-error types, lets the user toggle any of them, and
 * returns the checked ones to the caller. A caller builds the launch intent with getIntent and
 * passes the items already chosen. PullData fetches the full list in the background. On success it
 * marks each fetched item whose id matches a passed one, then adds all fetched items to the shared
 * list. The adapter holds that same list object, so changing the list or toggling isChecked and
 * then calling notifyDataSetChanged is how the screen updates. Saving sends the checked items back
 * under the same extra key used for input.
 */
package com.miverex.mood.record;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import com.miverex.mood.bean.WrongThinkType;
import com.miverex.mood.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 选择思维误区
 */
public class WrongThinkTypeActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Holds this activity; PullData passes it to ServerAPI.getInstance from the background thread.
     */
    private Context context;
    private WrongThinkTypeAdapter adapter;
    @ViewInject(R.id.listView)
    ListView listView;
    @ViewInject(R.id.error_layout)
    EmptyLayout error_layout;
    /**
     * Backing data shared by reference with the adapter; it starts empty, so no rows show until
     * PullData succeeds.
     */
    private List<WrongThinkType> list = new ArrayList<>();
    @ViewInject(R.id.txt_right)
    TextView txt_right;
    @ViewInject(R.id.txt_title)
    TextView txt_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrong_think_type);
        // Injection must run after setContentView so the @ViewInject fields and @OnClick handlers
        // bind to views of this layout; init relies on those fields being non-null.
        ViewUtils.inject(this);
        context = this;
        init();
    }

    private void init() {
        adapter = new WrongThinkTypeAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        txt_right.setVisibility(View.VISIBLE);
        txt_right.setText("保存");
        txt_title.setText("选择思维错误");
        // Tapping the error layout retries with a fresh task, because an AsyncTask instance can be
        // executed only once.
        error_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PullData().execute();
            }
        });
        new PullData().execute();
    }

    @OnClick(R.id.btnBack)
    private void goBack(View view) {
        finish();
    }

    /**
     * 获取思维错误类型列表
     */
    class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Error type 2 is set before the request starts; onPostExecute always replaces it.
            error_layout.setErrorType(2);
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            // Runs off the main thread; a JSON parse failure leaves the bean null, which
            // onPostExecute handles in the same branch as a network problem.
            String result = ServerAPI.getInstance(context).moodThinkingErrorTypes();
            ResponseBean<String> tempBean = null;
            try {
                tempBean = new ResponseBean<>(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return tempBean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> responseBean) {
            super.onPostExecute(responseBean);
            // This state is set before the checks. The network and failure branches below replace
            // it; the failure branch also shows the message.
            error_layout.setErrorType(4);
            if (responseBean == null || responseBean.isNetProblem()) {
                error_layout.setErrorType(1);
            } else {
                if (responseBean.isFailure()) {
                    error_layout.setErrorType(1);
                    error_layout.setErrorMessage(responseBean.getMsg());
                } else if (responseBean.isSuccess()) {
                    // The payload under "list" is parsed by Gson into typed items.
                    List<WrongThinkType> tempList = new Gson().fromJson(responseBean.getData("list"), new TypeToken<List<WrongThinkType>>() {
                    }.getType());

                    // Marks preselected items by id: with passed ids {3, 5} and fetched ids {1, 3,
                    // 5}, the items with ids 3 and 5 get isChecked 1, and item 1 keeps its parsed
                    // value.
                    List<WrongThinkType> selectWrongThinkTypes = getIntent().getParcelableArrayListExtra("wrongThinkTypes");
                    for (int i = 0; i < selectWrongThinkTypes.size(); i++) {
                        for (int j = 0; j < tempList.size(); j++) {
                            if (selectWrongThinkTypes.get(i).getId() == tempList.get(j).getId()) {
                                tempList.get(j).setIsChecked(1);
                            }
                        }
                    }
                    // Appends to the shared list instead of replacing it, because the adapter
                    // keeps a reference to this exact object.
                    list.addAll(tempList);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Builds the launch intent; PullData reads the passed items back under the same key to
     * preselect rows.
     */
    public static Intent getIntent(Context context, ArrayList<WrongThinkType> wrongThinkTypes) {
        Intent intent = new Intent(context, WrongThinkTypeActivity.class);
        intent.putParcelableArrayListExtra("wrongThinkTypes", wrongThinkTypes);
        return intent;
    }


    /**
     * Toggles the tapped row: a value of 1 becomes 0 and any other value becomes 1; the redraw
     * then shows or hides that row's check icon.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (list.get(position).getIsChecked() == 1) {
            list.get(position).setIsChecked(0);
        } else {
            list.get(position).setIsChecked(1);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Collects every row with isChecked 1, in list order, and returns them with result code 20002,
     * which the caller must match when reading the result; an empty selection still returns an
     * empty list.
     */
    @OnClick(R.id.txt_right)
    private void save(View view) {
        ArrayList<WrongThinkType> tempWrongThinkTypes = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getIsChecked() == 1) {
                tempWrongThinkTypes.add(list.get(i));
            }
        }
        Intent data = new Intent();
        data.putParcelableArrayListExtra("wrongThinkTypes", tempWrongThinkTypes);
        setResult(20002, data);
        finish();
    }
}
