/*
 * Robolectric tests that drive the home tab of MainActivity and the screens reached from it: daily
 * modules, must-reads, training plans, special trainings, exercises, audio, knowledge and action
 * lists, health methods, banners and invites. Each test sets canned responses with serve, builds
 * activities, and uses waitFor to let asynchronous loads land. It then checks three things: shown
 * text, the intents queued on the shadow activity, and the parameters the server recorded for a
 * path through server.last. Static helpers lay out adapter views at a fixed size so rows exist,
 * click rows, and search view trees. The main and home fields are filled by openHome, so tests
 * that read them call it first.
 */
package com.miverex.mood;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.miverex.mood.bean.DailyModules;
import com.miverex.mood.bean.VideoEg;
import com.miverex.mood.dailymodules.BreathActivity;
import com.miverex.mood.download.DownloadService;
import com.miverex.mood.home.*;
import com.miverex.mood.home.audiocourse.AudioCourseMainNewActivity;
import com.miverex.mood.home.cbt.CBTFinishActivity;
import com.miverex.mood.home.cbt.CBTActivity;
import com.miverex.mood.home.cbt.NewCBTActivity;
import com.miverex.mood.home.mindfulness.TrainCampDetailActivity;
import com.miverex.mood.practise.PractiseActivity;
import com.miverex.mood.utils.FolderUtils;
import com.miverex.xlistview.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class HomeTest extends AppTestBase {

    /**
     * Activity built by openHome; started() reads its queue, so it is only usable after openHome.
     */
    private MainActivity main;
    /**
     * Root view of the HomeFragment inside main; it stays null until openHome finds that fragment.
     */
    private View home;

    /**
     * Stores a token before building MainActivity, and setup() runs it through create, start and
     * resume. The loop then takes the view of a HomeFragment in the fragment manager; if there
     * were several, the last one wins. The assertion fails the test when no HomeFragment is
     * attached.
     */
    private void openHome() throws Exception {
        prefs().saveToken("t");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                home = f.getView();
            }
        }
        assertTrue(home != null);
    }

    /**
     * getNextStartedActivity removes the intent it returns from the shadow's queue, so successive
     * calls walk through started screens in order and return null once none remain.
     */
    private Intent started() {
        return Shadows.shadowOf(main).getNextStartedActivity();
    }

    /**
     * Reads the window's decor view, so the title bar text is included along with the content.
     */
    static String shown(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The row (or cell) at position of a list or grid, laid out as the screen shows it. */
    static View item(AdapterView<?> list, int position) {
        // Without a measure and layout pass an AdapterView has no child views, and getChildAt
        // would return null. Children are indexed from the first visible row, hence the
        // subtraction. For example, with first visible position 0, position 2 maps to child 2. A
        // position outside the laid-out range yields null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** All text of a list or grid, laid out tall enough to show every row. */
    static String rows(View list) {
        // Called only for its layout side effect; the returned row is ignored.
        item((AdapterView<?>) list, 0);
        return texts(list);
    }

    static void clickItem(AdapterView<?> list, int position) {
        View row = item(list, position);
        // Passes the real row view and the adapter's id, so the item click listener gets the same
        // arguments as it would from a tap.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    @Test
    public void homeShowsWhatTheServerGivesAndEachEntryOpensItsScreen() throws Exception {
        openHome();
        // The snapshot below is taken only after both waits pass, and every expected string must
        // be present in that single snapshot.
        waitFor(() -> texts(home).contains("情绪知识"));
        waitFor(() -> texts(home).contains("3\n"));
        String shown = texts(home);
        for (String s : new String[]{"呼吸训练", "微笑", "社会支持", "情绪知识", "40人使用", "睡眠",
                "21天正念", "读书会", "舍曲林", "阿普唑仑", "5次打卡", "已训练8天  获奖励6元", "1024"}) {
            assertTrue(s, shown.contains(s));
        }
        // The consulter id is read back from preferences, showing that loading home stores it as
        // well as displaying it.
        assertEquals(43, prefs().getQuestioningExpertConsulterId());

        // a daily module opens its tool and tells the server it was read
        ((ViewGroup) home.findViewById(R.id.toolsLayout)).getChildAt(0).performClick();
        // The first tool opens BreathActivity with the module as a parcelable extra. The read
        // report is sent asynchronously, hence the wait before checking its dailyModuleId.
        BreathActivity breath = next(main, BreathActivity.class);
        assertEquals(11, ((DailyModules) breath.getIntent().getParcelableExtra("dailyModule")).getId());
        waitFor(() -> server.last("dailyModule/read") != null);
        assertEquals("11", server.last("dailyModule/read").get("dailyModuleId"));

        // a must-read opens its special training
        clickItem((AdapterView<?>) home.findViewById(R.id.readGridView), 1);
        SpecialTrainActivity special = next(main, SpecialTrainActivity.class);
        assertTrue(shown(special).contains("睡眠"));

        // a training camp opens its detail
        ((ViewGroup) home.findViewById(R.id.trainLinearLayout)).getChildAt(1).performClick();
        Intent camp = started();
        assertEquals(TrainCampDetailActivity.class.getName(), camp.getComponent().getClassName());

        // Each started() call takes one intent off the queue, so these two checks see the two
        // clicks in order.
        home.findViewById(R.id.dailyModules).performClick();
        assertEquals(DailyModulesActivity.class.getName(), started().getComponent().getClassName());
        home.findViewById(R.id.mustReadings).performClick();
        assertEquals(MustReadingsActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void customisedDailyModulesGoToTheServerInPickOrderAndRefreshHome() throws Exception {
        openHome();
        waitFor(() -> texts(home).contains("呼吸训练"));
        home.findViewById(R.id.dailyModules).performClick();
        DailyModulesActivity modules = next(main, DailyModulesActivity.class);
        AdapterView<?> grid = modules.findViewById(R.id.gridView);
        waitFor(() -> grid.getCount() == 3);
        // untick breathing, tick relaxing: smiling stays first
        item(grid, 0).findViewById(R.id.circleLayout).performClick();
        item(grid, 2).findViewById(R.id.circleLayout).performClick();
        // After cell 0 is unticked, cell 1 is still the first pick, so the newly ticked cell 2
        // shows 2. The ids are then sent in that pick order, which gives 12,14.
        assertEquals("2", ((TextView) item(grid, 2).findViewById(R.id.iconCircleRight)).getText().toString());
        click(modules, R.id.btnFinish);
        waitFor(modules::isFinishing);
        assertEquals("12,14", server.last("dailyModule/custom").get("dailyModuleIds"));
        assertEquals("定制成功", lastToast());
        // Home reloads its tools after the custom call; the old tool disappears and the newly
        // picked one appears.
        waitFor(() -> !texts(home.findViewById(R.id.toolsLayout)).contains("呼吸训练"));
        assertTrue(texts(home.findViewById(R.id.toolsLayout)).contains("放松"));
    }

    @Test
    public void pickedMustReadsGoToTheServerAndRefreshHome() throws Exception {
        openHome();
        waitFor(() -> texts(home).contains("情绪知识"));
        home.findViewById(R.id.mustReadings).performClick();
        MustReadingsActivity reads = next(main, MustReadingsActivity.class);
        AdapterView<?> grid = reads.findViewById(R.id.gridView);
        waitFor(() -> grid.getCount() == 3);
        // Each cell is clicked once. Cell 0 ends with its mark hidden, so only the other two ids,
        // 22,23, are submitted and home's grid shrinks to two entries.
        clickItem(grid, 0);
        clickItem(grid, 1);
        clickItem(grid, 2);
        assertEquals(View.INVISIBLE, item(grid, 0).findViewById(R.id.imgCircleRight).getVisibility());
        click(reads, R.id.btnSubmit);
        waitFor(reads::isFinishing);
        assertEquals("22,23", server.last("mustReading/custom").get("mustReadingCatIds"));
        View grid2 = home.findViewById(R.id.readGridView);
        waitFor(() -> ((AdapterView<?>) grid2).getCount() == 2);
        assertEquals("人际关系", ((TextView) item((AdapterView<?>) grid2, 1).findViewById(R.id.txt_title)).getText().toString());
    }

    @Test
    public void homeLoadFailureShowsErrorAndTapRetries() throws Exception {
        // A null body makes home show its network error text inside error_layout.
        serve("exam/index", null);
        openHome();
        View error = home.findViewById(R.id.error_layout);
        waitFor(() -> texts(error).contains("网络异常"));
        // The body is swapped before the tap, so the retry gets a status 500 reply and shows the
        // empty text instead of any modules.
        serve("exam/index", "{\"statusCode\":500,\"msg\":\"服务器忙\"}");
        error.performClick();
        // Counting exam/index requests proves that tapping the error layout sends a second load.
        waitFor(() -> server.requests().stream().filter(r -> r.path.equals("exam/index")).count() == 2);
        waitFor(() -> texts(error).contains("暂无数据"));
        assertFalse(texts(home).contains("呼吸训练"));

        // a refused choice of must-reads is said and the screen stays for another try
        serve("mustReading/custom", "{\"statusCode\":500,\"msg\":\"至少选一项\"}");
        // Built on its own, so submitting sends whatever is selected. The server's msg is shown as
        // the toast, and the screen must not finish.
        MustReadingsActivity reads = Robolectric.buildActivity(MustReadingsActivity.class).setup().get();
        click(reads, R.id.btnSubmit);
        waitFor(() -> "至少选一项".equals(lastToast()));
        assertFalse(reads.isFinishing());
    }

    @Test
    public void homeAnsweredWithAWrongPasswordGoesToLogin() throws Exception {
        // A status 400 reply to the home load finishes MainActivity and starts the login screen.
        serve("exam/index", "{\"statusCode\":400,\"msg\":\"密码错误\"}");
        openHome();
        waitFor(main::isFinishing);
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
    }

    // ---- training plans ----

    /** For fragments that no screen the app opens holds (see the report): a bare host. */
    /** The plans tab of the main screen. */
    private static FragmentActivity plansTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((android.widget.RadioGroup) main.findViewById(R.id.radioGroup)).check(R.id.tabPlan);
        main.getSupportFragmentManager().executePendingTransactions();
        return main;
    }

    private static AdapterView<?> planList(FragmentActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof PlanFragment) {
                // Returns the list from the first PlanFragment found; a host without one fails
                // with an AssertionError instead of a null pointer.
                return f.getView().findViewById(R.id.listView);
            }
        }
        throw new AssertionError("no plans tab");
    }

    static View withText(View root, String text) {
        // Matches the whole text exactly, so a label that only contains the text is not found.
        return find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    static View first(View root, Class<?> type) {
        return find(root, type::isInstance);
    }

    /**
     * Depth-first pre-order search: the root is tested before its children, the first match wins,
     * and null means nothing matched. For a view that is not a ViewGroup the loop condition fails
     * at once, so leaves end the recursion.
     */
    static View find(View root, Predicate<View> test) {
        if (test.test(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private PlanDetailActivity openCourse() throws Exception {
        FragmentActivity host = plansTab();
        AdapterView<?> plans = planList(host);
        // Walks the path a user takes: plan row 1 opens its weeks with planId 1. Tapping week 2 is
        // refused with a toast while week 1 is unfinished; week 1 then opens the course. The
        // method returns once the course's comment list has loaded.
        waitFor(() -> rows(plans).contains("初级计划"));
        clickItem(plans, 1);
        PlanListActivity weeks = next(host, PlanListActivity.class);
        assertEquals(1, weeks.getIntent().getIntExtra("planId", 0));
        AdapterView<?> rows = weeks.findViewById(R.id.listView);
        waitFor(() -> rows.getCount() == 2);
        assertTrue(rows(rows).contains("第2周"));
        withText(item(rows, 1), "自动思维").performClick();
        assertEquals("请先完成上一周的任务", lastToast());
        withText(item(rows, 0), "认识焦虑").performClick();
        PlanDetailActivity detail = next(weeks, PlanDetailActivity.class);
        waitFor(() -> rows(detail.findViewById(R.id.listView)).contains("坚持打卡"));
        return detail;
    }

    @Test
    public void aPlansWeeksGoWhenAReloadBringsNone() throws Exception {
        PlanListActivity weeks = Robolectric.buildActivity(PlanListActivity.class,
                new Intent().putExtra("planId", 1)).setup().get();
        AdapterView<?> rows = weeks.findViewById(R.id.listView);
        waitFor(() -> rows.getCount() == 2);
        // A reply with no list, sent in answer to the refresh broadcast, must clear the two rows
        // loaded earlier.
        serve("plan/detail", "{\"statusCode\":200,\"unFinishTimeIndex\":1}");
        weeks.sendBroadcast(new Intent("plan_list_refresh"));
        waitFor(() -> rows.getCount() == 0);
    }

    @Test
    public void aJoinedPlanOpensItsWeeksAndACourseWithExamplesVisitorsCommentsAndCheckIn() throws Exception {
        PlanDetailActivity detail = openCourse();
        waitFor(() -> "2人打卡".equals(((TextView) detail.findViewById(R.id.txt_userNum)).getText().toString()));
        assertEquals("认识焦虑", ((TextView) detail.findViewById(R.id.txt_title)).getText().toString());
        assertTrue(shown(detail).contains("焦虑是一种常见的情绪"));
        // Two visitor avatars and two examples come from the canned course data.
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.userLayout)).getChildCount());
        AdapterView<?> examples = detail.findViewById(R.id.horizontalListView);
        assertEquals(2, examples.getAdapter().getCount());
        assertTrue(rows(detail.findViewById(R.id.listView)).contains("今天感觉好多了"));

        // an example opens the audio item
        clickItem(examples, 1);
        VoiceDetailActivity voice = next(detail, VoiceDetailActivity.class);
        assertTrue(shown(voice).contains("示例二"));

        // check-in opens the exercise page of this course
        click(detail, R.id.btnExercise);
        ExerciseActivity exercise = next(detail, ExerciseActivity.class);
        assertEquals(101, exercise.getIntent().getIntExtra("trainId", 0));
        assertEquals(1, exercise.getIntent().getIntExtra("planId", 0));
        assertEquals(View.VISIBLE, exercise.findViewById(R.id.btnInfo).getVisibility());

        // a comment is sent and shown first
        click(detail, R.id.btnPublish);
        // An empty comment is rejected locally: a toast is shown and no train/comment request is
        // made.
        assertEquals("请输入评论内容", lastToast());
        assertNull(server.last("train/comment"));
        type(detail, R.id.edit_comment, "学到了");
        click(detail, R.id.btnPublish);
        waitFor(() -> "评论成功".equals(lastToast()));
        assertEquals("学到了", server.last("train/comment").get("content"));
        assertEquals("101", server.last("train/comment").get("trainId"));
        String comments = rows(detail.findViewById(R.id.listView));
        // The new comment must come before the older one in the list text, which shows it is
        // inserted at the top.
        assertTrue(comments.contains("学到了") && comments.indexOf("学到了") < comments.indexOf("今天感觉好多了"));
    }

    @Test
    public void aCoursesVideoDownloadsThroughTheDownloadService() throws Exception {
        // The video URL points at the test server, which answers with fixed bytes, so the written
        // file can be compared byte for byte.
        String video = server.url() + "media/v101.mp4";
        serve("media/v101.mp4", "VIDEO-BYTES");
        serve("train/detail", "{\"statusCode\":200,\"train\":{\"id\":101,\"title\":\"认识焦虑\",\"video\":\"" + video + "\"}}");
        PlanDetailActivity detail = Robolectric.buildActivity(PlanDetailActivity.class,
                PlanDetailActivity.getIntent(AppContext.context(), 1, 101)).setup().get();
        waitFor(() -> detail.findViewById(R.id.btnDownload).getVisibility() == View.VISIBLE);
        click(detail, R.id.btnDownload);
        Intent intent = Shadows.shadowOf(detail).getNextStartedService();
        assertEquals(DownloadService.class.getName(), intent.getComponent().getClassName());
        assertEquals(video, intent.getStringExtra("url"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.downloadLayout).getVisibility());
        // The started service is only recorded by the shadow. It is created and given a start
        // command by hand, and the file then appears at the path FolderUtils derives from the URL.
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
        File file = FolderUtils.existDownLoadFile(detail, video);
        waitFor(file::exists);
        assertEquals("VIDEO-BYTES", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // The progress layout, shown once the download starts, must hide again when the file is
        // complete.
        waitFor(() -> detail.findViewById(R.id.downloadLayout).getVisibility() == View.GONE);
    }

    @Test
    public void aFullPageOfPlansAsksForTheNextFromTheServersCursor() throws Exception {
        // A page of exactly 20 plans, with the server's cursor nextId set to 20.
        StringBuilder plans = new StringBuilder("{\"statusCode\":200,\"nextId\":20,\"list\":[");
        for (int i = 1; i <= 20; i++) {
            plans.append(i > 1 ? "," : "").append("{\"id\":").append(i).append(",\"title\":\"计划").append(i).append("\",\"image\":\"\"}");
        }
        serve("plan/list", plans.append("]}").toString());
        XListView list = (XListView) planList(plansTab());
        // More than 20 means all 20 rows have arrived, counting any extra views the list adds to
        // its adapter.
        waitFor(() -> list.getAdapter().getCount() > 20);
        // The first load sends cursor 0; loading more must send back the server's 20.
        assertEquals("0", server.last("plan/list").get("nextId"));
        list.startLoadMore();
        waitFor(() -> "20".equals(server.last("plan/list").get("nextId")));
    }

    @Test
    public void joiningAPlanNeedsTheLevelBeforeAndSendsTheTarget() throws Exception {
        FragmentActivity host = plansTab();
        AdapterView<?> plans = planList(host);
        waitFor(() -> rows(plans).contains("入门计划"));
        // not joined: no weeks to see
        clickItem(plans, 2);
        assertEquals("参加之后才能查看内容", lastToast());
        assertNull(Shadows.shadowOf(host).getNextStartedActivity());
        // level 2 waits for level 1
        withText(item(plans, 2), "参加").performClick();
        assertEquals("请先完成初级计划", lastToast());
        // level 1: the target goes with the join
        withText(item(plans, 3), "参加").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        ((TextView) first(root, EditText.class)).setText("每天练习");
        withText(root, "确定").performClick();
        waitFor(() -> server.last("plan/join") != null);
        assertEquals("3", server.last("plan/join").get("planId"));
        assertEquals("每天练习", server.last("plan/join").get("target"));
        waitFor(() -> withText(item(plans, 3), "已参加") != null);
        // one more participant; the plan keeps its length
        assertTrue(rows(plans), rows(plans).contains("9人已参加") && rows(plans).contains("2周"));
    }

    @Test
    public void aLearningNoteAfterSubmittingIsPublishedToTheCourse() throws Exception {
        // The course screen is built first so it is already open when the note is published, and
        // its list can show the new note.
        PlanDetailActivity detail = Robolectric.buildActivity(PlanDetailActivity.class,
                PlanDetailActivity.getIntent(AppContext.context(), 1, 101)).setup().get();
        waitFor(() -> rows(detail.findViewById(R.id.listView)).contains("坚持打卡"));
        Intent intent = new Intent(AppContext.context(), SubmitSuccessActivity.class).putExtra("trainId", 101);
        SubmitSuccessActivity success = Robolectric.buildActivity(SubmitSuccessActivity.class, intent).setup().get();
        click(success, R.id.btn_publish);
        // Publishing with empty content shows the prompt as a toast instead of sending anything.
        assertEquals("说说你的学习心得和感受", lastToast());
        type(success, R.id.edit_content, "很有收获");
        click(success, R.id.btn_publish);
        waitFor(success::isFinishing);
        assertEquals("发布成功", lastToast());
        assertEquals("101", server.last("train/addTweet").get("trainId"));
        assertEquals("很有收获", server.last("train/addTweet").get("content"));
        waitFor(() -> rows(detail.findViewById(R.id.listView)).contains("很有收获"));
    }

    // ---- special training, exercises, audio ----

    @Test
    public void specialTrainingsListTheirTopicsAndEachTopicOpensItsPage() throws Exception {
        openHome();
        waitFor(() -> ((AdapterView<?>) home.findViewById(R.id.readGridView)).getCount() == 2);
        clickItem((AdapterView<?>) home.findViewById(R.id.readGridView), 0);
        SpecialTrainActivity special = next(main, SpecialTrainActivity.class);
        AdapterView<?> topics = special.findViewById(R.id.expandListView);
        // The topic list loads for category 5, which comes from the first must-read on home.
        waitFor(() -> rows(topics).contains("  2、睡前放松"));
        assertEquals("5", server.last("trainTopic/list").get("categoryId"));
        // a group with children only holds them; a child opens its page
        withText(topics, "睡眠卫生").performClick();
        assertNull(Shadows.shadowOf(special).getNextStartedActivity());
        withText(topics, "  1、规律作息").performClick();
        WebCommonActivity page = next(special, WebCommonActivity.class);
        // A child topic loads its page URL in the web view and reports topic 43 as read.
        assertEquals("http://127.0.0.1:9/t43.html", Shadows.shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        waitFor(() -> server.last("trainTopic/read") != null);
        assertEquals("43", server.last("trainTopic/read").get("id"));

        // the guide's depression guideline
        home.findViewById(R.id.btnGuide).performClick();
        DefinitiveGuideActivity guide = next(main, DefinitiveGuideActivity.class);
        click(guide, R.id.btn_depressed);
        V4SpecialTrainActivity v4 = next(guide, V4SpecialTrainActivity.class);
        AdapterView<?> v4topics = v4.findViewById(R.id.expandListView);
        waitFor(() -> rows(v4topics).contains("  2、筛查量表"));
        assertTrue(shown(v4).contains("中国抑郁障碍防治指南"));
        withText(v4topics, "治疗原则").performClick();
        assertEquals("http://127.0.0.1:9/t54.html", next(v4, WebCommonActivity.class).getIntent().getStringExtra("url"));
    }

    @Test
    public void aSubmittedExerciseEarnsPointsAndOpensTheFinishScreen() throws Exception {
        // The reply adds points and sets hasAddEnercyCurrency to 1; that is what makes the course
        // show the reward popup at the end.
        serve("integral/add", "{\"statusCode\":200,\"integral\":2,\"totalIntegral\":40,\"hasAddEnercyCurrency\":1}");
        PlanDetailActivity detail = Robolectric.buildActivity(PlanDetailActivity.class,
                PlanDetailActivity.getIntent(AppContext.context(), 1, 101)).setup().get();
        waitFor(() -> "认识焦虑".equals(((TextView) detail.findViewById(R.id.txt_title)).getText().toString()));
        click(detail, R.id.btnExercise);
        ExerciseActivity exercise = next(detail, ExerciseActivity.class);
        WebView web = exercise.findViewById(R.id.webView);
        String url = Shadows.shadowOf(web).getLastLoadedUrl();
        // The exercise page URL carries planId and trainId, and ends with isTrainTool=0 for a
        // course exercise.
        assertTrue(url, url.startsWith(server.url() + "train/exercise?") && url.contains("planId=1&trainId=101&") && url.endsWith("isTrainTool=0"));

        // the reference template
        click(exercise, R.id.btnInfo);
        ExerciseModuleActivity module = next(exercise, ExerciseModuleActivity.class);
        assertTrue(shown(module).contains("参考模版"));
        assertTrue(Shadows.shadowOf((WebView) module.findViewById(R.id.webView)).getLastLoadedUrl().contains("train/exerciseModel?"));

        // the page submits its answer
        Shadows.shadowOf(web).getWebViewClient().onPageStarted(web, server.url() + "train/subAnswer", null);
        waitFor(exercise::isFinishing);
        assertEquals("2", server.last("integral/add").get("type"));
        Intent finish = Shadows.shadowOf(exercise).getNextStartedActivity();
        assertEquals(CBTFinishActivity.class.getName(), finish.getComponent().getClassName());
        // coins earned: the course shows the reward popup
        PopupWindow popup = Shadows.shadowOf(detail.getApplication()).getLatestPopupWindow();
        assertTrue(popup instanceof ComPopUpwindow && popup.isShowing());
    }

    @Test
    public void aDailyToolExerciseOnlyClosesOnSubmitting() throws Exception {
        // With these arguments the exercise hides its template button. Submitting finishes it at
        // once, with no finish screen and no points request.
        ExerciseActivity exercise = Robolectric.buildActivity(ExerciseActivity.class,
                ExerciseActivity.getIntent(AppContext.context(), 0, 9, 0, 1, true, 8, "")).setup().get();
        assertEquals(View.GONE, exercise.findViewById(R.id.btnInfo).getVisibility());
        WebView web = exercise.findViewById(R.id.webView);
        Shadows.shadowOf(web).getWebViewClient().onPageStarted(web, server.url() + "train/subAnswer", null);
        assertTrue(exercise.isFinishing());
        assertNull(Shadows.shadowOf(exercise).getNextStartedActivity());
        assertNull(server.last("integral/add"));
    }

    @Test
    public void anAudioExamplePlaysAndPauses() throws Exception {
        String link = "http://127.0.0.1:9/a2.mp3";
        // MediaInfo gives the link a 60000 ms duration and no preparation delay, so the shadow
        // player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(link), new ShadowMediaPlayer.MediaInfo(60000, 0));
        VideoEg audio = new VideoEg();
        audio.setDescs("示例二");
        audio.setLink(link);
        Intent intent = new Intent(AppContext.context(), VoiceDetailActivity.class)
                .putExtra("title", "认识焦虑").putExtra("audio", audio);
        VoiceDetailActivity voice = Robolectric.buildActivity(VoiceDetailActivity.class, intent).setup().get();
        assertTrue(shown(voice).contains("认识焦虑"));
        ImageView play = voice.findViewById(R.id.btnPlayUrl);
        play.performClick();
        waitFor(() -> Shadows.shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.icon_pause);
        // Pending main-thread work is run before the second click, so playback has started before
        // the click pauses it.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        play.performClick();
        assertEquals(R.drawable.icon_player, Shadows.shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    // ---- knowledge, actions, all health methods ----

    @Test
    public void basicTrainingAndActionsListTheirCoursesAndOpenThem() throws Exception {
        openHome();
        home.findViewById(R.id.btnCbt).performClick();
        NewCBTActivity cbt = next(main, NewCBTActivity.class);
        click(cbt, R.id.btnBasicTrain);
        KnowledgeActivity knowledge = next(cbt, KnowledgeActivity.class);
        AdapterView<?> list = knowledge.findViewById(R.id.knowledgeListView);
        waitFor(() -> rows(list).contains("认识抑郁"));
        String shown = shown(knowledge);
        assertTrue(shown.contains("知识改变想法") && shown.contains("已完成3次训练") && shown.contains("200人已参加"));
        clickItem(list, 0);
        // Row 0 of basic training opens course 101, and action row 1 opens course 105.
        assertEquals(101, next(knowledge, PlanDetailActivity.class).getIntent().getIntExtra("trainId", 0));

        click(cbt, R.id.btnActionBasic);
        ActionActivity action = next(cbt, ActionActivity.class);
        AdapterView<?> actions = action.findViewById(R.id.actionListView);
        waitFor(() -> rows(actions).contains("行为激活"));
        assertTrue(shown(action).contains("改变行为"));
        clickItem(actions, 1);
        assertEquals(105, next(action, PlanDetailActivity.class).getIntent().getIntExtra("trainId", 0));

        // the same lists in the screens that hold them as fragments: CBTActivity's basic knowledge
        // sub-tab, and PractiseActivity's single plan page
        CBTActivity cbtTabs = Robolectric.buildActivity(CBTActivity.class).setup().get();
        click(cbtTabs, R.id.btnBasic);
        AdapterView<?> list2 = cbtTabs.findViewById(R.id.knowledgeListView);
        waitFor(() -> rows(list2).contains("认识抑郁"));
        clickItem(list2, 1);
        assertEquals(104, next(cbtTabs, PlanDetailActivity.class).getIntent().getIntExtra("trainId", 0));
        PractiseActivity practise = Robolectric.buildActivity(PractiseActivity.class).setup().get();
        waitFor(() -> practise.getSupportFragmentManager().findFragmentById(R.id.singPlanFragment) != null);
        click(practise, R.id.btn_action);
        // Runs the transaction started by btn_action before the fragment's list is looked up.
        practise.getSupportFragmentManager().executePendingTransactions();
        AdapterView<?> actions2 = practise.getSupportFragmentManager().findFragmentById(R.id.singPlanFragment)
                .getView().findViewById(R.id.actionListView);
        waitFor(() -> rows(actions2).contains("行为激活"));
        clickItem(actions2, 0);
        assertEquals(102, next(practise, PlanDetailActivity.class).getIntent().getIntExtra("trainId", 0));
    }

    @Test
    public void allHealthMethodsListCampsReadingPartiesAndAudioCourses() throws Exception {
        openHome();
        home.findViewById(R.id.btnAll).performClick();
        AllKeepHealthMethodActivity all = next(main, AllKeepHealthMethodActivity.class);
        // The participant text is the last part to load, so waiting for it means the lists below
        // are filled.
        waitFor(() -> shown(all).contains("（已有45人参加)"));
        String shown = shown(all);
        assertTrue(shown.contains("睡眠训练营") && shown.contains("读书会·情绪") && shown.contains("焦虑音频课"));
        clickItem((AdapterView<?>) all.findViewById(R.id.readBookListView), 0);
        Intent camp = Shadows.shadowOf(all).getNextStartedActivity();
        assertEquals(TrainCampDetailActivity.class.getName(), camp.getComponent().getClassName());
        // A reading party opens the camp detail screen with its title. An audio course opens the
        // course screen with camp id 35.
        assertEquals("读书会", camp.getStringExtra("title"));
        clickItem((AdapterView<?>) all.findViewById(R.id.videoListView), 0);
        Intent course = Shadows.shadowOf(all).getNextStartedActivity();
        assertEquals(AudioCourseMainNewActivity.class.getName(), course.getComponent().getClassName());
        assertEquals(35, course.getIntExtra("trainingCampId", 0));
    }

    // ---- invite, web page ----

    @Test
    public void aBannerOpensItsWebPageAndInvitingSharesThroughTheStandIn() throws Exception {
        openHome();
        waitFor(() -> texts(home).contains("情绪知识"));
        SliderLayout slider = home.findViewById(R.id.slider);
        // The slider has no size until measured, and its pages have no views to click until it is
        // laid out at 480 by 200.
        slider.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        slider.layout(0, 0, 480, 200);
        // the front page of the banner slider
        ((View) first(slider, ImageView.class).getParent()).performClick();
        Intent web = started();
        assertTrue(web != null);
        // whichever banner page was in front: the article opens in the web page, the camp in its screen
        if (web.getComponent().getClassName().equals(WebCommonActivity.class.getName())) {
            assertTrue(web.getStringExtra("url").endsWith("banner/detail?id=1"));
            WebCommonActivity page = Robolectric.buildActivity(WebCommonActivity.class, web).setup().get();
            assertEquals(View.VISIBLE, page.findViewById(R.id.txt_share).getVisibility());
            assertTrue(Shadows.shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("banner/detail?id=1"));
        } else {
            assertEquals(31, web.getIntExtra("trainingCampId", 0));
        }

        home.findViewById(R.id.shareImg).performClick();
        InviteActivity invite = next(main, InviteActivity.class);
        // Opening the invite screen writes test.jpg into the cache directory. Sharing through
        // WeChat must leave the screen open.
        assertTrue(new File(invite.getCacheDir(), "test.jpg").length() > 0);
        click(invite, R.id.shareWechat);
        assertFalse(invite.isFinishing());
    }
}
