/*
 * Shows the sport screen: a calendar that marks days having sport records with a star image, a
 * strip of visitor avatars, and a paged list of dynamics fetched from ServerAPI. PullData loads
 * one page keyed by nextId; when nextId is 0 it also clears the list and rebuilds the visitors and
 * calendar marks from the same response. PullMonthStat redraws only the calendar marks for the
 * month in currentDay. It runs on month paging, on adapter deletions and on two broadcasts.
 * isRefresh keeps list loads from overlapping, and the three receivers registered from initView
 * are unregistered in onDestroy.
 */
package com.miverex.mood.home.sport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.Dynamic;
import com.miverex.mood.bean.SportsStat;
import com.miverex.mood.bean.Visitor;
import com.miverex.mood.dynamic.DynamicAdapter;
import com.miverex.mood.dynamic.DynamicDetailActivity;
import com.miverex.mood.home.ComPopUpwindow;
import com.miverex.mood.home.mindfulness.MoreVisitorsDynamicActivity;
import com.miverex.mood.mine.UserHomeActivity;
import com.miverex.mood.utils.DisplayUtil;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.CircularImage;
import com.miverex.mood.widget.FllowerAnimation;
import com.miverex.mood.widget.ToastBox;
import com.miverex.xlistview.XListView;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.prolificinteractive.materialcalendarview.format.ArrayWeekDayFormatter;
import com.prolificinteractive.materialcalendarview.format.MonthArrayTitleFormatter;
import com.prolificinteractive.materialcalendarview.sample.decorators.ImageDecorator;
import com.prolificinteractive.materialcalendarview.sample.decorators.OneDayDecorator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

/**
 * 运动
 */

public class SportsFragement extends Fragment implements OnDateSelectedListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {

    @ViewInject(R.id.listView)
    private XListView listView;
    @ViewInject(R.id.calendarView)
    MaterialCalendarView widget;
    @ViewInject(R.id.txt_visitorNum)
    private TextView txt_visitorNum;
    @ViewInject(R.id.visitorLayout)
    private LinearLayout visitorLayout;
    @ViewInject(R.id.rlt_animation_layout)
    private RelativeLayout rlt_animation_layout;

