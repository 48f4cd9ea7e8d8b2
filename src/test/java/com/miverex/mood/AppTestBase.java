/*
 * Gives every Robolectric test a server and an app with no state left from earlier tests. The
 * static initializer creates one StubServer over a temp directory and puts its URL in the
 * mood.server.url system property. Before each test, freshApp clears the ServerAPI and
 * SharedPreferenceAPI singletons, forgets recorded requests and copies the resource data back over
 * that directory. Tests drive screens with click, tap, type and next, change single answers with
 * serve, and wait on background loads with waitFor. After each test, the AsyncTask pool is drained
 * so that a load started in one test cannot finish inside the next.
 */
package com.miverex.mood;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.api.SharedPreferenceAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Stream;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;

/**
 * Runs each test on a fresh Robolectric app against the stand-in server, which serves a copy of
 * src/test/resources/server (a test may change its copy with serve()).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Shared by all tests in the class; subclasses read what the app sent through requests() and
     * last(path).
     */
    protected static StubServer server;
    /**
     * Directory the server answers from; freshApp rewrites it before each test and serve() edits
     * single files in it.
     */
    private static Path data;

    static {
        try {
            data = Files.createTempDirectory("mood-server");
            server = new StubServer(data.toFile(), 0);
            // Published as a system property so code outside this class can find the server's
            // address without a reference to it.
            System.setProperty("mood.server.url", server.url());
        } catch (IOException e) {
            // Failing here fails class initialization, so every test in a subclass errors instead
            // of running without a server.
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void freshApp() throws Exception {
        // Nulls the private static field named instance in each singleton, so the object built for
        // an earlier test is not reused; getDeclaredField throws NoSuchFieldException if either
        // class has no such field, which makes every test error.
        for (Class<?> c : new Class<?>[]{ServerAPI.class, SharedPreferenceAPI.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // Without this, last(path) could return a request made by an earlier test.
        server.requests().clear();
        Path src = Paths.get("src/test/resources/server");
        // Files.walk holds open directory handles, so it is closed with try-with-resources; it
        // yields a parent before its children, so createDirectories always runs before a file is
        // copied into that directory.
        try (Stream<Path> files = Files.walk(src)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                // Maps src/test/resources/server/a/b.json to data/a/b.json; the root itself maps
                // to data.
                Path to = data.resolve(src.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(to);
                } else {
                    // REPLACE_EXISTING puts back files that an earlier test changed with serve();
                    // files that serve() created with no source counterpart are not removed.
                    Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** Lets the screens' background loads end within the test that started them. */
    @After
    public void letBackgroundWorkEnd() throws Exception {
        // THREAD_POOL_EXECUTOR is declared as an Executor, so it is cast to ThreadPoolExecutor to
        // read its active count and queue.
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // A task blocked by holdBackgroundWork keeps the pool busy, so a test that never counts
        // its latch down fails here with "timed out" after 10 s.
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        // Runs callbacks that finished tasks posted to the main thread now, rather than in the
        // next test.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Holds the screens' background loads (AsyncTask.execute) until the latch is counted down. */
    protected static CountDownLatch holdBackgroundWork() {
        CountDownLatch release = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time, so every AsyncTask.execute() after this call
        // waits behind the blocking task until countDown().
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                // An interrupt ends the hold early and restores the interrupt flag instead of
                // dropping it.
                Thread.currentThread().interrupt();
            }
        });
        return release;
    }

    /** Makes the stand-in answer path (e.g. "login/login") with json; null makes it answer 404. */
    protected void serve(String path, String json) throws IOException {
        // Example: serve("login/login", json) writes data/login/login.json, creating the login
        // directory first if it is missing.
        File file = data.resolve(path + ".json").toFile();
        file.getParentFile().mkdirs();
        if (json == null) {
            // The return value of delete is ignored, so deleting a path that was never served is
            // not an error; freshApp restores the file for the next test.
            file.delete();
        } else {
            Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        }
    }

    protected SharedPreferenceAPI prefs() {
        // Uses the app context of the current test; freshApp cleared the instance from the
        // previous test.
        return SharedPreferenceAPI.getInstance(AppContext.context());
    }

    /** Runs the main looper until the condition holds, letting background work (AsyncTask) end. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Uses wall-clock time rather than Robolectric's clock, because background threads run in
        // real time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idles before each check, so results that background threads posted to the main
            // thread are applied before the condition reads the UI.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The condition is always checked at least once; the test fails only after a check
            // made past the 10 s deadline still returns false.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The activity that the given one started last, created and resumed as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        // Takes one intent off the shadow's list of started activities, so a second call does not
        // return the same intent again.
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertTrue("no screen was started", intent != null);
        // The class name is compared as a string, so a started subclass of the expected class
        // fails here.
        assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(expected.getName()));
        // Passing the recorded intent hands the new screen its extras; setup() drives it through
        // create, start and resume.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void click(Activity activity, int id) {
        // A wrong id fails with the id in the message instead of a NullPointerException.
        View view = activity.findViewById(id);
        assertTrue("no view " + id, view != null);
        // Unlike tap(), performClick ignores visibility, size and hit-testing, and calls the
        // listener directly.
        view.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view as a finger would: it must show, with a size, and the touch goes in at its window. */
    protected static void tap(View view) {
        // scrolled to first, as a finger would
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        // Lets the scroll, and any layout it triggers, finish before the view's position is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Catches a view that is hidden (by itself or by a parent) or not laid out, which click()
        // would not catch.
        assertTrue("not shown", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Touches the centre in window coordinates; for example, a 200x80 view at (40, 300) is
        // touched at (140, 340).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Dispatching through the root lets parents intercept the touch as they would a finger; UP
        // comes 50 ms after DOWN, well under the default long-press timeout, so it counts as a
        // tap.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets text with no key events; the cast fails for a view that is not a TextView, and a
     * missing id gives a NullPointerException.
     */
    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** All text that the view tree shows, one piece per line. */
    public static String texts(View view) {
        // Walks the tree in pre-order, so a TextView's own text comes before its children's text;
        // Buttons and EditTexts count as TextViews.
        StringBuilder out = new StringBuilder();
        // Only the view's own visibility is checked, so text inside a hidden parent is still
        // listed; an empty text adds no line.
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t != null && t.length() > 0) {
                out.append(t).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.append(texts(group.getChildAt(i)));
            }
        }
        return out.toString();
    }
}
