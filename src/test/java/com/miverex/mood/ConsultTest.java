package com.miverex.mood;

import android.widget.ListView;

import com.miverex.mood.bean.Counselor;
import com.miverex.mood.home.consult.CounselorDetailActivity;
import com.miverex.mood.home.consult.CounselorListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ConsultTest extends AppTestBase {

    private MainActivity consultTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.tabConsult);
        return main;
    }

    @Test
    public void consultTabListsCounsellorsAndOpensOnesDetail() throws Exception {
        MainActivity main = consultTab();
        click(main, R.id.btnConsult);
        final CounselorListActivity list = next(main, CounselorListActivity.class);
        final ListView listView = (ListView) list.findViewById(R.id.listView);
        waitFor(() -> listView.getAdapter().getCount() >= 2 + listView.getHeaderViewsCount());
        assertEquals("咨询师列表", ((android.widget.TextView) list.findViewById(R.id.txt_title)).getText().toString());
        Counselor first = (Counselor) listView.getAdapter().getItem(listView.getHeaderViewsCount());
        assertEquals("王心", first.getName());
        assertEquals("", server.last("v5_consult/consultantList").get("keyword"));

        listView.performItemClick(null, listView.getHeaderViewsCount(), 0);
        final CounselorDetailActivity detail = next(list, CounselorDetailActivity.class);
        waitFor(() -> texts(detail.getWindow().getDecorView()).contains("从业十年"));
        String shown = texts(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("王心"));
        assertTrue(shown, shown.contains("焦虑（12例）"));
        assertEquals("11", server.last("v5_consult/consultantDetail").get("consultantId"));
    }
}
