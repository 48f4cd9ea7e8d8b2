package com.miverex.mood;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.miverex.mood.discovery.DiscoveryFragment;
import com.miverex.mood.discovery.ForeignerResearchActivity;
import com.miverex.mood.discovery.SearchActivity;
import com.miverex.mood.discovery.article.ArticleActivity;
import com.miverex.mood.discovery.article.ArticleFragment;
import com.miverex.mood.discovery.article.ArticleSearchActivity;
import com.miverex.mood.discovery.article.CommentListActivity;
import com.miverex.mood.discovery.article.DocRecoverStoryActivity;
import com.miverex.mood.discovery.article.StoryActivity;
import com.miverex.mood.discovery.fm.FMCommentListActivity;
import com.miverex.mood.discovery.fm.FMFragment;
import com.miverex.mood.discovery.fm.FmSearchActivity;
import com.miverex.mood.discovery.live.LiveDetailActivity;
import com.miverex.mood.discovery.live.LiveFragment;
import com.miverex.mood.discovery.live.LiveSearchActivity;
import com.miverex.mood.discovery.music.MusicFragment;
import com.miverex.mood.discovery.music.MusicSearchActivity;
import com.miverex.mood.discovery.reading.BookActivity;
import com.miverex.mood.discovery.reading.BookComDescActivity;
import com.miverex.mood.discovery.reading.ReadingCommentActivity;
import com.miverex.mood.discovery.reading.ReadingDetailActivity;
import com.miverex.mood.discovery.reading.ReadingFragment;
import com.miverex.mood.discovery.reading.ReadingSearchActivity;
import com.miverex.mood.discovery.video.VideoActivity;
import com.miverex.mood.discovery.video.VideoCommentListActivity;
import com.miverex.mood.discovery.video.VideoFragment;
import com.miverex.mood.discovery.video.VideoSearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class DiscoveryTest extends AppTestBase {

    // ---- helpers ----

    private MainActivity discovery() {
        prefs().saveToken("t");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.tabDiscovery);
        return main;
    }

    private static DiscoveryFragment host(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DiscoveryFragment) {
                return (DiscoveryFragment) f;
            }
        }
        throw new AssertionError("no discovery tab");
    }

    /** Picks a discovery tab by its radio button, lets its delayed first load run, and returns its page. */
    private static <T extends Fragment> T tab(MainActivity main, int button, Class<T> type) throws Exception {
        DiscoveryFragment host = host(main);
        host.getView().findViewById(button).performClick();
        settle();
        for (Fragment f : host.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no page " + type);
    }

    /** Runs the main looper with the clock moving, so delayed posts and layout passes happen. */
    private static void settle() {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    private static AdapterView<?> list(View root) {
        return (AdapterView<?>) root.findViewById(R.id.listView);
    }

    /** The text of every row the list's adapter holds (headers included). */
    private static String rows(AdapterView<?> list) {
        StringBuilder out = new StringBuilder();
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            out.append(texts(adapter.getView(i, null, list)));
        }
        return out.toString();
    }

    private static void waitRows(final AdapterView<?> list, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list).contains(text);
            }
        });
    }

    private static void clickRow(AdapterView<?> list, String text) {
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (texts(row).contains(text)) {
                list.performItemClick(row, i, adapter.getItemId(i));
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no row " + text);
    }

    /** Types text in the field and presses Enter, which is how the screens post. */
    private static void enter(Activity activity, int id, String text) {
        EditText edit = (EditText) activity.findViewById(id);
        edit.setText(text);
        edit.requestFocus();
        // Robolectric answers getCurrentFocus from its own record, which requestFocus does not set
        Shadows.shadowOf(activity).setCurrentFocus(edit);
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private static String text(Activity activity, int id) {
        TextView view = (TextView) activity.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    private static String loaded(Activity activity) {
        return Shadows.shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    private static void waitToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(lastToast());
            }
        });
    }

    private static void waitSent(final String path) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.last(path) != null;
            }
        });
    }

    private static boolean sentWith(String path, String key, String value) {
        synchronized (server.requests()) {
            for (stubserver.StubServer.Request r : server.requests()) {
                if (r.path.equals(path) && value.equals(r.params.get(key))) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---- 1. discovery tabs and search ----

    @Test
    public void discoveryTabOpensOnLiveSessionsAndItsTabsSwitchPages() throws Exception {
        MainActivity main = discovery();
        LiveFragment live = tab(main, R.id.btnLive, LiveFragment.class);
        waitRows(list(live.getView()), "好好睡觉");
        String shown = rows(list(live.getView()));
        assertTrue(shown, shown.contains("走出焦虑") && shown.contains("参加30") && shown.contains("下周预告：情绪管理"));

        ViewPager pager = (ViewPager) host(main).getView().findViewById(R.id.viewPager);
        tab(main, R.id.btnReading, ReadingFragment.class);
        assertEquals(4, pager.getCurrentItem());
        tab(main, R.id.btnMusic, MusicFragment.class);
        assertEquals(5, pager.getCurrentItem());
    }

    @Test
    public void searchShowsHotWordsAndHistoryThenResultsByType() throws Exception {
        MainActivity main = discovery();
        host(main).getView().findViewById(R.id.txt_search).performClick();
        final SearchActivity search = next(main, SearchActivity.class);
        final ViewGroup hot = (ViewGroup) search.findViewById(R.id.flowLayout);
        waitFor(() -> hot.getChildCount() == 2);
        waitRows(list(search.getWindow().getDecorView()), "冥想");
        assertEquals("焦虑\n", texts(hot.getChildAt(0)));

        hot.getChildAt(0).findViewById(R.id.txt_name).performClick();
        waitFor(() -> search.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        assertEquals("焦虑", server.last("find/search").get("keyword"));
        assertEquals("搜索", text(search, R.id.btnSearch));
        assertEquals(View.GONE, search.findViewById(R.id.searchLayout).getVisibility());
        assertTrue(rows((AdapterView<?>) search.findViewById(R.id.articleListView)).contains("焦虑自测"));
        assertTrue(rows((AdapterView<?>) search.findViewById(R.id.fmListView)).contains("晚安电台"));
        assertEquals(View.GONE, search.findViewById(R.id.counselorLayout).getVisibility());
        // three articles give a "more" link, two lives do not
        assertEquals(View.VISIBLE, search.findViewById(R.id.articleMore).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.liveMore).getVisibility());

        click(search, R.id.articleMore);
        ArticleSearchActivity more = next(search, ArticleSearchActivity.class);
        waitRows(list(more.getWindow().getDecorView()), "如何入睡");
        Map<String, String> sent = server.last("article/list");
        assertEquals("焦虑", sent.get("keyword"));
        assertEquals("0", sent.get("categoryId"));

        clickRow((AdapterView<?>) search.findViewById(R.id.liveListView), "好好睡觉");
        LiveDetailActivity detail = next(search, LiveDetailActivity.class);
        waitSent("live/detail");
        assertEquals("12", server.last("live/detail").get("liveId"));
    }

    @Test
    public void searchRulesBlankKeywordCancelsNoResultsSaySoAndHistoryClears() throws Exception {
        final SearchActivity search = open(SearchActivity.class, new Intent(AppContext.context(), SearchActivity.class));
        final AdapterView<?> history = list(search.getWindow().getDecorView());
        waitRows(history, "抑郁");

        // an answer with every list empty shows the tip in place of results
        serve("find/search", "{\"statusCode\":200,\"lives\":[],\"articles\":[],\"videos\":[],\"books\":[],"
                + "\"musics\":[],\"fms\":[],\"consulters\":[],\"tweets\":[]}");
        enter(search, R.id.edit_keyword, "火星");
        waitFor(() -> search.findViewById(R.id.txt_tips).getVisibility() == View.VISIBLE);
        assertEquals("搜索不到与'火星'相关的内容，请尝试更换其他关键词。", text(search, R.id.txt_tips));

        // a failed search shows the server's message
        serve("find/search", "{\"statusCode\":500,\"msg\":\"搜索服务忙\"}");
        click(search, R.id.btnSearch);
        waitToast("搜索服务忙");

        click(search, R.id.btnClearHistory);
        waitFor(() -> history.getAdapter().getCount() == 0);
        assertTrue(server.last("find/clearSearchHistory") != null);

        type(search, R.id.edit_keyword, "  ");
        assertEquals("取消", text(search, R.id.btnSearch));
        click(search, R.id.btnSearch);
        assertTrue(search.isFinishing());
    }

    // ---- 2. articles ----

    @Test
    public void articleTabFiltersByCategoryAndOpensTheArticleWithComments() throws Exception {
        MainActivity main = discovery();
        ArticleFragment articles = tab(main, R.id.btnArticle, ArticleFragment.class);
        AdapterView<?> list = list(articles.getView());
        waitRows(list, "如何入睡");
        AdapterView<?> strip = (AdapterView<?>) articles.getView().findViewById(R.id.horizontalListView);
        waitRows(strip, "睡眠");
        clickRow(strip, "睡眠");
        waitFor(() -> "2".equals(server.last("article/list").get("categoryId")));

        clickRow(list, "认识焦虑");
        final CommentListActivity article = next(main, CommentListActivity.class);
        waitFor(() -> "认识焦虑".equals(text(article, R.id.txt_title)));
        assertTrue(loaded(article).endsWith("article/detail?articleId=21"));
        assertEquals("21", server.last("article/dataDetail").get("articleId"));
        waitRows(list(article.getWindow().getDecorView()), "讲得很实用");
    }

    @Test
    public void articleCommentIsPostedOnEnterAndCollectToggles() throws Exception {
        final CommentListActivity article = open(CommentListActivity.class, CommentListActivity.getIntent(AppContext.context(), 21));
        final AdapterView<?> list = list(article.getWindow().getDecorView());
        waitFor(() -> "认识焦虑".equals(text(article, R.id.txt_title)));
        waitRows(list, "收藏了");

        enter(article, R.id.edit_comment, "谢谢分享");
        waitToast("评论成功");
        Map<String, String> sent = server.last("article/tweetAdd");
        assertEquals("谢谢分享", sent.get("content"));
        assertEquals("21", sent.get("articleId"));
        assertEquals("", text(article, R.id.edit_comment));
        assertTrue(rows(list).indexOf("谢谢分享") < rows(list).indexOf("讲得很实用"));

        click(article, R.id.btnCollect);
        waitToast("收藏成功");
        assertTrue(((CheckBox) article.findViewById(R.id.btnCollect)).isChecked());
        click(article, R.id.btnCollect);
        waitToast("取消收藏");
        assertFalse(((CheckBox) article.findViewById(R.id.btnCollect)).isChecked());
        assertEquals("21", server.last("article/collect").get("articleId"));
    }

    @Test
    public void deletedArticleSaysSoAndAFailedCommentKeepsTheText() throws Exception {
        serve("article/dataDetail", "{\"statusCode\":404,\"msg\":\"not found\"}");
        final CommentListActivity gone = open(CommentListActivity.class, CommentListActivity.getIntent(AppContext.context(), 99));
        waitFor(() -> texts(gone.findViewById(R.id.mErrorLayout)).contains("该文章已经被删除"));

        serve("article/dataDetail", "{\"statusCode\":200,\"data\":{\"id\":21,\"title\":\"认识焦虑\",\"tweetNum\":2,\"isCollect\":0}}");
        serve("article/tweetAdd", "{\"statusCode\":403,\"msg\":\"评论内容不能为空\"}");
        final CommentListActivity article = open(CommentListActivity.class, CommentListActivity.getIntent(AppContext.context(), 21));
        waitFor(() -> "认识焦虑".equals(text(article, R.id.txt_title)));
        enter(article, R.id.edit_comment, " ");
        waitToast("评论内容不能为空");
        assertEquals(" ", text(article, R.id.edit_comment));
    }

    @Test
    public void materialArticlesAndRecoveryStoriesListAndOpenArticles() throws Exception {
        ArticleActivity doc = open(ArticleActivity.class, ArticleActivity.getIntent(AppContext.context(), 3, true));
        waitRows(list(doc.getWindow().getDecorView()), "认识焦虑");
        assertEquals("3", server.last("material/articleList").get("type"));
        assertEquals("文章", text(doc, R.id.txt_title));

        ArticleActivity plain = open(ArticleActivity.class, ArticleActivity.getIntent(AppContext.context(), 1, true));
        waitSent("article/list");
        assertEquals("1", server.last("article/list").get("categoryId"));

        DocRecoverStoryActivity stories = open(DocRecoverStoryActivity.class, DocRecoverStoryActivity.getIntent(AppContext.context(), 2));
        AdapterView<?> list = list(stories.getWindow().getDecorView());
        waitRows(list, "如何入睡");
        assertEquals("2", server.last("material/storyList").get("type"));
        clickRow(list, "如何入睡");
        assertEquals(22, Shadows.shadowOf(stories).getNextStartedActivity().getIntExtra("articleId", 0));
    }

    @Test
    public void storiesScreenShowsStoryArticlesThenAudio() throws Exception {
        StoryActivity story = open(StoryActivity.class, new Intent(AppContext.context(), StoryActivity.class));
        settle();
        waitSent("article/list");
        assertEquals("5", server.last("article/list").get("categoryId"));
        click(story, R.id.btnFm);
        settle();
        waitSent("music/list");
        Map<String, String> sent = server.last("music/list");
        assertEquals("5", sent.get("categoryId"));
        assertEquals("1", sent.get("type"));
    }

    // ---- 3. FM ----

    @Test
    public void fmTabListsAudioAndFmSearchSendsTheKeyword() throws Exception {
        MainActivity main = discovery();
        FMFragment fm = tab(main, R.id.btnFm, FMFragment.class);
        waitRows(list(fm.getView()), "海边清晨");
        assertEquals("1", server.last("music/list").get("type"));

        FmSearchActivity search = open(FmSearchActivity.class, FmSearchActivity.getIntent(AppContext.context(), "睡"));
        waitRows(list(search.getWindow().getDecorView()), "雨夜");
        Map<String, String> sent = server.last("music/list");
        assertEquals("睡", sent.get("keyword"));
        assertEquals("1", sent.get("type"));
    }

    @Test
    public void fmItemShowsItsPageAndCommentsTakesACommentAndCollects() throws Exception {
        final FMCommentListActivity fm = open(FMCommentListActivity.class, FMCommentListActivity.getIntent(AppContext.context(), 35));
        AdapterView<?> list = list(fm.getWindow().getDecorView());
        waitFor(() -> "晚安电台".equals(text(fm, R.id.txt_title)));
        settle();
        assertTrue(loaded(fm).endsWith("fm/detail?fmId=35"));
        waitRows(list, "讲得很实用");

        enter(fm, R.id.edit_comment, "谢谢分享");
        waitToast("评论成功");
        assertEquals("35", server.last("fm/tweetAdd").get("fmId"));
        assertTrue(rows(list).contains("谢谢分享"));

        click(fm, R.id.btnCollect);
        waitToast("收藏成功");
        assertEquals("35", server.last("fm/collect").get("fmId"));
    }

    // ---- 4. live ----

    @Test
    public void liveSessionOpensWithPlayerAndCommentsAndTakesLikesCollectsAndComments() throws Exception {
        MainActivity main = discovery();
        LiveFragment live = tab(main, R.id.btnLive, LiveFragment.class);
        AdapterView<?> lives = list(live.getView());
        waitRows(lives, "走出焦虑");
        clickRow(lives, "走出焦虑");
        final LiveDetailActivity detail = next(main, LiveDetailActivity.class);
        waitFor(() -> "走出焦虑".equals(text(detail, R.id.txt_title)));
        assertEquals("参加 30", text(detail, R.id.txt_attentionNum));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.custom_videoplayer_standard).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.centerLayout).getVisibility());
        assertTrue(loaded(detail).endsWith("live/contentDetail?liveId=11"));
        AdapterView<?> comments = list(detail.getWindow().getDecorView());
        waitRows(comments, "讲得很实用");

        click(detail, R.id.btnLikes);
        waitSent("live/star");
        assertEquals("11", server.last("live/star").get("liveId"));
        click(detail, R.id.btnCollect);
        waitToast("收藏成功");
        enter(detail, R.id.edit_comment, "谢谢分享");
        waitToast("评论成功");
        assertEquals("11", server.last("live/tweetAdd").get("liveId"));
        assertTrue(rows(comments).contains("谢谢分享"));
    }

    @Test
    public void audioSessionWithoutStreamAndHeraldSayNotStartedAndFailedDetailShows() throws Exception {
        serve("live/detail", "{\"statusCode\":200,\"data\":{\"id\":14,\"title\":\"夜谈\",\"isVideo\":0,\"isHerald\":0,\"playUrl\":\"\"}}");
        final LiveDetailActivity audio = open(LiveDetailActivity.class, LiveDetailActivity.getIntent(AppContext.context(), 14));
        waitFor(() -> "夜谈".equals(text(audio, R.id.txt_title)));
        assertEquals(View.VISIBLE, audio.findViewById(R.id.centerLayout).getVisibility());
        click(audio, R.id.btnPlay);
        assertEquals("直播未开始", lastToast());
        assertNull(server.last("live/attend"));

        serve("live/detail", "{\"statusCode\":200,\"data\":{\"id\":13,\"title\":\"情绪管理\",\"isVideo\":1,\"isHerald\":1,\"playUrl\":\"\"}}");
        final LiveDetailActivity herald = open(LiveDetailActivity.class, LiveDetailActivity.getIntent(AppContext.context(), 13));
        waitFor(() -> "情绪管理".equals(text(herald, R.id.txt_title)));
        assertEquals(View.VISIBLE, herald.findViewById(R.id.preLiveLayout).getVisibility());
        assertEquals(View.GONE, herald.findViewById(R.id.custom_videoplayer_standard).getVisibility());

        serve("live/detail", "{\"statusCode\":500,\"msg\":\"直播已下线\"}");
        final LiveDetailActivity gone = open(LiveDetailActivity.class, LiveDetailActivity.getIntent(AppContext.context(), 15));
        waitFor(() -> texts(gone.findViewById(R.id.error_layout)).contains("直播已下线"));
    }

    @Test
    public void liveSearchListsSessionsForTheKeyword() throws Exception {
        LiveSearchActivity search = open(LiveSearchActivity.class, LiveSearchActivity.getIntent(AppContext.context(), "焦虑"));
        AdapterView<?> list = list(search.getWindow().getDecorView());
        waitRows(list, "好好睡觉");
        assertEquals("焦虑", server.last("live/searchList").get("keyword"));
        clickRow(list, "走出焦虑");
        next(search, LiveDetailActivity.class);
    }

    // ---- 5. music ----

    @Test
    public void musicTabPlaysATrackCountsItAndLikesIt() throws Exception {
        MainActivity main = discovery();
        MusicFragment music = tab(main, R.id.btnMusic, MusicFragment.class);
        final AdapterView<?> list = list(music.getView());
        waitRows(list, "海边清晨");
        assertTrue(sentWith("music/list", "type", "0"));

        View row = rowView(list, "海边清晨");
        row.findViewById(R.id.btnPlay).performClick();
        waitSent("music/play");
        assertEquals("31", server.last("music/play").get("musicId"));
        waitRows(list, "11");

        rowView(list, "海边清晨").findViewById(R.id.txt_likes).performClick();
        waitSent("music/love");
        waitFor(() -> texts(rowView(list, "海边清晨")).contains("5"));

        // a track without a stream is refused
        rowView(list, "雨夜").findViewById(R.id.btnPlay).performClick();
        assertEquals("音频不存在", lastToast());
    }

    @Test
    public void musicSearchSendsTheKeywordAndShowsAFailure() throws Exception {
        MusicSearchActivity search = open(MusicSearchActivity.class, MusicSearchActivity.getIntent(AppContext.context(), "海"));
        waitRows(list(search.getWindow().getDecorView()), "海边清晨");
        assertEquals("海", server.last("music/list").get("keyword"));

        serve("music/list", "{\"statusCode\":500,\"msg\":\"音乐服务维护中\"}");
        MusicSearchActivity failed = open(MusicSearchActivity.class, MusicSearchActivity.getIntent(AppContext.context(), "海"));
        waitRows(list(failed.getWindow().getDecorView()), "音乐服务维护中");
    }

    private static View rowView(AdapterView<?> list, String text) {
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (texts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    // ---- 6. reading ----

    @Test
    public void readingTabOpensABookWithItsDetailsDescriptionsAndWantToRead() throws Exception {
        MainActivity main = discovery();
        ReadingFragment reading = tab(main, R.id.btnReading, ReadingFragment.class);
        AdapterView<?> books = list(reading.getView());
        waitRows(books, "当下的力量");
        clickRow(books, "伯恩斯新情绪疗法");
        final ReadingDetailActivity book = next(main, ReadingDetailActivity.class);
        waitFor(() -> "伯恩斯新情绪疗法".equals(text(book, R.id.txt_bookName)));
        assertEquals("71", server.last("book/detail").get("bookId"));
        assertEquals("作者：伯恩斯", text(book, R.id.txt_author));
        assertEquals("评论（2）", text(book, R.id.txt_commentNum));
        waitRows(list(book.getWindow().getDecorView()), "讲得很实用");

        click(book, R.id.txt_desc);
        BookComDescActivity desc = next(book, BookComDescActivity.class);
        assertEquals("简介", text(desc, R.id.txt_label));
        assertEquals("认知疗法的经典读本", text(desc, R.id.txt_desc));

        click(book, R.id.txt_wantReadNum);
        waitToast("已标记为想读");
        assertEquals("想读 16人", text(book, R.id.txt_wantReadNum));
        click(book, R.id.txt_wantReadNum);
        assertEquals("你已经收藏过了", lastToast());
    }

    @Test
    public void ratingABookNeedsAScoreAndTextThenAddsTheComment() throws Exception {
        final ReadingDetailActivity book = open(ReadingDetailActivity.class, ReadingDetailActivity.getIntent(AppContext.context(), 71));
        waitFor(() -> "伯恩斯新情绪疗法".equals(text(book, R.id.txt_bookName)));
        AdapterView<?> comments = list(book.getWindow().getDecorView());
        waitRows(comments, "收藏了");
        click(book, R.id.btnEdit);
        Intent request = Shadows.shadowOf(book).peekNextStartedActivityForResult().intent;
        ReadingCommentActivity rate = next(book, ReadingCommentActivity.class);
        assertEquals("伯恩斯新情绪疗法", text(rate, R.id.txt_title));

        click(rate, R.id.btn_confirm);
        assertEquals("请打个评分吧", lastToast());
        ((ViewGroup) rate.findViewById(R.id.ratingbar)).getChildAt(3).performClick();
        assertEquals("8.0分", text(rate, R.id.txt_score));
        click(rate, R.id.btn_confirm);
        assertEquals("写点评论吧...", lastToast());
        assertNull(server.last("book/evaluate"));

        type(rate, R.id.edit_comment, "谢谢分享");
        click(rate, R.id.btn_confirm);
        waitFor(rate::isFinishing);
        Map<String, String> sent = server.last("book/evaluate");
        assertEquals("8.0", sent.get("score"));
        assertEquals("谢谢分享", sent.get("content"));
        assertEquals(10000, Shadows.shadowOf(rate).getResultCode());

        Shadows.shadowOf(book).receiveResult(request, 10000, Shadows.shadowOf(rate).getResultIntent());
        assertEquals("评论（3）", text(book, R.id.txt_commentNum));
        assertTrue(rows(comments).indexOf("谢谢分享") < rows(comments).indexOf("收藏了"));
    }

    @Test
    public void materialBooksAndBookSearchUseTheirLists() throws Exception {
        BookActivity doc = open(BookActivity.class, BookActivity.getIntent(AppContext.context(), 4, true));
        AdapterView<?> list = list(doc.getWindow().getDecorView());
        waitRows(list, "当下的力量");
        assertEquals("4", server.last("material/bookList").get("type"));
        clickRow(list, "当下的力量");
        assertEquals(72, Shadows.shadowOf(doc).getNextStartedActivity().getIntExtra("bookId", 0));

        ReadingSearchActivity search = open(ReadingSearchActivity.class, ReadingSearchActivity.getIntent(AppContext.context(), "情绪"));
        waitRows(list(search.getWindow().getDecorView()), "伯恩斯新情绪疗法");
        assertEquals("情绪", server.last("book/list").get("keyword"));

        serve("book/detail", "{\"statusCode\":500,\"msg\":\"书籍已下架\"}");
        final ReadingDetailActivity gone = open(ReadingDetailActivity.class, ReadingDetailActivity.getIntent(AppContext.context(), 99));
        waitFor(() -> texts(gone.findViewById(R.id.mErrorLayout)).contains("书籍已下架"));
    }

    // ---- 7. video ----

    @Test
    public void videoTabOpensAVideoWithCommentsTakesACommentAndUncollects() throws Exception {
        MainActivity main = discovery();
        VideoFragment videos = tab(main, R.id.btnVideo, VideoFragment.class);
        AdapterView<?> list = list(videos.getView());
        waitRows(list, "正念行走");
        clickRow(list, "呼吸放松练习");
        final VideoCommentListActivity video = next(main, VideoCommentListActivity.class);
        waitFor(() -> "呼吸放松练习".equals(text(video, R.id.txt_title)));
        assertTrue(((CheckBox) video.findViewById(R.id.btnCollect)).isChecked());
        settle();
        assertTrue(loaded(video).endsWith("video/detail?videoId=41"));
        AdapterView<?> comments = list(video.getWindow().getDecorView());
        waitRows(comments, "讲得很实用");

        enter(video, R.id.edit_comment, "谢谢分享");
        waitToast("评论成功");
        assertEquals("41", server.last("video/tweetAdd").get("videoId"));
        assertTrue(rows(comments).contains("谢谢分享"));
        click(video, R.id.btnCollect);
        waitFor(() -> !((CheckBox) video.findViewById(R.id.btnCollect)).isChecked());
        assertEquals("41", server.last("video/collect").get("videoId"));
    }

    @Test
    public void materialVideosAndVideoSearchUseTheirLists() throws Exception {
        VideoActivity doc = open(VideoActivity.class, VideoActivity.getIntent(AppContext.context(), 3, true));
        AdapterView<?> list = list(doc.getWindow().getDecorView());
        waitRows(list, "正念行走");
        assertEquals("3", server.last("material/videoList").get("type"));
        clickRow(list, "正念行走");
        next(doc, VideoCommentListActivity.class);

        VideoSearchActivity search = open(VideoSearchActivity.class, VideoSearchActivity.getIntent(AppContext.context(), "呼吸"));
        waitRows(list(search.getWindow().getDecorView()), "呼吸放松练习");
        assertEquals("呼吸", server.last("video/list").get("keyword"));

        serve("video/list", null);
        VideoSearchActivity offline = open(VideoSearchActivity.class, VideoSearchActivity.getIntent(AppContext.context(), "呼吸"));
        waitToast("网络异常，请检查网络");
    }

    // ---- 8. research page ----

    @Test
    public void researchPageLoadsTheTypesPage() {
        ForeignerResearchActivity research = open(ForeignerResearchActivity.class, ForeignerResearchActivity.getIntent(AppContext.context(), 2));
        assertEquals("国外研究", text(research, R.id.txt_title));
        assertTrue(loaded(research).endsWith("material/researchDetail?type=2"));
        click(research, R.id.imgBtnBack);
        assertTrue(research.isFinishing());
    }
}
