/*
 * Shows a pull-to-refresh list of live items under a header that holds a banner carousel and a row
 * of upcoming-live previews. Setup injects the views, adds the header, wires the adapter over the
 * shared list and starts a banner fetch. The list's first load then arrives through onLoadMore
 * into PullData. The paging state (nextId, pageSize, hasMore, isRefresh) is shared between the
 * list callbacks, which read it to decide whether to fetch, and PullData, which rewrites it from
 * each server reply. Tapping a banner, a preview or a row opens the matching detail screen.
 */
package com.miverex.mood.discovery.live;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.slider.library.Banner;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.Live;
import com.miverex.mood.discovery.live.adapter.LiveAdapter;
import com.miverex.mood.home.WebCommonActivity;
import com.miverex.mood.home.mindfulness.TrainCampDetailActivity;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.CircularImage;
import com.miverex.mood.widget.ToastBox;
import com.miverex.xlistview.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class LiveFragment extends Fragment implements View.OnTouchListener,BaseSliderView.OnSliderClickListener,ViewPagerEx.OnPageChangeListener,XListView.IXListViewListener, AdapterView.OnItemClickListener {
    @ViewInject(R.id.listView)
    private XListView listView;
    @ViewInject(R.id.preLiveLayout)
    private LinearLayout preLiveLayout;
    @ViewInject(R.id.slider)
    private SliderLayout mSlider;
    @ViewInject(R.id.slideLayout)
    private RelativeLayout mSliderLayout;

    /**
     * Created anew on each addPreLive call and used only to load the preview avatars.
     */
    private BitmapUtils bitmapUtils;
    /**
     * Replaced as a whole by each banner reply; injectBanner builds the slides from it.
     */
    private List<Banner> bannerList=new ArrayList<>();
    /**
     * Backing list of the adapter; PullData changes it in place and then notifies the adapter, so
     * it must stay the same instance.
     */
    private List<Live> list = new ArrayList<>();
    private LiveAdapter adapter;
    private Handler handler=new Handler();
    /**
     * Paging cursor sent with each request; 0 means first page, which also clears the list and
     * rebuilds the previews. After each successful reply it takes the server's nextId.
     */
    private int nextId = 0;
    /**
     * Overwritten by the server's pageSize after each successful reply; it serves both as the next
     * request size and as the threshold for hasMore.
     */
    private int pageSize = 20;
    /**
     * Reset to true at the start of every fetch and set false when a page comes back shorter than
     * pageSize; onLoadMore then shows the end-of-list notice instead of fetching.
     */
    private boolean hasMore = true;
    /**
     * True while a PullData task runs; during that time refresh and load-more gestures only stop
     * the indicator, so the callbacks start no second fetch.
     */
    private boolean isRefresh = false;
    /**
     * Sent as the filter with every list request.
     */
    String keyword="";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.activity_discovery_live, container, false);
        // Binds the annotated fields whose views are in the main layout.
        ViewUtils.inject(this, view);
        initView();
        // Triggers onLoadMore, which runs the first PullData with nextId 0.
        listView.startLoadMore();
        return view;
    }

    public static LiveFragment newInstance() {
        LiveFragment liveFragment = new LiveFragment();
        return liveFragment;
    }

    private void initView(){
        View header=LayoutInflater.from(getActivity()).inflate(R.layout.activity_discovery_live_header, null);
        // The header is inflated separately from the main layout, so fields whose views live in it
        // need a second injection against the header view.
        ViewUtils.inject(this, header);
        // The header takes list position 0, so item positions are offset by one and onItemClick
        // has to skip the header.
        listView.addHeaderView(header, null, true);
        adapter = new LiveAdapter(getActivity(), list);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setOnItemClickListener(this);
        listView.setHeaderDividersEnabled(false);
        // Banners load on their own task, alongside the first page of the list.
        new PullBanner().execute();
    }


    private void injectBanner() {
        // An empty or missing banner reply leaves the current slides in place.
        if(bannerList!=null&& !bannerList.isEmpty()) {
            mSlider.removeAllSliders();
            for (Banner b : bannerList) {
                TextSliderView sliderView = new TextSliderView(getActivity());
                sliderView
                        .description(b.getTitle())
                        .image(b.getImgUrl())
                        .error(R.drawable.image_default)
                        .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                        .setOnSliderClickListener(this);
                // Each slide carries its Banner in a bundle so onSliderClick can recover it from
                // the clicked slide.
                sliderView.bundle(new Bundle());
                sliderView.getBundle().putSerializable("banner", b);
                sliderView.getBundle().putBoolean("isClick", b.isClick());
                mSlider.addSlider(sliderView);
                // Cycling stays off while slides are added; it is restarted below only when there
                // are two or more slides.
                mSlider.stopAutoCycle();
            }
            // 设置viewpre动态指示层颜色
            mSlider.getPagerIndicator().setIndicatorStyleResource(R.drawable.icon_dot_selected, R.drawable.icon_dot_unselected);
            mSlider.setPresetTransformer(SliderLayout.Transformer.Default);
            mSlider.setPresetIndicator(SliderLayout.PresetIndicators.Right_Bottom);
            mSlider.setDuration(6000);
            mSlider.setCurrentPosition(0);
            mSliderLayout.setVisibility(View.VISIBLE);
            if (bannerList.size() > 1) {
                mSlider.startAutoCycle();
            }
        }
    }

    //直播预告
    private void addPreLive(List<Live> preLivelist){
        // Each call removes the old preview rows before adding new ones, so a refresh does not
        // stack duplicates.
        bitmapUtils=new BitmapUtils(getActivity());
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_default_head);
        bitmapUtils.configDefaultLoadingImage(R.drawable.icon_default_head);
        preLiveLayout.removeAllViews();
        for(int i=0;i<preLivelist.size();i++){
            View convertView=LayoutInflater.from(getActivity()).inflate(R.layout.activity_discovery_live_pre_item, null);
            CircularImage headImg=(CircularImage)convertView.findViewById(R.id.headImg);
            TextView txt_title=(TextView)convertView.findViewById(R.id.txt_title);
            TextView txt_desc=(TextView)convertView.findViewById(R.id.txt_desc);
            TextView txt_dept=(TextView)convertView.findViewById(R.id.txt_dept);
            TextView txt_time=(TextView)convertView.findViewById(R.id.txt_time);
            // Final so the click listener below captures this row's item.
            final Live live=preLivelist.get(i);
            bitmapUtils.display(headImg, live.getImage());
            txt_title.setText(live.getTitle());
            txt_desc.setText(live.getDescs());
            txt_time.setText(live.getSocialTime());
            // The department is wrapped in full-width parentheses, e.g. a dept value X is shown as
            // "（X）".
            txt_dept.setText("（"+live.getDept()+"）");
            preLiveLayout.addView(convertView);
            //查看详情
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = LiveDetailActivity.getIntent(getActivity(), live.getId());
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // A banner of type 4 or lower opens its detail page in a web view, type 5 opens a training
        // camp by sourceId, and any other type does nothing.
        Banner ban = (Banner) slider.getBundle().getSerializable("banner");
        if (ban.getType() <= 4) {
            startActivity(WebCommonActivity.getIntent(getActivity(), ban.getTitle(), ServerAPI.getInstance(getActivity()).bannerDetail(ban.getId()), false));
        } else if (ban.getType() == 5) { //冥想营
            Intent intent = TrainCampDetailActivity.getIntent(getActivity(), ban.getSourceId(), "训练营");
            startActivity(intent);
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

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Drops any queued LOAD_DATA so that a hidden page does not start loading.
        if(!isVisibleToUser)
            handler.removeCallbacks(LOAD_DATA);
    }

    @Override
    public void onRefresh() {
        // A fetch is already running, so only the pull indicator is dismissed.
        if(isRefresh){
            listView.stopLoadMore();
        }else {
            // Restarts from the first page; PullData clears the list and previews when the reply
            // arrives, and the banners are fetched again as well.
            nextId = 0;
            new PullData().execute();
            new PullBanner().execute();
        }
    }

    @Override
    public void onLoadMore() {
        if(isRefresh)
            listView.stopLoadMore();
        else if(!hasMore){
            listView.stopLoadMore();
            listView.setOverInfo("已经全部加载");
        } else
            new PullData().execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The header row's item is not a Live, so clicks on it fall through.
        if (parent.getAdapter().getItem(position) instanceof Live) {
            Live live = (Live) parent.getAdapter().getItem(position);
            Intent intent = LiveDetailActivity.getIntent(getActivity(), live.getId());
            startActivity(intent);
        }
    }

    private Runnable LOAD_DATA = new Runnable() {
        public void run() {
            // When run, it loads through the list's load-more path.
            listView.startLoadMore();
        }
    };

    private class PullBanner extends AsyncTask<Void,Void,ResponseBean<String>> {

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            // Runs on a worker thread; a body that fails to parse yields null, which onPostExecute
            // ignores.
            String s=ServerAPI.getInstance(getActivity()).findBannerList();
            ResponseBean<String> responseBean=null;
            try {
                responseBean=new ResponseBean<String>(s);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return responseBean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);
            // getActivity is null once the fragment is detached, and in that case the reply is
            // dropped.
            if(result!=null && getActivity()!=null) {
                Gson gson = new Gson();
                bannerList=gson.fromJson(result.optString("banners"), new TypeToken<List<Banner>>() {
                }.getType());
                injectBanner();
            }
        }
    }

    private class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // hasMore is assumed true until this fetch's reply decides it again.
            hasMore = true;
            isRefresh = true;
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String s = ServerAPI.getInstance(getActivity()).liveList(nextId, pageSize,keyword);
            ResponseBean<String> responseBean = null;
            try {
                responseBean = new ResponseBean<String>(s);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return responseBean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);
            // Cleared before the detach check so that later gestures can fetch again even when
            // this reply is discarded.
            isRefresh = false;
            if (getActivity() == null)
                return;
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime(StringUtils.dateFormat(new Date(), "yyyy-MM-dd HH:mm"));
            // The list is cleared only once a reply arrives, so old rows stay visible during a
            // refresh; it is cleared even when the request fails.
            if(nextId==0) {
                list.clear();
                adapter.notifyDataSetChanged();
            }
            // A null result means the body could not be parsed as JSON, and it is reported like a
            // network problem.
            if (result == null || result.isNetProblem()) {
                ToastBox.show(getActivity(), R.string.net_problem);
            } else {
                if (result.isFailure()) {
                    ToastBox.show(getActivity(), result.getMsg());
                } else if (result.isSuccess()) {
                    Gson gson = new Gson();
                    List<Live> tempList = gson.fromJson(result.optString("list"), new TypeToken<List<Live>>() {
                    }.getType());
                    // A missing "list" field counts as an empty page, which also ends paging
                    // below.
                    if (tempList == null)
                        tempList = new ArrayList<>();
                    list.addAll(tempList);
                    adapter.notifyDataSetChanged();
                    // The previews ("heralds") are read only with the first page.
                    if(nextId==0){
                        List<Live> preLives=gson.fromJson(result.optString("heralds"), new TypeToken<List<Live>>() {
                        }.getType());
                        if (preLives == null)
                            preLives = new ArrayList<>();
                        addPreLive(preLives);
                    }
                    nextId = result.optInt("nextId");
                    pageSize = result.optInt("pageSize");
                    // With pageSize 20, a reply of 12 items marks the last page; a reply of 20
                    // keeps hasMore true, and the next fetch uses the new nextId.
                    if (tempList.size() < pageSize) {
                        hasMore = false;   //加载完成
                        listView.setOverInfo("已经全部加载");
                    }
                }
            }
        }
    }
}
