/*
 * Robolectric tests that drive the app's community screens (feeds, a post's page, publishing,
 * search, groups and follows) the way a user would. Each test sets canned replies with serve
 * before opening a screen, taps views, and polls with waitFor until background work has landed. It
 * then checks two things: what the screen shows, read through shown and text, and what was sent,
 * read from the shared server record through sent and count. The @Before step clears the drafts'
 * database singleton and stores a signed-in user, so no state carries over from one test to the
 * next.
 */
package com.miverex.mood;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.miverex.camerapicker.PickPicActivity;
import com.miverex.mood.attention.*;
import com.miverex.mood.bean.Dynamic;
import com.miverex.mood.dynamic.*;
import com.miverex.mood.dynamic.DynamicPublishActivity.PictureFragment;
import com.miverex.mood.dynamic.group.*;
import com.miverex.mood.home.mindfulness.MoreVisitorsDynamicActivity;
import com.miverex.mood.home.sport.TweetTopicTagActivity;
import com.miverex.mood.mine.UserHomeActivity;
import com.miverex.mood.publish.*;
import com.miverex.mood.utils.DbManager;
import com.miverex.xlistview.XListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests are grouped by screen area; the feed JSON and ids they assert on (post 41, groups 5 and 6)
 * come from the canned replies, except where a test serves its own.
 */
public class CommunityTest extends AppTestBase {

    /**
     * Runs before every test, so each one starts signed in as user 7 with no cached database
     * helper from an earlier test's application.
     */
    @Before
    public void signedIn() throws Exception {
        // The drafts' database helper is kept in a singleton; each test has a fresh app.
        Field f = DbManager.class.getDeclaredField("instance");
        // The reflective write only works once access checks are turned off, whatever modifier the
        // field has.
        f.setAccessible(true);
        // The first null is the target, which a static field ignores; the second clears the cached
        // instance so it is not reused across applications.
        f.set(null, null);
        prefs().saveToken("t");
        // The sample post opened in these tests is by user 3, not 7, so the signed-in user is
        // never its author; the post-page test relies on this when it expects no delete button.
        prefs().saveUserId(7);
        prefs().saveName("Ann");
    }

    // ---- 1. the feeds ----

    @Test
    public void recommendedFeedPagesWithTheServersCursor() throws Exception {
        // First page: twenty posts with ids 100 to 119 and cursor 77, so waiting for the last one,
        // 119, means the whole page is in.
        serve("tweet/newList", feed(77, 20, 100));
        MainActivity main = community();
        XListView list = list(fragment(main, RecommendFragment.class));
        waitFor(() -> shown(list).contains("帖子119"));
        // The recommended feed asks with filter=common and isQuiz=1.
        sent("tweet/newList", "filter=common", "isQuiz=1");
        // The first request carries no nextId at all, so a missing cursor means "from the top".
        assertNull(server.last("tweet/newList").get("nextId"));

        // Second page: three posts, 200 to 202, with cursor 0.
        serve("tweet/newList", feed(0, 3, 200));
        list.startLoadMore();
        waitFor(() -> shown(list).contains("帖子202"));
        // The cursor from the previous reply, 77, is sent back unchanged as nextId.
        sent("tweet/newList", "nextId=77");
        // Loading more appends: the first page's posts are still in the list.
        assertTrue(shown(list).contains("帖子100"));

        // The short page was the last: asking again sends nothing and says all is loaded.
        long asked = count("tweet/newList");
        list.startLoadMore();
        waitFor(() -> shown(list).contains("已经全部加载"));
        // An unchanged count proves the third load-more made no request.
        assertEquals(asked, count("tweet/newList"));
    }

    @Test
    public void newGroupAndFollowTabsShowTheirFeeds() throws Exception {
        MainActivity main = community();
        // Each tab's fragment is looked up only after its click, because fragment() waits until
        // that type has a view.
        click(main, R.id.tabNew);
        XListView relax = list(fragment(main, DynamicRelaxFragment.class));
        // Both strings are waited for together, since different parts of the relax feed fill in
        // separately.
        waitFor(() -> shown(relax).contains("今天去公园走了一圈") && shown(relax).contains("今天，家人已送出12个贴心"));
        // Checked once the wait has passed, as the same reply also carries the notice and group
        // entries.
        assertTrue(shown(relax).contains("社区公约") && shown(relax).contains("跑步小组"));

        click(main, R.id.tabGroup);
        XListView group = list(fragment(main, GroupFragment.class));
        waitFor(() -> shown(group).contains("小组里的第一帖") && shown(group).contains("读书小组"));

        click(main, R.id.tabAttention);
        XListView follows = list(fragment(main, NewAttentionFragment.class));
        waitFor(() -> shown(follows).contains("关注的人的新动态") && shown(follows).contains("Eve"));
    }

