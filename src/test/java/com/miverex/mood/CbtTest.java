package com.miverex.mood;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.miverex.mood.home.cbt.CBTFinishActivity;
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
}
