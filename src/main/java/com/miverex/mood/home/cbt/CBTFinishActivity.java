/*
 * Shown after a training ends. It reads the title, points, flag and train id that getIntent packed
 * into the launching intent, and shows the user's photo and name from SharedPreferences. It then
 * starts two background tasks: one reports the finished training, and one fetches the train count.
 * A two-page ViewPager holds mood buttons, and checking one opens
 * MindfulnessPlayFinishResultActivity with the picked mood and the intent values. A row of
 * indicator dots in group follows the current page through onPageSelected.
 */
package com.miverex.mood.home.cbt;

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
import com.miverex.mood.home.mindfulness.MindfulnessPlayFinishResultActivity;
import com.miverex.mood.utils.ActivityManager;
import com.miverex.mood.widget.CircularImage;
import com.miverex.mood.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CBTFinishActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    @ViewInject(R.id.viewGroup)
    private LinearLayout group;                //指示器  
    @ViewInject(R.id.viewPager)
    private ViewPager viewPager;
    private List<View> pageViews;
    private ImageView[] tips;
    @ViewInject(R.id.headImg)
    private CircularImage headImg;                     //头像
    @ViewInject(R.id.txt_user)
    private TextView txt_user;                        //用户名
    @ViewInject(R.id.txt_timeAndName)
    private TextView txt_timeAndName;
    @ViewInject(R.id.txt_trainCount)
    private TextView txt_trainCount;
    private Context context;
    @ViewInject(R.id.txt_trainProjectCount)
    private TextView txt_trainProjectCount;
    private BitmapUtils bitmapUtils;
    /**
     * Starts at 4; a checked id that matches no branch below keeps the last value, so a result can
     * be sent with the default.
     */
    private int mood = 4;
    String title = "";
    private int integral;
    private int totalIntegral;
    @ViewInject(R.id.emptyLayout)
    private EmptyLayout emptyLayout;
    boolean isVideoTrain = false;
    private int trainId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cbt_finish);
        ViewUtils.inject(this);
        context = this;
        ActivityManager.getInstance().addActivity(this);

        initView();
        initViewPager();
    }

    @OnClick(R.id.btn_close)
    private void btnClose(View view) {
        finish();
    }

    private void initView() {
        // Missing extras fall back to null for title, 0 for the ints and false for isVideoTrain.
        title = getIntent().getStringExtra("title");
        integral = getIntent().getIntExtra("integral", 0);
        totalIntegral = getIntent().getIntExtra("totalIntegral", 0);
        isVideoTrain = getIntent().getBooleanExtra("isVideoTrain", false);
        trainId = getIntent().getIntExtra("trainId", 0);
        bitmapUtils = new BitmapUtils(this);
        // The default head icon shows both while the photo loads and if loading fails.
        bitmapUtils.configDefaultLoadingImage(R.drawable.icon_default_head);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_default_head);
        bitmapUtils.display(headImg, SharedPreferenceAPI.getInstance(this).getPhoto());
        txt_user.setText(SharedPreferenceAPI.getInstance(this).getName());
        txt_timeAndName.setText("恭喜您完成训练");
        // With AsyncTask's default serial executor, the upload runs to completion before PullData
        // starts.
        new UploadData().execute();
        new PullData().execute();
    }

    private void initViewPager() {
        pageViews = new ArrayList<View>();
        View viewOne = LayoutInflater.from(this).inflate(R.layout.activity_mindfulness_play_finish_one, null);
        View viewTwo = LayoutInflater.from(this).inflate(R.layout.activity_mindfulness_play_finish_two, null);
        RadioGroup pageOneRadioGroup = viewOne.findViewById(R.id.pageOneRadioGroup);
        RadioGroup pageTwoRadioGroup = viewTwo.findViewById(R.id.pageTwoRadioGroup);
        // Page one holds moods 1 and 2, and page two holds moods 3 to 7; each listener maps the
        // checked button to mood and at once opens the result screen with the intent values.
        pageOneRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.btnMood1) {
                    mood = 1;
                } else if (checkedId == R.id.btnMood2) {
                    mood = 2;
                }
                // Passes a fixed 4 alongside the picked mood, e.g. tapping btnMood2 sends mood 2
                // and 4.
                Intent intent = MindfulnessPlayFinishResultActivity.getIntent(context, trainId,
                        integral, totalIntegral, mood, 4, title);
                startActivity(intent);
            }
        });
        pageTwoRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.btnMood3) {
                    mood = 3;
                } else if (checkedId == R.id.btnMood4) {
                    mood = 4;
                } else if (checkedId == R.id.btnMood5) {
                    mood = 5;
                } else if (checkedId == R.id.btnMood6) {
                    mood = 6;
                } else if (checkedId == R.id.btnMood7) {
                    mood = 7;
                }
                Intent intent = MindfulnessPlayFinishResultActivity.getIntent(context, trainId,
                        integral, totalIntegral, mood, 4, title);
                startActivity(intent);

            }
        });
        pageViews.add(viewOne);
        // List order fixes the page positions: index 0 is the first mood page and index 1 the
        // second.
        pageViews.add(viewTwo);

        tips = new ImageView[pageViews.size()];
        tips = new ImageView[pageViews.size()];
        // One dot per page; the first dot starts highlighted.
        for (int i = 0; i < tips.length; i++) {
            ImageView imageView = new ImageView(this);

            imageView.setLayoutParams(new LinearLayout.LayoutParams(10, 10));

            tips[i] = imageView;

            if (i == 0) {
                tips[i].setBackgroundResource(R.drawable.icon_indicator_selector);
            } else {
                tips[i].setBackgroundResource(R.drawable.icon_indicator_default);
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Margins are in pixels, which gives 10 px between neighbouring dots.
            layoutParams.leftMargin = 5;

            layoutParams.rightMargin = 5;

            group.addView(imageView, layoutParams);
        }

        viewPager.setAdapter(new MyAdapter());
        // The listener is attached before setCurrentItem(1), so moving from page 0 to page 1 fires
        // onPageSelected and moves the highlight from dot 0 to dot 1.
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(1);
    }

    public static Intent getIntent(Context context, String title, int integral, int totalIntegral,
                                   boolean isVideoTrain, int trainId) {
        Intent intent = new Intent(context, CBTFinishActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("integral", integral);
        intent.putExtra("totalIntegral", totalIntegral);
        intent.putExtra("isVideoTrain", isVideoTrain);
        intent.putExtra("trainId", trainId);
        return intent;
    }


    /**
     * Serves the two pre-inflated page views; instantiateItem adds the stored view itself and
     * returns it as the key, which is why isViewFromObject compares by identity.
     */
    public class MyAdapter extends PagerAdapter {

        @Override

        public int getCount() {
            // Returns 2, the number of views added in initViewPager.
            return pageViews.size();
        }

        @Override

        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * Removes the view but keeps it in pageViews, so the same view is re-added when the page
         * comes back into range.
         */
        @Override

        public void destroyItem(View arg0, int arg1, Object arg2) {

            ((ViewPager) arg0).removeView(pageViews.get(arg1));

        }

        @Override

        public Object instantiateItem(View arg0, int arg1) {

            ((ViewPager) arg0).addView(pageViews.get(arg1));

            return pageViews.get(arg1);

        }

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
     * Highlights only the dot at selectItems, e.g. 1 gives tips[0] the default image and tips[1]
     * the selected one.
     */
    private void setImageBackground(int selectItems) {//设置指示图片

        for (int i = 0; i < tips.length; i++) {
            if (i == selectItems) {
                tips[i].setBackgroundResource(R.drawable.icon_indicator_selector);

            } else {
                tips[i].setBackgroundResource(R.drawable.icon_indicator_default);
            }
        }
    }

    /**
     * Fetches the train count; emptyLayout gets type 2 before the request and then type 1, 5 or 4
     * afterward, depending on the outcome.
     */
    private class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            emptyLayout.setErrorType(2);

        }

        @Override
        protected ResponseBean<String> doInBackground(Void... voids) {

            String json = ServerAPI.getInstance(context).v4_trainPositiveNegativeList();
            ResponseBean<String> responseBean = null;
            try {
                // A parse failure leaves null, which onPostExecute treats like a network problem.
                responseBean = new ResponseBean<String>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return responseBean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);

            if (result == null || result.isNetProblem()) {
                emptyLayout.setErrorType(1);
            } else {
                if (result.isFailure()) {
                    emptyLayout.setErrorType(5);
                    emptyLayout.setErrorMessage(result.getMsg());
                } else {
                    // Type 4 is set for every non-failure result, but the count is written only
                    // when isSuccess also holds.
                    emptyLayout.setErrorType(4);
                    if (result.isSuccess()) {
                        int trainCount = result.optInt("trainCount");
                        txt_trainCount.setText(String.valueOf(trainCount));
                    }
                }
            }
        }
    }

    /**
     * Reports the finished training; the request uses fixed arguments rather than trainId or the
     * other intent values.
     */
    private class UploadData extends AsyncTask<Void, Void, ResponseBean<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... voids) {

            String json = ServerAPI.getInstance(context).v4_trainFinishTrain(-1, 2, 0);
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

            // The checks mirror PullData: a null result stands for a failed parse or no response.
            if (result == null || result.isNetProblem()) {
            } else {
                if (result.isFailure()) {
                } else {
                    if (result.isSuccess()) {

                    }
                }
            }
        }
    }
}
