/*
 * Shows one audio course as a header with banner, prices and purchase state, above a ViewPager of
 * detail, catalog and comment fragments tied to a TabLayout. onCreate reads the course id, starts
 * an AsyncTask that fetches the course detail and registers a broadcast receiver that runs the
 * fetch again. Each successful fetch goes through setTrainingCamp. The first such call builds the
 * fragments and the pager, because the catalog fragment needs the loaded camp; later calls only
 * refresh the header. The loaded camp also gates sharing and payment, and pager page 1, the
 * catalog, is where the try-listen and pay-when-attended actions lead.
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
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.TrainingCamp;
import com.miverex.mood.home.consult.ConsultDialogActivity;
import com.miverex.mood.home.mindfulness.TrainCampPayIntroActivity;
import com.miverex.mood.utils.ShareSDKUtils;
import com.miverex.mood.utils.StatusBarUtil;
import com.miverex.mood.widget.EmptyLayout;

import java.util.ArrayList;

import org.json.JSONException;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AudioCourseMainNewActivity extends AppCompatActivity {

    @ViewInject(R.id.image)
    private ImageView image;
    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.txt_audioTitle)
    private TextView txt_audioTitle;

    @ViewInject(R.id.txt_commentNum)
    private TextView txt_commentNum;
    @ViewInject(R.id.txt_orgPrice)
    private TextView txt_orgPrice;
    @ViewInject(R.id.txt_salePrice)
    private TextView txt_salePrice;
    /**
     * Read from the "trainingCampId" extra and defaults to 0 when the extra is absent.
     */
    private int trainingCampId;
    @ViewInject(R.id.labelPay)
    private TextView labelPay;
    @ViewInject(R.id.txt_price)
    private TextView txt_price;
    @ViewInject(R.id.txt_attentNum)
    private TextView txt_attentNum;

    private TrainingCamp trainingCamp;
    @ViewInject(R.id.tabLayout)
    private TabLayout tabLayout;

    /**
     * Null until the first successful fetch, which setTrainingCamp uses to build the pages just
     * once; its order matches mTitles, so tab i carries mTitles[i].
     */
    private  ArrayList<Fragment> mFragments;
    private final String[]mTitles = {
            "详情", "目录", "评论" };
    @ViewInject(R.id.vp)
    private ViewPager mViewPager;
    /**
     * Set in onCreate before the fetch starts, because doInBackground and the service button both
     * read it.
     */
    private Context context;
    @ViewInject(R.id.btnRight)
    private ImageView btnRight;
    @ViewInject(R.id.btnTryLayout)
    private LinearLayout btnTryLayout;
    @ViewInject(R.id.btnTryListen)
    private TextView btnTryListen;
    @ViewInject(R.id.emptyLayout)
    private EmptyLayout emptyLayout;

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new PullCampDetail().execute();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_course_main_new);
        x.view().inject(this);

        StatusBarUtil.transparencyBar(this);
        StatusBarUtil.setStatusBarColor(this,R.color.app_blue);

        context=this;

        txt_title.setText("音频课");
        trainingCampId = getIntent().getIntExtra("trainingCampId", 0);
        new PullCampDetail().execute();
        registBroadcastReceiver();
    }

    public static Intent getIntent(Context context, int trainingCampId) {
        Intent intent = new Intent(context, AudioCourseMainNewActivity.class);
        intent.putExtra("trainingCampId", trainingCampId);
        return intent;
    }

    private void setImageScale(){
        getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int mWidht=wm.getDefaultDisplay().getWidth();
        int mHeight=(int)(mWidht/2.419355f);
        ViewGroup.LayoutParams params = image.getLayoutParams();
        params.height=mHeight;
        image.setLayoutParams(params);
    }

    @Event(R.id.btnRight)
    private void btnRight(View view){
        // Sharing needs the loaded title, so taps before the first load are ignored; the link
        // itself is built from the course id.
        if (trainingCamp == null) {
            return;
        }
        String shareUrl= ServerAPI.getInstance(this).trainingCampContentDetail(trainingCampId);//分享链接
        ShareSDKUtils.share(this,shareUrl,"健心家园－音频课",trainingCamp.getTitle());
    }

    private void initFragment() {
        mFragments=new ArrayList<>();
        CourseDetailFragment courseDetailFragment=CourseDetailFragment.instance(trainingCampId);
        // Requires trainingCamp to be set, which setTrainingCamp does before calling here; the
        // catalog keeps the attend flag and title from this first load.
        CourseCatelogFragment courseCatelogFragment=CourseCatelogFragment.instance(trainingCampId,trainingCamp.getIsAttend(), trainingCamp.getTitle());
        CourseCommentFragment courseCommentFragment=CourseCommentFragment.instance(trainingCampId);
        mFragments.add(courseDetailFragment);
        mFragments.add(courseCatelogFragment);
        mFragments.add(courseCommentFragment);
    }

    private void initViewPager(){
        // Each of the three pages has at most two neighbours, so a limit of 3 keeps every page
        // alive while swiping.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(new AudioViewPagerAdapter(getSupportFragmentManager(),mFragments, mTitles));
    }

    @Event(R.id.back)
    private void goBack(View view) {
        finish();
    }

    private void setTrainingCamp(TrainingCamp trainingCamp) {
        this.trainingCamp = trainingCamp;
        // Pages are built only on the first load; a refresh driven by the broadcast keeps the
        // existing pages and updates only the header below.
        if(mFragments==null){
            initFragment();
            initViewPager();
            tabLayout.setupWithViewPager(mViewPager);
        }

        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.setConfig(Bitmap.Config.ARGB_8888);
        builder.setImageScaleType(ImageView.ScaleType.FIT_END);
        x.image().bind(image, trainingCamp.getBannerImage(), builder.build());
        // Example: with flag 1, charge 99 and preferential charge 49, the labels read ¥49 for the
        // sale price, a struck-through ¥99 for the original and 49 for the pay price; any other
        // flag shows ¥99 as the sale price and 99 as the pay price, with the original label
        // hidden.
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
            txt_orgPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            txt_orgPrice.setText("¥" + trainingCamp.getCharge());
        }
        // The comment count badge is hidden when the count is zero and shown otherwise.
        if(trainingCamp.getTweetNum()==0){
            txt_commentNum.setVisibility(View.GONE);
        }else{
            txt_commentNum.setVisibility(View.VISIBLE);
        }
        txt_commentNum.setText(String.valueOf(trainingCamp.getTweetNum()));
        // This base text is replaced below when the user already attends.
        txt_attentNum.setText(" 元");
        txt_audioTitle.setText(trainingCamp.getRecordNum() + "次学习");

        // Attend flag 1 hides the pay label and price and gives both the count text and the try
        // button the start-learning label; any other value restores the try-listen label.
        if (trainingCamp.getIsAttend() == 1) {
            labelPay.setVisibility(View.GONE);
            txt_price.setVisibility(View.GONE);
            txt_attentNum.setText("开始学习");
            btnTryListen.setText("开始学习");
        } else {
            labelPay.setVisibility(View.VISIBLE);
            txt_price.setVisibility(View.VISIBLE);
            btnTryListen.setText("试听");
        }
        // The try-listen bar is shown only when the paid-course flag equals 1.
        if(trainingCamp.getIsHasNeedPayCourse()==1){
            btnTryLayout.setVisibility(View.VISIBLE);
        }else{
            btnTryLayout.setVisibility(View.GONE);
        }
    }

    @Event(R.id.btnTryListen)
    private void btnTryListen(View view) {
        // Index 1 is the catalog page, given the order set in initFragment.
        mViewPager.setCurrentItem(1);
    }

    @Event(R.id.btnPay)
    private void btnPay(View view) {
        // Ignored until the first load; a user who already attends is sent to the catalog page
        // instead of the pay screen.
        if (trainingCamp == null) {
            return;
        }
        if (trainingCamp.getIsAttend() == 1) {
            mViewPager.setCurrentItem(1);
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
        IntentFilter intentFilter = new IntentFilter("com.miverex.mood.home.mindfulness.TrainCampListActivity");
        // Listens for the same action string as AudioCourseMainActivity; this registration is
        // undone in onDestroy.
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
                // Built on the worker thread from the URL; a JSONException leaves it null, which
                // onPostExecute handles like a network problem.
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
            // 4, and only a success response is parsed from its "trainingCamp" field and applied.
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
