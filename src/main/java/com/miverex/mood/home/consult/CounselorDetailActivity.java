/*
 * Shows a counselor's profile, their consultation fees grouped by mode, and their newest review,
 * and hands a chosen fee on to the booking screen. On creation it reads the counselor id, role and
 * preferred consult type from the intent, then starts two independent background requests:
 * PullData for the profile and getLastComment for one review. PullData parses the response's data
 * object with Gson into a Counselor, two field lists and three fee lists, then calls setData to
 * fill the views and open the tab matching consultType. The three tab handlers swap the contents
 * of the shared list behind FeeAdapter and record the mode in tab. btnPay later sends tab and the
 * first checked fee to booking.
 */
package com.miverex.mood.home.consult;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.miverex.mood.bean.CounsultField;
import com.miverex.mood.bean.DoctorFee;
import com.miverex.mood.bean.Dynamic;
import com.miverex.mood.diagnose.DoctorTweetActivity;
import com.miverex.mood.diagnose.adapter.FeeAdapter;
import com.miverex.mood.dynamic.DynamicAdapter;
import com.miverex.mood.dynamic.DynamicDetailActivity;
import com.miverex.mood.utils.ShareSDKUtils;
import com.miverex.mood.widget.CircularImage;
import com.miverex.mood.widget.EmptyLayout;
import com.miverex.mood.widget.FlowLayout;
import com.miverex.mood.widget.MyGridView;
import com.miverex.mood.widget.MyListView;
import com.miverex.mood.widget.ToastBox;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 心理师信息
 */
public class CounselorDetailActivity extends BaseActivity {
    private Context context;
    @ViewInject(R.id.emptyLayout)
    private EmptyLayout emptyLayout;
    @ViewInject(R.id.btnPay)
    private TextView btnPay;
    @ViewInject(R.id.btnArrow)
    private ImageView btnArrow;
    @ViewInject(R.id.headImg)
    private CircularImage headImg;
    private Counselor counselor;
    @ViewInject(R.id.txt_serviceNum)
    private TextView txt_serviceNum;
    @ViewInject(R.id.txt_backNum)
    private TextView txt_backNum;
    @ViewInject(R.id.txt_name)
    private TextView txt_name;
    @ViewInject(R.id.txt_level)
    private TextView txt_level;

    @ViewInject(R.id.txt_backgroud)
    private TextView txt_backgroud;
    @ViewInject(R.id.txt_title)
    private TextView txt_title;

    @ViewInject(R.id.txt_experience)
    private TextView txt_experience;

    @ViewInject(R.id.txt_style)
    private TextView txt_style;

    @ViewInject(R.id.txt_descs)
    private TextView txt_descs;

    @ViewInject(R.id.txt_commentNum)
    private TextView txt_commentNum;

    @ViewInject(R.id.hideLayout)
    private LinearLayout hideLayout;

    @ViewInject(R.id.catNumFlowLayout)
    private FlowLayout catNumFlowLayout;

    @ViewInject(R.id.fieldFlowlayout)
    private FlowLayout fieldFlowlayout;
    @ViewInject(R.id.ratingbar)
    private RatingBar ratingBar;
    @ViewInject(R.id.commentListView)
    private MyListView commentListView;
    /**
     * Read from the "counselorId" extra in initView, defaulting to 0; used by both requests,
     * sharing and booking.
     */
    private int counselorId;
    /**
     * Selects the tab opened after loading: 1 voice, 2 video, 3 meet; any other value leaves the
     * initial video list shown with no tab highlighted.
     */
    private int consultType;
    /**
     * A value of 3 makes PullData use a different detail endpoint; it is also passed through to
     * booking.
     */
    private int role;
    @ViewInject(R.id.txt_score)
    private TextView txt_score;
    /**
     * Backing list of feeAdapter; the tab handlers clear and refill this same instance, so
     * notifyDataSetChanged sees the change.
     */
    private List<DoctorFee> list = new ArrayList<>();
    @ViewInject(R.id.feeGridView)
    private MyGridView feeGridView;
    private FeeAdapter feeAdapter;
    @ViewInject(R.id.txt_meetChat)
    private TextView txt_meetChat;
    @ViewInject(R.id.btnMeetChat)
    private LinearLayout btnMeetChat;

