/*
 * Drives the app's account, settings, message and self-test screens under Robolectric and checks
 * what each one shows, which screen it opens next, what it sends to the test server and what it
 * leaves in the saved preferences. Each test builds an activity, types into and clicks its views
 * through the base class helpers, and follows the intents it starts with `next`.
 * `server.last(path)` gives the parameters of the latest request to a path, or null when none was
 * sent. `serve` swaps in the reply for a path. Picker results are handed back by hand with
 * `deliver`, because no real activity stack returns them.
 */
package com.miverex.mood;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.miverex.camerapicker.PickPicActivity;
import com.miverex.mood.bean.TestExam;
import com.miverex.mood.home.V4SpecialTrainActivity;
import com.miverex.mood.home.WebCommonActivity;
import com.miverex.mood.home.test.SelfExamTestStatisActivity;
import com.miverex.mood.home.test.TestGridActivity;
import com.miverex.mood.mine.ResetPwdStep1Activity;
import com.miverex.mood.mine.ResetPwdStep2Activity;
import com.miverex.mood.mine.ResetPwdStep3Activity;
import com.miverex.mood.mine.UserHomeActivity;
import com.miverex.mood.other.AboutActivity;
import com.miverex.mood.other.BindTelActivity;
import com.miverex.mood.other.CoachActivity;
import com.miverex.mood.other.DestroyAccountActivity;
import com.miverex.mood.other.MsgActivity;
import com.miverex.mood.other.OtherActivity;
import com.miverex.mood.other.SettingActivity;
import com.miverex.mood.other.SuggestionActivity;
import com.miverex.mood.other.SystemNoticeActivity;
import com.miverex.mood.other.TestActivity;
import com.miverex.mood.other.TestMainActivity;
import com.miverex.mood.other.UpdateNicknamActivity;
import com.miverex.mood.other.UpdatePwdActivity;
import com.miverex.mood.utils.AppDbManager;
import com.miverex.mood.utils.MD5Util;
import com.miverex.mood.widget.SelectPicPopupWindow;
import com.miverex.mood.widget.sortlistview.CityActivity;
import com.miverex.mood.widget.sortlistview.CountryActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** sign-up, third-party login, password reset, phone binding, settings, messages. */
public class AccountTest extends AppTestBase {