    @Test
    public void theNewFeedFollowsTheChosenClassification() throws Exception {
        // Switching between the relax and practise feeds, and picking from their drop-downs, each
        // send a new feed request whose parameters are checked.
        MainActivity main = community();
        click(main, R.id.tabNew);
        View tabs = fragment(main, NewFragment.class).getView();
        waitFor(() -> shown(list(fragment(main, DynamicRelaxFragment.class))).contains("今天去公园走了一圈"));
        // Tapping the relax label opens its drop-down; pick(2) chooses item position 2, and the
        // request that follows carries score=3.
        tabs.findViewById(R.id.txt_relax).performClick();
        pick(2);
        waitFor(() -> "3".equals(server.last("tweet/newList").get("score")));

        tabs.findViewById(R.id.txt_practise).performClick();
        // The first tap on the practise label switches feeds, and the request filter becomes
        // train.
        waitFor(() -> "train".equals(server.last("tweet/newList").get("filter")));
        // A second tap on the same label opens its drop-down instead; item 2 then gives
        // category=2.
        tabs.findViewById(R.id.txt_practise).performClick();
        pick(2);
        waitFor(() -> "2".equals(server.last("tweet/newList").get("category")));
        // The practise fragment is fetched again on every poll, because the helper waits for its
        // view to exist.
        waitFor(() -> shown(list(fragment(main, DynamicPractiseFragment.class))).contains("今天去公园走了一圈"));

        // leaving a feed while its fetch fails ends quietly
        serve("tweet/newList", null);
        // Everything from here to countDown runs while the latch is held: a new pick, then leaving
        // the practise feed and coming back.
        CountDownLatch held = holdBackgroundWork();
        tabs.findViewById(R.id.txt_practise).performClick();
        pick(1);
        tabs.findViewById(R.id.txt_relax).performClick();
        tabs.findViewById(R.id.txt_practise).performClick();
        held.countDown();
        // Nothing is asserted: the test passes if the failed fetch finishes without throwing.
        letBackgroundWorkEnd();
    }

    // ---- 2. a post ----

    @Test
    public void aPostFromTheFeedShowsItsRepliesAndTakesAReplyToAComment() throws Exception {
        // The reply page has two comments, with pageSize 2 and cursor 2; a full page is what lets
        // the later load-more ask for more.
        serve("tweet/newReplyList", "{\"statusCode\":200,\"nextId\":2,\"pageSize\":2,\"list\":["
                + "{\"id\":1,\"userId\":4,\"name\":\"Cai\",\"content\":\"加油！\",\"details\":[]},"
                + "{\"id\":2,\"userId\":8,\"name\":\"Dan\",\"content\":\"公园里花开了吗\",\"details\":[]}]}");
        MainActivity main = community();
        XListView feed = list(fragment(main, RecommendFragment.class));
        waitFor(() -> shown(feed).contains("今天去公园走了一圈"));
        // Position 1 is the first post, because row positions count the list's header.
        tapRow(feed, 1);
        DynamicDetailActivity post = next(main, DynamicDetailActivity.class);
        XListView replies = list(post);
        waitFor(() -> shown(replies).contains("公园里花开了吗"));
        // 41 is the id of the tapped feed post.
        sent("tweet/newReplyList", "tweetId=41");
        assertEquals("今天去公园走了一圈", text(post, R.id.txt_content));
        // neither admin nor author: no delete, top or essence
        assertFalse(post.findViewById(R.id.btnDel).isShown() || post.findViewById(R.id.txt_setTop).isShown()
                || post.findViewById(R.id.txt_setEssence).isShown());
        // The picture cell at grid position 1 opens the image viewer, and image_urls index 1 is
        // that second picture.
        row((GridView) post.findViewById(R.id.gridView), 1).findViewById(R.id.picture).performClick();
        assertEquals("/photos/park-2.jpg", shadowOf(post).getNextStartedActivity().getStringArrayListExtra("image_urls").get(1));

        // Rows: the list's pull header, the post's header, then the comments.
        tapRow(replies, 2);
        // Tapping a comment sets the input's hint to name the commenter being answered.
        assertEquals("回复 Cai", ((TextView) post.findViewById(R.id.edit_content)).getHint().toString());
        type(post, R.id.edit_content, "谢谢你");
        click(post, R.id.btnPublish);
        waitFor(() -> shown(replies).contains("Ann回复Cai：谢谢你"));
        // repliedUserId and tweetCommentId are the tapped comment's userId 4 and id 1.
        sent("tweet/reply", "tweetId=41", "content=谢谢你", "repliedUserId=4", "tweetCommentId=1");
        // The reply counter now reads 2 after the new reply is added.
        assertEquals("2回复", text(post, R.id.txt_replyNum));
        // The input is cleared once the reply has been posted.
        assertEquals("", text(post, R.id.edit_content));
        // The page was full: scrolling on asks for the comments after its cursor.
        letBackgroundWorkEnd();
        replies.startLoadMore();
        waitFor(() -> "2".equals(server.last("tweet/newReplyList").get("nextId")));
    }

