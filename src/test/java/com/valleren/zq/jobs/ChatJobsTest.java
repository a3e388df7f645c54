/*
 * Drives the chat screens end to end under Robolectric. Each test seeds rows for account 7 in the
 * IM content provider or sets FakeServer answers, then opens a screen from an intent or deep link.
 * It acts through AppHost taps and text edits, then checks the recorded request body, the stored
 * t_im row, toasts or the visible texts. setUp starts the app, clears the fake server and logs in
 * before every test. The private helpers open activities, type into the shared input bar, read
 * t_im rows, insert messages, and assert that a request never came.
 */
package com.valleren.zq.jobs;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valleren.plugin.im.ChatGroupManager;
import com.valleren.plugin.im.IM;
import com.valleren.plugin.im.ImIntents;
import com.valleren.plugin.im.ImStateManager;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.im.SelectTransmitTargetAct;
import com.valleren.plugin.pulltorefresh.library.GestureEnabledPullToRefreshListView;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.plugin.widget.view.BottomIMBar;
import com.valleren.zq.AppHost;
import com.valleren.zq.FakeServer;
import com.valleren.zq.R;
import com.valleren.zq.activity.GroupIMConverDetailsActivity;
import com.valleren.zq.activity.GroupRecordSearchNewAct;
import com.valleren.zq.activity.GroupSingleIMConverDetailsActivity;
import com.valleren.zq.activity.MainActivity;
import com.valleren.zq.activity.StrangerChatListAct;

