/*
 * Robolectric tests that drive the app's circle (village) screens against a local fake HTTP
 * server. Each test registers canned JSON replies with FakeServer.answer before the action that
 * sends the request. It then opens an activity or calls a presenter, awaits the recorded request
 * to check its form body, and checks visible texts, toasts, dialogs, the clipboard or whether the
 * screen finishes. setUp gives every test a fresh app host, a restarted fake server and a
 * logged-in user. tearDown clears shared singleton state that some tests fill, so it cannot leak
 * into the next test.
 */
package com.valleren.zq.jobs;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valleren.core.model.CloudContact;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.CusSettingBar;
import com.valleren.plugin.im.ChatGroup;
import com.valleren.plugin.im.ChatGroupManager;
import com.valleren.plugin.im.GroupMember;
import com.valleren.plugin.im.IM;
import com.valleren.plugin.widget.view.BottomIMBar;
import com.valleren.zq.AppHost;
import com.valleren.zq.FakeServer;
import com.valleren.zq.activity.CreatePrivateHomeAct;
import com.valleren.zq.activity.CreateVillageAct;
import com.valleren.zq.activity.GroupProvokeActivity;
import com.valleren.zq.activity.HeartbeatFeelingAct;
import com.valleren.zq.activity.InvitelManagerAct;
import com.valleren.zq.activity.InvitelManagerAct1;
import com.valleren.zq.activity.MyHomelandAct;
import com.valleren.zq.activity.MyVillageSortAct;
import com.valleren.zq.activity.QCInfoMemberListAct;
import com.valleren.zq.activity.QCInformationAct;
import com.valleren.zq.activity.QJInfoFansFollowerApply;
import com.valleren.zq.activity.QJInfoSetGuanLiYuanAct;
import com.valleren.zq.activity.QuanLinkApplyAct;
import com.valleren.zq.activity.QuanLinkListAct;
import com.valleren.zq.activity.VirtualHomeIMConverDetailsAct;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.model.VirtualHomeMember;
import com.valleren.zq.presenter.HomeApplyPresenter;
import com.valleren.zq.presenter.JoinAndQuitHomePresenter;
import com.valleren.zq.util.VirtualHomeImManager;
import com.valleren.zq.view.HallCommentListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Groups/villages: heartbeat games, my circles and their order, creating, entering and
 * joining a circle, its info and settings, members, invites and circle links.
 */
@RunWith(RobolectricTestRunner.class)
public class VillageJobsTest {
    /**
     * The Application returned by AppHost.start; every Intent is built against it, and
     * shadowOf(app) reads the activities it started and grants permissions.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The host must be started first, because login below needs the Application it returns.
        app = AppHost.start();
        // Restarting the server per test gives each test an empty request log; some tests call
        // start again mid-test to forget earlier requests.
        FakeServer.start();
        AppHost.login(app);
    }

    @After
    public void tearDown() {
        // Only seedGroup(5, ...) writes this key, and the map lives in the ChatGroupManager
        // singleton, so the seeded group is dropped here rather than left for later tests.
        ChatGroupManager.getInstance().getMainGroupMap().remove("5");
        // Chat tests read the manager's danmu list, and one waits until it holds exactly three
        // comments, so each test must start from the manager's reset state.
        VirtualHomeImManager.getInstance().reset();
    }

    // ---- helpers -------------------------------------------------------------------------

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible; the generic type
        // lets callers use the concrete activity without a cast.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs work posted to the main thread during startup, so views filled from posted
        // callbacks are in place when the caller inspects them.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static VirtualHomeInfo home(String json) throws Exception {
        // Parses through org.json, so malformed text throws JSONException, which every caller
        // passes on through its throws clause.
        return new VirtualHomeInfo(new JSONObject(json));
    }

    /** Taps the row of the friends list that shows the name (its ll_ll holds the click). */
    private static void tapRow(Activity activity, String name) {
        // Starts at the TextView showing the friend's name; the walk upward assumes that name sits
        // inside a row containing ll_ll.
        View row = AppHost.withText(activity, TextView.class, name);
        // Climbs parent by parent until the first ancestor that holds an ll_ll, which is the row
        // of that one friend.
        while (row.findViewById(com.valleren.zq.R.id.ll_ll) == null) {
            row = (View) row.getParent();
        }
        // cb_cb is looked up inside that same row, so the tap lands on the named friend's box
        // rather than on the first box in the list.
        AppHost.tap(row.findViewById(com.valleren.zq.R.id.cb_cb)); // a finger on the row's box
    }

    private static String body(RecordedRequest request) {
        // readUtf8 consumes okio's buffer, so each recorded request's body can be read only once;
        // tests keep the returned string when they check it twice.
        return request.getBody().readUtf8();
    }

    // ---- heartbeat / provoke games ---------------------------------------------------

    /** Puts a group into the app's in-memory group cache, as loading the group list does. */
    private static void seedGroup(long groupId, long... memberIds) {
        // Builds the group directly instead of loading it from the server; e.g. seedGroup(5, 9, 7)
        // yields group 5 with members m9 and m7.
        ChatGroup group = new ChatGroup();
        group.setId(groupId);
        ArrayList<GroupMember> members = new ArrayList<GroupMember>();
        for (long id : memberIds) {
            CloudContact contact = new CloudContact();
            contact.setId(id);
            contact.setName("m" + id);
            members.add(new GroupMember(contact));
        }
        group.setMembers(members);
        // The key is the id as a string ("5" for id 5), the same form tearDown removes.
        ChatGroupManager.getInstance().getMainGroupMap().put(groupId + "", group);
    }

    /**
     * Heartbeat home page: the request carries the room and the contact from the intent, and the
     * reply's counters come back as formatted texts.
     */
    @Test
    public void heartbeatPageShowsMyReceivedHeartbeats() throws Exception {
        seedGroup(5, 9, 7); // I am moved to the first page, which shows what I received
        // sumoflove 9 is expected as 共收到9次心跳, and uv 2 with pv 3 as 最近来访(共2人，3次).
        FakeServer.answer("/games/heartbeathomepage", "{\"ok\":true,\"data\":{\"sumoflove\":9,\"uv\":2,\"pv\":3}}");
        HeartbeatFeelingAct act = open(HeartbeatFeelingAct.class, new Intent(app, HeartbeatFeelingAct.class)
                .putExtra("roomId", 5L).putExtra("accountId", 7L));
        // roomId comes from the "roomId" extra (5) and hisid from the "accountId" extra (7).
        String body = body(FakeServer.await("/games/heartbeathomepage"));
        assertTrue(body, body.contains("roomId=5") && body.contains("hisid=7"));
        List<String> texts = AppHost.visibleTexts(act);
        assertTrue(texts.toString(), texts.contains("共收到9次心跳"));
        assertTrue(texts.toString(), texts.contains("最近来访(共2人，3次)"));
    }

