/*
 * Shows the train logs of one training item as a paged, pull-to-refresh list, with open and delete
 * actions on each row. Callers start it through the static getIntent factory, whose extras init
 * reads back into trainId, isDailyModule and type before the list is wired up. PullData picks one
 * of two ServerAPI endpoints from those extras, sends the nextId cursor and merges the Gson-parsed
 * page into the list the adapter shares. isRefresh blocks overlapping requests and hasMore stops
 * paging past the end. A confirmed long press deletes the entry on the server and then drops it
 * from the list.
 */
package com.miverex.mood.mine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.TrainLog;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.ToastBox;
import com.miverex.xlistview.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class TrainLogHistoryActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    @ViewInject(R.id.listView)
    private XListView listView;
    private TrainLogAdapter adapter;
    private Context context;
    /**
     * Shared with the adapter and changed in place by PullData and the delete task, each followed
     * by notifyDataSetChanged.
     */
    private List<TrainLog> list = new ArrayList<>();
    /**
     * Cursor for the next page; 0 means the first page and also tells PullData to clear the rows
     * when its reply comes back.
     */
    private int nextId = 0;
    /**
     * Cleared when a returned page is shorter than its pageSize; reset to true at the start of
     * every pull.
     */
    private boolean hasMore = true;
    /**
     * Set while a PullData is between onPreExecute and onPostExecute, keeping requests from
     * overlapping.
     */
    private boolean isRefresh = false;
    /**
     * Taken from the launch intent in init and sent with every page request; 0 when the extra is
     * absent.
     */
    private int trainId = 0;
    /**
     * Together with type, picks which endpoint PullData calls; false when the extra is absent.
     */
    private boolean isDailyModule;
    private int type;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_log);
        ViewUtils.inject(this);
        context = this;
        init();
    }
    private void init(){
        // The extras must be read before any pull can start, because PullData's doInBackground
        // uses these fields to choose and fill in the request.
        isDailyModule = getIntent().getBooleanExtra("isDailyModule",false);
        trainId = getIntent().getIntExtra("trainId",0);
        type = getIntent().getIntExtra("type",0);
        adapter = new TrainLogAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setOnItemClickListener(this);
        listView.startLoadMore();
        listView.setOnItemLongClickListener(this);
    }
    /**
     * This static method takes parameters, so it does not hide the instance getIntent() that init
     * calls; its extra keys must match the ones init reads.
     */
    public static Intent getIntent(Context context,int trainId,boolean isDailyModule,int type){
        Intent intent = new Intent(context,TrainLogHistoryActivity.class);
        intent.putExtra("trainId",trainId);
        intent.putExtra("isDailyModule",isDailyModule);
        intent.putExtra("type",type);
        return intent;
    }
    @OnClick(R.id.backBt)
    private void goBack(View view){
        this.finish();
    }

    @Override
    public void onRefresh() {
        // A pull is in flight, so the gesture is dropped rather than sending a second request that
        // would race on nextId.
        if (isRefresh){
            listView.stopLoadMore();
            return;
        }
        // With the cursor at 0 the pull fetches the first page and its reply replaces the current
        // rows.
        nextId = 0;
        new PullData().execute();
    }

    @Override
    public void onLoadMore() {
        if (isRefresh){
            listView.stopLoadMore();
            return;
        }
        // The last page was short, so no request is sent; the indicator closes and the end message
        // is shown.
        if (!hasMore){
            listView.stopLoadMore();
            listView.setOverInfo("已经全部加载");
            return;
        }
        new PullData().execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only rows whose adapter item is a TrainLog open the detail screen, with that log's id
        // and train id; other items are ignored.
        if (parent.getAdapter().getItem(position) instanceof TrainLog){
            startActivity(TrainLogDetailActivity.getIntent(context, ((TrainLog) (parent.getAdapter().getItem(position))).getId(),((TrainLog) (parent.getAdapter().getItem(position))).getTrainId()));
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getAdapter().getItem(position) instanceof TrainLog){
            final TrainLog trainLog = (TrainLog) parent.getAdapter().getItem(position);
            AlertDialog.Builder builder = new AlertDialog.Builder(TrainLogHistoryActivity.this);
            builder.setTitle("提示").setMessage("你确定要删除吗？").
                    setNegativeButton("取消",null).
                    setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new AsyncTask<Void,Void,ResponseBean<String>>(){
                                @Override
                                protected void onPreExecute() {
                                    super.onPreExecute();
                                    ProgressBox.show(context,"正在删除，请稍后...");
                                }

                                @Override
                                protected ResponseBean<String> doInBackground(Void... params) {
                                    // If the reply is not valid JSON, responseBean stays null and
                                    // onPostExecute reports a network problem.
                                    String json = ServerAPI.getInstance(context).userDeleteTrainLog(trainLog.getId());
                                    ResponseBean<String> responseBean = null;
                                    try {
                                        responseBean = new ResponseBean<String>(json);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    return responseBean;
                                }

                                @Override
                                protected void onPostExecute(ResponseBean<String> responseBean) {
                                    super.onPostExecute(responseBean);
                                    ProgressBox.disMiss();
                                    if (responseBean == null || responseBean.isNetProblem()) {
                                        ToastBox.show(context, R.string.net_problem);
                                        return;
                                    }
                                    // A refusal shows the server's message; a reply that is
                                    // neither failure nor success changes nothing.
                                    if (responseBean.isFailure()) {
                                        ToastBox.show(context, responseBean.getMsg());
                                    } else if (responseBean.isSuccess()) {
                                        ToastBox.show(context, "删除成功");
                                        // The row is removed locally only after the server reports
                                        // success.
                                        list.remove(trainLog);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }.execute();
                        }
                    });
            builder.create().show();
        }
        // Returning true consumes every long press, so no tap follows it.
        return true;
    }

    class PullData extends AsyncTask<Void,Void,ResponseBean<String>>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Resetting hasMore lets paging resume after a refresh even if the end had been
            // reached; the reply may clear it again.
            hasMore = true;
            isRefresh = true;
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String json ;
            // Example: isDailyModule true with type 5 calls trainLogsOfUserTool; isDailyModule
            // true with type 23, or isDailyModule false with any type, calls trainLogsOfUser.
            if (isDailyModule && type!=23)
                json = ServerAPI.getInstance(context).trainLogsOfUserTool(trainId, nextId);
            else
                json = ServerAPI.getInstance(context).trainLogsOfUser(trainId,nextId);
            ResponseBean<String> responseBean = null;
            try {
                responseBean = new ResponseBean<String>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return responseBean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);
            isRefresh = false;
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime(StringUtils.dateFormat(new Date(), "yyyy-MM-dd HH:mm"));
            // The check sees the cursor this request used, because nextId is updated only further
            // down; a failed first-page request therefore leaves the list empty.
            if (nextId == 0) {
                list.clear();
                adapter.notifyDataSetChanged();
            }
            if (result == null || result.isNetProblem()) {
                ToastBox.show(context, R.string.net_problem);
                return;
            }
            if (result.isFailure()) {
                ToastBox.show(context, result.getMsg());
            } else if (result.isSuccess()) {
                // Example: with pageSize 20, a reply of 20 logs keeps paging on with the returned
                // nextId; a reply of 12 sets hasMore false and shows the end message.
                int pageSize = result.optInt("pageSize");
                nextId = result.optInt("nextId");
                Gson gson = new Gson();
                List<TrainLog> tempList = gson.fromJson(result.optString("list"), new TypeToken<List<TrainLog>>() {
                }.getType());
                if (tempList.size() < pageSize) {
                    hasMore = false;
                    listView.setOverInfo("已经全部加载");
                }
                list.addAll(tempList);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
