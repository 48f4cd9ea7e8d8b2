package com.miverex.mood;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.miverex.mood.attention.NewAttentionFragment;
import com.miverex.mood.dynamic.DynamicRelaxFragment;
import com.miverex.mood.dynamic.RecommendFragment;
import com.miverex.mood.dynamic.group.GroupFragment;
import com.miverex.mood.utils.DbManager;
import com.miverex.xlistview.XListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CommunityTest extends AppTestBase {

    @Before
    public void freshDrafts() throws Exception {
        // The drafts' database helper is kept in a singleton; each test has a fresh app.
        Field f = DbManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        prefs().saveToken("t");
        prefs().saveUserId(7);
        prefs().saveName("Ann");
    }

    // ---- helpers ----

    private static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) throws Exception {
        waitFor(() -> find(activity, type) != null && find(activity, type).getView() != null);
        return find(activity, type);
    }

    private static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static XListView list(Fragment fragment) {
        return (XListView) fragment.getView().findViewById(R.id.listView);
    }

    /** What a view shows, lists and grids included, whether or not they have been laid out yet. */
    static String shown(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                out.append(shown(adapter.getView(i, null, (ViewGroup) view)));
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.append(shown(group.getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** Taps the list row at the adapter position (header rows counted). */
    private static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static int count(String path) {
        int n = 0;
        synchronized (server.requests()) {
            for (StubServer.Request r : server.requests()) {
                n += r.path.equals(path) ? 1 : 0;
            }
        }
        return n;
    }

    /** A feed page of count posts, ids from first up, with the server's cursor for the next. */
    private static String feed(int nextId, int count, int first) {
        StringBuilder json = new StringBuilder("{\"statusCode\":200,\"nextId\":" + nextId + ",\"list\":[");
        for (int i = 0; i < count; i++) {
            int id = first + i;
            json.append(i > 0 ? "," : "").append("{\"id\":").append(id).append(",\"type\":8,\"userId\":3,\"name\":\"Bea\",")
                    .append("\"content\":\"帖子").append(id).append("\",\"createTime\":\"2024-05-01\",\"score\":-1}");
        }
        return json.append("]}").toString();
    }

    // ---- 1. the feeds ----

    @Test
    public void recommendedFeedPagesWithTheServersCursor() throws Exception {
        serve("tweet/newList", feed(77, 20, 100));
        MainActivity main = main();
        click(main, R.id.tabCommunity);
        XListView list = list(fragment(main, RecommendFragment.class));
        waitFor(() -> shown(list).contains("帖子119"));
        Map<String, String> first = server.last("tweet/newList");
        assertEquals("common", first.get("filter"));
        assertEquals("1", first.get("isQuiz"));
        assertNull(first.get("nextId"));

        serve("tweet/newList", feed(0, 3, 200));
        list.startLoadMore();
        waitFor(() -> shown(list).contains("帖子202"));
        assertEquals("77", server.last("tweet/newList").get("nextId"));
        assertTrue(shown(list).contains("帖子100"));

        // A short page was the last: asking again sends nothing and says all is loaded.
        int sent = count("tweet/newList");
        list.startLoadMore();
        waitFor(() -> shown(list).contains("已经全部加载"));
        assertEquals(sent, count("tweet/newList"));
    }

    @Test
    public void newGroupAndFollowTabsShowTheirFeeds() throws Exception {
        MainActivity main = main();
        click(main, R.id.tabCommunity);
        click(main, R.id.tabNew);
        DynamicRelaxFragment relax = fragment(main, DynamicRelaxFragment.class);
        waitFor(() -> shown(list(relax)).contains("今天去公园走了一圈"));
        waitFor(() -> shown(list(relax)).contains("今天，家人已送出12个贴心"));
        assertTrue(shown(list(relax)).contains("社区公约"));
        assertTrue(shown(list(relax)).contains("跑步小组"));

        click(main, R.id.tabGroup);
        GroupFragment group = fragment(main, GroupFragment.class);
        waitFor(() -> shown(list(group)).contains("小组里的第一帖"));
        waitFor(() -> shown(list(group)).contains("跑步小组"));

        click(main, R.id.tabAttention);
        NewAttentionFragment follows = fragment(main, NewAttentionFragment.class);
        waitFor(() -> shown(list(follows)).contains("关注的人的新动态"));
        waitFor(() -> shown(list(follows)).contains("Dan"));
    }
}
