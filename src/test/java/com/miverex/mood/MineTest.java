/*
 * Robolectric tests that drive the user's own pages, chat, calls and downloads from the screen
 * down to the requests sent. Most tests log a user in and open a screen from the main screen's
 * user tab through fromMine; others build the screen straight from its intent. Each test then
 * waits for the stub server's replies, which come from AppTestBase, and checks what the views show
 * and which parameters the screen sent. A test replaces a path's canned reply with serve before
 * the screen asks for it. Screens started for a result are answered by handing their result back
 * through deliver.
 */
package com.miverex.mood;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.miverex.mood.bean.Counselor;
import com.miverex.mood.diagnose.CommonEditActivity;
import com.miverex.mood.diagnose.CommonGenderEditActivity;
import com.miverex.mood.dynamic.AppConstant;
import com.miverex.mood.download.DownloadService;
import com.miverex.mood.home.WebCommonActivity;
import com.miverex.mood.home.audiocourse.AudioCourseMainNewActivity;
import com.miverex.mood.home.mindfulness.NewMindfulnessActivity;
import com.miverex.mood.home.mindfulness.TrainCampDetailActivity;
import com.miverex.mood.mine.MineDynamicActivity;
import com.miverex.mood.mine.MyVoucherActivity;
import com.miverex.mood.mine.TrainLogActivity;
import com.miverex.mood.mine.TrainLogDetailActivity;
import com.miverex.mood.mine.TrainLogHistoryActivity;
import com.miverex.mood.mine.UserHomeActivity;
import com.miverex.mood.mine.collect.MineCollectActivity;
import com.miverex.mood.mine.medicalrecord.MedicalRecordActivity;
import com.miverex.mood.mine.order.OrderActivity;
import com.miverex.mood.mine.order.PourOrderFragment;
import com.miverex.mood.rongim.ConversationActivity;
import com.miverex.mood.rongim.RongCallActivity;
import com.miverex.mood.rongim.RongCallPermissionActivity;
import com.miverex.mood.rongim.RongImUtils;
import com.miverex.mood.utils.FolderUtils;
import com.miverex.xlistview.XListView;
import com.sun.net.httpserver.HttpServer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.rong.calllib.RongCallCommon;
import io.rong.calllib.RongCallSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** the user's own pages (collections, orders, vouchers, records, logs, posts), chat, downloads. */
public class MineTest extends AppTestBase {

    /**
     * Canned reply for user/newListOf holding two posts by user 7, the same id that loggedIn
     * saves. myPostsAreListed and aUsersHomePageWithFollow both serve it, and each checks the
     * first post's text.
     */
    private static final String POSTS = "{\"statusCode\":200,\"msg\":\"\",\"nextId\":0,\"list\":["
            + "{\"id\":41,\"userId\":7,\"name\":\"Ann\",\"content\":\"今天跑了五公里\",\"socialTime\":\"1小时前\",\"images\":[]},"
            + "{\"id\":42,\"userId\":7,\"name\":\"Ann\",\"content\":\"读完了一本书\",\"socialTime\":\"昨天\",\"images\":[]}]}";

    /**
     * Stores a session in the app's preferences: token, user id 7, name and login credentials.
     * Screens read these values later. For example, myPostsAreListed expects userId 7 in its
     * request, and the medical record save sends the saved phone as tel.
     */
    private void loggedIn() {
        prefs().saveToken("token-ann-1");
        prefs().saveUserId(7);
        prefs().saveName("Ann");
        prefs().saveUsernameAndPassword("13800000000", "secret");
    }

    /** The user's page of the main screen, with the entry clicked and its screen opened. */
    private <T extends Activity> T fromMine(int entry, Class<T> screen) {
        // The session is saved before MainActivity is built, so it already exists when the main
        // screen sets up.
        loggedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The entry id is looked up in the main activity, so the user tab is selected before the
        // entry is clicked.
        click(main, R.id.tabMine);
        click(main, entry);
        return next(main, screen);
    }

