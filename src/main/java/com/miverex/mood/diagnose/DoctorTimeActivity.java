/*
 * Shows a doctor's clinic schedule. The place, the note and the stop notice come from the launch
 * intent, and the weekly slots are fetched from the server by doctorId. When isStopExam is 1, the
 * slot list is hidden in favour of the stop notice, though the fetch still runs. PullData moves
 * the empty layout through its loading, error and done states and hands the parsed slots to
 * setDoctorTime, which adds one row view per slot.
 */
package com.miverex.mood.diagnose;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.DoctorTime;
import com.miverex.mood.widget.EmptyLayout;

import java.util.List;

import org.json.JSONException;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 门诊时间页面
 */
@SuppressWarnings("unused")
public class DoctorTimeActivity extends BaseActivity  {
    @ViewInject(R.id.emptyLayout)
    private EmptyLayout emptyLayout;
    @ViewInject(R.id.docTimeLayout)
    private LinearLayout docTimeLayout;
    @ViewInject(R.id.txt_diagnosePlace)
    private TextView txt_diagnosePlace;
    @ViewInject(R.id.txt_mark)
    private TextView txt_mark;
    @ViewInject(R.id.txt_stopExam)
    private TextView txt_stopExam;
    @ViewInject(R.id.txt_title)
    private TextView txt_title;

    private int doctorId;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_time);
        x.view().inject(this);
        context = this;
        initView();
    }

    private void initView(){
        txt_title.setText("门诊时间");
        // A missing doctorId defaults to 0 and is still sent in the request.
        doctorId = getIntent().getIntExtra("doctorId",0);
        String diagnosePlace = getIntent().getStringExtra("diagnosePlace");
        String mark = getIntent().getStringExtra("mark");
        int isStopExam = getIntent().getIntExtra("isStopExam",0);
        txt_diagnosePlace.setText(diagnosePlace);
        txt_mark.setText(mark);
        // Only the value 1 hides the schedule; 0 or any other value shows it.
        if(isStopExam == 1){
            txt_stopExam.setVisibility(View.VISIBLE);
            docTimeLayout.setVisibility(View.GONE);
        }else{
            txt_stopExam.setVisibility(View.GONE);
            docTimeLayout.setVisibility(View.VISIBLE);
        }
        new PullData().execute();

    }

    /**
     * The extra keys here must match the ones read in initView; isStopExam is an int flag, with 1
     * meaning clinics are stopped.
     */
    public static Intent getIntent(Context context,int doctorId,String diagnosePlace,
                                   String mark,int isStopExam){
        Intent intent = new Intent(context,DoctorTimeActivity.class);
        intent.putExtra("doctorId",doctorId);
        intent.putExtra("diagnosePlace",diagnosePlace);
        intent.putExtra("mark",mark);
        intent.putExtra("isStopExam",isStopExam);
        return intent;
    }


    private class PullData extends AsyncTask<Void,Void,ResponseBean<String>>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            emptyLayout.setErrorType(2);
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String json = ServerAPI.getInstance(context).doctorDoctorTime(doctorId);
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
            // A null result means the reply could not be parsed as JSON, and it is shown like a
            // network problem.
            if(null == result || result.isNetProblem()){
                emptyLayout.setErrorType(1);
            }else if(result.isFailure()){
                emptyLayout.setErrorType(3);
                emptyLayout.setErrorMessage(result.getMsg());
            }else{
                emptyLayout.setErrorType(4);
                if(result.isSuccess()){
                    Gson gson = new Gson();
                    // The slots are read from the response's data array.
                    List<DoctorTime> tempList = gson.fromJson(result.optString("data"),
                            new TypeToken<List<DoctorTime>>(){}.getType());
                    setDoctorTime(tempList);
                }
            }
        }
    }

    /**
     * Rows are appended without clearing the layout, so each call adds to whatever is already
     * there. Week and time are joined with no separator between them. A slot of type 1 is labelled
     * as an expert clinic, and any other type as a general clinic.
     */
    private void setDoctorTime(List<DoctorTime> list){
        for(int i=0;i<list.size();i++){
            View convertView = LayoutInflater.from(context).inflate(R.layout.activity_doctor_time_item,null);
            TextView txt_time = (TextView) convertView.findViewById(R.id.txt_time);
            TextView txt_desc = (TextView) convertView.findViewById(R.id.txt_desc);
            DoctorTime doctorTime = list.get(i);
            txt_time.setText(doctorTime.getWeek() + doctorTime.getTime());
            if(doctorTime.getType() == 1){
                txt_desc.setText("专家门诊");
            }else{
                txt_desc.setText("普通门诊");
            }
            docTimeLayout.addView(convertView);
        }
    }
}
