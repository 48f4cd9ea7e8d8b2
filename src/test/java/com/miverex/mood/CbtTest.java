/*
 * Drives the CBT, course, points, mood, self-test and medication screens end to end against the
 * StubServer. Each test opens a screen through MainActivity or directly with its intent, waits for
 * the background loads to show text, and then acts through clicks, typing, dialog buttons and
 * result intents. It then checks what reached the server with server.last(path) (null meaning no
 * request), which toast appeared, and which screen or broadcast followed. Picker screens are built
 * by hand from the captured request intent, and their result is fed back with receiveResult.
 * Expected texts, ids and counts come from the served JSON, unless a test overrides a path with
 * serve().
 */
package com.miverex.mood;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.view.MotionEvent;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.gson.Gson;
import com.miverex.mood.bean.Dynamic;
import com.miverex.mood.bean.MoodTypes;
import com.miverex.mood.bean.TestExam;
import com.miverex.mood.bean.TestResult;
import com.miverex.mood.dailymodules.ModelPublishActivity;
import com.miverex.mood.dynamic.DynamicPublishActivity;
import com.miverex.mood.medicine.MedicineRecordsActivity;
import com.miverex.mood.home.kscore.KscoreActivity;
import com.miverex.mood.home.soul.SoulMainActivity;
import com.miverex.mood.home.sport.ComMoodActivity;
import com.miverex.mood.home.sport.SportTagActivity;
import com.miverex.mood.home.sport.SportsMainActivity;
import com.miverex.mood.home.sport.TweetTopicTagActivity;
import com.miverex.mood.home.test.ExamTestResultListActivity;
import com.miverex.mood.home.test.SelfExamTestStatisActivity;
import com.miverex.mood.home.test.TestGridActivity;
import com.miverex.mood.record.EmotionSelectActivity;
import com.miverex.mood.utils.StringUtils;

