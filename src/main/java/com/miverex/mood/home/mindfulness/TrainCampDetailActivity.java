/*
 * Shows a training camp's introduction: a WebView with the camp's content page, a pay and sign-up
 * bar filled from the camp detail request, and a ViewPager of testimonials that rotates
 * automatically. initView loads webUrl and starts PullCampDetail. Each finished page load starts
 * PullData, and its result rebuilds the pager pages and indicator dots through injectBanner. The
 * activity itself is the Runnable that advances the pager, scheduled in onResume and removed in
 * onPause. It is also the page listener that highlights the matching dot. list, mListViews and
 * indicatorViews are rebuilt together to the same length and read by the adapter, run and
 * onPageSelected. A broadcast re-requests the camp detail.
 */
package com.miverex.mood.home.mindfulness;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.FeedBack;
import com.miverex.mood.bean.TrainingCamp;
import com.miverex.mood.home.consult.ConsultDialogActivity;
import com.miverex.mood.other.TestActivity;
import com.miverex.mood.utils.ShareSDKUtils;
import com.miverex.mood.widget.EmptyLayout;
import com.miverex.mood.widget.ToastBox;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Description:训练营介绍页
 */
public class TrainCampDetailActivity extends BaseActivity  implements  ViewPager.OnPageChangeListener,Runnable {
    /**
     * Milliseconds between automatic page advances; it is also the first delay after onResume.
     */
    private static final int POST_DELAY_TIMES = 5000;
    @ViewInject(R.id.btnRight)
    private ImageView btnRight;
    @ViewInject(R.id.slideLayout)
    private RelativeLayout mSliderLayout;
    @ViewInject(R.id.viewPager)
    private ViewPager viewPager;
    @ViewInject(R.id.bottomLayout)
    private LinearLayout bottomLayout;
    @ViewInject(R.id.custom_indicator)
    private LinearLayout custom_indicator;
    @ViewInject(R.id.emptyLayout)
    private EmptyLayout emptyLayout;
    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.webView)
    private WebView webView;
    @ViewInject(R.id.txt_attentNum)
    private TextView txt_attentNum;
    @ViewInject(R.id.txt_price)
    private TextView txt_price;
    @ViewInject(R.id.labelPay)
    private TextView labelPay;

    /**
     * Null until a PullCampDetail succeeds; btnPay and btnRight return early while it is null.
     */
    TrainingCamp trainingCamp;
    /**
     * Read from the intent extra and 0 when the extra is missing; it is used for both the content
     * URL and the detail request.
     */
    int trainingCampId;

    private Context context;
    /**
     * Testimonials from the latest PullData; its size is the pager's page count and the modulus in
     * run.
     */
    List<FeedBack> list = new ArrayList<>();
    /**
     * One inflated page per testimonial, at the same index as in list.
     */
    private List<View> mListViews = new ArrayList<View>();
    /**
     * One dot per testimonial, in the same order as the pages.
     */
    private List<ImageView> indicatorViews = new ArrayList<ImageView>();
    
    /**
     * Set by onTouchEvent; while true, run skips the automatic advance but keeps rescheduling.
     */
    private boolean touching = false;
    /**
     * Content page URL; it is also the link passed to share and the reference onReceivedError
     * compares against.
     */
    String webUrl = "";
    /**
     * Replaced with a new instance on every injectBanner.
     */
    MyPagerAdater adapter = null;
    /**
     * From the intent, shown as the page title and used in the share title.
     */
    String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_camp_detail);
        // Binds the @ViewInject fields and @OnClick methods; it must come before initView.
        ViewUtils.inject(this);

        // Kept so the background tasks and click handlers can use the activity as their context.
        context = this;
        initView();
        registBroadcastReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removing first keeps repeated resumes from stacking more than one pending rotation.
        viewPager.removeCallbacks(this);
        viewPager.postDelayed(this, POST_DELAY_TIMES);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the rotation loop while paused, since run would otherwise reschedule itself.
        viewPager.removeCallbacks(this);
    }

    private void initView() {
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setImageResource(R.drawable.icon_share_new);
        title = getIntent().getStringExtra("title");
        txt_title.setText(title);
        trainingCampId = getIntent().getIntExtra("trainingCampId", 0);
        webUrl = ServerAPI.getInstance(this).trainingCampContentDetail(trainingCampId);
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultFontSize(15);
        // The content page is loaded with JavaScript, DOM storage and script-opened windows
        // enabled.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebChromeClient(new WebChromeClient() {});
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 如果用户自己点击的话，也当作是新窗口重新在webview加载url来处理
                view.loadUrl(url);
                // Returning true after loading the URL in the same view keeps every navigation
                // inside this WebView.
                return true;
            }

            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                super.onFormResubmission(view, dontResend, resend);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Testimonials are requested after each finished page load, and every successful
                // response replaces the contents of list.
                new PullData().execute();

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A load error on any other URL reloads the main content URL.
                if (!webUrl.equals(failingUrl)) {
                    // When the main URL itself fails, nothing is reloaded, so a failing content
                    // page does not loop.
                    webView.loadUrl(webUrl);
                }
            }
            //证书校验失败时取消加载
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });

        // The page load and the detail request run independently; PullData is started later by
        // onPageFinished.
        webView.loadUrl(webUrl);
        new PullCampDetail().execute();//获取训练营详情
    }

    /**
     * Builds the intent with the two extras initView reads back.
     */
    public static Intent getIntent(Context context, int trainingCampId, String title) {
        Intent intent = new Intent(context, TrainCampDetailActivity.class);
        intent.putExtra("trainingCampId", trainingCampId);
        intent.putExtra("title", title);
        return intent;
    }

    private void setTrainingCamp() {
        // The charge is rounded to the nearest whole number and followed by a space, so 99.5 shows
        // as "100 ".
        txt_price.setText(Math.round(trainingCamp.getCharge()) + " ");
        txt_price.setVisibility(View.VISIBLE);
        txt_attentNum.setVisibility(View.VISIBLE);
        // When the user has already attended, the label changes and the price and attendee count
        // are hidden again.
        if (trainingCamp.getIsAttend()==1){
            labelPay.setText("已报名  ");
            txt_price.setVisibility(View.GONE);
            txt_attentNum.setVisibility(View.GONE);
        }

        // Status 2 hides the whole bottom bar, including the pay button.
        if (trainingCamp.getStatus()==2){
            bottomLayout.setVisibility(View.GONE);
        }
    }

    private class PullCampDetail extends AsyncTask<Void, Void, ResponseBean<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Error type 2 while the request runs; onPostExecute always replaces it.
            emptyLayout.setErrorType(2);
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String json = ServerAPI.getInstance(context).trainingCampDetail(trainingCampId);
            ResponseBean<String> responseBean = null;
            try {
                // A JSONException leaves responseBean null, which onPostExecute treats like a
                // network problem.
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

            } else if (result.isFailure()) {
                emptyLayout.setErrorType(5);
                // On failure, the server's own message is shown alongside error type 5.
                emptyLayout.setErrorMessage(result.getMsg());
            } else {
                emptyLayout.setErrorType(4);
                if (result.isSuccess()) {
                    Gson gson = new Gson();
                    // Only the trainingCamp field of the response is parsed; setTrainingCamp then
                    // refreshes the bottom bar from it.
                    trainingCamp = gson.fromJson(result.optString("trainingCamp"), TrainingCamp.class);
                    setTrainingCamp();
                }
            }
        }
    }

    @OnClick(R.id.btnLeft)
    private void goBack(View view) {
        finish();
    }

    @OnClick(R.id.btnPay)
    private void btnPay(View view) {
    	// Does nothing until trainingCamp has been set by a successful PullCampDetail.
    	if (trainingCamp == null) {
    		return;
    	}
    	// An attended camp shows a toast instead of opening the payment page.
    	if (trainingCamp.getIsAttend()==1){
    		ToastBox.show(this, "你已经报名");
    	}else{
    		Intent intent = TrainCampPayIntroActivity.getIntent(this, trainingCamp);
    		startActivity(intent);
    	}
    }

    @OnClick(R.id.btnService)
    private void btnService(View view) {//在线咨询
        Intent intent = new Intent(context, ConsultDialogActivity.class);
        startActivity(intent);
    }
   
    @OnClick(R.id.studentWords)
    private void studentWords(View view){
    	Intent intent = new Intent(this,TestActivity.class);
    	// Opens TestActivity with a flag extra of 3.
    	intent.putExtra("flag", 3);
    	startActivity(intent);
    }

    @OnClick(R.id.btnRight)
    private void btnRight(View view) {
        // Does nothing until trainingCamp has been set by a successful PullCampDetail.
        if (trainingCamp == null) {
            return;
        }
        // Shares the content URL with the intent title behind a fixed prefix, and with the camp
        // title as the text.
        ShareSDKUtils.share(this, webUrl, "健心家园－" + title, trainingCamp.getTitle());
    }

    
    
    private class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String json = ServerAPI.getInstance(context).guestbookLatest();
            ResponseBean<String> result = null;
            try {
                result = new ResponseBean<>(json);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);
            // Any problem or non-success response is ignored silently, so the pager keeps whatever
            // pages it already had.
            if (result != null && !result.isNetProblem() && !result.isFailure() && result.isSuccess()) {
                Gson gson = new Gson();
                List<FeedBack> tempList = gson.fromJson(result.optString("list"), new TypeToken<List<FeedBack>>() {
                }.getType());
                // The list is replaced rather than appended, so repeated page loads do not
                // duplicate testimonials.
                list.clear();
                list.addAll(tempList);
                // Passes the field itself; the parameter of injectBanner refers to this same list.
                injectBanner(list);
            }
        }
    }

    private void injectBanner(List<FeedBack> list) {
        // Clears the old pages, dots and indicator views so that all three rebuild to the new list
        // size.
        mListViews.clear();
        indicatorViews.clear();
        custom_indicator.removeAllViews();
        View view;
        for (int i =0;i<list.size();i++){
            view = LayoutInflater.from(this).inflate(R.layout.activity_consult_item, null);
            TextView txt_content = (TextView) view.findViewById(R.id.txt_content);
            TextView txt_user = (TextView) view.findViewById(R.id.txt_user);
            txt_content.setText(list.get(i).getContent());
            // Each page shows the testimonial content and its user name behind a fixed prefix.
            txt_user.setText("-- --"+list.get(i).getUser());
            mListViews.add(view);
        }
        initIndicator(list.size());
        // A fresh adapter is set each time so the ViewPager re-reads the count and pages.
        adapter = new MyPagerAdater();
        viewPager.setAdapter(adapter);
        // Removing before adding keeps the listener registered only once, however many times
        // banners are rebuilt.
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
    }

    private void initIndicator(int size) {
        for (int i = 0; i < size; i++) {
            ImageView dotImg = new ImageView(this);
            // The first dot starts selected, which matches page 0 after a new adapter is set.
            if (i == 0) {
                dotImg.setImageResource(R.drawable.icon_indicator_selector);
            } else {
                dotImg.setImageResource(R.drawable.icon_indicator_default);
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Left margin of 5 pixels between dots.
            lp.setMargins(5, 0, 0, 0);
            dotImg.setLayoutParams(lp);
            custom_indicator.addView(dotImg);
            indicatorViews.add(dotImg);
        }
    }

    class MyPagerAdater extends PagerAdapter {
        @Override
        public int getCount() {
            // The count comes from list while the pages come from mListViews; injectBanner keeps
            // both the same size.
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its view, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mListViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            container.addView(mListViews.get(position));
            return mListViews.get(position);
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < indicatorViews.size(); i++) {
            indicatorViews.get(i).setImageResource(R.drawable.icon_indicator_default);
        }
        // Every dot is reset first, and then only the dot at the selected position is highlighted.
        indicatorViews.get(position).setImageResource(R.drawable.icon_indicator_selector);
    }

    @Override
    public void run() {
        //切换当前显示的页面
        if (viewPager.getAdapter()!=null&&viewPager.getAdapter().getCount()>1 && !touching) {
            // With 3 pages and current item 2, (2 + 1) % 3 gives 0, so rotation wraps to the first
            // page. It is skipped with no adapter, a single page or an active touch.
            viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % list.size(), true);
        }

        // Reschedules even when the advance was skipped, so the loop runs until onPause removes
        // it.
        viewPager.postDelayed(this, POST_DELAY_TIMES);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Down sets the flag; up or cancel clears it, and the event is still passed on.
            touching = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            touching = false;
        }
        return super.onTouchEvent(event);
    }
    
    private void registBroadcastReceiver() {
        // Receives broadcasts whose action is this exact string.
        IntentFilter intentFilter = new IntentFilter("com.miverex.mood.home.mindfulness.TrainCampListActivity");
        registerReceiver(broadcastReceiver, intentFilter);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-requests the camp detail so the attendance and status shown in the bottom bar
            // refresh.
            new PullCampDetail().execute();
        }
    };

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the activity's own teardown, and the receiver from
        // onCreate is unregistered last.
        webView.destroy();
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

}
