/*
 * Drives a combined search screen. On open it fetches hot keywords, shown as tappable tags, and
 * the user's search history, shown as a list. A search can start from typed text, a tag or a
 * history row, and each one makes a single server call on an AsyncTask. That task's onPostExecute
 * parses eight result arrays and hands them to setData, which either shows a no-results tip or
 * fills one section per content type. The shared keyword field keeps the last submitted query, so
 * each section's "more" link opens the matching type-specific search with it.
 */
package com.miverex.mood.discovery;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.Article;
import com.miverex.mood.bean.Book;
import com.miverex.mood.bean.Counselor;
import com.miverex.mood.bean.Dynamic;
import com.miverex.mood.bean.Live;
import com.miverex.mood.bean.Music;
import com.miverex.mood.bean.Video;
import com.miverex.mood.diagnose.DoctorDetailActivity;
import com.miverex.mood.discovery.article.ArticleSearchActivity;
import com.miverex.mood.discovery.article.CommentListActivity;
import com.miverex.mood.discovery.article.adapter.ArticleAdapter;
import com.miverex.mood.discovery.fm.FmSearchActivity;
import com.miverex.mood.discovery.live.LiveDetailActivity;
import com.miverex.mood.discovery.live.LiveSearchActivity;
import com.miverex.mood.discovery.live.adapter.LiveAdapter;
import com.miverex.mood.discovery.music.MusicSearchActivity;
import com.miverex.mood.discovery.music.adapter.MusicAdapter;
import com.miverex.mood.discovery.reading.ReadingDetailActivity;
import com.miverex.mood.discovery.reading.ReadingSearchActivity;
import com.miverex.mood.discovery.reading.adapter.BookAdapter;
import com.miverex.mood.discovery.video.VideoCommentListActivity;
import com.miverex.mood.discovery.video.VideoSearchActivity;
import com.miverex.mood.discovery.video.adapter.VideoAdapter;
import com.miverex.mood.dynamic.DynamicAdapter;
import com.miverex.mood.dynamic.DynamicDetailActivity;
import com.miverex.mood.dynamic.DynamicSearchActivity;
import com.miverex.mood.home.consult.CounselorDetailActivity;
import com.miverex.mood.home.consult.CounselorListActivity;
import com.miverex.mood.home.consult.adapter.CounselorAdapter;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.EmptyLayout;
import com.miverex.mood.widget.FlowLayout;
import com.miverex.mood.widget.MyListView;
import com.miverex.mood.widget.ToastBox;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the item-click listener for the history list only; each result section gets its own
 * anonymous listener in initView.
 */
