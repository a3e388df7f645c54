/*
 * Exercises the main screen and the screens it leads to, in a logged-in app against a fake server:
 * setUp starts the host and server, empties the statically kept concern feed and logs in, then
 * each test sets server replies, opens a screen by AppHost.launch or Robolectric.buildActivity,
 * taps views and checks visible texts, toasts, recorded request bodies and the next started
 * intent. Helpers climb the view tree to the view that should take a tap (a BottomTab, a ListView
 * row) and read a tab's fragment by its "tab" + index tag. Intents on the default EventBus carry
 * tab changes both ways, and TabEvents records what MainActivity posts.
 */
package com.valleren.zq.jobs;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valleren.core.model.TypedValue2;
import com.valleren.core.model.VariantHolder;
import com.valleren.core.widget.view.ListDialog;
import com.valleren.plugin.im.ConversationUris;
import com.valleren.plugin.model.LXVersion;
import com.valleren.zq.AppHost;
import com.valleren.zq.FakeServer;
import com.valleren.zq.R;
import com.valleren.zq.activity.AcceptInViteAct;
import com.valleren.zq.activity.AcceptInViteEmptyAct;
import com.valleren.zq.activity.CreateVillageAct;
import com.valleren.zq.activity.FindHobbiesAct;
import com.valleren.zq.activity.FindQJRecommendAct;
import com.valleren.zq.activity.GroupMyAct;
import com.valleren.zq.activity.GroupMyMsgAct;
import com.valleren.zq.activity.GroupSearchList;
import com.valleren.zq.activity.GroupSetting;
import com.valleren.zq.activity.MainActivity;
import com.valleren.zq.activity.OverAllSearchAct;
import com.valleren.zq.activity.ReplyMeListAct;
import com.valleren.zq.activity.UpdateAct;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.application.GroupApplication;
import com.valleren.zq.fragment.FindQJRecommendHomeListFrag;
import com.valleren.zq.fragment.FindQJRecommendTopicListFrag;
import com.valleren.zq.fragment.GroupFindFrag;
import com.valleren.zq.fragment.GroupPersonalFrag;
import com.valleren.zq.login.AccountLoginApi;
import com.valleren.zq.login.LoginDlgList;
import com.valleren.zq.util.ConcernActiveManager;
import com.valleren.zq.view.BottomTab;
import com.valleren.zq.view.StackLogosView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen and its tabs (concern feed, discover, me), the recommendations,
 * the message centre and the invite link.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabsJobsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.start();
        FakeServer.start();
        // A new process starts with no concern feed in memory (the manager keeps it statically).
        ConcernActiveManager.getInstance(0);
        // Login comes after the feed reset so AppHost.launch lands on MainActivity; without it the
        // launch ends on the login screen, as LoginJobsTest shows.
        AppHost.login(app);
    }

    /**
     * The cast throws ClassCastException if the launch ends on any screen other than MainActivity,
     * so a lost login shows up here.
     */
    private MainActivity openMain() throws Exception {
        Activity main = AppHost.launch(app);
        FakeServer.settle();
        return (MainActivity) main;
    }

    /** Taps the bottom tab that shows the text (the tab, not its label, takes the tap). */
    private void tapTab(MainActivity main, String text) {
        AppHost.tap(tabOf(main, text));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Starts at the TextView that shows the text and climbs parents until it reaches a BottomTab;
     * the text must sit inside one, or the climb runs past the root and fails with an exception
     * instead of returning.
     */
    private static View tabOf(MainActivity main, String text) {
        View view = AppHost.withText(main, TextView.class, text);
        while (!(view instanceof BottomTab)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Each tab's fragment is tagged "tab" plus its index, so shownTab(main, TAB_FIND) looks up the
     * tag "tab" + TAB_FIND; findFragmentByTag gives null when the manager holds no such tag.
     */
    private Fragment shownTab(MainActivity main, int index) {
        return main.getSupportFragmentManager().findFragmentByTag("tab" + index);
    }

    /** Collects the tab changes MainActivity posts on the EventBus. */
    public static class TabEvents {
        final List<Integer> selected = new ArrayList<Integer>();

        @Subscribe
        public void onEvent(Intent intent) {
            // Only intents with the select.tab.updata action are counted; one without a
            // selectedTabId extra is recorded as -1, so a malformed event still shows up in the
            // list.
            if ("com.valleren.action.select.tab.updata".equals(intent.getAction())) {
                selected.add(intent.getIntExtra("selectedTabId", -1));
            }
        }
    }

    // Main screen with bottom tabs
    @Test
    public void tabsSwitchByTapAndByTheSelectTabEvent() throws Exception {
        MainActivity main = openMain();
        TabEvents events = new TabEvents();
        // The default EventBus outlives the test, so the finally block unregisters the collector
        // even when an assertion fails; otherwise later tests would post into a stale subscriber.
        EventBus.getDefault().register(events);
        try {
            // The concern tab is selected on launch; a tap on 发现 and then a bus intent each switch
            // the tab.
            assertEquals(MainActivity.TAB_CONCERN, main.getSelectedTab());
            tapTab(main, "发现");
            ShadowLooper.idleMainLooper();
            assertEquals(MainActivity.TAB_FIND, main.getSelectedTab());
            assertTrue(shownTab(main, MainActivity.TAB_FIND) instanceof GroupFindFrag);

            // The select.home.tab action with a "tab" extra switches tabs without a tap; the
            // previous tab's fragment stays added but hidden, as the TAB_FIND check below
            // requires.
            Intent select = new Intent("com.valleren.action.select.home.tab");
            select.putExtra("tab", MainActivity.TAB_ME);
            EventBus.getDefault().post(select);
            ShadowLooper.idleMainLooper();
            assertEquals(MainActivity.TAB_ME, main.getSelectedTab());
            assertTrue(shownTab(main, MainActivity.TAB_ME) instanceof GroupPersonalFrag);
            assertTrue(shownTab(main, MainActivity.TAB_FIND).isHidden());
            // Both switches, by tap and by event, must be announced back on the bus; the list is
            // the failure message.
            assertTrue(events.selected.toString(), events.selected.contains(MainActivity.TAB_FIND)
                    && events.selected.contains(MainActivity.TAB_ME));
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }

    @Test
    public void updateNotificationOpensTheUpgradePromptAndLogoutClosesTheScreen() throws Exception {
        // The version rides in the launch intent together with type 102; MainActivity must start
        // UpdateAct at once and pass the same LXVersion on under "obj", with latestVersionName 2.0
        // intact.
        LXVersion version = new LXVersion(new JSONObject("{\"latestVersionName\":\"2.0\"}"));
        Intent intent = new Intent(app, MainActivity.class);
        intent.putExtra("version", version);
        intent.putExtra("type", 102);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Intent update = nextStarted();
        assertEquals(UpdateAct.class.getName(), update.getComponent().getClassName());
        assertEquals("2.0", ((LXVersion) update.getSerializableExtra("obj")).getLatestVersionName());

        // After the finish.main.act broadcast and an idle looper, the screen must be finishing.
        app.sendBroadcast(new Intent("com.valleren.action.finish.main.act"));
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
    }

    @Test
    public void chatsTabBadgeCountsOnlyThisAccountsUnreadMessages() throws Exception {
        MainActivity main = openMain();
        // Two conversation rows, 3 unread for account 7 and 5 for account 8; the badge must read
        // 3, not 8 (3 + 5), so account 8's row has to be left out of the count.
        ContentValues mine = new ContentValues();
        mine.put("accountid", 7);
        mine.put("newmsgcount", 3);
        ContentValues other = new ContentValues();
        other.put("accountid", 8);
        other.put("newmsgcount", 5);
        Uri conversations = ConversationUris.getConversationUri(app);
        app.getContentResolver().insert(conversations, mine);
        app.getContentResolver().insert(conversations, other);
        EventBus.getDefault().post(new TypedValue2(2000003));
        ShadowLooper.idleMainLooper();

        View chats = tabOf(main, "消息");
        // The badge is every shown TextView inside the 消息 tab other than its label; exactly ["3"]
        // means one badge showing 3.
        List<String> badge = new ArrayList<String>();
        for (TextView text : AppHost.views(main, TextView.class)) {
            if (text.isShown() && isInside(text, chats) && !"消息".contentEquals(text.getText())) {
                badge.add(text.getText().toString());
            }
        }
        assertEquals("[3]", badge.toString());

        tapTab(main, "消息");
        AppHost.tapTopbar(main, 4); // "+": 创建群, 讨论组, 查找群
        assertTrue(ShadowDialog.getLatestDialog() instanceof ListDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Walks from view upward, counting view itself, and stops when a parent is not a View or is
     * null; true only when parent lies on that path.
     */
    private static boolean isInside(View view, View parent) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == parent) {
                return true;
            }
        }
        return false;
    }

    // Concern feed tab
    @Test
    public void emptyConcernFeedInvitesToFollowAndLeadsToRecommendations() throws Exception {
        // setUp emptied the concern feed, so its invite to follow shows; goto_find opens the
        // recommendations and topbar control 4 opens the group search.
        MainActivity main = openMain();
        List<String> texts = AppHost.visibleTexts(main);
        assertTrue(texts.toString(), texts.contains("你还没有关注的人哦\n关注喜欢的人，可收到对方的最新消息"));
        AppHost.tap(main.findViewById(R.id.goto_find));
        assertEquals(FindQJRecommendAct.class.getName(), nextStarted().getComponent().getClassName());
        AppHost.tapTopbar(main, 4); // the search icon
        assertEquals(GroupSearchList.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void recommendedColumnsAnsweredWithoutDataShowTheEmptyTip() throws Exception {
        // The reply has ok true but no data key; once the 专栏 page is tapped and frames are drawn,
        // the page must show 暂无内容.
        FakeServer.answer("/feed/tuijian", "{\"ok\":true}");
        Activity recommend = Robolectric.buildActivity(FindQJRecommendAct.class, new Intent(app, FindQJRecommendAct.class)).setup().get();
        FakeServer.await("/feed/tuijian");
        AppHost.tap(AppHost.withText(recommend, TextView.class, "专栏"));
        AppHost.drawFrames(recommend.getWindow().getDecorView());
        assertTrue(AppHost.visibleTexts(recommend).toString(), AppHost.visibleTexts(recommend).contains("暂无内容"));
    }

    @Test
    public void followingTheSenderOfAFeedItemTellsTheServerAndMarksItFollowed() throws Exception {
        FakeServer.answer("/relation/followPerson", "{\"ok\":true,\"data\":{}}");
        // The feed item goes straight into account 7's manager, with sender aid 3 and name Li,
        // before the main screen opens and lists it.
        ConcernActiveManager.getInstance(7).addActive(new JSONObject("{\"messageType\":1,\"im\":{\"id\":90,"
                + "\"sProfileSimple\":{\"aid\":3,\"name\":\"Li\"},\"extJson\":{\"homeId\":5,\"id\":91,\"msg\":\"hello\"}}}"));
        MainActivity main = openMain();
        ListView list = AppHost.views(main, ListView.class).get(0);
        // getHeaderViewsCount skips the header rows, so this is the first feed item's row.
        View row = list.getChildAt(list.getHeaderViewsCount());
        assertEquals("Li", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        AppHost.swipeLeft(row); // a finger brings out the row's 关注 and 不感兴趣 buttons
        AppHost.tap(row.findViewById(R.id.btn_concern));

        // The follow request must name the sender (personId=3), and after the ok reply the stored
        // item's follow flag must be 1.
        assertTrue(FakeServer.await("/relation/followPerson").getBody().readUtf8().contains("personId=3"));
        assertEquals(1, ConcernActiveManager.getInstance(7).getActives(false).get(0).getFollowFlag());
    }

    // Discover tab
    @Test
    public void discoverTabShowsTheGroupTypesAndOpensOne() throws Exception {
        // six types, as the server sends them: the grid must leave the feed's rows above the tab bar
        FakeServer.answer("/room/getTypeList", "{\"ok\":true,\"data\":{\"list\":[{\"id\":1,\"name\":\"兴趣\"},{\"id\":2},"
                + "{\"id\":3},{\"id\":4},{\"id\":5,\"name\":\"其他\"},{\"id\":6}]}}");
        FakeServer.answer("/dynamic/getActionDynamicsForAll", "{\"ok\":true,\"data\":{\"list\":[{\"id\":1,\"actiontype\":4,"
                + "\"ownProfile\":{\"profile\":{\"aid\":3,\"name\":\"Li\"}}}]}}");
        MainActivity main = openMain();
        tapTab(main, "发现");
        // Opening the tab sends both requests; the feed asks for its first page, 20 items from
        // lastid 0.
        FakeServer.await("/room/getTypeList");
        String page = FakeServer.await("/dynamic/getActionDynamicsForAll").getBody().readUtf8();
        assertTrue(page, page.contains("pagesize=20") && page.contains("lastid=0"));
        FakeServer.settle();

        List<String> texts = AppHost.visibleTexts(main);
        // 兴趣 (first type) and 推荐 must be on screen while 其他 (fifth type) is not; ll_empty stays
        // gone because the feed has a row.
        assertTrue(texts.toString(), texts.contains("兴趣") && texts.contains("推荐") && !texts.contains("其他"));
        assertEquals(View.GONE, main.findViewById(R.id.ll_empty).getVisibility());
        // a finger on the feed's row: GroupFindFrag.onItemClick passes it by, and the tab bar must not take it
        View row = AppHost.withText(main, TextView.class, "Li");
        // Climbs from the name to the view that is a direct child of the ListView, so the whole
        // row takes the tap; that tap must neither change tab nor start an activity.
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        AppHost.tap(row);
        assertEquals(MainActivity.TAB_FIND, main.getSelectedTab());
        assertNull(nextStarted());
        GridView grid = (GridView) main.findViewById(R.id.baseGridView);
        // Grid child 0 is the first type; it opens FindHobbiesAct with a groupType extra, and that
        // very intent builds the type's screen further down.
        AppHost.tap(grid.getChildAt(0));
        Intent open = nextStarted();
        assertEquals(FindHobbiesAct.class.getName(), open.getComponent().getClassName());
        assertTrue(open.hasExtra("groupType"));
        AppHost.tapTopbar(main, 4); // the search icon
        assertEquals(OverAllSearchAct.class.getName(), nextStarted().getComponent().getClassName());
        // the type's screen: a finger on a tab leaves no page name painted over the tabs
        FakeServer.answer("/room/getOfficalTagList", "{\"ok\":true,\"data\":{\"offical\":[{\"name\":\"徒步\"}]}}");
        Activity hobbies = Robolectric.buildActivity(FindHobbiesAct.class, open).setup().get();
        FakeServer.await("/room/getOfficalTagList");
        AppHost.tap(AppHost.withText(hobbies, TextView.class, "徒步"));
        AppHost.drawFrames(hobbies.getWindow().getDecorView());
        assertFalse(AppHost.onScreen(hobbies.findViewById(R.id.pager_name_view)));
    }

    @Test
    public void refusedDiscoverFeedShowsTheServerMessage() throws Exception {
        // An empty type list and a refused feed: the feed's msg is toasted and the empty view
        // ll_empty is shown.
        FakeServer.answer("/room/getTypeList", "{\"ok\":true,\"data\":{\"list\":[]}}");
        FakeServer.answer("/dynamic/getActionDynamicsForAll", "{\"ok\":false,\"msg\":\"服务繁忙\"}");
        MainActivity main = openMain();
        tapTab(main, "发现");
        FakeServer.await("/dynamic/getActionDynamicsForAll");
        FakeServer.await("/room/getTypeList");
        assertTrue(ShadowToast.showedToast("服务繁忙"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_empty).getVisibility());
    }

    // Recommended homes, columns, topics
    @Test
    public void recommendationsListTheRecommendedHomes() throws Exception {
        // Three pages are fed: homes (圈子), posts (专栏) and topics (提问); the homes request must ask
        // num=200, and the home's name must show on the first page before any tap.
        FakeServer.answer("/home/getRecommendHomeList", "{\"ok\":true,\"data\":{\"list\":[{\"id\":11,\"name\":\"山谷书院\",\"creatorProfileSimple\":{\"aid\":3,\"name\":\"Li\"}}]}}");
        // rows on the 专栏 (posts) and 提问 (topics) pages: the topic's StackLogosView must get a width, or it posts itself forever
        FakeServer.answer("/feed/tuijian", "{\"ok\":true,\"data\":{\"list\":[{\"id\":601,\"home_id\":3,\"aid\":9,\"title\":\"路线\","
                + "\"content\":\"从北门上山\",\"sender\":{\"aid\":9,\"name\":\"Host\"},\"home\":{\"id\":3,\"name\":\"爬山村\"}}]}}");
        FakeServer.answer("/topic/tuijian", "{\"ok\":true,\"data\":{\"list\":[{\"id\":21,\"hid\":3,\"content\":\"周末去哪玩\","
                + "\"sender\":{\"name\":\"Host\"},\"likeCount\":2,\"likePerson\":[{\"logo\":\"\"},{\"logo\":\"\"}]}]}}");
        Activity act = Robolectric.buildActivity(FindQJRecommendAct.class).setup().get();
        String body = FakeServer.await("/home/getRecommendHomeList").getBody().readUtf8();
        assertTrue(body, body.contains("num=200"));
        FakeServer.settle();
        List<String> texts = AppHost.visibleTexts(act);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("圈子", "专栏", "提问", "山谷书院")));
        AppHost.tap(AppHost.withText(act, TextView.class, "专栏"));
        AppHost.drawFrames(act.getWindow().getDecorView());
        assertTrue(AppHost.visibleTexts(act).toString(), AppHost.visibleTexts(act).contains("从北门上山"));
        assertFalse("a short post has no 全文", AppHost.visibleTexts(act).contains("全文"));
        AppHost.tap(AppHost.withText(act, TextView.class, "提问"));
        AppHost.drawFrames(act.getWindow().getDecorView());
        texts = AppHost.visibleTexts(act);
        // likeCount 2 is shown as (2)同问, and the two likePerson entries give the StackLogosView a
        // second child whose being on screen shows the view got a width.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("周末去哪玩", "(2)同问")));
        ViewGroup likers = null;
        // Keeps the last StackLogosView found on screen; null means none was visible.
        for (StackLogosView logos : AppHost.views(act, StackLogosView.class)) {
            if (AppHost.onScreen(logos)) {
                likers = logos;
            }
        }
        assertTrue("the likers' logos are not on screen", likers != null && AppHost.onScreen(likers.getChildAt(1)));
        // Topbar control 1, the back control, must finish the screen.
        AppHost.tapTopbar(act, 1);
        assertTrue(act.isFinishing());
    }

    @Test
    public void refusedRecommendationsShowTheMessageAndTheEmptyTip() throws Exception {
        // Posts answer with an empty list and homes are refused: the homes msg is toasted and the
        // homes page shows rl_tip.
        FakeServer.answer("/feed/tuijian", "{\"ok\":true,\"data\":{\"list\":[]}}");
        FakeServer.answer("/home/getRecommendHomeList", "{\"ok\":false,\"msg\":\"暂无推荐\"}");
        FindQJRecommendAct act = Robolectric.buildActivity(FindQJRecommendAct.class).setup().get();
        FakeServer.await("/feed/tuijian");
        FakeServer.await("/home/getRecommendHomeList");
        assertEquals("暂无推荐", ShadowToast.getTextOfLatestToast());
        // Returns at the first homes page found; running out of fragments means the page was never
        // added, which fails the test.
        for (Fragment page : act.getSupportFragmentManager().getFragments()) {
            if (page instanceof FindQJRecommendHomeListFrag) {
                assertEquals(View.VISIBLE, page.getView().findViewById(R.id.rl_tip).getVisibility());
                return;
            }
        }
        throw new AssertionError("no recommended homes page");
    }

    // "me" tab
    @Test
    public void meTabShowsTheAccountAndOpensTheSettings() throws Exception {
        MainActivity main = openMain();
        // The 我 tab requests findBindView; afterwards the account name Tester and 未设置 must be
        // visible.
        tapTab(main, "我");
        FakeServer.await("/account/findBindView");
        List<String> texts = AppHost.visibleTexts(main);
        assertTrue(texts.toString(), texts.contains("Tester") && texts.contains("未设置"));
        View setting = main.findViewById(R.id.sl_setting);
        // Asks the parents to scroll the whole setting row on screen at once (immediate true)
        // before it is tapped.
        setting.requestRectangleOnScreen(new Rect(0, 0, setting.getWidth(), setting.getHeight()), true);
        AppHost.tap(setting);
        assertEquals(GroupSetting.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** The personal centre, as the circles tab's topbar avatar opens it. */
    private Activity openPersonalCentre() throws Exception {
        // Checks on the way that the circles tab's "+" opens CreateVillageAct and that its avatar
        // opens GroupMyAct, which AppHost.next returns to the caller.
        MainActivity main = openMain();
        tapTab(main, "圈子");
        AppHost.tapTopbar(main, 4); // "+"
        assertEquals(CreateVillageAct.class.getName(), nextStarted().getComponent().getClassName());
        AppHost.tapTopbar(main, 1); // the avatar
        Activity my = AppHost.next(app);
        assertTrue(my instanceof GroupMyAct);
        return my;
    }

    @Test
    public void theChatsAndDiscoverTabsAvatarOpensThePersonalCentre() throws Exception {
        MainActivity main = openMain();
        tapTab(main, "消息");
        AppHost.tap(shownAvatar(main));
        assertEquals(GroupMyAct.class.getName(), nextStarted().getComponent().getClassName());

        tapTab(main, "发现");
        // The discover tab puts the avatar up when the profile changes, as GroupPersonInfoEdit posts after a save.
        VariantHolder saved = new VariantHolder();
        saved.setCount(105);
        EventBus.getDefault().post(saved);
        ShadowLooper.idleMainLooper();
        AppHost.tap(shownAvatar(main));
        assertEquals(GroupMyAct.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** The topbar avatar (layout_topbar_logo) of the tab on screen. */
    private static View shownAvatar(MainActivity main) {
        // Each tab has its own iv_head; isShown picks the one on the visible tab, and the first
        // match found is returned.
        for (View avatar : AppHost.views(main, View.class)) {
            if (avatar.getId() == R.id.iv_head && avatar.isShown()) {
                return avatar;
            }
        }
        throw new AssertionError("no avatar shown");
    }

    @Test
    public void personalCentreShowsTheAccountsCountsFromTheServer() throws Exception {
        FakeServer.answer("/account/getUserStatistics", "{\"ok\":true,\"data\":{\"followCount\":4,\"fansCount\":12,\"likeCount\":9}}");
        Activity my = openPersonalCentre();
        // The statistics request must name account 7, and the counts 4, 12 and 9 must show beside
        // the name Tester.
        assertTrue(FakeServer.await("/account/getUserStatistics").getBody().readUtf8().contains("personId=7"));
        List<String> texts = AppHost.visibleTexts(my);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Tester", "4", "12", "9")));
    }

    @Test
    public void personalCentreOpensTheFansWhenTheCountsFailToLoad() throws Exception {
        FakeServer.answer("/account/getUserStatistics", "{\"ok\":false,\"msg\":\"稍后再试\"}");
        Activity my = openPersonalCentre();
        FakeServer.await("/account/getUserStatistics");
        // Even with the counts refused, ll_fans opens MyFollowAct with type 2; the default 0 of
        // getIntExtra would show that the extra is missing.
        AppHost.tap(my.findViewById(R.id.ll_fans));
        Intent fans = nextStarted();
        assertEquals(com.valleren.zq.activity.MyFollowAct.class.getName(), fans.getComponent().getClassName());
        assertEquals(2, fans.getIntExtra("type", 0));
    }

    // Message centre
    @Test
    public void messageCentreOpensPraisesAndRepliesByCategory() throws Exception {
        AppHost.tap(openPersonalCentre().findViewById(R.id.sl_message));
        Activity msg = AppHost.next(app);
        assertTrue(msg instanceof GroupMyMsgAct);
        AppHost.tap(msg.findViewById(R.id.rl_praise));
        Intent praise = nextStarted();
        assertEquals(ReplyMeListAct.class.getName(), praise.getComponent().getClassName());
        // KEY_TYPE 1 opens the praises and 0 the replies; the default -1 tells a missing extra
        // apart from 0.
        assertEquals(1, praise.getIntExtra("KEY_TYPE", -1));
        AppHost.tap(msg.findViewById(R.id.rl_reply_me));
        assertEquals(0, nextStarted().getIntExtra("KEY_TYPE", -1));
    }

    // Open an invite link
    private static final Uri INVITE = Uri.parse("lianxizq://invite?homeId=5&type=1&inviteCode=IC&inviteId=II&isValidFlag=true");

    @Test
    public void inviteLinkRoutesThroughTheMainScreenAndAcceptsTheInvite() throws Exception {
        FakeServer.answer("/home/receiveHomeGuestInvite", "{\"ok\":true}");
        // The routing activity hands a logged-in user's link to MainActivity on TAB_VILLAGES; the
        // link kept on GroupApplication is then null and AcceptInViteAct is started.
        Robolectric.buildActivity(AcceptInViteEmptyAct.class, new Intent(Intent.ACTION_VIEW, INVITE)).setup();
        MainActivity main = (MainActivity) AppHost.next(app);
        assertEquals(MainActivity.TAB_VILLAGES, main.getSelectedTab());
        assertNull(GroupApplication.getInstance().getUri());
        Intent accept = nextStarted();
        assertEquals(AcceptInViteAct.class.getName(), accept.getComponent().getClassName());

        Activity act = Robolectric.buildActivity(AcceptInViteAct.class, accept).setup().get();
        // The accept screen sends the link's homeId, inviteCode and inviteId to
        // receiveHomeGuestInvite, the path used for type 1, and shows the accepted text.
        String body = FakeServer.await("/home/receiveHomeGuestInvite").getBody().readUtf8();
        assertTrue(body, body.contains("homeId=5") && body.contains("inviteCode=IC") && body.contains("inviteId=II"));
        assertTrue(AppHost.visibleTexts(act).contains("您已接受了邀请\n获得圈董标识"));
        assertFalse(AppHost.visibleTexts(act).contains("接受邀请")); // no dead button: the link accepts by itself
    }

    @Test
    public void expiredOrRefusedInvitesAreShownAndLoggedOutUsersAreSentToLogin() throws Exception {
        // Unlike INVITE this link has no isValidFlag, so the accept screen shows 邀请过期了~.
        Uri expired = Uri.parse("lianxizq://invite?homeId=5&type=1&inviteCode=IC&inviteId=II");
        Activity act = Robolectric.buildActivity(AcceptInViteAct.class, new Intent(Intent.ACTION_VIEW, expired)).setup().get();
        assertTrue(AppHost.visibleTexts(act).contains("邀请过期了~"));

        // Type 2 goes to receiveHomeFansInvite; a refusal with code -3 puts its msg on the page
        // and leaves the screen open.
        FakeServer.answer("/home/receiveHomeFansInvite", "{\"ok\":false,\"code\":-3,\"msg\":\"您已是圈粉\"}");
        Uri fans = Uri.parse("lianxizq://invite?homeId=5&type=2&inviteCode=IC&inviteId=II&isValidFlag=true");
        act = Robolectric.buildActivity(AcceptInViteAct.class, new Intent(Intent.ACTION_VIEW, fans)).setup().get();
        FakeServer.await("/home/receiveHomeFansInvite");
        assertTrue(AppHost.visibleTexts(act).contains("您已是圈粉"));
        assertFalse(act.isFinishing());

        // Logged out, the same link opens LoginDlgList and stays kept on GroupApplication, whereas
        // the logged-in route leaves it null.
        AccountLoginApi.logout(app);
        Robolectric.buildActivity(AcceptInViteEmptyAct.class, new Intent(Intent.ACTION_VIEW, INVITE)).setup();
        assertEquals(LoginDlgList.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(INVITE, GroupApplication.getInstance().getUri());
    }

    @Test
    public void recommendedTopicsPulledDownToNoneShowNoRow() throws Exception {
        FakeServer.answer("/topic/tuijian", "{\"ok\":true,\"data\":{\"list\":[{\"id\":21,\"hid\":3,\"content\":\"周末去哪玩\","
                + "\"sender\":{\"name\":\"Host\"}}]}}");
        FindQJRecommendAct act = Robolectric.buildActivity(FindQJRecommendAct.class).setup().get();
        FakeServer.await("/home/getRecommendHomeList");
        AppHost.tap(AppHost.withText(act, TextView.class, "提问"));
        FakeServer.await("/topic/tuijian");
        AppHost.drawFrames(act.getWindow().getDecorView());
        assertTrue(AppHost.visibleTexts(act).toString(), AppHost.visibleTexts(act).contains("周末去哪玩"));
        // The reply changes before the pull-down, so the refresh gets an empty list and the 周末去哪玩
        // row must disappear.
        FakeServer.answer("/topic/tuijian", "{\"ok\":true,\"data\":{\"list\":[]}}");
        for (Fragment page : act.getSupportFragmentManager().getFragments()) {
            if (page instanceof FindQJRecommendTopicListFrag) {
                AppHost.pullDown(page.getView().findViewById(R.id.recyclerView));
            }
        }
        FakeServer.settle();
        AppHost.drawFrames(act.getWindow().getDecorView());
        assertFalse(AppHost.visibleTexts(act).toString(), AppHost.visibleTexts(act).contains("周末去哪玩"));
    }
}