    private final OneDayDecorator oneDayDecorator = new OneDayDecorator();
    private Context context;
    /**
     * Paging cursor taken from each response; 0 means a first page, which replaces the list and
     * also refreshes the header data.
     */
    int nextId = 0;
    private int pageSize = 20;
    /**
     * Set back to true when each PullData starts, and set to false when a page comes back shorter
     * than pageSize.
     */
    private boolean hasMore = true;
    /**
     * True while a PullData task is running; onRefresh and onLoadMore only stop the list spinner
     * instead of starting a second task.
     */
    private boolean isRefresh = false;
    private LinkedList<Dynamic> list = new LinkedList<>();
    private DynamicAdapter adapter;
    /**
     * Reused list of days with a positive count; cleared on each initDateStar call so marks from
     * an earlier month are dropped.
     */
    ArrayList<CalendarDay> dates = new ArrayList<CalendarDay>();
    /**
     * Star image decoded once in initView and shared by each ImageDecorator built in initDateStar.
     */
    Bitmap bitmap = null;
    private boolean isLoading = false;
    /**
     * A yyyy-MM-dd day inside the month the calendar shows; it starts as today and is what every
     * PullMonthStat refresh asks the server about.
     */
    private String currentDay = StringUtils.dateFormat(new Date(), "yyyy-MM-dd");

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_sports_fragment, container, false);
        // Injection must come before initView, which uses the injected listView and other fields.
        ViewUtils.inject(this, view);
        context = getActivity();
        initView();
        initCalendar();
        return view;
    }

    private void initView() {
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_sport_star);
        View header = LayoutInflater.from(context).inflate(R.layout.activity_sports_header, null);
        // A second inject binds any annotated views that live in the header layout rather than in
        // the fragment layout.
        ViewUtils.inject(this, header);
        listView.addHeaderView(header);
        // The adapter shares this list, so changes to it show up after notifyDataSetChanged.
        adapter = new DynamicAdapter(context, list, true, true);
        adapter.setCallBack(new DynamicAdapter.CallBack() {
            @Override
            public void delListener() {
                // After the adapter deletes an item, the month marks are reloaded so a day left
                // with no records loses its star.
                new PullMonthStat(currentDay).execute();
            }
        });
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setOnItemClickListener(this);
        listView.startLoadMore();
        // 注册广播
        adapter.registerBroadcastReceiver();
        // Each receiver registered here on the Activity context must be matched by an
        // unregisterReceiver in onDestroy.
        registBroadcastReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 注销广播
        adapter.unregisterBroadcastReceiver();
        // context is the Activity captured in onCreateView, the same one the receivers were
        // registered on.
        context.unregisterReceiver(broadcastReceiver);
        context.unregisterReceiver(statBroadcastReceiver);
        context.unregisterReceiver(getMoneyBroadcastReceiver);
    }

    /**
     * 初始化日历
     */
    private void initCalendar() {
        widget.setOnDateChangedListener(this);
        widget.setShowOtherDates(4);
        Calendar calendar = Calendar.getInstance();
        // Today starts as the selected date.
        widget.setSelectedDate(calendar.getTime());
        widget.setLeftArrowMask(null);
        widget.setRightArrowMask(null);
        widget.setHeaderTextAppearance(R.style.CustomMonthAppearance);
        widget.setDateTextAppearance(R.style.CustomDayTextAppearance);
        widget.setWeekDayTextAppearance(R.style.TilteAppearance);
        widget.setSelectionColor(getResources().getColor(R.color.app_blue));
        widget.setTitleFormatter(new MonthArrayTitleFormatter(getResources().getTextArray(R.array.custom_months)));
        widget.setWeekDayFormatter(new ArrayWeekDayFormatter(getResources().getTextArray(R.array.custom_weekdays)));
        // 设置日历翻页监听
        widget.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                // Storing the shown month lets later refreshes from deletions or broadcasts query
                // this month rather than today's.
                currentDay = formatDate(date);
                new PullMonthStat(formatDate(date)).execute();
            }
        });
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull final CalendarDay date, boolean selected) {
        // Only today or earlier opens ComMoodActivity; taps on future dates do nothing.
        if (!date.isAfter(CalendarDay.today())) {
            Intent intent = ComMoodActivity.getIntent(context, StringUtils.dateFormat(date.getDate(), "yyyy-MM-dd"), 2, 0);
            startActivity(intent);
        }
    }

    /**
     * CalendarDay months are zero-based, so 1 is added and month and day are padded to two digits:
     * month index 8 gives 09, index 9 gives 10, and day 7 gives 07.
     */
    private String formatDate(CalendarDay date) {
        String dd;
        String year = String.valueOf(date.getYear());
        String month = "";
        if (date.getMonth() + 1 < 10) {
            month = "0" + (date.getMonth() + 1);
        } else {
            month = String.valueOf(date.getMonth() + 1);
        }
        String day = date.getDay() < 10 ? "0" + date.getDay() : String.valueOf(date.getDay());
        dd = year + "-" + month + "-" + day;
        return dd;
    }

    /**
     * 设置访客信息
     *
     * @param visitors
     */
    private void setVisitors(int visitorNum, List<Visitor> visitors) {
        // The count shown is the server's visitorNum, not the size of the visitors list.
        txt_visitorNum.setText("共" + visitorNum + "次打卡");
        // 最多显示5个访客头像
        int size = 5;
        // Caps the avatars at five; a shorter list shows only as many as it holds.
        if (visitors.size() <= 5) {
            size = visitors.size();
        }
        // Both the loading image and the failure image are the default head icon.
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_default_head);
        bitmapUtils.configDefaultLoadingImage(R.drawable.icon_default_head);
        // Removes from the end so the indexes of children not yet checked stay valid; only
        // CircularImage children go, so the layout's other views remain.
        for (int i = visitorLayout.getChildCount() - 1; i >= 0; i--) {
            if (visitorLayout.getChildAt(i) instanceof CircularImage) {
                visitorLayout.removeViewAt(i);
            }
        }
        for (int i = 0; i < size; i++) {
            final Visitor visitor = visitors.get(i);
            final CircularImage imageView = new CircularImage(context);
            // Each avatar is 30 dp square with a left margin of 10, given in pixels since
            // setMargins takes pixels.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DisplayUtil.dip2px(context, 30), DisplayUtil.dip2px(context, 30));
            lp.setMargins(10, 0, 0, 0);
            imageView.setLayoutParams(lp);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            bitmapUtils.display(imageView, visitor.getPhoto());
            visitorLayout.addView(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The Dynamic only carries the visitor's name, photo and user id into
                    // UserHomeActivity.getIntent.
                    Dynamic dynamic = new Dynamic();
                    dynamic.setName(visitor.getName());
                    dynamic.setPhoto(visitor.getPhoto());
                    dynamic.setUserId(visitor.getUserId());
                    startActivity(UserHomeActivity.getIntent(context, dynamic.getUserId(), dynamic.getName(), dynamic.getPhoto()));
                }
            });
        }
    }

    /**
     * 初始化标记
     *
     * @param list
     */
    private void initDateStar(List<SportsStat> list) {
        dates.clear();
        for (int i = 0; i < list.size(); i++) {
            SportsStat stat = list.get(i);
            if (stat.getCount() > 0) {
                // SportsStat months are one-based and CalendarDay months zero-based, hence the
                // minus one.
                CalendarDay day = CalendarDay.from(stat.getYear(), stat.getMonth() - 1, stat.getDay());
                dates.add(day);
            }
        }
        // Drops every decorator before adding the single new ImageDecorator, then invalidates so
        // the calendar redraws with the new marks.
        widget.removeDecorators();
        ImageDecorator decorator = new ImageDecorator(bitmap, dates);
        widget.addDecorator(decorator);
        widget.invalidateDecorators();
    }

    @Override
    public void onRefresh() {
        if (isRefresh) {
            listView.stopLoadMore();
        } else {
            // Resetting the cursor makes the next PullData treat its result as a first page and
            // replace the list.
            nextId = 0;
            new PullData().execute();
        }
    }

    @Override
    public void onLoadMore() {
        if (isRefresh) {
            listView.stopLoadMore();
        } else {
            // Once a short page has been seen, no further request is made and the end message is
            // shown.
            if (!hasMore) {
                listView.stopLoadMore();
                listView.setOverInfo("已经全部加载");
            } else {
                new PullData().execute();
            }
        }
    }

    /**
     * 数据拉取类
     */
    private class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            hasMore = true;
            // Set on the UI thread before doInBackground runs, so a pull gesture during the
            // request is ignored.
            isRefresh = true;
            // The progress dialog appears only for first-page loads; later pages rely on the list
            // footer.
            if (nextId == 0) {
                ProgressBox.show(context, "正在加载数据，请稍后...");
            }
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String json = ServerAPI.getInstance(context).sportIndex(nextId, pageSize);
            try {
                // A JSON parse failure returns null, which onPostExecute reports as a network
                // problem.
                return new ResponseBean<>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);
            // nextId still holds the request's value here because it is overwritten only further
            // down, so the dismiss matches the show in onPreExecute.
            if (nextId == 0) {
                ProgressBox.disMiss();
            }
            // State is reset before the error checks so both early returns leave the list ready
            // for another load.
            isRefresh = false;
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime(StringUtils.dateFormat(new Date(), "yyyy-MM-dd HH:mm"));
            if (result == null || result.isNetProblem()) {
                // 网络异常
                ToastBox.show(context, R.string.net_problem);
                return;
            }
            if (result.isFailure()) {
                // 请求失败
                ToastBox.show(context, result.getMsg());
                return;
            }
            if (result.isSuccess()) {
                Gson gson = new Gson();
                // On a first page, the same response also carries visitors and month stats, which
                // rebuild the header.
                if (nextId == 0) {
                    list.clear();
                    List<Visitor> visitors = gson.fromJson(result.optString("visitors"), new TypeToken<List<Visitor>>() {
                    }.getType());
                    int visitorNum = result.optInt("visitorNum");
                    setVisitors(visitorNum, visitors);
                    List<SportsStat> dateList = gson.fromJson(result.optString("stats"), new TypeToken<List<SportsStat>>() {
                    }.getType());
                    initDateStar(dateList);
                }
                // The server's nextId becomes the cursor for the next onLoadMore.
                nextId = result.optInt("nextId");
                List<Dynamic> tempList = gson.fromJson(result.optString("list"), new TypeToken<List<Dynamic>>() {
                }.getType());
                list.addAll(tempList);
                adapter.notifyDataSetChanged();
                // A short page means no more data: with pageSize 20, a page of 12 items sets
                // hasMore to false.
                if (tempList.size() < pageSize) {
                    hasMore = false;
                    listView.setOverInfo("已经全部加载");
                }
            }
        }
    }


    /**
     * 获得某一天日历的数据
     */
    protected class PullMonthStat extends AsyncTask<Void, Void, ResponseBean<String>> {
        /**
         * yyyy-MM-dd string sent to sportStats; callers pass currentDay or formatDate output.
         */
        private String date;

        protected PullMonthStat(String date) {
            this.date = date;
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String json = ServerAPI.getInstance(context).sportStats(date);
            try {
                return new ResponseBean<>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);
            // A null result from a parse failure, or a response that is not a success, leaves the
            // marks unchanged and shows no message.
            if (result == null) {
                return;
            }
            if (result.isSuccess()) {
                Gson gson = new Gson();
                List<SportsStat> dateList = gson.fromJson(result.optString("stats"), new TypeToken<List<SportsStat>>() {
                }.getType());
                initDateStar(dateList);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads through the parent's adapter because header rows shift positions; a row with no
        // Dynamic is ignored.
        Dynamic dynamic = (Dynamic) parent.getAdapter().getItem(position);
        if (dynamic != null) {
            Intent intent = new Intent(context, DynamicDetailActivity.class);
            intent.putExtra("dynamic", dynamic);
            // Passes the position minus one, offsetting one header row, as the row's index.
            intent.putExtra("position", position - 1);
            startActivity(intent);
        }
    }

    /**
     * 广播接收者
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Dynamic dynamic = (Dynamic) intent.getSerializableExtra("dynamic");
            // The new dynamic goes to the top of the list, then the month marks are refreshed and
            // the flower animation plays.
            list.addFirst(dynamic);
            adapter.notifyDataSetChanged();
            // 刷新打卡日历
            new PullMonthStat(currentDay).execute();
            // 掉花动画
            dropFlowers();
        }
    };

    /**
     * 掉花动画
     */
    private void dropFlowers() {
        // Each call adds a new full-size animation view on top of rlt_animation_layout.
        FllowerAnimation fllowerAnimation = new FllowerAnimation(context, R.drawable.ic_sport_rain);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        fllowerAnimation.setLayoutParams(params);
        rlt_animation_layout.addView(fllowerAnimation);
        fllowerAnimation.startAnimation();
    }

    private void registBroadcastReceiver() {
        // These action strings must match the actions the senders broadcast with.
        IntentFilter filter = new IntentFilter("com.miverex.mood.home.sport.SportsFragement");
        context.registerReceiver(broadcastReceiver, filter);

        IntentFilter intentFilter = new IntentFilter("com.miverex.mood.home.sport.stat");
        context.registerReceiver(statBroadcastReceiver, intentFilter);


        // 注册签到弹出框广播
        IntentFilter getMoneyFilter = new IntentFilter("get_money_broad_cast");
        context.registerReceiver(getMoneyBroadcastReceiver, getMoneyFilter);
    }

    /**
     * 广播接收者 统计刷新
     */
    private BroadcastReceiver statBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 刷新
            new PullMonthStat(currentDay).execute();
        }
    };

    @OnClick(R.id.btn_more)
    private void btnMore(View view) {
        Intent intent = MoreVisitorsDynamicActivity.getIntent(context, 0, 2);
        startActivity(intent);
    }

    @OnClick(R.id.btn_arrowRight)
    private void btnArrowRight(View view) {
        // Opens the same screen with the same arguments as btnMore.
        Intent intent = MoreVisitorsDynamicActivity.getIntent(context, 0, 2);
        startActivity(intent);
    }

    /**
     * 签到弹出广播
     */
    private BroadcastReceiver getMoneyBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            PopupWindow popupWindow = new ComPopUpwindow(context);
            // The popup is shown at the bottom of the window that holds rlt_animation_layout.
            popupWindow.showAtLocation(rlt_animation_layout, Gravity.BOTTOM, 0, 0);
        }
    };

    @OnClick(R.id.todayCard)
    private void todayCard(View view) {
        // Always uses today's date, whatever day is selected in the calendar.
        Intent intent = ComMoodActivity.getIntent(context, StringUtils.dateFormat(new Date(), "yyyy-MM-dd"), 2, 0);
        startActivity(intent);
    }
}
