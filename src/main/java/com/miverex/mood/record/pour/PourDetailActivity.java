/*
 * Shows one counselor's profile, the fee for the first voice consult and the latest comment, with
 * actions to share, open the service chat, see more comments and go to payment. initView reads the
 * counselor id and other extras, then starts PullData for the profile and getLastComment for
 * comments. PullData fills doctorFeeList and calls setData, which stores the counselor that
 * sharing depends on; payment uses the first fee. The comment adapter registers a broadcast
 * receiver that onDestroy unregisters, and the destroyed flag stops a late comment response from
 * creating one after that.
 */
package com.miverex.mood.record.pour;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hedgehog.ratingbar.RatingBar;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.Counselor;
import com.miverex.mood.bean.DoctorFee;
import com.miverex.mood.bean.Dynamic;
import com.miverex.mood.diagnose.DoctorTweetActivity;
import com.miverex.mood.dynamic.DynamicAdapter;
import com.miverex.mood.dynamic.DynamicDetailActivity;
import com.miverex.mood.home.consult.ConsultDialogActivity;
import com.miverex.mood.home.consult.CounselorPayConfirmActivity;
import com.miverex.mood.home.consult.bean.OrderInfo;
import com.miverex.mood.utils.ShareSDKUtils;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.CircularImage;
import com.miverex.mood.widget.EmptyLayout;
import com.miverex.mood.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 倾听师详情
 */
public class PourDetailActivity extends BaseActivity {

