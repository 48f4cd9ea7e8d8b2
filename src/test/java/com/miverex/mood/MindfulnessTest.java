package com.miverex.mood;

import android.widget.GridView;

import com.miverex.mood.home.mindfulness.MindfulnessListActivity;
import com.miverex.mood.home.mindfulness.NewMindfulnessActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MindfulnessTest extends AppTestBase {

    private static MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void homeOpensMindfulnessWithItsCoursesAndTotals() throws Exception {
        MainActivity main = home();
        click(main, R.id.btnMindfulness);
        NewMindfulnessActivity mindfulness = next(main, NewMindfulnessActivity.class);
        GridView grid = (GridView) mindfulness.findViewById(R.id.gridView);
        waitFor(() -> grid.getAdapter().getCount() == 3);
        waitFor(() -> texts(mindfulness.getWindow().getDecorView()).contains("总练习时长：2分钟"));
        String shown = texts(mindfulness.getWindow().getDecorView());
        assertTrue(shown, shown.contains("本月练习时长：10分钟"));
        assertTrue(shown, shown.contains("总练习天数：12天"));
        Shadows.shadowOf(grid).performItemClick(2);
        MindfulnessListActivity courses = next(mindfulness, MindfulnessListActivity.class);
        assertEquals("正念呼吸", ((android.widget.TextView) courses.findViewById(R.id.txt_planSingleName)).getText().toString());
    }
}
