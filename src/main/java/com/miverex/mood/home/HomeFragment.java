/*
 * Builds the home screen from one server reply (examIndex, run by PullData). That reply fills the
 * banner slider, daily tool tiles, must-read grid, training-camp cards, medicine names, check-in
 * counters, today's moods and user photos, and the code saves several consulter ids to shared
 * preferences. onCreateView injects views, then init wires the grid and error layout, then
 * registers receivers and starts the first load and the unread-count fetch off the main thread.
 * Later broadcasts on "home_page_refresh" and "refreshUnReadMsg" swap lists or reload. Popups for
 * banner sharing, customer service and coupons dim the window through backgroundAlpha and restore
 * it when dismissed.
 */
package com.miverex.mood.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.daimajia.slider.library.Banner;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.AppContext;
import com.miverex.mood.DefinitiveGuideActivity;
import com.miverex.mood.LoginActivity;
import com.miverex.mood.MainActivity;
import com.miverex.mood.R;
import com.miverex.mood.TestResultActivity;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.api.SharedPreferenceAPI;
import com.miverex.mood.bean.DailyModules;
import com.miverex.mood.bean.Medicines;
import com.miverex.mood.bean.MustReadings;
import com.miverex.mood.bean.SpecialTrain;
import com.miverex.mood.bean.TrainingCamp;
import com.miverex.mood.bean.Voucher;
import com.miverex.mood.dailymodules.BreathActivity;
import com.miverex.mood.dailymodules.ModelActivity;
import com.miverex.mood.dailymodules.RelaxActivity;
import com.miverex.mood.dailymodules.SmileActivity;
import com.miverex.mood.dailymodules.SocialSupportActivity;
import com.miverex.mood.dailymodules.SportsActivity;
import com.miverex.mood.dailymodules.ThinkingTableActivity;
import com.miverex.mood.discovery.article.StoryActivity;
import com.miverex.mood.home.adapter.EveryDayReadGridViewAdapter;
import com.miverex.mood.home.adapter.VoucherAdapter;
import com.miverex.mood.home.audiocourse.AudioCourseMainNewActivity;
import com.miverex.mood.home.cbt.NewCBTActivity;
import com.miverex.mood.home.consult.ConsultDialogActivity;
import com.miverex.mood.home.consult.CounselorDetailActivity;
import com.miverex.mood.home.consult.CounselorListActivity;
import com.miverex.mood.home.kscore.KscoreActivity;
import com.miverex.mood.home.mindfulness.MindfulnessActivity;
import com.miverex.mood.home.mindfulness.NewMindfulnessActivity;
import com.miverex.mood.home.mindfulness.TrainCampDetailActivity;
import com.miverex.mood.home.soul.SoulMainActivity;
import com.miverex.mood.home.sport.ComMoodActivity;
import com.miverex.mood.home.sport.SportsMainActivity;
import com.miverex.mood.home.test.TestGridActivity;
import com.miverex.mood.medicine.MedicineRecordsActivity;
import com.miverex.mood.other.MsgActivity;
import com.miverex.mood.record.V5RecordAndPourActivity;
import com.miverex.mood.rongim.NotificationBroadcastReceiver;
import com.miverex.mood.utils.AppShortCutUtil;
import com.miverex.mood.utils.DisplayUtil;
import com.miverex.mood.utils.ImageUtils;
import com.miverex.mood.utils.ShareSDKUtils;
import com.miverex.mood.widget.CircularImage;
import com.miverex.mood.widget.EmptyLayout;
import com.miverex.mood.widget.MyGridView;
import com.miverex.mood.widget.ToastBox;
import com.miverex.mood.widget.TopRoundImageView;
import com.readystatesoftware.viewbadger.BadgeView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Serves as its own touch listener for the root view, click listener for banner slides and page
 * listener for the slider. The annotated fields are filled by ViewUtils.inject in onCreateView, so
 * no method that reads them may run before that call.
 */
public class HomeFragment extends Fragment implements View.OnTouchListener, BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener {

    @ViewInject(R.id.slider)
    private SliderLayout mSlider;

    @ViewInject(R.id.slideLayout)
    private RelativeLayout mSliderLayout;

    @ViewInject(R.id.todayMoodParent)
    private LinearLayout todayMoodParent;

    @ViewInject(R.id.toolsLayout)
    private LinearLayout toolsLayout;

    @ViewInject(R.id.readGridView)
    private MyGridView readGridView;

    @ViewInject(R.id.trainLinearLayout)
    private LinearLayout trainLinearLayout;

    @ViewInject(R.id.medicineTopLine)
    private View medicineTopLine;

    @ViewInject(R.id.medicineLayout)
    private LinearLayout medicineLayout;

    @ViewInject(R.id.shareImg)
    private ImageView shareImg;

    @ViewInject(R.id.scrollView)
    private ScrollView scrollView;

    private PopupWindow popupWindow;

    @ViewInject(R.id.error_layout)
    private EmptyLayout mErrorLayout;

    private PopupWindow servicePopupWindow;

    @ViewInject(R.id.barLayout)
    private RelativeLayout barLayout;
    @ViewInject(R.id.btnService)
    private ImageView btnService;
    @ViewInject(R.id.btnMsg)
    private ImageView msgImg;

    @ViewInject(R.id.txt_todayMoodTips)
    private TextView txt_todayMoodTips;

    /**
     * Latest slider scroll state, written by onPageScrollStateChanged each time the pager reports
     * a change.
     */
    private int state;

    @ViewInject(R.id.txt_mindfulnessCount)
    private TextView txt_mindfulnessCount;

    @ViewInject(R.id.txt_cbtCount)
    private TextView txt_cbtCount;

    @ViewInject(R.id.txt_sportCount)
    private TextView txt_sportCount;

    @ViewInject(R.id.txt_soulCount)
    private TextView txt_soulCount;

    @ViewInject(R.id.txt_medicinesName)
    private TextView txt_medicinesName;

    @ViewInject(R.id.txt_totalKscore)
    private TextView txt_totalKscore;

