/*
 * Robolectric tests for mood recording, the record-and-pour screen with its history chart,
 * listener pages, medicine documents and reminders, and lifecycle edge cases. Screens are opened
 * from MainActivity or built directly, against AppTestBase's stub server. Screens that return a
 * value are started for a result: the test peeks the request intent before the child is built and
 * later hands the child's result back with answer. Fragments holding lists are found by type and
 * visibility through fragment. Seek bars are moved by calling their change listener in the order a
 * user's touch would.
 */
package com.miverex.mood;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.miverex.mood.bean.Dynamic;
import com.miverex.mood.dynamic.DynamicDetailActivity;
import com.miverex.mood.home.consult.CounselorPayConfirmActivity;
import com.miverex.mood.bean.Clock;
import com.miverex.mood.medicine.ClockActivity;
import com.miverex.mood.medicine.MedicineDocActivity;
import com.miverex.mood.medicine.MedicineRecordsActivity;
import com.miverex.mood.medicine.TimePickerActivity;
import com.miverex.mood.other.SettingActivity;
import com.miverex.mood.record.EmotionAdjustActivity;
import com.miverex.mood.record.RecordHistoryActivity;
import com.miverex.mood.record.RecordHistoryFragment;
import com.miverex.mood.record.V5RecordAndPourActivity;
import com.miverex.mood.record.pour.PourDetailActivity;
import com.miverex.mood.record.pour.PourFragment;
import com.miverex.mood.record.EmotionSelectActivity;
import com.miverex.mood.record.MoodActivity;
import com.miverex.mood.record.MoodRecordActivity;
import com.miverex.mood.record.RecordFragment;
import com.miverex.mood.record.WrongThinkTypeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * No login is set up in these tests; they rely only on the base class's stub server and helpers.
 */
public class RecordTest extends AppTestBase {



    /**
     * Counts every recorded request whose path ends with the given suffix. A test can then see
     * that a list was fetched again after a save, not only that it was fetched at some point.
     */
    private static int requestsTo(String path) {
        int n = 0;
        for (stubserver.StubServer.Request r : server.requests()) {
            if (r.path.endsWith(path)) {
                n++;
            }
        }
        return n;
    }

