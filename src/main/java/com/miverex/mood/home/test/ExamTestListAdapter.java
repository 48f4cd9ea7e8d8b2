/*
 * Adapts a list of test results into rows that show name and score, result and exam time, each
 * with a delete button. Tapping delete asks for confirmation in a dialog, and its positive button
 * calls del. del deletes that record on the server in an AsyncTask while a progress box is shown.
 * On success the record is removed from the list the adapter shares with its owner, the rows are
 * refreshed, and a broadcast is sent so that a receiver registered for that action can react.
 */
package com.miverex.mood.home.test;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.TestResult;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.widget.ToastBox;

import java.util.List;

import org.json.JSONException;

public class ExamTestListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Kept by reference, not copied, so removals made in del are seen by whoever passed this list
     * in.
     */
    private List<TestResult> list;

    public ExamTestListAdapter(Context context, List<TestResult> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so it is not tied to the record and shifts after a
        // delete.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Rows are recycled. A view is inflated, and its holder stored as the tag, only when no
        // old view is passed in; otherwise the stored holder is reused.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.activity_exam_test_result_list_item, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final TestResult testResult = list.get(i);
        // For a result named A with score 80, the text reads A：80分, with a full-width colon.
        holder.txt_score.setText(testResult.getName() + "：" + String.valueOf(testResult.getScore()) + "分");
        holder.txt_Level.setText(testResult.getResult());
        holder.txt_testDate.setText(testResult.getExamTime());
        // The listener is replaced on every bind, so the captured testResult always matches the
        // row currently shown, even for a recycled view.
        holder.btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context)
                        .setTitle("提示")
                        .setMessage("你确定要删除吗？")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                del(testResult);
                            }
                        });
                builder.create().show();
            }
        });
        return view;
    }

    /**
     * testResult is final so the anonymous task can capture it. The task removes that object
     * rather than a position, so the deleted record is the one removed even if rows shifted
     * meanwhile.
     */
    private void del(final TestResult testResult) {
        AsyncTask<Void, Void, ResponseBean<String>> task = new AsyncTask<Void, Void, ResponseBean<String>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ProgressBox.show(context, "正在删除，请稍后...");
            }

            @Override
            protected ResponseBean<String> doInBackground(Void... voids) {
                ResponseBean<String> responseBean = null;
                String response = ServerAPI.getInstance(context).examDeleteExamHistory(testResult.getId());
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
                // The progress box is closed before any branch, so it goes away on every outcome.
                ProgressBox.disMiss();
                // A null bean means the reply did not parse as JSON, so it gets the generic
                // net-problem text. A reported network problem or failure shows the server's own
                // message instead.
                if (response == null) {
                    ToastBox.show(context, R.string.net_problem);
                } else if (response.isNetProblem()) {
                    ToastBox.show(context, response.getMsg());
                } else if (response.isFailure()) {
                    ToastBox.show(context, response.getMsg());
                } else if (response.isSuccess()) {
                    ToastBox.show(context, "删除成功");
                    list.remove(testResult);
                    ExamTestListAdapter.this.notifyDataSetChanged();

                    // 发送广播
                    Intent intent = new Intent("com.miverex.mood.home.test.SelfExamTestStatisActivity");
                    context.sendBroadcast(intent);
                }
            }
        };
        task.execute();
    }

    /**
     * Holds one row's views so getView does not have to look them up again when the row is
     * recycled.
     */
    private static class ViewHolder {
        @ViewInject(R.id.txt_score)
        private TextView txt_score;

        @ViewInject(R.id.txt_Level)
        private TextView txt_Level;

        @ViewInject(R.id.txt_testDate)
        private TextView txt_testDate;

        @ViewInject(R.id.btnDel)
        private TextView btnDel;

        private ViewHolder(View view) {
            ViewUtils.inject(this, view);
        }
    }
}
