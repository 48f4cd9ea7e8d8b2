package com.miverex.mood;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.time.Duration;

/**
 * The app's start in its host: launches the launcher activity as Android would, with the server
 * stand-in running, and prints each screen that opens with the text it shows. Not part of the test
 * run; README: mvn test -Dtest=AppStart
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        for (int i = 0; i < 10 && screen != null; i++) {
            System.out.println("== " + screen.getClass().getName() + "\n"
                    + texts(screen.getWindow().getDecorView()));
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
            screen = next == null ? null : (Activity) Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }
}
