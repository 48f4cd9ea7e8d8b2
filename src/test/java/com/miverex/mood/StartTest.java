/*
 * Covers where the launch screen routes on first and later starts, and the login flow, using
 * preference reads, shown toasts and the fields recorded per request path. Because the policy
 * screen is started for a result, tests replay its result code onto the launch screen through
 * receiveResult.
 */
package com.miverex.mood;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.miverex.mood.utils.MD5Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    /**
     * Each call builds a fresh launch screen and advances the clock 3.5 s so its delayed routing
     * runs; calling it again acts as a later app start.
     */
    private LaunchActivity launchAndFade() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        return launch;
    }

    @Test
    public void firstStartShowsPolicyAndRefusingClosesTheApp() {
        LaunchActivity launch = launchAndFade();
        Intent request = Shadows.shadowOf(launch).peekNextStartedActivityForResult().intent;
        PrivatePolicyActivity policy = next(launch, PrivatePolicyActivity.class);
        click(policy, R.id.btnRefuse);
        assertTrue(policy.isFinishing());
        // After refusal is replayed, the launch screen must be finishing too, and the accept flag
        // must stay false.
        Shadows.shadowOf(launch).receiveResult(request, Shadows.shadowOf(policy).getResultCode(), null);
        assertTrue(launch.isFinishing());
        assertFalse(prefs().getAcceptPolicy());
    }

    @Test
    public void acceptingThePolicyLeadsThroughTheGuideToLoginAndALaterStartSkipsTheGuide() {
        LaunchActivity launch = launchAndFade();
        Intent request = Shadows.shadowOf(launch).peekNextStartedActivityForResult().intent;
        PrivatePolicyActivity policy = next(launch, PrivatePolicyActivity.class);
        click(policy, R.id.btnAccept);
        // The accept result code is checked and then passed back literally to the launch screen.
        assertEquals(10001, Shadows.shadowOf(policy).getResultCode());
        assertTrue(prefs().getAcceptPolicy());
        Shadows.shadowOf(launch).receiveResult(request, 10001, null);
        FirstGuideActivity guide = next(launch, FirstGuideActivity.class);
        click(guide, R.id.btnStart);
        next(guide, LoginActivity.class);

        // A second launch with the policy already accepted must go straight to login, skipping the
        // guide.
        next(launchAndFade(), LoginActivity.class);
    }

    @Test
    public void loginStoresTokenAndUserAndOpensMain() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, LoginActivity.getIntent(AppContext.context(), false)).setup().get();
        type(login, R.id.edit_username, "ann");
        type(login, R.id.edit_password, "secret");
        ((CheckBox) login.findViewById(R.id.checkboxPolicy)).setChecked(true);
        click(login, R.id.button_login);
        // Token storage and the next activity start are both awaited, since each lands
        // asynchronously.
        waitFor(() -> prefs().getToken().length() > 0);
        waitFor(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null);
        next(login, MainActivity.class);
        assertEquals("token-ann-1", prefs().getToken());
        assertEquals(7, prefs().getUserId());
        Map<String, String> sent = server.last("login/login");
        assertEquals("ann", sent.get("userName"));
        // The password must be sent as the MD5 hash of the typed text, not as plain text.
        assertEquals(MD5Util.MD5("secret"), sent.get("password"));
    }

    @Test
    public void loginWithAnEmptyFieldSaysSoAndSendsNothing() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, LoginActivity.getIntent(AppContext.context(), false)).setup().get();
        type(login, R.id.edit_username, "ann");
        ((CheckBox) login.findViewById(R.id.checkboxPolicy)).setChecked(true);
        click(login, R.id.button_login);
        // The missing password is caught before any request, so no login fields are recorded.
        assertEquals("请输入密码", lastToast());
        assertNull(server.last("login/login"));
    }

    @Test
    public void laterStartGoesToMainWithTokenAndToLoginWithout() {
        prefs().saveAccepPolicy(true);
        // Sets count to 1 in the count preferences file alongside an accepted policy, a token and
        // credentials; with all of these the launch must open main.
        AppContext.context().getSharedPreferences("count", Context.MODE_PRIVATE).edit().putInt("count", 1).commit();
        prefs().saveToken("t");
        prefs().saveUsernameAndPassword("ann", "secret");
        next(launchAndFade(), MainActivity.class);

        // Clearing the token and credentials must send the next launch to login instead.
        prefs().saveToken("");
        prefs().saveUsernameAndPassword("", "");
        next(launchAndFade(), LoginActivity.class);
    }
}