    @Test
    public void anUnsentReplyIsKeptAsADraftAndAnEmptyOneIsRefused() throws Exception {
        // A controller is returned instead of the activity, so the test can drive pause, stop and
        // destroy.
        ActivityController<DynamicDetailActivity> first = openPost();
        // Publishing with an empty input is refused with a toast and nothing is sent; the count at
        // the end checks this.
        click(first.get(), R.id.btnPublish);
        assertEquals("说的什么吧", lastToast());
        type(first.get(), R.id.edit_content, "还没想好怎么说");
        // The screen is destroyed with unsent text still in the input.
        first.pause().stop().destroy();

        ActivityController<DynamicDetailActivity> second = openPost();
        // Reopening the same post restores that text as a draft.
        assertEquals("还没想好怎么说", text(second.get(), R.id.edit_content));
        click(second.get(), R.id.btnPublish);
        waitFor(() -> text(second.get(), R.id.edit_content).isEmpty());
        sent("tweet/reply", "content=还没想好怎么说");
        second.pause().stop().destroy();

        // A third opening shows an empty input: the draft was dropped once the reply was sent.
        assertEquals("", text(openPost().get(), R.id.edit_content));
        // One request in total, because the empty attempt and the draft restore sent nothing.
        assertEquals(1L, count("tweet/reply"));
    }

    @Test
    public void aPostIsStarredCollectedAndForwardedIntoAGroup() throws Exception {
        DynamicDetailActivity post = openPost().get();
        // The sample post has starNum 2, so one tap shows 3 at once; the assert runs before the
        // star request is even waited for.
        click(post, R.id.likeCheckbox);
        assertEquals("3贴心", text(post, R.id.txt_zanNum));
        waitFor(() -> server.last("tweet/star") != null);
        sent("tweet/star", "tweetId=41");
        click(post, R.id.collectCheckbox);
        toasted("收藏成功");
        sent("tweet/collect", "tweetId=41");

        click(post, R.id.btnShare);
        // Item 0 of the share dialog forwards the post into a group.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ForwardInfoActivity forward = next(post, ForwardInfoActivity.class);
        // Reads the screen's groupList field by reflection, so the group chooser is not opened
        // before its data has arrived.
        waitFor(() -> "散步".equals(text(forward, R.id.txt_postTitle)) && field(forward, "groupList") != null);
        type(forward, R.id.edit_content, "推荐给大家");
        // Sending without a chosen group is refused, and no postAdd request goes out.
        click(forward, R.id.txt_right);
        assertEquals("请选择小组", lastToast());
        assertNull(server.last("community/postAdd"));

        click(forward, R.id.btnAddGroup);
        ViewGroup groups = (ViewGroup) popup().findViewById(R.id.flowLayout);
        // The chooser offers exactly two groups.
        assertEquals(2, groups.getChildCount());
        groups.getChildAt(0).findViewById(R.id.txt_name).performClick();
        // The popup is dismissed by hand after the choice, the way a user closes it.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        assertEquals("睡眠小组", text(forward, R.id.btnAddGroup));
        click(forward, R.id.txt_right);
        waitFor(forward::isFinishing);
        assertEquals("转发成功", lastToast());
        // forwardId is the post's id; groupId 5 belongs to the first group offered.
        sent("community/postAdd", "forwardId=41", "groupId=5", "content=推荐给大家");
    }

    @Test
    public void aDeletedOrUnreachablePostSaysSo() throws Exception {
        // A detail reply flagged isDel=1 closes the screen with a toast.
        serve("tweet/detail", "{\"statusCode\":200,\"isDel\":1}");
        DynamicDetailActivity gone = openPost().get();
        waitFor(gone::isFinishing);
        assertEquals("该动态已经被删除", lastToast());

        // With the detail call failing and the replies call returning 500, the screen stays open
        // and shows the generic network message, not the server's msg.
        serve("tweet/detail", null);
        serve("tweet/newReplyList", "{\"statusCode\":500,\"msg\":\"评论暂不可见\"}");
        DynamicDetailActivity post = openPost().get();
        toasted(ctx().getString(R.string.net_problem));
        assertFalse(post.isFinishing());
        assertFalse(shown(list(post)).contains("加油！"));
    }

    // ---- 3. publish a post ----

