/*
 * Shows a counselor's profile page, where the user picks a role, a consultation mode and a price
 * before going on to booking. onCreate injects the views and calls initView, which reads the
 * launch extras and starts two background tasks: PullData loads the profile, and getLastComment
 * loads the newest review. PullData fills six per-role, per-mode fee lists, builds feeAdapter over
 * the shared list and clicks the button for the current tab. The voice, video and meet handlers
 * then refill list from the fee list that matches the checked role, and btnPay reads whichever
 * entry in list is checked.
 */
package com.miverex.mood.diagnose;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hedgehog.ratingbar.RatingBar;
import com.lidroid.xutils.BitmapUtils;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.Counselor;
import com.miverex.mood.bean.CounsultField;
import com.miverex.mood.bean.DoctorFee;
import com.miverex.mood.bean.Dynamic;
import com.miverex.mood.diagnose.adapter.FeeAdapter;
import com.miverex.mood.dynamic.DynamicAdapter;
import com.miverex.mood.dynamic.DynamicDetailActivity;
import com.miverex.mood.home.consult.ConsultDialogActivity;
import com.miverex.mood.home.consult.CounselorEnterUserInfoActivity;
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
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 医生详情
 */

public class DoctorDetailActivity extends BaseActivity {

    /**
     * The views below are bound by xUtils when onCreate calls x.view().inject; they stay null
     * until that call.
     */
    @ViewInject(R.id.btnPay)
    private TextView btnPay;
    @ViewInject(R.id.scrollView)
    private ScrollView scrollView;
    @ViewInject(R.id.headImg)
    private CircularImage headImg;
    @ViewInject(R.id.commentListView)
    private MyListView commentListView;
    @ViewInject(R.id.txt_name)
    private TextView txt_name;
    @ViewInject(R.id.catNumFlowLayout)
    private FlowLayout
            catNumFlowLayout;
    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.btnRight)
    private ImageView btnRight;
    @ViewInject(R.id.emptyLayout)
    private EmptyLayout emptyLayout;
    @ViewInject(R.id.txt_level)
    private TextView txt_level;
    @ViewInject(R.id.txt_serviceNum)
    private TextView txt_serviceNum;
    @ViewInject(R.id.txt_backgroud)
    private TextView txt_backgroud;
    @ViewInject(R.id.txt_job)
    private TextView txt_job;
    @ViewInject(R.id.txt_diagnosePlace)
    private TextView txt_diagnosePlace;
    @ViewInject(R.id.txt_commentNum)
    private TextView txt_commentNum;
    @ViewInject(R.id.txt_backNum)
    private TextView txt_backNum;
    @ViewInject(R.id.txt_score)
    private TextView txt_score;
    @ViewInject(R.id.fieldFlowlayout)
    private FlowLayout fieldFlowlayout;
    @ViewInject(R.id.ratingbar)
    private RatingBar ratingBar;
    @ViewInject(R.id.radioGroup)
    private RadioGroup radioGroup;
    @ViewInject(R.id.btnDoctor)
    private RadioButton btnDoctor;
    @ViewInject(R.id.btnConsult)
    private RadioButton btnConsult;
    @ViewInject(R.id.btnWordChat)
    private LinearLayout btnWordChat;
    @ViewInject(R.id.btnVoiceChat)
    private LinearLayout btnVoiceChat;
    @ViewInject(R.id.btnVideoChat)
    private LinearLayout btnVideoChat;
    @ViewInject(R.id.btnMeetChat)
    private LinearLayout btnMeetChat;
    @ViewInject(R.id.txt_wordChat)
    private TextView txt_wordChat;
    @ViewInject(R.id.txt_voice)
    private TextView txt_voice;
    @ViewInject(R.id.txt_video)
    private TextView txt_video;
    @ViewInject(R.id.txt_meetChat)
    private TextView txt_meetChat;
    @ViewInject(R.id.feeGridView)
    private MyGridView feeGridView;
    @ViewInject(R.id.btnArrow)
    private ImageView btnArrow;

    /**
     * Holds this activity, so the anonymous classes and tasks can reach it without writing the
     * outer-class this.
     */
    private Context context;
    /**
     * Id of the counselor being shown; it comes from the launch intent and is sent with every
     * server request and every screen opened from here.
     */
    private int counselorId;
    /**
     * Chooses which role button is checked when the counselor offers both roles: 1 checks doctor,
     * any other value checks consultant. initView replaces the default of 1 with the intent extra,
     * which falls back to 0.
     */
    private int consultType = 1;


    /**
     * Fee entries currently shown in the grid. It is the instance handed to FeeAdapter and is
     * refilled in place, never reassigned, so notifyDataSetChanged is enough to show new content.
     */
    private List<DoctorFee> list = new ArrayList<>();
    /**
     * 医生
     */
    List<DoctorFee> doctorVoiceConsults;
    /**
     * Filled by PullData from the fields of the same names, and replaced with empty lists when
     * those fields are missing. This keeps the addAll calls in the mode handlers from ever
     * receiving null.
     */
    List<DoctorFee> doctorVideoConsults;
    List<DoctorFee> doctorInterViewConsults;

    /**
     * 顾问
     */
    List<DoctorFee> consultantVoiceConsults;
    /**
     * Consultant counterparts of the doctor lists above. They are chosen whenever btnDoctor is not
     * checked.
     */
    List<DoctorFee> consultantVideoConsults;
    List<DoctorFee> consultantInterViewConsults;
    /**
     * Stays null until PullData succeeds. The role-change listener checks it before it re-clicks a
     * mode button, because the mode handlers call notifyDataSetChanged on it.
     */
    private FeeAdapter feeAdapter;
    /**
     * Passed unchanged from the launch intent to the booking screen.
     */
    private int
            role;
    //一开始默认是哪个tab
    private int tab = 1;

    /**
     * Adapter for the single latest review. It is kept so onDestroy can unregister its broadcast
     * receiver.
     */
    private DynamicAdapter adapter;
    /**
     * Set by setData once loading succeeds. Until then the share, schedule and pay handlers return
     * early.
     */
    private Counselor counselor;
    /**
     * Set in onDestroy so that the review task's callback does nothing once the activity has gone.
     */
    private boolean destroyed;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_detail);
        // Injection must come before initView, because initView uses the injected views at once.
        x.view().inject(this);
        context = this;
        // Everything after content setup happens here: reading the extras, starting both requests
        // and wiring the listeners.
        initView();
    }

    private void initView() {

        txt_title.setText("医生详情");
        btnRight.setImageResource(R.drawable.icon_share_new);
        btnRight.setVisibility(View.VISIBLE);
        // These keys must match the ones written by getIntent below. A missing extra reads as 0.
        counselorId = getIntent().getIntExtra("counselorId", 0);
        consultType = getIntent().getIntExtra("consultType", 0);
        role = getIntent().getIntExtra("role", 0);
        tab = getIntent().getIntExtra("tab", 0);
        // Loads the profile in the background. The empty layout's click listener below starts a
        // fresh task for a retry.
        new PullData().execute();
        getLastComment();
        emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PullData().execute();
            }
        });

        // The doctor button is checked before the change listener is attached, so this initial
        // check does not fire it.
        radioGroup.check(R.id.btnDoctor);
        // The list and the grid sit inside the ScrollView. They are made non-focusable so they do
        // not take focus, which could scroll the page away from the top.
        commentListView.setFocusable(false);
        feeGridView.setFocusable(false);

        // Posted so it runs after the first layout pass, leaving the page scrolled to the top once
        // the content has been measured.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });
        // When the role changes, the current mode's button is clicked again, so the fee grid
        // switches to that role's list for the same mode. This is skipped until feeAdapter exists,
        // which also covers the setChecked calls made before PullData builds it.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {

                if (feeAdapter != null) {
                    if (tab == 1) {
                        btnVoiceChat.performClick();
                    } else if (tab == 2) {
                        btnVideoChat.performClick();
                    } else if (tab == 3) {
                        btnMeetChat.performClick();
                    }
                }

            }
        });
    }


    /**
     * Builds the launch intent for this screen. The four extras are read back in initView under
     * the same keys.
     */
    public static Intent getIntent(Context context, int counselorId, int role, int consultType, int tab) {
        Intent intent = new Intent(context, DoctorDetailActivity.class);
        intent.putExtra("counselorId", counselorId);
        intent.putExtra("role", role);
        intent.putExtra("consultType", consultType);
        intent.putExtra("tab", tab);
        return intent;
    }


    /**
     * Adds one chip per field to catNumFlowLayout showing its title and case count, for example
     * title A with count 3 reads A（3例）. It only appends, so calling it twice would duplicate the
     * chips.
     */
    private void initCatNum(List<CounsultField> list) {
        for (int i = 0; i < list.size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.counsoler_field_num, null);
            TextView txt_name = (TextView) view.findViewById(R.id.txt_name);
            txt_name.setText(list.get(i).getTitle() + "（" + list.get(i).getCount() + "例）");
            catNumFlowLayout.addView(view);
        }
    }

    /**
     * Same as initCatNum, but the chip shows the title only and goes into fieldFlowlayout.
     */
    private void initField(List<CounsultField> list) {
        for (int i = 0; i < list.size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.counsoler_field_item, null);
            TextView txt_name = (TextView) view.findViewById(R.id.txt_name);
            txt_name.setText(list.get(i).getTitle());
            fieldFlowlayout.addView(view);
        }
    }

    /**
     * Toggles the background text between one line and up to 50 lines, and swaps the arrow icon to
     * match. If the layout starts with a max line count other than 1, the first tap collapses the
     * text.
     */
    @Event(R.id.btnArrow)
    private void btnArrow(View v) {
        if (txt_backgroud.getMaxLines() == 1) {
            txt_backgroud.setMaxLines(50);
            btnArrow.setImageResource(R.drawable.ic_arrow_up_blue);
        } else {
            txt_backgroud.setMaxLines(1);
            btnArrow.setImageResource(R.drawable.ic_arrow_down_blue);
        }
    }


    /**
     * Shares the doctor page link from ServerAPI, using the counselor's name as text. It does
     * nothing until the profile has loaded.
     */
    @Event(R.id.btnRight)
    private void btnRight(View view) {
        if (counselor == null)
            return;
        ShareSDKUtils.share(this, ServerAPI.getInstance(this).shareDoctor(counselorId), "健心家园－医生", counselor.getName());
    }

    @Event(R.id.btnService)
    private void btnService(View v) {
        Intent intent = new Intent(context, ConsultDialogActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the schedule screen with the combined hospital and section label, the mark and the
     * stop-exam flag from the loaded profile.
     */
    @Event(R.id.labelDiagnoseTime)
    private void labelDiagnoseTime(View v) {
        if (counselor == null)
            return;
        Intent intent = DoctorTimeActivity.getIntent(this, counselorId, counselor.getHospital() + "  " + counselor.getSection(), counselor.getMark(), counselor.getIsStopExam());
        startActivity(intent);
    }

    /**
     * Books the checked fee. When the counselor is full it only shows a toast. Otherwise an empty
     * list gives a not-open toast, and a list with nothing checked asks the user to pick a price.
     */
    @Event(R.id.btnPay)
    private void btnPay(View v) {
        if (counselor == null)
            return;
        if (counselor.getIsFull() != 1) {
            boolean hasChecked = false;
            DoctorFee fee = null;
            // Takes the first checked entry only. When several are checked, later ones are
            // ignored.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).isChecked()) {
                    hasChecked = true;
                    fee = list.get(i);
                    break;
                }
            }
            if (list.isEmpty()) {
                ToastBox.show(this, "暂未开放");
                return;
            }
            if (hasChecked && fee != null) {
                // Passes the current tab as the consultation mode along with the chosen fee and
                // the role. The final argument is always 2 here.
                Intent intent = CounselorEnterUserInfoActivity.getIntent(this, counselorId, tab, fee, role, 2);
                startActivity(intent);
            } else {
                ToastBox.show(this, "请选择咨询价格");
            }
        } else {
            ToastBox.show(this, "已经约满了哦");
        }
    }

    /**
     * Copies the profile into the views and keeps it in the counselor field, which unlocks the
     * share, schedule and pay handlers.
     */
    private void setData(Counselor counselor, List<CounsultField> problems, List<CounsultField> problemsRecords) {
        this.counselor = counselor;
        // Loads the avatar as RGB_565, with the default head icon shown both while loading and on
        // failure.
        BitmapUtils bitmapUtils = new BitmapUtils(this);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_default_head);
        bitmapUtils.configDefaultLoadingImage(R.drawable.icon_default_head);
        bitmapUtils.display(headImg, counselor.getThumbImage());
        txt_name.setText(counselor.getName());
        txt_level.setText(counselor.getHospital() + "   " + counselor.getSection());
        txt_serviceNum.setText("服务人次：" + counselor.getRecordNum());
        txt_backgroud.setText(counselor.getDescs());
        txt_job.setText(counselor.getTitle());
        txt_diagnosePlace.setText(counselor.getHospital() + "  " + counselor.getSection());
        txt_commentNum.setText("评价（" + counselor.getTweetNum() + "）");
        // The return-visit rate text is filled in and then hidden right away, so it is never
        // visible.
        txt_backNum.setText("回访率 " + counselor.getReback() + "%");
        txt_backNum.setVisibility(View.GONE);
        txt_score.setText(counselor.getScore() + "分");
        // The score appears to be on a ten-point scale, shown as half as many stars: a score of 9
        // gives 4.5 stars.
        ratingBar.setStar(counselor.getScore() / 2.0F);
        // A full counselor gets a gray pay button with a full label. btnPay checks the same flag
        // again before booking.
        if (counselor.getIsFull() == 1) {
            btnPay.setText("已约满");
            btnPay.setBackgroundColor(getResources().getColor(R.color.color_gray));
        }

        initCatNum(problemsRecords);
        initField(problems);
    }


    /**
     * Text chat has no fee list; the handler only shows a not-open toast and leaves tab and the
     * grid unchanged.
     */
    @Event(R.id.btnWordChat)
    private void btnWordChat(View v) {
        ToastBox.show(this, "暂未开放");
    }

    /**
     * Selects voice mode: it resets all four buttons, highlights this one, and refills list from
     * the voice fees of the checked role. The first entry is pre-checked so btnPay has a choice.
     */
    @Event(R.id.btnVoiceChat)
    private void btnVoiceChat(View v) {
        tab = 1;
        clearStatus();
        // Bounds must be set before setCompoundDrawables, because that method draws with the
        // drawable's existing bounds.
        btnVoiceChat.setBackgroundResource(R.drawable.light_green_circle_rectange_bg_2);
        Drawable voiceChat = getResources().getDrawable(R.drawable.ic_consult_phone_focus);
        voiceChat.setBounds(0, 0, voiceChat.getMinimumWidth(), voiceChat.getMinimumHeight());
        txt_voice.setCompoundDrawables(voiceChat, null, null, null);

        // list is cleared and refilled in place rather than swapped for another list, because
        // feeAdapter was built over this same instance.
        list.clear();
        if (btnDoctor.isChecked()) {
            list.addAll(doctorVoiceConsults);
        } else {
            list.addAll(consultantVoiceConsults);
        }
        if (!list.isEmpty()) {
            list.get(0).setChecked(true);
        }
        // feeAdapter must already exist here. PullData creates it before clicking a mode button,
        // and the role listener checks for it.
        feeAdapter.notifyDataSetChanged();
    }

    /**
     * Same flow as btnVoiceChat, but for video mode (tab 2), using the video fee lists.
     */
    @Event(R.id.btnVideoChat)
    private void btnVideoChat(View v) {
        tab = 2;
        clearStatus();
        btnVideoChat.setBackgroundResource(R.drawable.light_green_circle_rectange_bg_2);
        Drawable videoChat = getResources().getDrawable(R.drawable.ic_consult_video_focus);
        videoChat.setBounds(0, 0, videoChat.getMinimumWidth(), videoChat.getMinimumHeight());
        txt_video.setCompoundDrawables(videoChat, null, null, null);
        list.clear();
        if (btnDoctor.isChecked()) {
            list.addAll(doctorVideoConsults);
        } else {
            list.addAll(consultantVideoConsults);
        }
        if (!list.isEmpty()) {
            list.get(0).setChecked(true);
        }
        feeAdapter.notifyDataSetChanged();

    }

    /**
     * Same flow as btnVoiceChat, but for meet mode (tab 3), using the interview fee lists.
     */
    @Event(R.id.btnMeetChat)
    private void btnMeetChat(View v) {
        tab = 3;
        clearStatus();
        btnMeetChat.setBackgroundResource(R.drawable.light_green_circle_rectange_bg_2);
        Drawable videoChat = getResources().getDrawable(R.drawable.ic_consult_offline_focus);
        videoChat.setBounds(0, 0, videoChat.getMinimumWidth(), videoChat.getMinimumHeight());
        txt_meetChat.setCompoundDrawables(videoChat, null, null, null);
        list.clear();
        if (btnDoctor.isChecked()) {
            list.addAll(doctorInterViewConsults);
        } else {
            list.addAll(consultantInterViewConsults);
        }
        if (!list.isEmpty()) {
            list.get(0).setChecked(true);
        }
        feeAdapter.notifyDataSetChanged();
    }


    /**
     * Opens the full review list for this counselor. The second argument is always 2 here.
     */
    @Event(R.id.txt_moreComment)
    private void txt_moreComment(View v) {
        Intent intent = DoctorTweetActivity.getIntent(this, counselorId, 2);

        startActivity(intent);


    }

    /**
     * Puts all four mode buttons back to the gray background and their unselected icons. Each mode
     * handler calls it before highlighting its own button.
     */
    private void clearStatus() {
        btnVoiceChat.setBackgroundResource(R.drawable.gray_white_circle_rectange_bg_2);
        btnWordChat.setBackgroundResource(R.drawable.gray_white_circle_rectange_bg_2);
        btnVideoChat.setBackgroundResource(R.drawable.gray_white_circle_rectange_bg_2);
        btnMeetChat.setBackgroundResource(R.drawable.gray_white_circle_rectange_bg_2);

        Drawable wordchat = getResources().getDrawable(R.drawable.ic_consult_chat);
        wordchat.setBounds(0, 0, wordchat.getMinimumWidth(), wordchat.getMinimumHeight());
        txt_wordChat.setCompoundDrawables(wordchat, null, null, null);
        Drawable voiceChat = getResources().getDrawable(R.drawable.ic_consult_phone);
        voiceChat.setBounds(0, 0, voiceChat.getMinimumWidth(), voiceChat.getMinimumHeight());
        txt_voice.setCompoundDrawables(voiceChat, null, null, null);
        Drawable videoChat = getResources().getDrawable(R.drawable.ic_consult_video);
        videoChat.setBounds(0, 0, videoChat.getMinimumWidth(), videoChat.getMinimumHeight());
        txt_video.setCompoundDrawables(videoChat, null, null, null);
        Drawable meetChat = getResources().getDrawable(R.drawable.ic_consult_offline_default);
        meetChat.setBounds(0, 0, meetChat.getMinimumWidth(), meetChat.getMinimumHeight());
        txt_meetChat.setCompoundDrawables(meetChat, null, null, null);
    }

    /**
     * Fetches the profile and the fee lists, then drives the rest of the page from onPostExecute
     * on the UI thread.
     */
    private class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Puts the empty layout in type 2 before the request starts. The result branches below
            // switch it to 1, 5 or 4.
            emptyLayout.setErrorType(2);
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String str = ServerAPI.getInstance(context).doctorDetail(counselorId);
            ResponseBean<String> bean = null;
            try {
                bean = new ResponseBean<String>(str);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return bean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> bean) {
            super.onPostExecute(bean);
            if (bean == null || bean.isNetProblem()) { //网络或其它问题
                emptyLayout.setErrorType(1);
            } else {
                // A server-side failure shows the server's message through the empty layout. Only
                // the success branch fills the page.
                if (bean.isFailure()) {
                    emptyLayout.setErrorType(5);
                    emptyLayout.setErrorMessage(bean.getMsg());
                } else {
                    emptyLayout.setErrorType(4);
                    if (bean.isSuccess()) {
                        // Every list below is parsed from a field of the data object. Gson returns
                        // null for a missing or empty field, which is why the fee lists are
                        // replaced with empty lists afterwards.
                        Counselor counselor = new Gson().fromJson(bean.optString("data"), Counselor.class);
                        List<CounsultField> problems = new Gson().fromJson(bean.optJSONObject("data").optString("problems"), new TypeToken<List<CounsultField>>() {
                        }.getType());
                        List<CounsultField> problemRecords = new Gson().fromJson(bean.optJSONObject("data").optString("problemRecords"), new TypeToken<List<CounsultField>>() {
                        }.getType());
                        doctorVoiceConsults = new Gson().fromJson(bean.optJSONObject("data").optString("doctorVoiceConsults"), new TypeToken<List<DoctorFee>>() {
                        }.getType());
                        doctorVideoConsults = new Gson().fromJson(bean.optJSONObject("data").optString("doctorVideoConsults"), new TypeToken<List<DoctorFee>>() {
                        }.getType());
                        consultantVoiceConsults = new Gson().fromJson(bean.optJSONObject("data").optString("consultantVoiceConsults"), new TypeToken<List<DoctorFee>>() {
                        }.getType());
                        consultantVideoConsults = new Gson().fromJson(bean.optJSONObject("data").optString("consultantVideoConsults"), new TypeToken<List<DoctorFee>>() {
                        }.getType());

                        consultantInterViewConsults = new Gson().fromJson(bean.optJSONObject("data").optString("consultantInterViewConsults"), new TypeToken<List<DoctorFee>>() {
                        }.getType());
                        doctorInterViewConsults = new Gson().fromJson(bean.optJSONObject("data").optString("doctorInterViewConsults"), new TypeToken<List<DoctorFee>>() {
                        }.getType());
                        if (doctorVideoConsults == null)
                            doctorVideoConsults = new ArrayList<DoctorFee>();
                        if (doctorVoiceConsults == null)
                            doctorVoiceConsults = new ArrayList<DoctorFee>();
                        if (consultantVoiceConsults == null)
                            consultantVoiceConsults = new ArrayList<DoctorFee>();
                        if (consultantVideoConsults == null)
                            consultantVideoConsults = new ArrayList<DoctorFee>();
                        if (consultantInterViewConsults == null)
                            consultantInterViewConsults = new ArrayList<DoctorFee>();
                        if (doctorInterViewConsults == null)
                            doctorInterViewConsults = new ArrayList<DoctorFee>();

                        setData(counselor, problems, problemRecords);

                        // A missing flag reads as 0. These flags decide which role buttons stay
                        // visible and which one is checked.
                        int isSetConsultant = bean.optJSONObject("data").optInt("isSetConsultant");
                        int isSetDoctor = bean.optJSONObject("data").optInt("isSetDoctor");

                        // When both roles are set, consultType picks one: 1 checks doctor and any
                        // other value checks consultant. With only doctor set, the consultant
                        // button is hidden and doctor is checked. With neither set, both buttons
                        // are hidden and nothing is checked.
                        if (isSetConsultant == 1 && isSetDoctor == 1) {//两个都设置
                            if (consultType == 1)
                                btnDoctor.setChecked(true);
                            else btnConsult.setChecked(true);
                        } else {
                            if (isSetConsultant == 0)
                                btnConsult.setVisibility(View.GONE);
                            if (isSetDoctor == 0) {
                                btnDoctor.setVisibility(View.GONE);
                                btnConsult.setChecked(isSetConsultant == 1 ? true : false);
                            } else {
                                btnDoctor.setChecked(true);
                            }
                        }
                        // Seeds list with the video fees of the checked role before the adapter is
                        // built. The tab click that follows clears and refills it for the actual
                        // mode.
                        if (btnDoctor.isChecked()) {
                            list.addAll(doctorVideoConsults);
                        } else {
                            list.addAll(consultantVideoConsults);
                        }
                        feeAdapter = new FeeAdapter(context, list);
                        feeGridView.setAdapter(feeAdapter);
                        // Applies the mode passed in the launch intent. If tab is not 1, 2 or 3,
                        // the seeded video fees stay shown with none pre-checked.
                        if (tab == 1) {
                            btnVoiceChat.performClick();
                        } else if (tab == 2) {
                            btnVideoChat.performClick();
                        } else if (tab == 3) {
                            btnMeetChat.performClick();
                        }

                    }

                }
            }
        }
    }


    /**
     * Requests the first page of this counselor's reviews (page 0, size 2) and shows only the
     * newest one in commentListView.
     */
    private void getLastComment() {
        new AsyncTask<Void, Void, ResponseBean>() {

            @Override
            protected ResponseBean doInBackground(Void... params) {
                String str = ServerAPI.getInstance(context).doctorTweetPage(counselorId, 0, 2);
                ResponseBean<String> bean = null;
                try {
                    bean = new ResponseBean<String>(str);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return bean;
            }

            @Override
            protected void onPostExecute(ResponseBean bean) {
                super.onPostExecute(bean);
                // The task can finish after the activity is destroyed. Returning early avoids
                // registering a receiver that onDestroy would never unregister.
                if (destroyed)
                    return;
                if (bean != null && bean.isSuccess() == true) {

                    Gson gson = new Gson();
                    String datas = bean.optString("list");
                    List<Dynamic> list = gson.fromJson(datas,
                            new TypeToken<List<Dynamic>>() {
                            }.getType());

                    if (!list.isEmpty()) {
                        Dynamic dynamic = list.get(0);
                        final List<Dynamic> oneList = new ArrayList<>();
                        oneList.add(dynamic);
                        // The newest review is wrapped in a one-item list. The adapter registers a
                        // broadcast receiver, which onDestroy releases.
                        adapter = new DynamicAdapter(context, oneList, true, false, false);
                        adapter.registerBroadcastReceiver();
                        commentListView.setAdapter(adapter);
                        commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Any tap on the list opens the detail screen for that single
                                // review.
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
        // Setting the flag tells the review task's callback to do nothing, and the receiver
        // registered there is unregistered if one was created.
        destroyed = true;
        if (adapter != null)
            adapter.unregisterBroadcastReceiver();
    }
}
