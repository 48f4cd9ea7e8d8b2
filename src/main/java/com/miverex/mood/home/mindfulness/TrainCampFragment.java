/*
 * Shows a summary of training camps for one camp type and keeps it current. On view creation,
 * initView reads the "type" argument and starts a PullData task. PullData fetches the camp index
 * from ServerAPI on a worker thread and wraps the reply in a ResponseBean. On the main thread it
 * then sets the emptyLayout state and, on success, fills the header count and rebuilds one row per
 * camp in trainLayout. Tapping emptyLayout or receiving a broadcast with the shared action string
 * starts a new fetch, and btnMore opens the full list for the same type.
 */
package com.miverex.mood.home.mindfulness;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.AppContext;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.TrainingCamp;
import com.miverex.mood.widget.CircularImage;
import com.miverex.mood.widget.EmptyLayout;

import java.util.List;

import org.json.JSONException;

public class TrainCampFragment extends Fragment{

    @ViewInject(R.id.emptyLayout)
    private EmptyLayout emptyLayout;
    @ViewInject(R.id.trainLayout)
    private LinearLayout trainLayout;
    @ViewInject(R.id.txt_totalAttendNum)
    private TextView txt_totalAttendNum;

    /**
     * The camp category sent to the server and passed on to the list screen; it is read from the
     * arguments in initView.
     */
    private int type = 1;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mindfulness_train_fragment,container,false);
        // Injection must run before initView, because initView and PullData use emptyLayout and
        // the other @ViewInject fields.
        ViewUtils.inject(this,view);
        initView();
        return view;
    }

    private void initView(){
        // Expects the arguments to be set, as newInstance does; a missing "type" key falls back to
        // 1.
        type = getArguments().getInt("type",1);
        new PullData().execute();
        // Each retry builds a new PullData, because an AsyncTask instance can be executed only
        // once.
        emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PullData().execute();
            }
        });
        // This registration is paired with the unregister call in onDestroy.
        registBroadcastReceiver();
    }


    public static TrainCampFragment newInstance(int type){
        TrainCampFragment trainCampFragment = new TrainCampFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type",type);
        trainCampFragment.setArguments(bundle);
        return trainCampFragment;
    }


    @OnClick(R.id.btnMore)
    private void btnMore(View view){
        // Passes the same type, so the full list shows the same category as this summary.
        Intent intent = TrainCampListActivity.getIntent(getActivity(),type);
        startActivity(intent);
    }


    private class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Sets error type 2 while the request runs; every path in onPostExecute replaces it
            // with 1, 4 or 5.
            emptyLayout.setErrorType(2);
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            // A blocking network call, so it runs in doInBackground; it reads the outer fragment's
            // type field.
            String response = ServerAPI.getInstance(getActivity()).trainingCampIndex(type);
            ResponseBean<String> responseBean = null;
            // A JSON parse failure leaves responseBean null, and onPostExecute handles null the
            // same way as a network problem.
            try {
                responseBean = new ResponseBean<String>(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return responseBean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);
            // The checks run in order: missing or network result, then server failure with its
            // message, then everything else. Data is filled only when isSuccess is also true.
            if(result==null||result.isNetProblem()){
                emptyLayout.setErrorType(1);
            }else if(result.isFailure()){
                emptyLayout.setErrorType(5);
                emptyLayout.setErrorMessage(result.getMsg());
            }else{
                emptyLayout.setErrorType(4);
                if(result.isSuccess()){
                    // For example, attendNum 35 sets the header to "（已有35人参加培训）", meaning that 35
                    // people have joined the training.
                    int totalAttenNum = result.optInt("attendNum");
                    txt_totalAttendNum.setText("（已有"+totalAttenNum+"人参加培训）");
                    Gson gson = new Gson();
                    // The "list" value is a JSON string. The anonymous TypeToken keeps the
                    // List<TrainingCamp> element type for Gson.
                    List<TrainingCamp> trainingCampList = gson.fromJson(result.optString("list")
                            ,new TypeToken<List<TrainingCamp>>(){}.getType());
                    setTrainingCampList(trainingCampList);
                }
            }
        }
    }

    private void setTrainingCampList(List<TrainingCamp> trainingCampList){
        // The result can arrive after the fragment is detached, and the row inflation below needs
        // the activity.
        if(getActivity()==null){
            return;
        }
        // Uses one BitmapUtils per rebuild, with the default head icon as both the loading
        // placeholder and the failure image.
        BitmapUtils bitmapUtils = new BitmapUtils(AppContext.context());
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_default_head);
        bitmapUtils.configDefaultLoadingImage(R.drawable.icon_default_head);
        // Clears the old rows so that a re-fetch replaces the list instead of appending to it.
        trainLayout.removeAllViews();
        for(int i=0;i<trainingCampList.size();i++){
            View  convertView  =LayoutInflater.from(getActivity()).inflate(R.layout.mindfulness_train_item, null);
            CircularImage headImg = (CircularImage) convertView.findViewById(R.id.headImg);
            TextView txt_title = (TextView) convertView.findViewById(R.id.txt_title);
            TextView txt_date = (TextView) convertView.findViewById(R.id.txt_date);
            TextView txt_status = (TextView) convertView.findViewById(R.id.txt_status);
            TextView txt_attentNum = (TextView) convertView.findViewById(R.id.txt_attentNum);
            final TrainingCamp trainingCamp = trainingCampList.get(i);
            txt_title.setText(trainingCamp.getTitle());
            txt_date.setText("日期："+trainingCamp.getTrainTime());
            // Status 1 gets the red "报名中" (enrolling) badge and an "N人已报名" (N signed up) count.
            // Any other status gets the gray "已结束" (ended) badge and "N人参加" (N attended).
            if(trainingCamp.getStatus()==1){
                txt_status.setText("报名中");
                txt_status.setBackgroundResource(R.drawable.txt_bg_circle_30_red);
                txt_attentNum.setText(trainingCamp.getAttendNum()+"人已报名");
            }else{
                txt_status.setText("已结束");
                txt_status.setBackgroundResource(R.drawable.txt_bg_circle_30_gray);
                txt_attentNum.setText(trainingCamp.getAttendNum()+"人参加");
            }
            bitmapUtils.display(headImg,trainingCamp.getThumbImage());
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // trainingCamp is final per iteration, so each row's listener opens its own
                    // camp's detail screen.
                    Intent intent = TrainCampDetailActivity.getIntent(getActivity(), trainingCamp.getId(),"训练营");
                    startActivity(intent);
                }
            });
            trainLayout.addView(convertView);
        }
    }


    /**
     * Uses the same action string that TrainCampListActivity registers for, so one broadcast
     * reloads both screens.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new PullData().execute();
        }
    };

    private void registBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter("com.miverex.mood.home.mindfulness.TrainCampListActivity");
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(broadcastReceiver);
    }

}
