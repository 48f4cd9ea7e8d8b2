/*
 * Robolectric tests for the daily-module screens. Each test saves a login token, starts the main
 * screen or the module list, and taps a module to reach its screen. It then drives that screen and
 * checks what it shows and the parameters it sent to the stub server. openModule keeps the built
 * MainActivity in the main field, and the failure test reuses it as the context for intents it
 * builds itself. The publishing tests hand the publish screen's result back to the screen that
 * asked for it, to check how that screen reacts.
 */
package com.miverex.mood;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.miverex.camerapicker.PickPicActivity;
import com.miverex.mood.bean.DailyModules;
import com.miverex.mood.dailymodules.BreathActivity;
import com.miverex.mood.dailymodules.ModelActivity;
import com.miverex.mood.dailymodules.ModelPublishActivity;
import com.miverex.mood.dailymodules.RelaxActivity;
import com.miverex.mood.dailymodules.SmileActivity;
import com.miverex.mood.dailymodules.SocialSupportActivity;
import com.miverex.mood.dailymodules.SportsActivity;
import com.miverex.mood.dailymodules.ThinkingTableActivity;
import com.miverex.mood.home.DailyModulesActivity;
import com.miverex.mood.home.HomeFragment;
import com.miverex.mood.utils.PlayerManager;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

import pl.droidsonroids.gif.GifDrawable;

