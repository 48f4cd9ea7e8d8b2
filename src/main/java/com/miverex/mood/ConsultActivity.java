/*
 * Shows a static consultation page plus a rotating banner of feedback entries loaded from the
 * server. onCreate injects views, bolds labels and starts the PullData task. On success, the task
 * fills the shared list field, and injectBanner builds one page view and one indicator dot per
 * entry before attaching MyPagerAdater. The activity is its own Runnable: onResume schedules run
 * on the pager, run advances one page and reschedules itself every five seconds, and onPause
 * cancels it. onPageSelected keeps the dots in step with the current page, and a touch flag pauses
 * the auto-advance.
 */
package com.miverex.mood;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.FeedBack;
import com.miverex.mood.other.SuggestionActivity;
import com.miverex.mood.other.TestActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ConsultActivity extends BaseActivity implements ViewPager.OnPageChangeListener, Runnable {
    /**
     * Delay in milliseconds between auto-advance attempts made by run.
     */
    private static final int POST_DELAY_TIMES = 5000;
    /**
     * Kept so the PullData task can hand an activity context to ServerAPI.
     */
    private Context context;
    @ViewInject(R.id.txt_title)
    private TextView txt_title;

    @ViewInject(R.id.txt_first)
    private TextView txt_first;

    @ViewInject(R.id.txt_second)
    private TextView txt_second;

    @ViewInject(R.id.txt_third)
    private TextView txt_third;

    @ViewInject(R.id.viewPager)
    private ViewPager viewPager;

    @ViewInject(R.id.slideLayout)
    private RelativeLayout mSliderLayout;

    @ViewInject(R.id.custom_indicator)
    private LinearLayout custom_indicator;

    @ViewInject(R.id.label_consult_style)
    private TextView label_consult_style;

    @ViewInject(R.id.label_contact)
    private TextView label_contact;

    @ViewInject(R.id.label_fee)
    private TextView label_fee;

    @ViewInject(R.id.label_hot_line)
    private TextView label_hot_line;

    @ViewInject(R.id.label_system_consult)
    private TextView label_system_consult;

    @ViewInject(R.id.label_talk_fee)
    private TextView label_talk_fee;

    @ViewInject(R.id.label_teacher)
    private TextView label_teacher;

    /**
     * Feedback entries from the server; the adapter count and the modulo in run read its size, so
     * it must stay the same length as mListViews.
     */
    List<FeedBack> list = new ArrayList<>();

    /**
     * Page views built by injectBanner, indexed by pager position and reused across
     * instantiateItem and destroyItem.
     */
    private List<View> mListViews = new ArrayList<>();
    /**
     * Indicator dots in page order; index i is the dot for page i.
     */
    private List<ImageView> indicatorViews = new ArrayList<>();
    /**
     * True between a touch down and its up or cancel; while set, run skips advancing.
     */
    private boolean touching = false;

    MyPagerAdater adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consult);
        // Injection must follow setContentView and precede init and initFont, which dereference
        // the injected fields.
        ViewUtils.inject(this);
        context = this;
        init();
        initFont();

        // The task updates viewPager in onPostExecute, so it starts only after the views are
        // injected.
        PullData pull = new PullData();
        pull.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removing first keeps a single pending callback even when onResume runs several times
        // without a pause in between.
        viewPager.removeCallbacks(this);
        viewPager.postDelayed(this, POST_DELAY_TIMES);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the auto-advance loop while the activity is not in the foreground; run would
        // otherwise keep reposting itself.
        viewPager.removeCallbacks(this);
    }


    private void init() {
        txt_title.setText("倾诉／咨询");
        // Bolds the first four characters of each layout-supplied text; setSpan throws if a text
        // is shorter than four characters.
        SpannableStringBuilder ssb1 = new SpannableStringBuilder(txt_first.getText().toString());
        ssb1.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        txt_first.setText(ssb1);

        SpannableStringBuilder ssb2 = new SpannableStringBuilder(txt_second.getText().toString());
        ssb2.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        txt_second.setText(ssb2);

        SpannableStringBuilder ssb3 = new SpannableStringBuilder(txt_third.getText().toString());
        ssb3.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        txt_third.setText(ssb3);
    }

    @OnClick(R.id.btn_goBack)
    private void goBack(View view) {
        finish();
    }

    @OnClick(R.id.txt_feedback)
    private void btnFeedBack(View view) {
        Intent intent = new Intent(this, SuggestionActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.txt_student_words)
    private void studentWords(View view) {
        Intent intent = new Intent(this, TestActivity.class);
        // TestActivity receives the integer extra flag with value 3.
        intent.putExtra("flag", 3);
        startActivity(intent);
    }

    private void initFont() {
        label_consult_style.getPaint().setFakeBoldText(true);
        label_contact.getPaint().setFakeBoldText(true);
        label_fee.getPaint().setFakeBoldText(true);
        label_hot_line.getPaint().setFakeBoldText(true);
        label_system_consult.getPaint().setFakeBoldText(true);
        label_talk_fee.getPaint().setFakeBoldText(true);
        label_teacher.getPaint().setFakeBoldText(true);

    }

    private void injectBanner(List<FeedBack> list) {

        for (int i = 0; i < list.size(); i++) {
            // Inflated without a parent so it is not attached yet; instantiateItem adds it to the
            // pager container later.
            View view = LayoutInflater.from(this).inflate(R.layout.activity_consult_item, null);

            TextView txt_content = (TextView) view.findViewById(R.id.txt_content);
            TextView txt_user = (TextView) view.findViewById(R.id.txt_user);
            txt_content.setText(list.get(i).getContent());
            txt_user.setText("-- --" + list.get(i).getUser());
            mListViews.add(view);
        }

        //添加指示点
        initIndicator(list.size());

        // The adapter is created only after all pages and dots exist, so getCount, mListViews and
        // the dot list already agree in size.
        adapter = new MyPagerAdater();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * 显示指示器
     *
     * @param length 指示点数量
     */
    private void initIndicator(int length) {
        for (int i = 0; i < length; i++) {
            ImageView dotImg = new ImageView(this);
            // Page 0 is shown first, so only the first dot starts with the selected drawable.
            if (i == 0) {
                dotImg.setImageResource(R.drawable.icon_indicator_selector);
            } else {
                dotImg.setImageResource(R.drawable.icon_indicator_default);
            }

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // setMargins takes raw pixel values, so each dot gets a 5-pixel left gap regardless of
            // screen density.
            lp.setMargins(5, 0, 0, 0);
            dotImg.setLayoutParams(lp);
            custom_indicator.addView(dotImg);
            indicatorViews.add(dotImg);
        }
    }


    @Override
    public void onPageScrollStateChanged(int arg0) {

    }


    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        // Resets every dot, then highlights the chosen one; with three pages and arg0 = 2, dots 0
        // and 1 become default and dot 2 selected.
        for (int i = 0; i < indicatorViews.size(); i++) {
            indicatorViews.get(i).setImageResource(R.drawable.icon_indicator_default);
        }
        indicatorViews.get(arg0).setImageResource(R.drawable.icon_indicator_selector);

    }


    /**
     * Serves the prebuilt views in mListViews; each page's key object is the view itself.
     */
    class MyPagerAdater extends PagerAdapter {
        @Override
        public int getCount() {
            // The count comes from list while the views come from mListViews; both are filled
            // together in injectBanner.
            int count = list.size();
            return count;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // An identity check works because instantiateItem returns the page view itself as the
            // key object.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = mListViews.get(position);
            // Only detaches the view; it stays in mListViews for when the page is instantiated
            // again.
            container.removeView(view);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mListViews.get(position);
            container.addView(view);
            return mListViews.get(position);
        }
    }


    /**
     * 开启异步任务，加载数据
     */
    private class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... voids) {
            // Runs on a worker thread; the raw JSON string is wrapped in ResponseBean, and a
            // JSONException leaves the result null.
            String json = ServerAPI.getInstance(context).guestbookLatest();
            ResponseBean<String> response = null;
            try {
                response = new ResponseBean<>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);
            // Runs on the main thread, so the view updates below are allowed; a null result or a
            // network problem ends quietly with no banner.
            if (result == null || result.isNetProblem()) {
                return;
            }
            if (result.isFailure()) {
                return;
            }
            // 处理数据
            if (result.isSuccess()) {
                Gson gson = new Gson();
                // Gson needs the TypeToken to keep the generic element type FeedBack when parsing
                // the list field.
                List<FeedBack> tempList = gson.fromJson(result.optString("list"),
                        new TypeToken<List<FeedBack>>() {
                        }.getType());
                // Appends to the shared list, then builds views and dots for the whole list.
                list.addAll(tempList);
                injectBanner(list);
            }
        }
    }

    @Override
    public void run() {
        // Advances only when the adapter exists, there are at least two pages and no touch is in
        // progress.
        if (viewPager.getAdapter() != null && viewPager.getAdapter().getCount() > 1 && !touching) {
            // Wraps to the first page: with three entries and current item 2, (2 + 1) % 3 gives 0.
            viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % list.size(), true);
        }
        // Reposts even when it did not advance, so the loop keeps polling until onPause removes
        // it.
        viewPager.postDelayed(this, POST_DELAY_TIMES);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A down action sets the flag, an up or cancel clears it, and any other action leaves it
        // unchanged.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touching = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            touching = false;
        }
        return super.onTouchEvent(event);
    }
}
