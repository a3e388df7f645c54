/*
 * Robolectric tests that drive the app's push handling end to end, either by broadcasting command
 * JSON as the push connection would or by running a local socket server that the app's push
 * service connects to once the fake HTTP server names it. setUp starts the app host and the fake
 * HTTP server and logs in. Each test then checks the results: stored IM rows, conversation rows,
 * notifications, controller lists, a dialog, or a closed socket. Much of the work finishes on
 * background threads, so the helpers poll for up to 5 s while idling the main looper. tearDown
 * closes any push server a test opened.
 */
package com.valleren.zq.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.valleren.core.config.MessageSettings;
import com.valleren.core.push.connection.IPushMonitor;
import com.valleren.core.service.RemoteCoreService;
import com.valleren.core.settings.ChatHistoryClearer;
import com.valleren.core.settings.SettingKeys;
import com.valleren.plugin.im.ConversationUris;
import com.valleren.plugin.im.ImContentUri;
import com.valleren.plugin.sqlite.ServerPushMessageProvider;
import com.valleren.zq.AppHost;
import com.valleren.zq.FakeServer;
import com.valleren.zq.R;
import com.valleren.zq.activity.MainActivity;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.application.GroupApplication;
import com.valleren.zq.controller.QuanAssistantController;
import com.valleren.zq.controller.ReplyMeController;
import com.valleren.zq.login.AccountLoginApi;
import com.valleren.zq.view.BottomTab;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Receive push messages and show notifications. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    /**
     * Set anew by AppHost.start in each setUp; the helpers query its content resolver and
     * notification manager.
     */
    private Application app;
    /**
     * Stays null unless a test creates a server, which is why tearDown checks it before closing.
     */
    private PushServer pushServer;

    @Before
    public void setUp() throws Exception {
        app = AppHost.start();
        FakeServer.start();
        AppHost.login(app);
        MessageSettings.setNightQuiet(app, false); // the test must not depend on the hour it runs
    }

    @After
    public void tearDown() {
        // Only the socket-based tests open a server; the broadcast-only tests leave this null.
        if (pushServer != null) {
            pushServer.close();
        }
    }

    /**
     * A push server on this machine (ephemeral port) speaking PushClient's protocol: each frame is a
     * 4-byte length and JSON, a header ({commandId}) then a body. Login 1001 is answered 61001, the
     * offline pull 1009 with 61009 (one flag while messages wait), the message pull 1010 with 61010
     * and its msgList, heartbeats 1004 with 61004; a live push is 61000. It keeps every command.
     */
    private static final class PushServer {
        /**
         * Bound to loopback on port 0 so the system picks a free port; connectionAnswer reads the
         * chosen host and port back.
         */
        final ServerSocket server;
        /**
         * Every commandId read, in arrival order across all connections. It is copy-on-write
         * because serving threads append while the test thread calls contains.
         */
        final List<Integer> commands = new CopyOnWriteArrayList<Integer>();
        /**
         * Every accepted socket, in accept order. close() closes them all, and
         * logoutClosesThePushConnection takes the last one.
         */
        final List<Socket> clients = new CopyOnWriteArrayList<Socket>();
        /**
         * Sockets whose serve loop ended with an exception, including end of stream when the app
         * closes its side, because readInt then throws.
         */
        final List<Socket> ended = new CopyOnWriteArrayList<Socket>();
        /**
         * Filled once by the constructor and never emptied, so a repeated 1010 pull returns the
         * same list again.
         */
        final JSONArray offline = new JSONArray();
        /**
         * Output stream of the most recently accepted connection. It is volatile because a serving
         * thread writes it and the test thread reads it in push().
         */
        volatile DataOutputStream out;

        PushServer(String... offlineCommands) throws Exception {
            for (String c : offlineCommands) {
                // The msgId uses the length before the put, so the first offline command gets
                // "off0", the second "off1", and so on.
                offline.put(new JSONObject(c).put("report", false).put("msgId", "off" + offline.length()));
            }
            server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
            // accept blocks until close() shuts the server socket; the IOException that follows
            // ends this loop.
            Thread acceptor = new Thread() {
                @Override
                public void run() {
                    try {
                        while (true) {
                            final Socket client = server.accept();
                            clients.add(client);
                            Thread serving = new Thread() {
                                @Override
                                public void run() {
                                    serve(client);
                                }
                            };
                            // Daemon threads so that a serve loop still blocked in a read cannot
                            // keep the test JVM alive.
                            serving.setDaemon(true);
                            serving.start();
                        }
                    } catch (IOException closed) {
                        // the test is over
                    }
                }
            };
            acceptor.setDaemon(true);
            acceptor.start();
        }

        /** The /message/getConnection answer that names this server. */
        String connectionAnswer() throws Exception {
            JSONObject connection = new JSONObject().put("errorCode", 200).put("sessionId", "s1").put("servers",
                    new JSONArray().put(server.getInetAddress().getHostAddress() + "," + server.getLocalPort() + ",1"));
            return new JSONObject().put("code", "200").put("data", new JSONObject().put("connection", connection)).toString();
        }

        private void serve(Socket client) {
            try {
                DataInputStream in = new DataInputStream(client.getInputStream());
                DataOutputStream o = new DataOutputStream(client.getOutputStream());
                // Set before any frame is read, so push() targets the newest connection even
                // before its login command arrives.
                out = o;
                while (true) {
                    // Each command is two frames: the header is parsed for commandId, and the body
                    // frame is read and discarded.
                    int command = new JSONObject(read(in)).getInt("commandId");
                    read(in);
                    // Recorded before the answer is sent, so seeing 1010 in the list means the
                    // pull request arrived, not that the app has handled the reply.
                    commands.add(command);
                    if (command == 1001) {
                        send(o, 61001, new JSONObject().put("errorCode", 200));
                    } else if (command == 1009) {
                        JSONObject map = new JSONObject();
                        // With one offline command the map is {"f1":1}; with none it stays empty,
                        // which tells the client there is nothing to pull.
                        if (offline.length() > 0) {
                            map.put("f1", offline.length());
                        }
                        send(o, 61009, new JSONObject().put("errorCode", 200).put("offlineMap", map));
                    } else if (command == 1010) {
                        send(o, 61010, new JSONObject().put("errorCode", 200).put("msgList", offline));
                    } else if (command == 1004) {
                        send(o, 61004, new JSONObject().put("errorCode", 200));
                    }
                }
            } catch (Exception closed) {
                // the client or the test closed the connection
                ended.add(client);
            }
        }

        private static String read(DataInputStream in) throws IOException {
            // readInt takes a 4-byte big-endian length, matching writeInt in send, and readFully
            // blocks until the whole frame is in.
            byte[] frame = new byte[in.readInt()];
            in.readFully(frame);
            return new String(frame, "UTF-8");
        }

        private static void send(DataOutputStream o, int commandId, JSONObject body) throws Exception {
            // Locks on the stream so a live push from the test thread cannot interleave its frames
            // with a reply from the serving thread.
            synchronized (o) {
                byte[] header = new JSONObject().put("commandId", commandId).toString().getBytes("UTF-8");
                byte[] bytes = body.toString().getBytes("UTF-8");
                // The length prefix counts UTF-8 bytes, not characters, so Chinese text such as
                // "在线消息" is sent with 12 body bytes of message text.
                o.writeInt(header.length);
                o.write(header);
                o.writeInt(bytes.length);
                o.write(bytes);
                o.flush();
            }
        }

        /** Pushes a command live on the latest connection. */
        void push(String command) throws Exception {
            // Needs a connection to exist first; connectPush waits for the 1010 pull, which only
            // comes over an accepted connection.
            send(out, 61000, new JSONObject(command).put("report", false).put("msgId", "live"));
        }

        void close() {
            try {
                // Closing the server socket ends the acceptor, and closing each client makes its
                // serving thread's read fail, which adds that socket to ended.
                server.close();
                for (Socket client : clients) {
                    client.close();
                }
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    /**
     * Binds RemoteCoreService as Android does for the app's registerPushService. Its onCreate is
     * left out: the ping monitor it starts runs "ping www.baidu.com".
     */
    private void bindPushService() {
        // The same intent object is registered with the shadow below, so the app's bindService
        // with a matching intent receives this binder.
        Intent bind = new Intent(app, RemoteCoreService.class).setAction(IPushMonitor.class.getName());
        // get() returns the service instance without driving its lifecycle; only onBind is called,
        // on the next line.
        RemoteCoreService service = Robolectric.buildService(RemoteCoreService.class, bind).get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, RemoteCoreService.class), service.onBind(bind));
        ((GroupApplication) app).registerPushService();
        // Runs the queued service-connection callback so the push service actually starts
        // connecting.
        ShadowLooper.idleMainLooper();
    }

    /** Waits (5 s at most) until the push refresh that entering the main screen runs on its own thread is over. */
    private static void awaitPushRefresh() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        boolean running = true;
        // The refresh counts as running while any live thread has a frame in a nested or anonymous
        // class of AccountLoginApi. A refresh that has not started yet is not detected, so this
        // can return at once.
        while (running && System.currentTimeMillis() < end) {
            running = false;
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                for (StackTraceElement frame : stack) {
                    running |= frame.getClassName().startsWith(AccountLoginApi.class.getName() + "$");
                }
            }
            Thread.sleep(30);
        }
    }

    /** Connects the account's push to a push server of the test's own and opens the main screen. */
    private MainActivity connectPush() throws Exception {
        // The order matters: the server must exist before its address is served as the
        // getConnection answer, and that answer must be registered before binding triggers the
        // request.
        pushServer = new PushServer();
        FakeServer.answer("/message/getConnection", pushServer.connectionAnswer());
        bindPushService();
        MainActivity main = (MainActivity) AppHost.launch(app);
        FakeServer.settle();
        awaitPushRefresh();
        long end = System.currentTimeMillis() + 5000;
        // The 1010 pull follows login and the offline check, so its arrival shows that the
        // connection is set up; on timeout the method returns anyway.
        while (!pushServer.commands.contains(1010) && System.currentTimeMillis() < end) {
            Thread.sleep(30);
        }
        return main;
    }

    /** A chat message command with one more field of its "im" (homeId, homeType, showFlag). */
    private static String with(String command, String key, Object value) throws Exception {
        // "message" holds JSON as a string inside JSON, so it is parsed twice, changed, and
        // serialized back into a string.
        JSONObject message = new JSONObject(new JSONObject(command).getString("message"));
        message.getJSONObject("im").put(key, value);
        return new JSONObject().put("message", message.toString()).toString();
    }

    /** Waits (5 s at most) for a condition, idling the main looper. */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        // Returns quietly on timeout; each caller asserts the same condition afterwards so that a
        // failure shows the actual value.
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The titles of the notifications shown. */
    private List<String> titles() {
        List<String> titles = new ArrayList<String>();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // Reads the title from the notification extras, so only notifications built with
            // EXTRA_TITLE give a non-null entry.
            titles.add(n.extras.getString(Notification.EXTRA_TITLE));
        }
        return titles;
    }

    /** The command JSON the push connection hands over, as PushMessageCallback broadcasts it. */
    private static String command(int messageType, long imId, String msg, String content) throws Exception {
        // Defaults to sender 88 named "Wang", the sender the mute key and the toAccountId
        // assertions expect.
        return command(88, "Wang", messageType, imId, msg, content);
    }

    private static String command(long sender, String name, int messageType, long imId, String msg, String content)
            throws Exception {
        // rAid 7 matches the accountid the queries filter on. createTime grows with the id, so
        // imId 501 gives 1700000501000 and later ids sort after earlier ones.
        JSONObject im = new JSONObject().put("id", imId).put("sAid", sender).put("rAid", 7).put("msg", msg)
                .put("content", content).put("showFlag", 1).put("createTime", 1700000000000L + imId * 1000)
                .put("sProfileSimple", new JSONObject().put("aid", sender).put("name", name));
        JSONObject message = new JSONObject().put("messageType", messageType).put("im", im);
        return new JSONObject().put("message", message.toString()).toString();
    }

    /** A pushed notice that is no chat message: the "im" of node type, content and extJson. */
    private static String notice(int type, String content, JSONObject ext, JSONObject message) throws Exception {
        // The notice's id is its type, so each notice type here produces a distinct id.
        JSONObject im = new JSONObject().put("id", type).put("type", type).put("sAid", 88).put("rAid", 7)
                .put("content", content).put("createTime", 1700000000000L).put("extJson", ext)
                .put("sProfileSimple", new JSONObject().put("aid", 88).put("name", "Wang"));
        // Puts the "im" into the caller's message object, then nests the whole thing as a string,
        // as command() does.
        return new JSONObject().put("message", message.put("im", im).toString()).toString();
    }

    private void push(String... commands) {
        Intent intent = new Intent("com.valleren.core.push_message_main_ui_pro");
        // A single command uses the single-message action with commandJsonStr; several switch the
        // action to the array one with commandJsonStrArray.
        if (commands.length == 1) {
            intent.putExtra("commandJsonStr", commands[0]);
        } else {
            intent.setAction("com.valleren.core.push_message_array_main_ui_pro");
            ArrayList<String> list = new ArrayList<String>();
            for (String c : commands) {
                list.add(c);
            }
            intent.putStringArrayListExtra("commandJsonStrArray", list);
        }
        app.sendBroadcast(intent);
        // Lets the receivers registered on the main looper handle the broadcast before the caller
        // starts polling.
        ShadowLooper.idleMainLooper();
    }

    /** Messages stored for the account, waiting for the dispatch thread (5 s at most). */
    private List<String> storedMessages(int expected) throws Exception {
        List<String> msgs = new ArrayList<String>();
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            msgs.clear();
            // Ordering by _id gives insertion order, and each row is rendered as "msg|type" for
            // compact assertions.
            Cursor c = app.getContentResolver().query(ImContentUri.buildImUri(app), new String[]{"msg", "type"},
                    "accountid = 7", null, "_id ASC");
            while (c.moveToNext()) {
                msgs.add(c.getString(0) + "|" + c.getInt(1));
            }
            c.close();
            // With expected 0 this breaks on the first pass, so storedMessages(0) checks what is
            // stored right now without waiting.
            if (msgs.size() >= expected) {
                break;
            }
            Thread.sleep(30);
            ShadowLooper.idleMainLooper();
        }
        FakeServer.settle();
        return msgs;
    }

    /** The notifications shown once the dispatch thread has posted the expected count (5 s at most). */
    private List<Notification> notifications(int expected) throws InterruptedException {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        long end = System.currentTimeMillis() + 5000;
        // On timeout it returns whatever is shown, possibly fewer than expected, and the caller's
        // assertion reports the difference.
        while (shadowOf(manager).getAllNotifications().size() < expected && System.currentTimeMillis() < end) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper();
        }
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void pushedChatMessageIsStoredAndNotifiedWithALinkToTheChat() throws Exception {
        push(command(0, 501, "你好", ""));

        assertEquals("[你好|1]", storedMessages(1).toString());
        List<Notification> shown = notifications(1);
        assertEquals(1, shown.size());
        // One message from one sender gives the title "Wang(1条新消息)", and the content intent leads
        // to that sender's chat through toAccountId 88.
        assertEquals("Wang(1条新消息)", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(88L, open.getLongExtra("toAccountId", 0));

        push(command(89, "周木匠", 0, 502, "在吗", ""));
        storedMessages(2);
        List<String> links = new ArrayList<String>();
        for (Notification n : notifications(2)) {
            links.add(n.extras.getString(Notification.EXTRA_TITLE) + "->"
                    + shadowOf(n.contentIntent).getSavedIntent().getLongExtra("toAccountId", 0));
        }
        // Sorted because the notification manager's order for two senders is not what this test
        // checks.
        Collections.sort(links);
        assertEquals("[Wang(1条新消息)->88, 周木匠(1条新消息)->89]", links.toString()); // each chat counts its own
    }

    @Test
    public void pushedListIsStoredInOrderAndSystemMessagesShowTheirContent() throws Exception {
        // Two commands, so push sends them as one array broadcast; the second has type 1, an empty
        // msg and only content.
        push(command(0, 601, "第一条", ""), command(1, 602, "", "Wang 加入了群"));

        // The system-style command is stored with its content as msg and type 99, after the chat
        // message in push order.
        assertEquals("[第一条|1, Wang 加入了群|99]", storedMessages(2).toString());
    }

    @Test
    public void mutedChatIsStoredWithoutANotification() throws Exception {
        // The muted id names the single chat with sender 88, the default sender of command().
        ChatHistoryClearer.getInstance(app, 7).saveString(app, SettingKeys.getMutedIdsKey(), "SINGLE_CHAT_88");
        push(command(0, 701, "静音消息", ""));

        assertEquals("[静音消息|1]", storedMessages(1).toString());
        // notifications(1) waits the full 5 s here, because no notification ever appears.
        assertTrue(notifications(1).isEmpty());
    }

    @Test
    public void pushServerOfTheConnectionAnswerDeliversChatsAndStaysConnectedOnTheMainScreen() throws Exception {
        // The offline message reaches the app through the 1009 and 1010 pull once the service
        // binds, before any screen is opened.
        pushServer = new PushServer(command(0, 801, "离线消息", ""));
        FakeServer.answer("/message/getConnection", pushServer.connectionAnswer());
        bindPushService();
        assertEquals("[离线消息|1]", storedMessages(1).toString());

        assertTrue(AppHost.launch(app) instanceof MainActivity);
        FakeServer.settle();
        awaitPushRefresh();
        // The command list is the failure message, so an unexpected 1002 shows every command that
        // was sent.
        assertFalse(pushServer.commands.toString(), pushServer.commands.contains(1002));
        pushServer.push(command(0, 802, "在线消息", ""));

        assertEquals("[离线消息|1, 在线消息|1]", storedMessages(2).toString());
        Cursor c = app.getContentResolver().query(ConversationUris.getConversationUri(app), new String[]{"msg", "newmsgcount"},
                "accountid = 7", null, null);
        List<String> conversations = new ArrayList<String>();
        while (c.moveToNext()) {
            conversations.add(c.getString(0) + "|" + c.getInt(1));
        }
        c.close();
        // One conversation row holds the latest message and counts both, the offline one and the
        // live one.
        assertEquals("[在线消息|2]", conversations.toString());
        // Opening the main screen must reuse the service's connection rather than open a second
        // one.
        assertEquals(1, pushServer.clients.size());
    }

    @Test
    public void pushedRepliesCircleApplicationsAndSedimentRepliesReachTheirLists() throws Exception {
        // Three notices go in one array broadcast; only the third carries an extra field,
        // praisetype, in its message.
        push(notice(600001, "", new JSONObject().put("feed", new JSONObject().put("id", 5).put("content", "原帖"))
                        .put("feedComment", new JSONObject().put("id", 6).put("content", "回复内容")), new JSONObject()),
                notice(510001, "Wang 申请加入圈子", new JSONObject().put("homeId", 3).put("homeName", "圈"), new JSONObject()),
                notice(310002, "沉淀区回复", new JSONObject().put("relation", "q12"), new JSONObject().put("praisetype", 3)));

        List<String> lists = new ArrayList<String>();
        long end = System.currentTimeMillis() + 5000;
        // The list is rebuilt on each pass from the two controllers and the provider until all
        // three entries are present or 5 s pass.
        while (lists.size() < 3 && System.currentTimeMillis() < end) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper();
            lists.clear();
            for (ReplyMeController.ReplyMeNode node : ReplyMeController.forAccount(7).getNodesByCategory(0)) {
                lists.add("reply:" + node.getCurrentCommentContent());
            }
            for (QuanAssistantController.QuanAssistantNode node : QuanAssistantController.getInstance(7).getNodeList()) {
                lists.add("assistant:" + node.getContent());
            }
            Cursor c = app.getContentResolver().query(ServerPushMessageProvider.CONTENT_URI,
                    new String[]{"content", "relation"}, "accountid = 7", null, null);
            while (c.moveToNext()) {
                lists.add("message:" + c.getString(0) + "|" + c.getString(1));
            }
            c.close();
        }
        assertEquals("[reply:回复内容, assistant:Wang 申请加入圈子, message:沉淀区回复|q12]", lists.toString());
        // None of the notices may appear among the stored chat messages.
        assertEquals("[]", storedMessages(0).toString());
    }

    @Test
    public void groupMessagesShareOneNotificationThatOpeningTheChatClears() throws Exception {
        connectPush();
        // Both messages share homeId 51 and homeType 1, so they count together under one
        // notification titled with the latest sender.
        pushServer.push(with(with(command(0, 901, "排练几点", ""), "homeId", 51), "homeType", 1));
        pushServer.push(with(with(command(89, "周木匠", 0, 902, "七点", ""), "homeId", 51), "homeType", 1));
        storedMessages(2);
        await(() -> titles().contains("周木匠(2条新消息)"));
        assertEquals("[周木匠(2条新消息)]", titles().toString());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent open = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        // Resolves the screen the notification would open and starts it with that same intent, as
        // a tap on the notification would.
        String screen = app.getPackageManager().resolveActivity(open, 0).activityInfo.name;
        Robolectric.buildActivity(Class.forName(screen).asSubclass(Activity.class), open).setup();
        await(() -> titles().isEmpty());
        assertEquals("[]", titles().toString());
    }

    @Test
    public void strangerMessagesCountOnceOnTheBadgeAndInTheNotification() throws Exception {
        MainActivity main = connectPush();
        for (int i = 1; i <= 3; i++) {
            // Sends ids 911 to 913 with showFlag 0, all from sender 88, so both the title and the
            // badge should count 3.
            pushServer.push(with(command(0, 910 + i, "你好" + i, ""), "showFlag", 0));
        }
        await(() -> titles().contains("Wang(3条新消息)"));
        assertEquals("[Wang(3条新消息)]", titles().toString());

        View tab = AppHost.withText(main, TextView.class, "消息");
        // Climbs from the tab's label up through its parents until it reaches the BottomTab that
        // owns the red point.
        while (!(tab instanceof BottomTab)) {
            tab = (View) tab.getParent();
        }
        TextView badge = (TextView) ((BottomTab) tab).getRedPointView();
        assertTrue(AppHost.onScreen(badge));
        assertEquals("3", badge.getText().toString());
    }

    @Test
    public void pushedSummonIsFetchedAndOfferedInADialog() throws Exception {
        connectPush();
        // Registered before the push, because handling the notice fetches the summon at once.
        FakeServer.answer("/summon/getSummon", "{\"ok\":true,\"data\":{\"id\":77}}");
        JSONObject sender = new JSONObject().put("aid", 88).put("name", "Wang");
        pushServer.push(notice(600100, "", new JSONObject().put("senderProfile", sender)
                .put("summon", new JSONObject().put("id", 77).put("sender", sender))
                .put("home", new JSONObject().put("id", 3).put("name", "山歌队")), new JSONObject()));

        // The request body, form-encoded, must carry the summon id from the pushed notice.
        assertTrue(FakeServer.await("/summon/getSummon").getBody().readUtf8().contains("summon_id=77"));
        FakeServer.settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertEquals("山歌队", shadowOf(dialog).getTitle().toString());
        // The summon notice must not be stored as a chat message.
        assertEquals("[]", storedMessages(0).toString());
    }

    @Test
    public void logoutClosesThePushConnection() throws Exception {
        ActivityNavigator.startGroupSetting(connectPush());
        // startGroupSetting starts the settings screen from the main screen, and AppHost.next
        // returns that started activity.
        Activity settings = AppHost.next(app);
        // the connection the app reads (when the service's connect and the refresh race, the one opened last)
        Socket held = pushServer.clients.get(pushServer.clients.size() - 1);
        ListView list = settings.findViewById(R.id.set_list);
        list.setSelection(list.getCount() - 1); // scrolled down to the last row
        ShadowLooper.idleMainLooper();
        AppHost.tap(AppHost.withText(settings, TextView.class, "退出当前账号"));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS); // a list clicks its row after the pressed state
        ArrayList<View> found = new ArrayList<View>(); // "确定要注销吗?" and the button "确定"
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, "确定", View.FIND_VIEWS_WITH_TEXT);
        // Only the Button is tapped, since the dialog's message text also matches "确定".
        for (View ok : found) {
            if (ok instanceof Button) {
                AppHost.tap(ok);
            }
        }
        // Waits until logout reaches the HTTP server; closing the socket is expected after that.
        FakeServer.await("/account/logout");
        FakeServer.settle();

        // The held socket joins ended once the app closes its end and the serving thread's read
        // fails.
        await(() -> pushServer.ended.contains(held));
        assertTrue(pushServer.ended.contains(held));
    }
}