import static com.miverex.mood.HomeTest.clickItem;
import static com.miverex.mood.HomeTest.item;
import static com.miverex.mood.HomeTest.rows;
import static com.miverex.mood.HomeTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DailyModulesTest extends AppTestBase {

    /**
     * Set by openModule; it stays null until a test has called openModule.
     */
    private MainActivity main;

    /** Starts the main screen and taps the home page's daily module with that name. */
    private <T extends Activity> T openModule(String name, Class<T> screen) throws Exception {
        // The token is saved before the activity is built, because setup runs the screen's
        // creation and first loads at once.
        prefs().saveToken("t");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = null;
        // Scans the attached fragments for the home page. If none matches, home stays null and the
        // findViewById below throws a NullPointerException.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                home = f.getView();
            }
        }
        ViewGroup tools = home.findViewById(R.id.toolsLayout);
        // The module tiles are added after an asynchronous load, so the loop below waits until at
        // least one exists.
        waitFor(() -> tools.getChildCount() > 0);
        for (int i = 0; i < tools.getChildCount(); i++) {
            // The tile's gathered text must equal the name plus one trailing newline, so a tile
            // whose text only contains the name does not match. There is no break, so every
            // matching tile is clicked.
            if (texts(tools.getChildAt(i)).equals(name + "\n")) {
                tools.getChildAt(i).performClick();
            }
        }
        // next returns the screen that the tile click started, typed as the requested class.
        return next(main, screen);
    }

    @Test
    public void breathingListsItsExercisesAndPlaysAndPausesTheTappedOne() throws Exception {
        // Registers media info for this URL with ShadowMediaPlayer, giving a 60000 ms duration and
        // no preparation delay, so the player can prepare and play without real audio.
        String url = "http://127.0.0.1:9/breath2.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        BreathActivity breath = openModule("呼吸训练", BreathActivity.class);
        AdapterView<?> list = breath.findViewById(R.id.listView);
        waitFor(() -> rows(list).contains("4-7-8呼吸"));
        // Each module sends its own id: 11 for breathing here, 14 for relaxing, 13 for social
        // support, 15 for sports, 16 for the example module and 17 for the thinking table.
        assertEquals("11", server.last("dailyModule/videoList").get("dailyModuleId"));
        // Only the tapped row (position 2) shows its animation; row 1 keeps its gif view gone.
        clickItem(list, 2);
        waitFor(() -> PlayerManager.getInstatnce().getPlayer().isPlaying());
        View row = item(list, 2);
        assertEquals(View.VISIBLE, row.findViewById(R.id.gifView).getVisibility());
        assertEquals(View.GONE, item(list, 1).findViewById(R.id.gifView).getVisibility());
        // Pausing stops the shared player and makes the row show its play button, which starts
        // playback again.
        row.findViewById(R.id.btnPause).performClick();
        assertFalse(PlayerManager.getInstatnce().getPlayer().isPlaying());
        assertEquals(View.VISIBLE, item(list, 2).findViewById(R.id.btnPlayer).getVisibility());
        item(list, 2).findViewById(R.id.btnPlayer).performClick();
        assertTrue(PlayerManager.getInstatnce().getPlayer().isPlaying());
        breath.finish();
    }

    @Test
    public void relaxingOpensFromTheModuleListWithItsAnimatedItems() throws Exception {
        prefs().saveToken("t");
        // Opens the module list screen directly, not through the home page.
        DailyModulesActivity modules = Robolectric.buildActivity(DailyModulesActivity.class).setup().get();
        AdapterView<?> grid = modules.findViewById(R.id.gridView);
        // The list answer fills the grid with three modules; position 2 is the relaxing one.
        waitFor(() -> grid.getCount() == 3);
        clickItem(grid, 2);
        RelaxActivity relax = next(modules, RelaxActivity.class);
        AdapterView<?> list = relax.findViewById(R.id.listView);
        waitFor(() -> rows(list).contains("腹式呼吸"));
        assertEquals("14", server.last("dailyModule/videoList").get("dailyModuleId"));
        clickItem(list, 1);
        View gif = item(list, 1).findViewById(R.id.gifView);
        assertEquals(View.VISIBLE, gif.getVisibility());
        // The tapped row's image is an animated GifDrawable, not a still image.
        assertTrue(((ImageView) gif).getDrawable() instanceof GifDrawable);
    }

    @Test
    public void smilingShowsItsPicture() throws Exception {
        SmileActivity smile = openModule("微笑", SmileActivity.class);
        assertTrue(shown(smile).contains("微笑"));
        assertTrue(((ImageView) smile.findViewById(R.id.gifView)).getDrawable() instanceof GifDrawable);
    }

    @Test
    public void socialSupportListsAddsAndRemovesSupporters() throws Exception {
        SocialSupportActivity support = openModule("社会支持", SocialSupportActivity.class);
        AdapterView<?> list = support.findViewById(R.id.listView);
        waitFor(() -> rows(list).contains("小李"));
        assertTrue(shown(support).contains("你并不孤单"));
        // The txt_tips view is checked as gone.
        assertEquals(View.GONE, support.findViewById(R.id.txt_tips).getVisibility()); // no description
        // an empty name is refused
        click(support, R.id.button);
        // An empty name is caught on the screen: a toast appears and no add request reaches the
        // server.
        assertEquals("写下他/她的名字", lastToast());
        assertNull(server.last("dailyModule/socialSupportAdd"));

        type(support, R.id.edit_name, "妈妈");
        click(support, R.id.button);
        waitFor(() -> "添加成功".equals(lastToast()));
        assertEquals("13", server.last("dailyModule/socialSupportAdd").get("dailyModuleId"));
        assertEquals("妈妈", server.last("dailyModule/socialSupportAdd").get("name"));
        // The new supporter is placed at the top of the list (row 0), and the name field is
        // emptied after the add succeeds.
        assertEquals("妈妈", ((TextView) item(list, 0).findViewById(R.id.txt_name)).getText().toString());
        assertEquals("", ((TextView) support.findViewById(R.id.edit_name)).getText().toString());

        // Deletes the supporter in row 1, which sends that row's id (61). The count check below
        // expects 2 rows, one fewer than after the add.
        item(list, 1).findViewById(R.id.btnDel).performClick();
        waitFor(() -> !rows(list).contains("老张"));
        assertEquals("61", server.last("dailyModule/socialSupportDel").get("id"));
        assertEquals(2, list.getCount());
    }

    @Test
    public void sportsMarksADayAndPublishesAPostWithAPicture() throws Exception {
        SportsActivity sports = openModule("运动", SportsActivity.class);
        AdapterView<?> list = sports.findViewById(R.id.listView);
        waitFor(() -> rows(list).contains("瑜伽半小时"));
        assertEquals("15", server.last("dailyModule/sportIndex").get("dailyModuleId"));

        // a past day is starred and sent; a future one is not
        MaterialCalendarView calendar = sports.findViewById(R.id.calendarView);
        // Months in CalendarDay.from are zero-based here, so month 0 is January and the date sent
        // is 2024-01-09.
        CalendarDay day = CalendarDay.from(2024, 0, 9);
        // Calls the calendar listener directly instead of tapping a cell, with selected set to
        // true.
        sports.onDateSelected(calendar, day, true);
        waitFor(() -> server.last("dailyModule/sportMark") != null);
        assertEquals("2024-01-09", server.last("dailyModule/sportMark").get("date"));

        click(sports, R.id.btnRight);
        // The for-result request is peeked before next consumes it, so its intent can be handed
        // back later to receiveResult.
        ShadowActivity.IntentForResult request = Shadows.shadowOf(sports).peekNextStartedActivityForResult();
        ModelPublishActivity publish = next(sports, ModelPublishActivity.class);
        assertTrue(shown(publish).contains("运动"));

        // nothing said: refused
        click(publish, R.id.txt_right);
        assertEquals("请说点什么吧～", lastToast());

        // a picture from the picker
        AdapterView<?> pictures = publish.findViewById(R.id.gridView);
        // Tapping the picture cell must start the picker screen for a result.
        item(pictures, 0).findViewById(R.id.picture).performClick();
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(publish).getNextStartedActivityForResult();
        assertEquals(PickPicActivity.class.getName(), pick.intent.getComponent().getClassName());
        // A real 8×8 JPEG is written to the cache dir, because the publish screen receives only
        // its path in the fileName extra. The server then gets the bare file name "walk.jpg" as
        // image_0.
        File picture = new File(publish.getCacheDir(), "walk.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Shadows.shadowOf(publish).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("fileName", picture.getAbsolutePath()));
        // After the pick, the picture grid's adapter holds 2 entries.
        assertEquals(2, pictures.getAdapter().getCount());

        type(publish, R.id.edit_title, "散步");
        type(publish, R.id.edit_content, "今天散步一小时");
        click(publish, R.id.txt_right);
        waitFor(publish::isFinishing);
        assertEquals("发布成功", lastToast());
        assertEquals("15", server.last("dailyModule/snsAdd").get("dailyModuleId"));
        assertEquals("今天散步一小时", server.last("dailyModule/snsAdd").get("content"));
        assertEquals("walk.jpg", server.last("dailyModule/snsAdd").get("image_0"));
        // A successful post finishes with result code 100010. Feeding that code and intent to the
        // sports screen puts the new post ahead of the older one in its list.
        assertEquals(100010, Shadows.shadowOf(publish).getResultCode());
        Shadows.shadowOf(sports).receiveResult(request.intent, 100010, Shadows.shadowOf(publish).getResultIntent());
        String all = rows(list);
        assertTrue(all.indexOf("今天散步一小时") < all.indexOf("跑了五公里"));
    }

    @Test
    public void anotherModuleShowsExamplesAndReloadsAfterPublishing() throws Exception {
        ModelActivity model = openModule("感恩", ModelActivity.class);
        AdapterView<?> list = model.findViewById(R.id.listView);
        waitFor(() -> rows(list).contains("感恩家人"));
        assertTrue(shown(model).contains("写下值得感恩的事"));
        assertEquals("16", server.last("dailyModule/exampleIndex").get("dailyModuleId"));
        click(model, R.id.btnRight);
        ShadowActivity.IntentForResult request = Shadows.shadowOf(model).peekNextStartedActivityForResult();
        ModelPublishActivity publish = next(model, ModelPublishActivity.class);
        // The publish screen is given the module itself as a DailyModules parcelable (id 16), not
        // just the id.
        assertEquals(16, ((DailyModules) publish.getIntent().getParcelableExtra("dailyModule")).getId());
        type(publish, R.id.edit_content, "感恩今天的阳光");
        click(publish, R.id.txt_right);
        waitFor(publish::isFinishing);
        assertEquals("感恩今天的阳光", server.last("dailyModule/snsAdd").get("content"));
        // Requests are cleared so the following wait can only pass on a reload caused by the
        // result, not on the screen's first load.
        server.requests().clear();
        Shadows.shadowOf(model).receiveResult(request.intent, 100010, Shadows.shadowOf(publish).getResultIntent());
        waitFor(() -> server.last("dailyModule/exampleIndex") != null);
    }

    @Test
    public void thePositiveThinkingTableShowsEachThoughtBesideItsAnswer() throws Exception {
        ThinkingTableActivity table = openModule("积极思考", ThinkingTableActivity.class);
        AdapterView<?> list = table.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("17", server.last("dailyModule/positiveNegativeList").get("dailyModuleId"));
        // shown must contain both column headings.
        assertTrue(shown(table).contains("合理想法\n") && shown(table).contains("消极想法\n"));
        View row = item(list, 1);
        assertEquals("别人都讨厌我", ((TextView) row.findViewById(R.id.txt_negative)).getText().toString());
        assertEquals("有人在关心我", ((TextView) row.findViewById(R.id.txt_positive)).getText().toString());
    }

    @Test
    public void failedAnswersAreSaidAndKeepWhatWasTyped() throws Exception {
        // Serving null for the list path makes that request fail, which leads to the network-error
        // toast and an empty list.
        serve("dailyModule/videoList", null);
        BreathActivity breath = openModule("呼吸训练", BreathActivity.class);
        waitFor(() -> "网络异常，请检查网络".equals(lastToast()));
        assertFalse(rows(breath.findViewById(R.id.listView)).contains("腹式呼吸"));

        serve("dailyModule/socialSupportAdd", "{\"statusCode\":500,\"msg\":\"名字太长\"}");
        // Builds the social-support screen by hand, reusing main from openModule and the module
        // parcelable that the breathing screen was started with.
        Intent intent = new Intent(main, SocialSupportActivity.class).putExtra("dailyModule",
                (DailyModules) breath.getIntent().getParcelableExtra("dailyModule"));
        SocialSupportActivity support = Robolectric.buildActivity(SocialSupportActivity.class, intent).setup().get();
        type(support, R.id.edit_name, "很长的名字");
        click(support, R.id.button);
        waitFor(() -> "名字太长".equals(lastToast()));
        // The server's error message is toasted and the typed name stays in the field.
        assertEquals("很长的名字", ((TextView) support.findViewById(R.id.edit_name)).getText().toString());

        serve("dailyModule/snsAdd", null);
        ModelPublishActivity publish = Robolectric.buildActivity(ModelPublishActivity.class,
                ModelPublishActivity.getIntent(main, new DailyModules(), 0)).setup().get();
        type(publish, R.id.edit_content, "没发出去");
        click(publish, R.id.txt_right);
        waitFor(() -> server.last("dailyModule/snsAdd") != null);
        waitFor(() -> "网络异常，请检查网络".equals(lastToast()));
        // When publishing fails, the screen stays open so the text can be sent again.
        assertFalse(publish.isFinishing());
    }

    @Test
    public void sportsDoesNotMarkAFutureDay() throws Exception {
        SportsActivity sports = openModule("运动", SportsActivity.class);
        waitFor(() -> server.last("dailyModule/sportIndex") != null);
        // Year 2999 is in the future, so the screen must not send a mark.
        sports.onDateSelected(sports.findViewById(R.id.calendarView), CalendarDay.from(2999, 0, 1), true);
        // Checking that no request went out needs a fixed wait, since there is nothing to poll
        // for; the sleep and idle give any background send time to be recorded.
        Thread.sleep(300);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertNull(server.last("dailyModule/sportMark"));
    }
}