    @Test
    public void aPostWithTextPictureTopicAndGroupIsPublishedAndAnEmptyOneRefused() throws Exception {
        MainActivity main = community();
        click(main, R.id.tabGroup);
        XListView feed = list(fragment(main, GroupFragment.class));
        // Row 1 of the group feed holds a grid of recent groups; its adapter fills in later, so
        // the test waits until it has two cells.
        GridView recent = (GridView) row(feed, 1).findViewById(R.id.gridView);
        waitFor(() -> recent.getAdapter() != null && recent.getAdapter().getCount() == 2);
        recent.performItemClick(null, 0, 0);
        GroupDetailActivity group = next(main, GroupDetailActivity.class);
        waitFor(() -> "睡眠小组".equals(text(group, R.id.txt_groupName)));
        click(group, R.id.btnEdit);
        DynamicPublishActivity publish = next(group, DynamicPublishActivity.class);
        // Opening publish from a group's page preselects that group.
        assertEquals("睡眠小组", text(publish, R.id.txt_group));
        click(publish, R.id.txt_right);
        // Publishing an empty post is refused before any request.
        assertEquals("请说点什么吧～", lastToast());
        assertNull(server.last("community/postAdd"));

        // The picture fragment's root view is the grid itself.
        GridView pictures = (GridView) fragment(publish, PictureFragment.class).getView();
        // Cell 0 is the add slot while there is no picture, so it starts the picker.
        row(pictures, 0).findViewById(R.id.picture).performClick();
        picked(publish, "walk.jpg");
        // One picture gives a count of two, and after removal the count is one: the grid always
        // has one cell beyond its pictures.
        assertEquals(2, pictures.getAdapter().getCount());

        click(publish, R.id.txt_topic);
        // The request intent is peeked before next() takes the started activity, because
        // receiveResult needs that intent to route the result.
        Intent topicRequest = shadowOf(publish).peekNextStartedActivityForResult().intent;
        TweetTopicTagActivity topics = next(publish, TweetTopicTagActivity.class);
        ListView topicList = (ListView) topics.findViewById(R.id.listView);
        waitFor(() -> topicList.getAdapter().getCount() == 2);
        // Topic item 1 gives the topic label shown below and postTagId=2 in the request.
        topicList.performItemClick(null, 1, 1);
        // The picked topic's result is copied back by hand, since the test itself has to deliver
        // one activity's result to the other.
        shadowOf(publish).receiveResult(topicRequest, shadowOf(topics).getResultCode(), shadowOf(topics).getResultIntent());
        assertEquals("#运动打卡#", text(publish, R.id.txt_topic));

        type(publish, R.id.edit_title, "早睡第一天");
        type(publish, R.id.edit_content, "十点就上床了");
        click(publish, R.id.txt_right);
        waitFor(publish::isFinishing);
        assertEquals("发布成功", lastToast());
        // The picture is sent under img0, the first picture slot.
        sent("community/postAdd", "content=十点就上床了", "postTitle=早睡第一天", "postTagId=2", "groupId=5", "img0=walk.jpg");
    }

