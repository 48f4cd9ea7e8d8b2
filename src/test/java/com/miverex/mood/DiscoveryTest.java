/*
 * Robolectric tests for the discovery tab and the screens it opens: tab pages, search, articles,
 * FM, live sessions, music, reading, video and the research page. discovery saves a token, builds
 * the main screen and selects the discovery tab. tab then picks a page by its radio button and
 * lets delayed loads run through settle. The row helpers read lists through their adapters, and
 * sent and sentWith read what the screens sent to the stub server. Many tests change a path's
 * answer with serve before opening a screen, to reach error and empty cases.
 */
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
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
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
import com.miverex.mood.home.WebCommonActivity;
import com.miverex.mood.home.consult.CounselorDetailActivity;
import com.miverex.xlistview.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DiscoveryTest extends AppTestBase {

    // ---- helpers ----

    private MainActivity discovery() {
        prefs().saveToken("t");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.tabDiscovery);
        return main;
    }

    /**
     * Looks the discovery page up among the main screen's fragments. If it is absent, an
     * AssertionError names the problem instead of a later NullPointerException.
     */
    private static DiscoveryFragment host(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DiscoveryFragment) {
                return (DiscoveryFragment) f;
            }
        }
        throw new AssertionError("no discovery tab");
    }

    /** Picks a discovery tab by its radio button, lets its delayed first load run, and returns its page. */
    private static <T extends Fragment> T tab(MainActivity main, int button, Class<T> type) {
        // host is looked up again after the click, and pages are searched among its child
        // fragments, not the activity's.
        host(main).getView().findViewById(button).performClick();
        settle();
        for (Fragment f : host(main).getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no page " + type);
    }

    /** Runs the main looper with the clock moving, so delayed posts and layout passes happen. */
    private static void settle() {
        // Advances the main looper clock by 600 ms, running every task posted with a delay up to
        // then, not only those already due.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity through creation to resumed, and settle then runs the delayed
        // loads that start in that phase.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    private static AdapterView<?> list(View root) {
        return (AdapterView<?>) root.findViewById(R.id.listView);
    }

    private static AdapterView<?> list(Activity activity) {
        // Searches from the decor view so the same lookup works for an activity's window.
        return list(activity.getWindow().getDecorView());
    }

    /** The text of every row the list's adapter holds (headers and footer included). */
    private static String rows(AdapterView<?> list) {
        StringBuilder out = new StringBuilder();
        // A null adapter yields an empty string instead of throwing. Each row is built fresh with
        // no convertView, so the text reflects the adapter's current data, including header and
        // footer rows such as load-more messages.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.append(texts(list.getAdapter().getView(i, null, list)));
        }
        return out.toString();
    }

    private static void waitRows(AdapterView<?> list, String text) throws Exception {
        waitFor(() -> rows(list).contains(text));
    }

    /**
     * Returns the first row whose text contains the given text, so the search text must be unique
     * enough to pick the intended row.
     */
    private static int row(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * The view is newly built by the adapter, not the one on screen; clicks on its children run
     * the listeners set up for that freshly bound row.
     */
    private static View rowView(AdapterView<?> list, String text) {
        return list.getAdapter().getView(row(list, text), null, list);
    }

    private static void clickRow(AdapterView<?> list, String text) {
        int i = row(list, text);
        // Passes the row's position and adapter id as a real tap would, then idles the looper so
        // work posted by the click runs before the caller checks it.
        list.performItemClick(rowView(list, text), i, list.getAdapter().getItemId(i));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types text in the field and presses Enter, which is how the screens post. */
    private static void enter(Activity activity, int id, String text) {
        EditText edit = (EditText) activity.findViewById(id);
        edit.setText(text);
        edit.requestFocus();
        // Robolectric answers getCurrentFocus from its own record, which requestFocus does not set
        Shadows.shadowOf(activity).setCurrentFocus(edit);
        // Only a key-down event is dispatched, so a screen that acts on Enter only at key-up would
        // not post here.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private static String text(Activity activity, int id) {
        TextView view = (TextView) activity.findViewById(id);
        // A missing view reads as an empty string rather than a NullPointerException.
        return view == null ? "" : view.getText().toString();
    }

    private static boolean checked(Activity activity, int id) {
        return ((CheckBox) activity.findViewById(id)).isChecked();
    }

    private static String loaded(Activity activity) {
        // Reads the URL most recently passed to the web view's load call, as recorded by its
        // shadow.
        return Shadows.shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    private static void waitToast(String text) throws Exception {
        waitFor(() -> text.equals(lastToast()));
    }

    /** Waits for a request to the path and answers its parameter. */
    private static String sent(String path, String key) throws Exception {
        // Blocks until some request to the path is recorded, then reads the parameter from the
        // latest one. A later request to the same path therefore replaces what earlier calls would
        // have read.
        waitFor(() -> server.last(path) != null);
        return server.last(path).get(key);
    }

    private static boolean sentWith(String path, String key, String value) {
        // Holds the request list's lock while iterating, so requests recorded at the same time do
        // not interfere with the scan.
        synchronized (server.requests()) {
            for (stubserver.StubServer.Request r : server.requests()) {
                // Matches any recorded request, not only the latest, which suits pages that send
                // several requests to the same path. Comparing from value treats a missing
                // parameter as no match.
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
        // The row text is the failure message, so a failed check shows what the list actually
        // held.
        assertTrue(shown, shown.contains("走出焦虑") && shown.contains("参加30") && shown.contains("下周预告：情绪管理"));

        // the first banner (type 1) opens its web page
        SliderLayout slider = (SliderLayout) live.getView().findViewById(R.id.slider);
        assertEquals(View.VISIBLE, live.getView().findViewById(R.id.slideLayout).getVisibility());
        slider.getCurrentSlider().getView().performClick();
        // getNextStartedActivity removes the intent it returns, so the banner's launch is read
        // only once.
        Intent web = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(WebCommonActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("春季心理讲座", web.getStringExtra("title"));
        assertTrue(web.getStringExtra("url").endsWith("banner/detail?id=1"));

        // Page indexes follow the tab order: reading is page 4 and music is page 5.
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
        // Waits for both the two hot words and the history rows before checking either.
        waitFor(() -> hot.getChildCount() == 2);
        waitRows(list(search), "冥想");
        assertEquals("焦虑\n", texts(hot.getChildAt(0)));

        // The click goes to the word's text view, which runs the search. The result scroll view
        // then appears and the hot-word and history area is hidden.
        hot.getChildAt(0).findViewById(R.id.txt_name).performClick();
        waitFor(() -> search.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        assertEquals("焦虑", sent("find/search", "keyword"));
        assertEquals(View.GONE, search.findViewById(R.id.searchLayout).getVisibility());
        assertTrue(rows((AdapterView<?>) search.findViewById(R.id.articleListView)).contains("焦虑自测"));
        assertTrue(rows((AdapterView<?>) search.findViewById(R.id.fmListView)).contains("晚安电台"));
        assertTrue(rows((AdapterView<?>) search.findViewById(R.id.dynamicListView)).contains("今天焦虑好多了"));
        // The answer has no music, so that section is hidden instead of shown empty.
        assertEquals(View.GONE, search.findViewById(R.id.musicLayout).getVisibility());
        // three articles give a "more" link, two lives do not
        assertEquals(View.VISIBLE, search.findViewById(R.id.articleMore).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.liveMore).getVisibility());

        click(search, R.id.articleMore);
        ArticleSearchActivity more = next(search, ArticleSearchActivity.class);
        waitRows(list(more), "如何入睡");
        // The "more" screen repeats the keyword and asks for category 0.
        assertEquals("焦虑", sent("article/list", "keyword"));
        assertEquals("0", sent("article/list", "categoryId"));

        // The counselor launch is taken from the queue first, so the next call then finds the live
        // screen the following click starts.
        clickRow((AdapterView<?>) search.findViewById(R.id.counselorListView), "王老师");
        Intent counselor = Shadows.shadowOf(search).getNextStartedActivity();
        assertEquals(CounselorDetailActivity.class.getName(), counselor.getComponent().getClassName());
        assertEquals(5, counselor.getIntExtra("counselorId", 0));
        clickRow((AdapterView<?>) search.findViewById(R.id.liveListView), "好好睡觉");
        next(search, LiveDetailActivity.class);
        assertEquals("12", sent("live/detail", "liveId"));
    }

    @Test
    public void searchRulesBlankKeywordCancelsNoResultsSaySoAndHistoryClears() throws Exception {
        // Opened with a bare intent instead of through the discovery tab.
        final SearchActivity search = open(SearchActivity.class, new Intent(AppContext.context(), SearchActivity.class));
        final AdapterView<?> history = list(search);
        waitRows(history, "抑郁");

        // an answer with every list empty shows the tip in place of results
        serve("find/search", "{\"statusCode\":200,\"lives\":[],\"articles\":[],\"videos\":[],\"books\":[],"
                + "\"musics\":[],\"fms\":[],\"consulters\":[],\"tweets\":[]}");
        enter(search, R.id.edit_keyword, "火星");
        waitFor(() -> search.findViewById(R.id.txt_tips).getVisibility() == View.VISIBLE);
        // The tip quotes the keyword that was searched.
        assertEquals("搜索不到与'火星'相关的内容，请尝试更换其他关键词。", text(search, R.id.txt_tips));

        // a failed search shows the server's message
        serve("find/search", "{\"statusCode\":500,\"msg\":\"搜索服务忙\"}");
        // Searches again with the text already in the field.
        click(search, R.id.btnSearch);
        waitToast("搜索服务忙");

        click(search, R.id.btnClearHistory);
        waitFor(() -> history.getAdapter().getCount() == 0);

        // Text of only spaces counts as blank: the button's label changes, and clicking it closes
        // the screen instead of searching.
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
        // sentWith is used because the page sends more than one article/list request, and only one
        // carries category 2.
        waitFor(() -> sentWith("article/list", "categoryId", "2"));

        clickRow(list, "认识焦虑");
        // The article row lives in a fragment, so the started screen is taken from the main
        // activity.
        final CommentListActivity article = next(main, CommentListActivity.class);
        waitFor(() -> "认识焦虑".equals(text(article, R.id.txt_title)));
        // The body comes from a web page for article 21, while title and comments come from a
        // separate data request.
        assertTrue(loaded(article).endsWith("article/detail?articleId=21"));
        assertEquals("21", sent("article/dataDetail", "articleId"));
        waitRows(list(article), "讲得很实用");
    }

    @Test
    public void articleCommentIsPostedOnEnterAndCollectToggles() throws Exception {
        final CommentListActivity article = open(CommentListActivity.class, CommentListActivity.getIntent(AppContext.context(), 21));
        final AdapterView<?> list = list(article);
        waitFor(() -> "认识焦虑".equals(text(article, R.id.txt_title)));
        waitRows(list, "收藏了");

        enter(article, R.id.edit_comment, "谢谢分享");
        waitToast("评论成功");
        assertEquals("谢谢分享", sent("article/tweetAdd", "content"));
        assertEquals("21", sent("article/tweetAdd", "articleId"));
        assertEquals("", text(article, R.id.edit_comment));
        // After success the field is emptied and the new comment is listed above the older one.
        assertTrue(rows(list).indexOf("谢谢分享") < rows(list).indexOf("讲得很实用"));

        // Each click sends a collect request and flips the check box, with a different toast for
        // each direction.
        click(article, R.id.btnCollect);
        waitToast("收藏成功");
        assertTrue(checked(article, R.id.btnCollect));
        click(article, R.id.btnCollect);
        waitToast("取消收藏");
        assertFalse(checked(article, R.id.btnCollect));
        assertEquals("21", sent("article/collect", "articleId"));
    }

    @Test
    public void deletedArticleSaysSoAndAFailedCommentKeepsTheText() throws Exception {
        // A 404 answer for the detail makes the screen show its deleted-article message in the
        // error layout.
        serve("article/dataDetail", "{\"statusCode\":404,\"msg\":\"not found\"}");
        final CommentListActivity gone = open(CommentListActivity.class, CommentListActivity.getIntent(AppContext.context(), 99));
        waitFor(() -> texts(gone.findViewById(R.id.mErrorLayout)).contains("该文章已经被删除"));

        // A good detail is served so the screen opens, while the comment path answers 403.
        serve("article/dataDetail", "{\"statusCode\":200,\"data\":{\"id\":21,\"title\":\"认识焦虑\",\"tweetNum\":2,\"isCollect\":0}}");
        serve("article/tweetAdd", "{\"statusCode\":403,\"msg\":\"评论内容不能为空\"}");
        final CommentListActivity article = open(CommentListActivity.class, CommentListActivity.getIntent(AppContext.context(), 21));
        waitFor(() -> "认识焦虑".equals(text(article, R.id.txt_title)));
        // A single space is sent, not refused on the screen: the toast is the server's message,
        // and the field keeps the space.
        enter(article, R.id.edit_comment, " ");
        waitToast("评论内容不能为空");
        assertEquals(" ", text(article, R.id.edit_comment));
    }

    @Test
    public void materialArticlesAndRecoveryStoriesListAndOpenArticles() throws Exception {
        // With type 3 and the flag set, the screen asks the material article list; with type 1 it
        // asks article/list, sending the type as categoryId.
        ArticleActivity doc = open(ArticleActivity.class, ArticleActivity.getIntent(AppContext.context(), 3, true));
        waitRows(list(doc), "认识焦虑");
        assertEquals("3", sent("material/articleList", "type"));

        open(ArticleActivity.class, ArticleActivity.getIntent(AppContext.context(), 1, true));
        assertEquals("1", sent("article/list", "categoryId"));

        DocRecoverStoryActivity stories = open(DocRecoverStoryActivity.class, DocRecoverStoryActivity.getIntent(AppContext.context(), 2));
        AdapterView<?> list = list(stories);
        waitRows(list, "如何入睡");
        assertEquals("2", sent("material/storyList", "type"));
        clickRow(list, "如何入睡");
        // Tapping a story row starts a screen with that row's article id, 22.
        assertEquals(22, Shadows.shadowOf(stories).getNextStartedActivity().getIntExtra("articleId", 0));
    }

    @Test
    public void storiesScreenShowsStoryArticlesThenAudio() throws Exception {
        StoryActivity story = open(StoryActivity.class, new Intent(AppContext.context(), StoryActivity.class));
        settle();
        // The story screen first loads category 5 articles; its FM button switches to category 5
        // audio with type 1.
        assertEquals("5", sent("article/list", "categoryId"));
        click(story, R.id.btnFm);
        settle();
        assertEquals("5", sent("music/list", "categoryId"));
        assertEquals("1", sent("music/list", "type"));
    }

    // ---- 3. FM ----

    @Test
    public void fmTabListsAudioAndFmSearchSendsTheKeyword() throws Exception {
        MainActivity main = discovery();
        FMFragment fm = tab(main, R.id.btnFm, FMFragment.class);
        waitRows(list(fm.getView()), "海边清晨");
        // The FM tab asks music/list with type 1, while the music tab below asks it with type 0.
        assertTrue(sentWith("music/list", "type", "1"));

        FmSearchActivity search = open(FmSearchActivity.class, FmSearchActivity.getIntent(AppContext.context(), "睡"));
        waitRows(list(search), "雨夜");
        assertEquals("睡", sent("music/list", "keyword"));
        assertEquals("1", sent("music/list", "type"));
    }

    @Test
    public void fmItemShowsItsPageAndCommentsTakesACommentAndCollects() throws Exception {
        final FMCommentListActivity fm = open(FMCommentListActivity.class, FMCommentListActivity.getIntent(AppContext.context(), 35));
        AdapterView<?> list = list(fm);
        waitFor(() -> "晚安电台".equals(text(fm, R.id.txt_title)));
        settle();
        // settle lets the delayed web load run before its URL is read.
        assertTrue(loaded(fm).endsWith("fm/detail?fmId=35"));
        waitRows(list, "讲得很实用");

        enter(fm, R.id.edit_comment, "谢谢分享");
        waitToast("评论成功");
        assertEquals("35", sent("fm/tweetAdd", "fmId"));
        assertTrue(rows(list).contains("谢谢分享"));

        click(fm, R.id.btnCollect);
        waitToast("收藏成功");
        assertEquals("35", sent("fm/collect", "fmId"));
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
        // A video session (isVideo set) shows the video player and hides the audio controls in
        // centerLayout.
        assertEquals("参加 30", text(detail, R.id.txt_attentionNum));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.custom_videoplayer_standard).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.centerLayout).getVisibility());
        assertTrue(loaded(detail).endsWith("live/contentDetail?liveId=11"));
        AdapterView<?> comments = list(detail);
        waitRows(comments, "讲得很实用");

        click(detail, R.id.btnLikes);
        // A like is sent at once with the session id, with no toast to wait for.
        assertEquals("11", sent("live/star", "liveId"));
        click(detail, R.id.btnCollect);
        waitToast("收藏成功");
        enter(detail, R.id.edit_comment, "谢谢分享");
        waitToast("评论成功");
        assertEquals("11", sent("live/tweetAdd", "liveId"));
        assertTrue(rows(comments).contains("谢谢分享"));
    }

    @Test
    public void audioSessionWithoutStreamAndHeraldSayNotStartedAndFailedDetailShows() throws Exception {
        // An audio session that is not a herald and has an empty playUrl shows the audio controls,
        // but refuses play with a toast and sends no attend request.
        serve("live/detail", "{\"statusCode\":200,\"data\":{\"id\":14,\"title\":\"夜谈\",\"isVideo\":0,\"isHerald\":0,\"playUrl\":\"\"}}");
        final LiveDetailActivity audio = open(LiveDetailActivity.class, LiveDetailActivity.getIntent(AppContext.context(), 14));
        waitFor(() -> "夜谈".equals(text(audio, R.id.txt_title)));
        assertEquals(View.VISIBLE, audio.findViewById(R.id.centerLayout).getVisibility());
        click(audio, R.id.btnPlay);
        assertEquals("直播未开始", lastToast());
        assertNull(server.last("live/attend"));

        // With a playUrl, play sends attend and swaps in the pause button; pause swaps the play
        // button back.
        serve("live/detail", "{\"statusCode\":200,\"data\":{\"id\":16,\"title\":\"晨间冥想\",\"isVideo\":0,\"isHerald\":0,\"playUrl\":\"http://127.0.0.1:9/m.mp3\"}}");
        final LiveDetailActivity playing = open(LiveDetailActivity.class, LiveDetailActivity.getIntent(AppContext.context(), 16));
        waitFor(() -> "晨间冥想".equals(text(playing, R.id.txt_title)));
        click(playing, R.id.btnPlay);
        assertEquals("16", sent("live/attend", "liveId"));
        assertEquals(View.VISIBLE, playing.findViewById(R.id.btnPause).getVisibility());
        click(playing, R.id.btnPause);
        assertEquals(View.VISIBLE, playing.findViewById(R.id.btnPlay).getVisibility());

        // A herald (isHerald 1) shows the preview layout and hides the video player even though it
        // is a video.
        serve("live/detail", "{\"statusCode\":200,\"data\":{\"id\":13,\"title\":\"情绪管理\",\"isVideo\":1,\"isHerald\":1,\"playUrl\":\"\"}}");
        final LiveDetailActivity herald = open(LiveDetailActivity.class, LiveDetailActivity.getIntent(AppContext.context(), 13));
        waitFor(() -> "情绪管理".equals(text(herald, R.id.txt_title)));
        assertEquals(View.VISIBLE, herald.findViewById(R.id.preLiveLayout).getVisibility());
        assertEquals(View.GONE, herald.findViewById(R.id.custom_videoplayer_standard).getVisibility());

        // A failed detail shows the server's message in the error layout.
        serve("live/detail", "{\"statusCode\":500,\"msg\":\"直播已下线\"}");
        final LiveDetailActivity gone = open(LiveDetailActivity.class, LiveDetailActivity.getIntent(AppContext.context(), 15));
        waitFor(() -> texts(gone.findViewById(R.id.error_layout)).contains("直播已下线"));
    }

    @Test
    public void liveSearchListsSessionsForTheKeyword() throws Exception {
        LiveSearchActivity search = open(LiveSearchActivity.class, LiveSearchActivity.getIntent(AppContext.context(), "焦虑"));
        AdapterView<?> list = list(search);
        waitRows(list, "好好睡觉");
        assertEquals("焦虑", sent("live/searchList", "keyword"));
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
        // Pressing play sends the track's id, and the row then shows 11 in its text.
        row.findViewById(R.id.btnPlay).performClick();
        assertEquals("31", sent("music/play", "musicId"));
        waitRows(list, "11");

        // The row is built again so its text reflects the count after the like.
        rowView(list, "海边清晨").findViewById(R.id.txt_likes).performClick();
        assertEquals("31", sent("music/love", "musicId"));
        waitFor(() -> texts(rowView(list, "海边清晨")).contains("5"));

        // a track without a stream is refused
        rowView(list, "雨夜").findViewById(R.id.btnPlay).performClick();
        assertEquals("音频不存在", lastToast());
    }

    @Test
    public void musicSearchSendsTheKeywordAndShowsAFailure() throws Exception {
        MusicSearchActivity search = open(MusicSearchActivity.class, MusicSearchActivity.getIntent(AppContext.context(), "海"));
        waitRows(list(search), "海边清晨");
        assertEquals("海", sent("music/list", "keyword"));

        serve("music/list", "{\"statusCode\":500,\"msg\":\"音乐服务维护中\"}");
        // On failure, the server's message appears among the list's rows, which rows reads
        // including the footer.
        waitRows(list(open(MusicSearchActivity.class, MusicSearchActivity.getIntent(AppContext.context(), "海"))), "音乐服务维护中");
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
        // The detail is asked by bookId 71; the author and comment count use their own labels.
        assertEquals("71", sent("book/detail", "bookId"));
        assertEquals("作者：伯恩斯", text(book, R.id.txt_author));
        assertEquals("评论（2）", text(book, R.id.txt_commentNum));
        waitRows(list(book), "讲得很实用");

        click(book, R.id.txt_desc);
        BookComDescActivity desc = next(book, BookComDescActivity.class);
        assertEquals("简介", text(desc, R.id.txt_label));
        assertEquals("认知疗法的经典读本", text(desc, R.id.txt_desc));

        // The first tap marks the book and raises the count to 16; a second tap is refused with a
        // toast and no change.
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
        AdapterView<?> comments = list(book);
        waitRows(comments, "收藏了");
        click(book, R.id.btnEdit);
        // The for-result request is peeked before next consumes it, so its intent can be handed
        // back to the detail screen later.
        Intent request = Shadows.shadowOf(book).peekNextStartedActivityForResult().intent;
        ReadingCommentActivity rate = next(book, ReadingCommentActivity.class);
        assertEquals("伯恩斯新情绪疗法", text(rate, R.id.txt_title));

        click(rate, R.id.btn_confirm);
        assertEquals("请打个评分吧", lastToast());
        ((ViewGroup) rate.findViewById(R.id.ratingbar)).getChildAt(3).performClick();
        assertEquals("8.0分", text(rate, R.id.txt_score));
        click(rate, R.id.btn_confirm);
        // A score alone is still refused: a toast asks for text and no evaluate request is sent.
        assertEquals("写点评论吧...", lastToast());
        assertNull(server.last("book/evaluate"));

        type(rate, R.id.edit_comment, "谢谢分享");
        click(rate, R.id.btn_confirm);
        waitFor(rate::isFinishing);
        assertEquals("8.0", sent("book/evaluate", "score"));
        assertEquals("谢谢分享", sent("book/evaluate", "content"));
        // A saved rating finishes with result code 10000. Handing that result back raises the
        // comment count from 2 to 3 and lists the new comment first.
        assertEquals(10000, Shadows.shadowOf(rate).getResultCode());

        Shadows.shadowOf(book).receiveResult(request, 10000, Shadows.shadowOf(rate).getResultIntent());
        assertEquals("评论（3）", text(book, R.id.txt_commentNum));
        assertTrue(rows(comments).indexOf("谢谢分享") < rows(comments).indexOf("收藏了"));
    }

    @Test
    public void materialBooksAndBookSearchUseTheirLists() throws Exception {
        BookActivity doc = open(BookActivity.class, BookActivity.getIntent(AppContext.context(), 4, true));
        AdapterView<?> list = list(doc);
        waitRows(list, "当下的力量");
        assertEquals("4", sent("material/bookList", "type"));
        clickRow(list, "当下的力量");
        // Tapping a material book starts a screen with that book's id, 72.
        assertEquals(72, Shadows.shadowOf(doc).getNextStartedActivity().getIntExtra("bookId", 0));

        ReadingSearchActivity search = open(ReadingSearchActivity.class, ReadingSearchActivity.getIntent(AppContext.context(), "情绪"));
        waitRows(list(search), "伯恩斯新情绪疗法");
        assertEquals("情绪", sent("book/list", "keyword"));

        serve("book/detail", "{\"statusCode\":500,\"msg\":\"书籍已下架\"}");
        final ReadingDetailActivity gone = open(ReadingDetailActivity.class, ReadingDetailActivity.getIntent(AppContext.context(), 99));
        // A failed book detail shows the server's message in the error layout.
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
        // The video starts as collected, so the click later clears the check box.
        assertTrue(checked(video, R.id.btnCollect));
        settle();
        assertTrue(loaded(video).endsWith("video/detail?videoId=41"));
        AdapterView<?> comments = list(video);
        waitRows(comments, "讲得很实用");

        enter(video, R.id.edit_comment, "谢谢分享");
        waitToast("评论成功");
        assertEquals("41", sent("video/tweetAdd", "videoId"));
        assertTrue(rows(comments).contains("谢谢分享"));
        click(video, R.id.btnCollect);
        waitFor(() -> !checked(video, R.id.btnCollect));
        assertEquals("41", sent("video/collect", "videoId"));
    }

    @Test
    public void materialVideosAndVideoSearchPageOnTheServersCursorUntilAShortPage() throws Exception {
        VideoActivity doc = open(VideoActivity.class, VideoActivity.getIntent(AppContext.context(), 3, true));
        AdapterView<?> list = list(doc);
        waitRows(list, "正念行走");
        assertEquals("3", sent("material/videoList", "type"));
        clickRow(list, "正念行走");
        next(doc, VideoCommentListActivity.class);

        // The first page has nextId 42 and two items, which fills the pageSize of 2.
        serve("video/list", "{\"statusCode\":200,\"nextId\":42,\"pageSize\":2,\"list\":[{\"id\":41,\"title\":\"呼吸放松练习\"},{\"id\":42,\"title\":\"正念行走\"}]}");
        XListView results = (XListView) list(open(VideoSearchActivity.class, VideoSearchActivity.getIntent(AppContext.context(), "呼吸")));
        waitRows(results, "正念行走");
        assertEquals("呼吸", sent("video/list", "keyword"));
        // The second page has nextId 0 and one item, fewer than pageSize. After it loads, the list
        // shows its all-loaded footer and the load request carries nextId 42 from the first
        // answer.
        serve("video/list", "{\"statusCode\":200,\"nextId\":0,\"pageSize\":2,\"list\":[{\"id\":43,\"title\":\"身体扫描\"}]}");
        results.startLoadMore();
        waitRows(results, "已经全部加载");
        assertEquals("42", sent("video/list", "nextId"));
        assertTrue(rows(results).contains("呼吸放松练习") && rows(results).contains("身体扫描"));
        // Counts video/list requests before one more load-more. An equal count afterwards shows
        // that a finished list sends no further request.
        long asked = server.requests().stream().filter(r -> r.path.equals("video/list")).count();
        results.startLoadMore();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asked, server.requests().stream().filter(r -> r.path.equals("video/list")).count());

        // A null answer makes the search fail with the network-error toast.
        serve("video/list", null);
        open(VideoSearchActivity.class, VideoSearchActivity.getIntent(AppContext.context(), "呼吸"));
        waitToast("网络异常，请检查网络");
    }

    // ---- 8. research page ----

    @Test
    public void researchPageLoadsTheTypesPage() {
        ForeignerResearchActivity research = open(ForeignerResearchActivity.class, ForeignerResearchActivity.getIntent(AppContext.context(), 2));
        assertEquals("国外研究", text(research, R.id.txt_title));
        // Type 2 is passed as the type parameter of the research page URL; the back button
        // finishes the screen.
        assertTrue(loaded(research).endsWith("material/researchDetail?type=2"));
        click(research, R.id.imgBtnBack);
        assertTrue(research.isFinishing());
    }
}
