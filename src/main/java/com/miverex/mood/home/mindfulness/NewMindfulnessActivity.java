/*
 * Shows the mindfulness training home screen: a grid of training collections, a panel of practice
 * statistics and a help popup under the header. After views are injected, initView starts two
 * independent requests. PullData, an AsyncTask, fills the grid, and pullStatistics, a plain thread
 * that posts back to the UI thread, fills the four statistic labels. The list field is shared by
 * the grid adapter, the item click handler and the broadcast receiver. A successful PullData
 * appends one fixed first entry and then the server entries. A receiver registered in onCreate and
 * unregistered in onDestroy marks every entry readable and redraws the grid.
 */
package com.miverex.mood.home.mindfulness;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.miverex.mood.AppContext;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.api.SharedPreferenceAPI;
import com.miverex.mood.bean.PlanSingle;
import com.miverex.mood.home.AllKeepHealthMethodActivity;
import com.miverex.mood.home.consult.CounselorDetailActivity;
import com.miverex.mood.home.mindfulness.adapter.NewMindfulnessAdapter;
import com.miverex.mood.home.sport.ComMoodActivity;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.EmptyLayout;
import com.miverex.mood.widget.MyGridView;
import com.miverex.mood.widget.ToastBox;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Description:正念-训练首页
 */
public class NewMindfulnessActivity extends BaseActivity {

