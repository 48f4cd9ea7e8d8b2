/*
 * Robolectric tests that drive the consulting screens from end to end: the main screen's consult
 * tab, the counsellor and doctor lists, detail pages, the booking form, payment confirmation,
 * search, consultation history and rating. Each test builds or follows activities, taps views,
 * waits until background loading shows data, then checks the on-screen text and the parameters
 * that server.last returns for the latest request to a path. serve replaces a path's reply, so it
 * must run before the screen that asks for that path is built or clicked. next takes the activity
 * that the previous screen started, so each step depends on the one before it.
 */
package com.miverex.mood;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.miverex.mood.bean.Counselor;
import com.miverex.mood.bean.DoctorFee;
import com.miverex.mood.diagnose.ConsultRecordHistoryActivity;
import com.miverex.mood.diagnose.DoctorCommentActivity;
import com.miverex.mood.diagnose.DoctorDetailActivity;
import com.miverex.mood.diagnose.DoctorSearchActivity;
import com.miverex.mood.diagnose.DoctorTimeActivity;
import com.miverex.mood.diagnose.DoctorTweetActivity;
import com.miverex.mood.diagnose.NewDiagnoseFragment;
import com.miverex.mood.home.consult.ConsultDialogActivity;
import com.miverex.mood.home.consult.CounselorDetailActivity;
import com.miverex.mood.home.consult.CounselorEnterUserInfoActivity;
import com.miverex.mood.home.consult.CounselorListActivity;
import com.miverex.mood.home.consult.CounselorPayConfirmActivity;
import com.miverex.mood.home.consult.bean.OrderInfo;
import com.miverex.xlistview.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ConsultTest extends AppTestBase {



    /**
     * Builds and fully sets up a MainActivity, then switches to the consult tab so that the
     * consult fragment is among the attached fragments that tapConsultTab searches.
     */
    private MainActivity consultTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.tabConsult);
        return main;
    }

    /** Taps a button of the consult tab (the home page, hidden beside it, has buttons of the same ids). */
    private static void tapConsultTab(MainActivity main, int id) {
        // The lookup is limited to the consult fragment's own view, so an id shared with the home
        // page resolves to the consult button; if that fragment never attached, the test fails
        // with an AssertionError.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewDiagnoseFragment) {
                f.getView().findViewById(id).performClick();
                // Idling the main looper runs any work the click posted, so the activity it starts
                // is queued before the caller calls next.
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no consult tab");
    }

    @Test
    public void consultTabListsCounsellorsAndOpensOnesDetail() throws Exception {
        MainActivity main = consultTab();
        tapConsultTab(main, R.id.btnConsult);
        final CounselorListActivity list = next(main, CounselorListActivity.class);
        final ListView listView = (ListView) list.findViewById(R.id.listView);
        // The adapter count includes header rows, so at least two counsellors are loaded once the
        // count reaches two plus the header count.
        waitFor(() -> listView.getAdapter().getCount() >= 2 + listView.getHeaderViewsCount());
        assertEquals("咨询师列表", ((android.widget.TextView) list.findViewById(R.id.txt_title)).getText().toString());
        // The first data row sits at the index equal to the header count; index 0 would be a
        // header.
        Counselor first = (Counselor) listView.getAdapter().getItem(listView.getHeaderViewsCount());
        assertEquals("王心", first.getName());
        // A plain list opened from the tab sends an empty keyword, not an absent one.
        assertEquals("", server.last("v5_consult/consultantList").get("keyword"));

        // Clicking by position with a null view still reaches the list's item listener; the
        // position skips headers to choose the first counsellor.
        listView.performItemClick(null, listView.getHeaderViewsCount(), 0);
        final CounselorDetailActivity detail = next(list, CounselorDetailActivity.class);
        // The detail loads asynchronously, so the test waits for a phrase from the served profile
        // before it reads the rest of the text.
        waitFor(() -> texts(detail.getWindow().getDecorView()).contains("从业十年"));
        String shown = texts(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("王心"));
        assertTrue(shown, shown.contains("焦虑（12例）"));
        // The id requested for the detail is 11, which ties the opened page to the clicked row.
        assertEquals("11", server.last("v5_consult/consultantDetail").get("consultantId"));
    }

    private static String shown(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The booking form, opened from a counsellor's detail (voice tab, first fee chosen), once its data is in. */
    private CounselorEnterUserInfoActivity bookingForm() throws Exception {
        // The medical record is served before the detail screen is built, so the form that opens
        // later prefills from this record and not from the default reply.
        serve("user/myMedicalRecord", "{\"statusCode\":200,\"medicalRecord\":{\"name\":\"陈晨\",\"gender\":2,"
                + "\"birthday\":\"1990-03-02\",\"city\":\"北京\",\"cityId\":1,\"isMarried\":0,\"tel\":\"13800138000\","
                + "\"wxid\":\"chen_wx\",\"wxname\":\"晨\",\"history\":\"无\"}}");
        final CounselorDetailActivity detail = Robolectric.buildActivity(CounselorDetailActivity.class,
                CounselorDetailActivity.getIntent(AppContext.context(), 11, CounselorListActivity.ROLE_CONSULT, 1)).setup().get();
        waitFor(() -> shown(detail).contains("从业十年"));
        click(detail, R.id.btnPay);
        final CounselorEnterUserInfoActivity form = next(detail, CounselorEnterUserInfoActivity.class);
        final GridView problems = (GridView) form.findViewById(R.id.problemsGridView);
        // The form is ready only when the problem grid has an adapter and the name field shows the
        // served name; both load separately.
        waitFor(() -> problems.getAdapter() != null
                && "陈晨".equals(((TextView) form.findViewById(R.id.edit_username)).getText().toString()));
        return form;
    }

    /** Taps the form's row item the way the grid shows it. */
    private static void tapCell(GridView grid, int position, int id) {
        // A fresh row view is built from the adapter with no recycled view, and its child is
        // clicked. The listener that the adapter set on that view fires even though the view is
        // not attached to the grid.
        grid.getAdapter().getView(position, null, grid).findViewById(id).performClick();
    }

    @Test
    public void bookingPrefillsUploadsPicturesAndTheUnpaidPaymentGoesNoFurther() throws Exception {
        // A temporary directory is set as the qiniu.dir system property; the uploaded picture is
        // later read back from it by the name taken from the returned URL.
        File cloud = Files.createTempDirectory("qiniu").toFile();
        System.setProperty("qiniu.dir", cloud.getPath());
        CounselorEnterUserInfoActivity form = bookingForm();
        assertEquals("1990-03-02", ((TextView) form.findViewById(R.id.txt_birthday)).getText().toString());
        // Choosing the problem at position 1 leads to the problemId of 2 that is checked on the
        // order below.
        tapCell((GridView) form.findViewById(R.id.problemsGridView), 1, R.id.txt_name);

        GridView ill = (GridView) form.findViewById(R.id.illGridView);
        // Tapping the picture cell starts an activity for a result; the test answers it with
        // RESULT_OK and a fileName extra pointing to a temp file whose bytes it knows.
        tapCell(ill, 0, R.id.picture);
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(form).getNextStartedActivityForResult();
        File photo = File.createTempFile("ill", ".jpg");
        byte[] bytes = "picture bytes".getBytes(StandardCharsets.UTF_8);
        Files.write(photo.toPath(), bytes);
        Shadows.shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("fileName", photo.getPath()));

        // Background work is allowed to finish before paying, so the upload has set the image URL
        // that the order must carry.
        letBackgroundWorkEnd();
        click(form, R.id.btnPay);
        // Pressing pay starts the confirm screen only after asynchronous work, so the test waits
        // for a started activity before calling next.
        waitFor(() -> Shadows.shadowOf(form).peekNextStartedActivity() != null);
        final CounselorPayConfirmActivity confirm = next(form, CounselorPayConfirmActivity.class);
        OrderInfo order = (OrderInfo) confirm.getIntent().getSerializableExtra("orderInfo");
        assertEquals("陈晨", order.getName());
        assertEquals(2, order.getProblemId());
        assertEquals(31, order.getConsultId());
        String url = order.getIllnessStateImages();
        assertTrue(url, url.startsWith("http://img.mood.example/"));
        // Removing the URL prefix leaves the stored file name inside the temp directory, and its
        // contents must equal the bytes that were picked.
        assertArrayEquals(bytes, Files.readAllBytes(new File(cloud, url.substring("http://img.mood.example/".length())).toPath()));

        // The confirm screen fills its text asynchronously; the reward line is the last part the
        // test waits for.
        waitFor(() -> shown(confirm).contains("可用100元奖励抵扣10元"));
        assertTrue(shown(confirm), shown(confirm).contains("单次咨询（语音）"));
        assertTrue(shown(confirm), shown(confirm).contains("200元/50分钟"));
        ((CheckBox) confirm.findViewById(R.id.agreeCheckbox)).setChecked(true);
        click(confirm, R.id.btnPay);
        // After the agreement is ticked, pay sends createOrder and the flow ends with a "fail"
        // toast.
        waitFor(() -> "fail".equals(lastToast()));
        Map<String, String> sent = server.last("v5_consult/createOrder");
        assertEquals("11", sent.get("subjectId"));
        assertEquals("wx", sent.get("channel"));
        // No pay-result check is requested, and all started activities are drained to show that
        // none of them is the history screen.
        assertNull(server.last("order/checkPayResult"));
        Intent started;
        while ((started = Shadows.shadowOf(confirm).getNextStartedActivity()) != null) {
            assertFalse(started.toString(), started.getComponent().getClassName().endsWith("ConsultRecordHistoryActivity"));
        }
    }

    @Test
    public void qrDialogOpensFromTheHomePageAndSavesTheCode() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clicking the main button shows a popup window; its button with the same id is what opens
        // the dialog activity.
        click(main, R.id.btnService);
        View popup = Shadows.shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.btnService).performClick();
        ConsultDialogActivity dialog = next(main, ConsultDialogActivity.class);
        // A long press on the QR image saves it, which the toast confirms; the close button then
        // finishes the dialog.
        dialog.findViewById(R.id.scanQr).performLongClick();
        assertEquals("已保存到相册", lastToast());
        click(dialog, R.id.btnClose);
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void doctorsListDetailWithFeesClinicTimesAndPosts() throws Exception {
        MainActivity main = consultTab();
        tapConsultTab(main, R.id.btnDoctor);
        CounselorListActivity list = next(main, CounselorListActivity.class);
        final ListView listView = (ListView) list.findViewById(R.id.listView);
        waitFor(() -> listView.getAdapter().getCount() >= 2 + listView.getHeaderViewsCount());
        assertEquals("医生列表", ((TextView) list.findViewById(R.id.txt_title)).getText().toString());
        // The doctor list is requested with type 2, the same type the tweet page asks for below.
        assertEquals("2", server.last("v5_consult/doctorList").get("type"));

        listView.performItemClick(null, listView.getHeaderViewsCount(), 0);
        final DoctorDetailActivity detail = next(list, DoctorDetailActivity.class);
        waitFor(() -> shown(detail).contains("从事精神科临床二十年"));
        GridView fees = (GridView) detail.findViewById(R.id.feeGridView);
        // The served doctor has two fee options; the first cell's text joins money and minutes,
        // for example 100元/15分钟.
        assertEquals(2, fees.getAdapter().getCount());
        assertEquals("100元/15分钟", ((TextView) fees.getAdapter().getView(0, null, fees).findViewById(R.id.txt_fee)).getText().toString());
        assertEquals("21", server.last("v5_consult/doctorDetail").get("doctorId"));

        click(detail, R.id.labelDiagnoseTime);
        final DoctorTimeActivity times = next(detail, DoctorTimeActivity.class);
        waitFor(() -> shown(times).contains("普通门诊"));
        String timeText = shown(times);
        // Weekday slot and clinic type appear joined by a newline, and hospital and department are
        // separated by two spaces.
        assertTrue(timeText, timeText.contains("周一上午\n专家门诊"));
        assertTrue(timeText, timeText.contains("安定医院  精神科"));
        assertTrue(timeText, timeText.contains("周一上午需预约"));

        // Times and posts are both opened from the detail screen, not from one another.
        click(detail, R.id.txt_moreComment);
        DoctorTweetActivity tweets = next(detail, DoctorTweetActivity.class);
        final ListView tweetList = (ListView) tweets.findViewById(R.id.listView);
        waitFor(() -> tweetList.getAdapter().getCount() >= 2 + tweetList.getHeaderViewsCount());
        assertEquals("2", server.last("v5_consult/tweetPage").get("type"));
    }

    @Test
    public void aRefusedDoctorDetailLeavesPayTimesAndShareStartingNothing() throws Exception {
        // A reply with status 500 refuses the detail. The test waits for the request and for
        // background work to end, so the clicks below meet a screen that holds no doctor data.
        serve("v5_consult/doctorDetail", "{\"statusCode\":500,\"msg\":\"x\"}");
        DoctorDetailActivity detail = Robolectric.buildActivity(DoctorDetailActivity.class, DoctorDetailActivity.getIntent(
                AppContext.context(), 21, CounselorListActivity.ROLE_DOCTOR, 1, 1)).setup().get();
        waitFor(() -> server.last("v5_consult/doctorDetail") != null);
        letBackgroundWorkEnd();
        click(detail, R.id.btnPay);
        click(detail, R.id.labelDiagnoseTime);
        click(detail, R.id.btnRight);
        // None of the three clicks (pay, clinic times, right title button) starts an activity.
        assertNull(Shadows.shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void doctorSearchSendsTheKeywordAndOpensADoctor() throws Exception {
        DoctorSearchActivity search = Robolectric.buildActivity(DoctorSearchActivity.class).setup().get();
        // A search tapped while the first load runs is dropped, as the screen means.
        letBackgroundWorkEnd();
        // The served page has pageSize 2 and exactly two entries, one of each subject type.
        serve("v5_consult/search", "{\"statusCode\":200,\"pageSize\":2,\"list\":[{\"id\":21,\"name\":\"张医生\",\"subjectType\":2},"
                + "{\"id\":11,\"name\":\"王心\",\"subjectType\":1}]}");
        type(search, R.id.edit_search, "焦虑");
        click(search, R.id.btn_search);
        waitFor(() -> server.last("v5_consult/search") != null && "焦虑".equals(server.last("v5_consult/search").get("keyword")));
        // The first search asks for page 1; after loading more, the same path is asked for page 2.
        assertEquals("1", server.last("v5_consult/search").get("pageNum"));
        final ListView listView = (ListView) search.findViewById(R.id.listView);
        // The count must equal exactly the two results plus header and footer rows, so no extra
        // rows were added.
        waitFor(() -> listView.getAdapter().getCount() == 2 + listView.getHeaderViewsCount() + listView.getFooterViewsCount());
        listView.performItemClick(null, listView.getHeaderViewsCount(), 0);
        next(search, DoctorDetailActivity.class);
        // The page was full: scrolling on asks for the next one.
        ((XListView) listView).startLoadMore();
        waitFor(() -> "2".equals(server.last("v5_consult/search").get("pageNum")));
    }

    @Test
    public void consultHistoryListsRecordsAndAFinishedOneIsRated() throws Exception {
        MainActivity main = consultTab();
        tapConsultTab(main, R.id.btnConsultHistory);
        ConsultRecordHistoryActivity history = next(main, ConsultRecordHistoryActivity.class);
        final ListView listView = (ListView) history.findViewById(R.id.listView);
        // Unlike the other lists, this one is checked without a header offset, and two records
        // fill it exactly.
        waitFor(() -> listView.getAdapter().getCount() == 2);
        assertEquals("咨询记录", ((TextView) history.findViewById(R.id.txt_title)).getText().toString());
        // History is requested with type 1.
        assertEquals("1", server.last("v5_consult/consultList").get("type"));

        // The record at position 1 starts nothing when clicked; only the one at position 0 opens
        // the rating screen.
        listView.performItemClick(null, 1, 1);
        assertNull(Shadows.shadowOf(history).peekNextStartedActivity());
        listView.performItemClick(null, 0, 0);
        final DoctorCommentActivity comment = next(history, DoctorCommentActivity.class);
        final ViewGroup tags = (ViewGroup) comment.findViewById(R.id.flowLayout);
        // The screen is ready when both served tags are shown and the doctor's hospital line has
        // loaded.
        waitFor(() -> tags.getChildCount() == 2 && shown(comment).contains("安定医院  精神科"));
        assertEquals("医生评价", ((TextView) comment.findViewById(R.id.txt_title)).getText().toString());

        click(comment, R.id.btn_submit);
        // Submitting without a score is refused locally, so no score request is sent.
        assertEquals("请打个分吧", lastToast());
        assertNull(server.last("v5_consult/score"));

        ((ViewGroup) comment.findViewById(R.id.ratingbar)).getChildAt(3).performClick();
        ((CheckBox) tags.getChildAt(0).findViewById(R.id.checkbox)).setChecked(true);
        type(comment, R.id.edit_content, "很专业");
        click(comment, R.id.btn_submit);
        waitFor(() -> "评论成功".equals(lastToast()));
        Map<String, String> sent = server.last("v5_consult/score");
        // Clicking the rating bar's child at index 3 sends a score of 8.0, and the first tag sends
        // tag id 3.
        assertEquals("8.0", sent.get("score"));
        assertEquals("3", sent.get("scoreTagIds"));
        // Record 301 and subject 21 come from the history entry that was clicked.
        assertEquals("301", sent.get("consultRecordId"));
        assertEquals("21", sent.get("subjectId"));
        assertTrue(comment.isFinishing());
    }

    @Test
    public void bookingFormRefusesMissingFieldsAndSendsNothing() throws Exception {
        CounselorEnterUserInfoActivity form = bookingForm();
        // Validation runs in a fixed order: an empty phone, then a malformed phone, then a missing
        // problem category. Each message appears only after the earlier check passes.
        type(form, R.id.edit_phone, "");
        click(form, R.id.btnPay);
        assertEquals("请输入手机号码", lastToast());
        type(form, R.id.edit_phone, "12345");
        click(form, R.id.btnPay);
        assertEquals("请输入正确的手机号", lastToast());
        type(form, R.id.edit_phone, "13800138000");
        click(form, R.id.btnPay);
        assertEquals("请选择咨询问题类别", lastToast());
        // None of the refused attempts starts the confirm screen.
        assertNull(Shadows.shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void confirmNeedsTheAgreementAndShowsARefusedOrder() throws Exception {
        OrderInfo order = new OrderInfo();
        order.setConsultId(31);
        // The fee is built from JSON, as the server would send it, with id 31, matching the
        // order's consultId.
        DoctorFee fee = new Gson().fromJson("{\"id\":31,\"money\":\"200\",\"minute\":50}", DoctorFee.class);
        final CounselorPayConfirmActivity confirm = Robolectric.buildActivity(CounselorPayConfirmActivity.class,
                CounselorPayConfirmActivity.getIntent(AppContext.context(), order, fee, 2)).setup().get();
        waitFor(() -> shown(confirm).contains("可用100元奖励"));
        click(confirm, R.id.btnPay);
        // Without the agreement ticked, pay shows only a toast and sends no createOrder.
        assertEquals("请阅读并同意《知情同意书》", lastToast());
        assertNull(server.last("v5_consult/createOrder"));

        serve("v5_consult/createOrder", "{\"statusCode\":500,\"msg\":\"该时段已约满\"}");
        ((CheckBox) confirm.findViewById(R.id.agreeCheckbox)).setChecked(true);
        click(confirm, R.id.btnPay);
        // A refused order shows the server's msg field as the toast text.
        waitFor(() -> "该时段已约满".equals(lastToast()));
        assertEquals("31", server.last("v5_consult/createOrder").get("consultId"));
    }

    @Test
    public void fullCounsellorUnsetServiceAndFailedListAreToldSo() throws Exception {
        // The exam/index path is served with null before the main screen loads.
        serve("exam/index", null);
        MainActivity main = consultTab();
        tapConsultTab(main, R.id.btnFangfufa);
        // The tab button shows a toast and does not open a screen.
        assertEquals("尚未指定咨询师", lastToast());

        // The stored detail fixture is reused with isFull changed from 0 to 1, so only fullness
        // differs from the normal reply.
        serve("v5_consult/consultantDetail", new String(Files.readAllBytes(new File(
                "src/test/resources/server/v5_consult/consultantDetail.json").toPath()), StandardCharsets.UTF_8)
                .replace("\"isFull\":0", "\"isFull\":1"));
        final CounselorDetailActivity detail = Robolectric.buildActivity(CounselorDetailActivity.class,
                CounselorDetailActivity.getIntent(AppContext.context(), 11, CounselorListActivity.ROLE_CONSULT, 1)).setup().get();
        waitFor(() -> shown(detail).contains("已约满"));
        // Pay on a full counsellor starts no activity.
        click(detail, R.id.btnPay);
        assertNull(Shadows.shadowOf(detail).getNextStartedActivity());

        // A null reply for the list ends in the network-error toast once the list activity is
        // built directly.
        serve("v5_consult/consultantList", null);
        Robolectric.buildActivity(CounselorListActivity.class, CounselorListActivity.getIntent(AppContext.context(), "",
                CounselorListActivity.ROLE_CONSULT, 0, 0)).setup();
        waitFor(() -> "网络异常，请检查网络".equals(lastToast()));
    }
}