public class SearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private Context context;
    /**
     * Built over historyList. The code clears or refills that list and then calls
     * notifyDataSetChanged on this adapter to redraw the rows.
     */
    private KeywordsAdapter adapter;
    /**
     * Hot keywords gathered by PullKeywords and passed to initFlowLayout. Each entry becomes one
     * tag.
     */
    private List<String> list = new ArrayList<>();

    /**
     * Search-history keywords. A list row's position indexes straight into this list in
     * onItemClick.
     */
    private List<String> historyList = new ArrayList<>();

    @ViewInject(R.id.edit_keyword)
    private EditText edit_keyword;

    @ViewInject(R.id.btnSearch)
    private TextView btnSearch;
    @ViewInject(R.id.flowLayout)
    private FlowLayout flowLayout;

    @ViewInject(R.id.txt_tips)
    private TextView txt_tips;

    @ViewInject(R.id.scrollView)
    private ScrollView scrollView;

    @ViewInject(R.id.searchLayout)
    private LinearLayout searchLayout;

    @ViewInject(R.id.listView)
    private ListView listView;

    @ViewInject(R.id.emptyLayout)
    private EmptyLayout emptyLayout;

    @ViewInject(R.id.liveLayout)
    private LinearLayout liveLayout;
    @ViewInject(R.id.liveListView)
    private MyListView liveListView;
    private LiveAdapter liveAdapter;
    @ViewInject(R.id.liveMore)
    private TextView liveMore;


    @ViewInject(R.id.articleLayout)
    private LinearLayout articleLayout;
    @ViewInject(R.id.articleListView)
    private MyListView articleListView;
    private ArticleAdapter articleAdapter;
    @ViewInject(R.id.articleMore)
    private TextView articleMore;

    @ViewInject(R.id.videoLayout)
    private LinearLayout videoLayout;
    @ViewInject(R.id.videoListView)
    private MyListView videoListView;
    private VideoAdapter videoAdapter;
    @ViewInject(R.id.videoMore)
    private TextView videoMore;


    @ViewInject(R.id.fmLayout)
    private LinearLayout fmLayout;
    @ViewInject(R.id.fmListView)
    private MyListView fmListView;
    private MusicAdapter fmAdapter;
    @ViewInject(R.id.fmMore)
    private TextView fmMore;

    @ViewInject(R.id.bookLayout)
    private LinearLayout bookLayout;
    @ViewInject(R.id.bookListView)
    private MyListView bookListView;
    private BookAdapter bookAdapter;
    @ViewInject(R.id.bookMore)
    private TextView bookMore;

    @ViewInject(R.id.musicLayout)
    private LinearLayout musicLayout;
    @ViewInject(R.id.musicListView)
    private MyListView musicListView;
    private MusicAdapter musicAdapter;
    @ViewInject(R.id.musicMore)
    private TextView musicMore;

    @ViewInject(R.id.counselorLayout)
    private LinearLayout counselorLayout;
    @ViewInject(R.id.counselorListView)
    private MyListView counselorListView;
    private CounselorAdapter counselorAdapter;
    @ViewInject(R.id.counselorMore)
    private TextView counselorMore;

    @ViewInject(R.id.dynamicLayout)
    private LinearLayout dynamicLayout;
    @ViewInject(R.id.dynamicListView)
    private MyListView dynamicListView;
    private DynamicAdapter dynamicAdapter;
    @ViewInject(R.id.dynamicMore)
    private TextView dynamicMore;

    /**
     * The last query submitted from this screen; it stays empty until the first search. The "more"
     * handlers and the no-results tip read it, and SearchAsyn keeps its own copy.
     */
    private String keyword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discovery_search);
        // Must run after setContentView, so the views exist, and before initView, which uses them.
        // It also wires the @OnClick handlers.
        ViewUtils.inject(this);
        context = this;
        initView();
    }

    private void initView() {
        adapter = new KeywordsAdapter(this, historyList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);


        // Both requests start together, so their results can arrive in either order. Each one
        // updates only its own part of the screen.
        new PullKeywords().execute();
        new PullSearchHistory().execute();

        // Tapping the empty layout starts both requests again.
        emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PullKeywords().execute();
                new PullSearchHistory().execute();
            }
        });

        edit_keyword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Checks ACTION_DOWN so that one Enter press starts one search instead of one on
                // down and another on up. Returning true consumes the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // 隐藏软键盘
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    // Enter searches with whatever text is present. Only the search button treats
                    // blank text specially.
                    keyword = edit_keyword.getText().toString();
                    new SearchAsyn(keyword).execute();
                    return true;
                }
                return false;
            }
        });

        edit_keyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // With blank text the button shows the cancel label and btnSearch finishes the
                // activity. With any text it shows the search label and runs a search.
                if (StringUtils.isBlankOrNull(s.toString())) {
                    btnSearch.setText("取消");
                } else {
                    btnSearch.setText("搜索");
                }
            }
        });

        liveListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast works because setLiveResult installs a LiveAdapter over Live items on
                // this list. The other section listeners rely on the same pairing.
                Live live = (Live) (parent.getAdapter().getItem(position));
                Intent intent = LiveDetailActivity.getIntent(context, live.getId());
                startActivity(intent);
            }
        });

        articleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping an article opens its comment list, keyed by the article id.
                Article article = (Article) (parent.getAdapter().getItem(position));
                Intent intent = CommentListActivity.getIntent(context, article.getId());
                startActivity(intent);
            }
        });
        videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Video video = (Video) (parent.getAdapter().getItem(position));
                Intent intent = VideoCommentListActivity.getIntent(context, video.getId());
                startActivity(intent);
            }
        });

        bookListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Book book = (Book) (parent.getAdapter().getItem(position));
                Intent intent = ReadingDetailActivity.getIntent(context, book.getId());
                startActivity(intent);
            }
        });

        counselorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Counselor counselor = (Counselor) (parent.getAdapter().getItem(position));
                // A subject type of 1 opens the counselor detail in the consult role. Any other
                // value opens the doctor detail in the doctor role.
                if (counselor.getSubjectType() == 1) {
                    Intent intent = CounselorDetailActivity.getIntent(context, counselor.getId(), CounselorListActivity.ROLE_CONSULT, 1);
                    startActivity(intent);
                } else {
                    Intent intent = DoctorDetailActivity.getIntent(context, counselor.getId(), CounselorListActivity.ROLE_DOCTOR, 1, 1);
                    startActivity(intent);
                }
            }
        });

        dynamicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Dynamic dynamic = (Dynamic) (parent.getAdapter().getItem(position));
                // Passes the whole Dynamic object together with its row position, not just an id.
                Intent intent = DynamicDetailActivity.getIntent(context, dynamic, position);
                startActivity(intent);
            }
        });
    }


    /**
     * Every "more" handler uses the keyword field, not the current text. For example, search
     * "sleep", then edit the box to "sl" without searching: "more" still opens results for
     * "sleep".
     */
    @OnClick(R.id.liveMore)
    private void liveMore(View view) {
        Intent intent = LiveSearchActivity.getIntent(this, keyword);
        startActivity(intent);
    }

    @OnClick(R.id.articleMore)
    private void articleMore(View view) {
        Intent intent = ArticleSearchActivity.getIntent(this, keyword);
        startActivity(intent);
    }

    @OnClick(R.id.videoMore)
    private void videoMore(View view) {
        Intent intent = VideoSearchActivity.getIntent(this, keyword);
        startActivity(intent);
    }

    @OnClick(R.id.fmMore)
    private void fmMore(View view) {
        Intent intent = FmSearchActivity.getIntent(this, keyword);
        startActivity(intent);
    }

    @OnClick(R.id.bookMore)
    private void bookMore(View view) {
        Intent intent = ReadingSearchActivity.getIntent(this, keyword);
        startActivity(intent);
    }

    @OnClick(R.id.musicMore)
    private void musicMore(View view) {
        Intent intent = MusicSearchActivity.getIntent(this, keyword);
        startActivity(intent);
    }

    @OnClick(R.id.counselorMore)
    private void counselorMore(View view) {
        // The counselor "more" link always opens the list in the consult role.
        Intent intent = CounselorListActivity.getIntent(this, keyword, CounselorListActivity.ROLE_CONSULT, 0, 0);
        startActivity(intent);
    }

    @OnClick(R.id.dynamicMore)
    private void dynamicMore(View view) {
        Intent intent = DynamicSearchActivity.getIntent(this, keyword);
        startActivity(intent);
    }

    @OnClick(R.id.btnSearch)
    private void btnSearch(View view) {
        // Empty or blank text closes the screen, matching the cancel label set in
        // afterTextChanged. Any other text runs a full search.
        keyword = edit_keyword.getText().toString();
        if (StringUtils.isBlankOrNull(keyword)) {
            finish();
        } else {
            new SearchAsyn(keyword).execute();
        }
    }

    @OnClick(R.id.btnClearHistory)
    private void btnClearHistory(View view) {
        // Clears the history on the server first. The local list is emptied only after the server
        // reports success, so on failure the rows stay.
        new AsyncTask<Void, Void, ResponseBean<String>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ProgressBox.show(context, "请稍后...");
            }

            @Override
            protected ResponseBean<String> doInBackground(Void... params) {
                String json = ServerAPI.getInstance(context).findClearSearchHistory();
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
                ProgressBox.disMiss();
                // A null response means the body failed to parse as JSON. It gets the same
                // network-problem toast as a network failure.
                if (null == responseBean || responseBean.isNetProblem()) {
                    ToastBox.show(context, R.string.net_problem);
                } else {
                    if (responseBean.isFailure()) {
                        ToastBox.show(context, responseBean.getMsg());
                    } else if (responseBean.isSuccess()) {
                        historyList.clear();
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }.execute();
    }

    /**
     * 初始化热门搜索关键词
     */
    private void initFlowLayout(List<String> list) {
        // Inflates one tag view per keyword and appends it to flowLayout in list order.
        for (int i = 0; i < list.size(); i++) {
            View convertView = LayoutInflater.from(this).inflate(R.layout.item_search_keywords, null);
            TextView textView = (TextView) convertView.findViewById(R.id.txt_name);
            // Declared final so the click listener can capture this loop's keyword.
            final String hotWord = list.get(i);
            textView.setText(hotWord);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    keyword = hotWord;
                    // Filling the box fires afterTextChanged, so the button switches to the search
                    // label before the search starts.
                    edit_keyword.setText(keyword);
                    new SearchAsyn(hotWord).execute();
                }
            });
            flowLayout.addView(convertView);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Runs the search from history the same way a tag does: it records the keyword, shows it
        // in the box, then searches.
        keyword = historyList.get(position);
        edit_keyword.setText(keyword);
        new SearchAsyn(keyword).execute();
    }

    /**
     * 搜索结果
     */
    private class SearchAsyn extends AsyncTask<Void, Void, ResponseBean<String>> {
        /**
         * Keeps its own copy of the query. Every caller also sets the outer keyword field before
         * calling execute, and the no-results tip reads that outer field.
         */
        private String keyword;

        private SearchAsyn(String keyword) {
            this.keyword = keyword;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown here and dismissed first thing in onPostExecute, whatever the outcome.
            ProgressBox.show(context, "正在搜索，请稍后...");
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            // Only the network call and JSON parsing run on the background thread. All view work
            // waits for onPostExecute on the main thread.
            String json = ServerAPI.getInstance(context).findSearch(keyword);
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
            ProgressBox.disMiss();
            if (null == responseBean || responseBean.isNetProblem()) {
                ToastBox.show(context, R.string.net_problem);
            } else {
                if (responseBean.isFailure()) {
                    ToastBox.show(context, responseBean.getMsg());
                } else if (responseBean.isSuccess()) {
                    // Reads each result type from its own key. Most arrays are parsed with Gson
                    // through a TypeToken; the consulters array is parsed with fastjson.
                    Gson gson = new Gson();

                    List<Book> bookList = gson.fromJson(responseBean.optString("books"), new TypeToken<List<Book>>() {
                    }.getType());

                    List<Live> liveList = gson.fromJson(responseBean.optString("lives"), new TypeToken<List<Live>>() {
                    }.getType());

                    // fastjson parseArray maps the consulters JSON array directly to Counselor
                    // objects.
                    List<Counselor> consultList = JSON.parseArray(responseBean.optString("consulters"), Counselor.class);

                    List<Music> musicList = gson.fromJson(responseBean.optString("musics"), new TypeToken<List<Music>>() {
                    }.getType());

                    List<Video> videoList = gson.fromJson(responseBean.optString("videos"), new TypeToken<List<Video>>() {
                    }.getType());

                    List<Dynamic> dynamicList = gson.fromJson(responseBean.optString("tweets"), new TypeToken<List<Dynamic>>() {
                    }.getType());

                    List<Article> articleList = gson.fromJson(responseBean.optString("articles"), new TypeToken<List<Article>>() {
                    }.getType());

                    // The "fms" array is parsed into Music objects, the same type as "musics". It
                    // feeds its own section and adapter.
                    List<Music> fmList = gson.fromJson(responseBean.optString("fms"), new TypeToken<List<Music>>() {
                    }.getType());

                    // The "tweets" array arrives here as dynamicList. setData needs all eight
                    // lists to be non-null, because it calls isEmpty on each one.
                    setData(bookList, liveList, consultList, musicList, videoList, dynamicList, articleList, fmList);
                }
            }
        }
    }


    private void setData(List<Book> bookList, List<Live> liveList, List<Counselor> consultList,
                         List<Music> musicList, List<Video> videoList, List<Dynamic> dynamicList, List<Article> articleList, List<Music> fmList) {

        // Shows the tip only when all eight lists are empty. If even one list has items, the
        // result sections are shown instead.
        if (bookList.isEmpty() && liveList.isEmpty() && consultList.isEmpty() && musicList.isEmpty() &&
                videoList.isEmpty() && dynamicList.isEmpty() && articleList.isEmpty() && fmList.isEmpty()) {
            // The search panel, holding the hot tags and history, is hidden in both branches.
            searchLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
            txt_tips.setVisibility(View.VISIBLE);
            // The tip quotes the outer keyword field, which holds the query just submitted.
            txt_tips.setText("搜索不到与'" + keyword + "'相关的内容，请尝试更换其他关键词。");
        } else {
            // Each setter changes only its own section's views, so the call order does not matter.
            // Each one hides its section when its list is empty.
            setBookResult(bookList);
            setLiveResult(liveList);
            setConsultants(consultList);
            setMusic(musicList);
            setVideos(videoList);
            setArticles(articleList);
            setFm(fmList);
            setTweets(dynamicList);

            searchLayout.setVisibility(View.GONE);
            txt_tips.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 书单搜索列表
     */
    private void setBookResult(List<Book> bookList) {
        if (bookList.isEmpty()) {
            bookLayout.setVisibility(View.GONE);
        } else {
            bookLayout.setVisibility(View.VISIBLE);
            // The "more" link appears only with three or more items. For example, 2 books hide it
            // and 3 books show it. Every section uses this same rule.
            if (bookList.size() < 3)
                bookMore.setVisibility(View.GONE);
            else
                bookMore.setVisibility(View.VISIBLE);
            // A new adapter is built on every search, so the previous results in this section are
            // replaced, not added to.
            bookAdapter = new BookAdapter(this, bookList);
            bookListView.setAdapter(bookAdapter);
        }
    }

    /**
     * 直播搜索列表
     */
    private void setLiveResult(List<Live> liveList) {
        if (liveList.isEmpty()) {
            liveLayout.setVisibility(View.GONE);
        } else {
            liveLayout.setVisibility(View.VISIBLE);
            if (liveList.size() < 3)
                liveMore.setVisibility(View.GONE);
            else
                liveMore.setVisibility(View.VISIBLE);
            liveAdapter = new LiveAdapter(this, liveList);
            liveListView.setAdapter(liveAdapter);
        }
    }

    /**
     * 心情顾问搜索列表
     */
    private void setConsultants(List<Counselor> counselors) {
        if (counselors.isEmpty()) {
            counselorLayout.setVisibility(View.GONE);
        } else {
            counselorLayout.setVisibility(View.VISIBLE);
            if (counselors.size() < 3)
                counselorMore.setVisibility(View.GONE);
            else
                counselorMore.setVisibility(View.VISIBLE);
            counselorAdapter = new CounselorAdapter(this, counselors, 1);
            counselorListView.setAdapter(counselorAdapter);
        }
    }

    /**
     * 音乐搜索列表
     */
    private void setMusic(List<Music> musicList) {
        if (musicList.isEmpty()) {
            musicLayout.setVisibility(View.GONE);
        } else {
            musicLayout.setVisibility(View.VISIBLE);
            if (musicList.size() < 3)
                musicMore.setVisibility(View.GONE);
            else
                musicMore.setVisibility(View.VISIBLE);
            // Kept in a field so onDestroy can pause it.
            musicAdapter = new MusicAdapter(this, musicList);
            musicListView.setAdapter(musicAdapter);
        }
    }

    /**
     * 视频搜索列表
     */
    private void setVideos(List<Video> videoList) {
        if (videoList.isEmpty()) {
            videoLayout.setVisibility(View.GONE);
        } else {
            videoLayout.setVisibility(View.VISIBLE);
            if (videoList.size() < 3)
                videoMore.setVisibility(View.GONE);
            else
                videoMore.setVisibility(View.VISIBLE);
            videoAdapter = new VideoAdapter(this, videoList);
            videoListView.setAdapter(videoAdapter);
        }
    }

    /**
     * 文章搜索列表
     */
    private void setArticles(List<Article> articleList) {
        if (articleList.isEmpty()) {
            articleLayout.setVisibility(View.GONE);
        } else {
            articleLayout.setVisibility(View.VISIBLE);
            if (articleList.size() < 3)
                articleMore.setVisibility(View.GONE);
            else
                articleMore.setVisibility(View.VISIBLE);

            articleAdapter = new ArticleAdapter(this, articleList);
            articleListView.setAdapter(articleAdapter);
        }
    }

    /**
     * 微电台搜索列表
     */
    private void setFm(List<Music> musicList) {
        if (musicList.isEmpty()) {
            fmLayout.setVisibility(View.GONE);
        } else {
            fmLayout.setVisibility(View.VISIBLE);
            if (musicList.size() < 3)
                fmMore.setVisibility(View.GONE);
            else
                fmMore.setVisibility(View.VISIBLE);

            // Uses the same adapter class as music but a separate field. onDestroy pauses only
            // musicAdapter, not this one.
            fmAdapter = new MusicAdapter(this, musicList);
            fmListView.setAdapter(fmAdapter);
        }
    }

    /**
     * 动态搜索列表
     */
    private void setTweets(List<Dynamic> dynamicList) {
        if (dynamicList.isEmpty()) {
            dynamicLayout.setVisibility(View.GONE);
        } else {
            dynamicLayout.setVisibility(View.VISIBLE);
            if (dynamicList.size() < 3)
                dynamicMore.setVisibility(View.GONE);
            else
                dynamicMore.setVisibility(View.VISIBLE);

            // Every section builds a fresh adapter per search like this one.
            dynamicAdapter = new DynamicAdapter(this, dynamicList, false, true);
            dynamicListView.setAdapter(dynamicAdapter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // musicAdapter is null if no search ever returned music. Otherwise it holds the adapter
        // from the latest search that did.
        if (musicAdapter != null)
            musicAdapter.pause();
    }

    /**
     * 获取热门搜索关键词
     */
    private class PullKeywords extends AsyncTask<Void, Void, ResponseBean<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Sets the empty layout to one state when the request starts. onPostExecute sets
            // another state once it finishes, whatever the outcome.
            emptyLayout.setErrorType(2);
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String json = ServerAPI.getInstance(context).findKeywords();
            ResponseBean<String> responseBean = null;
            try {
                responseBean = new ResponseBean<>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return responseBean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);
            emptyLayout.setErrorType(4);
            if (null == result || result.isNetProblem()) {
                ToastBox.show(context, R.string.net_problem);
            } else {
                if (result.isFailure()) {
                    ToastBox.show(context, result.getMsg());
                } else {
                    try {
                        // Each element of "list" gives one keyword. A JSONException stops the
                        // loop, but keywords already added stay, and the tags are still built.
                        JSONArray jsonArray = result.getJSONArray("list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String keyword = jsonObject.getString("keyword");
                            list.add(keyword);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Builds tags from the whole list field, not only the keywords added in this
                    // run.
                    initFlowLayout(list);
                }
            }
        }
    }

    /**
     * 获取搜索历史记录
     */
    private class PullSearchHistory extends AsyncTask<Void, Void, ResponseBean<String>> {

        /**
         * Has no onPreExecute and no error toast, so history loads with no progress shown. Any
         * result other than success leaves the list unchanged.
         */
        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String json = ServerAPI.getInstance(context).findSearchHistory();
            ResponseBean<String> responseBean = null;
            try {
                responseBean = new ResponseBean<>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return responseBean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);
            if (null != result) {
                if (result.isSuccess()) {
                    // Clears before refilling, so reloading replaces the rows instead of adding a
                    // second copy.
                    historyList.clear();
                    JSONArray jsonArray = result.optJSONArray("list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        String keyword = jsonObject.optString("keyword");
                        historyList.add(keyword);
                    }
                    // Redraws the history list from the refilled historyList.
                    adapter.notifyDataSetChanged();

                }
            }
        }
    }

}
