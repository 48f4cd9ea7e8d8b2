package com.miverex.mood;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.miverex.mood.bean.DailyModules;
import com.miverex.mood.dailymodules.BreathActivity;
import com.miverex.mood.home.DailyModulesActivity;
import com.miverex.mood.home.HomeFragment;
import com.miverex.mood.home.MustReadingsActivity;
import com.miverex.mood.home.SpecialTrainActivity;
import com.miverex.mood.home.mindfulness.TrainCampDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HomeTest extends AppTestBase {

    private MainActivity main;
    private View home;

    private void openHome() throws Exception {
        prefs().saveToken("t");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                home = f.getView();
            }
        }
        assertTrue(home != null);
    }

    private Intent started() {
        return Shadows.shadowOf(main).getNextStartedActivity();
    }

    /** The row (or cell) at position of a list or grid, laid out as the screen shows it. */
    static View item(AdapterView<?> list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static void clickItem(AdapterView<?> list, int position) {
        View row = item(list, position);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    @Test
    public void homeShowsWhatTheServerGivesAndEachEntryOpensItsScreen() throws Exception {
        openHome();
        waitFor(() -> texts(home).contains("情绪知识"));
        waitFor(() -> texts(home).contains("3\n"));
        String shown = texts(home);
        for (String s : new String[]{"呼吸训练", "微笑", "社会支持", "情绪知识", "40人使用", "睡眠",
                "21天正念", "读书会", "舍曲林", "阿普唑仑", "5次打卡", "已训练8天  获奖励6元", "1024"}) {
            assertTrue(s, shown.contains(s));
        }
        assertEquals(43, prefs().getQuestioningExpertConsulterId());

        // a daily module opens its tool and tells the server it was read
        ((ViewGroup) home.findViewById(R.id.toolsLayout)).getChildAt(0).performClick();
        BreathActivity breath = next(main, BreathActivity.class);
        assertEquals(11, ((DailyModules) breath.getIntent().getParcelableExtra("dailyModule")).getId());
        waitFor(() -> server.last("dailyModule/read") != null);
        assertEquals("11", server.last("dailyModule/read").get("dailyModuleId"));

        // a must-read opens its special training
        clickItem((AdapterView<?>) home.findViewById(R.id.readGridView), 1);
        SpecialTrainActivity special = next(main, SpecialTrainActivity.class);
        assertTrue(texts(special.getWindow().getDecorView()).contains("睡眠"));

        // a training camp opens its detail
        ((ViewGroup) home.findViewById(R.id.trainLinearLayout)).getChildAt(1).performClick();
        Intent camp = started();
        assertEquals(TrainCampDetailActivity.class.getName(), camp.getComponent().getClassName());

        home.findViewById(R.id.dailyModules).performClick();
        assertEquals(DailyModulesActivity.class.getName(), started().getComponent().getClassName());
        home.findViewById(R.id.mustReadings).performClick();
        assertEquals(MustReadingsActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void customisedDailyModulesGoToTheServerInPickOrderAndRefreshHome() throws Exception {
        openHome();
        waitFor(() -> texts(home).contains("呼吸训练"));
        home.findViewById(R.id.dailyModules).performClick();
        DailyModulesActivity modules = next(main, DailyModulesActivity.class);
        AdapterView<?> grid = modules.findViewById(R.id.gridView);
        waitFor(() -> grid.getCount() == 3);
        // untick breathing, tick relaxing: smiling stays first
        item(grid, 0).findViewById(R.id.circleLayout).performClick();
        item(grid, 2).findViewById(R.id.circleLayout).performClick();
        assertEquals("2", ((TextView) item(grid, 2).findViewById(R.id.iconCircleRight)).getText().toString());
        click(modules, R.id.btnFinish);
        waitFor(modules::isFinishing);
        assertEquals("12,14", server.last("dailyModule/custom").get("dailyModuleIds"));
        assertEquals("定制成功", lastToast());
        waitFor(() -> !texts(home.findViewById(R.id.toolsLayout)).contains("呼吸训练"));
        assertTrue(texts(home.findViewById(R.id.toolsLayout)).contains("放松"));
    }

    @Test
    public void pickedMustReadsGoToTheServerAndRefreshHome() throws Exception {
        openHome();
        waitFor(() -> texts(home).contains("情绪知识"));
        home.findViewById(R.id.mustReadings).performClick();
        MustReadingsActivity reads = next(main, MustReadingsActivity.class);
        AdapterView<?> grid = reads.findViewById(R.id.gridView);
        waitFor(() -> grid.getCount() == 3);
        clickItem(grid, 0);
        clickItem(grid, 1);
        clickItem(grid, 2);
        assertEquals(View.INVISIBLE, item(grid, 0).findViewById(R.id.imgCircleRight).getVisibility());
        click(reads, R.id.btnSubmit);
        waitFor(reads::isFinishing);
        assertEquals("22,23", server.last("mustReading/custom").get("mustReadingCatIds"));
        View grid2 = home.findViewById(R.id.readGridView);
        waitFor(() -> ((AdapterView<?>) grid2).getCount() == 2);
        assertEquals("人际关系", ((TextView) item((AdapterView<?>) grid2, 1).findViewById(R.id.txt_title)).getText().toString());
    }

    @Test
    public void homeLoadFailureShowsErrorAndTapRetries() throws Exception {
        serve("exam/index", null);
        openHome();
        View error = home.findViewById(R.id.error_layout);
        waitFor(() -> texts(error).contains("网络异常"));
        serve("exam/index", "{\"statusCode\":500,\"msg\":\"服务器忙\"}");
        error.performClick();
        waitFor(() -> server.requests().stream().filter(r -> r.path.equals("exam/index")).count() == 2);
        waitFor(() -> texts(error).contains("暂无数据"));
        assertFalse(texts(home).contains("呼吸训练"));
    }

    @Test
    public void homeAnsweredWithAWrongPasswordGoesToLogin() throws Exception {
        serve("exam/index", "{\"statusCode\":400,\"msg\":\"密码错误\"}");
        openHome();
        waitFor(main::isFinishing);
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
    }
}
