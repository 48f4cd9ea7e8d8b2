/*
 * Shows the screen that follows a finished mindfulness course. It reads the course and the elapsed
 * duration from the launching intent and shows the user's stored photo and name. It then starts
 * two background requests: one reports the finished training and one adds points. The first
 * response sets the state of emptyLayout and fills the statistics labels. The second stores
 * integral and totalIntegral and sends refresh broadcasts. A two-page ViewPager splits the mood
 * choices over two radio groups, and picking a mood opens MindfulnessPlayFinishResultActivity with
 * the course id, the points stored so far and that mood.
 */
package com.miverex.mood.home.mindfulness;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.api.SharedPreferenceAPI;
import com.miverex.mood.bean.CourseDetail;
import com.miverex.mood.utils.ActivityManager;
import com.miverex.mood.widget.CircularImage;
import com.miverex.mood.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the ViewPager's page-change listener, which only uses onPageSelected to move the
 * dot indicator.
 */
public class MindfulnessPlayFinishActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    @ViewInject(R.id.viewPager)
    private ViewPager viewPager;
    @ViewInject(R.id.viewGroup)
    private LinearLayout group;
    private ImageView[] tips;
    private List<View> pageViews;
    private Context context;
    @ViewInject(R.id.emptyLayout)
    private EmptyLayout emptyLayout;
    @ViewInject(R.id.headImg)
    private CircularImage headImg;
    @ViewInject(R.id.txt_user)
    private TextView txt_user;
    @ViewInject(R.id.txt_timeAndName)
    private TextView txt_timeAndName;
    @ViewInject(R.id.txt_trainCount)
    private TextView txt_trainCount;
    @ViewInject(R.id.txt_trainProjectCount)
    private TextView txt_trainProjectCount;
    @ViewInject(R.id.txt_trainDuration)
    private TextView txt_trainDuration;
    private BitmapUtils bitmapUtils;
    private CourseDetail courseDetail;
    /**
     * Kept as 4 only when a checked id matches none of the mood branches in the radio listeners.
     */
    private int mood = 4;//默认心情
    /**
     * Both stay 0 until uploadScore gets a successful response, and the mood listeners pass
     * whatever values are held at the moment a mood is picked.
     */
    int integral;//当前新增积分
    int totalIntegral;//总积分
    /**
     * Comes from the "duration" extra with a default of 0, and is divided by 1000 before upload.
     */
    int duration;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mindfulness_play_finish);
        // Injection has to follow setContentView so the @ViewInject fields and @OnClick handlers
        // bind to views in this layout. initView touches emptyLayout and the labels, so it must
        // come after this.
        ViewUtils.inject(this);
        context = this;
        ActivityManager.getInstance().addActivity(this);
        // initView starts both network requests, so they are already running before the pager is
        // built.
        initView();
        initViewPager();
    }

    private void initView() {
        // Expects the extras written by getIntent below. courseDetail.getId() is later called by
        // the upload task and both mood listeners.
        courseDetail = (CourseDetail) getIntent().getSerializableExtra("courseDetail");
        duration = getIntent().getIntExtra("duration",0);
        bitmapUtils=new BitmapUtils(this);
        bitmapUtils.configDefaultLoadingImage(R.drawable.icon_default_head);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_default_head);
        bitmapUtils.display(headImg, SharedPreferenceAPI.getInstance(this).getPhoto());
        txt_user.setText(SharedPreferenceAPI.getInstance(this).getName());
        txt_timeAndName.setText("恭喜您完成训练！");
        // The two tasks are independent. UploadData drives the labels and emptyLayout, while
        // uploadScore fills integral and totalIntegral.
        new UploadData().execute();

        uploadScore();//完成训练后加积分
    }

    private void initViewPager() {
        // 将要分页显示的View装入数组中
        pageViews = new ArrayList<View>();

        View viewOne = LayoutInflater.from(this).inflate(R.layout.activity_mindfulness_play_finish_one, null);
        View viewTwo = LayoutInflater.from(this).inflate(R.layout.activity_mindfulness_play_finish_two, null);

        RadioGroup pageOneRadioGroup = (RadioGroup) viewOne.findViewById(R.id.pageOneRadioGroup);
        RadioGroup pageTwoRadioGroup = (RadioGroup) viewTwo.findViewById(R.id.pageTwoRadioGroup);
        // Page one offers moods 1 and 2. Any check immediately opens the result screen without
        // finishing this one.
        pageOneRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId==R.id.btnMood1){
                    mood = 1;
                }
                else if(checkedId==R.id.btnMood2){
                    mood = 2;
                }
                // moodType is always 3 and the title is always empty from this screen.
                Intent intent = MindfulnessPlayFinishResultActivity.getIntent(context,courseDetail.getId(),integral,totalIntegral,mood,3,"");
                startActivity(intent);
            }
        });
        // Page two offers moods 3 to 7, for example btnMood5 sets mood to 5 before the result
        // screen starts.
        pageTwoRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId==R.id.btnMood3){
                    mood = 3;
                }
                else if(checkedId==R.id.btnMood4){
                    mood = 4;
                }
                else if(checkedId==R.id.btnMood5){
                    mood = 5;
                }
                else if(checkedId==R.id.btnMood6){
                    mood = 6;
                }
                else if(checkedId==R.id.btnMood7){
                    mood = 7;
                }
                Intent intent = MindfulnessPlayFinishResultActivity.getIntent(context,courseDetail.getId(),integral,totalIntegral,mood,3,"");
                startActivity(intent);
            }
        });

        pageViews.add(viewOne);
        pageViews.add(viewTwo);

        // One dot per page, so two here. Dot 0 starts as selected.
        tips = new ImageView[pageViews.size()];
        tips = new ImageView[pageViews.size()];
        for (int i = 0; i < tips.length; i++) {
            ImageView imageView = new ImageView(this);
            // These 10x10 params are replaced by the WRAP_CONTENT params with 5-pixel side margins
            // passed to addView below.
            imageView.setLayoutParams(new LinearLayout.LayoutParams(10, 10));
            tips[i] = imageView;
            if (i == 0) {
                tips[i].setBackgroundResource(R.drawable.icon_indicator_selector);
            } else {
                tips[i].setBackgroundResource(R.drawable.icon_indicator_default);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 5;
            layoutParams.rightMargin = 5;
            group.addView(imageView, layoutParams);
        }

        viewPager.setAdapter(new MyAdapter());// 设置填充ViewPager页面的适配器
        // 设置一个监听器，当ViewPager中的页面改变时调用
        viewPager.setOnPageChangeListener(this);

        // Opens on index 1, the page with moods 3 to 7. Because the listener is registered just
        // before, the selection reaches setImageBackground and the second dot becomes the selected
        // one.
        viewPager.setCurrentItem(1);
    }

    /**
     * Builds the launch intent with the two extras that initView reads back.
     */
    public static Intent getIntent(Context context,CourseDetail courseDetail,int duration){
        Intent intent = new Intent(context,MindfulnessPlayFinishActivity.class);
        intent.putExtra("courseDetail",courseDetail);
        intent.putExtra("duration",duration);
        return intent;
    }
    @OnClick(R.id.btnClose)
    private void btnClose(View v){
        finish();
    }


    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        setImageBackground(position);
    }

    /**
     * 设置仿IOS小圆点的背景选中效果
     *
     * @param selectItems
     */
    private void setImageBackground(int selectItems) {
        // Gives the selected drawable to the dot at selectItems and the default drawable to every
        // other dot.
        for (int i = 0; i < tips.length; i++) {
            if (i == selectItems) {
                tips[i].setBackgroundResource(R.drawable.icon_indicator_selector);
            } else {
                tips[i].setBackgroundResource(R.drawable.icon_indicator_default);
            }
        }
    }

    /**
     * 填充ViewPager页面的适配器
     *
     */
    public class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The page count is fixed at the two views built in initViewPager.
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key.
            return arg0 == arg1;
        }

        /**
         * Only detaches the view. It stays in pageViews and is re-added when the page is
         * instantiated again.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageViews.get(position));
            return pageViews.get(position);
        }
    }

    private class UploadData extends AsyncTask<Void, Void, ResponseBean<String>>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Puts emptyLayout into its loading code while the request runs.
            emptyLayout.setErrorType(2);
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            // Sends the course id, a fixed 1, and the duration in whole units of 1000 using
            // integer division, so 125999 becomes 125.
            String bean = ServerAPI
                    .getInstance(context)
                    .v4_trainFinishTrain(courseDetail.getId(),1,
                            duration/1000);
            ResponseBean<String> responseBean = null;
            // A response that fails to parse leaves responseBean null, which onPostExecute handles
            // the same way as a network problem.
            try{
                responseBean = new ResponseBean<String>(bean);
            }catch (JSONException e){
                e.printStackTrace();
            }
            return responseBean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);
            // Three outcomes: null or network problem sets code 1, a server failure sets code 5
            // with the server's message, and anything else sets code 4.
            if(result == null || result.isNetProblem()){
                emptyLayout.setErrorType(1);
            }else if(result.isFailure()){
                emptyLayout.setErrorType(5);
                emptyLayout.setErrorMessage(result.getMsg());
            }else{
                emptyLayout.setErrorType(4);
                // The statistics are read only on success. Other non-failure results keep the
                // labels unchanged.
                if(result.isSuccess()){
                    JSONObject json = result.optJSONObject("train");
                    int trainDuration = json.optInt("trainDuration");
                    int trainProjectCount = json.optInt("trainProjectCount");
                    int trainCount = json.optInt("trainCount");
                    int trainDay = json.optInt("trainDay");
                    txt_trainCount.setText(String.valueOf(trainDay));
                    // txt_trainCount receives trainDay. The duration shown below is divided by 60
                    // and rounded, so 150 gives 2.5, which becomes 3, and 89 becomes 1.
                    txt_trainProjectCount.setText(String.valueOf(trainProjectCount));
                    //1分钟=60秒
                    txt_trainDuration.setText(String.valueOf(Math.round(trainDuration/(60*1.00))));
                }
            }
        }
    }

    /**
     *  完成训练后加积分
     */
    private void uploadScore() {
        // Runs in parallel with UploadData. Its result only updates fields and sends broadcasts,
        // never the views.
        new AsyncTask<Void, Void, ResponseBean<String>>() {
            @Override
            protected ResponseBean<String> doInBackground(
                    Void... params) {
                // Requests a fixed addition with argument 1.
                String json = ServerAPI.getInstance(context).integralAdd(1);
                ResponseBean<String> info = null;
                try {
                    info = new ResponseBean<String>(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return info;
            }

            @Override
            protected void onPostExecute(ResponseBean<String> result) {
                super.onPostExecute(result);
                // On null or an unsuccessful response nothing changes, so the mood listeners keep
                // passing 0 points.
                if(null != result && result.isSuccess()){
                    integral = result.optInt("integral");
                    totalIntegral = result.optInt("totalIntegral");
                    // The currency broadcast is sent only when the server returns
                    // hasAddEnercyCurrency equal to 1.
                    if(result.optInt("hasAddEnercyCurrency") == 1){
                        Intent getMoneybroad = new Intent("get_money_broad_cast");
                        sendBroadcast(getMoneybroad);
                    }
                    // Both refresh broadcasts go out on every successful response.
                    Intent intent = new Intent("home_page_refresh");
                    sendBroadcast(intent);
                    Intent intent2 = new Intent("broad_cast_fresh_mindnessfull_train_count");
                    sendBroadcast(intent2);
                }
            }
        }.execute();
    }

}