    @Test
    public void aPictureIsPreviewedAndRemovedAndTheRulesOpen() throws Exception {
        DynamicPublishActivity publish = start(DynamicPublishActivity.class, DynamicPublishActivity.getIntent(ctx(), null, false));
        GridView pictures = (GridView) fragment(publish, PictureFragment.class).getView();
        row(pictures, 0).findViewById(R.id.picture).performClick();
        picked(publish, "a.jpg");
        // Cell 0 now holds the picture, so tapping it opens the preview instead of the picker.
        row(pictures, 0).findViewById(R.id.picture).performClick();
        Intent previewRequest = shadowOf(publish).peekNextStartedActivityForResult().intent;
        PreViewImageActivity preview = next(publish, PreViewImageActivity.class);
        click(preview, R.id.btnDelete);
        // The preview's delete result is handed back, and the grid falls back to just its add
        // slot.
        shadowOf(publish).receiveResult(previewRequest, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        assertEquals(1, pictures.getAdapter().getCount());

        click(publish, R.id.txt_about);
        String notice = texts(next(publish, PublishAboatInfoActivity.class).getWindow().getDecorView());
        // The notice text is passed as the assertion message, so a failure shows what was on the
        // screen.
        assertTrue(notice, notice.contains("发帖须知") && notice.contains("最多添加3张图片"));
    }

    // ---- 4. search ----

    @Test
    public void searchListsPostsForTheKeywordAndShowsAFailure() throws Exception {
        DynamicSearchActivity search = start(DynamicSearchActivity.class, DynamicSearchActivity.getIntent(ctx(), "公园"));
        waitFor(() -> shown(list(search)).contains("今天去公园走了一圈"));
        // A search sends the keyword together with filter=train.
        sent("tweet/newList", "keyword=公园", "filter=train");
        tapRow(list(search), 1);
        // The opened post comes in the intent's serializable "dynamic" extra.
        Dynamic opened = (Dynamic) next(search, DynamicDetailActivity.class).getIntent().getSerializableExtra("dynamic");
        assertEquals(41, opened.getId());

        serve("tweet/newList", "{\"statusCode\":500,\"msg\":\"搜索太频繁\"}");
        start(DynamicSearchActivity.class, DynamicSearchActivity.getIntent(ctx(), "公园"));
        // Unlike the failed comments on a post's page, a failed search toasts the server's own
        // msg.
        toasted("搜索太频繁");
    }

    // ---- 5. groups ----

    @Test
    public void groupsAreBrowsedByCategoryAndJoined() throws Exception {
        // Two groups with pageSize 2 make a full page, so a later load-more asks for page 2.
        serve("tweetGroup/list", "{\"statusCode\":200,\"pageSize\":2,\"list\":[{\"id\":5,\"name\":\"睡眠小组\",\"isJoin\":1},"
                + "{\"id\":6,\"name\":\"跑步小组\",\"descs\":\"每周跑三次\",\"isJoin\":0}]}");
        MainActivity main = community();
        click(main, R.id.tabNew);
        XListView feed = list(fragment(main, DynamicRelaxFragment.class));
        waitFor(() -> shown(feed).contains("更多小组"));
        GridView recommended = (GridView) row(feed, 1).findViewById(R.id.gridView);
        // Cell 2 of the recommended-groups grid opens the all-groups screen.
        row(recommended, 2).findViewById(R.id.groupImg).performClick();
        AllGroupActivity all = next(main, AllGroupActivity.class);
        assertEquals("全部小组", text(all, R.id.txt_title));
        ListView categories = (ListView) all.findViewById(R.id.leftListView);
        XListView groups = (XListView) all.findViewById(R.id.rightListView);
        waitFor(() -> shown(groups).contains("每周跑三次"));
        assertTrue(shown(categories).contains("生活"));
        // The screen first asks for category 1, page 1, with joined-only turned off.
        sent("tweetGroup/list", "categoryId=1", "isOnlyViewJoin=0", "pageNum=1");

        // Category position 1 asks for categoryId 2.
        categories.performItemClick(null, 1, 1);
        waitFor(() -> "2".equals(server.last("tweetGroup/list").get("categoryId")));
        waitFor(() -> shown(groups).contains("每周跑三次"));
        // Row 2 is the second group (id 6, not yet joined), because row 0 is the header.
        row(groups, 2).findViewById(R.id.btnJoin).performClick();
        toasted("已加入小组");
        sent("tweetGroup/join", "groupId=6");
        tapRow(groups, 1);
        // Row 1 is group 5, and its id is passed as the groupId extra.
        assertEquals(5, next(all, GroupDetailActivity.class).getIntent().getIntExtra("groupId", 0));
        // The page was full: scrolling on asks for the next one.
        letBackgroundWorkEnd();
        groups.startLoadMore();
        waitFor(() -> "2".equals(server.last("tweetGroup/list").get("pageNum")));
    }

    @Test
    public void aGroupIsCreatedOnlyWithEveryFieldFilled() throws Exception {
        AllGroupActivity all = start(AllGroupActivity.class, AllGroupActivity.getIntent(ctx(), 0, false));
        click(all, R.id.txt_right);
        CreateGroupActivity create = next(all, CreateGroupActivity.class);
        // Waits until the screen has set its popupWindow field, so the category picker exists
        // before the test opens it.
        waitFor(() -> field(create, "popupWindow") != null);
        // The checks run in a fixed order (name, then category, then agreement); each message
        // appears only once the fields before it are filled.
        click(create, R.id.btn_commit);
        assertEquals("请输入小组名称", lastToast());
        type(create, R.id.editName, "读书小组");
        click(create, R.id.btn_commit);
        assertEquals("请选择小组类别", lastToast());

        click(create, R.id.txt_groupType);
        // Grid cell 1 is the category shown as text here and sent as categoryId=2.
        row((GridView) popup().findViewById(R.id.gridView), 1).performClick();
        popup().findViewById(R.id.btnSubmit).performClick();
        assertEquals("生活", text(create, R.id.txt_groupType));
        type(create, R.id.editCreateReasons, "想和大家一起读书");
        type(create, R.id.editDescs, "每月一本");
        type(create, R.id.editWxid, "reading");
        type(create, R.id.editTel, "13800000000");
        click(create, R.id.btn_commit);
        // Every field is filled but the agreement box is unticked, so that is the only refusal
        // left, and no request is made.
        assertEquals("请同意《小组申请人须知》", lastToast());
        assertNull(server.last("tweetGroup/addGroup"));

        ((CheckBox) create.findViewById(R.id.checkbox)).setChecked(true);
        serve("tweetGroup/addGroup", "{\"statusCode\":500,\"msg\":\"小组名称已存在\"}");
        click(create, R.id.btn_commit);
        toasted("小组名称已存在");
        // After a failed create, the progress dialog has been closed and the form stays open for
        // another try.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        serve("tweetGroup/addGroup", "{\"statusCode\":200}");
        click(create, R.id.btn_commit);
        waitFor(create::isFinishing);
        assertEquals("小组创建成功", lastToast());
        sent("tweetGroup/addGroup", "name=读书小组", "categoryId=2", "descs=每月一本", "wxid=reading");
    }

    @Test
    public void aGroupsPageShowsItsPostsAndMembersAndIsJoined() throws Exception {
        GroupDetailActivity group = start(GroupDetailActivity.class, GroupDetailActivity.getIntent(ctx(), 5));
        XListView posts = list(group);
        // The group's header and its posts load separately; both the post and the member count 30
        // must be in.
        waitFor(() -> shown(posts).contains("今天去公园走了一圈") && "30".equals(text(group, R.id.txt_userCount)));
        // The group's posts come from the general feed path, filtered by groupId.
        sent("tweet/newList", "groupId=5");
        // A pinned post without a title shows its text; posts offer to follow their authors.
        assertTrue(shown(group.findViewById(R.id.topLayout)).contains("组规：请互相鼓励"));
        assertTrue(shown(posts).contains("关注"));
        // the header loads twice on opening (create and resume); both end before joining
        waitFor(() -> count("tweetGroup/detail") == 2);
        letBackgroundWorkEnd();

        // Joining hides the join button once the server confirms.
        click(group, R.id.btnJoinLayout);
        toasted("已加入小组");
        sent("tweetGroup/join", "groupId=5");
        assertEquals(View.GONE, group.findViewById(R.id.btnJoinLayout).getVisibility());
        // A new detail reply with 31 members is served before the next refresh, so that refresh
        // can be seen.
        serve("tweetGroup/detail", "{\"statusCode\":200,\"topTweetList\":[],\"tweetGroup\":"
                + "{\"id\":5,\"name\":\"睡眠小组\",\"userCount\":31,\"isJoin\":1}}");
        ((RadioButton) row(posts, 1).findViewById(R.id.btnEssence)).setChecked(true);
        waitFor(() -> "1".equals(server.last("tweet/newList").get("isEssence")));
        waitFor(() -> "31".equals(text(group, R.id.txt_userCount)));
        // The join button stays hidden after the reload, since the new detail says isJoin 1.
        assertEquals(View.GONE, group.findViewById(R.id.btnJoinLayout).getVisibility());

        click(group, R.id.imgArrow);
        // The arrow opens a section where the leave button becomes visible.
        assertEquals(View.VISIBLE, group.findViewById(R.id.btnOutLayout).getVisibility());
        click(group, R.id.groupMember);
        GroupMemberActivity members = next(group, GroupMemberActivity.class);
        waitFor(() -> shown(list(members)).contains("Cai"));
        sent("tweetGroup/userList", "groupId=5");
        // The member screen shows a rank and a post count for each member.
        assertEquals("3", text(members, R.id.txt_rank));
        assertEquals("发帖 2", text(members, R.id.txt_sendCount));
        // Row 2 is the second member, whose follow button sends followedId=4.
        row(list(members), 2).findViewById(R.id.btnFollow).performClick();
        toasted("已关注");
        sent("follow/follow", "followedId=4");
    }

    @Test
    public void myGroupsListTheGroupsAndOpenTheirMembers() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.tabMine);
        click(main, R.id.btnGroup);
        MyGroupActivity mine = next(main, MyGroupActivity.class);
        // The row text combines post and member counts for each group.
        waitFor(() -> shown(list(mine)).contains("帖子 7    成员 15"));
        sent("tweetGroup/myList", "pageNum=1");
        tapRow(list(mine), 2);
        // Row 2 is the second of my groups, group 6.
        assertEquals(6, next(mine, GroupMemberActivity.class).getIntent().getIntExtra("groupId", 0));
    }

    // ---- 6. follows ----

    @Test
    public void theFollowFeedShowsWhomIFollowAndWhoFollowsMe() throws Exception {
        // An empty training list is served so the newest tab loads quickly and without rows.
        serve("v4_train/myTrainList", "{\"statusCode\":200,\"nextId\":0,\"list\":[]}");
        MoreVisitorsDynamicActivity more = start(MoreVisitorsDynamicActivity.class,
                MoreVisitorsDynamicActivity.getIntent(ctx(), 0, 4));
        // The newest posts come first; the follow tab is taken once they are in.
        DynamicRelaxFragment newest = fragment(more, DynamicRelaxFragment.class);
        // Reads the fragment's isRefresh flag by reflection and waits until it is false, so the
        // newest feed is done before the tab changes.
        waitFor(() -> server.last("v4_train/myTrainList") != null && !(Boolean) field(newest, "isRefresh"));
        ((RadioButton) more.findViewById(R.id.btnAttention)).setChecked(true);
        waitFor(() -> shown(list(fragment(more, IFollowFragment.class))).contains("关注的人的新动态"));
        // The follow feed and the follows-me feed are each checked for type=24.
        sent("tweet/newFollowList", "type=24");

        click(more, R.id.btnFollowMe);
        waitFor(() -> shown(list(fragment(more, FollowMeFragment.class))).contains("关注我的人今天的练习"));
        sent("tweet/newFollowedList", "type=24");
    }

    @Test
    public void myFollowsAndFansAreListedAndFollowedOrUnfollowed() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.tabMine);
        click(main, R.id.btnAttention);
        XListView follows = list(next(main, MyAttentionActivity.class));
        waitFor(() -> shown(follows).contains("Cai"));
        // The first of my follows is unfollowed: the request goes to the same follow path with
        // that user's id, 3.
        row(follows, 1).findViewById(R.id.btnFollow).performClick();
        toasted("已取消关注");
        sent("follow/follow", "followedId=3");
        // The row is rebuilt from the adapter, so it reflects the change rather than the tapped
        // view.
        assertFalse(shown(row(follows, 1)).contains("已关注"));

        // The fans screen is opened from the main screen, which is still there under the follows
        // screen.
        click(main, R.id.btnFuns);
        MyFunsActivity fans = next(main, MyFunsActivity.class);
        waitFor(() -> shown(list(fans)).contains("Dan"));
        row(list(fans), 1).findViewById(R.id.btnFollow).performClick();
        toasted("已关注");
        sent("follow/follow", "followedId=8");
        tapRow(list(fans), 1);
        // Tapping a fan opens their home page with their id, 8.
        Intent home = shadowOf(fans).getNextStartedActivity();
        assertEquals(UserHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(8, home.getIntExtra("userId", 0));
    }

    @Test
    public void noFollowsSaysSoAndAFailedFollowOrRefreshShowsTheServersWord() throws Exception {
        serve("follow/myFolloweds", "{\"statusCode\":200,\"nextId\":0,\"pageSize\":20,\"list\":[]}");
        MyAttentionActivity none = start(MyAttentionActivity.class, null);
        // The empty reply must land before the visibility checks.
        letBackgroundWorkEnd();
        // An empty list hides the list and shows the no-follows message in its place.
        assertEquals(View.VISIBLE, none.findViewById(R.id.txt_noAttention).getVisibility());
        assertEquals(View.GONE, list(none).getVisibility());

        serve("follow/follow", "{\"statusCode\":500,\"msg\":\"操作太频繁\"}");
        MyFunsActivity fans = start(MyFunsActivity.class, null);
        waitFor(() -> shown(list(fans)).contains("Dan"));
        row(list(fans), 1).findViewById(R.id.btnFollow).performClick();
        toasted("操作太频繁");
        // A failed follow leaves the row unfollowed and toasts the server's msg.
        assertFalse(shown(row(list(fans), 1)).contains("已关注"));

        serve("follow/myFollowers", "{\"statusCode\":500,\"msg\":\"x\"}");
        // A failed pull-to-refresh toasts the server's msg as well.
        fans.onRefresh();
        toasted("x");
        XListView refreshed = list(fans);
        // laid out anew without a measure, as when its parent moves it
        refreshed.layout(0, 0, refreshed.getWidth(), refreshed.getHeight() + 1);
    }

    // ---- helpers ----

    private static Context ctx() {
        // Application context from the app's own holder, used to build intents.
        return AppContext.context();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its views are
        // ready when it returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The main screen on its community tab. */
    private static MainActivity community() {
        MainActivity main = start(MainActivity.class, null);
        // Every feed test starts on this tab, so the community fragments are the ones being
        // created.
        click(main, R.id.tabCommunity);
        return main;
    }

    /**
     * Opens a post's page for post 41 by user 3, with 2 stars and 2 replies; those values set the
     * expected counts in the post tests.
     */
    private static ActivityController<DynamicDetailActivity> openPost() {
        Dynamic d = new Dynamic();
        d.setId(41);
        d.setUserId(3);
        d.setName("Bea");
        d.setContent("今天去公园走了一圈");
        d.setCreateTime("2024-05-01 10:00");
        d.setStarNum(2);
        d.setReplyNum(2);
        return Robolectric.buildActivity(DynamicDetailActivity.class, DynamicDetailActivity.getIntent(ctx(), d, 0)).setup();
    }

    /** The fragment of the type that the screen shows, once its view is made. */
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) throws Exception {
        // Kept as a Callable so the same lookup can be polled by waitFor and then run once more to
        // return the result.
        Callable<T> find = () -> activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> type.isInstance(f) && f.getView() != null).map(type::cast).findFirst().orElse(null);
        waitFor(() -> find.call() != null);
        return find.call();
    }

    private static XListView list(Fragment fragment) {
        // Screens use the same listView id, whether it sits in a fragment or directly in an
        // activity.
        return (XListView) fragment.getView().findViewById(R.id.listView);
    }

    private static XListView list(Activity activity) {
        return (XListView) activity.findViewById(R.id.listView);
    }

    private static String text(Activity activity, int id) {
        // Text is converted to a String so it can be compared with equals and isEmpty.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** What a view shows, lists and grids included, whether or not they have been laid out yet. */
    static String shown(View view) {
        // A TextView adds its own text and a newline, so texts from different views don't run
        // together.
        StringBuilder out = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");
        Adapter adapter = view instanceof AdapterView ? ((AdapterView<?>) view).getAdapter() : null;
        // An adapter view uses its adapter's count, because its children may not exist before
        // layout; other groups use their children; anything else has none.
        int n = adapter != null ? adapter.getCount() : view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() : 0;
        for (int i = 0; i < n; i++) {
            // Rows are built through the adapter with no recycled view, and each is walked for its
            // own text.
            out.append(shown(adapter != null ? adapter.getView(i, null, (ViewGroup) view) : ((ViewGroup) view).getChildAt(i)));
        }
        // A view that is not visible gives nothing, even if its children are, so the text of a
        // hidden list or layout never counts.
        return view.getVisibility() == View.VISIBLE ? out.toString() : "";
    }

    /** The row at the position, header rows counted. */
    private static View row(AdapterView<?> list, int position) {
        // A fresh row is built each call, not the one on screen; a check made after a click
        // therefore reads the adapter's current data.
        return list.getAdapter().getView(position, null, list);
    }

    private static void tapRow(ListView list, int position) {
        // The id passed equals the position, which the listeners in these tests rely on.
        list.performItemClick(null, position, position);
    }

    private static View popup() {
        // The content of the popup window opened most recently.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Picks the item at the position in the drop-down list that shows last. */
    private static void pick(int position) {
        ((ListView) popup().findViewById(R.id.listview)).performItemClick(null, position, position);
    }

    /** The picker started last hands back a picture file of the name. */
    private static void picked(Activity screen, String name) throws Exception {
        // Taking the next started-for-result also consumes it, so each picker start is answered
        // once.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PickPicActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The file is written into the screen's cache directory with three bytes, so a real file
        // sits at the returned path.
        File picture = new File(screen.getCacheDir(), name);
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        // The result gives the file's full path under fileName, and its name is what is checked in
        // later requests.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("fileName", picture.getPath()));
    }

    private static void toasted(String text) throws Exception {
        // Polls because toasts from background replies appear after the click returns.
        waitFor(() -> text.equals(lastToast()));
    }

    /** Asserts the last request to the path carried each name=value. */
    private static void sent(String path, String... pairs) {
        // The last request to the path, as a name-to-value map.
        Map<String, String> params = server.last(path);
        assertTrue("nothing sent to " + path, params != null);
        for (String pair : pairs) {
            // Splitting with a limit of 2 keeps any later "=" as part of the value.
            String[] nv = pair.split("=", 2);
            // A missing parameter reads as null and fails, and the whole pair is the failure
            // message.
            assertEquals(pair, nv[1], params.get(nv[0]));
        }
    }

    private static long count(String path) {
        // Counts while holding the list's own lock, so a writer that locks the same list cannot
        // change it during the stream.
        synchronized (server.requests()) {
            return server.requests().stream().filter(r -> r.path.equals(path)).count();
        }
    }

    /** A feed page of count posts, ids from first up, with the server's cursor for the next. */
    private static String feed(int nextId, int count, int first) {
        // For example, feed(0, 3, 200) gives nextId 0 and posts 200, 201 and 202, each with text
        // made of a prefix plus its id.
        StringBuilder json = new StringBuilder("{\"statusCode\":200,\"nextId\":" + nextId + ",\"list\":[");
        for (int id = first; id < first + count; id++) {
            // A comma goes before every entry except the first, keeping the JSON array valid;
            // every post is by user 3.
            json.append(id > first ? "," : "").append("{\"id\":").append(id).append(",\"type\":8,\"userId\":3,")
                    .append("\"name\":\"Bea\",\"content\":\"帖子").append(id).append("\",\"createTime\":\"2024\"}");
        }
        return json.append("]}").toString();
    }

    private static Object field(Object target, String name) throws Exception {
        // getDeclaredField sees only fields declared by the object's own class, not by its
        // superclasses.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }
}
