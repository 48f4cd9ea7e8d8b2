package com.miverex.mood;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.miverex.camerapicker.PickPicActivity;
import com.miverex.mood.attention.FollowMeFragment;
import com.miverex.mood.attention.IFollowFragment;
import com.miverex.mood.attention.MyAttentionActivity;
import com.miverex.mood.attention.MyFunsActivity;
import com.miverex.mood.attention.NewAttentionFragment;
import com.miverex.mood.bean.Dynamic;
import com.miverex.mood.dynamic.DynamicDetailActivity;
import com.miverex.mood.dynamic.DynamicPublishActivity;
import com.miverex.mood.dynamic.DynamicRelaxFragment;
import com.miverex.mood.dynamic.DynamicSearchActivity;
import com.miverex.mood.dynamic.ForwardInfoActivity;
import com.miverex.mood.dynamic.RecommendFragment;
import com.miverex.mood.dynamic.group.AllGroupActivity;
import com.miverex.mood.dynamic.group.CreateGroupActivity;
import com.miverex.mood.dynamic.group.GroupDetailActivity;
import com.miverex.mood.dynamic.group.GroupFragment;
import com.miverex.mood.dynamic.group.GroupMemberActivity;
import com.miverex.mood.dynamic.group.MyGroupActivity;
import com.miverex.mood.home.mindfulness.MoreVisitorsDynamicActivity;
import com.miverex.mood.home.sport.TweetTopicTagActivity;
import com.miverex.mood.mine.UserHomeActivity;
import com.miverex.mood.publish.PreViewImageActivity;
import com.miverex.mood.publish.PublishAboatInfoActivity;
import com.miverex.mood.utils.DbManager;
import com.miverex.xlistview.XListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

    // ---- 2. a post ----

    private static Dynamic post() {
        Dynamic d = new Dynamic();
        d.setId(41);
        d.setUserId(3);
        d.setName("Bea");
        d.setContent("今天去公园走了一圈");
        d.setCreateTime("2024-05-01 10:00");
        d.setStarNum(2);
        d.setReplyNum(2);
        return d;
    }

    private static ActivityController<DynamicDetailActivity> openPost() {
        return Robolectric.buildActivity(DynamicDetailActivity.class,
                DynamicDetailActivity.getIntent(AppContext.context(), post(), 0)).setup();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aPostFromTheFeedShowsItsRepliesAndTakesAReplyToAComment() throws Exception {
        MainActivity main = main();
        click(main, R.id.tabCommunity);
        XListView feed = list(fragment(main, RecommendFragment.class));
        waitFor(() -> shown(feed).contains("今天去公园走了一圈"));
        tapRow(feed, 1);
        DynamicDetailActivity post = next(main, DynamicDetailActivity.class);
        XListView replies = (XListView) post.findViewById(R.id.listView);
        waitFor(() -> shown(replies).contains("公园里花开了吗"));
        assertEquals("41", server.last("tweet/newReplyList").get("tweetId"));
        assertEquals("今天去公园走了一圈", text(post, R.id.txt_content));

        // Rows: the list's pull header, the post's header, then the comments.
        tapRow(replies, 2);
        assertEquals("回复 Cai", ((TextView) post.findViewById(R.id.edit_content)).getHint().toString());
        type(post, R.id.edit_content, "谢谢你");
        click(post, R.id.btnPublish);
        waitFor(() -> shown(replies).contains("Ann回复Cai：谢谢你"));
        Map<String, String> sent = server.last("tweet/reply");
        assertEquals("41", sent.get("tweetId"));
        assertEquals("谢谢你", sent.get("content"));
        assertEquals("4", sent.get("repliedUserId"));
        assertEquals("1", sent.get("tweetCommentId"));
        assertEquals("2回复", text(post, R.id.txt_replyNum));
        assertEquals("", text(post, R.id.edit_content));
    }

    @Test
    public void anUnsentReplyIsKeptAsADraftAndAnEmptyOneIsRefused() throws Exception {
        ActivityController<DynamicDetailActivity> first = openPost();
        click(first.get(), R.id.btnPublish);
        assertEquals("说的什么吧", lastToast());
        type(first.get(), R.id.edit_content, "还没想好怎么说");
        first.pause().stop().destroy();

        ActivityController<DynamicDetailActivity> second = openPost();
        assertEquals("还没想好怎么说", text(second.get(), R.id.edit_content));
        click(second.get(), R.id.btnPublish);
        waitFor(() -> text(second.get(), R.id.edit_content).isEmpty());
        assertEquals("还没想好怎么说", server.last("tweet/reply").get("content"));
        second.pause().stop().destroy();

        assertEquals("", text(openPost().get(), R.id.edit_content));
        assertEquals(1, count("tweet/reply"));
    }

    @Test
    public void aPostIsStarredCollectedAndForwardedIntoAGroup() throws Exception {
        DynamicDetailActivity post = openPost().get();
        click(post, R.id.likeCheckbox);
        assertEquals("3贴心", text(post, R.id.txt_zanNum));
        waitFor(() -> server.last("tweet/star") != null);
        assertEquals("41", server.last("tweet/star").get("tweetId"));
        click(post, R.id.collectCheckbox);
        waitFor(() -> "收藏成功".equals(lastToast()));
        assertEquals("41", server.last("tweet/collect").get("tweetId"));

        click(post, R.id.btnShare);
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ForwardInfoActivity forward = next(post, ForwardInfoActivity.class);
        waitFor(() -> "散步".equals(text(forward, R.id.txt_postTitle)) && field(forward, "groupList") != null);
        type(forward, R.id.edit_content, "推荐给大家");
        click(forward, R.id.txt_right);
        assertEquals("请选择小组", lastToast());
        assertNull(server.last("community/postAdd"));

        click(forward, R.id.btnAddGroup);
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup groups = (ViewGroup) popup.getContentView().findViewById(R.id.flowLayout);
        assertEquals(2, groups.getChildCount());
        groups.getChildAt(0).findViewById(R.id.txt_name).performClick();
        popup.dismiss();
        assertEquals("睡眠小组", text(forward, R.id.btnAddGroup));
        click(forward, R.id.txt_right);
        waitFor(() -> forward.isFinishing());
        assertEquals("转发成功", lastToast());
        Map<String, String> sent = server.last("community/postAdd");
        assertEquals("41", sent.get("forwardId"));
        assertEquals("5", sent.get("groupId"));
        assertEquals("推荐给大家", sent.get("content"));
    }

    @Test
    public void aDeletedOrUnreachablePostSaysSo() throws Exception {
        serve("tweet/detail", "{\"statusCode\":200,\"isDel\":1}");
        DynamicDetailActivity gone = openPost().get();
        waitFor(() -> gone.isFinishing());
        assertEquals("该动态已经被删除", lastToast());

        serve("tweet/detail", null);
        serve("tweet/newReplyList", "{\"statusCode\":500,\"msg\":\"评论暂不可见\"}");
        DynamicDetailActivity post = openPost().get();
        waitFor(() -> AppContext.context().getString(R.string.net_problem).equals(lastToast()));
        assertFalse(post.isFinishing());
        assertEquals(0, ((XListView) post.findViewById(R.id.listView)).getAdapter().getCount() - 3);
    }

    // ---- 3. publish a post ----

    @Test
    public void aPostWithTextPictureTopicAndGroupIsPublishedAndAnEmptyOneRefused() throws Exception {
        MainActivity main = main();
        click(main, R.id.tabCommunity);
        click(main, R.id.tabGroup);
        XListView feed = list(fragment(main, GroupFragment.class));
        GridView recent = (GridView) feed.getAdapter().getView(1, null, feed).findViewById(R.id.gridView);
        waitFor(() -> recent.getAdapter() != null && recent.getAdapter().getCount() == 2);
        recent.performItemClick(null, 0, 0);
        GroupDetailActivity group = next(main, GroupDetailActivity.class);
        waitFor(() -> "睡眠小组".equals(text(group, R.id.txt_groupName)));
        click(group, R.id.btnEdit);
        DynamicPublishActivity publish = next(group, DynamicPublishActivity.class);
        assertEquals("睡眠小组", text(publish, R.id.txt_group));

        click(publish, R.id.txt_right);
        assertEquals("请说点什么吧～", lastToast());
        assertNull(server.last("community/postAdd"));

        // A picture from the picker.
        GridView pictures = (GridView) fragment(publish, DynamicPublishActivity.PictureFragment.class).getView();
        pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.picture).performClick();
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(publish).getNextStartedActivityForResult();
        assertEquals(PickPicActivity.class.getName(), pick.intent.getComponent().getClassName());
        File picture = new File(publish.getCacheDir(), "walk.jpg");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        Shadows.shadowOf(publish).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("fileName", picture.getPath()));
        assertEquals(2, pictures.getAdapter().getCount());

        // A topic tag from its list.
        click(publish, R.id.txt_topic);
        ShadowActivity.IntentForResult topicRequest = Shadows.shadowOf(publish).peekNextStartedActivityForResult();
        TweetTopicTagActivity topics = next(publish, TweetTopicTagActivity.class);
        ListView topicList = (ListView) topics.findViewById(R.id.listView);
        waitFor(() -> topicList.getAdapter().getCount() == 2);
        topicList.performItemClick(null, 1, 1);
        Shadows.shadowOf(publish).receiveResult(topicRequest.intent, Shadows.shadowOf(topics).getResultCode(),
                Shadows.shadowOf(topics).getResultIntent());
        assertEquals("#运动打卡#", text(publish, R.id.txt_topic));

        type(publish, R.id.edit_title, "早睡第一天");
        type(publish, R.id.edit_content, "十点就上床了");
        click(publish, R.id.txt_right);
        waitFor(() -> publish.isFinishing());
        assertEquals("发布成功", lastToast());
        Map<String, String> sent = server.last("community/postAdd");
        assertEquals("十点就上床了", sent.get("content"));
        assertEquals("早睡第一天", sent.get("postTitle"));
        assertEquals("2", sent.get("postTagId"));
        assertEquals("5", sent.get("groupId"));
        assertEquals("walk.jpg", sent.get("img0"));
    }

    @Test
    public void aPictureIsPreviewedAndRemovedAndTheRulesOpen() throws Exception {
        DynamicPublishActivity publish = Robolectric.buildActivity(DynamicPublishActivity.class,
                DynamicPublishActivity.getIntent(AppContext.context(), null, false)).setup().get();
        DynamicPublishActivity.PictureFragment fragment = fragment(publish, DynamicPublishActivity.PictureFragment.class);
        GridView pictures = (GridView) fragment.getView();
        pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.picture).performClick();
        Shadows.shadowOf(publish).receiveResult(Shadows.shadowOf(publish).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("fileName", new File(publish.getCacheDir(), "a.jpg").getPath()));
        assertEquals(2, pictures.getAdapter().getCount());

        pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.picture).performClick();
        Intent previewRequest = Shadows.shadowOf(publish).peekNextStartedActivityForResult().intent;
        PreViewImageActivity preview = next(publish, PreViewImageActivity.class);
        click(preview, R.id.btnDelete);
        Shadows.shadowOf(publish).receiveResult(previewRequest, Shadows.shadowOf(preview).getResultCode(),
                Shadows.shadowOf(preview).getResultIntent());
        assertEquals(1, pictures.getAdapter().getCount());

        click(publish, R.id.txt_about);
        next(publish, PublishAboatInfoActivity.class);
    }

    // ---- 4. search ----

    @Test
    public void searchListsPostsForTheKeywordAndShowsAFailure() throws Exception {
        DynamicSearchActivity search = Robolectric.buildActivity(DynamicSearchActivity.class,
                DynamicSearchActivity.getIntent(AppContext.context(), "公园")).setup().get();
        XListView list = (XListView) search.findViewById(R.id.listView);
        waitFor(() -> shown(list).contains("今天去公园走了一圈"));
        assertEquals("公园", server.last("tweet/newList").get("keyword"));
        tapRow(list, 1);
        assertEquals(41, ((Dynamic) next(search, DynamicDetailActivity.class).getIntent()
                .getSerializableExtra("dynamic")).getId());

        serve("tweet/newList", "{\"statusCode\":500,\"msg\":\"搜索太频繁\"}");
        Robolectric.buildActivity(DynamicSearchActivity.class,
                DynamicSearchActivity.getIntent(AppContext.context(), "公园")).setup();
        waitFor(() -> "搜索太频繁".equals(lastToast()));
    }

    // ---- 5. groups ----

    @Test
    public void groupsAreBrowsedByCategoryAndJoined() throws Exception {
        MainActivity main = main();
        click(main, R.id.tabCommunity);
        click(main, R.id.tabNew);
        XListView feed = list(fragment(main, DynamicRelaxFragment.class));
        waitFor(() -> shown(feed).contains("更多小组"));
        GridView recommended = (GridView) feed.getAdapter().getView(1, null, feed).findViewById(R.id.gridView);
        recommended.getAdapter().getView(2, null, recommended).findViewById(R.id.groupImg).performClick();
        AllGroupActivity all = next(main, AllGroupActivity.class);
        assertEquals("全部小组", text(all, R.id.txt_title));
        ListView categories = (ListView) all.findViewById(R.id.leftListView);
        XListView groups = (XListView) all.findViewById(R.id.rightListView);
        waitFor(() -> shown(groups).contains("每周跑三次"));
        assertTrue(shown(categories).contains("生活"));
        assertEquals("1", server.last("tweetGroup/list").get("categoryId"));
        assertEquals("0", server.last("tweetGroup/list").get("isOnlyViewJoin"));

        categories.performItemClick(null, 1, 1);
        waitFor(() -> "2".equals(server.last("tweetGroup/list").get("categoryId")));
        waitFor(() -> shown(groups).contains("每周跑三次"));
        // Row 2 is 跑步小组, not yet joined.
        groups.getAdapter().getView(2, null, groups).findViewById(R.id.btnJoin).performClick();
        waitFor(() -> "已加入小组".equals(lastToast()));
        assertEquals("6", server.last("tweetGroup/join").get("groupId"));

        tapRow(groups, 1);
        assertEquals(5, next(all, GroupDetailActivity.class).getIntent().getIntExtra("groupId", 0));
    }

    @Test
    public void aGroupIsCreatedOnlyWithEveryFieldFilled() throws Exception {
        AllGroupActivity all = Robolectric.buildActivity(AllGroupActivity.class,
                AllGroupActivity.getIntent(AppContext.context(), 0, false)).setup().get();
        click(all, R.id.txt_right);
        CreateGroupActivity create = next(all, CreateGroupActivity.class);
        waitFor(() -> field(create, "popupWindow") != null);
        click(create, R.id.btn_commit);
        assertEquals("请输入小组名称", lastToast());
        type(create, R.id.editName, "读书小组");
        click(create, R.id.btn_commit);
        assertEquals("请选择小组类别", lastToast());

        click(create, R.id.txt_groupType);
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView types = (GridView) popup.getContentView().findViewById(R.id.gridView);
        types.getAdapter().getView(1, null, types).performClick();
        popup.getContentView().findViewById(R.id.btnSubmit).performClick();
        assertEquals("生活", text(create, R.id.txt_groupType));

        type(create, R.id.editCreateReasons, "想和大家一起读书");
        type(create, R.id.editDescs, "每月一本");
        type(create, R.id.editWxid, "reading");
        type(create, R.id.editTel, "13800000000");
        click(create, R.id.btn_commit);
        assertEquals("请同意《小组申请人须知》", lastToast());
        assertNull(server.last("tweetGroup/addGroup"));
        ((CheckBox) create.findViewById(R.id.checkbox)).setChecked(true);
        click(create, R.id.btn_commit);
        waitFor(() -> create.isFinishing());
        assertEquals("小组创建成功", lastToast());
        Map<String, String> sent = server.last("tweetGroup/addGroup");
        assertEquals("读书小组", sent.get("name"));
        assertEquals("2", sent.get("categoryId"));
        assertEquals("每月一本", sent.get("descs"));
        assertEquals("reading", sent.get("wxid"));
    }

    @Test
    public void aGroupsPageShowsItsPostsAndMembersAndIsJoined() throws Exception {
        GroupDetailActivity group = Robolectric.buildActivity(GroupDetailActivity.class,
                GroupDetailActivity.getIntent(AppContext.context(), 5)).setup().get();
        XListView posts = (XListView) group.findViewById(R.id.listView);
        waitFor(() -> shown(posts).contains("今天去公园走了一圈") && "30".equals(text(group, R.id.txt_userCount)));
        assertEquals("5", server.last("tweet/newList").get("groupId"));
        assertTrue(shown(group.findViewById(R.id.topLayout)).contains("组规：请互相鼓励"));
        assertTrue(shown(posts).contains("关注"));

        click(group, R.id.btnJoinLayout);
        waitFor(() -> "已加入小组".equals(lastToast()));
        assertEquals("5", server.last("tweetGroup/join").get("groupId"));
        assertEquals(View.GONE, group.findViewById(R.id.btnJoinLayout).getVisibility());

        // The server now counts the user in; refreshing keeps the group joined.
        serve("tweetGroup/detail", "{\"statusCode\":200,\"topTweetList\":[],\"tweetGroup\":"
                + "{\"id\":5,\"name\":\"睡眠小组\",\"userCount\":31,\"isJoin\":1}}");
        // Only the essence posts.
        ((RadioButton) posts.getAdapter().getView(1, null, posts).findViewById(R.id.btnEssence)).setChecked(true);
        waitFor(() -> "1".equals(server.last("tweet/newList").get("isEssence")));
        waitFor(() -> "31".equals(text(group, R.id.txt_userCount)));
        assertEquals(View.GONE, group.findViewById(R.id.btnJoinLayout).getVisibility());

        click(group, R.id.imgArrow);
        assertEquals(View.VISIBLE, group.findViewById(R.id.btnOutLayout).getVisibility());
        click(group, R.id.groupMember);
        GroupMemberActivity members = next(group, GroupMemberActivity.class);
        XListView memberList = (XListView) members.findViewById(R.id.listView);
        waitFor(() -> shown(memberList).contains("Cai"));
        assertEquals("5", server.last("tweetGroup/userList").get("groupId"));
        assertEquals("3", text(members, R.id.txt_rank));
        assertEquals("发帖 2", text(members, R.id.txt_sendCount));
        memberList.getAdapter().getView(2, null, memberList).findViewById(R.id.btnFollow).performClick();
        waitFor(() -> "已关注".equals(lastToast()));
        assertEquals("4", server.last("follow/follow").get("followedId"));
    }

    @Test
    public void myGroupsListTheGroupsAndOpenTheirMembers() throws Exception {
        MainActivity main = main();
        click(main, R.id.tabMine);
        click(main, R.id.btnGroup);
        MyGroupActivity mine = next(main, MyGroupActivity.class);
        XListView list = (XListView) mine.findViewById(R.id.listView);
        waitFor(() -> shown(list).contains("帖子 7    成员 15"));
        assertEquals("1", server.last("tweetGroup/myList").get("pageNum"));
        tapRow(list, 2);
        assertEquals(6, next(mine, GroupMemberActivity.class).getIntent().getIntExtra("groupId", 0));
    }

    // ---- 6. follows ----

    @Test
    public void theFollowFeedShowsWhomIFollowAndWhoFollowsMe() throws Exception {
        serve("v4_train/myTrainList", "{\"statusCode\":200,\"nextId\":0,\"list\":[]}");
        MoreVisitorsDynamicActivity more = Robolectric.buildActivity(MoreVisitorsDynamicActivity.class,
                MoreVisitorsDynamicActivity.getIntent(AppContext.context(), 0, 4)).setup().get();
        // The newest posts come first; the follow tab is switched to once they are in.
        DynamicRelaxFragment newest = fragment(more, DynamicRelaxFragment.class);
        waitFor(() -> server.last("v4_train/myTrainList") != null && !(Boolean) field(newest, "isRefresh"));
        ((RadioButton) more.findViewById(R.id.btnAttention)).setChecked(true);
        IFollowFragment iFollow = fragment(more, IFollowFragment.class);
        waitFor(() -> shown(list(iFollow)).contains("关注的人的新动态"));
        assertEquals("24", server.last("tweet/newFollowList").get("type"));

        click(more, R.id.btnFollowMe);
        FollowMeFragment followMe = fragment(more, FollowMeFragment.class);
        waitFor(() -> shown(list(followMe)).contains("关注我的人今天的练习"));
        assertEquals("24", server.last("tweet/newFollowedList").get("type"));
    }

    @Test
    public void myFollowsAndFansAreListedAndFollowedOrUnfollowed() throws Exception {
        MainActivity main = main();
        click(main, R.id.tabMine);
        click(main, R.id.btnAttention);
        MyAttentionActivity follows = next(main, MyAttentionActivity.class);
        XListView list = (XListView) follows.findViewById(R.id.listView);
        waitFor(() -> shown(list).contains("Cai"));
        list.getAdapter().getView(1, null, list).findViewById(R.id.btnFollow).performClick();
        waitFor(() -> "已取消关注".equals(lastToast()));
        assertEquals("3", server.last("follow/follow").get("followedId"));
        assertTrue(shown(list.getAdapter().getView(1, null, list)).contains("关注"));
        assertFalse(shown(list.getAdapter().getView(1, null, list)).contains("已关注"));

        click(main, R.id.btnFuns);
        MyFunsActivity fans = next(main, MyFunsActivity.class);
        XListView fanList = (XListView) fans.findViewById(R.id.listView);
        waitFor(() -> shown(fanList).contains("Dan"));
        fanList.getAdapter().getView(1, null, fanList).findViewById(R.id.btnFollow).performClick();
        waitFor(() -> "已关注".equals(lastToast()));
        assertEquals("8", server.last("follow/follow").get("followedId"));
        tapRow(fanList, 1);
        Intent home = Shadows.shadowOf(fans).getNextStartedActivity();
        assertEquals(UserHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(8, home.getIntExtra("userId", 0));
    }

    @Test
    public void noFollowsSaysSoAndAFailedFollowShowsTheServersWord() throws Exception {
        serve("follow/myFolloweds", "{\"statusCode\":200,\"nextId\":0,\"pageSize\":20,\"list\":[]}");
        MyAttentionActivity none = Robolectric.buildActivity(MyAttentionActivity.class).setup().get();
        waitFor(() -> none.findViewById(R.id.txt_noAttention).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(R.id.listView).getVisibility());

        serve("follow/follow", "{\"statusCode\":500,\"msg\":\"操作太频繁\"}");
        MyFunsActivity fans = Robolectric.buildActivity(MyFunsActivity.class).setup().get();
        XListView fanList = (XListView) fans.findViewById(R.id.listView);
        waitFor(() -> shown(fanList).contains("Dan"));
        fanList.getAdapter().getView(1, null, fanList).findViewById(R.id.btnFollow).performClick();
        waitFor(() -> "操作太频繁".equals(lastToast()));
        assertTrue(shown(fanList.getAdapter().getView(1, null, fanList)).contains("关注"));
    }

    private static Object field(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }
}
