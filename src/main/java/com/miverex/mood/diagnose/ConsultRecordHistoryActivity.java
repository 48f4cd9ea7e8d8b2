/*
 * Lists the user's consult records of the type passed in. initView picks the title from the type,
 * binds the shared list to ConsultRecordAdapter and starts PullData. PullData fetches
 * v5_consultConsultList off the main thread and refills the list in onPostExecute. The same list
 * object is held by the adapter and read by the item click handler, so it is cleared and refilled
 * in place rather than replaced. EmptyLayout moves through numbered states as each stage runs, and
 * tapping it runs PullData again.
 */
package com.miverex.mood.diagnose;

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
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.ConsultRecord;
import com.miverex.mood.mine.medicalrecord.adapter.ConsultRecordAdapter;
import com.miverex.mood.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The user's consult records of one kind: type 1 consultations, type 2 talk (pour) sessions.
 */
public class ConsultRecordHistoryActivity extends BaseActivity {

    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.listView)
    private ListView listView;
    @ViewInject(R.id.emptyLayout)
    private EmptyLayout emptyLayout;

    /**
     * Set to this activity in onCreate before initView runs, because the listeners and PullData
     * use it.
     */
    private Context context;
    /**
     * Taken from the "type" extra, with 1 when it is missing, and sent unchanged to the server
     * query.
     */
    private int type;
    /**
     * Shared with the adapter by reference. It is only cleared and refilled, never reassigned, so
     * the adapter and click handler keep seeing the current rows.
     */
    private List<ConsultRecord> list = new ArrayList<ConsultRecord>();
    private ConsultRecordAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consult_record_history);
        x.view().inject(this);
        context = this;
        initView();
    }

    public static Intent getIntent(Context context, int type) {
        Intent intent = new Intent(context, ConsultRecordHistoryActivity.class);
        intent.putExtra("type", type);
        return intent;
    }

    private void initView() {
        // Only 2 gets the talk title. Any other value, including the default 1, uses the consult
        // title.
        type = getIntent().getIntExtra("type", 1);
        if (type == 2) {
            txt_title.setText("倾诉记录");
        } else {
            txt_title.setText("咨询记录");
        }
        adapter = new ConsultRecordAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A finished consult can be rated: listeners (subject type 3) on the listener
                // form, doctors and counsellors on the doctor form.
                ConsultRecord record = list.get(position);
                // Taps on unfinished records are ignored.
                if (record.getIsFinish() == 1) {
                    startActivity(DoctorCommentActivity.getIntent(context, record.getSubjectId(),
                            record.getId(), record.getSubjectType() == 3 ? 2 : 1));
                }
            }
        });
        // Tapping the empty layout starts a fresh PullData, for example after a failed load.
        emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PullData().execute();
            }
        });
        // First load. The list stays empty until onPostExecute fills it.
        new PullData().execute();
    }

    @Event(R.id.btnBack)
    private void goBack(View view) {
        finish();
    }

    private class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {

        @Override
        protected void onPreExecute() {
            // State 2 is shown while the request runs. onPostExecute replaces it with the state
            // for the outcome.
            emptyLayout.setErrorType(2);
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            // Runs on a background thread and uses the type set in initView.
            String json = ServerAPI.getInstance(context).v5_consultConsultList(type);
            ResponseBean<String> responseBean = null;
            // A body that is not valid JSON leaves responseBean null, which onPostExecute treats
            // the same as a network problem.
            try {
                responseBean = new ResponseBean<String>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return responseBean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> responseBean) {
            // A null response or a network problem shows state 1 and leaves the previous rows
            // untouched.
            if (responseBean == null || responseBean.isNetProblem()) {
                emptyLayout.setErrorType(1);
            } else if (responseBean.isFailure()) {
                emptyLayout.setErrorMessage(responseBean.getMsg());
                emptyLayout.setErrorType(5);
            } else {
                // Parses the "list" field into records. Gson returns null when that field is
                // missing or empty, and that case is handled below.
                List<ConsultRecord> tempList = new Gson().fromJson(responseBean.optString("list"),
                        new TypeToken<List<ConsultRecord>>() {
                        }.getType());
                // The list is cleared before adding, so a retry replaces the rows instead of
                // appending duplicates.
                list.clear();
                if (tempList != null) {
                    list.addAll(tempList);
                }
                adapter.notifyDataSetChanged();
                // Zero rows shows the "no records" message in state 3. Any rows show state 4.
                if (list.isEmpty()) {
                    emptyLayout.setErrorMessage("暂无记录");
                    emptyLayout.setErrorType(3);
                } else {
                    emptyLayout.setErrorType(4);
                }
            }
        }
    }
}