    @ViewInject(R.id.scrollView)
    private ScrollView scrollView;
    @ViewInject(R.id.btnRight)
    private ImageView btnRight;
    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.header)
    private RelativeLayout header;
    @ViewInject(R.id.emptyLayout)
    private EmptyLayout emptyLayout;
    @ViewInject(R.id.gridView)
    private MyGridView gridView;
    @ViewInject(R.id.txt_trainTotalDuration)
    private TextView txt_trainTotalDuration;
    @ViewInject(R.id.txt_trainMonthDay)
    private TextView txt_trainMonthDay;
    @ViewInject(R.id.txt_trainTotalDay)
    private TextView txt_trainTotalDay;
    @ViewInject(R.id.txt_trainMonthDuration)
    private TextView txt_trainMonthDuration;

    /**
     * Built once in initPopupwindow; btnRight only shows it.
     */
    private PopupWindow popupWindow;


    private NewMindfulnessAdapter adapter;
    /**
     * Backing data for the grid. It is handed to the adapter, then changed in place and followed
     * by notifyDataSetChanged, so it must only be touched on the UI thread.
     */
    private List<PlanSingle> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mindfulness_new);
        // Binds the @ViewInject fields and @Event methods; it must run before initView, which uses
        // those fields.
        x.view().inject(this);
        initView();
        registBroadCast();
        initPopupwindow();
    }

    private void initView() {
        txt_title.setText("正念");
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setImageResource(R.drawable.icon_ask);
        // Keeps the grid inside the scroll view from taking focus, so it does not pull the scroll
        // position away from the top.
        gridView.setFocusable(false);
        // Posted so the scroll runs after the first layout pass; scrolling earlier would be undone
        // by layout.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });
        adapter = new NewMindfulnessAdapter(this, list);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                // The position indexes the same list the adapter shows, so after a successful load
                // position 0 is the fixed classic entry added in PullData.
                intent = MindfulnessListActivity.getIntent(context, list.get(position));
                startActivity(intent);
            }
        });
        // Both requests run in parallel and neither waits for the other.
        new PullData().execute();
        pullStatistics();
    }
    private void initPopupwindow(){
        // Inflated with no parent, so the popup's size comes from the WRAP_CONTENT values given to
        // the PopupWindow below.
        View contentView = LayoutInflater.from(AppContext.context()).
                inflate(R.layout.popup_window_show_ask, null);
        contentView.findViewById(R.id.btnStudy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(AppContext.context(),AllKeepHealthMethodActivity.class);
                startActivity(intent);
            }
        });
        contentView.findViewById(R.id.btnAsk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               int consultorId = SharedPreferenceAPI.getInstance(context)
                        .getQuestioningExpertConsulterId();
                // A stored id of 0 means no expert has been set, and a toast is shown instead of
                // opening the counselor page.
                if(consultorId == 0){
                    ToastBox.show(context,"还未指定专家");
                }else{
                    Intent intent = CounselorDetailActivity.getIntent(context, consultorId, 2, 1);
                    startActivity(intent);
                }
            }
        });
        contentView.findViewById(R.id.btnCircle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastBox.show(context,"尚未开通");
            }
        });
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // A non-null background lets outside touches and the back key dismiss the popup on older
        // Android versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
    }

    @Event(R.id.btnRight)
    private void btnRight(View view) {
        // Anchors the popup under the header with no offset; the last argument is the gravity used
        // to align it against the anchor.
        popupWindow.showAsDropDown(header,0,0,5);
    }

    @Event(R.id.l_btn_my_mood)
    private void btnMood(View view) {
        Intent intent = ComMoodActivity.getIntent(context, "", 3, 0);
        startActivity(intent);
    }

    @Event(R.id.btnMyAllTrain)
    private void btnMyAllTrain(View view) {
        Intent intent = new Intent(context, MindfulnessAllTrainActivity.class);
        startActivity(intent);
    }

    @Event(R.id.btnShare)
    private void btnShare(View view) {
        Intent intent = new Intent(context, MindfulnessShareActivity.class);//分享
        startActivity(intent);
    }

    private class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Sets the empty layout to error type 2 while the request runs; onPostExecute always
            // replaces it.
            emptyLayout.setErrorType(2);
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String json = ServerAPI.getInstance(context).mindfulnesTrainCollectionList();
            ResponseBean<String> responseBean = null;
            try {
                // A JSONException leaves responseBean null, which onPostExecute handles the same
                // way as a network problem.
                responseBean = new ResponseBean<>(json);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return responseBean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);
            // Checks run in order: null or network problem gives type 1, a failure gives type 5,
            // and anything else gives type 4.
            if (result == null || result.isNetProblem()) {
                emptyLayout.setErrorType(1);

            } else if (result.isFailure()) {
                emptyLayout.setErrorType(5);
            } else {
                emptyLayout.setErrorType(4);
                // Type 4 is already set even when isSuccess is false; in that case the grid simply
                // stays empty.
                if (result.isSuccess()) {
                    String mindfulnessImgUrl = result.optString("mindfulnessImgUrl");
                    // A local entry built from the response's mindfulnessImgUrl is marked readable
                    // and always placed ahead of the server entries.
                    PlanSingle planSingle = new PlanSingle();
                    planSingle.setTitle("正念经典");
                    planSingle.setIsReadable(1);
                    planSingle.setImage(mindfulnessImgUrl);
                    list.add(planSingle);
                    List<PlanSingle> tempList = JSON.parseArray(result.optString("list"), PlanSingle.class);
                    // The list is appended to, not cleared, and PullData runs only once, from
                    // initView.
                    list.addAll(tempList);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void pullStatistics() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network call runs off the UI thread; only the view updates are posted back
                // through runOnUiThread.
                final String json = ServerAPI.getInstance(context).mindfulnesStatistics();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A blank or null response leaves the labels as they are, and so does a
                        // response with no train object.
                        if (!StringUtils.isBlankOrNull(json)) {
                            JSONObject result = JSON.parseObject(json);
                            JSONObject trainObj = result.getJSONObject("train");
                            if (trainObj != null) {
                                // getInteger returns an Integer, which is unboxed into int here.
                                int trainTotalDuration = trainObj.getInteger("trainTotalDuration");
                                String trainMonthDay = trainObj.getString("trainMonthDay");
                                String trainTotalDay = trainObj.getString("trainTotalDay");
                                int trainMonthDuration = trainObj.getInteger("trainMonthDuration");
                                txt_trainMonthDay.setText("本月练习天数：" + trainMonthDay + "天");
                                // Both durations use integer division by 60, so a value of 150
                                // shows as 2.
                                txt_trainTotalDuration.setText("总练习时长：" + trainTotalDuration / 60 + "分钟");
                                txt_trainTotalDay.setText("总练习天数：" + trainTotalDay + "天");
                                txt_trainMonthDuration.setText("本月练习时长：" + trainMonthDuration / 60 + "分钟");
                            }
                        }
                    }
                });
            }
        }).start();
    }
    private void registBroadCast() {
        // Receives broadcasts whose action is this exact string.
        IntentFilter filter = new IntentFilter("com.miverex.mood.home.mindfulness.NewMindfulnessActivity");
        registerReceiver(freshBroadcastReceiver, filter);
    }

    private BroadcastReceiver freshBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Sets every entry to readable and then redraws the grid once.
            for(int i=0;i< list.size();i++){
                list.get(i).setIsReadable(1);
            }
            adapter.notifyDataSetChanged();
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(freshBroadcastReceiver);
    }

}