import com.miverex.mood.bean.Course;
import com.miverex.mood.dynamic.AudioCommentPublishActivity;
import com.miverex.mood.home.audiocourse.AudioCourseMainNewActivity;
import com.miverex.mood.home.audiocourse.AudioPlayActivity;
import com.miverex.mood.home.cbt.CBTFinishActivity;
import com.miverex.mood.home.mindfulness.TrainCampPayIntroActivity;
import com.miverex.mood.home.cbt.CBTHelpBySelfActivity;
import com.miverex.mood.home.cbt.NewCBTActivity;
import com.miverex.mood.home.cbt.ThinkingTabEditActivity;
import com.miverex.mood.home.mindfulness.MindfulnessPlayFinishResultActivity;
import com.miverex.mood.home.sport.ComPublishActivity;
import com.miverex.mood.record.MoodRecordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CbtTest extends AppTestBase {
    /**
     * setup() takes the activity through create, start, resume and visible, so its views exist and
     * any load started on resume is already running.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }


    /**
     * Covers only the activity's window; dialogs have their own windows and are read through
     * ShadowAlertDialog instead.
     */
    private static String shown(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /**
     * Scans every broadcast the application has sent in this test, so it proves that a broadcast
     * was sent, not that any receiver handled it.
     */
    private static boolean broadcast(String action) {
        for (Intent intent : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the training screen directly and returns only after the thought table shows a known
     * entry, so callers can index into thinkingLayout straight away.
     */
    private static CBTHelpBySelfActivity fullTraining() throws Exception {
        CBTHelpBySelfActivity training = open(CBTHelpBySelfActivity.class, null);
        waitFor(() -> shown(training).contains("大家都讨厌我"));
        return training;
    }

    /**
     * Tests treat child i of this layout as the i-th thought pair shown.
     */
    private static ViewGroup thoughts(Activity activity) {
        return (ViewGroup) activity.findViewById(R.id.thinkingLayout);
    }

    @Test
    public void homeOpensCbtWithTheThinkingTableAndMyTrainings() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        click(main, R.id.btnCbt);
        NewCBTActivity cbt = next(main, NewCBTActivity.class);
        // The table and the trainings list depend on separate waits, because text from one load
        // does not imply that the other load has finished.
        click(cbt, R.id.btnAllTrain);
        CBTHelpBySelfActivity training = next(cbt, CBTHelpBySelfActivity.class);
        waitFor(() -> shown(training).contains("开始第4次训练"));
        waitFor(() -> shown(training).contains("有朋友关心我"));
        assertTrue(shown(training).contains("共6次打卡"));
        assertTrue(shown(training).contains("我什么都做不好"));
        // The visitor count shown equals the number of children in visitorLayout, which here is 2.
        assertEquals(2, ((ViewGroup) training.findViewById(R.id.visitorLayout)).getChildCount());

        // Switching to the trainings tab sends myTrainList; its parameters are checked only after
        // its text appears, so the request has certainly been recorded.
        click(training, R.id.trainLayout);
        waitFor(() -> shown(training).contains("今天纠正了一个想法"));
        Map<String, String> sent = server.last("v4_train/myTrainList");
        assertEquals("1", sent.get("isPrivate"));
        assertEquals("100", sent.get("pageSize"));
        // Looked up through the fragment tagged "train", so the search is limited to that tab's
        // views.
        ListView mine = (ListView) training.getSupportFragmentManager().findFragmentByTag("train")
                .getView().findViewById(R.id.listView);
        // Clicking position 1 starts MoodRecordActivity with that row's moodId and moodType as
        // extras.
        Shadows.shadowOf(mine).performItemClick(1);
        Intent record = Shadows.shadowOf(training).getNextStartedActivity();
        assertEquals(MoodRecordActivity.class.getName(), record.getComponent().getClassName());
        assertEquals(81, record.getIntExtra("moodId", 0));
        assertEquals(4, record.getIntExtra("moodType", 0));
    }

    @Test
    public void aNewThoughtPairNeedsBothThoughtsAndReloadsTheTable() throws Exception {
        CBTHelpBySelfActivity training = fullTraining();
        click(training, R.id.thinkTabEdit);
        ThinkingTabEditActivity edit = next(training, ThinkingTabEditActivity.class);
        // The first toast comes with both fields empty and the second once only edit_positive is
        // filled, so the positive field is validated before the negative one.
        click(edit, R.id.txt_right);
        assertEquals("请输入积极想法", lastToast());
        type(edit, R.id.edit_positive, "我已经尽力了");
        click(edit, R.id.txt_right);
        assertEquals("请输入消极想法", lastToast());
        // Failed validation stops before any request is sent.
        assertNull(server.last("v4_train/addPositiveNegative"));

        type(edit, R.id.edit_negative, "我又搞砸了");
        // Cleared so that the final wait sees the reload caused by this save, not the list request
        // from opening the table.
        server.requests().clear();
        click(edit, R.id.txt_right);
        // The editor finishes only after the save answers, so this also waits for the request.
        waitFor(edit::isFinishing);
        assertEquals("保存成功", lastToast());
        Map<String, String> sent = server.last("v4_train/addPositiveNegative");
        assertEquals("我已经尽力了", sent.get("positive"));
        assertEquals("我又搞砸了", sent.get("negative"));
        waitFor(() -> server.last("v4_train/positiveNegativeList") != null);
    }

    @Test
    public void aThoughtPairOpensForEditingAndIsSavedUnderItsId() throws Exception {
        CBTHelpBySelfActivity training = fullTraining();
        // Clicking an existing row opens the editor already filled with that pair's texts.
        thoughts(training).getChildAt(1).performClick();
        ThinkingTabEditActivity edit = next(training, ThinkingTabEditActivity.class);
        assertEquals("大家都讨厌我", ((TextView) edit.findViewById(R.id.edit_negative)).getText().toString());
        type(edit, R.id.edit_positive, "很多人在乎我");
        click(edit, R.id.txt_right);
        waitFor(edit::isFinishing);
        Map<String, String> sent = server.last("v4_train/modifyPositiveNegative");
        // The pair at row 1 is sent under its own pnId 2 with isBase 1, plus both texts, including
        // the negative one that was left unchanged.
        assertEquals("2", sent.get("pnId"));
        assertEquals("1", sent.get("isBase"));
        assertEquals("很多人在乎我", sent.get("positive"));
        assertEquals("大家都讨厌我", sent.get("negative"));
    }

    @Test
    public void aThoughtPairIsDeletedOnlyAfterConfirming() throws Exception {
        CBTHelpBySelfActivity training = fullTraining();
        thoughts(training).getChildAt(0).performLongClick();
        // The long press opens a confirmation dialog; the negative button closes it without
        // sending anything and leaves both rows in place.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNull(server.last("v4_train/deletePositiveNegative"));
        assertEquals(2, thoughts(training).getChildCount());

        thoughts(training).getChildAt(0).performLongClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits on the toast, because the delete answers on a background load after the click
        // returns.
        waitFor(() -> "删除成功".equals(lastToast()));
        // Row 0 is pnId 1 with isBase 0; on success, only that row is removed and the other pair
        // stays on screen.
        assertEquals("1", server.last("v4_train/deletePositiveNegative").get("pnId"));
        assertEquals("0", server.last("v4_train/deletePositiveNegative").get("isBase"));
        assertEquals(1, thoughts(training).getChildCount());
        assertTrue(shown(training).contains("大家都讨厌我"));
    }

    @Test
    public void aFailedDeleteKeepsThePairAndShowsWhy() throws Exception {
        // A statusCode of 500 with a msg makes the delete fail; the screen toasts msg and keeps
        // both rows.
        serve("v4_train/deletePositiveNegative", "{\"statusCode\":500,\"msg\":\"基础想法不能删除\"}");
        CBTHelpBySelfActivity training = fullTraining();
        thoughts(training).getChildAt(1).performLongClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "基础想法不能删除".equals(lastToast()));
        assertEquals(2, thoughts(training).getChildCount());
    }

    @Test
    public void finishingACbtTrainingRecordsItAndPublishesTheMoodToMyTrainings() throws Exception {
        // From the asserts: 5 is shown as the score on the result screen, the title is carried to
        // the publish screen, and 33 is sent as trainId with mood/add.
        CBTFinishActivity finish = open(CBTFinishActivity.class,
                CBTFinishActivity.getIntent(AppContext.context(), "认知重建", 5, 120, true, 33));
        // txt_trainCount is filled by the screen's load, which here shows 3.
        waitFor(() -> "3".equals(((TextView) finish.findViewById(R.id.txt_trainCount)).getText().toString()));
        waitFor(() -> server.last("v4_train/finishTrain") != null);
        // The finish record is sent with trainId -1 and type 2, while the 33 given to getIntent
        // appears only in the later mood/add.
        assertEquals("-1", server.last("v4_train/finishTrain").get("trainId"));
        assertEquals("2", server.last("v4_train/finishTrain").get("type"));

        ((RadioGroup) finish.findViewById(R.id.pageOneRadioGroup)).check(R.id.btnMood2);
        // Checking a mood option starts the result screen at once, with no separate confirm
        // button.
        MindfulnessPlayFinishResultActivity result = next(finish, MindfulnessPlayFinishResultActivity.class);
        assertEquals("5", ((TextView) result.findViewById(R.id.txt_currentTimeScore)).getText().toString());
        click(result, R.id.txt_record);
        ComPublishActivity publish = next(result, ComPublishActivity.class);
        assertEquals("认知重建", ((TextView) publish.findViewById(R.id.txt_title)).getText().toString());
        type(publish, R.id.edit_content, "想法没那么可怕");
        click(publish, R.id.btnPublish);
        waitFor(() -> "发布成功".equals(lastToast()));
        Map<String, String> sent = server.last("mood/add");
        // Picking btnMood2 is sent as score 2.
        assertEquals("2", sent.get("score"));
        assertEquals("4", sent.get("moodType"));
        assertEquals("33", sent.get("trainId"));
        assertEquals("认知重建", sent.get("videoTitle"));
        // The broadcast action is the MyTrainFragment class name as a string.
        assertTrue(broadcast("com.miverex.mood.home.cbt.MyTrainFragment"));
    }

    /**
     * The recordNum and charge in this detail reappear on screen as the 300 learning count and
     * ¥49.0.
     */
    private static final String AUDIO_COURSE = "{\"statusCode\":200,\"trainingCamp\":{\"id\":15,\"type\":4,"
            + "\"title\":\"焦虑自助课\",\"charge\":49.0,\"isAttend\":0,\"status\":1,\"tweetNum\":2,"
            + "\"recordNum\":300,\"isHasNeedPayCourse\":1}}";

    /**
     * Only the id is set; the player screen then requests each lesson's details by id through
     * courseDetail.
     */
    private static Course lesson(int id) {
        Course course = new Course();
        course.setId(id);
        return course;
    }

    @Test
    public void anAudioCourseShowsDetailCatalogueAndCommentsAndOpensOnlyFreeLessons() throws Exception {
        serve("trainingCamp/detail", AUDIO_COURSE);
        AudioCourseMainNewActivity course = open(AudioCourseMainNewActivity.class,
                AudioCourseMainNewActivity.getIntent(AppContext.context(), 15));
        waitFor(() -> shown(course).contains("300次学习"));
        assertTrue(shown(course).contains("¥49.0"));
        waitFor(() -> shown(course).contains("认识焦虑"));
        waitFor(() -> shown(course).contains("讲得很清楚"));
        assertEquals("15", server.last("trainingCamp/courseList").get("trainingCampId"));
        assertEquals("1", server.last("trainingCamp/tweetList").get("type"));

        // The try-listen button moves the ViewPager to page 1, the catalogue.
        click(course, R.id.btnTryListen);
        assertEquals(1, ((ViewPager) course.findViewById(R.id.vp)).getCurrentItem());
        RecyclerView lessons = (RecyclerView) course.findViewById(R.id.recyclerView);
        // Clicking the lesson at position 1 starts no activity, while position 0 opens the player.
        lessons.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertNull(Shadows.shadowOf(course).getNextStartedActivity());
        lessons.findViewHolderForAdapterPosition(0).itemView.performClick();
        AudioPlayActivity play = next(course, AudioPlayActivity.class);
        // The player receives the clicked lesson's id 151, the whole two-lesson list and the
        // course name as extras.
        assertEquals(151, play.getIntent().getIntExtra("courseId", 0));
        assertEquals(2, ((ArrayList<?>) play.getIntent().getSerializableExtra("courseList")).size());
        assertEquals("焦虑自助课", play.getIntent().getStringExtra("trainingCampName"));

        click(course, R.id.btnPay);
        next(course, TrainCampPayIntroActivity.class);
    }

    @Test
    public void aLessonPlaysToItsEndAndAsksForAComment() throws Exception {
        MindfulnessTest.freshPlayer();
        // Gives that URL a 600000 ms duration with no preparation delay; 600000 / 1000 = 600 s,
        // which shows as 10:00 on txt_totalTime.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://media.example/l1.mp3"),
                new ShadowMediaPlayer.MediaInfo(600000, 0));
        ArrayList<Course> lessons = new ArrayList<>();
        lessons.add(lesson(151));
        lessons.add(lesson(153));
        AudioPlayActivity play = open(AudioPlayActivity.class,
                AudioPlayActivity.getIntent(AppContext.context(), 151, lessons, "焦虑自助课"));
        TextView total = (TextView) play.findViewById(R.id.txt_totalTime);
        waitFor(() -> "10:00".equals(total.getText().toString()));
        assertTrue(shown(play).contains("认识焦虑"));
        // Opening the player records the lesson as finished and loads its comments with type 2 and
        // sourceId 151, whereas the course page used type 1.
        waitFor(() -> server.last("trainingCamp/finishRecord") != null);
        assertEquals("151", server.last("trainingCamp/finishRecord").get("courseId"));
        assertEquals("2", server.last("trainingCamp/tweetList").get("type"));
        assertEquals("151", server.last("trainingCamp/tweetList").get("sourceId"));

        // Moves the main looper's clock 11 minutes ahead, past the 10-minute length, so playback
        // ends and the comment screen is started.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        AudioCommentPublishActivity comment = next(play, AudioCommentPublishActivity.class);
        assertTrue(shown(comment).contains("焦虑自助课"));
        click(comment, R.id.txt_right);
        // An empty comment only toasts and sends no tweetAdd.
        assertEquals("请说点什么吧～", lastToast());
        assertNull(server.last("trainingCamp/tweetAdd"));
        type(comment, R.id.edit_content, "学到了很多");
        click(comment, R.id.txt_right);
        waitFor(comment::isFinishing);
        assertEquals("发布成功", lastToast());
        Map<String, String> sent = server.last("trainingCamp/tweetAdd");
        assertEquals("151", sent.get("courseId"));
        assertEquals("学到了很多", sent.get("content"));
        assertEquals("焦虑自助课", sent.get("postTitle"));
        // The published comment then appears in the player's own comment list.
        waitFor(() -> shown(play).contains("学到了很多"));

        // btnNext moves to the next lesson in the list given at open, so the detail requested is
        // the one for 153.
        click(play, R.id.btnNext);
        waitFor(() -> "153".equals(server.last("trainingCamp/courseDetail").get("courseId")));
    }

    @Test
    public void homeOpensPointsWithTodaysScoresTheLevelsAndTheChart() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        click(main, R.id.kscoreLayout);
        KscoreActivity points = next(main, KscoreActivity.class);
        waitFor(() -> shown(points).contains("120分"));
        String text = shown(points);
        // The page shows today's points together with their equivalent amount and the current
        // level.
        assertTrue(text.contains("（相当于节省医药费36元）"));
        assertTrue(text.contains("训练等级初心"));
        assertTrue(text.contains("12人已达到"));
        assertTrue(text.contains("15天"));
        assertEquals(2, ((ViewGroup) points.findViewById(R.id.kscoreLayout)).getChildCount());
        LineChart chart = (LineChart) points.findViewById(R.id.lineChart);
        waitFor(() -> chart.getLineData() != null);
        // The first data set is the day view; its entry at index 1 has value 4 at x index 2, so x
        // indexes are axis positions, not entry positions.
        LineDataSet day = (LineDataSet) chart.getLineData().getDataSets().get(0);
        assertEquals(2, day.getEntryCount());
        assertEquals(4f, day.getEntryForIndex(1).getVal(), 0f);
        assertEquals(2, day.getEntryForIndex(1).getXIndex());
        ((RadioGroup) points.findViewById(R.id.radioGroup)).check(R.id.btnWeek);
    }

    @Test
    public void pointsThatCannotBeHadShowTheServersMessage() throws Exception {
        // Here the failure message is shown in the screen's own text, not as a toast.
        serve("integral/detail", "{\"statusCode\":500,\"msg\":\"积分统计中\"}");
        KscoreActivity points = open(KscoreActivity.class, null);
        waitFor(() -> shown(points).contains("积分统计中"));
    }

    /**
     * Skips adapter items that are not Dynamic and returns the first Dynamic, or null, in which
     * case the caller's getContent throws.
     */
    private static Dynamic firstDynamic(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Dynamic) {
                return (Dynamic) list.getAdapter().getItem(i);
            }
        }
        return null;
    }

    private static void dragUp(Activity activity) {
        // A 60 px upward drag, from y 400 to y 340, dispatched straight to the activity with zero
        // timestamps.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 400, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 340, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 340, 0));
    }

    @Test
    public void aSoulMoodIsPickedPublishedAndJoinsTheSoulFeed() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        click(main, R.id.btnSoul);
        SoulMainActivity soul = next(main, SoulMainActivity.class);
        waitFor(() -> shown(soul).contains("共9次打卡"));
        assertEquals("今天读了一本好书", firstDynamic(soul).getContent());

        click(soul, R.id.todayCard);
        ComMoodActivity mood = next(soul, ComMoodActivity.class);
        // Formatted with the same pattern as the expected extra, so the check holds on whatever
        // day the test runs.
        String today = StringUtils.dateFormat(new Date(), "yyyy-MM-dd");
        assertEquals(today, mood.getIntent().getStringExtra("date"));
        dragUp(mood);
        // After one drag, the mood label shows the same value that is later sent as score 5.
        assertEquals("好", ((TextView) mood.findViewById(R.id.txt_mood)).getText().toString());
        click(mood, R.id.btnContinue);
        ComPublishActivity publish = next(mood, ComPublishActivity.class);
        type(publish, R.id.edit_content, "练完很放松");
        click(publish, R.id.btnPublish);
        waitFor(() -> "发布成功".equals(lastToast()));
        Map<String, String> sent = server.last("mood/add");
        assertEquals("5", sent.get("score"));
        assertEquals("1", sent.get("moodType"));
        assertEquals(today, sent.get("date"));
        // Publishing reloads the feed, whose first entry then becomes id 99.
        waitFor(() -> firstDynamic(soul).getId() == 99);
        assertTrue(mood.isFinishing());
    }

    @Test
    public void aSportMoodIsPublishedWithTheSportChosen() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        click(main, R.id.btnSport);
        SportsMainActivity sport = next(main, SportsMainActivity.class);
        waitFor(() -> shown(sport).contains("共7次打卡"));
        assertEquals("跑了五公里", firstDynamic(sport).getContent());
        click(sport, R.id.todayCard);
        ComMoodActivity mood = next(sport, ComMoodActivity.class);
        click(mood, R.id.btnContinue);
        ComPublishActivity publish = next(mood, ComPublishActivity.class);

        click(publish, R.id.txt_sportTag);
        // Keeps the request code, so receiveResult can route the picker's result to the publish
        // screen's onActivityResult.
        ShadowActivity.IntentForResult request = Shadows.shadowOf(publish).getNextStartedActivityForResult();
        // Robolectric only records the start, so the picker is built by hand from the recorded
        // intent.
        SportTagActivity tags = open(SportTagActivity.class, request.intent);
        ListView tagList = (ListView) tags.findViewById(R.id.listView);
        waitFor(() -> tagList.getAdapter().getCount() == 2);
        Shadows.shadowOf(tagList).performItemClick(1);
        assertTrue(tags.isFinishing());
        // The picker's result code and intent are handed back as if Android had returned them.
        Shadows.shadowOf(publish).receiveResult(request.intent, Shadows.shadowOf(tags).getResultCode(),
                Shadows.shadowOf(tags).getResultIntent());
        assertEquals("瑜伽", ((TextView) publish.findViewById(R.id.txt_sportTag)).getText().toString());

        type(publish, R.id.edit_content, "做了半小时瑜伽");
        click(publish, R.id.btnPublish);
        waitFor(() -> "发布成功".equals(lastToast()));
        // Row 1 of the tag list is tag id 2; it is shown by name and sent as sportTagId.
        assertEquals("2", server.last("mood/add").get("sportTagId"));
        assertEquals("2", server.last("mood/add").get("moodType"));
        assertTrue(broadcast("com.miverex.mood.home.sport.SportsFragement"));
    }

    @Test
    public void aQuickSaveKeepsTheMoodWithoutWords() throws Exception {
        ComMoodActivity mood = open(ComMoodActivity.class, ComMoodActivity.getIntent(AppContext.context(), "", 2, 0));
        // Quick save needs no typing or dragging: content is sent as an empty string, with score 4
        // and moodType 2.
        click(mood, R.id.btnQuickSave);
        waitFor(() -> "保存成功".equals(lastToast()));
        Map<String, String> sent = server.last("mood/add");
        assertEquals("", sent.get("content"));
        assertEquals("4", sent.get("score"));
        assertEquals("2", sent.get("moodType"));
    }

    @Test
    public void aPostTakesTheTopicPicked() throws Exception {
        DynamicPublishActivity post = open(DynamicPublishActivity.class,
                DynamicPublishActivity.getIntent(AppContext.context(), null, false));
        click(post, R.id.txt_topic);
        ShadowActivity.IntentForResult request = Shadows.shadowOf(post).getNextStartedActivityForResult();
        TweetTopicTagActivity topics = open(TweetTopicTagActivity.class, request.intent);
        ListView list = (ListView) topics.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 2);
        Shadows.shadowOf(list).performItemClick(1);
        Shadows.shadowOf(post).receiveResult(request.intent, Shadows.shadowOf(topics).getResultCode(),
                Shadows.shadowOf(topics).getResultIntent());
        // The picked topic's name is shown wrapped in #.
        assertEquals("#运动打卡#", ((TextView) post.findViewById(R.id.txt_topic)).getText().toString());
    }

    @Test
    public void aMoodRecordNeedsAnEmotionAndGoesToMyCbtTrainings() throws Exception {
        // An id of 0 opens a new record that is saved with mood/add and step 1, while id 81 in the
        // next test loads a saved one and uses mood/modify with step 2.
        MoodRecordActivity record = open(MoodRecordActivity.class,
                MoodRecordActivity.getIntent(AppContext.context(), 0, 5, 4));
        assertTrue(shown(record).contains("心情：好"));
        click(record, R.id.txt_right);
        assertEquals("请选择情绪", lastToast());
        // Without an emotion, saving only toasts and sends nothing.
        assertNull(server.last("mood/add"));

        click(record, R.id.btnSelectEmotion);
        ShadowActivity.IntentForResult request = Shadows.shadowOf(record).getNextStartedActivityForResult();
        assertEquals(EmotionSelectActivity.class.getName(), request.intent.getComponent().getClassName());
        ArrayList<MoodTypes> chosen = new ArrayList<>();
        chosen.add(new Gson().fromJson("{\"id\":3,\"name\":\"焦虑\",\"progress\":60}", MoodTypes.class));
        Intent data = new Intent();
        data.putParcelableArrayListExtra("tempMoodList", chosen);
        // Result code 10000 and the tempMoodList extra are what the record screen takes from
        // emotion selection, since the save then succeeds.
        Shadows.shadowOf(record).receiveResult(request.intent, 10000, data);
        type(record, R.id.edit_content, "考试前很紧张");
        click(record, R.id.txt_right);
        waitFor(() -> "保存成功".equals(lastToast()));
        Map<String, String> sent = server.last("mood/add");
        assertEquals("1", sent.get("step"));
        assertEquals("5", sent.get("score"));
        assertEquals("4", sent.get("moodType"));
        // moodFeelings is sent as a JSON string of the chosen emotions; the assertion message
        // shows its value on failure.
        assertTrue(sent.get("moodFeelings"), sent.get("moodFeelings").contains("\"id\":3"));
        assertTrue(broadcast("cbt_change_to_my_train_tab"));
        assertTrue(record.isFinishing());
    }

    @Test
    public void aSavedMoodOpensFilledInAndIsSavedUnderItsId() throws Exception {
        MoodRecordActivity record = open(MoodRecordActivity.class,
                MoodRecordActivity.getIntent(AppContext.context(), 81, 6, 4));
        TextView content = (TextView) record.findViewById(R.id.edit_content);
        // The saved record's content and wrong-thinking label fill in only after its load answers.
        waitFor(() -> "找到了替代的想法".equals(content.getText().toString()));
        assertEquals("灾难化", ((TextView) record.findViewById(R.id.txt_wrongThink)).getText().toString());
        click(record, R.id.txt_right);
        waitFor(() -> "保存成功".equals(lastToast()));
        assertEquals("81", server.last("mood/modify").get("tweetId"));
        assertEquals("2", server.last("mood/modify").get("step"));
    }

    @Test
    public void homeOpensSelfTestsAndTheirStatistics() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        click(main, R.id.btnTest);
        TestGridActivity grid = next(main, TestGridActivity.class);
        waitFor(() -> shown(grid).contains("抑郁自评"));
        // Clicking grid position 1 starts QuestionActivity with the exam whose id is 2.
        Shadows.shadowOf((GridView) grid.findViewById(R.id.gridView)).performItemClick(1);
        Intent question = Shadows.shadowOf(grid).getNextStartedActivity();
        assertEquals(QuestionActivity.class.getName(), question.getComponent().getClassName());
        assertEquals(2, ((TestExam) question.getSerializableExtra("testExam")).getId());

        click(grid, R.id.txt_right);
        SelfExamTestStatisActivity statis = next(grid, SelfExamTestStatisActivity.class);
        waitFor(() -> shown(statis).contains("焦虑自评：12分"));
        LineChart chart = (LineChart) statis.findViewById(R.id.lineChart);
        waitFor(() -> chart.getLineData() != null);
        // The chart has one set with 2 points and another with 1; the first point of the first set
        // is 17.
        assertEquals(2, ((LineDataSet) chart.getLineData().getDataSets().get(0)).getEntryCount());
        assertEquals(1, ((LineDataSet) chart.getLineData().getDataSets().get(1)).getEntryCount());
        assertEquals(17f, ((LineDataSet) chart.getLineData().getDataSets().get(0)).getEntryForIndex(0).getVal(), 0f);

        click(statis, R.id.resultLayout);
        Intent newest = Shadows.shadowOf(statis).getNextStartedActivity();
        assertEquals(TestResultActivity.class.getName(), newest.getComponent().getClassName());
        // Tapping the result area opens the newest result, examHistoryId 70.
        assertEquals(70, newest.getIntExtra("examHistoryId", 0));
    }

    @Test
    public void olderResultsLoadWhenTheListsEndIsTapped() throws Exception {
        StringBuilder page = new StringBuilder();
        for (int id = 100; id < 120; id++) {
            // Builds 20 results with ids 100 to 119, putting a comma before every one except the
            // first.
            page.append(id == 100 ? "" : ",").append("{\"id\":").append(id).append(",\"name\":\"焦虑自评\",\"score\":12}");
        }
        // The page's nextId of 100 is echoed in the next recordList request.
        serve("evaluation/recordList", "{\"statusCode\":200,\"nextId\":100,\"list\":[" + page + "]}");
        SelfExamTestStatisActivity statis = open(SelfExamTestStatisActivity.class, null);
        ListView list = (ListView) statis.findViewById(R.id.listView);
        // The list wraps its adapter in a HeaderViewListAdapter, so the wrapped adapter's count
        // covers results only.
        BaseAdapter results = (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        waitFor(() -> results.getCount() == 20);
        // The outer adapter's last row is the footer; clicking it loads the next page, and since
        // the same page is served again, the count goes from 20 to 40.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        waitFor(() -> results.getCount() == 40);
        assertEquals("100", server.last("evaluation/recordList").get("nextId"));
    }

    @Test
    public void aPastResultIsDeletedAfterConfirmingAndTheListIsLoadedAgain() throws Exception {
        SelfExamTestStatisActivity statis = open(SelfExamTestStatisActivity.class, null);
        ListView list = (ListView) statis.findViewById(R.id.listView);
        BaseAdapter results = (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        waitFor(() -> results.getCount() == 2);
        // Clicking btnDel on a newly made row view fires its listener; the negative button closes
        // the dialog and sends no delete.
        results.getView(0, null, list).findViewById(R.id.btnDel).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNull(server.last("exam/deleteExamHistory"));

        // Served before confirming, so the reload after the delete returns only result 71.
        serve("evaluation/recordList", "{\"statusCode\":200,\"nextId\":0,\"pageSize\":20,\"list\":[{\"id\":71,\"name\":\"抑郁自评\",\"score\":8,\"result\":\"正常\",\"examTime\":\"2024-04-20\"}]}");
        results.getView(0, null, list).findViewById(R.id.btnDel).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "删除成功".equals(lastToast()));
        assertEquals("70", server.last("exam/deleteExamHistory").get("examHistoryId"));
        // Waits for a second recordList request: the first came from opening the screen, the
        // second from the reload.
        waitFor(() -> server.requests().stream().filter(r -> r.path.endsWith("evaluation/recordList")).count() == 2);
        waitFor(() -> results.getCount() == 1);
        // One more idle after the count reaches 1 checks that no later callback changes it again.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.getCount());
        assertEquals(71, ((TestResult) results.getItem(0)).getId());
    }

    @Test
    public void thePastResultsListOpensAResultAndSaysWhenItCannotLoad() throws Exception {
        ExamTestResultListActivity past = open(ExamTestResultListActivity.class, null);
        waitFor(() -> shown(past).contains("焦虑自评：12分"));
        ListView list = (ListView) past.findViewById(R.id.listView);
        int row = 0;
        // Skips the leading rows that are not results; it would run off the end if the list held
        // no TestResult.
        while (!(list.getAdapter().getItem(row) instanceof TestResult)) {
            row++;
        }
        Shadows.shadowOf(list).performItemClick(row);
        Intent result = Shadows.shadowOf(past).getNextStartedActivity();
        assertEquals(TestResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(70, result.getIntExtra("examHistoryId", 0));

        // A second screen opened against a failing list toasts the msg and still has its list
        // view.
        serve("evaluation/recordList", "{\"statusCode\":500,\"msg\":\"记录暂不可用\"}");
        ExamTestResultListActivity again = open(ExamTestResultListActivity.class, null);
        waitFor(() -> "记录暂不可用".equals(lastToast()));
        assertTrue(again.findViewById(R.id.listView) != null);
    }

    @Test
    public void aMedicationMoodIsWrittenOnThePublishScreen() throws Exception {
        ComMoodActivity mood = open(ComMoodActivity.class, ComMoodActivity.getIntent(AppContext.context(), "", 5, 0));
        dragUp(mood);
        click(mood, R.id.btnContinue);
        ModelPublishActivity publish = next(mood, ModelPublishActivity.class);
        // From ComMoodActivity, continuing leads to ModelPublishActivity here rather than
        // ComPublishActivity.
        assertEquals("服药记录", ((TextView) publish.findViewById(R.id.txt_title)).getText().toString());
        click(publish, R.id.txt_right);
        assertEquals("请说点什么吧～", lastToast());
        // An empty publish only toasts and sends no tweetAdd.
        assertNull(server.last("medication/tweetAdd"));
        type(publish, R.id.edit_title, "晚饭后");
        type(publish, R.id.edit_content, "今天按时吃药了");
        click(publish, R.id.txt_right);
        waitFor(() -> "发布成功".equals(lastToast()));
        Map<String, String> sent = server.last("medication/tweetAdd");
        assertEquals("5", sent.get("score"));
        assertEquals("晚饭后", sent.get("title"));
        assertEquals("今天按时吃药了", sent.get("content"));
        // After publishing, the screen starts MedicineRecordsActivity and the mood screen
        // finishes.
        assertEquals(MedicineRecordsActivity.class.getName(),
                Shadows.shadowOf(publish).getNextStartedActivity().getComponent().getClassName());
        assertTrue(mood.isFinishing());
    }
}