    @ViewInject(R.id.txt_totalFee)
    private TextView txt_totalFee;

    /**
     * Tiles for the tools row. PullData or a flag-1 broadcast clears and refills it, and
     * initToolsGridView then rebuilds every child view from it.
     */
    private List<DailyModules> toolsList = new ArrayList<DailyModules>();
    /**
     * Backing list of everyDayReadAdapter, changed in place and followed by notifyDataSetChanged,
     * so the adapter keeps this same instance and grid clicks index into it by position.
     */
    private List<MustReadings> everyDayReadList = new ArrayList<MustReadings>();

    private EveryDayReadGridViewAdapter everyDayReadAdapter;

    @ViewInject(R.id.imgOne)
    private CircularImage imgOne;
    @ViewInject(R.id.imgTwo)
    private CircularImage imgTwo;
    @ViewInject(R.id.imgThree)
    private CircularImage imgThree;
    @ViewInject(R.id.imgFour)
    private CircularImage imgFour;
    @ViewInject(R.id.imgFive)
    private CircularImage imgFive;
    @ViewInject(R.id.txt_userCount)
    private TextView txt_userCount;

    @ViewInject(R.id.txt_needRead_title)
    private TextView txt_needRead_title;
    @ViewInject(R.id.txt_jianxin_title)
    private TextView txt_jianxin_title;

    /**
     * Set by a flag-3 broadcast and cleared by PullData once it has applied new must-readings and
     * tools. After banners have been shown, only this flag lets a later load replace those two
     * lists.
     */
    boolean updateDailyModulesAndMustReading = false;
    @ViewInject(R.id.txt_medicine_title)
    private TextView txt_medicine_title;

    @ViewInject(R.id.imageLevel)
    private ImageView imageLevel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root is not attached to container here; the
        // fragment manager adds the returned view itself.
        View view = inflater.inflate(R.layout.practise_fragment, null);
        // The root's touch listener is set before injection so every touch that no child consumes
        // ends in onTouch.
        view.setOnTouchListener(this);
        // Must run before init and every later method, since they all use the injected fields; it
        // also binds the @OnClick handlers below.
        ViewUtils.inject(this, view);
        init();

