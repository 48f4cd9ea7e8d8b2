/*
 * Drives the app by touch from launch through the policy, guide and login screens into the main
 * tabs, and checks every shown control on each screen reached. checkControls starts a recursive
 * walk of the window's decor view. check fails a visible control that has zero size, one that
 * leaves the window without a scrolling ancestor, and a clickable one whose visible centre,
 * resolved by hit, reaches a view outside its own subtree. walk chains taps: when a tap starts an
 * activity, that activity is built and becomes the screen for the next tap. The fixed qualifier
 * pins the window size that the pixel checks measure against.
 */
package com.miverex.mood;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import static org.junit.Assert.assertTrue;

/** The way in from the first screen, by touch, on a phone of 360 by 740 dp. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
public class ScreenWalkTest extends AppTestBase {

    @Test
    public void eachControlOnTheWayInHasASizeLiesOnTheScreenAndTakesTheTouch() throws Exception {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Advances the main looper clock by 3.5 s so the launch screen's delayed work due in that
        // span runs before the started-for-result policy request is peeked.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        Intent request = Shadows.shadowOf(launch).peekNextStartedActivityForResult().intent;
        PrivatePolicyActivity policy = next(launch, PrivatePolicyActivity.class);
        checkControls(policy);
        tap(policy.findViewById(R.id.btnAccept));
        // Replays the policy screen's result code onto the launch screen, as the system would on
        // return; the request intent peeked earlier is what lets the result be matched.
        Shadows.shadowOf(launch).receiveResult(request, Shadows.shadowOf(policy).getResultCode(), null);
        FirstGuideActivity guide = next(launch, FirstGuideActivity.class);
        checkControls(guide);
        tap(guide.findViewById(R.id.btnStart));
        LoginActivity login = next(guide, LoginActivity.class);
        checkControls(login);
        type(login, R.id.edit_username, "ann");
        type(login, R.id.edit_password, "secret");
        tap(login.findViewById(R.id.checkboxPolicy));
        tap(login.findViewById(R.id.button_login));
        // The login outcome arrives asynchronously, so the test polls for the started activity
        // rather than reading it at once.
        waitFor(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null);
        MainActivity main = next(login, MainActivity.class);
        // Each id is looked up on whatever screen the previous tap left, so once a tab opens a new
        // activity, later ids are searched there and not on main.
        walk(main, R.id.tabHome, R.id.tabPlan, R.id.tabDiscovery, R.id.tabRecord, R.id.tabConsult, R.id.tabMine,
                R.id.tabCommunity, R.id.tabNew, R.id.tabGroup, R.id.tabAttention);
        // Each walk starts again from main; for example, if tabMine opens nothing, btnSetting is
        // found on main, and if btnSetting starts an activity, btnCity is found in that one.
        walk(main, R.id.tabHome, R.id.kscoreLayout);
        walk(main, R.id.tabMine, R.id.btnSetting, R.id.btnCity);
    }

    /** Taps each control in turn, on the screen that the last tap opened, and checks each screen on the way. */
    private void walk(Activity screen, int... controls) throws Exception {
        for (int control : controls) {
            tap(screen.findViewById(control));
            letBackgroundWorkEnd();
            // getNextStartedActivity consumes the intent, so the same start is not rebuilt on the
            // next turn of the loop.
            Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                // Builds the class named by the intent's component and passes the intent itself,
                // so its extras reach the new screen; setup runs it up to visible.
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                letBackgroundWorkEnd();
            }
            checkControls(screen);
        }
    }

    /** Each shown control and text has a size, lies on the screen unless it scrolls, and a touch at the middle of its shown part reaches it. */
    private static void checkControls(Activity screen) {
        // Runs pending main-thread posts first, so layout work queued by the last step has settled
        // before sizes are read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        View root = screen.getWindow().getDecorView();
        // The decor view is both the first node and the root: it gives the window bounds for the
        // on-screen test and the start point for hit.
        check(root, root, false);
    }

    private static void check(View root, View view, boolean scrolls) {
        // Invisible or zero-size views stop the walk here, so their children go unchecked. Only a
        // VISIBLE zero-size view that is clickable or holds text fails; for example, a visible
        // TextView showing "Hi" with width 0 fails as "TextView 'Hi' is 0 px", while GONE or
        // INVISIBLE views always pass.
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0 || view.getHeight() == 0) {
            boolean used = view.isClickable() || view instanceof TextView && ((TextView) view).length() > 0;
            assertTrue(name(view) + " is 0 px", view.getVisibility() != View.VISIBLE || !used);
            return;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The whole bounds must fit inside the decor view: at xxhdpi a 360 dp width is 1080 px, so
        // a 100 px view at x 1000 ends at 1100 and counts as off screen.
        boolean onScreen = at[0] >= 0 && at[1] >= 0 && at[0] + view.getWidth() <= root.getWidth()
                && at[1] + view.getHeight() <= root.getHeight();
        assertTrue(name(view) + " is off the screen", scrolls || onScreen);
        Rect shown = new Rect();
        if (view.isClickable() && view.getGlobalVisibleRect(shown)) {
            // Probes the centre of the visible part, not of the whole view, so a view partly
            // clipped by a scroller is touched where it can actually be seen.
            View reached = hit(root, shown.centerX(), shown.centerY());
            View v = reached;
            // Climbs parents from the reached view; the check passes when the view itself or one
            // of its descendants takes the touch, and v ends null when nothing was reached.
            while (v != view && v != null) {
                v = v.getParent() instanceof View ? (View) v.getParent() : null;
            }
            assertTrue(name(view) + " is covered by " + (reached == null ? "nothing" : name(reached)), v == view);
        }
        if (view instanceof ViewGroup) {
            // An AbsListView always counts as a scroller even when its content fits; other groups
            // count only if they can scroll in some direction right now. The flag exempts every
            // descendant from the on-screen test but not from the touch test.
            boolean scroller = view instanceof AbsListView || view.canScrollVertically(1) || view.canScrollVertically(-1)
                    || view.canScrollHorizontally(1) || view.canScrollHorizontally(-1);
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                check(root, ((ViewGroup) view).getChildAt(i), scrolls || scroller);
            }
        }
    }

    /** The view that a touch at x, y goes to: the topmost clickable one under it. */
    private static View hit(View view, int x, int y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The bounds are half-open: a point at x equal to left plus width lies outside.
        if (view.getVisibility() != View.VISIBLE || x < at[0] || y < at[1]
                || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) {
            return null;
        }
        // Children are tried last to first because later children draw on top; starting at -1
        // skips the loop for non-groups.
        for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
            View reached = hit(((ViewGroup) view).getChildAt(i), x, y);
            if (reached != null) {
                return reached;
            }
        }
        // A view with no clickable hit beneath the point answers null, so its parent gets to claim
        // the touch if it is clickable itself.
        return view.isClickable() ? view : null;
    }

    private static String name(View view) {
        // Views with a positive id are named by their resource entry; others by class name, with
        // the text added for TextViews, such as "Button 'OK'".
        return view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId())
                : view.getClass().getSimpleName() + (view instanceof TextView ? " '" + ((TextView) view).getText() + "'" : "");
    }
}
