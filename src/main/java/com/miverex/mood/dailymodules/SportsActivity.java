/*
 * Shows a calendar of starred days above a paged feed of Dynamic posts. Tapping a past or current
 * day toggles its star at once and reports it to the server, restoring the star if the call does
 * not succeed. Month changes and the feed's first page both reload the whole star set from server
 * stats through initDateStar. PullData pages the feed with nextId and pageSize, driven by the
 * list's refresh and load-more callbacks, and isRefresh allows only one fetch at a time. The edit
 * button opens a publish screen whose returned post is inserted at the top.
 */
package com.miverex.mood.dailymodules;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.miverex.mood.bean.DailyModules;
import com.miverex.mood.bean.Dynamic;
import com.miverex.mood.bean.SportsStat;
import com.miverex.mood.dynamic.DynamicAdapter;
import com.miverex.mood.dynamic.DynamicDetailActivity;
import com.miverex.mood.utils.StringUtils;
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
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

public class SportsActivity extends BaseActivity implements OnDateSelectedListener,
        XListView.IXListViewListener,AdapterView.OnItemClickListener {
    @ViewInject(R.id.calendarView)
    MaterialCalendarView widget;
    /**
     * Holds the single highlighted day; onDateSelected moves it to each tapped date.
     */
    private final OneDayDecorator oneDayDecorator = new OneDayDecorator();
    @ViewInject(R.id.listView)
    private XListView listView;
    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.btnRight)
    private ImageView btnRight;

    private LinkedList<Dynamic> list;
    private DynamicAdapter adapter;
    private Context context;
    private DailyModules dailyModule;

    /**
     * Cursor for the next page. 0 means the first page, which PullData treats as a refresh that
     * clears the list; the server's nextId replaces it after each successful page.
     */
    int nextId = 0;
    private int pageSize = 20;
    /**
     * Set false when a page returns fewer than pageSize items, after which onLoadMore stops
     * without fetching. Each PullData start resets it to true.
     */
    private boolean hasMore = true;
    /**
     * True while a PullData task is running; refresh and load-more requests that arrive meanwhile
     * only stop the list's spinner.
     */
    private boolean isRefresh = false;
    /**
     * Days currently starred: rebuilt by initDateStar from server stats and toggled by
     * onDateSelected. The ImageDecorator is rebuilt from this list after each change.
     */
    ArrayList<CalendarDay> dates = new ArrayList<>();
    /**
     * Star image decoded once in initView and reused by every ImageDecorator.
     */
    Bitmap bitmap = null;
    /**
     * Lets only one mark request run at a time; taps made while one is pending do not toggle
     * stars.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sports);
        ViewUtils.inject(this);
        context = this;

        initView();
        initCalendar();
    }

    private void initView() {
        list = new LinkedList<>();
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_star_yellow);
        dailyModule = getIntent().getParcelableExtra("dailyModule");
        txt_title.setText(dailyModule.getName());
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setImageResource(R.drawable.icon_edit_white);

        // The header is injected with the same call so that views inside it can bind to this
        // activity's annotated fields.
        View header = LayoutInflater.from(context).inflate(R.layout.activity_sports_header, null);
        ViewUtils.inject(this, header);
        listView.addHeaderView(header);
        adapter = new DynamicAdapter(this, list, true, true);
        listView.setAdapter(adapter);

        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setOnItemClickListener(this);

        listView.startLoadMore();

        // Paired with the unregister call in onDestroy.
        adapter.registerBroadcastReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.unregisterBroadcastReceiver();
    }

    @OnClick(R.id.btnRight)
    private void btnRight(View view) {
        // The published post comes back through onActivityResult.
        Intent intent = ModelPublishActivity.getIntent(this, dailyModule, 0);
        startActivityForResult(intent, 10001);
    }

    private void initCalendar() {
        // Looked up again with findViewById after injection; all the listeners and styling below
        // act on this reference.
        widget = (MaterialCalendarView) findViewById(R.id.calendarView);
        widget.setOnDateChangedListener(this);
        widget.setShowOtherDates(4);
        Calendar instance = Calendar.getInstance();
        // Today is selected at start.
        widget.setSelectedDate(instance.getTime());
        widget.setLeftArrowMask(null);
        widget.setRightArrowMask(null);
        widget.setHeaderTextAppearance(R.style.CustomMonthAppearance);
        widget.setDateTextAppearance(R.style.CustomDayTextAppearance);
        widget.setWeekDayTextAppearance(R.style.TilteAppearance);
        widget.setSelectionColor(getResources().getColor(R.color.app_blue));
        widget.setTitleFormatter(new MonthArrayTitleFormatter(getResources().getTextArray(R.array.custom_months)));
        widget.setWeekDayFormatter(new ArrayWeekDayFormatter(getResources().getTextArray(R.array.custom_weekdays)));
        widget.setOnMonthChangedListener(new OnMonthChangedListener() {//监听切换月份
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                // Each month change fetches that month's stats and replaces the star set, sending
                // the date in formatDate form.
                new PullMonthStat(formatDate(date)).execute();
            }
        });
    }

    @OnClick(R.id.btnLeft)
    private void goBack(View view) {
        finish();
    }

    @Override
    public void onDateSelected(@NonNull final MaterialCalendarView widget, @NonNull final CalendarDay date, boolean selected) {
        // Days after today are never toggled or sent, but the highlighted day below still moves to
        // them.
        if (!date.isAfter(CalendarDay.today())) {
            if (!isLoading) {
                boolean exist = false;
                Iterator<CalendarDay> iterator = dates.iterator();
                while (iterator.hasNext()) {
                    CalendarDay calendarDay = iterator.next();
                    // Entries are matched on the full date. A match is removed (star off);
                    // otherwise the tapped date is added (star on).
                    if (calendarDay.equals(date)) {
                        exist = true;
                        dates.remove(calendarDay);
                        break;
                    }
                }
                if (!exist) {
                    dates.add(date);
                }
                // Keeps the state from before the toggle so a failed request can restore it: a
                // removed star is added back, and an added one is removed.
                final boolean wasStarred = exist;
                widget.removeDecorators();
                // The decorator is rebuilt from the updated set at once, before the server
                // answers.
                widget.addDecorator(new ImageDecorator(bitmap, dates));
                //提交所选日期到服务端
                new AsyncTask<Void, Void, ResponseBean<String>>() {
                    @Override
                    protected void onPreExecute() {
                        isLoading = true;
                    }

                    @Override
                    protected ResponseBean<String> doInBackground(Void... params) {
                        // If the server call does not succeed, the star set locally above is reverted.
                        String json = ServerAPI.getInstance(context).dailyModuleSportMark(dailyModule.getId(), formatDate(date));
                        ResponseBean<String> responseBean = null;
                        try {
                            responseBean = new ResponseBean<>(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return responseBean;
                    }

                    @Override
                    protected void onPostExecute(ResponseBean<String> responseBean) {
                        isLoading = false;
                        // Any result that is not a success counts as failure here, including a
                        // null result from a parse error.
                        if (responseBean == null || !responseBean.isSuccess()) {
                            if (responseBean == null || responseBean.isNetProblem()) {
                                ToastBox.show(context, R.string.net_problem);
                            } else {
                                ToastBox.show(context, responseBean.getMsg());
                            }
                            if (wasStarred) {
                                dates.add(date);
                            } else {
                                dates.remove(date);
                            }
                            widget.removeDecorators();
                            widget.addDecorator(new ImageDecorator(bitmap, dates));
                            widget.invalidateDecorators();
                        }
                    }
                }.execute();
            }
        }
        // Runs for every tap, including future days and taps ignored while a mark request is
        // pending.
        oneDayDecorator.setDate(date.getDate());
        widget.invalidateDecorators();
    }

    /**
     * Builds a yyyy-MM-dd string with zero padding. The month is stored zero-based, so month index
     * 2 with day 5 gives the year followed by -03-05.
     */
    private String formatDate(CalendarDay date) {
        String month = "", dd;
        String year = String.valueOf(date.getYear());
        if (date.getMonth() + 1 < 10) {
            month = "0" + (date.getMonth() + 1);
        } else {
            month = String.valueOf(date.getMonth() + 1);
        }
        dd = year + "-" + month + "-" + (date.getDay() < 10 ? "0" + date.getDay() : String.valueOf(date.getDay()));

        return dd;
    }

    /**
     * Replaces the whole star set. Only stats with a count above 0 become stars, and the server's
     * month is shifted down by one, so month 3, day 5 becomes month index 2, day 5.
     */
    private void initDateStar(List<SportsStat> list) {
        dates.clear();
        for (int i = 0; i < list.size(); i++) {
            SportsStat sportsStat = list.get(i);
            if (sportsStat.getCount() > 0) {
                CalendarDay date = CalendarDay.from(sportsStat.getYear(), sportsStat.getMonth() - 1, sportsStat.getDay());
                dates.add(date);
            }

        }
        widget.removeDecorators();
        widget.addDecorator(new ImageDecorator(bitmap, dates));
        widget.invalidateDecorators();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 100010 with a dynamic extra is handled; the post is added to the top
        // without a refetch.
        if (resultCode == 100010) {
            if (data != null) {
                Dynamic dynamic = (Dynamic) data.getSerializableExtra("dynamic");
                list.addFirst(dynamic);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRefresh() {
        // A fetch already in flight is not started twice; only the spinner is stopped.
        if (isRefresh) {
            listView.stopLoadMore();
        } else {
            // Resetting the cursor makes the next PullData clear the list and reload the calendar
            // stars.
            nextId = 0;
            new PullData().execute();
        }
    }

    @Override
    public void onLoadMore() {
        if (isRefresh) {
            listView.stopLoadMore();
        } else if (!hasMore) {
            listView.stopLoadMore();
            listView.setOverInfo("已经全部加载");
        } else {
            new PullData().execute();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // Items come from the list's own adapter, which counts header rows, so a tap that yields
        // null is ignored.
        Dynamic dynamic = (Dynamic) arg0.getAdapter().getItem(arg2);
        if (dynamic != null) {
            Intent intent = new Intent(this, DynamicDetailActivity.class);
            intent.putExtra("dynamic", dynamic);
            intent.putExtra("position", arg2 - 1);
            startActivity(intent);
        }
    }

    private class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Resetting hasMore lets a refresh lift an earlier end-of-list state; isRefresh marks
            // the fetch as running.
            hasMore = true;
            isRefresh = true;
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String json = ServerAPI.getInstance(context).dailyModuleSportIndex(dailyModule.getId(), nextId, pageSize);
            ResponseBean<String> responseBean = null;
            try {
                responseBean = new ResponseBean<>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return responseBean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> responseBean) {
            super.onPostExecute(responseBean);
            // The running flag and both spinners are cleared before the outcome is checked, so
            // every result, failure included, allows new fetches.
            isRefresh = false;
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime(StringUtils.dateFormat(new Date(), "yyyy-MM-dd HH:mm"));
            if (responseBean == null || responseBean.isNetProblem()) {
                ToastBox.show(context, R.string.net_problem);
            } else if (responseBean.isFailure()) {
                ToastBox.show(context, responseBean.getMsg());
            } else if (responseBean.isSuccess()) {
                // The clear happens only after a successful result, so a failed refresh keeps the list.
                boolean firstPage = nextId == 0;
                if (firstPage) {//表示刷新
                    list.clear();
                }
                // The server's cursor becomes the starting point for the next load-more.
                nextId = responseBean.optInt("nextId");
                Gson gson = new Gson();
                // Every page carries stats, but only the first page's stats replace the
                // calendar stars.
                List<SportsStat> tempDateList = gson.fromJson(responseBean.optString("stats"), new TypeToken<List<SportsStat>>() {
                }.getType());
                //加载日历标星
                if (firstPage) {
                    initDateStar(tempDateList);
                }

                List<Dynamic> tempList = gson.fromJson(responseBean.optString("list"), new TypeToken<List<Dynamic>>() {
                }.getType());
                list.addAll(tempList);
                adapter.notifyDataSetChanged();

                // A short page ends paging: with pageSize 20, a page of 7 items sets hasMore
                // false, so later load-more calls stop at once.
                if (tempList.size() < pageSize) {
                    hasMore = false;
                    listView.setOverInfo("已经全部加载");
                }
            }
        }
    }

    /**
     * Fetches stats for the month that holds the given date string. Only a successful reply
     * changes the stars; any other result leaves them as they were.
     */
    protected class PullMonthStat extends AsyncTask<Void, Void, ResponseBean<String>> {
        private String date;

        protected PullMonthStat(String date) {
            this.date = date;
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String json = ServerAPI.getInstance(context).dailyModuleSportStats(dailyModule.getId(), date);
            ResponseBean<String> responseBean = null;
            try {
                responseBean = new ResponseBean<>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return responseBean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> responseBean) {
            super.onPostExecute(responseBean);
            if (responseBean != null && responseBean.isSuccess()) {
                Gson gson = new Gson();
                List<SportsStat> tempDateList = gson.fromJson(responseBean.optString("stats"), new TypeToken<List<SportsStat>>() {
                }.getType());
                initDateStar(tempDateList);
            }
        }
    }
}
