/*
 * Shows a paged feed of dynamics in an XListView beneath a header that holds a visitor strip and a
 * calendar, which marks every day with a nonzero stat count with a star bitmap. PullData fetches
 * one page at a time from nourishIndex, using nextId as the cursor. The first page (nextId 0) also
 * fills the visitors and the calendar stars, while later pages only append. PullMonthStat calls
 * nourishStats again and redraws the stars; it runs on a month change, after the adapter's delete
 * callback, and on two broadcasts. The list listeners and PullData share nextId, hasMore and
 * isRefresh to keep loads from overlapping or running past the end.
 */
package com.miverex.mood.home.soul;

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
import com.miverex.mood.home.sport.ComMoodActivity;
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
 * Acts as its own calendar date listener, pull-to-refresh/load-more listener and row click
 * listener.
 */
public class SoulFragment extends Fragment implements OnDateSelectedListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {

    @ViewInject(R.id.visitorLayout)
    private LinearLayout visitorLayout;
    @ViewInject(R.id.relativeLayout)
    private RelativeLayout relativeLayout;
    @ViewInject(R.id.topImage)
    private ImageView topImage;
    @ViewInject(R.id.txt_visitorNum)
    private TextView txt_visitorNum;
    @ViewInject(R.id.rlt_animation_layout)
    private RelativeLayout rlt_animation_layout;
    @ViewInject(R.id.calendarView)
    MaterialCalendarView widget;
    @ViewInject(R.id.listView)
    private XListView listView;
    private DynamicAdapter adapter;
    private Context context;
    private final OneDayDecorator oneDayDecorator = new OneDayDecorator();
    /**
     * Paging cursor sent to nourishIndex and replaced by the server's nextId after each successful
     * page; 0 means the first page, which clears the list and reloads the header data.
     */
    int nextId = 0;
    private int pageSize = 20;
    /**
     * Becomes false when a page comes back shorter than pageSize; onLoadMore then stops without
     * requesting.
     */
    private boolean hasMore = true;
    /**
     * True while a PullData task is running; onRefresh and onLoadMore return early while it is
     * set.
     */
    private boolean isRefresh = false;
    private LinkedList<Dynamic> list = new LinkedList<Dynamic>();
    ArrayList<CalendarDay> dates = new ArrayList<>();
    /**
     * Star image decoded once in initView and handed to every ImageDecorator built in
     * initDateStar.
     */
    Bitmap bitmap = null;
    private boolean isLoading = false;
    /**
     * Date string in yyyy-MM-dd form that every PullMonthStat refresh uses; it starts as today and
     * follows the calendar's month changes.
     */
    private String currentDay = StringUtils.dateFormat(new Date(), "yyyy-MM-dd");

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_soul_fragment, container, false);
        // Binds the @ViewInject fields and @OnClick methods found in the fragment layout.
        ViewUtils.inject(this, view);
        context = getActivity();
        initView();
        initCalendar();
        return view;
    }

    private void initView() {
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_money_star);
        // The header is inflated separately and injected a second time so that fields whose views
        // live in the header layout are bound too; initCalendar runs after this, so those fields
        // are set by then.
        View view = LayoutInflater.from(context).inflate(R.layout.activity_sports_header, null);
        ViewUtils.inject(this, view);
        topImage.setImageResource(R.drawable.icon_soul_top);
        listView.addHeaderView(view);
        adapter = new DynamicAdapter(context, list, true, true);
        listView.setAdapter(adapter);
        adapter.setCallBack(new DynamicAdapter.CallBack() {
            @Override
            public void delListener() {
                // After the adapter reports a deletion, the stats for currentDay are fetched again
                // so the calendar stars match the remaining entries.
                new PullMonthStat(currentDay).execute();
            }
        });
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setOnItemClickListener(this);
        listView.startLoadMore();
        adapter.registerBroadcastReceiver();
        registBroadcastReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each receiver registered in initView is released here; unregistering a receiver that was
        // never registered throws IllegalArgumentException, so these calls must stay in step with
        // registBroadcastReceiver.
        adapter.unregisterBroadcastReceiver();
        getActivity().unregisterReceiver(broadcastReceiver);
        getActivity().unregisterReceiver(statBroadcastReceiver);
        getActivity().unregisterReceiver(getMoneyBroadcastReceiver);
    }

    private void initCalendar() {
        widget.setOnDateChangedListener(this);
        widget.setShowOtherDates(4);
        Calendar instance = Calendar.getInstance();
        // Starts with today selected.
        widget.setSelectedDate(instance.getTime());
        widget.setLeftArrowMask(null);
        widget.setRightArrowMask(null);
        widget.setHeaderTextAppearance(R.style.CustomMonthAppearance);
        widget.setDateTextAppearance(R.style.CustomDayTextAppearance);
        widget.setWeekDayTextAppearance(R.style.TilteAppearance);
        widget.setSelectionColor(getResources().getColor(R.color.app_blue));
        widget.setTitleFormatter(new MonthArrayTitleFormatter(getResources().getTextArray(R.array.custom_months)));
        widget.setWeekDayFormatter(new ArrayWeekDayFormatter(getResources().getTextArray(R.array.custom_weekdays)));
        widget.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                // The new month's date is kept so later stat refreshes (delete callback,
                // broadcasts) ask for the month now on screen.
                currentDay = formatDate(date);
                new PullMonthStat(formatDate(date)).execute();
            }
        });
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        // Only today or earlier opens the mood entry screen; taps on future days do nothing.
        if (!date.isAfter(CalendarDay.today())) {
            Intent intent = ComMoodActivity.getIntent(context, StringUtils.dateFormat(date.getDate(), "yyyy-MM-dd"), 1, 0);
            startActivity(intent);
        }
    }


    /**
     * Fetches the stats for one date string and redraws the calendar stars; doInBackground returns
     * null when the reply is not valid JSON, and onPostExecute ignores a null or unsuccessful
     * result.
     */
    protected class PullMonthStat extends AsyncTask<Void, Void, ResponseBean<String>> {

        private String date;

        protected PullMonthStat(String date) {
            this.date = date;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            ServerAPI api = ServerAPI.getInstance(context);
            String json = api.nourishStats(date);
            ResponseBean<String> bean = null;
            try {
                bean = new ResponseBean<String>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return bean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);
            if (result != null && result.isSuccess()) {
                Gson gson = new Gson();
                // The "stats" field holds a JSON array that Gson turns into SportsStat objects
                // through the TypeToken's generic type.
                List<SportsStat> datelist = gson.fromJson(result.optString("stats"), new TypeToken<List<SportsStat>>() {
                }.getType());
                initDateStar(datelist);
            }
        }
    }


    /**
     * Builds a zero-padded yyyy-MM-dd string. CalendarDay months are zero-based, so 1 is added;
     * for example, month index 8 with day 5 gives "09" and "05".
     */
    private String formatDate(CalendarDay date) {
        String year = String.valueOf(date.getYear());
        String month;
        String day;
        if ((date.getMonth() + 1) < 10) {
            month = "0" + (date.getMonth() + 1);
        } else {
            month = String.valueOf(date.getMonth() + 1);
        }
        if ((date.getDay()) < 10) {
            day = "0" + date.getDay();
        } else {
            day = String.valueOf(date.getDay());
        }
        return year + "-" + month + "-" + day;
    }

    /**
     * Shows the total check-in count and an avatar for each of the first five visitors at most;
     * each avatar opens that visitor's home page.
     */
    private void setVisitors(int visitorNum, final List<Visitor> visitors) {
        txt_visitorNum.setText("共" + visitorNum + "次打卡");
        int forCount = 5;
        // Caps the loop at five, so a list of 8 visitors shows 5 avatars and a list of 3 shows 3.
        forCount = visitors.size() <= 5 ? visitors.size() : 5;
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_default_head);
        bitmapUtils.configDefaultLoadingImage(R.drawable.icon_default_head);
        // Walks backward so removals do not shift the indices still to be checked; only
        // CircularImage children are removed, so avatars from an earlier first-page load are
        // replaced while other children of the layout stay.
        for (int i = visitorLayout.getChildCount() - 1; i >= 0; i--) {
            if (visitorLayout.getChildAt(i) instanceof CircularImage) {
                visitorLayout.removeViewAt(i);
            }
        }
        for (int i = 0; i < forCount; i++) {
            final Visitor visitor = visitors.get(i);
            CircularImage imageView = new CircularImage(context);
            // Each avatar is 30dp square; the left margin of 10 is in raw pixels.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DisplayUtil.dip2px(getActivity(), 30), DisplayUtil.dip2px(getActivity(), 30));
            lp.setMargins(10, 0, 0, 0);
            imageView.setLayoutParams(lp);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            bitmapUtils.display(imageView, visitor.getPhoto());
            visitorLayout.addView(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A temporary Dynamic only carries the visitor's id, name and photo into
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
     * Rebuilds the star set from scratch. A day is starred only when its count is above zero, and
     * SportsStat months are 1-based while CalendarDay months are zero-based, so a stat for month 3
     * becomes CalendarDay month 2.
     */
    private void initDateStar(List<SportsStat> datelist) {
        dates.clear();
        for (int j = 0; j < datelist.size(); j++) {
            SportsStat sportsStat = datelist.get(j);
            if (sportsStat.getCount() > 0) {
                CalendarDay day1 = CalendarDay.from(sportsStat.getYear(), sportsStat.getMonth() - 1, sportsStat.getDay());
                dates.add(day1);
            }
        }
        // Removing all decorators before adding the new one keeps stars from earlier loads from
        // piling up; invalidateDecorators then redraws the calendar.
        widget.removeDecorators();
        widget.addDecorator(new ImageDecorator(bitmap, dates));
        widget.invalidateDecorators();
    }

    @Override
    public void onRefresh() {
        if (isRefresh) {
            listView.stopLoadMore();
            return;
        }
        // Resetting the cursor makes the next PullData treat its result as a first page: the list
        // is cleared and the visitors and stars are reloaded.
        nextId = 0;
        new PullData().execute();
    }

    @Override
    public void onLoadMore() {
        if (isRefresh) {
            listView.stopLoadMore();
            return;
        }
        // Once a short page has been seen, further pulls just end the load-more state and show the
        // all-loaded text.
        if (!hasMore) {
            listView.stopLoadMore();
            listView.setOverInfo("已经全部加载");
            return;
        }
        new PullData().execute();
    }


    private class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Assumes more pages until this response proves otherwise; onPostExecute sets it back
            // to false on a short page.
            hasMore = true;
            // Set before the request starts so a second pull cannot launch a parallel task; it is
            // cleared first thing in onPostExecute, on every outcome.
            isRefresh = true;
            // The blocking progress box appears only for the first page; load-more pages rely on
            // the list footer.
            if (nextId == 0) {
                ProgressBox.show(context, "正在加载数据，请稍后...");
            }
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            ServerAPI api = ServerAPI.getInstance(context);
            String json = api.nourishIndex(nextId, pageSize);
            ResponseBean<String> bean = null;
            try {
                bean = new ResponseBean<String>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return bean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);
            // nextId still holds the cursor of the page just requested here, because it is only
            // replaced further down, so these checks refer to that request.
            if (nextId == 0) {
                ProgressBox.disMiss();
            }
            isRefresh = false;
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime(StringUtils.dateFormat(new Date(), "yyyy-MM-dd HH:mm"));
            if (nextId == 0) {
                // On a first page the old rows are dropped before the result is examined, so fresh
                // rows replace them instead of being appended.
                list.clear();
                adapter.notifyDataSetChanged();
            }
            // A null bean, which happens when JSON parsing failed in doInBackground, is reported
            // the same way as a network problem.
            if (result == null || result.isNetProblem()) {
                ToastBox.show(context, R.string.net_problem);
                return;
            }
            if (result.isFailure()) {
                ToastBox.show(context, result.getMsg());
                return;
            }
            if (result.isSuccess()) {
                Gson gson = new Gson();
                //如果加载到第一次加载到顶置的数据
                if (nextId == 0) {
                    List<Visitor> visitors = gson.fromJson(result.optString("visitors"), new TypeToken<List<Visitor>>() {
                    }.getType());
                    int visitorNum = result.optInt("visitorNum");
                    setVisitors(visitorNum, visitors);
                    List<SportsStat> datelist = gson.fromJson(result.optString("stats"), new TypeToken<List<SportsStat>>() {
                    }.getType());
                    initDateStar(datelist);
                }

                // The server's cursor for the following page; the next onLoadMore sends it back to
                // nourishIndex.
                nextId = result.optInt("nextId");
                List<Dynamic> templist = gson.fromJson(result.optString("list"), new TypeToken<List<Dynamic>>() {
                }.getType());
                list.addAll(templist);
                adapter.notifyDataSetChanged();
                // A page shorter than pageSize ends paging. With pageSize 20, a page of 12 sets
                // hasMore to false; a final page of exactly 20 needs one more request that returns
                // fewer.
                if (templist.size() < pageSize) {
                    hasMore = false;
                    listView.setOverInfo("已经全部加载");
                }
            }
        }
    }

    /**
     * Handles a newly posted dynamic: it goes to the top of the list, the stars are refreshed for
     * the shown month, and the falling-flowers animation plays.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Dynamic dynamic = (Dynamic) intent.getSerializableExtra("dynamic");
            list.addFirst(dynamic);
            adapter.notifyDataSetChanged();
            new PullMonthStat(currentDay).execute();
            //落花动画
            dropFlowers();
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The parent's adapter also covers header rows, whose item is not a Dynamic entry, hence
        // the null check.
        Dynamic dynamic = (Dynamic) parent.getAdapter().getItem(position);
        if (dynamic != null) {
            Intent intent = new Intent(getActivity(), DynamicDetailActivity.class);
            intent.putExtra("dynamic", dynamic);
            // Position counts the header rows, so one is subtracted before the index is passed to
            // the detail screen.
            intent.putExtra("position", (position - 1));
            startActivity(intent);
        }
    }

    /**
     * Refreshes only the calendar stars, for the month in currentDay.
     */
    private BroadcastReceiver statBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new PullMonthStat(currentDay).execute();
        }
    };
    /**
     * Shows the ComPopUpwindow anchored to the bottom of relativeLayout when the money broadcast
     * arrives.
     */
    private BroadcastReceiver getMoneyBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PopupWindow pop = new ComPopUpwindow(getActivity());
            pop.showAtLocation(relativeLayout, Gravity.BOTTOM, 0, 0);// popupwindow置于底部
        }
    };

    /**
     * Registers the three receivers on the host activity under their action strings; each one is
     * unregistered in onDestroy.
     */
    private void registBroadcastReceiver() {
        IntentFilter filter = new IntentFilter("com.miverex.mood.home.soul.SoulFragment");
        getActivity().registerReceiver(broadcastReceiver, filter);

        IntentFilter intentFilter = new IntentFilter("com.miverex.mood.home.soul.stat");
        getActivity().registerReceiver(statBroadcastReceiver, intentFilter);

        IntentFilter getMoneyFilter = new IntentFilter("get_money_broad_cast");
        getActivity().registerReceiver(getMoneyBroadcastReceiver, getMoneyFilter);
    }

    /**
     * 落花动画
     */
    private void dropFlowers() {
        // Each call adds a new full-size animation view to rlt_animation_layout and starts it.
        FllowerAnimation fllowerAnimation = new FllowerAnimation(getActivity(), R.drawable.ic_soul_rain);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        fllowerAnimation.setLayoutParams(params);
        rlt_animation_layout.addView(fllowerAnimation);
        fllowerAnimation.startAnimation();
    }

    @OnClick(R.id.btnMore)
    private void btnMore(View view) {
        // Same destination and arguments as btnArrowRight.
        Intent intent = MoreVisitorsDynamicActivity.getIntent(getActivity(), 0, 1);
        startActivity(intent);
    }

    @OnClick(R.id.btnArrowRight)
    private void btnArrowRight(View view) {
        Intent intent = MoreVisitorsDynamicActivity.getIntent(getActivity(), 0, 1);
        startActivity(intent);
    }

    @OnClick(R.id.todayCard)
    private void todayCard(View view) {
        // Opens the mood entry for today with the same arguments that a tap on a calendar day
        // passes.
        Intent intent = ComMoodActivity.getIntent(context, StringUtils.dateFormat(new Date(), "yyyy-MM-dd"), 1, 0);
        startActivity(intent);
    }
}