import android.widget.GridView;
import java.util.List;
import com.valleren.core.widget.view.CusSettingBar;
import com.valleren.zq.view.SetVoteView;
import com.valleren.zq.view.SingleChooseView;
import com.valleren.zq.activity.CreateNormalSummonRoomAct;
import com.valleren.zq.activity.GroupStartVoteAct;
import com.valleren.zq.activity.SummoningAct;
import com.valleren.zq.activity.SingleIMSettingAct;
import com.valleren.zq.activity.TalkGroupIMSettingAct;
import com.valleren.zq.activity.SelectFriendToCreateTalkGroupAct;
import com.valleren.zq.activity.GroupVoteDetailAct;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.json.JSONObject;
import com.valleren.core.controller.ContactController;
import com.valleren.core.model.CloudContact;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Conversations, single and group chat, talk groups, summon rooms, forward, stickers, history search, votes. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    /**
     * Content URIs of the app's IM provider. Tests insert, update and query rows here directly:
     * messages in t_im and conversation-list rows in t_im_conversation.
     */
    private static final Uri T_IM = Uri.parse("content://com.valleren.framework.zq.im/t_im");
    private static final Uri T_CONVERSATION = Uri.parse("content://com.valleren.framework.zq.im/t_im_conversation");
    /**
     * Set anew in setUp for each test. The helpers use its content resolver and package manager.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // AppHost.start yields the application that login takes. FakeServer.start runs between the
        // two and clears the answers and recorded requests left by an earlier test.
        app = AppHost.start();
        FakeServer.start();
        AppHost.login(app);
    }

    /** Starts the screen an intent names, resolving the app's lianxizq:// deep links as Android does. */
    private Activity open(Intent intent) {
        // A deep-link intent carries only an action and data. The package manager resolves it to
        // the activity the manifest declares, and that component is written back so the class can
        // be loaded by name below.
        if (intent.getComponent() == null) {
            ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
            intent.setComponent(new ComponentName(app, target.activityInfo.name));
        }
        try {
            // setup() takes the activity through create, start, resume and visible, so its views
            // exist and are attached before the test touches them.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // Runs the main-thread work the screen posted during setup that is already due.
            // Delayed work still needs a timed idle, as in typeAndSend.
            ShadowLooper.idleMainLooper();
            return activity;
        } catch (ClassNotFoundException e) {
            // A resolved class that cannot be loaded fails the test as an assertion instead of a
            // checked exception.
            throw new AssertionError(e);
        }
    }

    private void typeAndSend(Activity chat, String text) {
        // The field belongs to the first BottomIMBar in the view tree, the input bar the chat
        // screens share.
        EditText edit = AppHost.views(chat, BottomIMBar.class).get(0).getIM_Text_Edit();
        edit.setText(text);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); // the send button fades in over 200 ms
        // The send button is looked up on the whole activity, not inside the bar.
        AppHost.tap(chat.findViewById(R.id.IM_Text_Send));
        // Runs what the tap queued, so the message is stored and its request started before the
        // caller checks anything.
        ShadowLooper.idleMainLooper();
    }

    /** Fails if the app sends a request to the path within the fake server's wait. */
    private static void assertNoRequest(String path) throws InterruptedException {
        // FakeServer.await matches paths by prefix and fails after its 5 s wait. That failure is
        // the outcome this helper wants, so a passing check always costs the full five seconds.
        try {
            FakeServer.await(path);
        } catch (AssertionError expected) {
            return;
        }
        // Reached only when await found a matching request, which is the case this helper rejects.
        throw new AssertionError("unexpected request to " + path);
    }

    /** Rows of t_im with the given message text, as "column=value" of the asked columns. */
    private String imRow(String msg, String... columns) {
        // Only the first row whose msg matches is read, and null is returned when there is none.
        // For example, imRow("你好", "toacccountid", "imid", "status") yields "toacccountid=8
        // imid=900 status=1", with each value read as a string.
        Cursor c = app.getContentResolver().query(T_IM, null, "msg = ?", new String[]{msg}, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            for (String column : columns) {
                sb.append(column).append('=').append(c.getString(c.getColumnIndexOrThrow(column))).append(' ');
            }
            // trim drops the space after the last pair.
            return sb.toString().trim();
        } finally {
            // The cursor is closed on every path, including the early null return.
            c.close();
        }
    }

    @Test
    public void conversationListShowsStoredChatsUnderTheServerNameAndOpensThem() throws Exception {
        // Seeds a conversation for group 50 under a stale stored name. The getMyRoom answer names
        // room 50 differently, and the list must show the server's name.
        ContentValues row = new ContentValues();
        row.put("accountid", 7);
        row.put("imgroupid", 50);
        row.put("type", 0); // not pinned, as ImThreadHelper stores a new conversation
        row.put("imgrouptype", 0);
        row.put("mtype", 0);
        row.put("imgroupname", "旧名");
        row.put("msg", "明天开会");
        row.put("latesttime", System.currentTimeMillis());
        app.getContentResolver().insert(T_CONVERSATION, row);
        FakeServer.answer("/room/getMyRoom", "{\"ok\":true,\"data\":{\"publicRoom\":[{\"id\":50,\"name\":\"村委会\",\"privacy\":0,\"type\":1}]}}");

        // The tab extra makes MainActivity open on its chats tab.
        Activity main = open(new Intent(app, MainActivity.class).putExtra("tab", MainActivity.TAB_CHATS));
        // await returns once the request arrives. settle then waits until the reply has been
        // handled on the main thread, so the renamed row is drawn.
        FakeServer.await("/room/getMyRoom");
        FakeServer.settle();
        // The rows live in the ListView that the first pull-to-refresh view wraps.
        ListView list = (ListView) AppHost.views(main, PullToRefreshListView.class).get(0).getRefreshableView();
        assertTrue(AppHost.visibleTexts(main).toString(), AppHost.visibleTexts(main).contains("村委会"));
        assertTrue(AppHost.visibleTexts(main).contains("明天开会"));

        // A ListView's header views come first among its children, so the first chat row sits at
        // index getHeaderViewsCount().
        View chatRow = list.getChildAt(list.getHeaderViewsCount());
        assertFalse(AppHost.onScreen(chatRow.findViewById(R.id.recommend_group_join))); // a joined chat offers no 加入
        AppHost.tap(chatRow);
        // getNextStartedActivity pops the intent the tap started. The chat opens by deep link,
        // checked here by its data string and the imGroupId extra.
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals("lianxizq://chat/detail", chat.getDataString());
        assertEquals(50, chat.getLongExtra("imGroupId", 0));

        // a stranger's chat is listed apart, and a finger on its row opens it too
        row.put("imgroupid", 0);
        // The same row is reused: group id 0, rids 8 and mtype 1 make it a one-to-one chat with
        // account 8, which the stranger list must show.
        row.put("rids", 8);
        row.put("mtype", 1);
        row.put("msg", "在吗");
        app.getContentResolver().insert(T_CONVERSATION, row);
        Activity strangers = open(new Intent(app, StrangerChatListAct.class));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS); // the list's loader waits 200 ms before it reads
        // Lets any request the list sent finish and reach the main thread before the row is looked
        // up.
        FakeServer.settle();
        // The row is found by its message text, not by position.
        AppHost.tap(AppHost.withText(strangers, TextView.class, "在吗"));
        chat = shadowOf(app).getNextStartedActivity();
        assertEquals("lianxizq://chat_single/detail", chat.getDataString());
        // The peer arrives as the toAccountId extra, matching the rids value stored above.
        assertEquals(8, chat.getLongExtra("toAccountId", 0));
    }

    // The chat screens share the input bar
    @Test
    public void theChatInputBarShowsTheFieldAndNoStrayTitle() throws Exception {
        // Opens a one-to-one chat with account 8.
        Activity chat = open(ImIntents.buildSingleChatIntent(app, 8, "Wang"));
        assertTrue(AppHost.onScreen(AppHost.views(chat, BottomIMBar.class).get(0).getIM_Text_Edit()));
        // shown under the bar, the label was cut off at the window's edge
        for (TextView text : AppHost.views(chat, TextView.class)) {
            // Only a shown TextView holding the placeholder text fails the test. Hidden ones pass.
            assertFalse(text.isShown() && "标题".contentEquals(text.getText()));
        }
    }

    @Test
    public void afterAFingerOnTheMicAFingerOnTheKeyboardButtonBringsBackTheInputAndSends() throws Exception {
        FakeServer.answer("/message/sendIm", "{\"ok\":true,\"data\":{\"chatId\":903,\"createTime\":1700000000000}}");
        Activity chat = open(ImIntents.buildSingleChatIntent(app, 8, "Wang"));
        // The same view toggles between mic and keyboard, so the second tap on it below switches
        // back.
        AppHost.tap(chat.findViewById(R.id.return_to_text)); // the mic
        // The hold-to-talk label proves the first tap switched to voice input.
        assertTrue(AppHost.visibleTexts(chat).contains("按住说话"));
        AppHost.tap(chat.findViewById(R.id.return_to_text)); // now the keyboard
        typeAndSend(chat, "回来了");
        // The body is form-encoded, so the typed text appears after content= as percent-encoded
        // UTF-8.
        String body = FakeServer.await("/message/sendIm").getBody().readUtf8();
        assertTrue(body, body.contains("content=%E5%9B%9E%E6%9D%A5%E4%BA%86"));
    }

    @Test
    public void singleChatSendsTheTypedMessageAndStoresIt() throws Exception {
        // sendIm answers with chatId 900, which the stored row must take as its imid.
        // getMobilePerson serves the peer's profile for account 8.
        FakeServer.answer("/message/sendIm", "{\"ok\":true,\"data\":{\"chatId\":900,\"createTime\":1700000000000}}");
        FakeServer.answer("/account/getMobilePerson", "{\"ok\":true,\"data\":{\"profile\":{\"aid\":8,\"name\":\"Wang\"}}}");
        Activity chat = open(ImIntents.buildSingleChatIntent(app, 8, "Wang"));
        assertTrue(chat instanceof GroupSingleIMConverDetailsActivity);
        typeAndSend(chat, "你好");

        String body = FakeServer.await("/message/sendIm").getBody().readUtf8();
        assertTrue(body, body.contains("receiverAccountId=8") && body.contains("content=%E4%BD%A0%E5%A5%BD"));
        // await has already settled once. This second settle covers any callbacks the reply set
        // off, so the row's status is final before it is read.
        FakeServer.settle();
        // After the reply, the row for the message holds the peer 8, the server's id 900 and
        // status 1.
        assertEquals("toacccountid=8 imid=900 status=1", imRow("你好", "toacccountid", "imid", "status"));
        assertTrue(AppHost.visibleTexts(chat).toString(), AppHost.visibleTexts(chat).contains("你好"));
        // Wang is not in this account's (unstored) follow list: the topbar offers to follow him.
        AppHost.tapTopbar(chat, 3);
        // Only the presence of 8 in the follow request's body is checked.
        assertTrue(FakeServer.await("/relation/followPerson").getBody().readUtf8().contains("8"));
    }

    @Test
    public void blockingThePeerIsUndoneWhenTheServerRefuses() throws Exception {
        // addBlackUser refuses with a message. The switch must flip on at the tap, then back off,
        // and the message must be toasted.
        FakeServer.answer("/account/addBlackUser", "{\"ok\":false,\"msg\":\"操作太频繁\"}");
        FakeServer.answer("/account/getMobilePerson", "{\"ok\":true,\"data\":{\"profile\":{\"aid\":8,\"name\":\"Wang\"}}}");
        Activity settings = open(new Intent(app, SingleIMSettingAct.class).putExtra("ARG_TOACCOUNT_ID", 8L));
        // await also settles, so the profile reply has reached the screen before the name is
        // checked.
        FakeServer.await("/account/getMobilePerson");
        assertTrue(AppHost.visibleTexts(settings).contains("Wang"));
        CusSettingBar block = (CusSettingBar) settings.findViewById(R.id.block_frame);
        // The tap goes to the checkbox frame inside the setting bar. The box turns on at once,
        // before any reply.
        AppHost.tap(block.findViewById(R.id.section_tail_right_area_checkbox_frame));
        assertTrue(block.getCheckBoxState());

        // Because await settles, the refusal has been handled by the next line and the box reset.
        String body = FakeServer.await("/account/addBlackUser").getBody().readUtf8();
        assertTrue(body, body.contains("ids=8"));
        assertFalse(block.getCheckBoxState());
        assertTrue(ShadowToast.showedToast("操作太频繁"));
    }

    @Test
    public void mutingAPeerLeavesAPeerWhoseIdBeginsTheSameUnmuted() throws Exception {
        // Mutes peer 88 on the device. No answer is set and no request is awaited for it.
        Activity muted = open(new Intent(app, SingleIMSettingAct.class).putExtra("ARG_TOACCOUNT_ID", 88L));
        CusSettingBar mute = (CusSettingBar) muted.findViewById(R.id.group_disturb_frame);
        AppHost.tap(mute.findViewById(R.id.section_tail_right_area_checkbox_frame));
        assertTrue(mute.getCheckBoxState());

        // Peer 8's id is a prefix of 88. Its switch must still be off, so the mute lookup must
        // match the whole id, not its beginning.
        Activity other = open(new Intent(app, SingleIMSettingAct.class).putExtra("ARG_TOACCOUNT_ID", 8L));
        assertFalse(((CusSettingBar) other.findViewById(R.id.group_disturb_frame)).getCheckBoxState());
    }

    @Test
    public void groupChatSendsTheMessageToTheRoomOfTheIntent() throws Exception {
        FakeServer.answer("/message/sendIm", "{\"ok\":true,\"data\":{\"chatId\":901,\"createTime\":1700000000000}}");
        // Stores group 50 with its name, as a server reply would provide it.
        ChatGroupManager.getInstance().saveGroupFromJson(new JSONObject("{\"id\":50,\"name\":\"村委会\"}"), 0);
        ContentValues row = new ContentValues();
        row.put("accountid", 7);
        row.put("imgroupid", 50);
        row.put("fromaccountid", 8);
        // A stored message from account 8 in group 50, which the chat must show when it opens.
        row.put("imid", 310);
        row.put("msg", "开会了");
        row.put("filetype", 0);
        row.put("status", 1);
        row.put("date", System.currentTimeMillis());
        app.getContentResolver().insert(T_IM, row);
        // Addresses room 50. The check below requires it to open as the group chat screen.
        Activity chat = open(ImIntents.buildChatIntent(app, 50, 0, 1));
        assertTrue(chat instanceof GroupIMConverDetailsActivity);
        FakeServer.settle();
        // The pager's first page holds the chat's message list, with the stored message.
        ShadowLooper.idleMainLooper();
        assertTrue(AppHost.visibleTexts(chat).toString(), AppHost.visibleTexts(chat).contains("开会了"));
        typeAndSend(chat, "大家好");

        String body = FakeServer.await("/message/sendIm").getBody().readUtf8();
        // A group message goes out with homeId 50 and receiverAccountId 0.
        assertTrue(body, body.contains("homeId=50") && body.contains("receiverAccountId=0"));
        // The stored copy keeps the group id.
        assertEquals("imgroupid=50", imRow("大家好", "imgroupid"));
    }

    @Test
    public void inASilencedGroupAFingerOnTheFaceButtonAndSendSendsNothing() throws Exception {
        ChatGroupManager.getInstance().saveGroupFromJson(new JSONObject("{\"id\":50,\"name\":\"村委会\"}"), 0);
        // disableChat 1 in room 50's settings brings up the all-muted banner checked next.
        RoomApi.saveGroupSettings(app, new JSONObject("{\"disableChat\":1}"), 50);
        Activity chat = open(ImIntents.buildChatIntent(app, 50, 0, 1));
        FakeServer.settle();
        assertTrue(AppHost.visibleTexts(chat).toString(), AppHost.visibleTexts(chat).contains("本群管理员开启了全体禁言"));
        AppHost.tap(chat.findViewById(R.id.im_button_face));
        assertFalse(AppHost.views(chat, GridView.class).stream().anyMatch(AppHost::onScreen)); // no face panel
        typeAndSend(chat, "大家好"); // 发送 lies under the cover too

        // Nothing may reach sendIm, so the cover must take both the face tap and the send tap.
        assertNoRequest("/message/sendIm");
    }

    @Test
    public void refusedSingleChatMessageIsMarkedFailedAndTheReasonShown() throws Exception {
        // sendIm refuses with a reason that must reach the user.
        FakeServer.answer("/message/sendIm", "{\"ok\":false,\"msg\":\"对方已将你拉黑\"}");
        Activity chat = open(ImIntents.buildSingleChatIntent(app, 8, "Wang"));
        typeAndSend(chat, "在吗");

        FakeServer.await("/message/sendIm");
        FakeServer.settle();
        // Status -1 marks the stored message as failed.
        assertEquals("status=-1", imRow("在吗", "status"));
        // The server's msg is shown as the latest toast.
        assertEquals("对方已将你拉黑", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void talkGroupMemberSendsToTheHomeOfTheChat() throws Exception {
        // homePerson names account 7 with status 1 in home 51. The non-member test below gets the
        // same reply without homePerson and keeps the message unsent.
        FakeServer.answer("/home/getHome", "{\"ok\":true,\"data\":{\"id\":51,\"name\":\"山歌队\",\"creatorProfileSimple\":{\"aid\":9},"
                + "\"homePerson\":{\"aid\":7,\"title\":1,\"status\":1}}}");
        Activity talk = open(ImIntents.buildTalkIntent(app, 51, 0, 0));
        // Sending waits for the home reply, so the screen knows the membership before the message
        // is typed.
        FakeServer.await("/home/getHome");
        typeAndSend(talk, "排练几点");

        String body = FakeServer.await("/message/sendIm").getBody().readUtf8();
        // A talk-group message is addressed by the home's id.
        assertTrue(body, body.contains("homeId=51"));
    }

    @Test
    public void talkGroupSettingsOpenFromTheChatHeaderAndShowTheGroupAndItsMembers() throws Exception {
        // getHome gives the group's name and creator, and getGuestList the two members the grid
        // must show.
        FakeServer.answer("/home/getHome", "{\"ok\":true,\"data\":{\"id\":53,\"name\":\"读书会\",\"privacy\":1,"
                + "\"creatorProfileSimple\":{\"aid\":9,\"name\":\"老周\"},\"homePerson\":{\"aid\":7,\"title\":1,\"status\":1}}}");
        FakeServer.answer("/home/getGuestList", "{\"ok\":true,\"data\":{\"list\":[{\"aid\":9,\"name\":\"老周\"},{\"aid\":7,\"name\":\"小李\"}]}}");
        Activity talk = open(ImIntents.buildTalkIntent(app, 53, 0, 0));
        FakeServer.await("/home/getHome");
        // The header button starts the settings screen, which AppHost.next hands back as an
        // activity.
        AppHost.tap(talk.findViewById(R.id.information_btn));

        Activity settings = AppHost.next(app);
        assertTrue(settings instanceof TalkGroupIMSettingAct);
        // The member list is requested by the settings screen, so it is awaited only after that
        // screen opens.
        FakeServer.await("/home/getGuestList");
        List<String> texts = AppHost.visibleTexts(settings);
        assertTrue(texts.toString(), texts.contains("圈子名称：读书会") && texts.contains("消息免打扰"));
        // each member's name has the width of its text
        android.widget.GridView grid = (android.widget.GridView) settings.findViewById(R.id.talk_group_member_grid_view);
        List<String> names = new java.util.ArrayList<String>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = (TextView) grid.getChildAt(i).findViewById(R.id.name);
            // A name counts only when it is on screen and its width holds its measured text, so a
            // clipped name is left out.
            if (AppHost.onScreen(name) && name.getWidth() >= name.getPaint().measureText(name.getText().toString())) {
                names.add(name.getText().toString());
            }
        }
        assertTrue(names.toString(), names.contains("老周") && names.contains("小李"));
    }

    @Test
    public void creatingATalkGroupOpensWithoutAStoredFollowList() throws Exception {
        // No contacts are saved first. The screen must open without its error toast and still show
        // the name field.
        Activity select = open(new Intent(app, SelectFriendToCreateTalkGroupAct.class));
        assertFalse(ShadowToast.showedToast("页面走神儿了~"));
        assertTrue(AppHost.onScreen(select.findViewById(R.id.quan_name_et)));
    }

    @Test
    public void talkGroupMessageOfANonMemberIsKeptUnsent() throws Exception {
        FakeServer.answer("/home/getHome", "{\"ok\":true,\"data\":{\"id\":52,\"name\":\"合唱团\",\"creatorProfileSimple\":{\"aid\":9}}}");
        Activity talk = open(ImIntents.buildTalkIntent(app, 52, 0, 0));
        FakeServer.await("/home/getHome");
        typeAndSend(talk, "我能进吗");

        assertNoRequest("/message/sendIm");
        assertEquals("status=-4", imRow("我能进吗", "status"));
    }

    @Test
    public void creatingATalkGroupSendsTheChosenFriendAndTheName() throws Exception {
        HashMap<Long, CloudContact> friends = new HashMap<Long, CloudContact>();
        // Stores one contact, account 9 named Wang, in account 7's list, so the selection screen
        // has one friend to tick.
        friends.put(9L, CloudContact.toCloudContact(new JSONObject("{\"profile\":{\"aid\":9,\"name\":\"Wang\"},\"relationFlag\":4}")));
        ContactController.saveGroupContacts(app, 7, friends);
        Activity select = open(new Intent(app, SelectFriendToCreateTalkGroupAct.class));
        AppHost.tap(AppHost.withText(select, TextView.class, "Wang"));
        ((EditText) select.findViewById(R.id.quan_name_et)).setText("山歌队");
        // The topbar tap submits the form. The body must carry the percent-encoded name and
        // inviteAids=9.
        AppHost.tapTopbar(select, 4);

        String body = FakeServer.await("/home/createHome").getBody().readUtf8();
        assertTrue(body, body.contains("name=%E5%B1%B1%E6%AD%8C%E9%98%9F") && body.contains("inviteAids=9"));
    }

    @Test
    public void creatingASummonRoomSendsTheTopicAndOpensTheSummoningScreen() throws Exception {
        // addSummon answers with summon 70 and invite_person 3. That count must reach the next
        // screen as KEY_CUR_NUM.
        FakeServer.answer("/summon/addSummon", "{\"ok\":true,\"data\":{\"summon\":{\"id\":70,\"topic\":\"夜跑\"},\"invite_person\":3}}");
        Activity create = open(new Intent(app, CreateNormalSummonRoomAct.class));
        ((EditText) create.findViewById(R.id.et_topic)).setText("夜跑");
        AppHost.tapTopbar(create, 4);

        String body = FakeServer.await("/summon/addSummon").getBody().readUtf8();
        assertTrue(body, body.contains("topic=%E5%A4%9C%E8%B7%91"));
        // Wrapping the body in & makes the check match the whole field, so minAge=120 or
        // xminAge=12 would not pass.
        assertTrue(body, ("&" + body + "&").contains("&minAge=12&")); // the age bar's whole range, 12 - 50+
        Intent summoning = shadowOf(app).getNextStartedActivity();
        // The summoning screen is named by its component, not a deep link.
        assertEquals(SummoningAct.class.getName(), summoning.getComponent().getClassName());
        assertEquals(3, summoning.getIntExtra("KEY_CUR_NUM", 0));
    }

    @Test
    public void forwardingAPendingMessageAimsItAtTheChosenGroupChat() throws Exception {
        ChatGroupManager.getInstance().saveGroupFromJson(new JSONObject("{\"id\":50,\"name\":\"村委会\"}"), 0);
        ContentValues row = new ContentValues();
        row.put("accountid", 7);
        row.put("imgroupid", 50);
        row.put("latesttime", System.currentTimeMillis());
        // A conversation row for group 50 makes it a target the forward list can offer.
        app.getContentResolver().insert(T_CONVERSATION, row);
        IM message = new IM();
        message.setMsg("转发我");
        message.setToAccount(8);
        // Clearing first leaves this message as the only pending one when the target screen reads
        // it.
        ImStateManager.getInstance().clearPending();
        ImStateManager.getInstance().addPending(message);

        Activity select = open(new Intent(app, SelectTransmitTargetAct.class).putExtra("ARG_TOACCOUNT_ID", 8L));
        ListView list = AppHost.views(select, ListView.class).get(0);
        // Child 1 of the list is tapped. The assertions below require it to be group 50's row.
        AppHost.tap(list.getChildAt(1));
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Confirming in the dialog must end the screen with RESULT_OK and aim the pending message
        // at the chosen group.
        AppHost.tap(confirm.findViewById(R.id.btn_dialog_ok));

        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // pollPending takes the message back, now aimed at group 50 with a positive group id.
        IM pending = ImStateManager.getInstance().pollPending();
        assertEquals(50, pending.getImGroupId());
        assertTrue(pending.getGroupId() > 0);
    }

    @Test
    public void groupsTickedForSyncStayTickedWhenTheirListIsReopenedAndArePublishedOnce() throws Exception {
        ChatGroupManager.getInstance().saveGroupFromJson(new JSONObject("{\"id\":841,\"name\":\"山歌队\"}"), 0);
        ChatGroupManager.getInstance().saveGroupFromJson(new JSONObject("{\"id\":843,\"name\":\"夜跑群\"}"), 0);
        // Opens room 841. The panel and its menu entry start the post editor, taken with
        // AppHost.next.
        Activity room = open(ImIntents.buildChatIntent(app, 841, 0, 1));
        AppHost.tap(room.findViewById(R.id.panel));
        AppHost.tap(AppHost.withText(room, TextView.class, "沉淀帖子"));
        Activity edit = AppHost.next(app);
        AppHost.tap(edit.findViewById(R.id.rl_synchro));
        // Robolectric records a start for result but does not launch it, so the picker is opened
        // by hand from that intent.
        ShadowActivity.IntentForResult sync = shadowOf(edit).getNextStartedActivityForResult();
        Activity groups = open(sync.intent);
        // The taps open the partial list, tick both groups, then close and reopen it. The ticks
        // must survive the reopening.
        AppHost.tap(AppHost.withText(groups, TextView.class, "部分转发"));
        AppHost.tap(AppHost.withText(groups, TextView.class, "山歌队"));
        AppHost.tap(AppHost.withText(groups, TextView.class, "夜跑群"));
        AppHost.tap(AppHost.withText(groups, TextView.class, "部分转发")); // closed
        AppHost.tap(AppHost.withText(groups, TextView.class, "部分转发")); // and open again
        for (String name : new String[]{"山歌队", "夜跑群"}) {
            // Each checkbox is found through its name's parent row.
            View box = ((View) AppHost.withText(groups, TextView.class, name).getParent()).findViewById(R.id.cb_select_group);
            assertTrue(name, AppHost.onScreen(box) && ((CheckBox) box).isChecked());
        }
        AppHost.tapTopbar(groups, 4);
        // The picker's result is handed back to the editor by hand, as Robolectric does not
        // deliver it.
        shadowOf(edit).receiveResult(sync.intent, shadowOf(groups).getResultCode(), shadowOf(groups).getResultIntent());

        ((EditText) edit.findViewById(R.id.et_content)).setText("同步");
        AppHost.tapTopbar(edit, 4);
        String body = FakeServer.await("/dynamic/publish").getBody().readUtf8();
        // Both ids go out joined by a percent-encoded comma. The & after them ends the field, so a
        // repeated id would fail the check.
        assertTrue(body, body.contains("syncrange=841%2C843&"));
    }

    @Test
    public void customStickersAreListedAndTheCheckedOneIsRemoved() throws Exception {
        FakeServer.answer("/message/getUserDefinedFace", "{\"ok\":true,\"data\":{\"list\":["
                + "{\"filePath\":\"/face/a.gif\",\"fileType\":2},{\"filePath\":\"/face/b.gif\",\"fileType\":2}]}}");
        // The deep link is opened by action and data alone, and open resolves it to the manifest's
        // activity.
        Activity faces = open(new Intent("com.valleren.action.view").setData(Uri.parse("lianxizq://group/custom_face")));
        FakeServer.await("/message/getUserDefinedFace");
        GridView grid = AppHost.views(faces, GridView.class).get(0);
        // The grid holds one cell more than the two stickers served.
        assertEquals(3, grid.getAdapter().getCount());

        // The first topbar tap shows the checkboxes. After cell 0 is ticked, the second tap
        // removes the ticked sticker.
        AppHost.tapTopbar(faces, 4);
        ShadowLooper.idleMainLooper();
        AppHost.tap(grid.getChildAt(0).findViewById(R.id.checkBox));
        AppHost.tapTopbar(faces, 4);

        String body = FakeServer.await("/message/removeUserDefinedFace").getBody().readUtf8();
        // Only a.gif, percent-encoded together with its slashes, may be in the body.
        assertTrue(body, body.contains("%2Fface%2Fa.gif") && !body.contains("b.gif"));
    }

    @Test
    public void theFacePanelShowsAndAFingerOnItsSortButtonOpensTheCustomStickers() throws Exception {
        Activity chat = open(ImIntents.buildSingleChatIntent(app, 8, "Wang"));
        AppHost.tap(chat.findViewById(R.id.im_button_face));
        // rb_custom switches the face panel to the custom stickers, where the sort label is found
        // by text.
        AppHost.tap(chat.findViewById(R.id.rb_custom));
        AppHost.tap(AppHost.withText(chat, TextView.class, "整理"));
        // The started intent may be implicit, so it is resolved through the package manager before
        // its class is compared.
        Intent sort = shadowOf(app).getNextStartedActivity();
        assertEquals(com.valleren.plugin.im.IMCustomFaceAct.class.getName(),
                app.getPackageManager().resolveActivity(sort, 0).activityInfo.name);
    }

    @Test
    public void aFingerOnAnEmojiPutsItIntoTheInputAndSendSendsIt() throws Exception {
        FakeServer.answer("/message/sendIm", "{\"ok\":true,\"data\":{\"chatId\":902,\"createTime\":1700000000000}}");
        Activity chat = open(ImIntents.buildSingleChatIntent(app, 8, "Wang"));
        AppHost.tap(chat.findViewById(R.id.im_button_face));
        // The first grid on screen is taken as the emoji page.
        GridView emojis = AppHost.views(chat, GridView.class).stream().filter(AppHost::onScreen).findFirst().get();
        AppHost.tap(emojis.getChildAt(0));
        AppHost.tap(emojis.getChildAt(18)); // the first of the third row, above the tabs
        EditText edit = AppHost.views(chat, BottomIMBar.class).get(0).getIM_Text_Edit();
        // Each emoji is a surrogate pair, so two taps leave four chars in the field.
        assertEquals("\uD83D\uDE00\uD83D\uDE12", edit.getText().toString());

        AppHost.tap(chat.findViewById(R.id.IM_Text_Send));
        String body = FakeServer.await("/message/sendIm").getBody().readUtf8();
        // Both emojis appear in the body as percent-encoded UTF-8.
        assertTrue(body, body.contains("content=%F0%9F%98%80%F0%9F%98%92"));
    }

    @Test
    public void historySearchFindsTheMatchingMessageAndOpensTheChatAtIt() throws Exception {
        // Two messages to account 8, of which only the first contains the query.
        storeMessage(301, "周六去赶集");
        storeMessage(302, "明天见");
        Activity search = open(new Intent("com.valleren.action.view").setData(Uri.parse("lianxizq://search/detail"))
                .putExtra("toAccountId", 8L));
        ((EditText) search.findViewById(R.id.editText_Search)).setText("赶集");
        // Runs the search the text change queued before the results are read.
        ShadowLooper.idleMainLooper();

        ListView results = (ListView) search.findViewById(R.id.list_view);
        // Exactly one row must match.
        assertEquals(1, results.getAdapter().getCount());
        assertTrue(AppHost.visibleTexts(search).toString(), AppHost.visibleTexts(search).contains("Tester")); // the sender beside the count
        AppHost.tap(results.getChildAt(0));
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals("lianxizq://chat_single/detail", chat.getDataString());
        // The result opens the single chat at message 301 through the msgId extra.
        assertEquals(301, chat.getLongExtra("msgId", 0));
    }

    @Test
    public void chatRecordSearchShowsAMessageFoundInAnotherCase() throws Exception {
        storeMessage(303, "Hello Tom");
        ContentValues typed = new ContentValues();
        typed.put("type", 0); // a sent message, as the chat stores it: the search skips rows without a type
        app.getContentResolver().update(T_IM, typed, "imid = ?", new String[]{"303"});
        Activity search = open(new Intent(app, GroupRecordSearchNewAct.class).putExtra("toAccountId", 8L));
        ((EditText) search.findViewById(R.id.EditText_Search)).setText("hello");
        ListView results = (ListView) search.findViewById(R.id.list);
        // The results come in after the text change, so the looper is run until the list has at
        // least one row.
        AppHost.idleUntil(() -> results.getChildCount() > 0);
        // The rows are laid out and drawn before their texts are read.
        AppHost.drawFrames(search.getWindow().getDecorView());
        assertTrue(AppHost.visibleTexts(search).toString(), AppHost.visibleTexts(search).contains("Hello Tom"));
    }

    /**
     * Inserts a message from account 7 to account 8 with the given server id and text, leaving
     * status and type unset.
     */
    private void storeMessage(long imId, String text) {
        ContentValues row = new ContentValues();
        row.put("accountid", 7);
        row.put("imgroupid", 0);
        row.put("fromaccountid", 7);
        row.put("toacccountid", 8);
        row.put("imid", imId);
        row.put("msg", text);
        row.put("filetype", 0);
        row.put("date", System.currentTimeMillis());
        app.getContentResolver().insert(T_IM, row);
    }

    @Test
    public void startingAVoteSendsTitleAndCommaSeparatedOptionsForTheRoom() throws Exception {
        // The vote API replies with code 200 instead of an ok flag.
        FakeServer.answer("/vote/sendVote", "{\"code\":200,\"data\":{\"voteId\":3}}");
        Activity start = open(new Intent(app, GroupStartVoteAct.class).putExtra("roomId", 50L));
        ((EditText) start.findViewById(R.id.et_content)).setText("周末去哪");
        // Each option is a SingleChooseView child of SetVoteView, and only the first two get
        // texts.
        SetVoteView options = (SetVoteView) start.findViewById(R.id.multi_choose_view);
        ((SingleChooseView) options.getChildAt(0)).getContentEt().setText("去海边");
        ((SingleChooseView) options.getChildAt(1)).getContentEt().setText("去爬山");
        AppHost.tapTopbar(start, 4);

        String body = FakeServer.await("/vote/sendVote").getBody().readUtf8();
        // The options are joined by a comma and percent-encoded like the texts.
        assertTrue(body, body.contains("roomId=50") && body.contains("options=%E5%8E%BB%E6%B5%B7%E8%BE%B9%2C%E5%8E%BB%E7%88%AC%E5%B1%B1"));
        assertTrue(body, body.contains("anonymous=2")); // the anonymous box left unticked: a named vote
        assertEquals("发起投票成功", ShadowToast.getTextOfLatestToast());
        // On success the screen toasts and finishes.
        assertTrue(start.isFinishing());
    }

    @Test
    public void aVoteWithEmptyOptionsIsRefusedBeforeAnyRequest() throws Exception {
        // A title with both options left empty.
        Activity start = open(new Intent(app, GroupStartVoteAct.class).putExtra("roomId", 50L));
        ((EditText) start.findViewById(R.id.et_content)).setText("周末去哪");
        AppHost.tapTopbar(start, 4);

        assertNoRequest("/vote/sendVote");
        // Refused input keeps the screen open.
        assertFalse(start.isFinishing());
    }

    @Test
    public void aOneLetterVoteTitleIsRefusedBeforeAnyRequest() throws Exception {
        // A title of one character, with one option filled in.
        Activity start = open(new Intent(app, GroupStartVoteAct.class).putExtra("roomId", 50L));
        ((EditText) start.findViewById(R.id.et_content)).setText("去");
        SetVoteView options = (SetVoteView) start.findViewById(R.id.multi_choose_view);
        ((SingleChooseView) options.getChildAt(0)).getContentEt().setText("去海边");
        AppHost.tapTopbar(start, 4);

        assertNoRequest("/vote/sendVote");
        assertFalse(start.isFinishing());
    }

    @Test
    public void voteDetailShowsTheRunningVoteFromTheServer() throws Exception {
        // The end lies a day after now, so the vote must show as running. allCount 3 must appear
        // as the total.
        FakeServer.answer("/vote/getVote", "{\"code\":200,\"data\":{\"vote\":{\"allCount\":3,\"personList\":[],\"result\":{\"去海边\":1},"
                + "\"vote\":{\"id\":3,\"title\":\"周末去哪\",\"options\":\"去海边,去爬山\",\"maxChoose\":1,"
                + "\"end\":" + (System.currentTimeMillis() + 86400000L) + "}}}}");
        Activity detail = open(new Intent(app, GroupVoteDetailAct.class).putExtra("roomId", 50L).putExtra("votedId", 3L));
        FakeServer.await("/vote/getVote");

        List<String> texts = AppHost.visibleTexts(detail);
        assertTrue(texts.toString(), texts.contains("周末去哪") && texts.contains("共3票") && texts.contains("进行中"));
    }

    @Test
    public void aVoteSetToEndInZeroDaysEndsTodayNotTomorrow() throws Exception {
        Activity start = open(new Intent(app, GroupStartVoteAct.class).putExtra("roomId", 50L));
        AppHost.tap(start.findViewById(R.id.tv_end_time));
        // The end-time picker is laid out so its position in the window can be read.
        AppHost.drawFrames(start.getWindow().getDecorView());
        View days = start.findViewById(R.id.numberPicker_day);
        int[] at = new int[2];
        days.getLocationInWindow(at);
        float x = at[0] + days.getWidth() / 2f, y = at[1] + days.getHeight() / 6f; // the row above 1, i.e. 0
        long now = android.os.SystemClock.uptimeMillis();
        // A down and an up at the same point form a tap on the picker's upper row.
        days.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        days.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        AppHost.drawFrames(days.getRootView());
        // right_button confirms the chosen time into tv_end_time.
        AppHost.tap(start.findViewById(R.id.right_button));

        String end = ((TextView) start.findViewById(R.id.tv_end_time)).getText().toString();
        // The end text is parsed to the minute. Zero days must end within the hour, while one day
        // would end about 24 hours ahead.
        long endsAt = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse(end).getTime();
        assertTrue(end, endsAt < System.currentTimeMillis() + 60 * 60 * 1000L);
    }

    @Test
    public void theGroupChatsDiscussionTabListsTheDiscussionsTheServerSends() throws Exception {
        ChatGroupManager.getInstance().saveGroupFromJson(new JSONObject("{\"id\":12,\"name\":\"村委会\"}"), 0); // no discussion stored yet
        FakeServer.answer("/discuss/getDiscussList", "{\"ok\":true,\"data\":{\"list\":[{\"id\":3,\"roomId\":12,\"name\":\"周末去哪\",\"onlineCount\":2}]}}");
        Intent intent = ImIntents.buildChatIntent(app, 12, 0, 1);
        // The intent is resolved by hand and the activity built without open, so the looper is not
        // idled after setup. The settle below does that.
        intent.setComponent(new ComponentName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name));
        Activity room = Robolectric.buildActivity(GroupIMConverDetailsActivity.class, intent).setup().get();
        FakeServer.settle();
        AppHost.swipeLeft(room.getWindow().getDecorView()); // to the second tab, the discussions
        // The request for the second tab's discussions must name room 12.
        String body = FakeServer.await("/discuss/getDiscussList").getBody().readUtf8();
        assertTrue(body, body.contains("roomId=12"));
        AppHost.drawFrames(room.getWindow().getDecorView());

        // The discussion's name is shown after the question label.
        assertTrue(AppHost.visibleTexts(room).toString(), AppHost.visibleTexts(room).contains("提问：周末去哪"));
    }

    @Test
    public void aPullOnTheChatRecordsThatTheSystemCancelsFoldsItsHeaderAway() throws Exception {
        storeMessage(304, "周六去赶集");
        Activity search = open(new Intent("com.valleren.action.view").setData(Uri.parse("lianxizq://search/detail"))
                .putExtra("toAccountId", 8L));
        View records = search.findViewById(R.id.IMList);
        int[] at = new int[2];
        records.getLocationInWindow(at);
        // The touch lands 20 px below the top of the records list, inside it.
        float x = at[0] + records.getWidth() / 2f, y = at[1] + 20;
        long now = SystemClock.uptimeMillis();
        records.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A move of 80 px down pulls the refresh header into view, as the next check confirms.
        records.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 16, MotionEvent.ACTION_MOVE, x, y + 80, 0));
        AppHost.drawFrames(records.getRootView());
        assertTrue(AppHost.visibleTexts(search).toString(), AppHost.visibleTexts(search).contains("下拉刷新"));
        // The system cancels the gesture, and the header must fold away as it does after a release
        // without a refresh.
        records.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 32, MotionEvent.ACTION_CANCEL, x, y + 80, 0));
        AppHost.drawFrames(records.getRootView());

        assertFalse(AppHost.visibleTexts(search).toString(), AppHost.visibleTexts(search).contains("下拉刷新"));
    }
}
