/*
 * Shows a training camp's course list in a RecyclerView and opens the audio player when a course
 * is tapped. The list is loaded from the server in the background and loaded again whenever a
 * broadcast with the TrainCampListActivity action arrives. initView reads the arguments set by
 * instance(), builds the adapter over the shared list field, starts the first load and registers
 * the receiver. PullCampCourse replaces the list contents on success and sets the EmptyLayout
 * state.
 */
package com.miverex.mood.home.audiocourse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.miverex.mood.BaseFragment;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.Course;
import com.miverex.mood.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CourseCatelogFragment extends BaseFragment implements CourseCatelogAdapter.OnItemClickListener {
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    /**
     * Given to the adapter in initView and afterwards changed only in place with clear and addAll,
     * each change followed by notifyDataSetChanged.
     */
    private List<Course> list =new ArrayList<>();
    private CourseCatelogAdapter adapter;
    @ViewInject(R.id.emptyLayout)
    private EmptyLayout emptyLayout;
    int trainingCampId = 0;
    /**
     * When 1, every course can be played; any other value limits playback to courses whose
     * isNeedPay is 0. It is also passed to the adapter.
     */
    int isAttend=0;
    private String trainingCampName;
    /**
     * The three values go into the argument Bundle and are read back in initView under the same
     * keys, so the key strings must match in both places.
     */
    public static CourseCatelogFragment instance(int trainingCampId, int isAttend, String trainingCampName) {
        CourseCatelogFragment fragment=new CourseCatelogFragment();
        Bundle bundle=new Bundle();
        bundle.putInt("trainingCampId",trainingCampId);
        bundle.putInt("isAttend",isAttend);
        bundle.putString("trainingCampName",trainingCampName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.audio_course_catelog_listview,null);
        // Fills the @ViewInject fields from the inflated view; this must run before initView,
        // which uses recyclerView and emptyLayout.
        x.view().inject(this,view);
        initView();
        return view;
    }

    private void initView() {

        // A missing key gives 0 for both ints and null for the name.
        trainingCampId=getArguments().getInt("trainingCampId",0);
        isAttend=getArguments().getInt("isAttend",0);
        trainingCampName=getArguments().getString("trainingCampName");
        // Created only after isAttend is read, because the adapter receives its value.
        adapter=new CourseCatelogAdapter(getActivity(),list,isAttend);
        adapter.setListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);
        // Starts the first load; the receiver is registered afterwards and can trigger later
        // reloads.
        new PullCampCourse().execute();
        registBroadcastReceiver();
    }

    @Override
    public void onItemClickListener(Course course) {
        ArrayList<Course> courseList=new ArrayList<>();
        if(isAttend==1){
            courseList.addAll(list);
            Intent intent= AudioPlayActivity.getIntent(getActivity(),course.getId(),courseList,
                    trainingCampName);
            startActivity(intent);
        }else {
            if(course.getIsNeedPay()==0){
                for(int j=0;j<list.size();j++){
                    if(list.get(j).getIsNeedPay()==0){
                        courseList.add(list.get(j));
                    }
                }
                Intent intent= AudioPlayActivity.getIntent(getActivity(),course.getId(),courseList,
                        trainingCampName);
                startActivity(intent);
            }
        }
    }



    /**
     * Fetches the course list off the UI thread; onPreExecute and onPostExecute run on the UI
     * thread and update emptyLayout and the list.
     */
    private class PullCampCourse extends AsyncTask<Void, Void, ResponseBean<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            emptyLayout.setErrorType(2);
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String result = ServerAPI.getInstance(getActivity()).trainingCampCourseList(trainingCampId);
            ResponseBean<String> responseBean = null;
            try {
                // If parsing throws, responseBean stays null, and onPostExecute handles that the
                // same way as a network problem.
                responseBean = new ResponseBean<>(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return responseBean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);
            // A null result or a network problem gives error type 1. A failure gives type 5 with
            // the server message. Otherwise the type is 4, and only a success replaces the list
            // with the parsed "list" array.
            if(result!=null && !result.isNetProblem()){
                if(result.isFailure()){
                    emptyLayout.setErrorType(5);
                    emptyLayout.setErrorMessage(result.getMsg());
                }else{
                    emptyLayout.setErrorType(4);
                    if(result.isSuccess()){
                        List<Course> courseList= JSON.parseArray(result.optString("list"),Course.class);
                        list.clear();
                        list.addAll(courseList);
                        adapter.notifyDataSetChanged();
                    }
                }
            }else{
                emptyLayout.setErrorType(1);
            }
        }
    }

    /**
     * 注册广播
     */
    private void registBroadcastReceiver() {
        // Only broadcasts sent with exactly this action string reach the receiver.
        IntentFilter intentFilter = new IntentFilter("com.miverex.mood.home.mindfulness.TrainCampListActivity");
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }


    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Clearing and notifying first removes the stale rows at once, before the reload
            // finishes.
            list.clear();
            adapter.notifyDataSetChanged();
            new PullCampCourse().execute();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the activity it was registered on, the one from getActivity() in
        // registBroadcastReceiver.
        getActivity().unregisterReceiver(broadcastReceiver);
    }
}