    @ViewInject(R.id.headImg)
    private CircularImage headImg;
    @ViewInject(R.id.txt_name)
    private TextView txt_name;
    @ViewInject(R.id.txt_level)
    private TextView txt_level;
    @ViewInject(R.id.txt_serviceNum)
    private TextView txt_serviceNum;
    @ViewInject(R.id.ratingbar)
    private RatingBar ratingBar;
    @ViewInject(R.id.txt_score)
    private TextView txt_score;
    @ViewInject(R.id.txt_isOnline)
    private TextView txt_isOnline;
    @ViewInject(R.id.txt_oneWords)
    private TextView txt_oneWords;
    @ViewInject(R.id.txt_commentNum)
    private TextView txt_commentNum;
    @ViewInject(R.id.commentListView)
    private MyListView commentListView;
    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.emptyLayout)
    private EmptyLayout emptyLayout;
    @ViewInject(R.id.btnRight)
    private ImageView btnRight;
    @ViewInject(R.id.scrollView)
    private ScrollView scrollView;
    @ViewInject(R.id.btnPay)
    private TextView btnPay;
    private List<DoctorFee> list = new ArrayList<>();
    /**
     * counselorId, consultType and role come from the launch extras in initView and default to 0
     * when absent.
     */
    private int counselorId;
    private int consultType;
    private int role;
    /**
     * Created only when a comment arrives; it stays null otherwise, which onDestroy checks.
     */
    private DynamicAdapter adapter;

    private int tab = 2;
    /**
     * Null until PullData succeeds; the share action does nothing while it is null.
     */
    private Counselor counselor;
    private Context context;
    /**
     * Set in onDestroy and checked by the comment callback, so no adapter or receiver is created
     * after the activity is gone.
     */
    private boolean destroyed;
    /**
     * Replaced by the parsed voice-consult list on success; until then the empty list makes the
     * pay button do nothing. Gson can also return null here, which btnPay checks.
     */
    List<DoctorFee> doctorFeeList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pour_detail);
        ViewUtils.inject(this);
        context = this;
        initView();
    }

    private void initView() {
        txt_title.setText("倾听师详情");
        btnRight.setImageResource(R.drawable.icon_share_new);
        btnRight.setVisibility(View.VISIBLE);
        counselorId = getIntent().getIntExtra("counselorId", 0);
        consultType = getIntent().getIntExtra("consultType", 0);
        role = getIntent().getIntExtra("role", 0);
        // The profile and comment requests start independently, and each updates only its own
        // views when done.
        new PullData().execute();
        getLastComment();
        // Retrying reloads only the profile; the comment request is not repeated.
        emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PullData().execute();
            }
        });

        // The inner list is made non-focusable so it does not take focus from the scroll view; the
        // posted scrollTo runs after the current layout pass and returns the page to its top.
        commentListView.setFocusable(false);

        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });
    }


    /**
     * Builds the launch intent with the extras that initView reads back under the same keys.
     */
    public static Intent getIntent(Context context, int counselorId, int role, int consultType) {
        Intent intent = new Intent(context, PourDetailActivity.class);
        intent.putExtra("counselorId", counselorId);
        intent.putExtra("role", role);
        intent.putExtra("consultType", consultType);
        return intent;
    }

    @OnClick(R.id.btnRight)
    public void txt_right(View view) {
        if (counselor == null) {
            return;
        }
        // Shares a server-built link for this counselor id, with the counselor's name as the text.
        ShareSDKUtils.share(this, ServerAPI.getInstance(this).sharePour(counselorId), "健心家园－倾听师", counselor.getName());
    }

    @OnClick(R.id.btnService)
    private void btnService(View view) {
        Intent intent = new Intent(context, ConsultDialogActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.btnBack)
    private void goBack(View view) {
        finish();
    }

    @OnClick(R.id.btnPay)
    private void btnPay(View view) {
        // Without a loaded fee there is nothing to pay for, so the tap is ignored.
        if (doctorFeeList == null || doctorFeeList.isEmpty()) {
            return;
        }
        OrderInfo orderInfo = new OrderInfo();
        // Only the first fee is used: its id becomes the order's consult id, and the fee itself
        // goes to the confirm screen along with the value 5.
        orderInfo.setConsultId(doctorFeeList.get(0).getId());
        Intent intent = CounselorPayConfirmActivity.getIntent(this, orderInfo, doctorFeeList.get(0), 5);
        startActivity(intent);
    }

    /**
     * Fills the header views from a parsed counselor and keeps it for sharing; it creates its own
     * BitmapUtils for the avatar.
     */
    private void setData(Counselor counselor) {
        this.counselor = counselor;
        BitmapUtils bitmapUtils = new BitmapUtils(this);
        bitmapUtils.display(headImg, counselor.getThumbImage());
        txt_name.setText(counselor.getName());
        // A blank or null title falls back to the default label.
        txt_level.setText(StringUtils.isBlankOrNull(counselor.getTitle()) ? "倾听师" : counselor.getTitle());
        txt_serviceNum.setText("服务人次：" + counselor.getRecordNum());
        txt_commentNum.setText("评价（" + counselor.getTweetNum() + "）");

        // Stars are half the score, e.g. a score of 8 gives 4 stars.
        ratingBar.setStar(counselor.getScore() / 2f);
        txt_score.setText(counselor.getScore() + "分");
        if (counselor.getIsOnline() == 1) {
            txt_isOnline.setText("在线");
            txt_isOnline.setTextColor(getResources().getColor(R.color.app_blue));
        } else {
            txt_isOnline.setText("离线");
            txt_isOnline.setTextColor(getResources().getColor(R.color.font_gray));
        }
        txt_isOnline.setText(counselor.getIsOnline() == 1 ? "在线" : "离线");
        txt_oneWords.setText(counselor.getDescs());
        // This runs after PullData has set the fee label, so for a fully booked counselor that
        // label is replaced by the fully booked text on a gray background.
        if (counselor.getIsFull() == 1) {
            btnPay.setText("已约满");
            btnPay.setBackgroundColor(getResources().getColor(R.color.color_gray));
        }
    }


    @OnClick(R.id.txt_moreComment)
    private void txt_moreComment(View view) {
        Intent intent = DoctorTweetActivity.getIntent(this, counselorId, 3);
        startActivity(intent);
    }

    /**
     * 获取最新的评论
     */
    private void getLastComment() {
        new AsyncTask<Void, Void, ResponseBean>() {
            @Override
            protected ResponseBean doInBackground(Void... params) {
                // Requests this counselor's comments; only the first item of the result is shown.
                String result = ServerAPI.getInstance(context).doctorTweetPage(counselorId, 0, 3);
                ResponseBean<String> responseBean = null;
                try {
                    responseBean = new ResponseBean<>(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return responseBean;
            }

            @Override
            protected void onPostExecute(ResponseBean responseBean) {
                super.onPostExecute(responseBean);
                if (responseBean != null && responseBean.isSuccess()) {
                    List<Dynamic> tempList = new Gson().fromJson(responseBean.optString("list"), new TypeToken<List<Dynamic>>() {
                    }.getType());
                    // An empty result or a destroyed activity leaves the comment list untouched,
                    // which avoids registering a receiver that onDestroy could no longer
                    // unregister.
                    if (!tempList.isEmpty() && !destroyed) {
                        Dynamic dynamic = tempList.get(0);
                        final List<Dynamic> oneList = new ArrayList<>();
                        oneList.add(dynamic);
                        // The adapter holds a one-item list, and the click handler always opens
                        // that single item whatever the position.
                        adapter = new DynamicAdapter(context, oneList, true, false, false);
                        // This registration is paired with the unregister call in onDestroy.
                        adapter.registerBroadcastReceiver();
                        commentListView.setAdapter(adapter);
                        commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent intent = DynamicDetailActivity.getIntent(context, oneList.get(0), 0);
                                startActivity(intent);
                            }
                        });
                    }
                }
            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        if (adapter != null) {
            adapter.unregisterBroadcastReceiver();
        }
    }


    private class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Error type 2 is set before the request; every outcome in onPostExecute replaces it.
            emptyLayout.setErrorType(2);
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            ResponseBean<String> responseBean = null;
            String result = ServerAPI.getInstance(context).v5_consultAudientDetail(counselorId);
            try {
                responseBean = new ResponseBean<>(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return responseBean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> responseBean) {
            super.onPostExecute(responseBean);
            // Null covers both a network failure and a response that could not be parsed as JSON.
            if (responseBean == null || responseBean.isNetProblem()) {
                emptyLayout.setErrorType(1);
            } else {
                if (responseBean.isFailure()) {
                    emptyLayout.setErrorType(5);
                    emptyLayout.setErrorMessage(responseBean.getMsg());
                } else {
                    // Type 4 is set for any non-failure response before the success check.
                    emptyLayout.setErrorType(4);
                    if (responseBean.isSuccess()) {
                        // The profile and the fee list come from the same data object: the
                        // counselor is parsed from all of it, and the fees from its voiceConsults
                        // field.
                        Counselor counselor = new Gson().fromJson(responseBean.optString("data"), Counselor.class);
                        doctorFeeList = new Gson().fromJson(responseBean.optJSONObject("data").optString("voiceConsults"), new TypeToken<List<DoctorFee>>() {
                        }.getType());
                        if (doctorFeeList != null && !doctorFeeList.isEmpty()) {
                            // The label shows the first fee's price and duration, e.g. money 50
                            // and minute 30 give "向Ta倾诉（50元/30分钟）".
                            btnPay.setText("向Ta倾诉（" + doctorFeeList.get(0).getMoney() + "元/" + doctorFeeList.get(0).getMinute() + "分钟）");
                        }
                        // Called after the label is set, so setData's fully booked text, when it
                        // applies, takes precedence.
                        setData(counselor);

                    }
                }
            }
        }
    }
}
