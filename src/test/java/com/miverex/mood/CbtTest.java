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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CbtTest extends AppTestBase {

    private static String shown(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static boolean broadcast(String action) {
        for (Intent intent : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    private static CBTHelpBySelfActivity fullTraining() throws Exception {
        CBTHelpBySelfActivity training = Robolectric.buildActivity(CBTHelpBySelfActivity.class).setup().get();
        waitFor(() -> shown(training).contains("大家都讨厌我"));
        return training;
    }

    private static ViewGroup thoughts(Activity activity) {
        return (ViewGroup) activity.findViewById(R.id.thinkingLayout);
    }

    @Test
    public void homeOpensCbtWithTheThinkingTableAndMyTrainings() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.btnCbt);
        NewCBTActivity cbt = next(main, NewCBTActivity.class);
        click(cbt, R.id.btnAllTrain);
        CBTHelpBySelfActivity training = next(cbt, CBTHelpBySelfActivity.class);
        waitFor(() -> shown(training).contains("开始第4次训练"));
        waitFor(() -> shown(training).contains("有朋友关心我"));
        assertTrue(shown(training).contains("共6次打卡"));
        assertTrue(shown(training).contains("我什么都做不好"));
        assertEquals(2, ((ViewGroup) training.findViewById(R.id.visitorLayout)).getChildCount());

        click(training, R.id.trainLayout);
        waitFor(() -> shown(training).contains("今天纠正了一个想法"));
        Map<String, String> sent = server.last("v4_train/myTrainList");
        assertEquals("1", sent.get("isPrivate"));
        assertEquals("100", sent.get("pageSize"));
        ListView mine = (ListView) training.getSupportFragmentManager().findFragmentByTag("train")
                .getView().findViewById(R.id.listView);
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
        click(edit, R.id.txt_right);
        assertEquals("请输入积极想法", lastToast());
        type(edit, R.id.edit_positive, "我已经尽力了");
        click(edit, R.id.txt_right);
        assertEquals("请输入消极想法", lastToast());
        assertNull(server.last("v4_train/addPositiveNegative"));

        type(edit, R.id.edit_negative, "我又搞砸了");
        server.requests().clear();
        click(edit, R.id.txt_right);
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
        thoughts(training).getChildAt(1).performClick();
        ThinkingTabEditActivity edit = next(training, ThinkingTabEditActivity.class);
        assertEquals("大家都讨厌我", ((TextView) edit.findViewById(R.id.edit_negative)).getText().toString());
        type(edit, R.id.edit_positive, "很多人在乎我");
        click(edit, R.id.txt_right);
        waitFor(edit::isFinishing);
        Map<String, String> sent = server.last("v4_train/modifyPositiveNegative");
        assertEquals("2", sent.get("pnId"));
        assertEquals("1", sent.get("isBase"));
        assertEquals("很多人在乎我", sent.get("positive"));
        assertEquals("大家都讨厌我", sent.get("negative"));
    }

    @Test
    public void aThoughtPairIsDeletedOnlyAfterConfirming() throws Exception {
        CBTHelpBySelfActivity training = fullTraining();
        thoughts(training).getChildAt(0).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNull(server.last("v4_train/deletePositiveNegative"));
        assertEquals(2, thoughts(training).getChildCount());

        thoughts(training).getChildAt(0).performLongClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "删除成功".equals(lastToast()));
        assertEquals("1", server.last("v4_train/deletePositiveNegative").get("pnId"));
        assertEquals("0", server.last("v4_train/deletePositiveNegative").get("isBase"));
        assertEquals(1, thoughts(training).getChildCount());
        assertTrue(shown(training).contains("大家都讨厌我"));
    }

    @Test
    public void aFailedDeleteKeepsThePairAndShowsWhy() throws Exception {
        serve("v4_train/deletePositiveNegative", "{\"statusCode\":500,\"msg\":\"基础想法不能删除\"}");
        CBTHelpBySelfActivity training = fullTraining();
        thoughts(training).getChildAt(1).performLongClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "基础想法不能删除".equals(lastToast()));
        assertEquals(2, thoughts(training).getChildCount());
    }

    @Test
    public void finishingACbtTrainingRecordsItAndPublishesTheMoodToMyTrainings() throws Exception {
        CBTFinishActivity finish = Robolectric.buildActivity(CBTFinishActivity.class,
                CBTFinishActivity.getIntent(AppContext.context(), "认知重建", 5, 120, true, 33)).setup().get();
        waitFor(() -> "3".equals(((TextView) finish.findViewById(R.id.txt_trainCount)).getText().toString()));
        waitFor(() -> server.last("v4_train/finishTrain") != null);
        assertEquals("-1", server.last("v4_train/finishTrain").get("trainId"));
        assertEquals("2", server.last("v4_train/finishTrain").get("type"));

        ((RadioGroup) finish.findViewById(R.id.pageOneRadioGroup)).check(R.id.btnMood2);
        MindfulnessPlayFinishResultActivity result = next(finish, MindfulnessPlayFinishResultActivity.class);
        assertEquals("5", ((TextView) result.findViewById(R.id.txt_currentTimeScore)).getText().toString());
        click(result, R.id.txt_record);
        ComPublishActivity publish = next(result, ComPublishActivity.class);
        assertEquals("认知重建", ((TextView) publish.findViewById(R.id.txt_title)).getText().toString());
        type(publish, R.id.edit_content, "想法没那么可怕");
        click(publish, R.id.btnPublish);
        waitFor(() -> "发布成功".equals(lastToast()));
        Map<String, String> sent = server.last("mood/add");
        assertEquals("2", sent.get("score"));
        assertEquals("4", sent.get("moodType"));
        assertEquals("33", sent.get("trainId"));
        assertEquals("认知重建", sent.get("videoTitle"));
        assertTrue(broadcast("com.miverex.mood.home.cbt.MyTrainFragment"));
    }

    private static final String AUDIO_COURSE = "{\"statusCode\":200,\"trainingCamp\":{\"id\":15,\"type\":4,"
            + "\"title\":\"焦虑自助课\",\"charge\":49.0,\"isAttend\":0,\"status\":1,\"tweetNum\":2,"
            + "\"recordNum\":300,\"isHasNeedPayCourse\":1}}";

    private static Course lesson(int id) {
        Course course = new Course();
        course.setId(id);
        return course;
    }

    @Test
    public void anAudioCourseShowsDetailCatalogueAndCommentsAndOpensOnlyFreeLessons() throws Exception {
        serve("trainingCamp/detail", AUDIO_COURSE);
        AudioCourseMainNewActivity course = Robolectric.buildActivity(AudioCourseMainNewActivity.class,
                AudioCourseMainNewActivity.getIntent(AppContext.context(), 15)).setup().get();
        waitFor(() -> shown(course).contains("300次学习"));
        assertTrue(shown(course).contains("¥49.0"));
        waitFor(() -> shown(course).contains("认识焦虑"));
        waitFor(() -> shown(course).contains("讲得很清楚"));
        assertEquals("15", server.last("trainingCamp/courseList").get("trainingCampId"));
        assertEquals("1", server.last("trainingCamp/tweetList").get("type"));

        click(course, R.id.btnTryListen);
        assertEquals(1, ((ViewPager) course.findViewById(R.id.vp)).getCurrentItem());
        RecyclerView lessons = (RecyclerView) course.findViewById(R.id.recyclerView);
        lessons.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertNull(Shadows.shadowOf(course).getNextStartedActivity());
        lessons.findViewHolderForAdapterPosition(0).itemView.performClick();
        AudioPlayActivity play = next(course, AudioPlayActivity.class);
        assertEquals(151, play.getIntent().getIntExtra("courseId", 0));
        assertEquals(2, ((ArrayList<?>) play.getIntent().getSerializableExtra("courseList")).size());
        assertEquals("焦虑自助课", play.getIntent().getStringExtra("trainingCampName"));

        click(course, R.id.btnPay);
        next(course, TrainCampPayIntroActivity.class);
    }

    @Test
    public void aLessonPlaysToItsEndAndAsksForAComment() throws Exception {
        MindfulnessTest.freshPlayer();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://media.example/l1.mp3"),
                new ShadowMediaPlayer.MediaInfo(600000, 0));
        ArrayList<Course> lessons = new ArrayList<>();
        lessons.add(lesson(151));
        lessons.add(lesson(153));
        AudioPlayActivity play = Robolectric.buildActivity(AudioPlayActivity.class,
                AudioPlayActivity.getIntent(AppContext.context(), 151, lessons, "焦虑自助课")).setup().get();
        TextView total = (TextView) play.findViewById(R.id.txt_totalTime);
        waitFor(() -> "10:00".equals(total.getText().toString()));
        assertTrue(shown(play).contains("认识焦虑"));
        waitFor(() -> server.last("trainingCamp/finishRecord") != null);
        assertEquals("151", server.last("trainingCamp/finishRecord").get("courseId"));
        assertEquals("2", server.last("trainingCamp/tweetList").get("type"));
        assertEquals("151", server.last("trainingCamp/tweetList").get("sourceId"));

        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        AudioCommentPublishActivity comment = next(play, AudioCommentPublishActivity.class);
        assertTrue(shown(comment).contains("焦虑自助课"));
        click(comment, R.id.txt_right);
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
        waitFor(() -> shown(play).contains("学到了很多"));

        click(play, R.id.btnNext);
        waitFor(() -> "153".equals(server.last("trainingCamp/courseDetail").get("courseId")));
    }
}