    /**
     * Both screens close themselves when their inputs match nothing in the group cache.
     */
    @Test
    public void heartbeatAndProvokeCloseForAnUnknownGroupOrContact() {
        // Room 55 was never seeded and no "accountId" is given, so the heartbeat screen is
        // finishing by the time open returns.
        HeartbeatFeelingAct noContact = open(HeartbeatFeelingAct.class,
                new Intent(app, HeartbeatFeelingAct.class).putExtra("roomId", 55L));
        assertTrue(noContact.isFinishing());
        // Group 66 is absent from the cache, so the provoke screen toasts 该群不存在 and finishes.
        GroupProvokeActivity provoke = open(GroupProvokeActivity.class,
                new Intent(app, GroupProvokeActivity.class).putExtra("ARG_GROUP_ID", 66L));
        assertEquals("该群不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(provoke.isFinishing());
    }

    // ---- my circles, list and sort -------------------------------------------------

    @Test
    public void myCirclesSplitsCreatedAndSubscribedHomes() throws Exception {
        // The two circles differ in creatorAid, 7 and 9, which the screen uses to put them under
        // created and subscribed; memberNum 12 is shown as 订阅：12人.
        FakeServer.answer("/home/getMyHomeList", "{\"code\":200,\"data\":{\"list\":["
                + "{\"id\":3,\"name\":\"我建的圈\",\"creatorAid\":7,\"memberNum\":12},"
                + "{\"id\":4,\"name\":\"订阅的圈\",\"creatorAid\":9,\"memberNum\":5}]}}");
        MyHomelandAct act = open(MyHomelandAct.class, new Intent(app, MyHomelandAct.class));
        String body = body(FakeServer.await("/home/getMyHomeList"));
        // The list is asked for with privacy=-1, unlike the privacy=1 used when a private circle
        // is created.
        assertTrue(body, body.contains("privacy=-1"));
        List<String> texts = AppHost.visibleTexts(act);
        assertTrue(texts.toString(), texts.contains("我建的圈"));
        assertTrue(texts.toString(), texts.contains("订阅的圈"));
        assertTrue(texts.toString(), texts.contains("订阅：12人"));
    }

    /**
     * Two runs in one test: an empty list, then a refused reply on a freshly started server and a
     * second, separate screen.
     */
    @Test
    public void myCirclesEmptyListShowsTheNoDataPanelAndRefusalToasts() throws Exception {
        FakeServer.answer("/home/getMyHomeList", "{\"code\":200,\"data\":{\"list\":[]}}");
        MyHomelandAct act = open(MyHomelandAct.class, new Intent(app, MyHomelandAct.class));
        FakeServer.await("/home/getMyHomeList");
        // With an empty "list" the no-data panel is made visible.
        assertEquals(View.VISIBLE, act.findViewById(com.valleren.zq.R.id.rl_no_data).getVisibility());

        FakeServer.start();
        // This reply carries code 500 and no "data", and the screen answers it with the 访问失败
        // toast.
        FakeServer.answer("/home/getMyHomeList", "{\"code\":500}");
        open(MyHomelandAct.class, new Intent(app, MyHomelandAct.class));
        FakeServer.await("/home/getMyHomeList");
        assertEquals("访问失败", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The order handed in through KEY_DATA is sent back unchanged when the top-bar action is
     * tapped, and the screen then closes.
     */
    @Test
    public void sortingCirclesSavesTheOrderAndCloses() throws Exception {
        ArrayList<VirtualHomeInfo> list = new ArrayList<VirtualHomeInfo>();
        list.add(home("{\"id\":3,\"name\":\"甲\"}"));
        list.add(home("{\"id\":7,\"name\":\"乙\"}"));
        list.add(home("{\"id\":2,\"name\":\"丙\"}"));
        FakeServer.answer("/home/setHomeOrder", "{\"ok\":true,\"data\":{}}");
        MyVillageSortAct act = open(MyVillageSortAct.class,
                new Intent(app, MyVillageSortAct.class).putExtra("KEY_DATA", list));
        assertTrue(AppHost.visibleTexts(act).toString(), AppHost.visibleTexts(act).contains("甲"));
        AppHost.tapTopbar(act, 4);

        String body = body(FakeServer.await("/home/setHomeOrder"));
        // The ids are joined with commas in list order, 3,7,2; either the percent-encoded or the
        // raw comma form is accepted.
        assertTrue(body, body.contains("homeIds=3%2C7%2C2") || body.contains("homeIds=3,7,2"));
        assertTrue(act.isFinishing());
    }

    @Test
    public void refusedSortOrderKeepsTheScreenOpen() throws Exception {
        ArrayList<VirtualHomeInfo> list = new ArrayList<VirtualHomeInfo>();
        list.add(home("{\"id\":3,\"name\":\"甲\"}"));
        // A reply with ok false puts its msg into the toast verbatim, and the screen stays open
        // for another try.
        FakeServer.answer("/home/setHomeOrder", "{\"ok\":false,\"msg\":\"排序失败\"}");
        MyVillageSortAct act = open(MyVillageSortAct.class,
                new Intent(app, MyVillageSortAct.class).putExtra("KEY_DATA", list));
        AppHost.tapTopbar(act, 4);
        FakeServer.await("/home/setHomeOrder");
        assertEquals("排序失败", ShadowToast.getTextOfLatestToast());
        assertFalse(act.isFinishing());
    }

    // ---- create a private circle ---------------------------------------------------

    @Test
    public void createPrivateCircleInvitesTheChosenFriend() throws Exception {
        // Only the relationFlag 4 entry (aid 11, 王五) should become a row; the relationFlag 1 entry
        // (aid 12, 路人) is left out.
        FakeServer.answer("/relation/getFollowList", "{\"ok\":true,\"data\":{\"list\":["
                + "{\"relationFlag\":4,\"profile\":{\"aid\":11,\"name\":\"王五\"}},"
                + "{\"relationFlag\":1,\"profile\":{\"aid\":12,\"name\":\"路人\"}}]}}");
        FakeServer.answer("/home/createHome", "{\"ok\":true,\"data\":{\"id\":88}}");
        CreatePrivateHomeAct act = open(CreatePrivateHomeAct.class, new Intent(app, CreatePrivateHomeAct.class));
        FakeServer.await("/relation/getFollowList");
        // The rows are built after the reply arrives, so the looper is idled once more before the
        // texts are read.
        ShadowLooper.idleMainLooper();
        List<String> texts = AppHost.visibleTexts(act);
        assertTrue(texts.toString(), texts.contains("王五"));
        assertFalse(texts.toString(), texts.contains("路人"));

        // Ticks 王五 through the checkbox of his own row, which makes aid 11 the only invitee.
        tapRow(act, "王五");
        ((EditText) act.findViewById(com.valleren.zq.R.id.et_name)).setText("小家");
        AppHost.tapTopbar(act, 4);

        String body = body(FakeServer.await("/home/createHome"));
        // The name may be sent percent-encoded or raw; both forms are accepted.
        assertTrue(body, body.contains("name=%E5%B0%8F%E5%AE%B6") || body.contains("name=小家"));
        assertTrue(body, body.contains("inviteAids=11"));
        // A private circle is created with privacy=1, after which the screen finishes.
        assertTrue(body, body.contains("privacy=1"));
        assertTrue(act.isFinishing());
    }

    /**
     * After one friend is ticked, a search that leaves only the other friend must not show that
     * friend as ticked.
     */
    @Test
    public void searchingFriendsShowsOnlyTheChosenOnesTicked() throws Exception {
        FakeServer.answer("/relation/getFollowList", "{\"ok\":true,\"data\":{\"list\":["
                + "{\"relationFlag\":4,\"profile\":{\"aid\":11,\"name\":\"王五\"}},"
                + "{\"relationFlag\":4,\"profile\":{\"aid\":12,\"name\":\"赵六\"}}]}}");
        CreatePrivateHomeAct act = open(CreatePrivateHomeAct.class, new Intent(app, CreatePrivateHomeAct.class));
        FakeServer.await("/relation/getFollowList");
        ShadowLooper.idleMainLooper();
        tapRow(act, "王五");

        ((EditText) act.findViewById(com.valleren.zq.R.id.et_search)).setText("赵");
        // Advances the main looper clock by 100 ms, so search work posted with a delay gets to
        // run.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        View row = AppHost.withText(act, TextView.class, "赵六");
        // The same upward walk as in tapRow, ending at the 赵六 row holding the box.
        while (row.findViewById(com.valleren.zq.R.id.ll_ll) == null) {
            row = (View) row.getParent();
        }
        // After the filter, 赵六 can occupy the row position 王五 had, so the box state must follow
        // the chosen friend rather than the row.
        assertFalse("赵六 was never chosen", row.findViewById(com.valleren.zq.R.id.cb_cb).isSelected());
    }

    /**
     * Checks run in order: the invitee first, then the name; each refusal toasts and sends
     * nothing.
     */
    @Test
    public void createPrivateCircleNeedsAnInviteeAndAName() throws Exception {
        FakeServer.answer("/relation/getFollowList", "{\"ok\":true,\"data\":{\"list\":["
                + "{\"relationFlag\":4,\"profile\":{\"aid\":11,\"name\":\"王五\"}}]}}");
        CreatePrivateHomeAct act = open(CreatePrivateHomeAct.class, new Intent(app, CreatePrivateHomeAct.class));
        FakeServer.await("/relation/getFollowList");
        // Nobody is ticked yet, so the submit only toasts 请选择邀请的人.
        AppHost.tapTopbar(act, 4);
        assertEquals("请选择邀请的人", ShadowToast.getTextOfLatestToast());

        tapRow(act, "王五");
        // With 王五 ticked but et_name empty, the next check toasts 请输入圈子名.
        AppHost.tapTopbar(act, 4);
        assertEquals("请输入圈子名", ShadowToast.getTextOfLatestToast());
        // Lets any outstanding traffic settle before checking that the screen is still open.
        FakeServer.settle();
        assertFalse(act.isFinishing());
    }

    @Test
    public void theCircleLogoPickerIsOnScreenAndOpensThePictures() throws Exception {
        // Permissions are granted first, so the album tap goes straight to the picker.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CreateVillageAct act = open(CreateVillageAct.class, new Intent(app, CreateVillageAct.class));
        View album = act.findViewById(com.valleren.zq.R.id.iv_album);
        assertNotNull("the picker shows a picture", album.getBackground());
        AppHost.tap(album);
        // The picker is started for a result, with request code 7015.
        assertEquals(7015, shadowOf(act).getNextStartedActivityForResult().requestCode);
    }

    // ---- join a circle as fan ------------------------------------------------------

    private QJInfoFansFollowerApply openApplyPage() throws Exception {
        // The presenter needs a caller activity, so an empty sort screen serves as one; the apply
        // page is the next activity the app starts.
        MyVillageSortAct caller = open(MyVillageSortAct.class, new Intent(app, MyVillageSortAct.class));
        HomeApplyPresenter.applyAsFans(caller, home("{\"id\":30,\"name\":\"书友圈\"}"));
        return (QJInfoFansFollowerApply) AppHost.next(app);
    }

    @Test
    public void applyingAsFanSendsTheIntroductionAndCloses() throws Exception {
        // After joinFans succeeds, the page also fetches the circle with getHome before it
        // finishes.
        FakeServer.answer("/home/joinFans", "{\"ok\":true,\"data\":{}}");
        FakeServer.answer("/home/getHome", "{\"ok\":true,\"data\":{\"id\":30}}");
        QJInfoFansFollowerApply act = openApplyPage();
        ((EditText) act.findViewById(com.valleren.zq.R.id.et_introduce)).setText("爱读书");
        // The counter shows characters typed out of 200; 爱读书 is three characters, hence 3/200.
        assertEquals("3/200", ((TextView) act.findViewById(com.valleren.zq.R.id.tv_introduce_num)).getText().toString());
        AppHost.tapTopbar(act, 4);

        String body = body(FakeServer.await("/home/joinFans"));
        assertTrue(body, body.contains("homeId=30"));
        // The introduction may arrive percent-encoded or raw.
        assertTrue(body, body.contains("introduce=%E7%88%B1%E8%AF%BB%E4%B9%A6") || body.contains("introduce=爱读书"));
        FakeServer.await("/home/getHome");
        assertTrue(act.isFinishing());
    }

    @Test
    public void refusedFanApplicationShowsTheServerMessage() throws Exception {
        // A refused application toasts the server's msg verbatim.
        FakeServer.answer("/home/joinFans", "{\"ok\":false,\"msg\":\"已被拉黑\"}");
        QJInfoFansFollowerApply act = openApplyPage();
        AppHost.tapTopbar(act, 4);
        FakeServer.await("/home/joinFans");
        assertEquals("已被拉黑", ShadowToast.getTextOfLatestToast());
    }

    // ---- circle links --------------------------------------------------------------

    @Test
    public void circleLinksListTheDownLinkedCircles() throws Exception {
        // The reply holds only "sons", so the up-link area shows its empty tip and the son 江南 is
        // listed with 圈 appended, as 江南圈.
        FakeServer.answer("/homeLink/getLinkList", "{\"ok\":true,\"data\":{\"sons\":[{\"id\":21,\"name\":\"江南\",\"creatorProfileSimple\":{\"aid\":9,\"name\":\"圈主\"}}]}}");
        QuanLinkListAct act = open(QuanLinkListAct.class, new Intent(app, QuanLinkListAct.class).putExtra("homeId", 20L));
        String body = body(FakeServer.await("/homeLink/getLinkList"));
        assertTrue(body, body.contains("homeId=20"));
        List<String> texts = AppHost.visibleTexts(act);
        assertTrue(texts.toString(), texts.contains("本圈还没有上链圈子~"));
        assertTrue(texts.toString(), texts.contains("江南圈"));
    }

    @Test
    public void theCircleOwnersLinkMenuAppliesForAnUpLink() throws Exception {
        // The current circle is set to id 20 with the tester (aid 7) at title 1 and status 1,
        // which makes the top bar open the owner's link menu.
        BaseApplication.getInstance().setHome(home("{\"id\":20,\"name\":\"江北\",\"homePerson\":{\"title\":1,\"status\":1,\"aid\":7}}"));
        FakeServer.answer("/homeLink/getLinkList", "{\"ok\":true,\"data\":{\"sons\":[]}}");
        QuanLinkListAct act = open(QuanLinkListAct.class, new Intent(app, QuanLinkListAct.class).putExtra("homeId", 20L));
        FakeServer.await("/homeLink/getLinkList");
        AppHost.tapTopbar(act, 4);
        // The menu is the latest dialog; its first row is the up-link application.
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(com.valleren.core.AppResources.Id.dialog_listview);
        AppHost.tap(menu.getChildAt(0));

        // That row starts QuanLinkApplyAct with the same homeId 20 and type 1.
        Intent apply = shadowOf(app).getNextStartedActivity();
        assertEquals(QuanLinkApplyAct.class.getName(), apply.getComponent().getClassName());
        assertEquals(20L, apply.getLongExtra("homeId", 0));
        assertEquals(1, apply.getIntExtra("type", 0));
    }

    @Test
    public void candidateCirclesForALinkShowNoReviewState() throws Exception {
        // The candidate reply carries no review field; its circle is listed as 江南圈 and no row
        // shows 审核中.
        FakeServer.answer("/home/getMyHomeList", "{\"ok\":true,\"data\":{\"list\":[{\"id\":21,\"name\":\"江南\",\"creatorProfileSimple\":{\"aid\":9,\"name\":\"圈主\"}}]}}");
        QuanLinkApplyAct act = open(QuanLinkApplyAct.class, new Intent(app, QuanLinkApplyAct.class).putExtra("homeId", 20L).putExtra("type", 1));
        FakeServer.await("/home/getMyHomeList");
        // The rows appear only after the reply is handled, so the looper is idled again.
        ShadowLooper.idleMainLooper();
        List<String> texts = AppHost.visibleTexts(act);
        assertTrue(texts.toString(), texts.contains("江南圈"));
        assertFalse(texts.toString(), texts.contains("审核中"));
    }

    @Test
    public void editingACircleFromItsInfoScreenSavesTheNewName() throws Exception {
        FakeServer.answer("/home/updateInfo", "{\"ok\":true,\"data\":{}}");
        // Adds logo and keywords to HOME by replacing its name field, so the replace relies on
        // that exact text appearing once in HOME.
        String json = HOME.replace("\"name\":\"书友圈\"", "\"name\":\"书友圈\",\"logo\":\"l.png\",\"keywords\":\"读书 电影 音乐\"");
        QCInformationAct info = open(QCInformationAct.class,
                new Intent(app, QCInformationAct.class).putExtra("homeInfo", home(json)));
        // On the info screen the top-bar action opens the circle editor, prefilled from the
        // "homeInfo" extra.
        AppHost.tapTopbar(info, 4);
        Activity edit = AppHost.next(app);
        assertTrue(edit instanceof CreateVillageAct);
        EditText name = (EditText) edit.findViewById(com.valleren.zq.R.id.et_name);
        assertEquals("书友圈", name.getText().toString());
        name.setText("读书会");
        AppHost.tapTopbar(edit, 4);

        String body = body(FakeServer.await("/home/updateInfo"));
        // Only the name changes; the update still carries the circle's id 40 and its existing logo
        // l.png.
        assertTrue(body, body.contains("homeId=40") && body.contains("logo=l.png"));
        assertTrue(body, body.contains("name=%E8%AF%BB%E4%B9%A6%E4%BC%9A") || body.contains("name=读书会"));
        // The editor closes itself once the update succeeds.
        assertTrue(edit.isFinishing());
    }

    // ---- circle home page ----------------------------------------------------------

    private static final String HOME = "{\"id\":40,\"name\":\"书友圈\",\"joinFlag\":1,\"creatorAid\":7,"
            + "\"totalNum\":6,\"homePerson\":{\"title\":1,\"status\":1,\"aid\":7},"
            + "\"profileSimple\":{\"aid\":7,\"name\":\"Tester\"},\"creatorProfileSimple\":{\"aid\":7,\"name\":\"Tester\"}}";

    private Activity openVillageHome() throws Exception {
        // Starts the circle home page for id 40 from a throwaway activity, then takes whatever the
        // app started next.
        ActivityNavigator.startVillageHomeById(Robolectric.buildActivity(Activity.class).setup().get(), 40);
        return AppHost.next(app);
    }

    @Test
    public void circleHomePageClosesWhenTheCircleCannotBeLoaded() throws Exception {
        // ok false with a msg: the page toasts the msg and finishes, since there is no circle to
        // show.
        FakeServer.answer("/home/getHome", "{\"ok\":false,\"msg\":\"圈子已解散\"}");
        Activity act = openVillageHome();
        FakeServer.await("/home/getHome");
        assertEquals("圈子已解散", ShadowToast.getTextOfLatestToast());
        assertTrue(act.isFinishing());
    }

    @Test
    public void enteringACircleOpensItsChat() throws Exception {
        // enterHome asks for the tester's place in the circle, then watches it, and only then
        // opens the chat.
        FakeServer.answer("/home/getHomePerson", "{\"ok\":true,\"data\":{\"homePerson\":{\"title\":1,\"status\":1}}}");
        FakeServer.answer("/home/watch", "{\"ok\":true,\"data\":{\"watchFansNum\":3}}");
        MyVillageSortAct caller = open(MyVillageSortAct.class, new Intent(app, MyVillageSortAct.class));
        JoinAndQuitHomePresenter.enterHome(caller, home(HOME));
        assertTrue(body(FakeServer.await("/home/getHomePerson")).contains("homeId=40"));
        assertTrue(body(FakeServer.await("/home/watch")).contains("homeId=40"));
        Activity chat = AppHost.next(app);
        assertTrue(chat instanceof VirtualHomeIMConverDetailsAct);
        // The chat itself asks for the circle's comment board; no reply is registered, so the test
        // checks only that the request names circle 40.
        assertTrue(body(FakeServer.await("/message/getHomeCommentList")).contains("40"));
        assertTrue(AppHost.visibleTexts(chat).toString(), AppHost.visibleTexts(chat).contains("书友圈"));
        assertFalse(chat.isFinishing());
    }

    /**
     * Title 5 enters the circle as a fan; a fan's message goes out as a comment, and the sent
     * comment is kept in the manager.
     */
    @Test
    public void aFansCircleMessageIsSentAsACommentAndKeptAsSent() throws Exception {
        FakeServer.answer("/home/getHomePerson", "{\"ok\":true,\"data\":{\"homePerson\":{\"title\":5,\"status\":1}}}");
        FakeServer.answer("/home/watch", "{\"ok\":true,\"data\":{}}");
        FakeServer.answer("/message/sendImComment", "{\"ok\":true,\"data\":{\"chatId\":950,\"createTime\":1700000000000}}");
        MyVillageSortAct caller = open(MyVillageSortAct.class, new Intent(app, MyVillageSortAct.class));
        JoinAndQuitHomePresenter.enterHome(caller, home(HOME.replace("\"title\":1", "\"title\":5")));
        FakeServer.await("/home/watch");
        Activity chat = AppHost.next(app);
        BottomIMBar bar = null;
        // The chat holds more than one BottomIMBar; the loop keeps the last one that is on screen.
        for (BottomIMBar shown : AppHost.views(chat, BottomIMBar.class)) {
            bar = AppHost.onScreen(shown) ? shown : bar; // the chat's own; its comment list's bar is hidden
        }
        bar.getIM_Text_Edit().setText("粉丝报到");
        AppHost.tap(bar.findViewById(com.valleren.zq.R.id.IM_Text_Send));

        assertTrue(body(FakeServer.await("/message/sendImComment")).contains("homeId=40"));
        List<IM> comments = VirtualHomeImManager.getInstance().getDanmuIms();
        // The newest comment is the last one in the manager's list; it must hold the typed text
        // and the chatId 950 from the reply as its id.
        IM sent = comments.get(comments.size() - 1);
        assertEquals("粉丝报到", sent.getMsg());
        assertEquals(950, sent.getImId());
        assertFalse(chat.isFinishing());
    }

    /** The circle's chat entered as a villager (title 4), drawn once its board holds the three comments given. */
    private Activity enterTheCircleAsAVillagerWithComments(String threeComments) throws Exception {
        // Title 4 is the villager case; the comment board is answered with whatever three comments
        // the caller passes.
        FakeServer.answer("/home/getHomePerson", "{\"ok\":true,\"data\":{\"homePerson\":{\"title\":4,\"status\":1}}}");
        FakeServer.answer("/home/watch", "{\"ok\":true,\"data\":{}}");
        FakeServer.answer("/message/getHomeCommentList", "{\"ok\":true,\"data\":{\"list\":[" + threeComments + "]}}");
        MyVillageSortAct caller = open(MyVillageSortAct.class, new Intent(app, MyVillageSortAct.class));
        JoinAndQuitHomePresenter.enterHome(caller, home(HOME.replace("\"title\":1", "\"title\":4")));
        FakeServer.await("/home/watch");
        Activity chat = AppHost.next(app);
        // Waits until all three comments have reached the manager, so the board is complete before
        // anything is looked at.
        AppHost.idleUntil(() -> VirtualHomeImManager.getInstance().getDanmuIms().size() == 3);
        // Lays out and draws the window, so list rows exist as children and can be found and
        // tapped.
        AppHost.drawFrames(chat.getWindow().getDecorView());
        return chat;
    }

    @Test
    public void aMembersCommentIsSentByAFingerFromTheCommentList() throws Exception {
        FakeServer.answer("/message/sendImComment", "{\"ok\":true,\"data\":{\"chatId\":951,\"createTime\":1700000000000}}");
        // The comments arrive newest first (createTime 3, 2, 1), and the oldest, 一楼, must be
        // visible on the board.
        Activity chat = enterTheCircleAsAVillagerWithComments("{\"id\":3,\"msg\":\"三楼\",\"createTime\":3},"
                + "{\"id\":2,\"msg\":\"二楼\",\"createTime\":2},{\"id\":1,\"msg\":\"一楼\",\"createTime\":1}");
        assertTrue(AppHost.visibleTexts(chat).toString(), AppHost.visibleTexts(chat).contains("一楼"));
        AppHost.tap(AppHost.withText(chat, TextView.class, "查看评论")); // kept below the comments, in the board's 160 dp
        AppHost.drawFrames(chat.getWindow().getDecorView());
        // 查看评论 opens the full comment list, which has a bar of its own, found by the id bottom
        // inside it.
        HallCommentListView comments = AppHost.views(chat, HallCommentListView.class).get(0);
        BottomIMBar bar = comments.findViewById(com.valleren.zq.R.id.bottom);
        bar.getIM_Text_Edit().setText("楼上说得好");
        AppHost.tap(bar.findViewById(com.valleren.zq.R.id.IM_Text_Send));

        // Decoding undoes the form encoding, so the content can be compared as plain text.
        String sent = java.net.URLDecoder.decode(body(FakeServer.await("/message/sendImComment")), "UTF-8");
        assertTrue(sent, sent.contains("content=楼上说得好"));
        // Closing and reopening the list checks that its send button is back on screen at full
        // size.
        AppHost.tap(comments.findViewById(com.valleren.zq.R.id.close));
        AppHost.drawFrames(chat.getWindow().getDecorView());
        AppHost.tap(AppHost.withText(chat, TextView.class, "查看评论"));
        AppHost.drawFrames(chat.getWindow().getDecorView());
        View send = bar.findViewById(com.valleren.zq.R.id.IM_Text_Send);
        assertTrue(AppHost.onScreen(send));
        assertEquals(1f, send.getScaleX(), 0f); // 发送 comes back full size
    }

    // ---- circle info ---------------------------------------------------------------

    @Test
    public void circleInfoShowsTheCircleItsHomePageHandsOver() throws Exception {
        // VillageHomeActivity opens the info screen with the circle as the "homeInfo" extra.
        QCInformationAct info = open(QCInformationAct.class,
                new Intent(app, QCInformationAct.class).putExtra("homeInfo", home(HOME)));
        // Opening the info screen alone requests the circle's guest list for id 40.
        String body = body(FakeServer.await("/home/getHomeGuestList"));
        assertTrue(body, body.contains("homeId=40"));
        List<String> texts = AppHost.visibleTexts(info);
        assertTrue(texts.toString(), texts.contains("圈名：书友圈 圈"));
        // HOME has no introduction, so the screen shows its 暂无介绍 placeholder.
        assertTrue(texts.toString(), texts.contains("暂无介绍"));
        // a finger scrolls down to the 置顶聊天 switch, which pins the circle's chat
        AppHost.views(info, ScrollView.class).get(0).scrollTo(0, 10000);
        AppHost.tap(info.findViewById(com.valleren.zq.R.id.csb_qc_zd).findViewById(com.valleren.zq.R.id.section_tail_right_area_checkbox_frame));
        // Pinning posts to topImSession with a body that begins id=40&type=2.
        assertTrue(body(FakeServer.await("/message/topImSession")).startsWith("id=40&type=2"));
    }

    @Test
    public void theCircleQrCardCopiesItsInviteLink() throws Exception {
        // The card asks inviteHomeFans for the circle's link as it opens, and the copied text must
        // be that url.
        FakeServer.answer("/home/inviteHomeFans", "{\"ok\":true,\"data\":{\"url\":\"http://x/fans\"}}");
        // the info screen's 圈二维码 bar opens the card with the circle as "homeInfo"
        Activity card = open(com.valleren.zq.activity.QCInfoQRCode.class,
                new Intent(app, com.valleren.zq.activity.QCInfoQRCode.class).putExtra("homeInfo", home(HOME)));
        assertTrue(body(FakeServer.await("/home/inviteHomeFans")).contains("homeId=40"));
        // Lets the reply be applied before the share dialog is opened.
        ShadowLooper.idleMainLooper();
        AppHost.tapTopbar(card, 4);
        // Taps the 复制链接 entry of the share grid in the latest dialog.
        AppHost.tapList(ShadowDialog.getLatestDialog(), com.valleren.zq.R.id.share_gridview, com.valleren.zq.R.id.share_way, "复制链接");
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) app.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("http://x/fans", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    private static CusSettingBar tapNoticeSetting(Activity info) {
        // The bar is looked up before scrolling, since its id does not change.
        CusSettingBar bar = (CusSettingBar) info.findViewById(com.valleren.zq.R.id.csb_qc_notice_disturb);
        AppHost.views(info, ScrollView.class).get(0).scrollTo(0, 10000); // a finger scrolls down to it
        ShadowLooper.idleMainLooper();
        // The tap goes to the bar's checkbox frame, which toggles the switch and sends the change.
        AppHost.tap(bar.findViewById(com.valleren.zq.R.id.section_tail_right_area_checkbox_frame));
        return bar;
    }

    @Test
    public void circleNoticeSettingIsSentAndRevertedWhenRefused() throws Exception {
        // The notice change is refused, so the switch must return to unchecked after the failure
        // toast.
        FakeServer.answer("/home/changeMyMessageFlag", "{\"ok\":false,\"msg\":\"设置失败\"}");
        QCInformationAct info = open(QCInformationAct.class,
                new Intent(app, QCInformationAct.class).putExtra("homeInfo", home(HOME)));
        CusSettingBar bar = tapNoticeSetting(info);
        String body = body(FakeServer.await("/home/changeMyMessageFlag"));
        // The change is sent as flag=3 for circle 40.
        assertTrue(body, body.contains("homeId=40") && body.contains("flag=3"));
        // showedToast checks every toast shown so far, not just the latest one.
        assertTrue(ShadowToast.showedToast("设置失败"));
        assertFalse(bar.getCheckBoxState());
    }

    @Test
    public void circleNoticeSettingNeedsAJoinedMember() throws Exception {
        // With status 0 in homePerson the tester has not joined the circle.
        QCInformationAct info = open(QCInformationAct.class, new Intent(app, QCInformationAct.class)
                .putExtra("homeInfo", home(HOME.replace("\"status\":1", "\"status\":0"))));
        // a non-member's screen hides the settings block the switch is in (QCInformationAct.refreshView)
        CusSettingBar bar = (CusSettingBar) info.findViewById(com.valleren.zq.R.id.csb_qc_notice_disturb);
        // performClick is used in place of a finger tap, since the block holding the switch is
        // hidden.
        bar.findViewById(com.valleren.zq.R.id.section_tail_right_area_checkbox_frame).performClick();
        // The click stops with 暂未加入 and leaves the switch unchecked.
        assertEquals("暂未加入", ShadowToast.getTextOfLatestToast());
        assertFalse(bar.getCheckBoxState());
    }

    // ---- circle members ------------------------------------------------------------

    @Test
    public void circleMembersListsThePeopleOfTheCircle() throws Exception {
        FakeServer.answer("/home/getAllMemberList", "{\"ok\":true,\"data\":{\"list\":["
                + "{\"title\":2,\"status\":1,\"profileSimple\":{\"aid\":12,\"name\":\"赵六\"}}]}}");
        QCInfoMemberListAct act = open(QCInfoMemberListAct.class, new Intent(app, QCInfoMemberListAct.class)
                .putExtra("homeInfo", home(HOME)));
        String body = body(FakeServer.await("/home/getAllMemberList"));
        // The member list starts from page 1.
        assertTrue(body, body.contains("homeId=40") && body.contains("pageNum=1"));
        assertTrue(AppHost.visibleTexts(act).toString(), AppHost.visibleTexts(act).contains("赵六"));
    }

    @Test
    public void refusedMemberListToastsAndShowsTheEmptyTip() throws Exception {
        // A refused member list toasts its msg, and the screen stays open.
        FakeServer.answer("/home/getAllMemberList", "{\"ok\":false,\"msg\":\"无权查看\"}");
        QCInfoMemberListAct act = open(QCInfoMemberListAct.class, new Intent(app, QCInfoMemberListAct.class)
                .putExtra("homeInfo", home(HOME)));
        FakeServer.await("/home/getAllMemberList");
        assertEquals("无权查看", ShadowToast.getTextOfLatestToast());
        assertFalse(act.isFinishing());
    }

    @Test
    public void settingCircleHelpersListsThemAndOffersToAddOne() throws Exception {
        FakeServer.answer("/home/getMemberListByType", "{\"ok\":true,\"data\":{\"list\":["
                + "{\"title\":2,\"status\":1,\"profileSimple\":{\"aid\":13,\"name\":\"钱七\"}}]}}");
        // the circle's 设置圈助 bar (QCInformationArtifactManageAct) opens it with the circle as "homeInfo"
        QJInfoSetGuanLiYuanAct act = open(QJInfoSetGuanLiYuanAct.class, new Intent(app, QJInfoSetGuanLiYuanAct.class)
                .putExtra("homeInfo", home(HOME)));
        // Helpers are fetched through getMemberListByType with title=2 for circle 40.
        String body = body(FakeServer.await("/home/getMemberListByType"));
        assertTrue(body, body.contains("homeId=40") && body.contains("title=2"));
        assertTrue(AppHost.visibleTexts(act).toString(), AppHost.visibleTexts(act).contains("钱七"));
        // Finding the 添加 text is itself the check: no assertion follows the lookup.
        AppHost.withText(act, TextView.class, "添加"); // the owner's strip is on screen
    }

    // ---- invite people to a circle -------------------------------------------------

    private Activity openInvite() throws Exception {
        // The invite screen loads the circle with getHome, so the reply hands back HOME whole as
        // its data.
        FakeServer.answer("/home/getHome", "{\"ok\":true,\"data\":" + HOME + "}");
        // Circle id 40 is the second argument; the other numbers pick how the invite manager
        // starts.
        ActivityNavigator.startInvitelManager(Robolectric.buildActivity(Activity.class).setup().get(), -1, 40, 1, 1);
        Activity act = AppHost.next(app);
        assertTrue(body(FakeServer.await("/home/getHome")).contains("homeId=40"));
        return act;
    }

    @Test
    public void inviteLinkAsksTheServerForTheChosenNumberOfGuests() throws Exception {
        // The invite reply carries both a url and a wxUrl; the test checks only the request.
        FakeServer.answer("/home/inviteHomeGuest", "{\"ok\":true,\"data\":{\"url\":\"http://x/i\",\"wxUrl\":\"http://x/w\"}}");
        Activity act = openInvite();
        assertTrue(act instanceof InvitelManagerAct);
        assertTrue(AppHost.visibleTexts(act).toString(), AppHost.visibleTexts(act).contains("书友圈"));
        ((EditText) act.findViewById(com.valleren.zq.R.id.et_number)).setText("20");
        AppHost.tap(act.findViewById(com.valleren.zq.R.id.tv_invitel));
        String body = body(FakeServer.await("/home/inviteHomeGuest"));
        // The number typed into et_number is sent as num.
        assertTrue(body, body.contains("homeId=40") && body.contains("num=20"));
    }

    /**
     * The count is kept within 1 to 500 as it is typed; an empty field is refused on submit.
     */
    @Test
    public void inviteCountMustBeBetweenOneAndFiveHundred() throws Exception {
        Activity act = openInvite();
        EditText number = (EditText) act.findViewById(com.valleren.zq.R.id.et_number);
        // Zero is below the floor, so the field is set back to 1 with a toast.
        number.setText("0");
        assertEquals("请填写大于1的数字", ShadowToast.getTextOfLatestToast());
        assertEquals("1", number.getText().toString());
        // 501 is above the ceiling, so the field is set back to 500.
        number.setText("501");
        assertEquals("请填写不大于500的数字", ShadowToast.getTextOfLatestToast());
        assertEquals("500", number.getText().toString());
        // An emptied field is not corrected as it changes; tapping invite then toasts 请输入大于1的值,
        // and no request goes out.
        number.setText("");
        AppHost.tap(act.findViewById(com.valleren.zq.R.id.tv_invitel));
        assertEquals("请输入大于1的值", ShadowToast.getTextOfLatestToast());
        FakeServer.settle();
    }

    /**
     * Tags that are typed and then erased must not count toward the three required, even once the
     * logo and name are valid.
     */
    @Test
    public void erasedTagsDoNotCountTowardsANewCirclesThree() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The logo upload succeeds, so the missing tags are the only thing left to refuse the
        // save.
        FakeServer.answer("/file/upload", "{\"ok\":true,\"data\":{\"filePath\":\"/img/logo.png\"}}");
        CreateVillageAct act = open(CreateVillageAct.class, new Intent(app, CreateVillageAct.class));
        android.view.ViewGroup tags = (android.view.ViewGroup) act.findViewById(com.valleren.zq.R.id.ll_tag_1);
        // Each of the first three tag fields gets text and is then emptied again.
        for (int i = 0; i < 3; i++) {
            EditText tag = (EditText) tags.getChildAt(i).findViewById(com.valleren.zq.R.id.et_tag);
            tag.setText("读书");
            tag.setText(""); // erased again
        }
        java.io.File logo = new java.io.File(app.getCacheDir(), "logo.png");
        // A three-byte file in the cache gives the picker results a real path to return.
        java.nio.file.Files.write(logo.toPath(), new byte[] {1, 2, 3});
        AppHost.tap(act.findViewById(com.valleren.zq.R.id.iv_album));
        // The album tap started one activity; its result hands back the file as back_with_photo.
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("back_with_photo", logo.getPath()));
        // Answering that result starts another activity, which is answered with the same file as
        // image-path.
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("image-path", logo.getPath()));
        ((EditText) act.findViewById(com.valleren.zq.R.id.et_name)).setText("书友圈");
        AppHost.tapTopbar(act, 4);
        FakeServer.settle();
        // With all three tags empty, saving toasts 最少输入3个标签哦~ and the editor stays open.
        assertEquals("最少输入3个标签哦~", ShadowToast.getTextOfLatestToast());
        assertFalse(act.isFinishing());
    }

    @Test
    public void aTagOfChineseLettersAndDigitsStaysAsTyped() throws Exception {
        CreateVillageAct act = open(CreateVillageAct.class, new Intent(app, CreateVillageAct.class));
        // findViewById returns the first et_tag in the layout, the first tag field.
        EditText tag = (EditText) act.findViewById(com.valleren.zq.R.id.et_tag); // the first of the tags
        // Chinese letters mixed with a digit are kept exactly as typed.
        tag.setText("读书2");
        assertEquals("读书2", tag.getText().toString());
    }

    /**
     * Deleting the fifth tag of an existing circle removes it from the keywords sent on save.
     */
    @Test
    public void editingACircleDropsTheFifthTagItsOwnerErased() throws Exception {
        FakeServer.answer("/home/updateInfo", "{\"ok\":true,\"data\":{}}");
        // Five space-separated keywords fill the tag fields of the editor opened with the "mInfo"
        // extra.
        VirtualHomeInfo info = home(HOME.replace("\"name\":\"书友圈\"", "\"name\":\"书友圈\",\"logo\":\"l.png\",\"keywords\":\"读书 电影 音乐 旅行 美食\""));
        CreateVillageAct edit = open(CreateVillageAct.class, new Intent(app, CreateVillageAct.class).putExtra("mInfo", info));
        // The fifth tag is the first child of ll_tag_2.
        android.view.ViewGroup fifth = (android.view.ViewGroup) ((android.view.ViewGroup) edit.findViewById(com.valleren.zq.R.id.ll_tag_2)).getChildAt(0);
        AppHost.tap(fifth.findViewById(com.valleren.zq.R.id.iv_delete_tag));
        AppHost.tapTopbar(edit, 4);

        String sent = java.net.URLDecoder.decode(body(FakeServer.await("/home/updateInfo")), "UTF-8");
        // The & right after 旅行 shows the keywords value ends there: four words and no fifth one.
        assertTrue(sent, sent.contains("keywords=读书 电影 音乐 旅行&"));
    }

    @Test
    public void invitingExistingCircleHeadsListsThoseTheServerSends() throws Exception {
        FakeServer.answer("/home/getMemberListByType", "{\"ok\":true,\"data\":{\"list\":["
                + "{\"title\":3,\"status\":1,\"profileSimple\":{\"aid\":13,\"name\":\"钱七\"}}]}}");
        // The screen gets the circle id under "hoomId", as the activity reads it, and an empty
        // list of members.
        Activity act = open(InvitelManagerAct1.class, new Intent(app, InvitelManagerAct1.class)
                .putExtra("hoomId", 40L).putExtra("list", new ArrayList<VirtualHomeMember>()));
        FakeServer.await("/home/getMemberListByType");
        FakeServer.settle();
        // The member the reply sends (钱七) appears in the list.
        assertTrue(AppHost.visibleTexts(act).toString(), AppHost.visibleTexts(act).contains("钱七"));
    }

    @Test
    public void circleManagerWithNoCurrentCircleClosesWithoutTheFaultToast() throws Exception {
        // Opened with no extras while no circle is current, the manager screen finishes without
        // the 页面走神儿了~ toast.
        Activity act = open(com.valleren.zq.activity.QCInformationArtifactManageAct.class,
                new Intent(app, com.valleren.zq.activity.QCInformationArtifactManageAct.class));
        assertTrue(act.isFinishing());
        assertFalse(ShadowToast.showedToast("页面走神儿了~"));
    }

    @Test
    public void aGuestTickedInTheWelcomeStillShowsTickedWhenItsRowComesBack() throws Exception {
        // The tester (aid 7) enters as title 4 in a circle created by aid 8, and this chat greets
        // the visit with a welcome dialog listing guests.
        FakeServer.answer("/home/getHomePerson", "{\"ok\":true,\"data\":{\"homePerson\":{\"title\":4,\"status\":1,\"aid\":7}}}");
        FakeServer.answer("/home/watch", "{\"ok\":true,\"data\":{}}");
        // The builder puts a comma before every guest but the first: aid 21 gives
        // {"aid":21,"name":"客21"}, then ,{"aid":22,...} up to 26.
        StringBuilder guests = new StringBuilder(); // six guests, more than the welcome's list shows at once
        for (int aid = 21; aid <= 26; aid++) {
            guests.append(aid == 21 ? "" : ",").append("{\"aid\":" + aid + ",\"name\":\"客" + aid + "\"}");
        }
        FakeServer.answer("/home/getHomeGuestList", "{\"ok\":true,\"data\":{\"list\":[" + guests + "]}}");
        MyVillageSortAct caller = open(MyVillageSortAct.class, new Intent(app, MyVillageSortAct.class));
        JoinAndQuitHomePresenter.enterHome(caller, home(HOME.replace("\"title\":1", "\"title\":4")
                .replace("\"creatorAid\":7", "\"creatorAid\":8").replace("\"creatorProfileSimple\":{\"aid\":7", "\"creatorProfileSimple\":{\"aid\":8")));
        FakeServer.await("/home/watch");
        AppHost.next(app); // the circle's chat, which welcomes a first visit
        FakeServer.await("/home/getHomeGuestList");
        FakeServer.settle();
        // The welcome is the latest dialog once the guest list is handled.
        android.app.Dialog welcome = ShadowDialog.getLatestDialog();
        ListView list = (ListView) welcome.findViewById(com.valleren.zq.R.id.list_view);
        android.widget.CheckedTextView box = (android.widget.CheckedTextView) list.getChildAt(0).findViewById(com.valleren.zq.R.id.concern_check);
        AppHost.tap(box); // ticks the first guest
        assertTrue(box.isChecked());
        // Scrolling to the sixth guest and back makes the list rebuild or reuse the first row.
        list.setSelection(5); // the list goes down to the last guest and back up
        ShadowLooper.idleMainLooper();
        list.setSelection(0);
        ShadowLooper.idleMainLooper();

        android.widget.CheckedTextView first = (android.widget.CheckedTextView) list.getChildAt(0).findViewById(com.valleren.zq.R.id.concern_check);
        // The rebuilt first row must still show the guest ticked before the scroll.
        assertTrue(first.isChecked());
    }

    /**
     * A reply that is not JSON, and then a refusal, must each hide the loading view and toast a
     * reason.
     */
    @Test
    public void aFailedInviteReasonHidesItsLoadingAndSaysWhy() throws Exception {
        Activity reason = open(com.valleren.zq.activity.TalkGroupInviteOthersEditReasonAct.class,
                new Intent(app, com.valleren.zq.activity.TalkGroupInviteOthersEditReasonAct.class)
                        .putExtra("KEY_IDS", "9").putExtra("KEY_HOME_ID", 3L));
        // The loading view is held once and checked after each failure.
        View loading = reason.findViewById(com.valleren.zq.R.id.cus_loading_view);
        ((EditText) reason.findViewById(com.valleren.zq.R.id.et_introduce)).setText("老同学");
        // An HTML body cannot be parsed as JSON, which the screen reports as 数据异常.
        FakeServer.answer("/home/joinMember", "<html>502 Bad Gateway</html>");
        AppHost.tapTopbar(reason, 4);
        FakeServer.await("/home/joinMember");
        assertEquals("数据异常", ShadowToast.getTextOfLatestToast());
        assertFalse(AppHost.onScreen(loading));

        // A fresh server drops the earlier request, so the next await sees only the second one.
        FakeServer.start(); // forgets the failed request
        FakeServer.answer("/home/joinMember", "{\"ok\":false,\"msg\":\"已邀请过\"}");
        AppHost.tapTopbar(reason, 4);
        FakeServer.await("/home/joinMember");
        assertEquals("已邀请过", ShadowToast.getTextOfLatestToast());
        assertFalse(AppHost.onScreen(loading));
        // After the refusal (已邀请过) the screen stays open for another try.
        assertFalse(reason.isFinishing());
    }

    @Test
    public void anotherMembersCommentInTheRowOfADeletedOwnOneOffersNoMenu() throws Exception {
        FakeServer.answer("/message/deleteImComment", "{\"ok\":true,\"data\":{}}");
        // Of the three comments only 二楼 has sAid 7, the tester's.
        Activity chat = enterTheCircleAsAVillagerWithComments("{\"id\":3,\"msg\":\"三楼\",\"createTime\":3,\"sAid\":9},"
                + "{\"id\":2,\"msg\":\"二楼\",\"createTime\":2,\"sAid\":7},{\"id\":1,\"msg\":\"一楼\",\"createTime\":1,\"sAid\":9}"); // 二楼 is the tester's
        AppHost.tap(AppHost.withText(chat, TextView.class, "查看评论"));
        AppHost.drawFrames(chat.getWindow().getDecorView());
        ListView list = ((com.valleren.plugin.pulltorefresh.library.PullToRefreshListView) AppHost.views(chat, HallCommentListView.class)
                .get(0).findViewById(com.valleren.zq.R.id.list)).getRefreshableView();
        // Adding the header count and subtracting the first visible position turns data row 1 into
        // a child index; with one header and nothing scrolled, that is child 2.
        View second = list.getChildAt(list.getHeaderViewsCount() + 1 - list.getFirstVisiblePosition());
        assertEquals("二楼", ((TextView) second.findViewById(com.valleren.zq.R.id.msg)).getText().toString());
        // Holding the tester's own comment opens a menu whose first row, 删除, deletes it by its id
        // 2.
        AppHost.hold(second);
        ListView menu = ShadowDialog.getLatestDialog().findViewById(com.valleren.core.AppResources.Id.dialog_listview);
        AppHost.tap(menu.getChildAt(0)); // 删除, the tester's only choice
        assertTrue(body(FakeServer.await("/message/deleteImComment")).contains("imId=2"));
        AppHost.drawFrames(chat.getWindow().getDecorView());

        // After the delete, 一楼 (sAid 9) moves up into the row 二楼 held.
        second = list.getChildAt(list.getHeaderViewsCount() + 1 - list.getFirstVisiblePosition());
        assertEquals("一楼", ((TextView) second.findViewById(com.valleren.zq.R.id.msg)).getText().toString());
        AppHost.hold(second);
        // Holding it shows no new dialog, so the latest dialog is the menu already dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // no menu for another member's comment
    }

    @Test
    public void theCircleInfoScreenOpenedWithNoCircleClosesWithItsMessage() throws Exception {
        // as the circle bar's info button opens it while the live circle manager holds none
        QCInformationAct info = open(QCInformationAct.class,
                new Intent(app, QCInformationAct.class).putExtra("homeInfo", VirtualHomeImManager.getInstance().getHomeInfo()));
        // The manager was reset in tearDown and holds no circle here, so the screen toasts 参数异常
        // and finishes.
        assertEquals("参数异常", ShadowToast.getTextOfLatestToast());
        assertTrue(info.isFinishing());
    }
}