    /**
     * Gives all the text under the view, as joined by the base class's texts. Callers test it with
     * contains, because lists hold several rows.
     */
    private static String shown(Activity activity, int id) {
        return texts(activity.findViewById(id));
    }

    /**
     * Waits for the text instead of reading it once, because screens fill in only after the stub
     * server's reply arrives.
     */
    private static void shows(Activity activity, int id, String text) throws Exception {
        waitFor(() -> shown(activity, id).contains(text));
    }

    /**
     * Casts to TextView, so an id that names another kind of view throws ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The position in the list (headers counted) of the row showing the text. */
    private static int row(ListView list, String text) {
        // Builds each row fresh with a null convertView instead of reading laid-out children, so
        // rows off screen are found too. Once a ListView has headers, getAdapter returns the
        // wrapping adapter, so the index counts header rows.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        // A missing row fails the test, so calling row without using its result also works as an
        // assertion.
        throw new AssertionError("no row " + text);
    }

    private static String started(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each launch is seen once. A
        // null result means nothing was started since the last check.
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static void deliver(Activity opener, Activity picker) {
        // The picker must already have finished, having set its result, before that result is
        // handed over.
        assertTrue(picker.isFinishing());
        // The picker's own launch intent is passed as the request. Robolectric matches it against
        // the opener's pending startActivityForResult calls to find the request code.
        Shadows.shadowOf(opener).receiveResult(picker.getIntent(), Shadows.shadowOf(picker).getResultCode(),
                Shadows.shadowOf(picker).getResultIntent());
    }

    /**
     * The first tab shows live items before any radio button is checked. Each other tab is then
     * checked by resource name and must show its own item. Finally, all six list requests must
     * have asked for 20 rows.
     */
    @Test
    public void collectionsInSixTabs() throws Exception {
        MineCollectActivity collect = fromMine(R.id.btnCollect, MineCollectActivity.class);
        assertEquals("我的收藏", text(collect, R.id.txt_title));
        shows(collect, R.id.content, "正念冥想直播");
        String[][] tabs = {{"btnArticle", "如何面对焦虑"}, {"btnDynamic", "今天跑了五公里"}, {"btnFm", "晚安电台"},
                {"btnReading", "被讨厌的勇气"}, {"btnVideo", "呼吸放松练习"}};
        for (String[] tab : tabs) {
            ((RadioGroup) collect.findViewById(R.id.radioGroup)).check(R.id.class.getField(tab[0]).getInt(null));
            shows(collect, R.id.content, tab[1]);
        }
        // server.last gives the parameters of the latest request to a path, so this checks that
        // each list was requested with pageSize 20. The path is used as the assertion message.
        for (String path : new String[]{"live/collectList", "article/collectList", "tweet/collectList",
                "fm/collectList", "book/wantReadList", "video/collectList"}) {
            assertEquals(path, "20", server.last(path).get("pageSize"));
        }
    }

    /**
     * Walks the order tabs in turn: basic orders shown first, consult orders sent as type 1,
     * listener orders sent as type 2 with paging, and mindfulness orders.
     */
    @Test
    public void ordersInFourTabs() throws Exception {
        OrderActivity orders = fromMine(R.id.btnOrder, OrderActivity.class);
        assertEquals("订单", text(orders, R.id.txt_title));
        shows(orders, R.id.cbt_content, "21天正念训练营");
        // One text holds the whole basic list, so the status, the refund note and the second
        // package must all appear in it.
        String basic = shown(orders, R.id.cbt_content);
        assertTrue(basic, basic.contains("已付款") && basic.contains("退款中") && basic.contains("备注：课程时间冲突"));
        assertTrue(basic, basic.contains("心理咨询套餐"));

        assertEquals("咨询", text(orders, R.id.txt_skilled));
        tap(orders.findViewById(R.id.btnSkilled));
        shows(orders, R.id.cbt_content, "王老师");
        // The consult tab's request is checked by its type parameter, which is 1 here and 2 for
        // the listener tab below.
        assertEquals("1", server.last("v5_consult/consultOrderList").get("type"));
        assertTrue(shown(orders, R.id.cbt_content).contains("剩余次数 2"));

        // Replaces the consult order reply before the listener tab is opened, so that tab's first
        // page holds exactly this one order with pageSize 1.
        serve("v5_consult/consultOrderList", "{\"statusCode\":200,\"msg\":\"\",\"pageSize\":1,\"list\":["
                + "{\"id\":3,\"name\":\"李倾听师\",\"money\":\"99\",\"createTime\":\"2024-03-01\",\"isFinish\":1,\"subjectType\":3,\"consultType\":1}]}");
        click(orders, R.id.btnPour);
        shows(orders, R.id.cbt_content, "李倾听师");
        assertEquals("2", server.last("v5_consult/consultOrderList").get("type"));
        // The page was full: scrolling on asks for the next one.
        for (Fragment page : orders.getSupportFragmentManager().getFragments()) {
            if (page instanceof PourOrderFragment) {
                ((XListView) page.getView().findViewById(R.id.listView)).startLoadMore();
            }
        }
        // Loading more goes through the server, so the test waits for pageNum 2. That shows the
        // next page was asked for, not the first page again.
        waitFor(() -> "2".equals(server.last("v5_consult/consultOrderList").get("pageNum")));

        click(orders, R.id.btnMind);
        shows(orders, R.id.cbt_content, "正念入门课");
        // This tab's request uses the parameter names pageNumber and pageSize, unlike pageNum on
        // the consult list.
        Map<String, String> mind = server.last("mindfulnes/orderList");
        assertEquals("1", mind.get("pageNumber"));
        assertEquals("20", mind.get("pageSize"));
    }

    /**
     * Each usable voucher's button opens the screen for what it pays for. A used-up voucher hides
     * its button and starts nothing even when the button is clicked directly. The rule link opens
     * a web page with a title extra.
     */
    @Test
    public void vouchersOpenWhatTheyPayFor() throws Exception {
        MyVoucherActivity vouchers = fromMine(R.id.btnVoucher, MyVoucherActivity.class);
        ListView list = vouchers.findViewById(R.id.listView);
        shows(vouchers, R.id.listView, "音频课程券");
        String[][] uses = {{"音频课程券", AudioCourseMainNewActivity.class.getName()},
                {"训练营券", TrainCampDetailActivity.class.getName()},
                {"正念券", NewMindfulnessActivity.class.getName()}};
        for (String[] use : uses) {
            // The row view is built fresh from the adapter, so the click goes to the listener the
            // adapter set on that row.
            View item = list.getAdapter().getView(row(list, use[0]), null, list);
            item.findViewById(R.id.btnUseNow).performClick();
            // started consumes the launch, so the next voucher's check cannot see this one's
            // intent.
            assertEquals(use[1], started(vouchers));
        }
        View used = list.getAdapter().getView(row(list, "已用完的券"), null, list);
        assertEquals(View.GONE, used.findViewById(R.id.btnUseNow).getVisibility());
        // performClick runs the listener even on a GONE view, so this shows that the handler
        // itself starts nothing for a used-up voucher.
        used.findViewById(R.id.btnUseNow).performClick();
        assertNull(started(vouchers));

        used.findViewById(R.id.txt_useRule).performClick();
        // The intent is read directly instead of through started, so its title extra can be
        // checked too.
        Intent rule = Shadows.shadowOf(vouchers).getNextStartedActivity();
        assertEquals(WebCommonActivity.class.getName(), rule.getComponent().getClassName());
        assertEquals("优惠券使用细则", rule.getStringExtra("title"));
    }

    /**
     * Loads the record and two consult entries, edits the wechatAccount and marital fields through
     * their editors and the history field in place, then checks that leaving sends all of them in
     * one updateMedicalRecord request.
     */
    @Test
    public void medicalRecordFieldsAreSavedTogetherOnLeaving() throws Exception {
        // Two consults: one with a counselor, and one with a doctor whose hospital and section are
        // later shown joined by a space.
        serve("v5_consult/consultList", "{\"statusCode\":200,\"msg\":\"\",\"list\":["
                + "{\"name\":\"王老师\",\"consultType\":1,\"subjectType\":3,\"consultDate\":\"2024-03-02\",\"result\":\"多运动\"},"
                + "{\"name\":\"赵医生\",\"consultType\":3,\"subjectType\":2,\"hospital\":\"人民医院\",\"section\":\"心理科\",\"consultDate\":\"2024-03-09\",\"result\":\"按时服药\"}]}");
        MedicalRecordActivity record = fromMine(R.id.btnMedicalRecord, MedicalRecordActivity.class);
        shows(record, R.id.txt_name, "Ann");
        assertEquals("女", text(record, R.id.txt_gender));
        assertEquals("否", text(record, R.id.txt_maritalStatus));
        assertEquals("29", text(record, R.id.txt_age));
        assertEquals("annwx", text(record, R.id.txt_wechatAccount));
        ListView records = record.findViewById(R.id.listView);
        waitFor(() -> records.getAdapter().getCount() == 4);
        assertTrue(texts(records.getAdapter().getView(row(records, "赵医生"), null, records)).contains("人民医院 心理科"));
        View first = records.getAdapter().getView(row(records, "王老师"), null, records);
        // details comes from a row built by getView, and expanding changes that same view object,
        // so its visibility is checked on it directly.
        View details = first.findViewById(R.id.expandLayout);
        assertEquals("展开", ((TextView) first.findViewById(R.id.txt_expand)).getText().toString());
        first.findViewById(R.id.txt_expand).performClick();
        assertEquals(View.VISIBLE, details.getVisibility());
        assertTrue(texts(details), texts(details).contains("多运动"));

        click(record, R.id.txt_wechatAccount);
        CommonEditActivity wechat = next(record, CommonEditActivity.class);
        type(wechat, R.id.edit_content, "ann_new");
        click(wechat, R.id.edit_completed);
        // deliver hands the editor's result back, and the record screen shows the new value at
        // once.
        deliver(record, wechat);
        assertEquals("ann_new", text(record, R.id.txt_wechatAccount));

        click(record, R.id.txt_maritalStatus);
        CommonGenderEditActivity married = next(record, CommonGenderEditActivity.class);
        ((RadioGroup) married.findViewById(R.id.radioGroup)).check(R.id.radio_first);
        deliver(record, married);
        assertEquals("是", text(record, R.id.txt_maritalStatus));

        type(record, R.id.edit_medicineRecord, "服药两年");
        // Cleared so that the wait below can only see a request sent while leaving.
        server.requests().clear();
        record.onBackPressed();
        // Robolectric does not move the activity through its lifecycle on back, so onPause is
        // called explicitly, as leaving the screen would.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(record);
        waitFor(() -> server.last("user/updateMedicalRecord") != null);
        Map<String, String> saved = server.last("user/updateMedicalRecord");
        assertEquals("ann_new", saved.get("wxid"));
        assertEquals("1", saved.get("isMarried"));
        assertEquals("服药两年", saved.get("history"));
        // tel is the phone saved by loggedIn, since no editor changed it.
        assertEquals("13800000000", saved.get("tel"));
    }

    /**
     * A null reply makes the record load fail. After that, the marital status opens no editor,
     * while the phone editor still opens and its result is handed back.
     */
    @Test
    public void aMedicalRecordThatDidNotLoadTakesNoEdits() throws Exception {
        serve("user/myMedicalRecord", null);
        MedicalRecordActivity record = fromMine(R.id.btnMedicalRecord, MedicalRecordActivity.class);
        waitFor(() -> server.last("user/myMedicalRecord") != null);
        // Background work is allowed to finish so the failed load has been handled before the
        // clicks.
        letBackgroundWorkEnd();
        click(record, R.id.txt_maritalStatus);
        // Nothing was started, so the marital editor is refused when no record loaded.
        assertNull(Shadows.shadowOf(record).getNextStartedActivity());
        click(record, R.id.txt_phone);
        CommonEditActivity phone = next(record, CommonEditActivity.class);
        type(phone, R.id.edit_content, "13900000000");
        click(phone, R.id.edit_completed);
        deliver(record, phone);
    }

    /**
     * Built straight from getIntent with TYPE_PHONE. A five-digit entry is refused with a toast,
     * and the editor stays open.
     */
    @Test
    public void medicalRecordPhoneMustBeAMobileNumber() throws Exception {
        loggedIn();
        CommonEditActivity phone = Robolectric.buildActivity(CommonEditActivity.class,
                CommonEditActivity.getIntent(AppContext.context(), "13800000000", CommonEditActivity.TYPE_PHONE, "手机号")).setup().get();
        type(phone, R.id.edit_content, "12345");
        click(phone, R.id.edit_completed);
        assertEquals("请输入正确的手机号", lastToast());
        assertFalse(phone.isFinishing());
    }

    /**
     * Clicking a log opens its detail page, whose web view loads a URL carrying the log's id 51. A
     * long click then asks for confirmation: cancelling sends nothing, confirming deletes the log,
     * and one log row remains.
     */
    @Test
    public void trainingLogsListAndDeleteAfterConfirming() throws Exception {
        TrainLogActivity logs = fromMine(R.id.btnTrainLog, TrainLogActivity.class);
        ListView list = logs.findViewById(R.id.listView);
        shows(logs, R.id.listView, "呼吸训练");
        int breathing = row(list, "呼吸训练");
        // The view is null and the position counts headers, as row returned it.
        list.performItemClick(null, breathing, breathing);
        Intent detail = Shadows.shadowOf(logs).getNextStartedActivity();
        assertEquals(TrainLogDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The captured intent is built into the detail screen, so its extras set the page that
        // loads.
        TrainLogDetailActivity page = Robolectric.buildActivity(TrainLogDetailActivity.class, detail).setup().get();
        assertTrue(Shadows.shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl().contains("trainLogId=51"));

        // The long-click listener is taken from the list and called directly, with a null view and
        // the header-counted position.
        AdapterView.OnItemLongClickListener longClick = list.getOnItemLongClickListener();
        longClick.onItemLongClick(list, null, breathing, breathing);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The negative button only dismisses the dialog; no delete request proves that deleting
        // waits for confirmation.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNull(server.last("user/deleteTrainLog"));
        longClick.onItemLongClick(list, null, breathing, breathing);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "删除成功".equals(lastToast()));
        assertEquals("51", server.last("user/deleteTrainLog").get("trainLogId"));
        assertFalse(shown(logs, R.id.listView).contains("呼吸训练"));
        // Number of data rows: header and footer views are subtracted from the count of the
        // wrapping adapter.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    /**
     * History of one training: getIntent with id 5 puts trainId 5 in the request. A delete that
     * the server answers with status 500 shows the reply's msg as a toast and leaves the row in
     * place.
     */
    @Test
    public void trainingLogsOfOneTrainAndAFailedDelete() throws Exception {
        loggedIn();
        TrainLogHistoryActivity history = Robolectric.buildActivity(TrainLogHistoryActivity.class,
                TrainLogHistoryActivity.getIntent(AppContext.context(), 5, true, 3)).setup().get();
        shows(history, R.id.listView, "冥想十分钟");
        assertEquals("5", server.last("train/trainLogsOfUserTool").get("trainId"));
        // Served after the list has loaded and before confirming, so only the delete request gets
        // the error.
        serve("user/deleteTrainLog", "{\"statusCode\":500,\"msg\":\"日志不存在\"}");
        ListView list = history.findViewById(R.id.listView);
        int meditation = row(list, "冥想十分钟");
        list.getOnItemLongClickListener().onItemLongClick(list, null, meditation, meditation);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "日志不存在".equals(lastToast()));
        assertTrue(shown(history, R.id.listView).contains("冥想十分钟"));
    }

    /**
     * Lists the logged-in user's own posts; the request carries userId 7 from loggedIn.
     */
    @Test
    public void myPostsAreListed() throws Exception {
        serve("user/newListOf", POSTS);
        MineDynamicActivity posts = fromMine(R.id.btnDynamic, MineDynamicActivity.class);
        assertEquals("我的动态", text(posts, R.id.txt_title));
        shows(posts, R.id.content, "今天跑了五公里");
        // The result is not used: the call fails the test if the second post has no row.
        row(posts.findViewById(R.id.listView), "读完了一本书");
        assertEquals("7", server.last("user/newListOf").get("userId"));
    }

    /**
     * Another user's page, for id 9, shows follower counts and a follow label and hides the
     * training log entry. Following changes the label and raises the follower count from 12 to 13.
     * The user's own page, opened from the user tab, shows the log entry, hides the follow label
     * and opens the log list.
     */
    @Test
    public void aUsersHomePageWithFollow() throws Exception {
        serve("user/newListOf", POSTS);
        serve("follow/follow", "{\"statusCode\":200,\"msg\":\"\"}");
        loggedIn();
        UserHomeActivity cat = Robolectric.buildActivity(UserHomeActivity.class,
                UserHomeActivity.getIntent(AppContext.context(), 9, "Cat", "")).setup().get();
        // The test waits for the follower count because the counts come from a server reply; the
        // other fields are read once it has appeared.
        shows(cat, R.id.txt_followerNum, "12");
        assertEquals("Cat", text(cat, R.id.txt_title));
        assertEquals("5", text(cat, R.id.txt_followedNum));
        assertEquals("关注", text(cat, R.id.txt_attention));
        assertEquals(View.GONE, cat.findViewById(R.id.btnTrainLog).getVisibility());
        shows(cat, R.id.mintab_fragment, "今天跑了五公里");

        click(cat, R.id.ll_follow_btn);
        shows(cat, R.id.txt_attention, "已关注");
        assertEquals("13", text(cat, R.id.txt_followerNum));
        assertEquals("9", server.last("follow/follow").get("followedId"));

        // fromMine calls loggedIn again and builds a new MainActivity; the other user's screen is
        // left as it was.
        UserHomeActivity mine = fromMine(R.id.btnUserHome, UserHomeActivity.class);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.btnTrainLog).getVisibility());
        assertEquals(View.INVISIBLE, mine.findViewById(R.id.txt_attention).getVisibility());
        click(mine, R.id.btnTrainLog);
        assertEquals(TrainLogActivity.class.getName(), started(mine));
    }

    /**
     * Runs the chat path with no live IM connection. Connecting starts no screen. The conversation
     * screen, opened from a conversation URI, must show the title, mark the conversation active in
     * prefs and sync. Going back finishes it, and pausing sends exitChat and clears the flag.
     */
    @Test
    public void chatRunsAsFarAsItCanWithoutTheImService() throws Exception {
        loggedIn();
        // An IM token is saved alongside the login before connect is called.
        prefs().saveRongToken("rong-ann");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.btnQuestion);
        Counselor counselor = new Counselor();
        counselor.setId(3);
        counselor.setRongUserId("consulter_12");
        RongImUtils.connect(main, counselor, "王老师");
        // The condition is true from the start; it only lets the base class's wait run once before
        // the check below.
        waitFor(() -> true);
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());

        // targetId, consultsId and title are passed in the URI query. The syncChat request later
        // carries sourceUserId 12, the number at the end of consulter_12.
        Uri uri = Uri.parse("rong://com.miverex.mood/conversation/private?targetId=consulter_12&consultsId=3&title=王老师");
        // setClass names the activity directly instead of resolving the URI.
        Intent open = new Intent(Intent.ACTION_VIEW, uri).setClass(AppContext.context(), ConversationActivity.class);
        ActivityController<ConversationActivity> chat = Robolectric.buildActivity(ConversationActivity.class, open).setup();
        assertEquals("王老师", text(chat.get(), R.id.txt_title));
        assertTrue(prefs().getRomgImConversationActivie());
        waitFor(() -> server.last("chat/syncChat") != null && server.last("consulter/getConsulterInfoOfId") != null);
        assertEquals("12", server.last("chat/syncChat").get("sourceUserId"));
        click(chat.get(), R.id.btn_goBack);
        assertTrue(chat.get().isFinishing());
        // The pause is driven through the controller, because finishing alone does not run onPause
        // under Robolectric. The exit request and the flag reset are checked only after it.
        chat.pause();
        waitFor(() -> server.last("chat/exitChat") != null);
        assertFalse(prefs().getRomgImConversationActivie());
    }

    /**
     * A disconnected call sends the diagnose refresh broadcast once. A refused audio permission
     * finishes the call screen and opens a permission screen, whose positive button opens the app
     * details settings.
     */
    @Test
    public void aCallWithoutTheAudioPermissionLeadsToTheSettings() throws Exception {
        loggedIn();
        RongCallActivity call = Robolectric.buildActivity(RongCallActivity.class).setup().get();
        List<Intent> heard = new ArrayList<>();
        AppContext.context().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter("broad_cast_refresh_diagnose_fragment"));
        // A null second argument is passed; only the broadcast is checked.
        call.onCallDisconnected(new RongCallSession("c1", "consulter_12", "water_7"), null);
        waitFor(() -> heard.size() == 1);

        // Request code 1, with -1 (PackageManager.PERMISSION_DENIED) as the result for
        // RECORD_AUDIO.
        call.onRequestPermissionsResult(1, new String[]{"android.permission.RECORD_AUDIO"}, new int[]{-1});
        RongCallPermissionActivity permission = next(call, RongCallPermissionActivity.class);
        assertTrue(call.isFinishing());
        click(permission, R.id.positiveButton);
        Intent settings = Shadows.shadowOf(permission).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertTrue(permission.isFinishing());
    }

    /**
     * Serves a 40000-byte file from a JDK HttpServer on a free port and starts the download
     * service for its URL. It then waits until the file FolderUtils names for that URL exists with
     * the full length. Each progress broadcast must carry the URL's MD5, and the last one must be
     * 100.
     */
    @Test
    public void downloadingACourseReportsItsProgress() throws Exception {
        byte[] audio = new byte[40000];
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        // Backlog 0 uses the system default.
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/audio/lesson1.mp3", exchange -> {
            // The declared length equals the body's length, so the finished file can be compared
            // with audio.length.
            exchange.sendResponseHeaders(200, audio.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(audio);
            }
        });
        files.start();
        try {
            String url = "http://127.0.0.1:" + files.getAddress().getPort() + "/audio/lesson1.mp3";
            List<Long> progress = new ArrayList<>();
            AppContext.context().registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // This assertion runs when a broadcast is delivered, so a wrong md5code fails
                    // inside the receiver.
                    assertEquals(com.miverex.mood.utils.MD5Util.MD5(url), intent.getStringExtra("md5code"));
                    progress.add(intent.getLongExtra("progress", -1));
                }
            }, new IntentFilter(AppConstant.DOWNLOAD_PROGRESS));
            Intent start = new Intent(AppContext.context(), DownloadService.class).putExtra("url", url);
            // startCommand with flags 0 and startId 1 runs onStartCommand with the URL extra.
            Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
            // Waiting on this path requires the service to write its output to the same file that
            // FolderUtils gives for the URL.
            File done = FolderUtils.existDownLoadFile(AppContext.context(), url);
            waitFor(done::exists);
            assertEquals(audio.length, done.length());
            // More than one value, with 100 last, means progress was reported along the way and
            // not only at the end. The list is used as the failure message.
            assertTrue(progress.toString(), progress.size() > 1 && progress.get(progress.size() - 1) == 100L);
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            files.stop(0);
        }
    }

    /**
     * Two failed loads: a 500 reply to the voucher list shows the reply's msg, and a null reply to
     * the training log list shows the network error toast.
     */
    @Test
    public void listsThatFailToLoadSaySo() throws Exception {
        serve("coupon/list", "{\"statusCode\":500,\"msg\":\"请先登录\"}");
        fromMine(R.id.btnVoucher, MyVoucherActivity.class);
        waitFor(() -> "请先登录".equals(lastToast()));
        serve("user/trainLog", null);
        fromMine(R.id.btnTrainLog, TrainLogActivity.class);
        waitFor(() -> "网络异常，请检查网络".equals(lastToast()));
    }
}
