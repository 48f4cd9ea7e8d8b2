/*
 * Shows one audio course as a header with banner, prices, counts and purchase state, above a
 * single container in which a radio group swaps detail, comment and catalog fragments. The course
 * id comes from the launching intent. An AsyncTask fetches the course detail, drives the empty
 * layout through its load states and, on success, hands the parsed camp to setTrainingCamp, which
 * stores it and fills the header. The stored camp gates the catalog tab and the pay button. A
 * broadcast receiver registered in onCreate and unregistered in onDestroy re-runs the fetch each
 * time its action arrives.
 */
package com.miverex.mood.home.audiocourse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.miverex.mood.BaseFragmentActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.TrainingCamp;
import com.miverex.mood.home.consult.ConsultDialogActivity;
import com.miverex.mood.home.mindfulness.TrainCampPayIntroActivity;
import com.miverex.mood.widget.EmptyLayout;
import com.miverex.mood.widget.ToastBox;

import org.json.JSONException;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AudioCourseMainActivity extends BaseFragmentActivity {

    @ViewInject(R.id.headerLayout)
    private LinearLayout headerLayout;
    @ViewInject(R.id.image)
    private ImageView image;
    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.txt_audioTitle)
    private TextView txt_audioTitle;

    @ViewInject(R.id.txt_commentNum)
    private TextView txt_commentNum;
    @ViewInject(R.id.emptyLayout)
    private EmptyLayout emptyLayout;
    @ViewInject(R.id.txt_orgPrice)
    private TextView txt_orgPrice;
    @ViewInject(R.id.txt_salePrice)
    private TextView txt_salePrice;
    @ViewInject(R.id.radioGroup)
    private RadioGroup radioGroup;
    /**
     * Read from the "trainingCampId" extra with a default of 0, and that same value goes to every
     * fragment and to the detail request.
     */
    private int trainingCampId;
    private FragmentManager fragmentManager;
    private CourseDetailFragment courseDetailFragment;
    private CourseCatelogFragment courseCatelogFragment;
    private CourseCommentFragment courseCommentFragment;
    @ViewInject(R.id.labelPay)
    private TextView labelPay;
    @ViewInject(R.id.txt_price)
    private TextView txt_price;
    @ViewInject(R.id.txt_attentNum)
    private TextView txt_attentNum;
    @ViewInject(R.id.btnRight)
    private ImageView btnRight;

    /**
     * Null until the first successful fetch; the catalog tab and the pay button both check it
     * before using it.
     */
    private TrainingCamp trainingCamp;

    /**
     * Each broadcast with the registered action starts a new fetch, which runs setTrainingCamp
     * again and refreshes the header.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new PullCampDetail().execute();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_course_main);
        x.view().inject(this);
        txt_title.setText("音频课");
        btnRight.setVisibility(View.VISIBLE);
        // Checked before the listener is attached, so this does not fire it; the detail fragment
        // is added by hand on the next lines instead.
        radioGroup.check(R.id.btnDetail);
        trainingCampId = getIntent().getIntExtra("trainingCampId", 0);
        fragmentManager = getSupportFragmentManager();
        courseDetailFragment = CourseDetailFragment.instance(trainingCampId);
        // commitAllowingStateLoss commits even after the activity's state has been saved, at the
        // cost that this change may not survive a restore.
        fragmentManager.beginTransaction().add(R.id.content, courseDetailFragment).show(courseDetailFragment).commitAllowingStateLoss();
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // hide() opens a transaction that already hides every pane created so far; each
                // branch below adds its pane if needed, shows it and commits, leaving just that
                // pane visible.
                FragmentTransaction fragmentTransaction = hide();
                if (i == R.id.btnDetail) {
                    // Only the detail tab keeps the price header visible; the other two tabs hide
                    // it.
                    headerLayout.setVisibility(View.VISIBLE);
                    if (courseDetailFragment == null) {
                        courseDetailFragment = CourseDetailFragment.instance(trainingCampId);
                        fragmentTransaction.add(R.id.content, courseDetailFragment);
                    }
                    fragmentTransaction.show(courseDetailFragment).commitAllowingStateLoss();
                } else if (i == R.id.btnComment) {
                    headerLayout.setVisibility(View.GONE);
                    if (courseCommentFragment == null) {
                        courseCommentFragment = CourseCommentFragment.instance(trainingCampId);
                        fragmentTransaction.add(R.id.content, courseCommentFragment);
                    }
                    fragmentTransaction.show(courseCommentFragment).commitAllowingStateLoss();
                } else if (i == R.id.btnCatelog) {
                    // The catalog fragment needs the camp's attend flag and title, so before the
                    // fetch finishes the tap is redirected: checking the detail button fires this
                    // listener again and shows detail, and the transaction opened by hide() in
                    // this call is never committed.
                    if (trainingCamp == null) {
                        radioGroup.check(R.id.btnDetail);
                        return;
                    }
                    headerLayout.setVisibility(View.GONE);
                    if (courseCatelogFragment == null) {
                        // Built once with the attend flag and title known at that moment; later
                        // refreshes of trainingCamp do not rebuild it.
                        courseCatelogFragment = CourseCatelogFragment.instance(trainingCampId,trainingCamp.getIsAttend(), trainingCamp.getTitle());
                        fragmentTransaction.add(R.id.content, courseCatelogFragment);
                    }
                    fragmentTransaction.show(courseCatelogFragment).commitAllowingStateLoss();
                }
            }
        });
        // The first fetch starts only after the listener is in place; the receiver registered next
        // stays paired with the unregister call in onDestroy.
        new PullCampDetail().execute();
        registBroadcastReceiver();
    }

    /**
     * Puts the id under the same "trainingCampId" key that onCreate reads back.
     */
    public static Intent getIntent(Context context, int trainingCampId) {
        Intent intent = new Intent(context, AudioCourseMainNewActivity.class);
        intent.putExtra("trainingCampId", trainingCampId);
        return intent;
    }

    @Event(R.id.back)
    private void goBack(View view) {
        finish();
    }

    /**
     * Starts a transaction that hides each pane already created and skips the null ones; the
     * caller must add or show a pane and commit it.
     */
    private FragmentTransaction hide() {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (courseDetailFragment != null) {
            fragmentTransaction.hide(courseDetailFragment);
        }
        if (courseCatelogFragment != null) {
            fragmentTransaction.hide(courseCatelogFragment);
        }
        if (courseCommentFragment != null) {
            fragmentTransaction.hide(courseCommentFragment);
        }
        return fragmentTransaction;
    }

    @Event(R.id.btnTryListen)
    private void btnTryListen(View view) {
        // Goes through the radio listener, so the catalog rule applies: before the detail has
        // loaded, the tap lands on the detail tab instead.
        radioGroup.check(R.id.btnCatelog);
    }

    private void setTrainingCamp(TrainingCamp trainingCamp) {
        this.trainingCamp = trainingCamp;

        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.setConfig(Bitmap.Config.ARGB_8888);
        x.image().bind(image, trainingCamp.getBannerImage(), builder.build());
        // Example: with preferential flag 1, charge 99 and preferential charge 49, the sale label
        // reads ¥49, the struck-through original reads ¥99 and the pay price reads 49; with any
        // other flag the original label is hidden and both other labels show 99.
        if (trainingCamp.getIsPreferential() == 1) {
            txt_orgPrice.setVisibility(View.VISIBLE);
            txt_salePrice.setText("¥" + trainingCamp.getPreferentialCharge());
            txt_orgPrice.setText("¥" + trainingCamp.getCharge());
            txt_orgPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//中划线
            txt_price.setText(trainingCamp.getPreferentialCharge());
        } else {
            txt_orgPrice.setVisibility(View.GONE);
            txt_salePrice.setText("¥" + trainingCamp.getCharge());
            txt_price.setText(String.valueOf(trainingCamp.getCharge()));
        }
        txt_commentNum.setText(String.valueOf(trainingCamp.getTweetNum()));
        // This count text is overwritten further down when the user already attends.
        txt_attentNum.setText(" 元  已有" + trainingCamp.getAttendNum() + "人购买");
        txt_audioTitle.setText(trainingCamp.getRecordNum() + "次学习");

        // Attend flag 1 hides the pay label and price and swaps the count text to the bought form;
        // any other value shows both.
        if (trainingCamp.getIsAttend() == 1) {
            labelPay.setVisibility(View.GONE);
            txt_price.setVisibility(View.GONE);
            txt_attentNum.setText("已购买  已有" + trainingCamp.getAttendNum() + "人购买");
        } else {
            labelPay.setVisibility(View.VISIBLE);
            txt_price.setVisibility(View.VISIBLE);
        }
    }

    @Event(R.id.btnPay)
    private void btnPay(View view) {
        // Does nothing until the detail has loaded; a user who already attends gets a toast
        // instead of the pay screen.
        if (trainingCamp == null) {
            return;
        }
        if (trainingCamp.getIsAttend() == 1) {
            ToastBox.show(this, "你已经购买");
            return;
        }
        Intent intent = TrainCampPayIntroActivity.getIntent(this, trainingCamp);
        startActivity(intent);
    }

    @Event(R.id.btnService)
    private void btnService(View view) {
        Intent intent = new Intent(context, ConsultDialogActivity.class);
        startActivity(intent);
    }

    private void registBroadcastReceiver() {
        // Only broadcasts carrying exactly this action string reach the receiver.
        IntentFilter intentFilter = new IntentFilter("com.miverex.mood.home.mindfulness.TrainCampListActivity");
        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    private class PullCampDetail extends AsyncTask<Void, Void, ResponseBean<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Switches the empty layout to type 2 before the request starts.
            emptyLayout.setErrorType(2);
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String url = ServerAPI.getInstance(context).trainingCampDetail(trainingCampId);
            ResponseBean<String> responseBean = null;
            try {
                // The response object is built from the URL on the worker thread; a JSONException
                // leaves it null, and onPostExecute treats null the same as a network problem
                // (type 1).
                responseBean = new ResponseBean<String>(url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return responseBean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> stringResponseBean) {
            super.onPostExecute(stringResponseBean);
            if (stringResponseBean == null || stringResponseBean.isNetProblem()) {//网络问题
                emptyLayout.setErrorType(1);
                return;
            }
            // A failure shows type 5 with the server's message. Otherwise the layout goes to type
            // 4, and only a success response has its "trainingCamp" field parsed and passed to
            // setTrainingCamp; any other response leaves the header unchanged.
            if (stringResponseBean.isFailure()) {//数据获取失败
                emptyLayout.setErrorType(5);
                emptyLayout.setErrorMessage(stringResponseBean.getMsg());
            } else {
                emptyLayout.setErrorType(4);
                if (stringResponseBean.isSuccess()) {
                    Gson gson = new Gson();
                    TrainingCamp trainingCamp = gson.fromJson(stringResponseBean.optString("trainingCamp"), TrainingCamp.class);

                    setTrainingCamp(trainingCamp);
                }
            }
        }
    }
}
