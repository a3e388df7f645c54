/*
 * Robolectric tests that drive the contact, friend-request, profile, friend-setting and
 * follow-list screens against a fake HTTP server and check what each screen shows and sends. Each
 * test registers canned JSON answers with FakeServer before it opens a screen, so any request made
 * during startup already finds its reply. It then awaits the recorded request to read its form
 * body, and checks toasts, visible texts, started intents or stored data. AppHost supplies the
 * app, the login, taps and view lookups.
 */
package com.valleren.zq.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.valleren.core.controller.ContactController;
import com.valleren.core.db.ContactCache;
import com.valleren.core.model.CloudContact;
import com.valleren.core.model.TypedValue2;
import com.valleren.plugin.contact.SelectContacts;
import com.valleren.plugin.im.ContactHelper;
import com.valleren.zq.AppHost;
import com.valleren.zq.FakeServer;
import com.valleren.zq.R;
import com.valleren.zq.activity.GroupAddFriendActivity;
import com.valleren.zq.activity.GroupPersonalActivity;
import com.valleren.zq.activity.GroupPersonalMoreAct;
import com.valleren.zq.activity.GroupRecommendFriendAct;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.model.GroupSetItem;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Contacts, adding friends, friend requests, profiles, friend settings, follow lists. */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {
    /**
     * Wang's profile with account id 9. Tests splice extra fields in by replacing "}}": replacing
     * it with ",\"des\":\"hi\"}}" puts des inside profile, while replacing it with "}" + flags +
     * "}" puts the flags at top level, as in {"profile":{"aid":9,"name":"Wang"},"contactFlag":1}.
     */
    private static final String WANG = "{\"profile\":{\"aid\":9,\"name\":\"Wang\"}}";
    private Application app;
    /** The screen the contact screens are opened from. */
    private Activity from;

    /**
     * Every test starts with a fresh app, a freshly started fake server and a logged-in session.
     * The account id that the tests pass as 7 is the one the add-friend screen shows as the user's
     * own ID.
     */
    @Before
    public void setUp() throws Exception {
        app = AppHost.start();
        FakeServer.start();
        AppHost.login(app);
        // A bare, set-up Activity is the context that every screen under test is started from.
        from = Robolectric.buildActivity(Activity.class).setup().get();
        // A new process: no contacts in memory.
        ContactCache.getInstance().setContacts(null);
    }

    /**
     * Starts the intent from the bare screen and returns whatever activity AppHost.next builds
     * next for the app, so each call expects exactly one new screen.
     */
    private Activity open(Intent intent) throws Exception {
        from.startActivity(intent);
        return AppHost.next(app);
    }

    /** Lets the next frames lay the screen out again in its window after its lists changed. */
    private static void relayout(Activity screen) {
        // Advances the main looper by 100 ms and runs the tasks that fall due in that time. The
        // screen argument is not read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    @Test
    public void contactsShowTheCacheAndARefreshReplacesItWithTheFollowList() throws Exception {
        // Seeds the stored contacts of account 7 with Wang alone. The screen must therefore be
        // showing the cache before any server answer arrives.
        HashMap<Long, CloudContact> cached = new HashMap<Long, CloudContact>();
        cached.put(9L, CloudContact.toCloudContact(new JSONObject(WANG)));
        ContactController.saveGroupContacts(app, 7, cached);
        // Both list answers are registered before the refresh is triggered. The follow list brings
        // Li (id 11) and the contact list is empty.
        FakeServer.answer("/relation/getFollowList", "{\"ok\":true,\"data\":{\"list\":[{\"profile\":{\"aid\":11,\"name\":\"Li\"}}]}}");
        FakeServer.answer("/relation/getContactList", "{\"ok\":true,\"data\":{\"list\":[]}}");

        ActivityNavigator.startGroupContacts(from);
        Activity contacts = AppHost.next(app);
        assertTrue(AppHost.visibleTexts(contacts).toString(), AppHost.visibleTexts(contacts).contains("Wang"));
        // The "添加" text must not appear on the contacts screen.
        assertFalse("the strip of the admin screen stays hidden", AppHost.visibleTexts(contacts).contains("添加"));

        // The test expects posting a TypedValue2 that carries this code to start the refresh it
        // awaits next.
        EventBus.getDefault().post(new TypedValue2(3000003));
        // The follow-list request must name the logged-in account as personId=7.
        RecordedRequest request = FakeServer.await("/relation/getFollowList");
        assertTrue(request.getBody().readUtf8().contains("personId=7"));
        FakeServer.await("/relation/getContactList");
        // The refreshed list only shows up after layout runs again. After that, Li must have
        // replaced Wang on screen and id 11 must be in the stored contacts.
        relayout(contacts);
        assertTrue(AppHost.visibleTexts(contacts).toString(), AppHost.visibleTexts(contacts).contains("Li"));
        assertFalse(AppHost.visibleTexts(contacts).contains("Wang"));
        assertTrue(ContactController.loadGroupContacts(app, 7).containsKey(11L));

        // The contact picker shows the saved contacts; a finger on a row ticks it and 完成 returns it.
        Activity picker = open(new Intent(from, SelectContacts.class));
        // The tap lands on the row's name text, yet the test expects the row's checkbox to be
        // ticked.
        AppHost.tap(AppHost.withText(picker, TextView.class, "Li"));
        assertTrue(((CheckBox) picker.findViewById(R.id.cb_select_contact_check)).isChecked());
        // Presses the picker's top-bar control at index 4.
        AppHost.tapTopbar(picker, 4);
        // The picked contacts come back as an ArrayList of CloudContact under "selected_friend".
        // Its first entry must be Li, account 11.
        ArrayList<?> picked = (ArrayList<?>) shadowOf(picker).getResultIntent().getSerializableExtra("selected_friend");
        assertEquals(11, ((CloudContact) picked.get(0)).getAccountId());
    }

    @Test
    public void searchingAnIdOpensThatPersonsProfile() throws Exception {
        // The search answer holds one hit, account 1234, so the screen is expected to go straight
        // to that profile.
        FakeServer.answer("/account/searchAccountList", "{\"ok\":true,\"data\":{\"size\":1,\"list\":[{\"aid\":1234}]}}");
        Activity add = open(new Intent(from, GroupAddFriendActivity.class));
        assertTrue(AppHost.visibleTexts(add).contains("我的ID：7"));
        EditText input = add.findViewById(R.id.editText);
        // The field is given focus before typing, as a user's tap would give it.
        shadowOf(add).setCurrentFocus(input);
        input.setText("1234");
        AppHost.tap(add.findViewById(R.id.img_select));

        // The typed text travels as keyword=1234. The profile intent must carry showAccountId 1234
        // and the string "2" as source.
        assertTrue(FakeServer.await("/account/searchAccountList").getBody().readUtf8().contains("keyword=1234"));
        Intent person = shadowOf(app).getNextStartedActivity();
        assertEquals(GroupPersonalActivity.class.getName(), person.getComponent().getClassName());
        assertEquals(1234, person.getLongExtra("showAccountId", 0));
        assertEquals("2", person.getStringExtra("source"));
    }

    @Test
    public void shareToWechatHandsWechatThePageWithTheInviteUrl() throws Exception {
        // Makes the WeChat client look installed, so the SDK has an entry activity to hand the
        // share to.
        AppHost.installWechat(app);
        Activity add = open(new Intent(from, GroupAddFriendActivity.class));
        AppHost.tap(add.findViewById(R.id.share_to_weixin));

        // The SDK sends from the share's own thread once it has the logo: WeChat's entry activity gets the request.
        AppHost.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent toWechat = shadowOf(app).getNextStartedActivity();
        assertNotNull("WeChat was handed nothing", toWechat);
        assertEquals("com.tencent.mm.plugin.base.stub.WXEntryActivity", toWechat.getComponent().getClassName());
        // Rebuilds the SDK request from the intent's extras to read back the webpage object that
        // was shared.
        WXWebpageObject page = (WXWebpageObject) new SendMessageToWX.Req(toWechat.getExtras()).message.mediaObject;
        assertEquals("http://share.example", page.webpageUrl);
    }

    @Test
    public void searchRefusesANonNumberAndReportsNoMatch() throws Exception {
        FakeServer.answer("/account/searchAccountList", "{\"ok\":true,\"data\":{\"size\":0,\"list\":[]}}");
        Activity add = open(new Intent(from, GroupAddFriendActivity.class));
        EditText input = add.findViewById(R.id.editText);
        shadowOf(add).setCurrentFocus(input);
        // "abc" must be refused on the device with the "输入内容非法" toast.
        input.setText("abc");
        AppHost.tap(add.findViewById(R.id.img_select));
        assertEquals("输入内容非法", ShadowToast.getTextOfLatestToast());

        // A number passes the check and is sent. The answer with size 0 must give the no-match
        // toast, and no activity may be started.
        input.setText("55");
        AppHost.tap(add.findViewById(R.id.img_select));
        FakeServer.await("/account/searchAccountList");
        assertEquals("没有匹配的搜索结果", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void acceptingAFriendRequestSendsItAndGreetsTheNewFriend() throws Exception {
        // Reading phone contacts is permitted so the screen can load them alongside the server
        // lists.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // One pending request from Wang. The recommendation and contact answers are empty, so
        // Wang's row is the only one expected.
        FakeServer.answer("/relation/getInviteList", "{\"ok\":true,\"data\":{\"list\":[{\"inviteFlag\":3,\"profileSimple\":{\"aid\":9,\"name\":\"Wang\"}}]}}");
        FakeServer.answer("/relation/receiveInvite", "{\"ok\":true,\"data\":{\"createTime\":1000}}");
        FakeServer.answer("/relation/getContactList", "{\"ok\":true,\"data\":{\"list\":[]}}");
        FakeServer.answer("/relation/getRecommendAccount", "{\"ok\":true,\"data\":{\"list\":[]}}");
        Activity requests = open(new Intent(from, GroupRecommendFriendAct.class));
        // The list is redrawn once the phone contacts (asked for from a thread of its own) and then
        // the recommendations have come after the requests.
        FakeServer.await("/relation/getRecommendAccount");
        FakeServer.settle();
        relayout(requests);
        assertTrue(AppHost.visibleTexts(requests).toString(), AppHost.visibleTexts(requests).contains("Wang"));

        // Takes the last shown accept button. Only Wang's row is expected to show one.
        TextView accept = null;
        for (TextView button : AppHost.views(requests, TextView.class)) {
            if (button.getId() == R.id.btn_add && button.isShown()) {
                accept = button;
            }
        }
        AppHost.tap(accept);
        String body = FakeServer.await("/relation/receiveInvite").getBody().readUtf8();
        // Accepting sends Wang's id as inviteAids=9 together with status=1. The greeting text must
        // then be stored in the IM message table.
        assertTrue(body, body.contains("inviteAids=9") && body.contains("status=1"));
        assertTrue(storedMessage("你已添加了Wang，现在可以开始聊天了。"));
    }

    /** Whether a row of the IM message table holds the text. */
    private boolean storedMessage(String text) {
        // Queries every row and column of the IM table, with no projection or filter.
        android.database.Cursor rows = app.getContentResolver().query(
                com.valleren.plugin.im.ImContentUri.buildImUri(app), null, null, null, null);
        try {
            // Compares only the string-typed columns against the text, and only for exact
            // equality. A null cursor counts as not found.
            while (rows != null && rows.moveToNext()) {
                for (int i = 0; i < rows.getColumnCount(); i++) {
                    if (rows.getType(i) == android.database.Cursor.FIELD_TYPE_STRING && text.equals(rows.getString(i))) {
                        return true;
                    }
                }
            }
            return false;
        } finally {
            // The cursor is closed in finally, so it is closed on an early match as well as on the
            // final false.
            if (rows != null) {
                rows.close();
            }
        }
    }

    @Test
    public void profileShowsThePersonAndSendsAFriendRequest() throws Exception {
        // des is spliced inside the profile object, so the introduction text must read "hi".
        FakeServer.answer("/account/getMobilePerson", "{\"ok\":true,\"data\":" + WANG.replace("}}", ",\"des\":\"hi\"}}") + "}");
        // The test expects this per-account answer for account 9 to end in the blacklist toast
        // checked below.
        FakeServer.answer("/relation/sendInvite", "{\"ok\":true,\"data\":{\"list\":[{\"a\":9,\"s\":-4}]}}");
        ActivityNavigator.startGroupPersonalDefault(from, 9);
        Activity person = AppHost.next(app);
        assertTrue(FakeServer.await("/account/getMobilePerson").getBody().readUtf8().contains("9"));
        assertEquals("Wang", ((TextView) person.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("hi", ((TextView) person.findViewById(R.id.tv_introducation)).getText().toString());

        AppHost.tap(person.findViewById(R.id.rl_add_friend));
        // Add-friend first opens an editor for a result, with request code 9.
        ShadowActivity.IntentForResult edit = shadowOf(person).getNextStartedActivityForResult();
        assertEquals(9, edit.requestCode);
        // Only after the editor returns "我是Tester" as return_value does the request get sent, with
        // Wang's id in its body.
        shadowOf(person).receiveResult(edit.intent, Activity.RESULT_OK, new Intent().putExtra("return_value", "我是Tester"));
        String body = FakeServer.await("/relation/sendInvite").getBody().readUtf8();
        assertTrue(body, body.contains("9"));
        assertEquals("您在对方的黑名单中,无法发送好友请求！", ShadowToast.getTextOfLatestToast());
    }

    /** Opens Wang's profile as the server describes him, with the given extra fields. */
    private Activity profile(String flags) throws Exception {
        // The flags land at top level beside profile. An empty string gives the bare profile.
        FakeServer.answer("/account/getMobilePerson", "{\"ok\":true,\"data\":" + WANG.replace("}}", "}" + flags + "}") + "}");
        ActivityNavigator.startGroupPersonalDefault(from, 9);
        Activity person = AppHost.next(app);
        FakeServer.await("/account/getMobilePerson");
        return person;
    }

    /** The words of the profile's bottom buttons that are on screen. */
    private static String buttons(Activity person) {
        // Checks the three bottom containers in a fixed order and reads the text of child 0 of
        // each one on screen. For a stranger this gives "[加好友]".
        java.util.List<String> shown = new java.util.ArrayList<String>();
        // Each container's first child is cast to TextView, so a change to these layouts breaks
        // this helper.
        for (int id : new int[]{R.id.rl_add_friend, R.id.rl_send_message, R.id.rl_receiver}) {
            if (AppHost.onScreen(person.findViewById(id))) {
                shown.add(((TextView) ((android.view.ViewGroup) person.findViewById(id)).getChildAt(0)).getText().toString());
            }
        }
        return shown.toString();
    }

    @Test
    public void profileButtonsFollowTheRelationAndAcceptTakesAFinger() throws Exception {
        // Each relation must show exactly one button: no flags gives add-friend, contactFlag 1
        // gives send-message, and inviteFlag 3 gives accept.
        assertEquals("[加好友]", buttons(profile("")));
        assertEquals("[发消息]", buttons(profile(",\"contactFlag\":1")));
        Activity waiting = profile(",\"inviteFlag\":3");
        assertEquals("[接受邀请]", buttons(waiting));
        FakeServer.answer("/relation/receiveInvite", "{\"ok\":true,\"data\":{}}");
        // The accept button sends receiveInvite for account 9.
        AppHost.tap(waiting.findViewById(R.id.rl_receiver));
        assertTrue(FakeServer.await("/relation/receiveInvite").getBody().readUtf8().contains("9"));
    }

    @Test
    public void backAndMoreOfTheInformationPageShowAndTakeAFinger() throws Exception {
        FakeServer.answer("/account/getMobilePerson", "{\"ok\":true,\"data\":" + WANG + "}");
        ActivityNavigator.startPersonInfo(from, 9);
        Activity info = AppHost.next(app);
        FakeServer.await("/account/getMobilePerson");
        ImageView back = info.findViewById(R.id.iv_back);
        ImageView more = info.findViewById(R.id.iv_right);
        // Both top-bar icons need a drawable and must be on screen. More then opens
        // GroupPersonalMoreAct and back finishes the page.
        assertTrue(back.getDrawable() != null && AppHost.onScreen(back));
        assertTrue(more.getDrawable() != null && AppHost.onScreen(more));
        AppHost.tap(more);
        assertEquals(GroupPersonalMoreAct.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        AppHost.tap(back);
        assertTrue(info.isFinishing());
    }

    @Test
    public void profileOfAnInvalidAccountClosesAtOnce() throws Exception {
        // Account 0 must be rejected at once with the "无效的联系人" toast, and the screen must already
        // be finishing.
        ActivityNavigator.startGroupPersonalDefault(from, 0);
        Activity person = AppHost.next(app);
        assertEquals("无效的联系人", ShadowToast.getTextOfLatestToast());
        assertTrue(person.isFinishing());
    }

    @Test
    public void moreOnAFriendsProfileOpensHisSettingsAndSendsTheSpecialFollow() throws Exception {
        // contactFlag and viewInfoFlag sit at top level, beside profile.
        FakeServer.answer("/account/getMobilePerson", "{\"ok\":true,\"data\":" + WANG.replace("}}", "},\"contactFlag\":1,\"viewInfoFlag\":1}") + "}");
        FakeServer.answer("/relation/addOftenFollow", "{\"ok\":true,\"data\":{}}");
        ActivityNavigator.startGroupPersonalDefault(from, 9);
        Activity person = AppHost.next(app);
        FakeServer.await("/account/getMobilePerson");
        AppHost.tap(person.findViewById(R.id.rl_more));
        Activity more = AppHost.next(app);
        // The more screen must open without the "页面走神儿了~" toast.
        assertFalse(ShadowToast.showedToast("页面走神儿了~"));
        AppHost.tap(AppHost.withText(more, TextView.class, "特别关注"));

        // Tapping "特别关注" sends personId=9 to addOftenFollow, and success must show the
        // confirmation toast.
        assertTrue(FakeServer.await("/relation/addOftenFollow").getBody().readUtf8().contains("personId=9"));
        assertEquals("打开特别关注了哦~", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Stores Wang as a contact of account 7 before the settings screen opens. The blocking tests
     * need him stored, since the block is checked on the stored contact.
     */
    private Activity friendSetting() throws Exception {
        HashMap<Long, CloudContact> friends = new HashMap<Long, CloudContact>();
        friends.put(9L, CloudContact.toCloudContact(new JSONObject(WANG)));
        ContactController.saveGroupContacts(app, 7, friends);
        ActivityNavigator.startFriendSetting(from, 9, null);
        return AppHost.next(app);
    }

    /**
     * Finds the blacklist row by its text rather than by position. When the row is absent it
     * throws AssertionError, so the test fails with a clear message.
     */
    private static int blackItem(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof GroupSetItem && "加入黑名单".equals(((GroupSetItem) item).getText())) {
                return i;
            }
        }
        throw new AssertionError("no 加入黑名单 item");
    }

    @Test
    public void blockingAFriendIsSentAndStored() throws Exception {
        FakeServer.answer("/account/addBlackUser", "{\"ok\":true,\"data\":{}}");
        Activity setting = friendSetting();
        ListView list = setting.findViewById(R.id.set_list);
        AppHost.tap(AppHost.withText(setting, TextView.class, "加入黑名单"));

        // The block sends ids=9. Afterwards the switch must stay on and the stored contact must
        // report isBlack.
        assertTrue(FakeServer.await("/account/addBlackUser").getBody().readUtf8().contains("ids=9"));
        assertTrue(((GroupSetItem) list.getAdapter().getItem(blackItem(list))).isChecked());
        assertTrue(ContactHelper.findContact(app, 9).isBlack());
    }

    @Test
    public void refusedBlockShowsFailureAndUndoesTheSwitch() throws Exception {
        // An answer with ok false must show "操作失败" and turn the switch back off.
        FakeServer.answer("/account/addBlackUser", "{\"ok\":false,\"msg\":\"x\"}");
        Activity setting = friendSetting();
        ListView list = setting.findViewById(R.id.set_list);
        AppHost.tap(AppHost.withText(setting, TextView.class, "加入黑名单"));

        FakeServer.await("/account/addBlackUser");
        assertEquals("操作失败", ShadowToast.getTextOfLatestToast());
        assertFalse(((GroupSetItem) list.getAdapter().getItem(blackItem(list))).isChecked());
    }

    @Test
    public void followListShowsPeopleAndUnfollowRemovesTheRow() throws Exception {
        FakeServer.answer("/relation/getFollowList", "{\"ok\":true,\"data\":{\"list\":[" + WANG + "]}}");
        FakeServer.answer("/relation/unfollowPerson", "{\"ok\":true,\"data\":{}}");
        // Mode 1 opens the follow list of account 7. The fans test uses mode 2, which requests
        // getFansList instead.
        ActivityNavigator.startMyFollow(from, 7, 1, 5);
        Activity follow = AppHost.next(app);
        assertTrue(FakeServer.await("/relation/getFollowList").getBody().readUtf8().contains("personId=7"));
        // Runs the main-looper tasks already posted, so the loaded rows are drawn.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(AppHost.visibleTexts(follow).toString(), AppHost.visibleTexts(follow).contains("Wang"));

        // Takes the last shown unfollow button. Wang's is the only row expected.
        TextView unfollow = null;
        for (TextView view : AppHost.views(follow, TextView.class)) {
            if (view.getId() == R.id.tv_unfollow && view.isShown()) {
                unfollow = view;
            }
        }
        AppHost.tap(unfollow);
        assertTrue(FakeServer.await("/relation/unfollowPerson").getBody().readUtf8().contains("personId=9"));
        relayout(follow);
        assertFalse(AppHost.visibleTexts(follow).contains("Wang"));
        // After a single unfollow, finishing must leave unFollowNum 1 in the result intent.
        follow.finish();
        assertEquals(1, shadowOf(follow).getResultIntent().getIntExtra("unFollowNum", 0));
    }

    @Test
    public void refusedFansListShowsTheServerMessage() throws Exception {
        FakeServer.answer("/relation/getFansList", "{\"ok\":false,\"msg\":\"请稍后再试\"}");
        ActivityNavigator.startMyFollow(from, 7, 2, 5);
        Activity fans = AppHost.next(app);
        FakeServer.await("/relation/getFansList");
        assertEquals("请稍后再试", ShadowToast.getTextOfLatestToast());
        // After the refusal the page stays up, still showing "粉丝", and the server's message
        // appears as a toast.
        assertTrue(AppHost.visibleTexts(fans).contains("粉丝"));
    }

    @Test
    public void aProfileOpenedToFollowLetsItsFollowButtonUnfollowAfterwards() throws Exception {
        FakeServer.answer("/account/getMobilePerson", "{\"ok\":true,\"data\":" + WANG.replace("}}", "},\"relationFlag\":2}") + "}");
        FakeServer.answer("/relation/followPerson", "{\"ok\":true,\"data\":{}}");
        FakeServer.answer("/relation/unfollowPerson", "{\"ok\":true,\"data\":{}}");
        // Opening with type 1 must send followPerson by itself, without a tap. The follow button
        // then sends unfollowPerson and confirms it with a toast.
        ActivityNavigator.startPersonInfoOfType(from, 9, 1); // as a follow invite link opens it
        Activity info = AppHost.next(app);
        FakeServer.await("/relation/followPerson");
        AppHost.tap(info.findViewById(R.id.tv_follow));
        assertTrue(FakeServer.await("/relation/unfollowPerson").getBody().readUtf8().contains("personId=9"));
        assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aProfileReloadedAfterAnEditCountsEachSharedGroupOnce() throws Exception {
        // The profile lists one shared group, so the heading reads "共同群组(1)".
        String oneSharedGroup = ",\"viewInfoFlag\":1,\"sameRoom\":[{\"id\":50,\"name\":\"村委会\"}]";
        Activity person = profile(oneSharedGroup);
        assertTrue(AppHost.visibleTexts(person).toString(), AppHost.visibleTexts(person).contains("共同群组(1)"));
        // Restarting the server clears the recorded first load. The await below therefore waits
        // for the reload request.
        FakeServer.start(); // forgets the first load
        FakeServer.answer("/account/getMobilePerson", "{\"ok\":true,\"data\":" + WANG.replace("}}", "}" + oneSharedGroup + "}") + "}");
        com.valleren.core.model.VariantHolder saved = new com.valleren.core.model.VariantHolder();
        saved.setCount(105); // as the profile editor posts once the user's profile is saved
        EventBus.getDefault().post(saved);
        FakeServer.await("/account/getMobilePerson");
        // After the reload, the heading must still count the one group, not that group twice.
        assertTrue(AppHost.visibleTexts(person).toString(), AppHost.visibleTexts(person).contains("共同群组(1)"));
    }

    @Test
    public void fingersOnTheButtonsOfAnOwnProfileThatFailedToLoadLeaveThePageOpen() throws Exception {
        // Account 7 is the user's own. With its load refused, taps on follow and message must not
        // close the page.
        FakeServer.answer("/account/getMobilePerson", "{\"ok\":false,\"msg\":\"请稍后再试\"}");
        ActivityNavigator.startPersonInfo(from, 7);
        Activity info = AppHost.next(app);
        FakeServer.await("/account/getMobilePerson");
        AppHost.tap(info.findViewById(R.id.tv_follow));
        AppHost.tap(info.findViewById(R.id.tv_message));
        assertFalse(info.isFinishing());
    }

    @Test
    public void aFingerOnTheFaceOfAStrangersProfileThatFailedToLoadLeavesThePageOpen() throws Exception {
        // With a stranger's profile refused, a tap on the face must leave the page open.
        FakeServer.answer("/account/getMobilePerson", "{\"ok\":false,\"msg\":\"请稍后再试\"}");
        ActivityNavigator.startGroupPersonalDefault(from, 9);
        Activity person = AppHost.next(app);
        FakeServer.await("/account/getMobilePerson");
        AppHost.tap(person.findViewById(R.id.iv_head));
        assertFalse(person.isFinishing());
    }
}
