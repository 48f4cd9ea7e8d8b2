/*
 * Lists Plan items and lets the user join a plan from its row. getView shows the joined state,
 * counts and image, and attaches JoinOnClickListener only to plans not yet joined. The listener
 * checks the plan's level against nextLevel, asks for a target in a CustomDialog, and then calls
 * join. join sends the request on an AsyncTask behind a progress box. On success the plan is
 * marked joined in place, its user count goes up by one, the list redraws and a
 * "home_page_refresh" broadcast is sent.
 */
package com.miverex.mood.home.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.Plan;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.widget.CustomDialog;
import com.miverex.mood.widget.ToastBox;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class PlanAdapter extends BaseAdapter {
    /**
     * The constructor replaces this initial list with the caller's, so the caller owns the list.
     * Later changes to it appear on the next notifyDataSetChanged.
     */
    private List<Plan> list = new ArrayList<>();
    private Context context;
    private BitmapUtils bitmapUtils;
    /**
     * Highest plan level the user may join. It stays 0 until setNextLevel is called, so until then
     * no plan with a level above 0 opens the dialog.
     */
    private int nextLevel;

    public PlanAdapter(Context context, List<Plan> list) {
        super();
        this.context = context;
        this.list = list;
        bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
    }

    public void setNextLevel(int nextLevel) {
        this.nextLevel = nextLevel;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ItemListView itemListView;
        if (view == null) {
            itemListView = new ItemListView();
            view = LayoutInflater.from(context).inflate(
                    R.layout.plan_fragment_item, null);
            itemListView.btnJoin = (TextView) view.findViewById(R.id.btnJoin);
            itemListView.picture = (ImageView) view.findViewById(R.id.picture);
            itemListView.txt_joinPerson = (TextView) view
                    .findViewById(R.id.txt_joinPerson);
            itemListView.txt_planContent = (TextView) view
                    .findViewById(R.id.txt_planContent);
            itemListView.txt_planName = (TextView) view
                    .findViewById(R.id.txt_planName);
            itemListView.txt_planTime = (TextView) view.findViewById(R.id.txt_planTime);
            view.setTag(itemListView);
        } else {
            itemListView = (ItemListView) view.getTag();
        }

        final Plan plan = list.get(position);

        // Status 1 means joined, the value onPostExecute sets after a successful join.
        if (plan.getStatus() == 1) {
            itemListView.btnJoin.setText("已参加");
        } else {
            itemListView.btnJoin.setText("参加");
        }

        itemListView.txt_joinPerson.setText(plan.getUserNum() + "人已参加");
        itemListView.txt_planContent.setText(plan.getDescs());
        itemListView.txt_planName.setText(plan.getTitle());
        itemListView.txt_planTime.setText(plan.getTimeNum() + plan.getTimeUnit());

        // The listener is cleared for joined plans because a recycled row may still carry the
        // listener of an unjoined plan.
        if (plan.getStatus() == 1) {
            itemListView.btnJoin.setOnClickListener(null);
        } else {
            itemListView.btnJoin.setOnClickListener(new JoinOnClickListener(plan));
        }

        bitmapUtils.display(itemListView.picture, plan.getImage());
        return view;
    }

    class JoinOnClickListener implements View.OnClickListener {
        private Plan plan;

        public JoinOnClickListener(Plan plan) {
            this.plan = plan;
        }

        @Override
        public void onClick(View v) {
            // Example: with nextLevel 1, a level-2 plan shows the finish-beginner message and a
            // level-3 plan shows the finish-intermediate one. A plan above nextLevel at any other
            // level does nothing.
            if (plan.getLevel() > nextLevel) {
                if (plan.getLevel() == 2) {
                    ToastBox.show(context, "请先完成初级计划");
                } else if (plan.getLevel() == 3) {
                    ToastBox.show(context, "请先完成中级计划");
                }
            } else {
                CustomDialog dialog = new CustomDialog.Builder(context)
                        .setTitle("输入目标计划").setPositiveButton("确定", new CustomDialog.CustomDialogInterface() {
                            @Override
                            public void positiveButtonClick(DialogInterface dialog, int which, String content) {
                                // Confirm joins with the entered text as the target and skip joins
                                // with an empty target. Both then dismiss the dialog.
                                join(plan, content);
                                dialog.dismiss();
                            }
                        }).setNegativeButton("跳过", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                join(plan, "");
                                dialog.dismiss();
                            }
                        }).create();
                dialog.show();
            }
        }
    }

    private void join(final Plan plan, final String target) {
        new AsyncTask<Void,Void,ResponseBean<String>>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ProgressBox.show(context,"正在加入...");
            }

            @Override
            protected ResponseBean<String> doInBackground(Void... params) {
                String json = ServerAPI.getInstance(context).planJoin(plan.getId(),target);
                ResponseBean<String> response = null;
                try {
                    // A JSONException leaves response null, and onPostExecute reports that as a
                    // network problem.
                    response = new ResponseBean<String>(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onPostExecute(ResponseBean<String> result) {
                super.onPostExecute(result);
                // The progress box shown in onPreExecute is closed before any result branch runs,
                // including the failure branches.
                ProgressBox.disMiss();
                if (result == null || result.isNetProblem()){
                    ToastBox.show(context, R.string.net_problem);
                } else if (result.isFailure()){
                    ToastBox.show(context, result.getMsg());
                } else if (result.isSuccess()) {
                    // The plan object is the same one held in the list. Updating it and calling
                    // notifyDataSetChanged redraws the row as joined with its count one higher,
                    // for example 41 becoming 42, without reloading the list.
                    plan.setStatus(1);
                    plan.setUserNum(plan.getUserNum() + 1);
                    PlanAdapter.this.notifyDataSetChanged();

                    // Broadcasts the "home_page_refresh" action so receivers registered for it can
                    // update after the join.
                    Intent intent = new Intent("home_page_refresh");
                    context.sendBroadcast(intent);
                }
            }
        }.execute();
    }

    static class ItemListView {
        private TextView txt_planContent;
        private TextView txt_planName;
        private TextView txt_joinPerson;
        private ImageView picture;
        private TextView txt_planTime;
        private TextView btnJoin;
    }
}
