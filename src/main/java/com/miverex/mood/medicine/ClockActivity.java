/*
 * Shows the user's medication reminder times, loads them from the server when the screen opens,
 * and lets the user add or delete them. The activity owns one LinkedList of Clock objects and
 * hands that same list to ClockAdapter, so every change here (addAll after loading, addFirst after
 * the picker returns, remove after a delete) reaches the screen only once the adapter is notified.
 * Loading and deleting each run a server call on an AsyncTask and parse the reply into a
 * ResponseBean. The reply then takes one of three branches: null or network problem,
 * server-reported failure, or success. New entries come back from TimePickerActivity through
 * onActivityResult, not from a fresh fetch.
 */
package com.miverex.mood.medicine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.miverex.mood.bean.Clock;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.widget.EmptyLayout;
import com.miverex.mood.widget.ToastBox;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

//闹钟
public class ClockActivity extends BaseActivity implements AdapterView.OnItemLongClickListener {

    @ViewInject(R.id.error_layout)
    private EmptyLayout error_layout;

    @ViewInject(R.id.btnRight)
    private ImageView btnRight;
    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.listView)
    private ListView listView;

    @ViewInject(R.id.emptyTips)
    TextView emptyTips;

    /**
     * Built in init over the list field below, so the adapter and the activity share one list
     * object.
     */
    private ClockAdapter adapter;
    /**
     * A LinkedList lets a newly added reminder be put at the top with addFirst.
     */
    private LinkedList<Clock> list = new LinkedList<Clock>();
    private Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock);
        // Fills the @ViewInject fields and binds the @OnClick methods from the inflated layout, so
        // it has to follow setContentView and come before init, which uses those fields.
        ViewUtils.inject(this);
        context = this;
        init();
    }

    private void init() {

        txt_title.setText("服药提醒");
        btnRight.setImageResource(R.drawable.icon_plus_circle);
        btnRight.setVisibility(View.VISIBLE);

        adapter = new ClockAdapter(context, list);
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(this);
        // The list starts empty and is filled by this one PullData run; this activity starts no
        // other load.
        new PullData().execute();

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

        // A confirmation dialog guards the delete; position is captured as final and used both for
        // the id sent to the server and for the later local removal.
        new AlertDialog.Builder(context).setTitle("提示").setMessage("确定删除服药时间提醒吗？")
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new AsyncTask<Void, Void, ResponseBean<String>>() {
                            @Override
                            protected void onPreExecute() {
                                ProgressBox.show(context, "正在删除，请稍后...");
                            }

                            @Override
                            protected ResponseBean<String> doInBackground(Void... params) {
                                // Runs on a background thread; the id is read from the list at the
                                // captured position.
                                String json = ServerAPI.getInstance(context).medicationRemindDel(list.get(position).getId());
                                ResponseBean<String> response = null;
                                try {
                                    // A reply that cannot be parsed leaves response null, which
                                    // onPostExecute reports as a network problem.
                                    response = new ResponseBean<String>(json);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                return response;
                            }

                            @Override
                            protected void onPostExecute(ResponseBean<String> result) {
                                ProgressBox.disMiss();
                                if (result == null || result.isNetProblem()) {
                                    ToastBox.show(context, R.string.net_problem);
                                } else if (result.isFailure()) {
                                    ToastBox.show(context, result.getMsg());
                                } else if (result.isSuccess()) {
                                    ToastBox.show(context, "删除成功");
                                    // The row is removed locally only after the server confirms,
                                    // so a failed delete leaves the list as it was.
                                    list.remove(position);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }.execute();
                    }
                }).setNegativeButton("取消", null).create().show();
        // Returning false leaves the long press unconsumed by this listener.
        return false;
    }

    //添加键
    @OnClick(R.id.btnRight)
    private void btnRight(View view) {
        Intent intent = new Intent(this, TimePickerActivity.class);
        // The result is matched by result code 100010 in onActivityResult, not by this request
        // code, which a FragmentActivity takes only below 65536.
        startActivityForResult(intent, 10001);
    }

    @OnClick(R.id.btnBack)
    private void goBack(View view) {
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 100010 adds an entry; any other result, a cancelled picker included,
        // leaves the list unchanged.
        if (resultCode == 100010) {
            // The picker returns the saved reminder as a serializable extra under the key "clock".
            Clock clock = (Clock) data.getSerializableExtra("clock");
            // Inserted at the head so the new reminder shows first without a reload from the
            // server.
            list.addFirst(clock);
            adapter.notifyDataSetChanged();
            // The list now holds at least one entry, so the empty hint is hidden.
            emptyTips.setVisibility(View.GONE);
        }
    }

    //拉取数据
    private class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // State 2 stays in place until the reply switches it to 4 on success, or to an error
            // state on failure.
            error_layout.setErrorType(2);
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String json = ServerAPI.getInstance(context).medicationRemindList();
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
            if (result == null || result.isNetProblem()) {
                // A null reply (unparseable JSON) and a network problem share state 1; a
                // server-reported failure uses state 5 and shows the server's message.
                error_layout.setErrorType(1);
            } else if (result.isFailure()) {
                error_layout.setErrorType(5);
                error_layout.setErrorMessage(result.getMsg());
            } else if (result.isSuccess()) {
                error_layout.setErrorType(4);
                Gson gson = new Gson();
                // On success the reminders arrive as a JSON array under "list", which Gson turns
                // into Clock objects.
                List<Clock> tempList = gson.fromJson(result.optString("list"), new
                        TypeToken<List<Clock>>() {
                        }.getType());
                // Appended rather than replacing, since this task runs once, on an empty list.
                list.addAll(tempList);
                adapter.notifyDataSetChanged();
                // Checked after the append, so an empty array from the server shows the empty
                // hint.
                if (list.isEmpty()) {
                    emptyTips.setVisibility(View.VISIBLE);
                } else {
                    emptyTips.setVisibility(View.GONE);
                }
            }
        }
    }

}
