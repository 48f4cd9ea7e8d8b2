/*
 * Drives the mindfulness screens end to end under Robolectric: each test opens an activity with
 * `open`, follows the activity it starts with `next`, waits for text or requests with `waitFor`,
 * and then checks both the visible text and the parameters of the last request recorded for an
 * endpoint through `server.last`. The helpers at the top build activities, read the text on
 * screen, fetch the latest popup and make course plans. The tests cover several paths: the course
 * grid and tabs, buying a locked course and signing up for a camp with vouchers, playing and
 * downloading a track, the finish and share screens, and visitor lists and comments. The payment
 * answers "fail", so the payment tests stop before the pay-result check. Player tests reset the
 * player's static first so that each one starts its own player.
 */
package com.miverex.mood;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.miverex.mood.bean.Dynamic;
import com.miverex.mood.bean.PlanSingle;
import com.miverex.mood.home.mindfulness.MindfulnessActivity;
import com.miverex.mood.home.mindfulness.MindfulnessListActivity;
import com.miverex.mood.home.mindfulness.MindfulnessPlayActivity;
import com.miverex.mood.home.mindfulness.NewMindfulnessActivity;
import com.miverex.mood.bean.TrainingCamp;
import com.miverex.mood.download.DownloadService;
import com.miverex.mood.home.mindfulness.MindfulnessAllTrainActivity;
import com.miverex.mood.home.mindfulness.MindfulnessDetailActivity;
import com.miverex.mood.home.mindfulness.MindfulnessPlayFinishActivity;
import com.miverex.mood.home.mindfulness.MindfulnessPlayFinishResultActivity;
import com.miverex.mood.home.mindfulness.MindfulnessShareActivity;
import com.miverex.mood.home.mindfulness.MoreVisitorsActivity;
import com.miverex.mood.home.mindfulness.MoreVisitorsDynamicActivity;
import com.miverex.mood.home.mindfulness.TrainCommentActivity;
import com.miverex.mood.home.sport.ComMoodActivity;
import com.miverex.mood.home.sport.ComPublishActivity;
import com.miverex.mood.utils.FolderUtils;
import com.miverex.mood.utils.MD5Util;
import com.miverex.mood.utils.PlayerManager;
import com.miverex.mood.home.mindfulness.TrainCampDetailActivity;
import com.miverex.mood.home.mindfulness.TrainCampListActivity;
import com.miverex.mood.home.mindfulness.TrainCampPayConfirmActivity;
import com.miverex.mood.home.mindfulness.TrainCampPayIntroActivity;
import com.miverex.mood.home.mindfulness.TrainCampUserInfoActivity;
import com.pingplusplus.android.PaymentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MindfulnessTest extends AppTestBase {
    /**
     * Builds the activity with the given intent and runs it through setup (create, start, resume,
     * visible), so its views exist and its first requests have been started when this returns.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }


    /**
     * Opens the main screen with a null intent, so it starts the way a launcher would, with no
     * extras.
     */
    private static MainActivity home() {
        return open(MainActivity.class, null);
    }

    /**
     * Collects the text of every view under the window's decor view into one string, which the
     * tests search with `contains`, so a match can come from any view on the screen.
     */
    private static String shown(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /**
     * Returns the most recent popup window shown anywhere in the application; the course-list
     * tests read the payment sheet from it once that screen has gained focus.
     */
    private static PopupWindow popup() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * readable is used as 0 for a locked course, which shows the payment sheet, and as 1 for an
     * open course, which plays when tapped.
     */
    private static PlanSingle plan(int id, String title, int readable) {
        PlanSingle plan = new PlanSingle();
        plan.setId(id);
        plan.setTitle(title);
        plan.setIsReadable(readable);
        return plan;
    }

    /**
     * Opens the course list through the activity's own intent builder, so the plan travels the
     * same way it does in the app.
     */
    private static MindfulnessListActivity courses(PlanSingle plan) {
        return open(MindfulnessListActivity.class, MindfulnessListActivity.getIntent(AppContext.context(), plan));
    }

    @Test
    public void homeOpensMindfulnessWithItsCoursesAndTotals() throws Exception {
        // The home grid is expected to hold three courses, and tapping item 2 opens the list
        // titled "正念呼吸". The totals are expected as 2 minutes in all, 10 minutes this month and 12
        // days.
        MainActivity main = home();
        click(main, R.id.btnMindfulness);
        NewMindfulnessActivity mindfulness = next(main, NewMindfulnessActivity.class);
        GridView grid = (GridView) mindfulness.findViewById(R.id.gridView);
        // The grid fills in when a reply arrives, so the test waits for the count of 3 rather than
        // reading it straight after setup.
        waitFor(() -> grid.getAdapter().getCount() == 3);
        waitFor(() -> shown(mindfulness).contains("总练习时长：2分钟"));
        assertTrue(shown(mindfulness).contains("本月练习时长：10分钟"));
        assertTrue(shown(mindfulness).contains("总练习天数：12天"));
        Shadows.shadowOf(grid).performItemClick(2);
        MindfulnessListActivity courses = next(mindfulness, MindfulnessListActivity.class);
        assertEquals("正念呼吸", ((TextView) courses.findViewById(R.id.txt_planSingleName)).getText().toString());
    }

    @Test
    public void homeOpensTheTabsOfCampsSelfHelpAndMaterial() throws Exception {
        MainActivity main = home();
        click(main, R.id.mindfulnessImprove);
        MindfulnessActivity tabs = next(main, MindfulnessActivity.class);
        // The camp tab is shown first and lists the camp title, its sign-up status and the number
        // of people who joined.
        waitFor(() -> shown(tabs).contains("（已有120人参加培训）"));
        assertTrue(shown(tabs).contains("21天正念训练营"));
        assertTrue(shown(tabs).contains("报名中"));
        assertTrue(shown(tabs).contains("50人参加"));

        ((RadioGroup) tabs.findViewById(R.id.radioGroup)).check(R.id.btnMindfulness);
        // Checking the self-help radio button loads that tab's course names.
        waitFor(() -> shown(tabs).contains("觉察当下"));
        assertTrue(shown(tabs).contains("身体扫描"));

        ((RadioGroup) tabs.findViewById(R.id.radioGroup)).check(R.id.btnDoc);
        waitFor(() -> shown(tabs).contains("书籍"));
        // Lets pending background requests finish before the test asserts on the material request
        // and on the absence of a video button in the document tab.
        letBackgroundWorkEnd();
        assertNull(tabs.findViewById(R.id.btnVideo));
        // The document tab requests material of type 1.
        assertEquals("1", server.last("material/index").get("type"));

        ((RadioGroup) tabs.findViewById(R.id.radioGroup)).check(R.id.btnImprove);
        // Switching back to the camp tab and tapping its first row opens the camp whose id the
        // detail intent carries: 11.
        ViewGroup camps = (ViewGroup) tabs.findViewById(R.id.trainLayout);
        camps.getChildAt(0).performClick();
        TrainCampDetailActivity camp = next(tabs, TrainCampDetailActivity.class);
        assertEquals(11, camp.getIntent().getIntExtra("trainingCampId", 0));
    }

    @Test
    public void buyingALockedCourseGoesToPaymentWhichAnswersUnpaid() throws Exception {
        // Plan 3 is locked (readable 0), so the screen offers the VIP price sheet.
        MindfulnessListActivity courses = courses(plan(3, "身体扫描", 0));
        ListView list = (ListView) courses.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // The test delivers window focus by hand; the payment sheet read next is the popup that
        // appears after it.
        courses.onWindowFocusChanged(true);
        View pay = popup().getContentView();
        Button btnPay = (Button) pay.findViewById(R.id.btnPay);
        // The button shows the price from the price-list reply, ¥199.0, and the price-list request
        // sends plan 3 as trainCollectionId.
        waitFor(() -> btnPay.getText().toString().equals("确认付款（¥199.0）"));
        assertEquals("3", server.last("mindfulnes/trainCollectionDetail").get("trainCollectionId"));

        // With no channel chosen the order goes out as "wx" with price id 2; the payment answers
        // "fail", which is toasted, so no pay-result check is ever requested.
        btnPay.performClick();
        waitFor(() -> "fail".equals(lastToast()));
        Map<String, String> sent = server.last("mindfulnes/buyMindfulnessTrainVip");
        assertEquals("wx", sent.get("channel"));
        assertEquals("2", sent.get("setMealId"));
        assertNull(server.last("order/checkPayResult"));

        // Tapping a course in a locked list starts no activity.
        Shadows.shadowOf(list).performItemClick(0);
        assertNull(Shadows.shadowOf(courses).getNextStartedActivity());
    }

    @Test
    public void aVoucherLowersThePriceAndGoesWithTheOrder() throws Exception {
        MindfulnessListActivity courses = courses(plan(3, "身体扫描", 0));
        courses.onWindowFocusChanged(true);
        View pay = popup().getContentView();
        Button btnPay = (Button) pay.findViewById(R.id.btnPay);
        waitFor(() -> btnPay.getText().toString().equals("确认付款（¥199.0）"));
        waitFor(() -> pay.findViewById(R.id.voucherLayout).getVisibility() == View.VISIBLE);
        // The voucher row becomes visible once the coupon reply arrives; turning its toggle on
        // takes 20 off the price: 199.0 − 20 = 179.0.
        assertEquals("此优惠券可以抵扣20元现金", ((TextView) pay.findViewById(R.id.txt_voucherDesc)).getText().toString());
        ((ToggleButton) pay.findViewById(R.id.voucherToggleButton)).setChecked(true);
        assertEquals("确认付款（¥179.0）", btnPay.getText().toString());
        ((RadioGroup) pay.findViewById(R.id.radioGroup)).check(R.id.btnAlipay);
        btnPay.performClick();
        waitFor(() -> server.last("mindfulnes/buyMindfulnessTrainVip") != null);
        Map<String, String> sent = server.last("mindfulnes/buyMindfulnessTrainVip");
        assertEquals("9", sent.get("couponId"));
        assertEquals("alipay", sent.get("channel"));
    }

    @Test
    public void withNoPricesPayingAsksForOne() throws Exception {
        // The price-list endpoint is served null, so the sheet has no price to select.
        serve("mindfulnes/mindfulnessTrainVipSetMeal", null);
        MindfulnessListActivity courses = courses(plan(3, "身体扫描", 0));
        courses.onWindowFocusChanged(true);
        waitFor(() -> server.last("mindfulnes/mindfulnessTrainVipSetMeal") != null);
        // Runs the queued main-thread work, so the reply has been handled before the pay button is
        // tapped.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        popup().getContentView().findViewById(R.id.btnPay).performClick();
        // Paying with no price gives the "please choose a price" toast, and no order request is
        // sent.
        assertEquals("请选择支付价格", lastToast());
        assertNull(server.last("mindfulnes/buyMindfulnessTrainVip"));
    }

    @Test
    public void anOpenCourseListPlaysTheTappedCourse() throws Exception {
        // Plan 4 is open (readable 1), so tapping row 1 plays that course directly, and train id
        // 32 is passed to the player.
        MindfulnessListActivity courses = courses(plan(4, "正念呼吸", 1));
        ListView list = (ListView) courses.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertTrue(shown(courses).contains("身体扫描二"));
        Shadows.shadowOf(list).performItemClick(1);
        MindfulnessPlayActivity play = next(courses, MindfulnessPlayActivity.class);
        assertEquals(32, play.getIntent().getIntExtra("trainId", 0));
    }

    @Test
    public void theClassicsListShowsTeachersAndSwitchesBetweenThem() throws Exception {
        // Plan id 0 is the classics list, which is grouped by teacher: it first loads teacher 5's
        // courses and shows that teacher's name.
        MindfulnessListActivity courses = courses(plan(0, "正念经典", 1));
        ListView list = (ListView) courses.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("李老师", ((TextView) courses.findViewById(R.id.txt_teacherName)).getText().toString());
        assertEquals("5", server.last("mindfulnes/trainOfTeacher").get("teacherId"));
        click(courses, R.id.btnSwitchTeacher);
        // The switch button opens a dialog listing teachers; picking row 1 reloads the courses for
        // teacher 6, renames the header and dismisses the dialog.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ListView teachers = (ListView) dialog.findViewById(R.id.listView);
        Shadows.shadowOf(teachers).performItemClick(1);
        waitFor(() -> "6".equals(server.last("mindfulnes/trainOfTeacher").get("teacherId")));
        assertEquals("王老师", ((TextView) courses.findViewById(R.id.txt_teacherName)).getText().toString());
        assertFalse(dialog.isShowing());
    }

    private static TrainCampDetailActivity camp() {
        // Opens camp 11 directly; every camp test uses this id.
        return open(TrainCampDetailActivity.class, TrainCampDetailActivity.getIntent(AppContext.context(), 11, "训练营"));
    }

    @Test
    public void theCampListOpensFromTheCampTabAndOpensACamp() throws Exception {
        // Tab index 1 opens the tabs screen on the camp tab, whose "more" button opens the full
        // camp list of type 1.
        MindfulnessActivity tabs = open(MindfulnessActivity.class, MindfulnessActivity.getIntent(AppContext.context(), 1));
        click(tabs, R.id.btnMore);
        TrainCampListActivity campList = next(tabs, TrainCampListActivity.class);
        ListView list = (ListView) campList.findViewById(R.id.listView);
        waitFor(() -> shown(campList).contains("春季训练营"));
        assertEquals("1", server.last("trainingCamp/list").get("type"));
        // The list mixes camp rows with rows of other types, so the loop walks forward to the
        // first TrainingCamp item.
        int row = 0;
        while (!(list.getAdapter().getItem(row) instanceof TrainingCamp)) {
            row++;
        }
        // The position clicked is one past that first camp item, and the detail it opens is
        // expected to carry camp id 12.
        Shadows.shadowOf(list).performItemClick(row + 1);
        TrainCampDetailActivity camp = next(campList, TrainCampDetailActivity.class);
        assertEquals(12, camp.getIntent().getIntExtra("trainingCampId", 0));
    }

    @Test
    public void signingUpForACampNeedsTheAgreementAndThePaymentAnswersUnpaid() throws Exception {
        // The saved username and phone number are what the pay request later sends as name and
        // tel.
        prefs().saveUsernameAndPassword("ann", "secret");
        prefs().saveTel("13800000000");
        TrainCampDetailActivity camp = camp();
        // Waits for the camp price to be shown before tapping pay, so the detail reply has been
        // handled.
        waitFor(() -> shown(camp).contains("99 "));
        click(camp, R.id.btnPay);
        TrainCampPayIntroActivity intro = next(camp, TrainCampPayIntroActivity.class);
        // Next does nothing until the agreement box is ticked; after that it opens the confirm
        // screen.
        click(intro, R.id.btnNext);
        assertNull(Shadows.shadowOf(intro).getNextStartedActivity());
        ((CheckBox) intro.findViewById(R.id.agreeCheckbox)).setChecked(true);
        click(intro, R.id.btnNext);
        TrainCampPayConfirmActivity confirm = next(intro, TrainCampPayConfirmActivity.class);
        // Two offers load on the confirm screen: 100 reward points worth 10, and a voucher worth
        // 20. With neither, the amount due is the full ¥99.0.
        waitFor(() -> shown(confirm).contains("可用100元奖励抵扣10元"));
        waitFor(() -> shown(confirm).contains("此优惠券可以抵扣20元现金"));
        TextView truePay = (TextView) confirm.findViewById(R.id.txt_truePay);
        assertEquals("¥99.0", truePay.getText().toString());
        // The reward toggle gives 99 − 10 = 89. The voucher toggle then switches the reward off,
        // so the two don't stack: 99 − 20 = 79.
        click(confirm, R.id.toggleButton);
        assertEquals("¥89.0", truePay.getText().toString());
        click(confirm, R.id.voucherToggleButton);
        assertFalse(((ToggleButton) confirm.findViewById(R.id.toggleButton)).isChecked());
        assertEquals("¥79.0", truePay.getText().toString());
        // The coupon query for a camp uses refType 2.
        assertEquals("2", server.last("coupon/mayUseCouponList").get("refType"));

        click(confirm, R.id.btnPay);
        // The payment screen is started for a result only after the order reply, so the test waits
        // for both the request and the started activity.
        waitFor(() -> server.last("trainingCamp/pay") != null
                && Shadows.shadowOf(confirm).peekNextStartedActivityForResult() != null);
        Map<String, String> sent = server.last("trainingCamp/pay");
        assertEquals("11", sent.get("trainingCampId"));
        assertEquals("ann", sent.get("name"));
        assertEquals("13800000000", sent.get("tel"));
        assertEquals("9", sent.get("couponId"));
        // energyCurrency is 0 because choosing the voucher turned the reward off; couponId 9 is
        // the voucher.
        assertEquals("0", sent.get("energyCurrency"));
        assertEquals("wx", sent.get("channel"));
        // The payment answers "fail", so no pay-result check is requested and the confirm screen
        // stays open.
        payWithTheStandIn(confirm);
        assertNull(server.last("order/checkPayResult"));
        assertFalse(confirm.isFinishing());
    }

    /** Runs the payment screen that the activity started and hands its answer back. */
    private static void payWithTheStandIn(Activity activity) throws Exception {
        // The one-element array lets the lambda store what it finds, since the lambda can only
        // capture final or effectively final locals.
        org.robolectric.shadows.ShadowActivity.IntentForResult[] found = {null};
        // Each poll takes the next started-for-result intent off the shadow's queue, so any
        // earlier intents that are not the payment screen are discarded until the payment one
        // appears.
        waitFor(() -> {
            org.robolectric.shadows.ShadowActivity.IntentForResult next = Shadows.shadowOf(activity).getNextStartedActivityForResult();
            if (next != null && PaymentActivity.class.getName().equals(next.intent.getComponent().getClassName())) {
                found[0] = next;
            }
            return found[0] != null;
        });
        org.robolectric.shadows.ShadowActivity.IntentForResult started = found[0];
        // The payment activity finishes during setup, so its result code and result intent are set
        // by the time they are read.
        PaymentActivity payment = open(PaymentActivity.class, started.intent);
        assertTrue(payment.isFinishing());
        // Hands that result back to the calling activity as if the payment screen had returned, so
        // the caller's result handling runs with "fail" in pay_result.
        Shadows.shadowOf(activity).receiveResult(started.intent,
                Shadows.shadowOf(payment).getResultCode(), Shadows.shadowOf(payment).getResultIntent());
        assertEquals("fail", Shadows.shadowOf(payment).getResultIntent().getStringExtra("pay_result"));
    }

    @Test
    public void aCampAlreadyJoinedSaysSoInsteadOfSigningUp() throws Exception {
        // A detail reply with isAttend 1 shows "已报名" (signed up); tapping pay then only toasts
        // that the user has already signed up and starts nothing.
        serve("trainingCamp/detail", "{\"statusCode\":200,\"trainingCamp\":{\"id\":11,\"type\":1,\"title\":\"21天正念训练营\",\"charge\":99.0,\"isAttend\":1,\"status\":1}}");
        TrainCampDetailActivity camp = camp();
        waitFor(() -> shown(camp).contains("已报名"));
        click(camp, R.id.btnPay);
        assertEquals("你已经报名", lastToast());
        assertNull(Shadows.shadowOf(camp).getNextStartedActivity());
    }

    @Test
    public void theSignUpFormAsksForNamePhoneAndWechatInTurn() throws Exception {
        // The camp object is passed in the intent, and its charge of 99.0 appears on the form as
        // ¥99.0.
        TrainingCamp trainingCamp = new TrainingCamp();
        trainingCamp.setId(11);
        trainingCamp.setType(1);
        trainingCamp.setTitle("21天正念训练营");
        trainingCamp.setCharge(99.0);
        TrainCampUserInfoActivity form = open(TrainCampUserInfoActivity.class,
                TrainCampUserInfoActivity.getIntent(AppContext.context(), trainingCamp));
        assertTrue(shown(form).contains("¥99.0"));
        // The form checks its fields in order (name, then phone, then WeChat ID) and toasts for
        // the first empty one, starting nothing until all three are filled.
        click(form, R.id.btn_pay);
        assertEquals("请输入姓名或昵称", lastToast());
        type(form, R.id.edit_username, "ann");
        click(form, R.id.btn_pay);
        assertEquals("请输入手机号码", lastToast());
        type(form, R.id.edit_phone, "13800000000");
        click(form, R.id.btn_pay);
        assertEquals("请输入微信号", lastToast());
        assertNull(Shadows.shadowOf(form).getNextStartedActivity());
        type(form, R.id.edit_wechatAccount, "ann_wx");
        click(form, R.id.btn_pay);
        TrainCampPayConfirmActivity confirm = next(form, TrainCampPayConfirmActivity.class);
        ((RadioGroup) confirm.findViewById(R.id.radioGroup)).check(R.id.btnAlipay);
        click(confirm, R.id.btnPay);
        waitFor(() -> server.last("trainingCamp/pay") != null);
        assertEquals("ann_wx", server.last("trainingCamp/pay").get("wxid"));
        assertEquals("alipay", server.last("trainingCamp/pay").get("channel"));
    }

    /**
     * Searches every broadcast the application has recorded for one whose action equals the given
     * one; the order of the intents doesn't matter.
     */
    private static boolean broadcast(String action) {
        for (Intent intent : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    /** The app's one player is kept in a static; each test gets a fresh one. */
    static void freshPlayer() throws Exception {
        // getDeclaredField finds the field whatever its access, and setAccessible lets it be
        // written. Passing null as the target works because the field is static.
        Field instance = PlayerManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void aSelfHelpCourseShowsItsDetailWithVisitorsAndTheirMoods() throws Exception {
        // Tab index 0 opens the self-help tab, whose list is expected to hold three courses; row 1
        // opens training 21.
        MindfulnessActivity tabs = open(MindfulnessActivity.class, MindfulnessActivity.getIntent(AppContext.context(), 0));
        ListView courses = (ListView) tabs.findViewById(R.id.actionListView);
        waitFor(() -> courses.getAdapter().getCount() == 3);
        Shadows.shadowOf(courses).performItemClick(1);
        MindfulnessDetailActivity detail = next(tabs, MindfulnessDetailActivity.class);
        waitFor(() -> shown(detail).contains("今天很平静"));
        // The detail shows the check-in count (8) and the number of the next session (3), and two
        // visitor entries.
        assertTrue(shown(detail).contains("共8次打卡"));
        assertTrue(shown(detail).contains("开始第3次训练"));
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.visitorLayout)).getChildCount());
        // The detail asks for private posts (isPrivate 1), while the "more" page below asks for
        // public ones (isPrivate 0); both ask for train 21.
        assertEquals("1", server.last("v4_train/tweetList").get("isPrivate"));
        assertEquals("21", server.last("v4_train/detail").get("trainId"));

        click(detail, R.id.btnEdit_comment);
        // The edit button opens the mood editor with moodType 3 and train 21; a quick save puts
        // the new post on the detail screen.
        ComMoodActivity mood = next(detail, ComMoodActivity.class);
        assertEquals(3, mood.getIntent().getIntExtra("moodType", 0));
        assertEquals(21, mood.getIntent().getIntExtra("trainId", 0));
        click(mood, R.id.btnQuickSave);
        waitFor(() -> shown(detail).contains("练完很放松"));
        // Another app's broadcast with the same action doesn't reach the screen.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(
                "com.miverex.mood.home.mindfulness.MindfulnessDetailActivity").putExtra("dynamic", "not a post"));
        // Runs the main looper so that the global broadcast is delivered now, before the test goes
        // on to tap "more".
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        click(detail, R.id.btn_more);
        MoreVisitorsDynamicActivity visitors = next(detail, MoreVisitorsDynamicActivity.class);
        waitFor(() -> shown(visitors).contains("今天很平静"));
        assertEquals("0", server.last("v4_train/tweetList").get("isPrivate"));
        assertEquals("21", server.last("v4_train/tweetList").get("trainId"));
    }

    @Test
    public void playingACourseToItsEndLeadsToTheFinishScreens() throws Exception {
        freshPlayer();
        // The track is registered as 600000 ms long, so the screen shows 10 minutes.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://media.example/breath-m.mp3"),
                new ShadowMediaPlayer.MediaInfo(600000, 0));
        MindfulnessPlayActivity play = open(MindfulnessPlayActivity.class,
                MindfulnessPlayActivity.getIntent(AppContext.context(), 21));
        waitFor(() -> shown(play).contains("10分钟"));
        assertTrue(shown(play).contains("正念呼吸"));
        // Moving the clock 11 minutes carries playback past the end of the 10-minute track, which
        // closes the player and opens the finish screen.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        MindfulnessPlayFinishActivity finish = next(play, MindfulnessPlayFinishActivity.class);
        assertTrue(play.isFinishing());
        // Finishing sends the count-refresh broadcast, and the finish screen shows training count
        // 4.
        waitFor(() -> broadcast("broad_cast_fresh_mindnessfull_train_count"));
        waitFor(() -> "4".equals(((TextView) finish.findViewById(R.id.txt_trainCount)).getText().toString()));
        assertEquals("10", ((TextView) finish.findViewById(R.id.txt_trainDuration)).getText().toString());
        // The finish request reports the length in seconds: 600000 ms / 1000 = 600. An integral
        // request of type 1 goes out as well.
        assertEquals("600", server.last("v4_train/finishTrain").get("duration"));
        assertEquals("1", server.last("integral/add").get("type"));

        ((RadioGroup) finish.findViewById(R.id.pageTwoRadioGroup)).check(R.id.btnMood6);
        // Choosing mood 6 on the finish screen opens the result screen with mood 6, a score of 5
        // for this session and a total of 120.
        MindfulnessPlayFinishResultActivity result = next(finish, MindfulnessPlayFinishResultActivity.class);
        assertEquals("5", ((TextView) result.findViewById(R.id.txt_currentTimeScore)).getText().toString());
        assertEquals("120", ((TextView) result.findViewById(R.id.txt_totalScore)).getText().toString());
        assertEquals(6, result.getIntent().getIntExtra("mood", 0));
        // The empty/loading layout must be hidden once the result screen has its data.
        assertFalse("no endless loading", result.findViewById(R.id.emptyLayout).isShown());
    }

    @Test
    public void aMoodPublishedAfterTrainingGoesWithTheTrainingAndOpensTheShareCard() throws Exception {
        MindfulnessPlayFinishResultActivity result = open(MindfulnessPlayFinishResultActivity.class,
                MindfulnessPlayFinishResultActivity.getIntent(AppContext.context(), 21, 5, 120, 6, 3, ""));
        click(result, R.id.txt_record);
        ComPublishActivity publish = next(result, ComPublishActivity.class);
        assertEquals("发布心情", ((TextView) publish.findViewById(R.id.txt_title)).getText().toString());
        // Publishing empty content only toasts "please enter content" and sends nothing.
        click(publish, R.id.btnPublish);
        assertEquals("请输入内容", lastToast());
        assertNull(server.last("mood/add"));

        List<Intent> toDetail = new ArrayList<>();
        // The receiver listens on the local broadcast manager with the action the detail screen
        // uses, so it catches the new post handed back after publishing.
        LocalBroadcastManager.getInstance(publish).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                toDetail.add(intent);
            }
        }, new IntentFilter("com.miverex.mood.home.mindfulness.MindfulnessDetailActivity"));
        type(publish, R.id.edit_content, "练完很放松");
        click(publish, R.id.btnPublish);
        waitFor(() -> "发布成功".equals(lastToast()));
        Map<String, String> sent = server.last("mood/add");
        assertEquals("练完很放松", sent.get("content"));
        assertEquals("6", sent.get("score"));
        assertEquals("3", sent.get("moodType"));
        assertEquals("21", sent.get("trainId"));
        waitFor(() -> toDetail.size() == 1);
        // The post handed back is the one from the publish reply, with id 99.
        assertEquals(99, ((Dynamic) toDetail.get(0).getSerializableExtra("dynamic")).getId());

        // After publishing, the share card opens and shows the 12 practice days from the lastInfo
        // request (type 1); sharing to friends ends with a failure toast.
        MindfulnessShareActivity share = next(publish, MindfulnessShareActivity.class);
        waitFor(() -> shown(share).contains("[我已在健心家园App正念健心12天！真棒！]"));
        assertTrue(shown(share).contains("恭喜自己完成正念练习！"));
        assertEquals("1", server.last("mindfulnes/lastInfo").get("type"));
        click(share, R.id.btnShareFriends);
        waitFor(() -> "分享失败".equals(lastToast()));
    }

    @Test
    public void thePlayerDownloadsTheTrackAndPlaysADownloadedCopyFromTheFile() throws Exception {
        freshPlayer();
        String url = "http://media.example/breath-m.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(600000, 0));
        MindfulnessPlayActivity play = open(MindfulnessPlayActivity.class,
                MindfulnessPlayActivity.getIntent(AppContext.context(), 21));
        waitFor(() -> shown(play).contains("10分钟"));
        // The download button starts the download service with the track's URL.
        click(play, R.id.btnDownload);
        Intent service = Shadows.shadowOf(play).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        assertEquals(url, service.getStringExtra("url"));
        // The progress broadcast carries the MD5 of that same URL along with 40, and the screen
        // shows it as "40%".
        Intent progress = new Intent("com.miverex.mood.home.mindfulness.download_progress");
        progress.putExtra("progress", 40L);
        progress.putExtra("md5code", MD5Util.MD5(url));
        play.sendBroadcast(progress);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("40%", ((TextView) play.findViewById(R.id.txt_download)).getText().toString());
        // The first player is closed before the second run, and freshPlayer makes the second run
        // start its own player.
        play.finish();

        freshPlayer();
        // A one-byte file is written where the app looks for a downloaded copy of this URL.
        File copy = FolderUtils.existDownLoadFile(AppContext.context(), url);
        copy.getParentFile().mkdirs();
        Files.write(copy.toPath(), new byte[]{1});
        // The file is registered as 300000 ms, or 5 minutes, unlike the URL's 10, so "5分钟" on
        // screen shows the player used the file; the download button is then hidden.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(copy.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(300000, 0));
        MindfulnessPlayActivity again = open(MindfulnessPlayActivity.class,
                MindfulnessPlayActivity.getIntent(AppContext.context(), 21));
        waitFor(() -> shown(again).contains("5分钟"));
        assertEquals(View.GONE, again.findViewById(R.id.btnDownload).getVisibility());
    }

    @Test
    public void aCourseThatCannotBeLoadedClosesThePlayer() throws Exception {
        // With no detail reply, the player shows the network-problem toast and finishes.
        serve("v4_train/detail", null);
        MindfulnessPlayActivity play = open(MindfulnessPlayActivity.class,
                MindfulnessPlayActivity.getIntent(AppContext.context(), 21));
        waitFor(play::isFinishing);
        assertEquals(AppContext.context().getString(R.string.net_problem), lastToast());
    }

    @Test
    public void myTrainingRecordListsMyTrainingMoods() throws Exception {
        // The "my training" button opens the record list, which asks for page 1; the item at
        // adapter position 2 is expected to be the body-scan post.
        NewMindfulnessActivity mindfulness = open(NewMindfulnessActivity.class, null);
        click(mindfulness, R.id.btnMyAllTrain);
        MindfulnessAllTrainActivity record = next(mindfulness, MindfulnessAllTrainActivity.class);
        waitFor(() -> shown(record).contains("第一次正念呼吸"));
        ListView list = (ListView) record.findViewById(R.id.listView);
        assertEquals("身体扫描很放松", ((Dynamic) list.getAdapter().getItem(2)).getContent());
        assertEquals("1", server.last("mindfulnes/tweetList").get("pageNum"));
    }

    @Test
    public void theCheckInListShowsTheTrainingsVisitors() throws Exception {
        MoreVisitorsActivity visitors = open(MoreVisitorsActivity.class,
                MoreVisitorsActivity.getIntent(AppContext.context(), 21, 3));
        waitFor(() -> shown(visitors).contains("今天很平静"));
        assertEquals("21", server.last("v4_train/tweetList").get("trainId"));
        assertEquals("0", server.last("v4_train/tweetList").get("isPrivate"));
    }

    @Test
    public void aTrainingCommentNeedsTextAndIsSentWithTheTraining() throws Exception {
        TrainCommentActivity comment = open(TrainCommentActivity.class,
                TrainCommentActivity.getIntent(AppContext.context(), 21));
        // Content made only of spaces counts as empty: it gives the "please enter a comment" toast
        // and sends no request.
        type(comment, R.id.edit_content, "   ");
        click(comment, R.id.btn_submit);
        assertEquals("请输入评论内容", lastToast());
        assertNull(server.last("train/comment"));
        // A real comment sends trainId and content, toasts success, sends the refresh_comment
        // broadcast and closes the screen.
        type(comment, R.id.edit_content, "很有帮助");
        click(comment, R.id.btn_submit);
        waitFor(comment::isFinishing);
        assertEquals("评论成功", lastToast());
        assertEquals("21", server.last("train/comment").get("trainId"));
        assertEquals("很有帮助", server.last("train/comment").get("content"));
        assertTrue(broadcast("refresh_comment"));
    }

    @Test
    public void aFailedCommentShowsTheServersMessageAndStays() throws Exception {
        // An error reply makes the screen toast the server's own msg and stay open.
        serve("train/comment", "{\"statusCode\":500,\"msg\":\"评论太频繁\"}");
        TrainCommentActivity comment = open(TrainCommentActivity.class,
                TrainCommentActivity.getIntent(AppContext.context(), 21));
        type(comment, R.id.edit_content, "很有帮助");
        click(comment, R.id.btn_submit);
        waitFor(() -> "评论太频繁".equals(lastToast()));
        assertFalse(comment.isFinishing());
    }
}