    /**
     * The unchecked cast is guarded by isInstance in the loop.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Only visible fragments count, so a hidden fragment of the same type is skipped.
            // Finding none fails the test.
            if (type.isInstance(f) && f.isVisible()) {
                return (T) f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Hands the result the screen finished with back to the one that asked for it. */
    private static void answer(Activity from, Intent request, Activity screen) {
        // The request intent is the one peeked before the child screen was built, which lets
        // Robolectric match it to the pending request code.
        Shadows.shadowOf(from).receiveResult(request, Shadows.shadowOf(screen).getResultCode(), Shadows.shadowOf(screen).getResultIntent());
        // Idles the main looper so work posted while the result was handled has run before the
        // caller asserts.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the seek bar of a row of the emotion page: a tap (no drag) or a drag to the given value. */
    private static void seek(Fragment page, int row, int to) {
        // The fragment's root view is the list itself.
        ListView list = (ListView) page.getView();
        // The row is built fresh by the adapter, so its listener is the one the adapter set and
        // reaches the page's state.
        SeekBar bar = (SeekBar) list.getAdapter().getView(row, null, list).findViewById(R.id.seekBar);
        SeekBar.OnSeekBarChangeListener listener = Shadows.shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        if (to >= 0) {
            // Drags in steps of 2, starting six below the target. For 72 it sets 66, 68, 70 and
            // 72, each reported with fromUser true.
            for (int p = to - 6; p <= to; p += 2) {
                bar.setProgress(p);
                listener.onProgressChanged(bar, p, true);
            }
        }
        listener.onStopTrackingTouch(bar);
        // Idles so that work posted by the listener has run before the next step.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the record tab and starts a record through MoodActivity. It picks one positive
     * emotion, one thinking trap and one adjustment, then saves. The add request must carry score
     * 4, step 3, trap type 2, the text and one feeling with both progress values, and afterwards
     * the mood list is fetched again.
     */
    @Test
    public void recordingAMoodWithEmotionsTrapsAndAdjustmentSavesIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.tabRecord);
        final RecordFragment records = fragment(main, RecordFragment.class);
        final ListView feed = (ListView) records.getView().findViewById(R.id.listView);
        // Waits for at least two data rows beyond the headers, and for the day query.
        waitFor(() -> feed.getAdapter().getCount() >= 2 + feed.getHeaderViewsCount()
                && server.last("mood/dayDatas") != null);
        // The day parameter has the four-digit year, two-digit month, two-digit day form.
        assertTrue(server.last("mood/dayDatas").get("day").matches("\\d{4}-\\d\\d-\\d\\d"));

        records.getView().findViewById(R.id.btnRight).performClick();
        MoodActivity mood = next(main, MoodActivity.class);
        click(mood, R.id.btn_contiue);
        final MoodRecordActivity record = next(mood, MoodRecordActivity.class);

        click(record, R.id.btnSelectEmotion);
        // Peeked, not taken, so next can still build the child from the same launch; the intent is
        // kept for answer.
        Intent request = Shadows.shadowOf(record).peekNextStartedActivityForResult().intent;
        final EmotionSelectActivity select = next(record, EmotionSelectActivity.class);
        // positiveMood is a static list on the screen; a size of 2 means the emotions have loaded.
        waitFor(() -> EmotionSelectActivity.positiveMood.size() == 2);
        Fragment positive = fragment(select, com.miverex.mood.record.PositiveFragment.class);
        // A tap first, then a drag to 72 on the same row. The tab label then counts one chosen
        // emotion.
        seek(positive, 0, -1);
        seek(positive, 0, 72);
        assertEquals("积极情绪(1)", ((android.widget.TextView) select.findViewById(R.id.btnPositive)).getText().toString());
        click(select, R.id.btnSave);
        answer(record, request, select);

        click(record, R.id.btnWrongThink);
        request = Shadows.shadowOf(record).peekNextStartedActivityForResult().intent;
        WrongThinkTypeActivity traps = next(record, WrongThinkTypeActivity.class);
        final ListView trapList = (ListView) traps.findViewById(R.id.listView);
        waitFor(() -> trapList.getAdapter().getCount() == 2);
        // The second trap row, position 1: it is shown as 过度概括 and sent as type 2.
        trapList.performItemClick(null, 1, 1);
        click(traps, R.id.txt_right);
        answer(record, request, traps);
        assertEquals("过度概括", ((android.widget.TextView) record.findViewById(R.id.txt_wrongThink)).getText().toString());

        click(record, R.id.btnAdjustEmotion);
        request = Shadows.shadowOf(record).peekNextStartedActivityForResult().intent;
        final EmotionAdjustActivity adjust = next(record, EmotionAdjustActivity.class);
        waitFor(() -> EmotionAdjustActivity.positiveMood.size() == 1);
        // A drag to 31 on the adjustment page. The saved feeling below is expected to have
        // secondProgress 30.
        seek(fragment(adjust, com.miverex.mood.record.AdjustPositiveFragment.class), 0, 31);
        click(adjust, R.id.btnSave);
        answer(record, request, adjust);

        type(record, R.id.edit_content, "和同事有争执");
        // List requests are counted before saving, so the wait at the end must see a new one.
        int listed = requestsTo("mood/list");
        click(record, R.id.txt_right);
        waitFor(() -> "保存成功".equals(lastToast()));
        Map<String, String> sent = server.last("mood/add");
        assertEquals("4", sent.get("score"));
        assertEquals("3", sent.get("step"));
        assertEquals("2", sent.get("thinkingErrorTypes"));
        assertEquals("和同事有争执", sent.get("content"));
        JSONArray feelings = new JSONArray(sent.get("moodFeelings"));
        assertEquals(1, feelings.length());
        JSONObject feeling = feelings.getJSONObject(0);
        assertEquals(1, feeling.getInt("id"));
        assertEquals(70, feeling.getInt("progress"));
        assertEquals(30, feeling.getInt("secondProgress"));
        assertTrue(record.isFinishing());
        waitFor(() -> requestsTo("mood/list") > listed);
    }

