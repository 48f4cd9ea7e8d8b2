/*
 * Shows the user's own training records as a list. When its view is created it clears the shared
 * LinkedList, fetches records in a background task with fixed request arguments, and registers a
 * receiver on the host activity. Fetched records are appended to the LinkedList, which a
 * DynamicAdapter then wraps. The receiver later edits that same LinkedList in place, replacing a
 * record with a matching id or prepending a new one, and refreshes the adapter. Tapping a row
 * opens MoodRecordActivity for that record, and onDestroy unregisters the receiver from the
 * activity.
 */
package com.miverex.mood.home.cbt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.Dynamic;
import com.miverex.mood.dynamic.DynamicAdapter;
import com.miverex.mood.record.MoodRecordActivity;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.widget.EmptyLayout;
import com.miverex.mood.widget.MyListView;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

public class MyTrainFragment extends Fragment implements AdapterView.OnItemClickListener {

    // UI
    @ViewInject(R.id.listView)
    private MyListView listView;
    @ViewInject(R.id.emptyLayout)
    private EmptyLayout emptyLayout;

    // 数据源，广播
    private LinkedList<Dynamic> linkedList = new LinkedList<>();
    /**
     * Null until the first successful fetch; the receiver refreshes it only when it is set, so
     * records received before then are kept in linkedList and shown once the adapter is built.
     */
    private DynamicAdapter adapter;
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            boolean exist = false;

            // Expects a Serializable Dynamic under the "dynamic" extra; the scan stops at the
            // first record with the same id.
            Dynamic tmpDynamic = (Dynamic) intent.getSerializableExtra("dynamic");
            for (int i = 0; i < linkedList.size(); i++) {
                // Example: with A(1), B(2) in the list, receiving B' with id 2 gives A, B';
                // receiving C with id 3 then gives C, A, B'.
                if (tmpDynamic.getId() == linkedList.get(i).getId()) {
                    linkedList.remove(i);
                    linkedList.add(i, tmpDynamic);
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                linkedList.addFirst(tmpDynamic);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.my_train_fragment, container, false);
        ViewUtils.inject(this, rootView);

        initView();

        return rootView;
    }

    public static MyTrainFragment newInstance() {
        MyTrainFragment fragment = new MyTrainFragment();
        return fragment;
    }

    private void initView() {

        // Cleared first, so a recreated view on this same instance does not append the new fetch
        // to records from an earlier one.
        linkedList.clear();
        new PullData().execute();

        registBroadcastReceiver();
    }

    private void setDynamicLayout(List<Dynamic> list) {
        // Returns without touching the list when the fragment is no longer attached, since the
        // adapter needs the activity.
        if (getActivity() == null) {
            return;
        }

        // Appended, so records that arrived by broadcast before the fetch finished stay ahead of
        // the fetched ones. The adapter wraps linkedList itself, which is how the receiver's later
        // edits reach the screen.
        linkedList.addAll(list);
        adapter = new DynamicAdapter(getActivity(), linkedList, false, true);
        listView.setAdapter(adapter);
        listView.setFocusable(false);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Dynamic tmpDynamic = (Dynamic) parent.getAdapter().getItem(position);
        if (tmpDynamic != null) {
            Intent intent = MoodRecordActivity.getIntent(getActivity(), tmpDynamic.getId(), tmpDynamic.getScore(), 4);
            startActivity(intent);
        }
    }

    /**
     * 监听训练记录的更新，替换或插入到列表中
     */
    private void registBroadcastReceiver() {
        IntentFilter filter = new IntentFilter("com.miverex.mood.home.cbt.MyTrainFragment");
        // Registered on the host activity, so onDestroy must unregister from that same activity;
        // both calls need the fragment to be attached.
        getActivity().registerReceiver(broadcastReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    private class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressBox.show(getActivity(), "正在加载中...");
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String json = ServerAPI.getInstance(getActivity()).v4_trainMyTrainList(0L, 100, 1);
            ResponseBean<String> responseBean = null;
            try {
                // A parse failure leaves this null, which fails the first check in onPostExecute.
                responseBean = new ResponseBean<String>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return responseBean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> objectBean) {
            super.onPostExecute(objectBean);
            // Dismissed on every outcome; only a full success fills the list, and otherwise the
            // list stays empty with no message shown.
            ProgressBox.disMiss();

            if (objectBean != null && !objectBean.isNetProblem() && !objectBean.isFailure() && objectBean.isSuccess()) {
                Gson gson = new Gson();
                List<Dynamic> tempList = gson.fromJson(objectBean.optString("list"), new TypeToken<List<Dynamic>>() {
                }.getType());
                setDynamicLayout(tempList);
            }
        }
    }
}