    @ViewInject(R.id.txt_videoChat)
    private TextView txt_videoChat;
    @ViewInject(R.id.btnVideoChat)
    private LinearLayout btnVideoChat;

    @ViewInject(R.id.txt_voiceChat)
    private TextView txt_voiceChat;
    @ViewInject(R.id.btnVoiceChat)
    private LinearLayout btnVoiceChat;

    @ViewInject(R.id.scrollView)
    private ScrollView scrollView;

    @ViewInject(R.id.btnRight)
    private ImageView btnRight;

    /**
     * Mode sent to booking; starts at 2 because setData first fills the grid with the video fees.
     */
    private int tab = 2;
    /**
     * Filled by a successful PullData and replaced with empty lists when the response lacks them,
     * so the tab handlers can add them without null checks.
     */
    List<DoctorFee> interViewConsults;
    List<DoctorFee> doctorVoiceConsults;
    List<DoctorFee> doctorVideoConsults;

    private DynamicAdapter adapter;
    /**
     * Set in onDestroy and checked by getLastComment's callback so it skips binding views and
     * registering a receiver after destruction.
     */
    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_counselor_detail);
        // Must run after setContentView so the @ViewInject fields resolve, and before initView,
        // which uses them.
        ViewUtils.inject(this);
        context = this;
        initView();
    }

    private void initView() {
        txt_title.setText("咨询师详情");
        btnRight.setImageResource(R.drawable.icon_share_new);
        btnRight.setVisibility(View.VISIBLE);
        counselorId = getIntent().getIntExtra("counselorId", 0);
        consultType = getIntent().getIntExtra("consultType", 0);
        role = getIntent().getIntExtra("role", 0);
        // The profile and review requests run in parallel and do not depend on each other's
        // results.
        new PullData().execute();
        getLastComment();

        // Tapping the empty layout retries only the profile request, not the review request.
        emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PullData().execute();
            }
        });
        // Keeping the nested list and grid unfocusable stops them from taking focus and scrolling
        // the ScrollView to them; the posted scrollTo runs after layout so the page starts at the
        // top.
        commentListView.setFocusable(false);
        feeGridView.setFocusable(false);
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0,0);
            }
        });
    }

    /**
     * Builds the launch intent; the extra keys must match those read in initView.
     */
    public static Intent getIntent(Context context, int counselorId, int role, int consultType) {
        Intent intent = new Intent(context, CounselorDetailActivity.class);
        intent.putExtra("counselorId", counselorId);
        intent.putExtra("role", role);
        intent.putExtra("consultType", consultType);
        return intent;
    }

    /**
     * Adds one chip per field, labelled title plus case count, e.g. count 12 gives "Title（12例）". A
     * null list adds nothing, and existing chips are never removed.
     */
    private void initCatNum(List<CounsultField> datas) {
        if (datas != null) {
            for (int i = 0; i < datas.size(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.counsoler_field_num, null);
                TextView txt_name = (TextView) view.findViewById(R.id.txt_name);
                txt_name.setText(datas.get(i).getTitle() + "（" + datas.get(i).getCount() + "例）");
                catNumFlowLayout.addView(view);
            }
        }
    }

    /**
     * Same as initCatNum but the chip shows only the title; null adds nothing.
     */
    private void initField(List<CounsultField> datas) {
        if (datas != null) {
            for (int i = 0; i < datas.size(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.counsoler_field_item, null);
                TextView txt_name = (TextView) view.findViewById(R.id.txt_name);
                txt_name.setText(datas.get(i).getTitle());
                fieldFlowlayout.addView(view);
            }
        }
    }

    /**
     * Toggles the extra details: only GONE counts as hidden, so any other state is collapsed to
     * GONE, and the arrow icon follows the new state.
     */
    @OnClick(R.id.btnArrow)
    public void btnArrow(View view) {
        if (hideLayout.getVisibility() == View.GONE) {
            hideLayout.setVisibility(View.VISIBLE);
            btnArrow.setImageResource(R.drawable.ic_arrow_up_blue);
        } else {
            hideLayout.setVisibility(View.GONE);
            btnArrow.setImageResource(R.drawable.ic_arrow_down_blue);
        }

    }

    /**
     * Ignored until PullData has loaded a counselor, since the share text uses its name.
     */
    @OnClick(R.id.btnRight)
    public void txt_right(View view) {
        if (counselor == null) {
            return;
        }
        ShareSDKUtils.share(this, ServerAPI.getInstance(this).shareConsultant(counselorId), "健心家园－咨询师", counselor.getName());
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

    /**
     * Booking needs a loaded counselor that is not fully booked and a checked fee in the current
     * tab's list. The first checked entry wins, and tab tells the booking screen which mode it
     * belongs to.
     */
    @OnClick(R.id.btnPay)
    private void btnPay(View view) {
        if (counselor == null) {
            return;
        }
        // Same isFull flag that setData uses to grey out this button; the greying alone does not
        // block taps, so the check is repeated here.
        if (counselor.getIsFull() != 1) {
            boolean isChecked = false;
            DoctorFee item = null;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).isChecked()) {
                    isChecked = true;
                    item = list.get(i);
                    break;
                }
            }
            // With no checked fee, for example an empty list for the selected mode, the user is
            // asked to pick a price instead.
            if (isChecked && item != null) {
                Intent intent = CounselorEnterUserInfoActivity.getIntent(this, counselorId, tab, item, role, 1);
                startActivity(intent);
            } else {
                ToastBox.show(this, "请选择咨询价格");
            }
        } else {
            ToastBox.show(this, "已经越满了哦");
        }

    }

    /**
     * Runs on the UI thread from PullData and stores the counselor, which enables sharing and
     * booking.
     */
    private void setData(Counselor counselor, List<CounsultField> problems, List<CounsultField> problemsRecords) {
        this.counselor = counselor;
        BitmapUtils bitmapUtils = new BitmapUtils(this);
        bitmapUtils.display(headImg, counselor.getThumbImage());
        txt_name.setText(counselor.getName());
        txt_level.setText(counselor.getTitle());
        txt_serviceNum.setText("服务人次：" + counselor.getRecordNum());
        txt_backNum.setText("回访率：" + counselor.getReback() + "%");
        txt_backgroud.setText(counselor.getBackground());
        txt_experience.setText(counselor.getExperience());
        txt_style.setText(counselor.getStyle());
        txt_descs.setText(counselor.getDescs());
        txt_commentNum.setText("评价（" + counselor.getTweetNum() + "）");
        // The score is halved for the star bar, e.g. 9 shows 4.5 stars, while the text shows the
        // raw "9分".
        ratingBar.setStar(counselor.getScore() / 2.0f);
        txt_score.setText(counselor.getScore() + "分");

        if (counselor.getIsFull() == 1) {
            btnPay.setText("已约满");
            btnPay.setBackgroundColor(getResources().getColor(R.color.color_gray));
        }

        initCatNum(problemsRecords);
        initField(problems);
        // Starts the grid on the video fees to match tab's initial 2; no entry is checked here, so
        // booking fails until a tab handler or the user checks one.
        list.addAll(doctorVideoConsults);
        feeAdapter = new FeeAdapter(this, list);
        feeGridView.setAdapter(feeAdapter);

        // performClick runs the @OnClick tab handlers, which call feeAdapter, so this must come
        // after the adapter is created above.
        if (consultType == 1) {
            btnVoiceChat.performClick();
        } else if (consultType == 2) {
            btnVideoChat.performClick();
        } else if (consultType == 3) {
            btnMeetChat.performClick();
        }

    }

    /**
     * Shared pattern of the three tab handlers: set tab, reset all tabs, highlight this one, swap
     * in the mode's fees and check the first entry. This requires setData to have created
     * feeAdapter.
     */
    @OnClick(R.id.btnVoiceChat)
    private void btnVoiceChat(View view) {
        tab = 1;
        clearStatus();
        btnVoiceChat.setBackgroundResource(R.drawable.light_green_circle_rectange_bg_2);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_consult_phone_focus);
        // setCompoundDrawables uses the drawable's bounds as given, so they are set first or the
        // icon would not show at its size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        txt_voiceChat.setCompoundDrawables(drawable, null, null, null);
        list.clear();
        list.addAll(doctorVoiceConsults);
        if (!list.isEmpty()) {
            // Only the first entry is set checked; flags already set on other entries of the same
            // list objects stay as they were.
            list.get(0).setChecked(true);
        }
        feeAdapter.notifyDataSetChanged();
    }

    @OnClick(R.id.btnVideoChat)
    private void btnVideoChat(View view) {
        // Same steps as btnVoiceChat, using the video fees and tab 2.
        tab = 2;
        clearStatus();
        btnVideoChat.setBackgroundResource(R.drawable.light_green_circle_rectange_bg_2);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_consult_video_focus);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        txt_videoChat.setCompoundDrawables(drawable, null, null, null);
        list.clear();
        list.addAll(doctorVideoConsults);
        if (!list.isEmpty()) {
            list.get(0).setChecked(true);
        }
        feeAdapter.notifyDataSetChanged();
    }

    @OnClick(R.id.btnMeetChat)
    private void btnMeetChat(View view) {
        // Same steps as btnVoiceChat, using the in-person fees and tab 3.
        tab = 3;
        clearStatus();
        btnMeetChat.setBackgroundResource(R.drawable.light_green_circle_rectange_bg_2);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_consult_offline_focus);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        txt_meetChat.setCompoundDrawables(drawable, null, null, null);
        list.clear();
        list.addAll(interViewConsults);
        if (!list.isEmpty()) {
            list.get(0).setChecked(true);
        }
        feeAdapter.notifyDataSetChanged();
    }


    /**
     * Opens the counselor's full review list; the screen shows only the newest review inline.
     */
    @OnClick(R.id.txt_moreComment)
    private void txt_moreComment(View view) {
        Intent intent = DoctorTweetActivity.getIntent(this, counselorId, 1);
        startActivity(intent);
    }

    /**
     * Puts all three mode buttons in the unselected background and icon so only the caller's tab
     * ends up highlighted.
     */
    private void clearStatus() {
        btnVoiceChat.setBackgroundResource(R.drawable.gray_white_circle_rectange_bg_2);
        btnVideoChat.setBackgroundResource(R.drawable.gray_white_circle_rectange_bg_2);
        btnMeetChat.setBackgroundResource(R.drawable.gray_white_circle_rectange_bg_2);


        Drawable drawable = getResources().getDrawable(R.drawable.ic_consult_phone);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        txt_voiceChat.setCompoundDrawables(drawable, null, null, null);

        drawable = getResources().getDrawable(R.drawable.ic_consult_video);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        txt_videoChat.setCompoundDrawables(drawable, null, null, null);

        drawable = getResources().getDrawable(R.drawable.ic_consult_offline_default);// 未选中
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        txt_meetChat.setCompoundDrawables(drawable, null, null, null);
    }


    /**
     * Loads the profile. The EmptyLayout error types used are 1 for an unparsable or
     * network-failed response, 5 with the server message for a failure, and 4 otherwise.
     */
    private class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            emptyLayout.setErrorType(2);
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... voids) {
            String json = null;
            // Role 3 reads the detail from a different endpoint; both results are parsed the same
            // way.
            if (role == 3) {
                json = ServerAPI.getInstance(context).v5_consultAudientDetail(counselorId);
            } else {
                json = ServerAPI.getInstance(context).consultantDetail(counselorId);
            }
            ResponseBean<String> bean = null;
            // A JSONException leaves bean null, which onPostExecute treats like a network problem.
            try {
                bean = new ResponseBean<>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return bean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> bean) {
            super.onPostExecute(bean);
            if (bean == null || bean.isNetProblem()) {
                emptyLayout.setErrorType(1);
            } else if (bean.isFailure()) {
                emptyLayout.setErrorType(5);
                emptyLayout.setErrorMessage(bean.getMsg());
            } else {
                // Type 4 is also set when the bean is neither a failure nor a success; in that
                // case nothing is parsed and the views stay empty.
                emptyLayout.setErrorType(4);
                if (bean.isSuccess()) {
                    // The whole data object maps onto Counselor, while the nested arrays are read
                    // separately from the same object as strings and parsed into typed lists.
                    Counselor counselor = new Gson().fromJson(bean.optString("data"), Counselor.class);
                    List<CounsultField> problems = new Gson().fromJson(bean.optJSONObject("data").optString("problems"), new TypeToken<List<CounsultField>>() {
                    }.getType());
                    List<CounsultField> problemRecords = new Gson().fromJson(bean.optJSONObject("data").optString("problemRecords"), new TypeToken<List<CounsultField>>() {
                    }.getType());

                    doctorVoiceConsults = new Gson().fromJson(bean.optJSONObject("data").optString("voiceConsults"), new TypeToken<List<DoctorFee>>() {
                    }.getType());
                    doctorVideoConsults = new Gson().fromJson(bean.optJSONObject("data").optString("videoConsults"), new TypeToken<List<DoctorFee>>() {
                    }.getType());
                    interViewConsults = new Gson().fromJson(bean.optJSONObject("data").optString("interViewConsults"), new TypeToken<List<DoctorFee>>() {
                    }.getType());

                    // Missing lists become empty ones so list.addAll in setData and the tab
                    // handlers never receive null.
                    if (doctorVideoConsults == null) {
                        doctorVideoConsults = new ArrayList<>();
                    }

                    if (doctorVoiceConsults == null) {
                        doctorVoiceConsults = new ArrayList<>();
                    }

                    if (interViewConsults == null) {
                        interViewConsults = new ArrayList<>();
                    }

                    setData(counselor, problems, problemRecords);
                }
            }
        }
    }


    /**
     * Fetches reviews for this counselor and shows only the first entry of the returned "list" in
     * the comment list view.
     */
    private void getLastComment() {
        new AsyncTask<Void, Void, ResponseBean>() {
            @Override
            protected ResponseBean doInBackground(Void... params) {
                String json = ServerAPI.getInstance(context).doctorTweetPage(counselorId, 0, 1);
                ResponseBean<String> bean = null;
                try {
                    bean = new ResponseBean<>(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return bean;
            }

            @Override
            protected void onPostExecute(ResponseBean bean) {
                super.onPostExecute(bean);
                // A null bean from a parse error, or a destroyed activity, skips binding entirely.
                if (bean != null && !destroyed) {
                    if (bean.isSuccess()) {
                        List<Dynamic> tempList = new Gson().fromJson(bean.optString("list"), new TypeToken<List<Dynamic>>() {
                        }.getType());
                        if (tempList != null && !tempList.isEmpty()) {
                            Dynamic newest = tempList.get(0);
                            final List<Dynamic> oneList = new ArrayList<>();
                            oneList.add(newest);
                            adapter = new DynamicAdapter(context, oneList, true, false, false);
                            // The adapter's receiver stays registered until onDestroy, which is
                            // why the adapter is kept in a field.
                            adapter.registerBroadcastReceiver();
                            commentListView.setAdapter(adapter);

                            commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // The captured single-item list means any tap opens that one
                                    // review's detail.
                                    Intent intent = DynamicDetailActivity.getIntent(context, oneList.get(0), 0);
                                    startActivity(intent);
                                }
                            });
                        }
                    }
                }

            }
        }.execute();
    }

    /**
     * Marks the activity destroyed for pending review callbacks and unregisters the adapter's
     * receiver if a review was bound.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        if (adapter != null) {
            adapter.unregisterBroadcastReceiver();
        }
    }
}