    /**
     * Runs at a fixed screen size; the child-count check below needs the list to have laid out its
     * rows.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void recordAndPourScreenShowsTheFeedAndTheHistoryChart() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.addMoodLayout);
        V5RecordAndPourActivity screen = next(main, V5RecordAndPourActivity.class);
        final ListView feed = (ListView) fragment(screen, RecordHistoryFragment.class).getView().findViewById(R.id.listView);
        waitFor(() -> feed.getAdapter().getCount() >= 2 + feed.getHeaderViewsCount());
        // getItem, offset by the header count, returns the first post object.
        Dynamic first = (Dynamic) feed.getAdapter().getItem(feed.getHeaderViewsCount());
        assertEquals("冥想后很放松", first.getContent());
        // Idles so the list lays out its children, since getChildCount counts only laid-out views.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the feed shows its rows", feed.getChildCount() > feed.getHeaderViewsCount());
        // A star given on the second post's page lands on that post's row.
        feed.performItemClick(null, feed.getHeaderViewsCount() + 1, 0);
        click(next(screen, DynamicDetailActivity.class), R.id.likeCheckbox);
        assertEquals(1, ((Dynamic) feed.getAdapter().getItem(feed.getHeaderViewsCount() + 1)).getIsStar());
        // The first post's object, read before the click, still has 0, so only the clicked post
        // changed.
        assertEquals(0, first.getIsStar());
        final LineChart moods = (LineChart) fragment(screen, RecordHistoryFragment.class).getView().findViewById(R.id.lineChart);
        // The small chart on the feed page gets data as well.
        waitFor(() -> moods.getLineData() != null);

        click(screen, R.id.btnLineChart);
        final RecordHistoryActivity history = next(screen, RecordHistoryActivity.class);
        final LineChart chart = (LineChart) history.findViewById(R.id.lineChart);
        waitFor(() -> chart.getLineData() != null);
        // Three x labels but two points, at indexes 0 and 2 with values 3 and 6. Index 1 has no
        // point, so points are placed by their label's index rather than packed together.
        assertEquals(3, chart.getLineData().getXValCount());
        ILineDataSet points = chart.getLineData().getDataSets().get(0);
        assertEquals(2, points.getEntryCount());
        assertEquals(0, points.getEntryForIndex(0).getXIndex());
        assertEquals(3f, points.getEntryForIndex(0).getVal(), 0f);
        assertEquals(2, points.getEntryForIndex(1).getXIndex());
        assertEquals(6f, points.getEntryForIndex(1).getVal(), 0f);
        // Switching to the hour view keeps three labels for this data.
        click(history, R.id.btnHour);
        assertTrue(((RadioButton) history.findViewById(R.id.btnHour)).isChecked());
        assertEquals(3, chart.getLineData().getXValCount());
    }

    /**
     * The pour tab asks for the first page of listeners. Opening the first one loads its detail by
     * id 81 and shows its price and online state. Paying opens the confirm screen with the single
     * voice session and no loading view left showing.
     */
    @Test
    public void pourTabListsListenersAndOpensOnesPage() throws Exception {
        V5RecordAndPourActivity screen = Robolectric.buildActivity(V5RecordAndPourActivity.class).setup().get();
        click(screen, R.id.btnPour);
        final ListView listeners = (ListView) fragment(screen, PourFragment.class).getView().findViewById(R.id.listView);
        waitFor(() -> listeners.getAdapter().getCount() >= 2 + listeners.getHeaderViewsCount());
        assertEquals("1", server.last("v5_consult/audientList").get("pageNum"));

        // The first data row sits at the header count.
        listeners.performItemClick(null, listeners.getHeaderViewsCount(), 0);
        final PourDetailActivity detail = next(screen, PourDetailActivity.class);
        waitFor(() -> texts(detail.getWindow().getDecorView()).contains("愿意安静地听你说"));
        String shown = texts(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("向Ta倾诉（30元/30分钟）"));
        assertTrue(shown, shown.contains("在线"));
        assertEquals("81", server.last("v5_consult/audientDetail").get("audientId"));

        click(detail, R.id.btnPay);
        CounselorPayConfirmActivity confirm = next(detail, CounselorPayConfirmActivity.class);
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("单次倾诉（语音）"));
        // If emptyLayout were still shown, the screen would still be waiting for data.
        assertFalse("no endless loading", confirm.findViewById(R.id.emptyLayout).isShown());
    }

    /**
     * Turns on the medicine entry in settings before MainActivity is built. The test then opens
     * the medicine records, the document list and the reminders from the home page, and adds a
     * reminder through the time picker.
     */
    @Test
    public void medicineRecordsDocumentsAndAddingAReminder() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(settings, R.id.btnShowMedicine);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the home page scrolls back to its top when its replies land, so they land first
        letBackgroundWorkEnd();
        tap(main.findViewById(R.id.medicineLayout));
        final MedicineRecordsActivity records = next(main, MedicineRecordsActivity.class);
        final ListView feed = (ListView) records.findViewById(R.id.listView);
        waitFor(() -> feed.getAdapter().getCount() >= 2 + feed.getHeaderViewsCount());
        assertEquals("张医生", ((TextView) records.findViewById(R.id.edit_doctor)).getText().toString());
        ViewGroup medicines = (ViewGroup) records.findViewById(R.id.parentLayout);
        // parentLayout holds one child per medicine; the second child is checked by name.
        assertEquals(2, medicines.getChildCount());
        assertEquals("阿普唑仑", ((TextView) medicines.getChildAt(1).findViewById(R.id.edit_medicineName)).getText().toString());

        click(records, R.id.medicineDoc);
        MedicineDocActivity docs = next(records, MedicineDocActivity.class);
        final ListView docList = (ListView) docs.findViewById(R.id.listView);
        waitFor(() -> docList.getAdapter().getCount() >= 2 + docList.getHeaderViewsCount());
        // The second data row is the one showing the hospital name.
        assertTrue(texts(docList.getAdapter().getView(docList.getHeaderViewsCount() + 1, null, docList)).contains("六院"));

        click(records, R.id.btnClock);
        final ClockActivity clocks = next(records, ClockActivity.class);
        final ListView clockList = (ListView) clocks.findViewById(R.id.listView);
        waitFor(() -> clockList.getAdapter().getCount() == 2);

        final String time = "08:30";
        // The canned reply returns the same time as a new reminder with id 73, so the list can
        // show it.
        serve("medication/remindAdd", "{\"statusCode\":200,\"remind\":{\"id\":73,\"remindTime\":\"" + time + "\",\"isDisabled\":0}}");
        click(clocks, R.id.btnRight);
        Intent request = Shadows.shadowOf(clocks).peekNextStartedActivityForResult().intent;
        final TimePickerActivity picker = next(clocks, TimePickerActivity.class);
        TimePicker timePicker = (TimePicker) picker.findViewById(R.id.timePicker);
        // Hour 8 and minute 30 are expected to be sent as the zero-padded time.
        timePicker.setCurrentHour(8);
        timePicker.setCurrentMinute(30);
        tap(picker.findViewById(R.id.txt_right));
        // Once the picker has finished, the add request is already recorded, so it is checked
        // right away.
        waitFor(picker::isFinishing);
        assertEquals(time, server.last("medication/remindAdd").get("remindTime"));
        answer(clocks, request, picker);
        // Three rows where there were two, with the new reminder first at index 0.
        assertEquals(3, clockList.getAdapter().getCount());
        assertEquals(time, ((Clock) clockList.getAdapter().getItem(0)).getRemindTime());
    }

    /**
     * A quick save from MoodActivity sends step 0. A record with no emotion is refused both on
     * save and on adjust, with different toasts, and sends nothing. The emotion screen refuses to
     * save when none is picked.
     */
    @Test
    public void moodScreensRefuseARecordWithoutEmotionsAndQuickSaveAndHistoryWork() throws Exception {
        MoodActivity mood = Robolectric.buildActivity(MoodActivity.class).setup().get();
        click(mood, R.id.txt_history);
        next(mood, RecordHistoryActivity.class);
        click(mood, R.id.btn_quickSave);
        waitFor(() -> "保存成功".equals(lastToast()));
        assertEquals("4", server.last("mood/add").get("score"));
        assertEquals("0", server.last("mood/add").get("step"));

        MoodRecordActivity record = Robolectric.buildActivity(MoodRecordActivity.class,
                MoodRecordActivity.getIntent(AppContext.context(), 0, 2, 0)).setup().get();
        // Cleared so that a null last request proves nothing was sent.
        server.requests().clear();
        click(record, R.id.txt_right);
        assertEquals("请选择情绪", lastToast());
        click(record, R.id.btnAdjustEmotion);
        assertEquals("请先选择情绪", lastToast());
        assertEquals(null, server.last("mood/add"));

        click(record, R.id.btnSelectEmotion);
        final EmotionSelectActivity select = next(record, EmotionSelectActivity.class);
        waitFor(() -> EmotionSelectActivity.negativeMood.size() == 2);
        click(select, R.id.btnSave);
        assertEquals("请选择情绪", lastToast());
        assertFalse(select.isFinishing());
    }

    /**
     * The second listener is offline. Clicking it shows a confirm dialog with that message and
     * starts nothing until confirmed; confirming opens the detail with counselorId 82.
     */
    @Test
    public void anOfflineListenerIsOpenedOnlyAfterConfirming() throws Exception {
        V5RecordAndPourActivity screen = Robolectric.buildActivity(V5RecordAndPourActivity.class).setup().get();
        click(screen, R.id.btnPour);
        final ListView listeners = (ListView) fragment(screen, PourFragment.class).getView().findViewById(R.id.listView);
        waitFor(() -> listeners.getAdapter().getCount() >= 2 + listeners.getHeaderViewsCount());
        listeners.performItemClick(null, listeners.getHeaderViewsCount() + 1, 1);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("倾听师不在线，请选择在线倾听师或预约倾诉。", Shadows.shadowOf(ask).getMessage().toString());
        // peekNextStartedActivity does not consume the intent, so next can still build the screen
        // after confirming.
        assertEquals(null, Shadows.shadowOf(screen).peekNextStartedActivity());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        PourDetailActivity detail = next(screen, PourDetailActivity.class);
        assertEquals(82, detail.getIntent().getIntExtra("counselorId", 0));
    }

    /**
     * Holds background work back, leaves the app while the record tab loads, then releases the
     * work. The test passes if nothing throws once the activity is destroyed.
     */
    @Test
    public void leavingTheAppWhileTheRecordTabLoadsEndsQuietly() throws Exception {
        CountDownLatch held = holdBackgroundWork();
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        click(app.get(), R.id.tabRecord);
        // The whole lifecycle runs through to destroy before the held work is let go.
        app.pause().stop().destroy();
        held.countDown();
        letBackgroundWorkEnd();
    }

    /**
     * Opens the end date picker, recreates the activity, checks that the old dialog is no longer
     * showing, and checks that a new picker opens from the recreated views.
     */
    @Test
    public void aDatePickerOpenWhenTheScreenTurnsClosesAndOpensAgain() throws Exception {
        ActivityController<MedicineRecordsActivity> records = Robolectric.buildActivity(MedicineRecordsActivity.class).setup();
        ViewGroup medicines = (ViewGroup) records.get().findViewById(R.id.parentLayout);
        waitFor(() -> medicines.getChildCount() == 2);
        medicines.getChildAt(0).findViewById(R.id.txt_endDate).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // recreate builds a new activity, so its views are looked up again.
        records.recreate();
        ViewGroup again = (ViewGroup) records.get().findViewById(R.id.parentLayout);
        waitFor(() -> again.getChildCount() == 2);
        // At this point the latest dialog is still the one opened before recreate.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        again.getChildAt(0).findViewById(R.id.txt_endDate).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * An empty voiceConsults list must not stop the detail page from showing.
     */
    @Test
    public void aListenerWithNoFeesStillOpens() throws Exception {
        serve("v5_consult/audientDetail", "{\"statusCode\":200,\"data\":{\"id\":81,\"name\":\"小林\",\"isOnline\":1,"
                + "\"descs\":\"愿意安静地听你说\",\"voiceConsults\":[]}}");
        final PourDetailActivity detail = Robolectric.buildActivity(PourDetailActivity.class,
                PourDetailActivity.getIntent(AppContext.context(), 81, 3, 1)).setup().get();
        waitFor(() -> texts(detail.getWindow().getDecorView()).contains("愿意安静地听你说"));
        assertTrue(texts(detail.getWindow().getDecorView()).contains("小林"));
    }

    /**
     * Saving a document checks the doctor name, then the medicine name, then the value in
     * edit_times, and sends nothing until all pass. An end date picked in the dialog is sent as
     * endTime. The second reminder's toggle then sends isDisabled 0 and then 1, and deleting the
     * first reminder after confirming sends id 71.
     */
    @Test
    public void medicineDocumentNeedsDoctorAndMedicineAndRemindersSwitchAndGo() throws Exception {
        final MedicineRecordsActivity records = Robolectric.buildActivity(MedicineRecordsActivity.class).setup().get();
        final ViewGroup medicines = (ViewGroup) records.findViewById(R.id.parentLayout);
        waitFor(() -> medicines.getChildCount() == 2);
        type(records, R.id.edit_doctor, "");
        click(records, R.id.saveMedicineDoc);
        assertEquals("请填写医生姓名", lastToast());
        type(records, R.id.edit_doctor, "张医生");
        ((TextView) medicines.getChildAt(1).findViewById(R.id.edit_medicineName)).setText("");
        click(records, R.id.saveMedicineDoc);
        assertEquals("请填写药物名称", lastToast());
        assertEquals(null, server.last("medication/docAdd"));
        ((TextView) medicines.getChildAt(1).findViewById(R.id.edit_medicineName)).setText("阿普唑仑");
        TextView times = (TextView) medicines.getChildAt(1).findViewById(R.id.edit_times);
        // Text that is not a number in this field fails with the dosage toast.
        times.setText("两次");
        click(records, R.id.saveMedicineDoc);
        assertEquals("请填写药物剂量", lastToast());
        assertEquals(null, server.last("medication/docAdd"));
        times.setText("1");
        TextView end = (TextView) medicines.getChildAt(0).findViewById(R.id.txt_endDate);
        end.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 6 is shown as 07.
        picker.updateDate(2024, 6, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2024-07-01", end.getText().toString());
        click(records, R.id.saveMedicineDoc);
        waitFor(() -> "保存成功".equals(lastToast()));
        JSONArray sent = new JSONArray(server.last("medication/docAdd").get("medicines"));
        assertEquals(2, sent.length());
        assertEquals("2024-07-01", sent.getJSONObject(0).getString("endTime"));
        assertEquals("阿普唑仑", sent.getJSONObject(1).getString("name"));
        assertEquals("0.5", sent.getJSONObject(1).getString("dosage"));

        final ClockActivity clocks = Robolectric.buildActivity(ClockActivity.class).setup().get();
        final ListView clockList = (ListView) clocks.findViewById(R.id.listView);
        waitFor(() -> clockList.getAdapter().getCount() == 2);
        // Each click builds the row anew, so the toggle's listener acts on the reminder item
        // rather than on a kept view.
        clockList.getAdapter().getView(1, null, clockList).findViewById(R.id.toggleButton).performClick();
        waitFor(() -> server.last("medication/remindModify") != null);
        assertEquals("0", server.last("medication/remindModify").get("isDisabled"));
        clockList.getAdapter().getView(1, null, clockList).findViewById(R.id.toggleButton).performClick();
        waitFor(() -> "1".equals(server.last("medication/remindModify").get("isDisabled")));

        // A long click on position 0, since this list has no headers. The confirmed delete sends
        // that reminder's id and removes its row.
        clockList.getOnItemLongClickListener().onItemLongClick(clockList, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "删除成功".equals(lastToast()));
        assertEquals("71", server.last("medication/remindDel").get("id"));
        assertEquals(1, clockList.getAdapter().getCount());
    }
}