        //注册广播监听
        registerBroadcastReceiver();
        registerUnReadMsgBroadcastReceiver();
        new PullData().execute(); //adapter完成后异步初始化数据
        // The unread count is fetched on a plain thread; UnReadMsgThread posts the badge update
        // back to the UI thread itself.
        new UnReadMsgThread().start();
        // The share popup must exist before any banner click. Building it also reassigns shareImg
        // to the popup's image view.
        initSharePopupwindow();
        initServicePopupwindow();
        initSharePlatFormPopupwindow();
        return view;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch that reaches the root view itself, so it goes no
        // further up the view chain; child views still get their touches first.
        return true;
    }

    private void init() {
        // Badges are attached to the message and service buttons once here; UnReadMsgThread and
        // setUnReadMsgCnt later change only their text and visibility.
        badgeView = new BadgeView(getActivity(), msgImg);
        robotBadgeView = new BadgeView(getActivity(), btnService);
        // Tapping the error layout retries the whole home load with a new PullData task.
        mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PullData().execute();
            }
        });
        // Titles are made bold before any data arrives, as they are static text in the layout.
        initFont();
        initEveryDayGridView();
        // Keeps the grid from taking focus, which would let the enclosing scroll view jump down to
        // it when it fills.
        readGridView.setFocusable(false);

        // Posted so it runs after the first layout pass, putting the scroll view back at the top
        // once its content has been laid out.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });

        readGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped must-reading's categoryId and name become the id and title of a new
                // SpecialTrain, which SpecialTrainActivity.getIntent turns into the intent.
                SpecialTrain specialTrain = new SpecialTrain();
                specialTrain.setId(everyDayReadList.get(position).getCategoryId());
                specialTrain.setTitle(everyDayReadList.get(position).getName());

                Intent intent = SpecialTrainActivity.getIntent(specialTrain, getActivity());
                startActivity(intent);
            }
        });
    }


    //根据模块的类型跳转到相应的哪些界面
    private void goToTools(final DailyModules dailyModules) {
        // Every intent first carries the module as extra dailyModule. Types 8 to 11 and 23 replace
        // the intent with one from ExerciseActivity.getIntent, so that extra is not passed to
        // them. For example type 20 opens ThinkingTableActivity and type 12 opens
        // SocialSupportActivity.
        int type = dailyModules.getType();
        Intent intent = new Intent();
        intent.putExtra("dailyModule", dailyModules);
        if (type == 4) {
            intent.setClass(getActivity(), SmileActivity.class);
        } else if (type == 5) {
            intent.setClass(getActivity(), SportsActivity.class);
        } else if (type == 6) {
            intent.setClass(getActivity(), RelaxActivity.class);
        } else if (type == 7) {
            intent.setClass(getActivity(), BreathActivity.class);
        } else if (type == 20 || type == 24) {
            intent.setClass(getActivity(), ThinkingTableActivity.class);
        } else if (type == 1 || type == 14 || type == 15 || type == 16 || type == 17
                || type == 22 || type == 21 || type == 3 || type == 18 || type == 13 || type == 19) {
            intent.setClass(getActivity(), ModelActivity.class);
        } else if (type == 2 || type == 12) {
            intent.setClass(getActivity(), SocialSupportActivity.class);
        } else if (type == 8 || type == 9 || type == 10 || type == 11 || type == 23) {
            // Type 23 passes the single-train id with 0 as the fifth argument; types 8 to 11 pass
            // the train id with 1.
            if (type == 23) {
                intent = ExerciseActivity.getIntent(getActivity(), 0, dailyModules.getSingleTrainId(), 0, 0, true, type, "");
            } else {
                intent = ExerciseActivity.getIntent(getActivity(), 0, dailyModules.getTrainId(), 0, 1, true, type, "");
            }
        }
        // The screen is started before the read report, so that report's network call never delays
        // the change of screen.
        startActivity(intent);

        //后台请求已阅读
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on its own thread because ServerAPI returns its reply synchronously, as
                // doInBackground in PullData also relies on; the reply is not read here.
                ServerAPI.getInstance(getActivity()).dailyModuleRead(dailyModules.getId());
            }
        }).start();
    }

    /**
     * Opens the screen for one training-camp card. The camp is captured at construction, so each
     * card keeps its own camp.
     */
    private class TrainCampOnClickListener implements View.OnClickListener {
        private TrainingCamp trainingCamp;

        public TrainCampOnClickListener(TrainingCamp trainingCamp){
            this.trainingCamp = trainingCamp;
        }

        @Override
        public void onClick(View v) {
            String title = "训练营";
            // Types up to 2 keep the training-camp title and type 3 uses the book-club title, both
            // opening TrainCampDetailActivity. Types 4 and 5 open the audio course and return
            // early. Any other type falls through with the default title.
            if(trainingCamp.getType() <= 2) {
                title = "训练营";
            }else if (trainingCamp.getType() == 3){
                title = "读书会";
            }else if(trainingCamp.getType() == 4 || trainingCamp.getType() == 5){
                Intent intent = AudioCourseMainNewActivity.getIntent(getActivity(),trainingCamp.getId());
                startActivity(intent);
                return;
            }

            Intent intent = TrainCampDetailActivity.getIntent(getActivity(),trainingCamp.getId(),title);
            startActivity(intent);
        }
    }

    private void setTrainingCamps(List<TrainingCamp> list) {
        // Cleared first so a reload replaces the cards rather than appending to them. Each item
        // inflates a fresh card; no view is reused.
        trainLinearLayout.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            View view = LayoutInflater.from(AppContext.context()).inflate(R.layout.activity_tramp_grid_item, null);

            TopRoundImageView imageView = (TopRoundImageView) view.findViewById(R.id.coverImg);
            TextView txt_goodsName = (TextView) view.findViewById(R.id.txt_goodsName);

            ImageOptions.Builder builder = new ImageOptions.Builder();
            // ARGB_8888 keeps full colour depth for the cover image.
            builder.setConfig(Bitmap.Config.ARGB_8888);
            x.image().bind(imageView, list.get(i).getImage(), builder.build());
            txt_goodsName.setText(list.get(i).getShortTitle());

            trainLinearLayout.addView(view);
            view.setOnClickListener(new TrainCampOnClickListener(list.get(i)));
        }
    }

    private void initMedicineLayout() {
        // A true value means hidden, since btnHide stores true after its confirmation. Because
        // this runs in onResume, a change made on another screen takes effect when the user
        // returns.
        boolean isHide = SharedPreferenceAPI.getInstance(getActivity()).getShowMidicineLayout();
        if (isHide) {
            medicineLayout.setVisibility(View.GONE);
            medicineTopLine.setVisibility(View.GONE);
        } else {
            medicineLayout.setVisibility(View.VISIBLE);
            medicineTopLine.setVisibility(View.VISIBLE);
        }
    }

    private void initEveryDayGridView() {
        // Created once around the shared everyDayReadList. Later loads change that list and notify
        // the adapter rather than replacing it.
        everyDayReadAdapter = new EveryDayReadGridViewAdapter(getActivity(), everyDayReadList);
        readGridView.setAdapter(everyDayReadAdapter);
    }

    private void initToolsGridView() {
        // Rebuilds the whole row from toolsList each time; an empty list leaves the row empty.
        toolsLayout.removeAllViews();
        for (int i = 0; i < toolsList.size(); i++) {
            View convertView = LayoutInflater.from(AppContext.context()).inflate(R.layout.gridview_tools_item, null);

            ImageView logo = (ImageView) convertView.findViewById(R.id.logo);
            TextView txt_name = (TextView) convertView.findViewById(R.id.txt_name);

            x.image().bind(logo, toolsList.get(i).getLogoUrl());
            txt_name.setText(toolsList.get(i).getName());

            // Copied into a final local so each click handler keeps its own module rather than
            // depending on the loop counter.
            final DailyModules dailyModules = toolsList.get(i);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToTools(dailyModules);
                }
            });

            toolsLayout.addView(convertView);
        }
    }

    /**
     * Fake bold strokes the normal glyphs, so these titles render bold without needing a bold
     * typeface.
     */
    private void initFont() {
        txt_medicine_title.getPaint().setFakeBoldText(true); // 用药指导
        txt_jianxin_title.getPaint().setFakeBoldText(true);
        txt_needRead_title.getPaint().setFakeBoldText(true); // 每日必读
    }

    /**
     * Last list passed to injectBanner. PullData treats it being empty as a first load, and a
     * first load replaces readings and tools unconditionally.
     */
    private List<Banner> bannerList = new ArrayList<>();

    private void injectBanner(List<Banner> list) {
        // Stored even when the list is empty, so a reply without banners keeps later loads in
        // first-load mode.
        bannerList = list;
        if (list != null && !list.isEmpty()) {
            // Old slides are removed only when new ones arrive; an empty list leaves whatever the
            // slider already shows.
            mSlider.removeAllSliders();

            for (Banner ba : list) {
                TextSliderView textSliderView = new TextSliderView(getActivity());
                textSliderView
                        .image(ba.getImg())
                        .error(R.drawable.image_default)
                        .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                        .setOnSliderClickListener(this);

                //add your extra information
                textSliderView.bundle(new Bundle());
                // onSliderClick reads the banner back from this bundle under the same "banner"
                // key.
                textSliderView.getBundle().putSerializable("banner", ba);
                textSliderView.getBundle().putBoolean("isClick", ba.isClick());

                mSlider.addSlider(textSliderView);
                // Stopping on each add keeps the slider still while it is being filled. Cycling
                // restarts at the end only when there is more than one slide.
                mSlider.stopAutoCycle();
            }

            mSlider.getPagerIndicator().setIndicatorStyleResource(R.drawable.icon_dot_selected, R.drawable.icon_dot_unselected);
            mSlider.setPresetTransformer(SliderLayout.Transformer.Default);
            mSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);

            // 6000 ms between automatic slide changes.
            mSlider.setDuration(6000);
            mSlider.addOnPageChangeListener(this);

            mSlider.setCurrentPosition(0);
            mSliderLayout.setVisibility(View.VISIBLE);

            // A single banner never auto-cycles. With three banners, cycling starts from slide 0,
            // set just above.
            if (list.size() > 1) {
                mSlider.startAutoCycle();
            }
        }
    }

    // 用药指导
    private void initMedicines(List<Medicines> medicines) {
        // Each name gets a trailing newline, so names A and B give "A\nB\n". An empty list leaves
        // the previous text in place.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < medicines.size(); i++) {
            Medicines md = medicines.get(i);
            sb.append(md.getName() + "\n");
        }
        if (!medicines.isEmpty()) {
            txt_medicinesName.setText(sb.toString());

        }
    }

    private void setTodayMoodList(List<Integer> list) {
        // An empty list only reveals the tip; any icons already in the row stay where they are.
        if (list.isEmpty()) {
            txt_todayMoodTips.setVisibility(View.VISIBLE);
        } else {
            txt_todayMoodTips.setVisibility(View.GONE);
            todayMoodParent.removeAllViews();
            int size = list.size();
            int k;
            // At most six moods are shown. With eight moods k is 6 and the loop adds indices 5
            // down to 0, so index 0 ends up as the rightmost icon.
            if (size > 6) {
                k = 6;
            } else {
                k = size;
            }
            for (int i = k - 1; i >= 0; i--) {
                ImageView imageView = new ImageView(getActivity());
                // Values 1 to 7 choose a colour icon. Any other value still adds an image view
                // with no picture, and that view still takes its margin.
                int mood = list.get(i);
                if (mood == 1) {
                    imageView.setImageResource(R.drawable.ic_mood_color_01);
                } else if (mood == 2) {
                    imageView.setImageResource(R.drawable.ic_mood_color_02);
                } else if (mood == 3) {
                    imageView.setImageResource(R.drawable.ic_mood_color_03);
                } else if (mood == 4) {
                    imageView.setImageResource(R.drawable.ic_mood_color_04);
                } else if (mood == 5) {
                    imageView.setImageResource(R.drawable.ic_mood_color_05);
                } else if (mood == 6) {
                    imageView.setImageResource(R.drawable.ic_mood_color_06);
                } else if (mood == 7) {
                    imageView.setImageResource(R.drawable.ic_mood_color_07);
                }
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // 10dp left margin between icons, converted to pixels for the screen density.
                lp.setMargins(DisplayUtil.dip2px(getActivity(), 10), 0, 0, 0);
                imageView.setLayoutParams(lp);
                todayMoodParent.addView(imageView);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so the analytics page time covers only the span while
        // the fragment is resumed.
        MobclickAgent.onPageStart("健心页面");
        initMedicineLayout();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("健心页面");
    }

    @OnClick(R.id.btnService)
    private void btnService(View view) {
        // Shown below the service button, shifted 88dp left and 6dp down. The popup was built by
        // initServicePopupwindow during onCreateView.
        servicePopupWindow.showAsDropDown(
                btnService,
                DisplayUtil.dip2px(getActivity(), -88 ),
                DisplayUtil.dip2px(getActivity(), 6));

    }

    private void hideShadow() {
        // Restores full window opacity, undoing backgroundAlpha.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 1f;
        getActivity().getWindow().setAttributes(lp);
    }

    @OnClick(R.id.addMoodLayout)
    private void addMoodLayout(View view) {
        Intent intent = new Intent(getActivity(), V5RecordAndPourActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.btnEdit)
    private void btnEdit(View view) {
        // Opens ComMoodActivity with an empty string and 0 for both numbers; medicineDoc opens the
        // same screen with 5 as the third argument.
        Intent intent = ComMoodActivity.getIntent(getActivity(), "", 0, 0);
        startActivity(intent);
    }

    @OnClick(R.id.kscoreLayout)
    private void kscoreLayout(View view) {
        Intent intent = new Intent(getActivity(), KscoreActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.btnMindfulness)
    private void btnMindfulness(View view) {
        Intent intent = new Intent(getActivity(), NewMindfulnessActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.btnCbt)
    private void btnCbt(View view) {
        Intent intent = new Intent(getActivity(), NewCBTActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.btnSport)
    private void btnSport(View view) {
        Intent intent = new Intent(getActivity(), SportsMainActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.btnSoul)
    private void btnSoul(View view) {
        Intent intent = new Intent(getActivity(), SoulMainActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.mindfulnessImprove)
    private void mindfulnessImprove(View view) {
        Intent intent = MindfulnessActivity.getIntent(getActivity(), 1);
        startActivity(intent);
    }

    @OnClick(R.id.cbtLayout)
    private void cbtLayout(View view) {
        Intent intent = new Intent(getActivity(), NewCBTActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.btnAll)
    public void btnAll(View view) {
        Intent intent = new Intent(getActivity(), AllKeepHealthMethodActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.btnTest)
    private void btnTest(View view) {
        Intent intent = new Intent(getActivity(), TestGridActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.btnTestResult)
    private void btnTestResult(View view) {
        Intent intent = new Intent(AppContext.context(), TestResultActivity.class);
        // TestResultActivity receives the extra fromHomePage set to 1.
        intent.putExtra("fromHomePage", 1);
        startActivity(intent);
    }

    @OnClick(R.id.btnHide)
    private void btnHide(View view) {
        // Asks for confirmation first. Only the positive button hides the medicine block and saves
        // true, which initMedicineLayout reads as hidden on every resume; cancel does nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("提示").setMessage("确定要隐藏吗？隐藏之后可以在“我的－设置”中打开").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                medicineLayout.setVisibility(View.GONE);
                medicineTopLine.setVisibility(View.GONE);
                SharedPreferenceAPI.getInstance(getActivity()).saveShowMidicineLayout(true);
            }
        }).setNegativeButton("取消", null);
        builder.create().show();
    }

    @OnClick(R.id.btnConsult)
    private void btnConsult(View view) {
        // Counselor list for the consult role. btnConsultDoctor differs only in the role constant
        // and in 1 instead of 0 as the last argument.
        Intent intent = CounselorListActivity.getIntent(AppContext.context(),
                "",
                CounselorListActivity.ROLE_CONSULT,
                0,
                0);
        startActivity(intent);
    }

    @OnClick(R.id.btnRecoverStory)
    private void btnRecoverStory(View view) {
        Intent intent = new Intent(AppContext.context(), StoryActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.btnQuestion)
    private void btnQuestion(View view) {
        // Delegated to a static method on MainActivity.
        MainActivity.qustion();
    }

    @OnClick(R.id.btnGuide)
    private void btnGuide(View view) {
        Intent intent = new Intent(AppContext.context(), DefinitiveGuideActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.btnMsg)
    private void btnMsg(View view) {
        Intent intent = new Intent(AppContext.context(), MsgActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.medicineLayout)
    private void medicineLayout(View view) {
        Intent intent = new Intent(AppContext.context(), MedicineRecordsActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.btnConsultDoctor)
    public void btnConsultDoctor(View view) {
        Intent intent = CounselorListActivity.getIntent(AppContext.context(),
                "",
                CounselorListActivity.ROLE_DOCTOR,
                0,
                1);
        startActivity(intent);
    }

    @OnClick(R.id.dailyModules)
    private void dailyModules(View view) {
        Intent intent = new Intent(AppContext.context(), DailyModulesActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.mustReadings)
    private void mustReadings(View view) {
        Intent intent = new Intent(AppContext.context(), MustReadingsActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.medicineDoc)
    private void medicineDoc(View view) {
        Intent intent = ComMoodActivity.getIntent(AppContext.context(), "", 5, 0);
        startActivity(intent);
    }

    @OnClick(R.id.shareImg)
    private void showShare(View view) {
        Intent intent = new Intent(AppContext.context(), InviteActivity.class);
        startActivity(intent);
    }

    /**
     * Loads all home data in one request. It runs on creation, on error-layout taps and on refresh
     * broadcasts, and each run creates a new task, since an AsyncTask executes only once.
     */
    class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Puts the error layout in state 2 before the request; onPostExecute later sets 1, 5
            // or 4.
            mErrorLayout.setErrorType(2);

        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            // Blocking network call, so it belongs in doInBackground. A reply that fails JSON
            // parsing yields null, which onPostExecute handles like a network problem.
            String json = ServerAPI.getInstance(AppContext.context()).examIndex();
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
            // The fragment has left its activity, so there is nothing to show the reply on.
            if (getActivity() == null)
                return;
            if (result == null || result.isNetProblem()) {
                mErrorLayout.setErrorType(1);
            } else if (result.isFailure()) {
                mErrorLayout.setErrorType(5);
                // A failure whose message equals the wrong-password text sends the user to
                // LoginActivity and finishes the host activity; other failures only show state 5.
                if (result.getMsg().equals("密码错误")){
                    Intent intent = new Intent(AppContext.context(), LoginActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }
            } else if (result.isSuccess()) {
                mErrorLayout.setErrorType(4);
                // Each list arrives as a JSON string field, which Gson turns into a typed list
                // through an anonymous TypeToken subclass.
                Gson gson = new Gson();
                List<Medicines> latestMedicines = gson.fromJson(result.optString("latestMedicines"),
                        new TypeToken<List<Medicines>>() {
                        }.getType());

                List<Banner> banners = new ArrayList<>();
                // Banners are read field by field. Missing keys give empty strings and zeros
                // through optString and optInt, and a missing array gives an empty banner list.
                JSONArray jsonArray = result.optJSONArray("banners");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        String imgUrl = jsonObject.optString("imgUrl");
                        String title = jsonObject.optString("title");
                        int id = jsonObject.optInt("id");
                        int type = jsonObject.optInt("type");
                        int sourceId = jsonObject.optInt("sourceId");
                        int isShareEnabled = jsonObject.optInt("isShareEnabled");
                        String shareImgUrl = jsonObject.optString("shareImgUrl");
                        String detailImgUrl = jsonObject.optString("detailImgUrl");
                        Banner banner = new Banner();
                        banner.setId(id);
                        banner.setImg(imgUrl);
                        banner.setTitle(title);
                        banner.setType(type);
                        banner.setSourceId(sourceId);
                        banner.setIsShareEnabled(isShareEnabled);
                        banner.setShareImgUrl(shareImgUrl);
                        banner.setDetailImgUrl(detailImgUrl);
                        banners.add(banner);
                    }
                }

                List<DailyModules> dailyModules = gson.fromJson(result.optString("dailyModules"),
                        new TypeToken<List<DailyModules>>() {
                        }.getType());

                List<MustReadings> mustReadings = gson.fromJson(result.optString("mustReadings"),
                        new TypeToken<List<MustReadings>>() {
                        }.getType());
                List<TrainingCamp> trainingCampList = gson.fromJson(result.optString("trainingCamp"),
                        new TypeToken<List<TrainingCamp>>() {
                        }.getType());

                // 首页弹出优惠券列表
                List<Voucher> couponList = gson.fromJson(result.optString("couponList"),
                        new TypeToken<List<Voucher>>() {
                        }.getType());

                // Coupons appear on every successful load that returns any. The popup is rebuilt
                // each time, and the window is dimmed to 0.3 before it is shown centred over the
                // scroll view.
                if (!couponList.isEmpty()) {
                    initVoucherPopupwindow(couponList);
                    backgroundAlpha(0.3f);
                    voucherPopupWindow.showAtLocation(scrollView, Gravity.CENTER, 0, 0);
                }
                // On a first load, while no banners are shown yet, this fills the slider, the
                // readings and the tools. Later loads leave the slider untouched and replace
                // readings and tools only after a flag-3 broadcast asked for it.
                if (bannerList.isEmpty()) {
                    injectBanner(banners);
                    everyDayReadList.clear();
                    toolsList.clear();
                    everyDayReadList.addAll(mustReadings);
                    everyDayReadAdapter.notifyDataSetChanged();
                    toolsList.addAll(dailyModules);
                    initToolsGridView();
                } else {
                    if (updateDailyModulesAndMustReading == true) {
                        everyDayReadList.clear();
                        toolsList.clear();
                        everyDayReadList.addAll(mustReadings);
                        everyDayReadAdapter.notifyDataSetChanged();
                        toolsList.addAll(dailyModules);
                        initToolsGridView();
                        updateDailyModulesAndMustReading = false;
                    }
                }
                initMedicines(latestMedicines);
                int cbtCount = result.optInt("cbtCount");
                int integral = result.optInt("integral");
                int nourishCount = result.optInt("nourishCount");
                int sportCount = result.optInt("sportCount");
                int charge = result.optInt("charge");
                int zhengniangCount = result.optInt("zhengniangCount");
                int adhereDay = result.optInt("adhereDay");  //训练天数
                int energyCurrencyMoney = result.optInt("energyCurrencyMoney"); //训练获得奖励
                int energyCurrency = result.optInt("energyCurrency");
                JSONObject currentLevelObject = result.optJSONObject("currentLevel");

                // The level badge is shown only when currentLevel is present. Its thumbImage URL
                // is loaded through xUtils BitmapUtils, and the badge is hidden otherwise.
                if(currentLevelObject  !=  null){
                    imageLevel.setVisibility(View.VISIBLE);
                    String thumpImage = result.optJSONObject("currentLevel").optString("thumbImage");
                    BitmapUtils bitmapUtils=new BitmapUtils(AppContext.context());
                    bitmapUtils.display(imageLevel,thumpImage);
                }else {
                    imageLevel.setVisibility(View.GONE);
                }

                // Counter labels append the check-in suffix to the count; for example
                // zhengniangCount 3 gives "3次打卡".
                txt_mindfulnessCount.setText(zhengniangCount + "次打卡");
                txt_sportCount.setText(sportCount + "次打卡");
                txt_cbtCount.setText(cbtCount + "次打卡");
                txt_soulCount.setText(nourishCount + "次打卡");
                // With adhereDay 12 and energyCurrencyMoney 30 the label reads "  已训练12天  获奖励30元";
                // a missing key shows 0.
                txt_totalKscore.setText("  已训练" + adhereDay + "天" + "  获奖励" + energyCurrencyMoney + "元");
                txt_totalFee.setText("（节省医药费" + charge + "元）");

                List<Integer> todayMoodList = gson.fromJson(result.optString("mood"),
                        new TypeToken<List<Integer>>() {
                        }.getType());

                // userStatistics supplies the total user count and a list of photo URLs, of which
                // setPhotos shows up to five.
                int userCount = result.optJSONObject("userStatistics").optInt("userCount");
                List<String> photos = gson.fromJson(result.optJSONObject("userStatistics").optString("photos"),
                        new TypeToken<List<String>>() {
                        }.getType());
                setPhotos(photos);
                txt_userCount.setText(String.valueOf(userCount));


                setTodayMoodList(todayMoodList);
                setTrainingCamps(trainingCampList);

                // These ids are saved for other screens. The expert button in the service popup
                // reads questioningExpertConsulterId and treats 0, which is also the optInt
                // default, as not assigned.
                int familyMembersConsulterId = result.optInt("familyMembersConsulterId");
                int rehabilitationConsulterId = result.optInt("rehabilitationConsulterId");
                int questioningExpertConsulterId = result.optInt("questioningExpertConsulterId");
                int emotionalRecordGroupId = result.optInt("emotionalRecordGroupId", 0);
                SharedPreferenceAPI.getInstance(AppContext.context()).saveEmotionalRecordGroupId(emotionalRecordGroupId);
                SharedPreferenceAPI.getInstance(AppContext.context()).saveFamilyMembersConsulterId(familyMembersConsulterId);
                SharedPreferenceAPI.getInstance(AppContext.context()).saveRehabilitationConsulterId(rehabilitationConsulterId);
                SharedPreferenceAPI.getInstance(AppContext.context()).saveQuestioningExpertConsulterId(questioningExpertConsulterId);
            }
        }
    }

    /**
     * Binds up to five photos in order. With three URLs, only the first three images change and
     * the last two keep what they showed.
     */
    private void setPhotos(List<String> photos) {
        if (photos.size() > 0) x.image().bind(imgOne, photos.get(0));
        if (photos.size() > 1) x.image().bind(imgTwo, photos.get(1));
        if (photos.size() > 2) x.image().bind(imgThree, photos.get(2));
        if (photos.size() > 3) x.image().bind(imgFour, photos.get(3));
        if (photos.size() > 4) x.image().bind(imgFive, photos.get(4));
    }

    /**
     * Created in init and updated from UnReadMsgThread's UI-thread runnable.
     */
    BadgeView badgeView = null;
    /**
     * Badge on the service button, updated by setUnReadMsgCnt.
     */
    BadgeView robotBadgeView = null;

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing flags extra gives 0, which falls into the final branch and reloads.
            int flags = intent.getIntExtra("flags", 0);

            // Flag 1 swaps the tools and flag 2 the must-readings from the broadcast's parcelable
            // lists, without a server call. Flag 3 makes the next load replace both, and any other
            // value only reloads.
            if (flags == 1) {
                List<DailyModules> tempList = intent.getParcelableArrayListExtra("dailyModules");
                toolsList.clear();
                toolsList.addAll(tempList);
                initToolsGridView();
            } else if (flags == 2) {
                List<MustReadings> tempList = intent.getParcelableArrayListExtra("mustReadings");
                everyDayReadList.clear();
                everyDayReadList.addAll(tempList);
                everyDayReadAdapter.notifyDataSetChanged();
            } else if (flags == 3) {
                updateDailyModulesAndMustReading = true;
                new PullData().execute();
            } else {
                new PullData().execute();
            }
        }
    };

    /**
     * Counts above 9 are capped, so 12 shows "9+" and 3 shows "3". Zero or negative hides the
     * badge.
     */
    private void setUnReadMsgCnt(int msgNum) {
        if (msgNum > 0) {
            if (msgNum > 9) {
                robotBadgeView.setText("9+");
            } else {
                robotBadgeView.setText(String.valueOf(msgNum));
            }
            robotBadgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
            robotBadgeView.show();
        } else {
            if (robotBadgeView != null) {
                robotBadgeView.hide();
            }
        }
    }

    private BroadcastReceiver sobotBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // noReadCount drives both the service badge and the launcher shortcut number, and
            // content becomes the notification text.
            int msgNum = intent.getIntExtra("noReadCount", 0);
            String content = intent.getStringExtra("content");
            LogUtils.i("新消息内容:" + content);
            showNotification(content, context);
            setUnReadMsgCnt(msgNum);

            // Updates the launcher icon's shortcut number with the same count shown on the badge.
            AppShortCutUtil.addNumShortCut(getActivity(), MainActivity.class, true, String.valueOf(msgNum), false);
        }
    };

    /**
     * Pairs with the unregister in onDestroy. It is called from onCreateView, while the fragment
     * has an activity.
     */
    public void registerBroadcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("home_page_refresh");
        getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    public void onDestroy() {
        // Both receivers registered in onCreateView are removed here through the same activity,
        // before the superclass teardown.
        getActivity().unregisterReceiver(mBroadcastReceiver);
        getActivity().unregisterReceiver(mUnReadMsgBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // The banner that injectBanner stored under the key "banner".
        Banner banner = (Banner) slider.getBundle().get("banner");
        // A shareable banner opens the share popup instead of navigating. Its detail image goes
        // into the popup's shareImg, and its share image is downloaded separately into shareBitmap
        // for saving and sharing.
        if (banner.getIsShareEnabled() == 1) {
            ImageOptions.Builder builder = new ImageOptions.Builder();
            builder.setConfig(Bitmap.Config.ARGB_8888);
            x.image().bind(shareImg, banner.getDetailImgUrl(), builder.build());

            popupWindow.showAtLocation(scrollView, Gravity.CENTER, 0, 0);
            // Asynchronous. Errors and cancellation are ignored, so a failed download leaves
            // shareBitmap as it was, and the save and share buttons show a download-failed toast
            // while it is null.
            x.image().loadDrawable(banner.getShareImgUrl(), builder.build(), new Callback.CommonCallback<Drawable>() {
                @Override
                public void onSuccess(Drawable result) {
                    // The loaded drawable is cast to BitmapDrawable to reach its bitmap.
                    BitmapDrawable bd = (BitmapDrawable) result;
                    shareBitmap = bd.getBitmap();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
            // The window is dimmed to 0.6 while the share popup is up; the popup's dismiss
            // listener restores 1.
            backgroundAlpha(0.6f);
        } else {
            // Types up to 4 open a web page whose URL ServerAPI builds from the banner id. Type 7
            // opens the audio course for sourceId. Every other type, such as 5, 6 or 8, opens the
            // training-camp detail for sourceId.
            if (banner.getType() <= 4) {
                String url;
                url = ServerAPI.getInstance(getActivity()).bannerDetail(banner.getId());
                startActivity(WebCommonActivity.getIntent(getActivity(), banner.getTitle(), url, false));
            } else if(banner.getType() == 7){
                Intent intent = AudioCourseMainNewActivity.getIntent(getActivity(),banner.getSourceId());
                startActivity(intent);
            }else{
                Intent intent = TrainCampDetailActivity.getIntent(getActivity(),banner.getSourceId(),"训练营");
                startActivity(intent);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Stores the pager's reported scroll state in the field.
        this.state = state;
    }

    /**
     * Bitmap of the last shared banner image, filled asynchronously in onSliderClick and read by
     * the save and share buttons.
     */
    private Bitmap shareBitmap;

    private void initSharePopupwindow() {
        View view = LayoutInflater.from(AppContext.context()).inflate(R.layout.popup_window_share, null);
        // Replaces the injected shareImg field with the popup's image view, so onSliderClick loads
        // the detail image into the popup.
        shareImg = (ImageView) view.findViewById(R.id.shareImg);
        view.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // Focusable and touchable outside, with a dismiss listener that undoes the dimming from
        // onSliderClick.
        popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getActivity().getResources()));

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

        view.findViewById(R.id.btnSaveAlbum).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving needs the downloaded share image; while it is null the user gets a
                // download-failed toast.
                if (shareBitmap == null) {
                    ToastBox.show(AppContext.context(), "图片下载失败");
                } else {
                    ImageUtils.saveImageToGallery(AppContext.context(), shareBitmap);
                }
            }
        });

        // This share button is given an empty platform name.
        view.findViewById(R.id.btnShareFriends).setOnClickListener(new ShareClickListener(""));
    }

    private PopupWindow sharePlatFormPopupwindow;

    private void initSharePlatFormPopupwindow() {
        View view = LayoutInflater.from(AppContext.context()).inflate(R.layout.popup_window_share_platform, null);

        // Full-width popup with one button per platform. Each listener receives that platform's
        // NAME constant from ShareSDK.
        sharePlatFormPopupwindow = new PopupWindow(view,
                WindowManager.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        sharePlatFormPopupwindow.setTouchable(true);
        sharePlatFormPopupwindow.setOutsideTouchable(true);
        sharePlatFormPopupwindow.setFocusable(true);
        sharePlatFormPopupwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        sharePlatFormPopupwindow.setBackgroundDrawable(new BitmapDrawable(getActivity().getResources()));

        TextView btnWechat = (TextView) view.findViewById(R.id.btnWechat);
        TextView btnWechatsMoments = (TextView) view.findViewById(R.id.btnWechatMoments);
        TextView btnQQ = (TextView) view.findViewById(R.id.btnQQ);
        TextView btnSinaWeibo = (TextView) view.findViewById(R.id.btnSinaWeibo);

        btnWechat.setOnClickListener(new ShareClickListener(Wechat.NAME));
        btnWechatsMoments.setOnClickListener(new ShareClickListener(WechatMoments.NAME));
        btnQQ.setOnClickListener(new ShareClickListener(QQ.NAME));
        btnSinaWeibo.setOnClickListener(new ShareClickListener(SinaWeibo.NAME));
    }

    /**
     * Sets the whole window's alpha: 0.3 behind coupons, 0.6 behind the share popup and 1 to
     * restore it.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * Rebuilt by initVoucherPopupwindow on each load that returns coupons.
     */
    private PopupWindow voucherPopupWindow;

    private class ShareClickListener implements View.OnClickListener {

        /**
         * Empty for the share popup's button, or a ShareSDK platform NAME constant for the
         * platform popup.
         */
        String platName;

        public ShareClickListener(String platName) {
            this.platName = platName;
        }

        @Override
        public void onClick(View v) {
            // Needs the downloaded share image; null means the load started in onSliderClick has
            // not succeeded.
            if (shareBitmap == null) {
                ToastBox.show(AppContext.context(), "图片下载失败");
            } else {
                // Result toasts come from ShareSDK's listener callbacks for complete, error and
                // cancel.
                ShareSDKUtils.shareWeChatImageListComments(getActivity(), "健心家园", shareBitmap, new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        ToastBox.show(AppContext.context(), "分享成功");
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        ToastBox.show(AppContext.context(), "分享失败");
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        ToastBox.show(AppContext.context(), "分享取消");
                    }
                });
            }
        }
    }

    private void initServicePopupwindow(){
        View view = LayoutInflater.from(AppContext.context()).inflate(R.layout.popup_window_show_customer_service, null);
        view.findViewById(R.id.btnService).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ConsultDialogActivity.class);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.btnExpert).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved by PullData. A value of 0 means no expert is assigned or no load has
                // succeeded yet, so the user gets a toast instead of a detail screen.
                int consultorId = SharedPreferenceAPI.getInstance(getActivity()).getQuestioningExpertConsulterId();
                if (consultorId == 0) {
                    ToastBox.show(getActivity(), "还未指定专家");
                } else {
                    Intent intent = CounselorDetailActivity.getIntent(getActivity(),consultorId,2,1);
                    startActivity(intent);
                }
            }
        });
        servicePopupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        servicePopupWindow.setTouchable(true);
        servicePopupWindow.setOutsideTouchable(true);
        servicePopupWindow.setFocusable(true);
        servicePopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        servicePopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
    }

    private void initVoucherPopupwindow(List<Voucher> voucherList) {
        // Built fresh for each coupon list, replacing the previous popup object.
        View view = LayoutInflater.from(AppContext.context()).inflate(R.layout.voucher_popup, null);

        view.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss also fires the dismiss listener, which resets the alpha; hideShadow then
                // sets it to 1 again.
                voucherPopupWindow.dismiss();
                hideShadow();
            }
        });
        final ListView voucherListView = (ListView) view.findViewById(R.id.voucherListView);
        final VoucherAdapter voucherAdapter = new VoucherAdapter(AppContext.context(), voucherList);

        voucherListView.setAdapter(voucherAdapter);

        voucherPopupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        voucherPopupWindow.setTouchable(true);
        voucherPopupWindow.setOutsideTouchable(true);
        voucherPopupWindow.setFocusable(true);
        voucherPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        voucherPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
        voucherPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

    }

    class UnReadMsgThread extends Thread {
        @Override
        public void run() {
            // Runs on this worker thread; only the badge update is posted to the UI thread.
            final String json = ServerAPI.getInstance(AppContext.context()).unReadMsg();
            try {
                final ResponseBean<String> result = new ResponseBean<>(json);

                // Checked after the network call, since the fragment may have been detached while
                // it ran.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a successful reply changes the badge; a failed one keeps the old
                        // badge state.
                        if (result.isSuccess()) {
                            int msgNum = result.optInt("msgNum");
                            if (msgNum > 0) {
                                if (msgNum > 9) {
                                    badgeView.setText("9+");
                                } else {
                                    badgeView.setText(String.valueOf(msgNum));
                                }
                                badgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
                                badgeView.show();
                            } else {
                                if (badgeView != null) {
                                    badgeView.hide();
                                }
                            }
                        }
                    }
                });
            } catch (JSONException e) {
                // A reply that is not valid JSON is only logged, and the badge stays as it was.
                e.printStackTrace();
            }

        }
    }

    /**
     * Each "refreshUnReadMsg" broadcast starts a new UnReadMsgThread.
     */
    public void registerUnReadMsgBroadcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("refreshUnReadMsg");
        getActivity().registerReceiver(mUnReadMsgBroadcastReceiver, myIntentFilter);
    }

    private BroadcastReceiver mUnReadMsgBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new UnReadMsgThread().start();
        }
    };

    private void  showNotification(String message, Context context) {

        // Click and delete intents go to NotificationBroadcastReceiver with different actions, so
        // the two PendingIntents stay distinct despite sharing request code 0. FLAG_ONE_SHOT lets
        // each fire only once.
        Intent intentClick = new Intent(context, NotificationBroadcastReceiver.class);
        intentClick.setAction("notification_clicked");
        // The extra and the notification id both use the framework constant android.R.attr.type,
        // so each new message replaces the previous notification instead of adding another.
        intentClick.putExtra("type", android.R.attr.type);
        PendingIntent pendingIntentClick = PendingIntent.getBroadcast(context, 0, intentClick, PendingIntent.FLAG_ONE_SHOT);

        Intent intentCancel = new Intent(context, NotificationBroadcastReceiver.class);
        intentCancel.setAction("notification_cancelled");
        intentCancel.putExtra("type", android.R.attr.type);
        PendingIntent pendingIntentCancel = PendingIntent.getBroadcast(context, 0, intentCancel, PendingIntent.FLAG_ONE_SHOT);

        // Plays the device's default notification sound.
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("健心家园客服")
                .setContentText(message)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntentClick)
                .setDeleteIntent(pendingIntentCancel);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(android.R.attr.type, notificationBuilder.build());
    }

}
