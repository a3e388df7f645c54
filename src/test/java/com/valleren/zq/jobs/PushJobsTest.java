package com.valleren.zq.jobs;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.valleren.core.config.MessageSettings;
import com.valleren.core.settings.ChatHistoryClearer;
import com.valleren.core.settings.SettingKeys;
import com.valleren.plugin.im.ImContentUri;
import com.valleren.zq.AppHost;
import com.valleren.zq.FakeServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 85 (receive push messages) and 86 (show notifications). */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.start();
        FakeServer.start();
        AppHost.login(app);
        MessageSettings.setNightQuiet(app, false); // the test must not depend on the hour it runs
    }

    /** The command JSON the push connection hands over, as PushMessageCallback broadcasts it. */
    private static String command(int messageType, long imId, String msg, String content) throws Exception {
        JSONObject im = new JSONObject().put("id", imId).put("sAid", 88).put("rAid", 7).put("msg", msg)
                .put("content", content).put("showFlag", 1).put("createTime", 1700000000000L)
                .put("sProfileSimple", new JSONObject().put("aid", 88).put("name", "Wang"));
        JSONObject message = new JSONObject().put("messageType", messageType).put("im", im);
        return new JSONObject().put("message", message.toString()).toString();
    }

    private void push(String... commands) {
        Intent intent = new Intent("com.valleren.core.push_message_main_ui_pro");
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
        ShadowLooper.idleMainLooper();
    }

    /** Messages stored for the account, waiting for the dispatch thread (5 s at most). */
    private List<String> storedMessages(int expected) throws Exception {
        List<String> msgs = new ArrayList<String>();
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            msgs.clear();
            Cursor c = app.getContentResolver().query(ImContentUri.buildImUri(app), new String[]{"msg", "type"},
                    "accountid = 7", null, "_id ASC");
            while (c.moveToNext()) {
                msgs.add(c.getString(0) + "|" + c.getInt(1));
            }
            c.close();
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
        assertEquals("Wang(1条新消息)", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(88L, open.getLongExtra("toAccountId", 0));
    }

    @Test
    public void pushedListIsStoredInOrderAndSystemMessagesShowTheirContent() throws Exception {
        push(command(0, 601, "第一条", ""), command(1, 602, "", "Wang 加入了群"));

        assertEquals("[第一条|1, Wang 加入了群|99]", storedMessages(2).toString());
    }

    @Test
    public void mutedChatIsStoredWithoutANotification() throws Exception {
        ChatHistoryClearer.getInstance(app, 7).saveString(app, SettingKeys.getMutedIdsKey(), "SINGLE_CHAT_88");
        push(command(0, 701, "静音消息", ""));

        assertEquals("[静音消息|1]", storedMessages(1).toString());
        assertTrue(notifications(1).isEmpty());
    }
}