    /**
     * Runs before every test and clears the static `instance` field of `AppDbManager`, so no test
     * works with the object an earlier test left there.
     */
    @Before
    public void freshCityStore() throws Exception {
        // The field is private, so it is found with `getDeclaredField` and opened with
        // `setAccessible`. The first null in `set` is the receiver, which a static field ignores.
        Field f = AppDbManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Builds the login screen from the intent its own `getIntent` makes, passing false, and runs
     * it through `setup` so it is created, started and resumed before any click.
     */
    private LoginActivity login() {
        return Robolectric.buildActivity(LoginActivity.class, LoginActivity.getIntent(AppContext.context(), false)).setup().get();
    }

    /**
     * Stands for a signed-in user. Later checks depend on these values: user id 7 gives the
     * head-photo file name `photo_7.png`, and "secret" is the old password sent by the password
     * change and expected to survive a failed one.
     */
    private void loggedIn() {
        prefs().saveToken("token-ann-1");
        prefs().saveUserId(7);
        prefs().saveName("Ann");
        prefs().saveUsernameAndPassword("13800000000", "secret");
    }

    /** The user's page of the main screen, with the entry clicked and its screen opened. */
    private <T extends Activity> T fromMine(int entry, Class<T> screen) {
        // Opens the main screen, switches to its user tab, clicks the entry and returns the screen
        // that click started, typed as the class asked for.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.tabMine);
        click(main, entry);
        return next(main, screen);
    }

    /** Clicks the row of the picker's list that shows the text. */
    private static void pick(Activity picker, String text) {
        // Builds each row with `getView(i, null, list)`, so the match works even before the list
        // is laid out. It compares by containment, so the first row whose texts include the string
        // wins.
        ListView list = picker.findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                // Passes a null view and position i as both position and id, so the screen's item
                // listener sees the row index it would get from a real tap.
                list.performItemClick(null, i, i);
                return;
            }
        }
        // Fails the test with the wanted text and the picker when no row matches, instead of
        // clicking nothing.
        throw new AssertionError("no row " + text + " in " + picker);
    }

    /** Hands the result the picker finished with back to the screen that opened it. */
    private static void deliver(Activity opener, Activity picker) {
        // The picker must already have called finish, or its result code and data are not final.
        // Its own start intent is used as the request so Robolectric can match it to the opener's
        // `startActivityForResult` call and pass back the same request code.
        assertTrue(picker.isFinishing());
        Shadows.shadowOf(opener).receiveResult(picker.getIntent(), Shadows.shadowOf(picker).getResultCode(),
                Shadows.shadowOf(picker).getResultIntent());
    }

    /** Clicks the view of the screen that shows exactly the text. */
    private static void clickText(Activity activity, String text) {
        // `findViewsWithText` matches any view whose text contains the string, ignoring case. The
        // count check therefore fails when none or several views match, and its message is the
        // text.
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(text, 1, views.size());
        views.get(0).performClick();
        // Runs the work the click posted to the main looper before returning, so the caller sees
        // its effects.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Ticks the policy box. The tests below show sign-up, login, third-party login and account
     * closing stopping with a policy toast until it is ticked.
     */
    private static void agree(Activity activity) {
        ((CheckBox) activity.findViewById(R.id.checkboxPolicy)).setChecked(true);
    }

    /**
     * Throws ClassCastException if the id belongs to a view that is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Waits for a toast that comes after a server reply. Checks the screen makes before sending
     * anything read `lastToast` directly, since those toasts are already shown when the click
     * returns.
     */
    private static void toastSays(String text) throws Exception {
        waitFor(() -> text.equals(lastToast()));
    }

    private static void started(Activity from) throws Exception {
        // Peeks without taking the intent, so a following `next` can still consume it. It is used
        // where the start waits on a server reply.
        waitFor(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
    }

    @Test
    public void registerWithCodeCountryAndCityThenSkipThePhoto() throws Exception {
        LoginActivity login = login();
        click(login, R.id.button_regist);
        RegisterActivity register = next(login, RegisterActivity.class);

        click(register, R.id.txt_zoneCode);
        CountryActivity countries = next(register, CountryActivity.class);
        pick(countries, "中国香港");
        deliver(register, countries);
        // The chosen country's code 852 is shown next to its name, and the captcha request below
        // sends it as `zone`.
        assertEquals("中国香港（852）", text(register, R.id.txt_zoneCode));

        click(register, R.id.txt_city);
        CityActivity cities = next(register, CityActivity.class);
        // The city list loads asynchronously. `pick` would fail on a null adapter if it ran before
        // the list arrived.
        waitFor(() -> ((ListView) cities.findViewById(R.id.listView)).getAdapter() != null);
        pick(cities, "上海");
        deliver(register, cities);
        assertEquals("上海", text(register, R.id.txt_city));

        type(register, R.id.edit_username, "13800000001");
        click(register, R.id.btnGetValidateCode);
        toastSays("验证码获取成功");
        Map<String, String> asked = server.last("common/getCaptcha");
        // Joining the fields makes one assertion cover three parameters. Sign-up asks for a
        // captcha of type 3, while the tests below show type 6 for password reset, 7 for closing
        // the account and 5 for phone binding.
        assertEquals("13800000001 3 852", asked.get("tel") + " " + asked.get("type") + " " + asked.get("zone"));

        type(register, R.id.edit_validateCode, "4321");
        type(register, R.id.edit_nickName, "Bo");
        type(register, R.id.edit_password, "secret1");
        type(register, R.id.edit_confirmPwd, "secret1");
        agree(register);
        click(register, R.id.btn_regist);
        // Registration waits for the server's reply, so the next screen only starts later.
        started(register);
        UploadPhotoActivity photo = next(register, UploadPhotoActivity.class);
        Map<String, String> sent = server.last("login/registOfTel");
        // The city picked as 上海 goes out as `cityId` 2, the id its row carries, and the zone
        // chosen earlier goes out with it.
        assertEquals("13800000001 4321 Bo 2 852", sent.get("tel") + " " + sent.get("code") + " " + sent.get("name")
                + " " + sent.get("cityId") + " " + sent.get("zone"));
        // The token from the sign-up reply replaces nothing here, because this test never called
        // `loggedIn`.
        assertEquals("token-bo-1", prefs().getToken());

        click(photo, R.id.btnJump);
        next(photo, MainActivity.class);
    }

    @Test
    public void signUpRulesAreCheckedBeforeAnythingIsSent() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.edit_username, "12345");
        click(register, R.id.btnGetValidateCode);
        assertEquals("请输入正确的手机号", lastToast());
        type(register, R.id.edit_username, "13800000001");
        type(register, R.id.edit_validateCode, "4321");
        type(register, R.id.edit_nickName, "Bo");
        type(register, R.id.edit_password, "secret1");
        type(register, R.id.edit_confirmPwd, "secret2");
        click(register, R.id.btn_regist);
        assertEquals("两次密码输入不一致", lastToast());
        type(register, R.id.edit_confirmPwd, "secret1");
        click(register, R.id.btn_regist);
        assertEquals("请同意《健心家园服务条款》及《隐私政策》", lastToast());
        // None of the refused clicks reached the server.
        assertNull(server.last("common/getCaptcha"));
        assertNull(server.last("login/registOfTel"));

        // A failing reply's `msg` becomes the toast, and no next screen is started.
        serve("login/registOfTel", "{\"statusCode\":500,\"msg\":\"验证码错误\"}");
        agree(register);
        click(register, R.id.btn_regist);
        toastSays("验证码错误");
        assertNull(Shadows.shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void choosingAHeadPhotoUploadsItBeforeGoingOn() throws Exception {
        loggedIn();
        UploadPhotoActivity photo = Robolectric.buildActivity(UploadPhotoActivity.class).setup().get();
        click(photo, R.id.btnNext);
        assertEquals("请选择头像", lastToast());

        click(photo, R.id.btnHead);
        SelectPicPopupWindow popup = next(photo, SelectPicPopupWindow.class);
        assertEquals("photo_7.png", popup.getIntent().getStringExtra("FILE_NAME"));
        clickText(popup, "从相册选择");
        // Takes the album request the popup made, so its intent can be matched when the result is
        // fed back.
        Intent album = Shadows.shadowOf(popup).getNextStartedActivityForResult().intent;
        File picture = new File(photo.getFilesDir(), "album.png");
        // Writes a three-byte file so the Uri handed back points at a file that exists.
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        Shadows.shadowOf(popup).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        deliver(photo, popup);
        waitFor(() -> server.last("login/setPhoto") != null);
        assertEquals("photo_7.png", server.last("login/setPhoto").get("photo"));
        // The saved photo address changes only after the upload reply, hence the wait.
        waitFor(() -> prefs().getPhoto().equals("http://img.mood.example/head/8.png"));
        click(photo, R.id.btnNext);
        next(photo, MainActivity.class);
    }

    @Test
    public void thirdPartyLoginThatFailsClosesItsWaitBox() throws Exception {
        LoginActivity login = login();
        click(login, R.id.btnWechat);
        assertEquals("请同意《健心家园服务条款》及《隐私政策》", lastToast());
        agree(login);
        click(login, R.id.btnQQ);
        // Fails with ClassCastException if the latest dialog is not a ProgressDialog.
        assertEquals("请稍后，授权中...", Shadows.shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        click(login, R.id.button_regist);
        RegisterActivity register = next(login, RegisterActivity.class);
        agree(register);
        click(register, R.id.btn_sina);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(server.last("login/thirdPartyLogin"));
        assertNull(Shadows.shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void resetAForgottenPasswordThenLogInWithIt() throws Exception {
        LoginActivity login = login();
        click(login, R.id.button_forget_pwd);
        ResetPwdStep1Activity step1 = next(login, ResetPwdStep1Activity.class);
        type(step1, R.id.edit_username, "13800000000");
        click(step1, R.id.btnGetValidateCode);
        toastSays("验证码获取成功");
        assertEquals("6", server.last("common/getCaptcha").get("type"));
        type(step1, R.id.edit_validateCode, "5678");
        click(step1, R.id.btn_next);
        started(step1);
        assertEquals("5678", server.last("login/validateCode").get("code"));
        ResetPwdStep3Activity step3 = next(step1, ResetPwdStep3Activity.class);

        type(step3, R.id.edit_password, "newpass");
        type(step3, R.id.edit_confirmPwd, "newpass");
        click(step3, R.id.btn_next);
        toastSays("密码重置成功");
        Map<String, String> reset = server.last("login/resetPassword");
        assertEquals("13800000000", reset.get("tel"));
        assertEquals("ok-5678", reset.get("validateCode"));
        // Both steps close after the reset, and the new password is saved. The login that follows
        // then uses it.
        assertTrue(step3.isFinishing());
        assertTrue(step1.isFinishing());
        assertEquals("newpass", prefs().getPassword());

        type(login, R.id.edit_username, "13800000000");
        type(login, R.id.edit_password, "newpass");
        agree(login);
        click(login, R.id.button_login);
        started(login);
        next(login, MainActivity.class);
        // Login sends the MD5 hash of the password, not the plain text.
        assertEquals(MD5Util.MD5("newpass"), server.last("login/login").get("password"));
    }

    @Test
    public void anEmailedCodeGoesWithTheAddressToTheNewPassword() throws Exception {
        serve("login/verifyCode", "{\"statusCode\":200,\"msg\":\"\"}");
        ResetPwdStep2Activity step2 = Robolectric.buildActivity(ResetPwdStep2Activity.class,
                new Intent().putExtra("email", "ann@example.com")).setup().get();
        type(step2, R.id.edit_code, "2468");
        click(step2, R.id.btn_next);
        started(step2);
        assertEquals("2468", server.last("login/verifyCode").get("code"));
        ResetPwdStep3Activity step3 = next(step2, ResetPwdStep3Activity.class);
        type(step3, R.id.edit_password, "newpass");
        type(step3, R.id.edit_confirmPwd, "newpass");
        click(step3, R.id.btn_next);
        toastSays("密码重置成功");
        assertEquals("ann@example.com", server.last("login/resetPassword").get("tel"));
        assertEquals("2468", server.last("login/resetPassword").get("validateCode"));
    }

    @Test
    public void resetRefusesAWrongCodeAndShortOrUnequalPasswords() throws Exception {
        ResetPwdStep1Activity step1 = Robolectric.buildActivity(ResetPwdStep1Activity.class).setup().get();
        type(step1, R.id.edit_username, "13800000000");
        click(step1, R.id.btn_next);
        assertEquals("请输入验证码", lastToast());
        serve("login/validateCode", "{\"statusCode\":500,\"msg\":\"验证码不正确\"}");
        type(step1, R.id.edit_validateCode, "0000");
        click(step1, R.id.btn_next);
        toastSays("验证码不正确");
        assertNull(Shadows.shadowOf(step1).getNextStartedActivity());

        ResetPwdStep3Activity step3 = Robolectric.buildActivity(ResetPwdStep3Activity.class,
                ResetPwdStep3Activity.getIntent(AppContext.context(), "13800000000", "ok")).setup().get();
        type(step3, R.id.edit_password, "abc");
        click(step3, R.id.btn_next);
        assertEquals("密码在6～20位之间", lastToast());
        type(step3, R.id.edit_password, "abcdef");
        type(step3, R.id.edit_confirmPwd, "abcdeg");
        click(step3, R.id.btn_next);
        assertEquals("两次密码输入不一致", lastToast());
        assertNull(server.last("login/resetPassword"));
    }

    @Test
    public void settingsChangeNicknamePasswordCityAndShowAbout() throws Exception {
        loggedIn();
        // A bound phone is needed, or the password change stops with a bind-phone toast, as the
        // next test shows.
        prefs().saveTel("13800000000");
        SettingActivity setting = fromMine(R.id.btnSetting, SettingActivity.class);
        assertEquals("Ann", text(setting, R.id.txt_nickName));

        click(setting, R.id.nickNameLayout);
        UpdateNicknamActivity nickname = next(setting, UpdateNicknamActivity.class);
        type(nickname, R.id.edit_nickName, "Annie");
        click(nickname, R.id.edit_completed);
        // The nickname screen closes only after the server replies, hence the wait.
        waitFor(nickname::isFinishing);
        assertEquals("Annie", server.last("login/modifyUserInfo").get("name"));
        // The settings screen learns the new name only through this result.
        deliver(setting, nickname);
        assertEquals("Annie", text(setting, R.id.txt_nickName));
        assertEquals("Annie", prefs().getName());

        click(setting, R.id.btnUpdatePwd);
        UpdatePwdActivity password = next(setting, UpdatePwdActivity.class);
        type(password, R.id.edit_oldPwd, "secret");
        type(password, R.id.edit_newPwd, "better1");
        type(password, R.id.edit_confirmPwd, "better1");
        click(password, R.id.edit_completed);
        toastSays("密码修改成功");
        Map<String, String> sent = server.last("login/modifyPassword");
        // Unlike login, the password change sends both old and new passwords as plain text.
        assertEquals("secret", sent.get("oldPass"));
        assertEquals("better1", sent.get("newPass"));
        assertEquals("better1", prefs().getPassword());
        assertTrue(password.isFinishing());

        click(setting, R.id.btnCity);
        CityActivity cities = next(setting, CityActivity.class);
        waitFor(() -> ((ListView) cities.findViewById(R.id.listView)).getAdapter() != null);
        pick(cities, "广州");
        deliver(setting, cities);
        assertEquals("广州", text(setting, R.id.txt_city));
        waitFor(() -> server.last("login/modifyUserCity") != null);
        // The city picked as 广州 goes out as `cityId` 3, the id its row carries.
        assertEquals("3", server.last("login/modifyUserCity").get("cityId"));

        click(setting, R.id.btnAbout);
        AboutActivity about = next(setting, AboutActivity.class);
        assertEquals("健心家园", text(about, R.id.txt_name));
    }

    @Test
    public void settingsRulesForNicknamePasswordAndUnbinding() throws Exception {
        loggedIn();
        prefs().saveTel("");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Opening settings starts no other screen by itself.
        assertNull(Shadows.shadowOf(setting).getNextStartedActivity());
        click(setting, R.id.btnUpdatePwd);
        assertEquals("请绑定手机号之后修改密码", lastToast());
        prefs().saveTel("13800000000");
        prefs().saveUnBindTelPermission(0);
        click(setting, R.id.bindTelLayout);
        assertEquals("该账号是手机号注册，不能解绑", lastToast());

        UpdateNicknamActivity nickname = Robolectric.buildActivity(UpdateNicknamActivity.class).setup().get();
        // A single space counts as an empty nickname.
        type(nickname, R.id.edit_nickName, " ");
        click(nickname, R.id.edit_completed);
        assertEquals("请输入昵称", lastToast());

        UpdatePwdActivity password = Robolectric.buildActivity(UpdatePwdActivity.class).setup().get();
        type(password, R.id.edit_oldPwd, "secret");
        // "short" has 5 characters, one below the minimum, and is refused before the confirmation
        // is looked at.
        type(password, R.id.edit_newPwd, "short");
        click(password, R.id.edit_completed);
        assertEquals("密码长度在6到20位之间", lastToast());
        assertNull(server.last("login/modifyUserInfo"));
        serve("login/modifyPassword", "{\"statusCode\":500,\"msg\":\"原密码错误\"}");
        type(password, R.id.edit_newPwd, "better1");
        type(password, R.id.edit_confirmPwd, "better1");
        click(password, R.id.edit_completed);
        toastSays("原密码错误");
        // A failed change leaves the saved password as it was.
        assertEquals("secret", prefs().getPassword());
    }

    @Test
    public void settingsChangeTheHeadPhoto() throws Exception {
        loggedIn();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting, R.id.headImgLayout);
        PickPicActivity picker = next(setting, PickPicActivity.class);
        Intent chooser = Shadows.shadowOf(picker).getNextStartedActivityForResult().intent;
        File picture = new File(setting.getFilesDir(), "me.png");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        Shadows.shadowOf(picker).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        deliver(setting, picker);
        toastSays("更新头像成功");
        assertTrue(server.last("login/setPhoto").get("photo").startsWith("pick_"));
        assertEquals("http://img.mood.example/head/8.png", prefs().getPhoto());
    }

    @Test
    public void logOutGoesBackToLoginWithTheSavedDataCleared() {
        loggedIn();
        SettingActivity setting = fromMine(R.id.btnSetting, SettingActivity.class);
        click(setting, R.id.btnLoginOut);
        next(setting, LoginActivity.class);
        assertTrue(setting.isFinishing());
        assertEquals("", prefs().getUserName());
        assertEquals("", prefs().getPassword());
        assertEquals(0, prefs().getUserId());
    }

    @Test
    public void closeTheAccountWithPolicyTickedAndCaptchaGiven() throws Exception {
        loggedIn();
        SettingActivity setting = fromMine(R.id.btnSetting, SettingActivity.class);
        click(setting, R.id.destroyAccount);
        DestroyAccountActivity destroy = next(setting, DestroyAccountActivity.class);
        click(destroy, R.id.btnAgree);
        assertEquals("请先阅读并同意《注销账户》相关须知", lastToast());
        agree(destroy);
        click(destroy, R.id.btnAgree);
        assertEquals("请输入验证码", lastToast());
        assertNull(server.last("login/closeAccount"));

        type(destroy, R.id.edit_username, "13800000000");
        click(destroy, R.id.btnGetValidateCode);
        toastSays("验证码获取成功");
        assertEquals("7", server.last("common/getCaptcha").get("type"));
        type(destroy, R.id.edit_validateCode, "1357");
        click(destroy, R.id.btnAgree);
        toastSays("账户已经注销");
        assertEquals("1357", server.last("login/closeAccount").get("code"));
        next(destroy, LoginActivity.class);
        assertEquals("", prefs().getPassword());
        assertEquals(0, prefs().getUserId());
    }

    @Test
    public void sendASuggestionFromTheConsultPage() throws Exception {
        loggedIn();
        ConsultActivity consult = Robolectric.buildActivity(ConsultActivity.class).setup().get();
        // The pager's adapter arrives asynchronously, and it then holds two pages.
        waitFor(() -> ((ViewPager) consult.findViewById(R.id.viewPager)).getAdapter() != null);
        assertEquals(2, ((ViewPager) consult.findViewById(R.id.viewPager)).getAdapter().getCount());
        click(consult, R.id.txt_feedback);
        SuggestionActivity suggestion = next(consult, SuggestionActivity.class);
        // An empty suggestion is refused locally. A filled one is sent, and the screen closes
        // after the reply.
        click(suggestion, R.id.btnSubmit);
        assertEquals("请输入您的宝贵意见", lastToast());
        assertNull(server.last("login/feedBack"));
        type(suggestion, R.id.edit_content, "希望多一些冥想音乐");
        click(suggestion, R.id.btnSubmit);
        toastSays("提交成功");
        assertEquals("希望多一些冥想音乐", server.last("login/feedBack").get("content"));
        assertTrue(suggestion.isFinishing());
    }

    @Test
    public void messagesListOpensASystemNoticeAndTheSender() throws Exception {
        loggedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.btnMsg);
        MsgActivity messages = next(main, MsgActivity.class);
        waitFor(() -> texts(messages.findViewById(R.id.listView)).contains("新版本上线"));
        String shown = texts(messages.findViewById(R.id.listView));
        assertTrue(shown, shown.contains("关注了你"));

        pick(messages, "新版本上线");
        SystemNoticeActivity notice = next(messages, SystemNoticeActivity.class);
        waitFor(() -> text(notice, R.id.txt_title).length() > 0);
        assertEquals("31", server.last("message/detail").get("sourceId"));
        assertEquals("健心家园 2.0", text(notice, R.id.txt_title));
        assertEquals("新版本上线了，欢迎体验。", text(notice, R.id.txt_content));

        pick(messages, "关注了你");
        // The notice screen's start was already taken by `next`, so this returns the start that
        // picking the follow row caused.
        Intent home = Shadows.shadowOf(messages).getNextStartedActivity();
        assertEquals(UserHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(9, home.getIntExtra("userId", 0));
    }

    @Test
    public void messagesThatFailToLoadSaySo() throws Exception {
        loggedIn();
        serve("message/allList", "{\"statusCode\":500,\"msg\":\"请先登录\"}");
        Robolectric.buildActivity(MsgActivity.class).setup();
        toastSays("请先登录");
        serve("message/allList", null);
        Robolectric.buildActivity(MsgActivity.class).setup();
        toastSays("网络异常，请检查网络");
    }

    @Test
    public void resultLeadsToTheGuideChoiceAndTheLevelChoiceMakesAPlan() throws Exception {
        loggedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.btnTestResult);
        TestResultActivity result = next(main, TestResultActivity.class);
        waitFor(() -> text(result, R.id.txt_depressedScore).length() > 0);
        assertEquals("抑郁12分", text(result, R.id.txt_depressedScore));
        assertEquals("轻度抑郁", text(result, R.id.txt_depressedLevel));
        assertEquals("焦虑6分", text(result, R.id.txt_anxiousScore));
        assertTrue(Shadows.shadowOf((WebView) result.findViewById(R.id.webView)).getLastLoadedUrl().contains("exam/examHistoryResult"));

        click(result, R.id.btnUpdate);
        GuideActivity guide = next(result, GuideActivity.class);
        click(guide, R.id.btn_select);
        SelectActivity select = next(guide, SelectActivity.class);
        // The choices arrive asynchronously, and the anxiety group has two buttons once they are
        // in.
        waitFor(() -> ((RadioGroup) select.findViewById(R.id.axiousRadioGroup)).getChildCount() == 2);
        click(select, R.id.layout_submit);
        assertEquals("请选择抑郁和焦虑程度", lastToast());
        assertNull(server.last("exam/directlyGenPlan"));

        ((RadioGroup) select.findViewById(R.id.axiousRadioGroup)).getChildAt(1).performClick();
        click(select, R.id.layout_submit);
        waitFor(select::isFinishing);
        Map<String, String> sent = server.last("exam/directlyGenPlan");
        // Submitting with nothing chosen is refused, but one choice is enough. Clicking the
        // anxiety group's button at index 1 sends anxiousLevel 2, while the untouched depression
        // group sends 0.
        assertEquals("0", sent.get("depressedLevel"));
        assertEquals("2", sent.get("anxiousLevel"));
        assertEquals(SelfExamTestStatisActivity.class.getName(),
                Shadows.shadowOf(select).getNextStartedActivity().getComponent().getClassName());
        // Making the plan closes both the selection screen and the guide that opened it.
        assertTrue(guide.isFinishing());
    }

    @Test
    public void theGuidesTestLeadsToAQuestionnaireChosenFromTheTestList() throws Exception {
        loggedIn();
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        click(guide, R.id.btn_test);
        TestGridActivity grid = next(guide, TestGridActivity.class);
        GridView tests = grid.findViewById(R.id.gridView);
        waitFor(() -> tests.getAdapter().getCount() == 2);
        // Robolectric's item click calls the grid's item listener as a tap on that position would.
        Shadows.shadowOf(tests).performItemClick(1);
        QuestionActivity question = next(grid, QuestionActivity.class);
        assertEquals("抑郁自评", text(question, R.id.txt_header));
    }

    @Test
    public void skippingTheGuideGoesToTheMainScreen() throws Exception {
        loggedIn();
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        click(guide, R.id.btn_jump);
        started(guide);
        next(guide, MainActivity.class);
        assertTrue(server.last("exam/skip") != null);
    }

    /** Lays the list out so its rows are views of the screen. */
    private static void layOut(ListView list) {
        // Runs pending looper work first so the adapter's latest data is in. The list is then
        // measured and laid out at 480 by 2000 pixels, so it has child views for its rows and
        // `getChildAt` does not return null.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
    }

    /** Chooses the option of the question's row. */
    private static void answer(ListView list, int question, int option) {
        layOut(list);
        // `getChildAt` counts laid-out children from the first visible position, header rows
        // included. For example, question 1 with one header and nothing scrolled is child 1 + 1 −
        // 0 = 2.
        View row = list.getChildAt(question + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        ((RadioGroup) row.findViewById(R.id.radioGroup)).getChildAt(option).performClick();
        // Lays out again so the rows reflect the choice before the next lookup or submit.
        layOut(list);
    }

    @Test
    public void anExamMustBeAnsweredWholeBeforeItIsSent() throws Exception {
        loggedIn();
        TestExam exam = new TestExam();
        exam.setId(4);
        exam.setName("抑郁自评");
        QuestionActivity questions = Robolectric.buildActivity(QuestionActivity.class,
                QuestionActivity.getIntent(AppContext.context(), exam)).setup().get();
        ListView list = questions.findViewById(R.id.questionList);
        // The wait ends once the adapter counts more than its header and footer rows, meaning at
        // least one question has loaded.
        waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        assertEquals("抑郁自评", text(questions, R.id.txt_header));
        assertEquals("请根据最近一周的感受作答", text(questions, R.id.txtHint));
        assertEquals("4", server.last("evaluation/questions").get("evaluationId"));

        answer(list, 0, 2);
        click(questions, R.id.btnFinish);
        // With one of two questions answered, the exam is refused locally and nothing is sent.
        assertEquals("请全部答完题目", lastToast());
        assertNull(server.last("evaluation/finish"));

        answer(list, 1, 0);
        click(questions, R.id.btnFinish);
        waitFor(questions::isFinishing);
        String results = server.last("evaluation/finish").get("results");
        // Option 2 of the first question goes out as "经常" with id 1, and option 0 of the second as
        // "没有" with id 2, inside one JSON string.
        assertTrue(results, results.contains("\"answer\":\"经常\"") && results.contains("\"id\":1"));
        assertTrue(results, results.contains("\"answer\":\"没有\"") && results.contains("\"id\":2"));
        assertEquals(SelfExamTestStatisActivity.class.getName(),
                Shadows.shadowOf(questions).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void guideMenuFromTheHomePage() {
        loggedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.btnGuide);
        DefinitiveGuideActivity guide = next(main, DefinitiveGuideActivity.class);
        assertEquals("权威指南", text(guide, R.id.txt_title));
        click(guide, R.id.btn_depressed);
        Intent depressed = Shadows.shadowOf(guide).getNextStartedActivity();
        assertEquals(V4SpecialTrainActivity.class.getName(), depressed.getComponent().getClassName());
        assertEquals(2, depressed.getIntExtra("type", 0));
        click(guide, R.id.btn_anxious);
        assertEquals(3, Shadows.shadowOf(guide).getNextStartedActivity().getIntExtra("type", 0));
        click(guide, R.id.btn_danger_hot_line);
        Intent hotline = Shadows.shadowOf(guide).getNextStartedActivity();
        assertEquals(WebCommonActivity.class.getName(), hotline.getComponent().getClassName());
        assertEquals("危机干预热线", hotline.getStringExtra("title"));
    }

    @Test
    public void coachAndOlderScreensStartByIntent() throws Exception {
        CoachActivity coach = Robolectric.buildActivity(CoachActivity.class).setup().get();
        click(coach, R.id.btnTestOne);
        TestActivity sds = next(coach, TestActivity.class);
        assertEquals("国际通用抑郁自评量表（SDS）", text(sds, R.id.txt_title));
        // The survey address comes from the coach screen's own click handler, and the test
        // screen's web view loads it.
        assertEquals("https://www.wenjuan.com/s/uuaeI3/", Shadows.shadowOf((WebView) sds.findViewById(R.id.webView)).getLastLoadedUrl());

        OtherActivity other = Robolectric.buildActivity(OtherActivity.class).setup().get();
        click(other, R.id.txt_help);
        click(other, R.id.btnTestTwo);
        assertEquals("国际通用焦虑自评量表（SAS）", text(next(other, TestActivity.class), R.id.txt_title));

        TestMainActivity tests = Robolectric.buildActivity(TestMainActivity.class).setup().get();
        waitFor(() -> tests.<ListView>findViewById(R.id.listView).getAdapter().getCount() == 2);
        pick(tests, "焦虑自评量表");
        Intent web = Shadows.shadowOf(tests).getNextStartedActivity();
        // Picking a row starts a screen with the page address in the `url` extra.
        assertEquals("https://www.mood.example/test/sas.html", web.getStringExtra("url"));

        ConsultActivity consult = Robolectric.buildActivity(ConsultActivity.class).setup().get();
        click(consult, R.id.txt_student_words);
        assertEquals("毕业生留言", text(next(consult, TestActivity.class), R.id.txt_title));
    }

    @Test
    public void bindAPhoneNumberFromSettings() throws Exception {
        loggedIn();
        prefs().saveTel("");
        SettingActivity setting = fromMine(R.id.btnSetting, SettingActivity.class);
        click(setting, R.id.bindTelLayout);
        BindTelActivity bind = next(setting, BindTelActivity.class);
        type(bind, R.id.edit_phone, "13800000002");
        click(bind, R.id.btnGetValidateCode);
        toastSays("验证码获取成功");
        assertEquals("5", server.last("common/getCaptcha").get("type"));
        type(bind, R.id.edit_validateCode, "2468");
        click(bind, R.id.btnBindTel);
        toastSays("绑定成功");
        next(bind, MainActivity.class);
        Map<String, String> sent = server.last("login/bindTel");
        assertEquals("13800000002", sent.get("tel"));
        assertEquals("2468", sent.get("code"));
        assertEquals("13800000002", prefs().getTel());
    }

    @Test
    public void bindingAThirdPartyAccountNeedsAPasswordAndBackGoesToLogin() throws Exception {
        loggedIn();
        prefs().saveType(2);
        BindTelActivity bind = Robolectric.buildActivity(BindTelActivity.class).setup().get();
        assertEquals(android.view.View.VISIBLE, bind.findViewById(R.id.edit_password).getVisibility());
        type(bind, R.id.edit_phone, "13800000002");
        type(bind, R.id.edit_validateCode, "2468");
        click(bind, R.id.btnBindTel);
        assertEquals("请设置登录密码", lastToast());
        assertNull(server.last("login/bindTel"));

        click(bind, R.id.btn_back);
        Intent back = Shadows.shadowOf(bind).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        // The default of true makes this fail when the extra is missing, not only when it is true.
        assertEquals(false, back.getBooleanExtra("autoLogin", true));
        assertTrue(bind.isFinishing());

        prefs().saveType(0);
        BindTelActivity byPhone = Robolectric.buildActivity(BindTelActivity.class).setup().get();
        assertEquals(android.view.View.GONE, byPhone.findViewById(R.id.edit_password).getVisibility());
    }
}
