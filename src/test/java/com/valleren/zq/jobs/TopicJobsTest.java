/*
 * Covers topic lists, the topic editor, topic settings, the forecast, topic and debate chats and
 * the hall history under Robolectric against the fake server. Most tests build their data from
 * TOPIC and alter it with String.replace, either to drop its circle, to move it to circle 4 with a
 * member record, or to add debate viewpoints. Screens are obtained through ActivityNavigator and
 * AppHost.next, or straight from Robolectric.buildActivity with an intent. Results are read from
 * recorded request bodies, toasts, the latest dialog and the next started intent.
 */
package com.valleren.zq.jobs;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valleren.core.widget.session.BaseApplication;
import com.valleren.plugin.widget.view.BottomIMBar;
import com.valleren.zq.AppHost;
import com.valleren.zq.FakeServer;
import com.valleren.zq.R;
import com.valleren.zq.activity.AllMyTopicListAct;
import com.valleren.zq.activity.HallForHistoryIMConverDetailsAct;
import com.valleren.zq.activity.DebateIMConverDetailsAct;
import com.valleren.zq.activity.SetTopicAct;
import com.valleren.zq.activity.TopicIMConverDetailsAct;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.model.Hall;
import com.valleren.zq.model.Topic;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.view.CusDebatePkHorizontalRatingBar;
import com.valleren.zq.util.VirtualHomeImManager;

import org.json.JSONObject;
import org.greenrobot.eventbus.EventBus;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Topic lists, create/suggest a topic and its settings, topic chat, hall history. */
@RunWith(RobolectricTestRunner.class)
public class TopicJobsTest {
    /**
     * Topic 21, with its sender, circle 3 and default room 31 holding 5 messages. The replace
     * calls in later tests match its exact text, and String.replace leaves the JSON unchanged when
     * a pattern no longer matches, so a spelling change here would quietly feed those tests the
     * unaltered topic.
     */
    private static final String TOPIC = "{\"id\":21,\"content\":\"周末去哪玩\",\"state\":4,\"sender\":{\"name\":\"Host\"},"
            + "\"home\":{\"id\":3,\"name\":\"爬山村\"},\"defaultEnterRoom\":{\"id\":31,\"homeId\":3,\"name\":\"大厅\",\"imCount\":5}}";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.start();
        FakeServer.start();
        AppHost.login(app);
    }

    /**
     * A fresh bare activity, used only as the context that ActivityNavigator starts from.
     */
    private Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Builds the running-topics list directly with its time string and page type 1 extras; the
     * tests below expect this list to call getMyHomeRunningTopicList.
     */
    private Activity runningTopics() {
        return Robolectric.buildActivity(AllMyTopicListAct.class, new Intent(app, AllMyTopicListAct.class)
                .putExtra("KEY_CURRENT_TIME_STR", "10:00").putExtra("KEY_CURRENT_PAGE_TYPE", 1)).setup().get();
    }

    @Test
    public void runningTopicsAreListedAndAnEndedOneOpensItsHallHistory() throws Exception {
        FakeServer.answer("/topic/getMyHomeRunningTopicList", "{\"ok\":true,\"data\":{\"list\":[" + TOPIC + "]}}");
        Activity list = runningTopics();
        FakeServer.await("/topic/getMyHomeRunningTopicList");
        String texts = AppHost.visibleTexts(list).toString();
        assertTrue(texts, texts.contains("周末去哪玩") && texts.contains("爬山村"));

        // The first data row comes after the header views, so its child index equals
        // getHeaderViewsCount.
        ListView listView = AppHost.views(list, ListView.class).get(0);
        int row = listView.getHeaderViewsCount();
        AppHost.tap(listView.getChildAt(row));
        // The tap must start the hall history with topic id 21, with the default room passed as a
        // Hall of id 31 and its imCount 5 as the message total.
        Intent hall = shadowOf(app).getNextStartedActivity();
        assertEquals(HallForHistoryIMConverDetailsAct.class.getName(), hall.getComponent().getClassName());
        assertEquals(21L, hall.getLongExtra("KEY_TOPIC_ID", 0));
        assertEquals(31L, ((Hall) hall.getSerializableExtra("KEY_HALL")).getId());
        assertEquals(5, hall.getIntExtra("KEY_IM_TOTAL_COUNT", 0));
    }

    @Test
    public void aRunningTopicSentWithoutItsCircleIsStillListed() throws Exception {
        // With the home object removed, the row is built without a circle and must still show the
        // topic content.
        FakeServer.answer("/topic/getMyHomeRunningTopicList", "{\"ok\":true,\"data\":{\"list\":["
                + TOPIC.replace("\"home\":{\"id\":3,\"name\":\"爬山村\"},", "") + "]}}");
        Activity list = runningTopics();
        FakeServer.await("/topic/getMyHomeRunningTopicList");
        assertTrue(AppHost.visibleTexts(list).toString(), AppHost.visibleTexts(list).contains("周末去哪玩"));
    }

    @Test
    public void refusedTopicListShowsTheServerMessage() throws Exception {
        // A refused list toasts the reply's msg.
        FakeServer.answer("/topic/getMyHomeRunningTopicList", "{\"ok\":false,\"msg\":\"圈子不存在\"}");
        runningTopics();
        FakeServer.await("/topic/getMyHomeRunningTopicList");
        assertEquals("圈子不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void suggestingATopicNeedsContentThenSendsAddTopicAndReturnsIt() throws Exception {
        Activity host = host();
        ActivityNavigator.startSuggestTopic(host, 3);
        // Peeking leaves the started intent queued, so AppHost.next can still take it. Its
        // KEY_TYPE of 2 is checked at the end.
        Intent start = shadowOf(app).peekNextStartedActivity();
        Activity set = AppHost.next(app);
        // Saving with an empty editor must toast 请填写提问内容 and send nothing.
        AppHost.tapTopbar(set, 4);
        assertEquals("请填写提问内容", ShadowToast.getTextOfLatestToast());

        FakeServer.answer("/topic/addTopic", "{\"ok\":true,\"data\":{\"id\":88}}");
        ((EditText) set.findViewById(R.id.editview)).setText("去哪爬山");
        AppHost.tapTopbar(set, 4);
        String body = FakeServer.await("/topic/addTopic").getBody().readUtf8();
        // The body must name circle 3 and carry the typed content, and it must hold no time field,
        // since none was given.
        assertTrue(body, body.contains("homeId=3") && body.contains("content=%E5%8E%BB%E5%93%AA%E7%88%AC%E5%B1%B1"));
        assertFalse(body, body.contains("time="));
        assertTrue(set.isFinishing());
        Intent result = shadowOf(set).getResultIntent();
        // The topic returned to the caller carries the id 88 from the reply.
        assertEquals(88L, ((Topic) result.getSerializableExtra("topic")).getId());
        assertEquals(2, start.getIntExtra("KEY_TYPE", -1));
    }

    @Test
    public void aTopicAskedWithoutATimeIsSentWithoutOne() throws Exception {
        // as the circle's topic page opens the editor from its question icon
        ActivityNavigator.startSetTopicByTimeForResult(host(), 3, "", "", "", 1001);
        // Empty time strings passed to the editor must leave time out of the addTopic body
        // altogether.
        Activity set = AppHost.next(app);
        FakeServer.answer("/topic/addTopic", "{\"ok\":true,\"data\":{\"id\":89}}");
        ((EditText) set.findViewById(R.id.editview)).setText("去哪爬山");
        AppHost.tapTopbar(set, 4);
        String body = FakeServer.await("/topic/addTopic").getBody().readUtf8();
        assertFalse(body, body.contains("time="));
    }

    @Test
    public void aMemberSuggestsATopicFromTheForecast() throws Exception {
        // Circle 3 with a member record for account 7. The suggest button on its forecast must
        // open SetTopicAct in the same KEY_TYPE 2 mode as the suggest test.
        VirtualHomeInfo home = new VirtualHomeInfo(new JSONObject(
                "{\"id\":3,\"name\":\"爬山村\",\"homePerson\":{\"aid\":7,\"title\":4,\"status\":1}}"));
        FakeServer.answer("/topic/getForecast", "{\"ok\":true,\"data\":{\"schedule\":{}}}");
        FakeServer.answer("/topic/getTopicHomeSetting", "{\"ok\":true,\"data\":{\"timebefore\":2}}");
        ActivityNavigator.startTopicForecast(host(), home);
        Activity forecast = AppHost.next(app);
        // Only the settings reply is awaited before the tap; the forecast reply is not.
        FakeServer.await("/topic/getTopicHomeSetting");
        AppHost.tap(AppHost.withText(forecast, TextView.class, "我要建议"));
        Intent set = shadowOf(app).getNextStartedActivity();
        assertEquals(SetTopicAct.class.getName(), set.getComponent().getClassName());
        assertEquals(2, set.getIntExtra("KEY_TYPE", -1));
    }

    @Test
    public void refusedTopicKeepsTheScreenOpenWithTheMessage() throws Exception {
        ActivityNavigator.startSuggestTopic(host(), 3);
        Activity set = AppHost.next(app);
        FakeServer.answer("/topic/addTopic", "{\"ok\":false,\"msg\":\"内容违规\"}");
        ((EditText) set.findViewById(R.id.editview)).setText("x");
        AppHost.tapTopbar(set, 4);
        FakeServer.await("/topic/addTopic");
        assertEquals("内容违规", ShadowToast.getTextOfLatestToast());
        // The refusal toasts the reply's msg, and the editor stays open for another try.
        assertFalse(set.isFinishing());
    }

    @Test
    public void topicSettingsShowTheHomeSettingsAndChangeTheLockTime() throws Exception {
        // The lock-time reply gives timebefore 2 and getHome gives adminNum 3. Both must show up
        // as the labels asserted below once both replies are in.
        FakeServer.answer("/topic/getTopicHomeSetting", "{\"ok\":true,\"data\":{\"timebefore\":2,\"time\":{}}}");
        FakeServer.answer("/home/getHome", "{\"ok\":true,\"data\":{\"adminNum\":3}}");
        ActivityNavigator.startTopicSetting(host(), 3);
        Activity settings = AppHost.next(app);
        FakeServer.await("/home/getHome");
        FakeServer.await("/topic/getTopicHomeSetting");
        String texts = AppHost.visibleTexts(settings).toString();
        assertTrue(texts, texts.contains("当前有3位管理员") && texts.contains("热聊时段1小时前"));

        FakeServer.answer("/topic/setTopicTimeBefore", "{\"ok\":true,\"data\":{}}");
        AppHost.tap(settings.findViewById(R.id.set_hot_chat_lock_time));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView options = (ListView) dialog.findViewById(com.valleren.core.AppResources.Id.dialog_listview);
        // Picking the option at child index 2 of the lock-time dialog must send type=3 for circle
        // 3. The screen's label must then read 热聊时段30分钟前.
        AppHost.tap(options.getChildAt(2));
        String body = FakeServer.await("/topic/setTopicTimeBefore").getBody().readUtf8();
        assertTrue(body, body.contains("homeId=3") && body.contains("type=3"));
        assertTrue(AppHost.visibleTexts(settings).toString(), AppHost.visibleTexts(settings).contains("热聊时段30分钟前"));
    }

    @Test
    public void topicChatOpensForTheTopicAndLoadsItsMessages() throws Exception {
        Topic topic = new Topic(new JSONObject(TOPIC));
        // The circle the user entered, as JoinAndQuitHomePresenter keeps it before opening the topic.
        VirtualHomeImManager.getInstance().setHomeInfo(topic.getHomeInfo());
        // The topic travels as a Serializable extra. On creation the chat must request getChatList
        // for topicId=21 and stay open.
        Intent intent = new Intent(app, TopicIMConverDetailsAct.class);
        intent.putExtra("KEY_TOPIC", topic);
        intent.putExtra("KEY_SHOW_GO_QUAN_BTN", true);
        Activity chat = Robolectric.buildActivity(TopicIMConverDetailsAct.class, intent).setup().get();
        String body = FakeServer.await("/message/getChatList").getBody().readUtf8();
        assertTrue(body, body.contains("topicId=21"));
        assertFalse(chat.isFinishing());
    }

    @Test
    public void hallHistoryOpensForTheHall() throws Exception {
        FakeServer.answer("/topic/getMyHomeRunningTopicList", "{\"ok\":true,\"data\":{\"list\":[" + TOPIC + "]}}");
        Activity list = runningTopics();
        FakeServer.await("/topic/getMyHomeRunningTopicList");
        ListView listView = AppHost.views(list, ListView.class).get(0);
        int row = listView.getHeaderViewsCount();
        AppHost.tap(listView.getChildAt(row));
        // Unlike the first test, which only inspects the intent, this one takes and creates the
        // hall history activity itself.
        Activity history = AppHost.next(app);
        // The playback ticks every 2 s through the hall's stored messages, none here.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(history.isFinishing());
        // Leaving the screen stops its playback ticks.
        history.finish();
    }

    @Test
    public void aMemberPicksASideInTheDebateDialogAndSendsWithIt() throws Exception {
        // A debate in circle 4, of which the viewer is a member.
        Topic topic = new Topic(new JSONObject(TOPIC.replace("{\"id\":21,", "{\"id\":21,\"viewpoint1\":\"去\",\"viewpoint2\":\"不去\","
                + "\"viewpoint1Num\":1,\"viewpoint2Num\":1,\"viewpoint1Person\":[{\"aid\":8,\"logo\":\"l8\"}],\"viewpoint2Person\":[{\"aid\":9,\"logo\":\"l9\"}],")
                .replace("\"home\":{\"id\":3,", "\"home\":{\"id\":4,\"homePerson\":{\"aid\":7,\"title\":4,\"status\":1},")));
        // Circle 4 now carries a member record for account 7. It is set as both the app's home and
        // the IM manager's circle before the screen is built.
        BaseApplication.getInstance().setHome(topic.getHomeInfo());
        VirtualHomeImManager.getInstance().setHomeInfo(topic.getHomeInfo());
        Intent intent = new Intent(app, DebateIMConverDetailsAct.class).putExtra("KEY_TOPIC", topic);
        Activity debate = Robolectric.buildActivity(DebateIMConverDetailsAct.class, intent).setup().get();
        // Draining the looper lets the viewpoint dialog appear, so it is then the latest dialog.
        ShadowLooper.idleMainLooper();
        Dialog points = ShadowDialog.getLatestDialog();
        assertTrue(points.isShowing());
        // After the positive side's frame is tapped, the 支持 choice is looked up in whichever
        // dialog is latest.
        AppHost.tap(points.findViewById(R.id.zhengfang_join_frame));

        // The join reply is scripted before the 支持 tap that sends it. It gives the viewer's side
        // as curPoint 1 along with the new counts and members.
        FakeServer.answer("/topic/joinDebate", "{\"ok\":true,\"data\":{\"curPoint\":\"1\",\"viewpoint1Num\":2,\"viewpoint2Num\":1,"
                + "\"viewpoint1Person\":[{\"aid\":7,\"logo\":\"l7\"},{\"aid\":8,\"logo\":\"l8\"}],\"viewpoint2Person\":[{\"aid\":9,\"logo\":\"l9\"}]}}");
        AppHost.tap(textIn(ShadowDialog.getLatestDialog(), "支持"));
        String body = FakeServer.await("/topic/joinDebate").getBody().readUtf8();
        // The request must name topic 21 and side 1.
        assertTrue(body, body.contains("topicId=21") && body.contains("side=1"));
        // Only the joined side shows its "+1"; the other side's is hidden.
        assertEquals(View.INVISIBLE, points.findViewById(R.id.fan_plus_one).getVisibility());
        // The close view must dismiss the viewpoint dialog.
        AppHost.tap(points.findViewById(R.id.close));
        assertFalse(points.isShowing());

        FakeServer.answer("/message/sendIm", "{\"ok\":true,\"data\":{\"chatId\":902,\"createTime\":1700000000000}}");
        // Several BottomIMBar views may exist, and the loop keeps the last one on screen. If none
        // is on screen, bar stays null and the next line fails.
        BottomIMBar bar = null;
        for (BottomIMBar shown : AppHost.views(debate, BottomIMBar.class)) {
            bar = AppHost.onScreen(shown) ? shown : bar;
        }
        bar.getIM_Text_Edit().setText("必须去");
        // Draining after typing lets the bar react to the text before the send tap.
        ShadowLooper.idleMainLooper();
        AppHost.tap(bar.findViewById(R.id.IM_Text_Send));
        String sent = FakeServer.await("/message/sendIm").getBody().readUtf8();
        // The body is URL-decoded before the check because the message JSON is sent encoded. It
        // must carry the side the viewer joined as senderPoint 1.
        assertTrue(sent, java.net.URLDecoder.decode(sent, "UTF-8").contains("\"senderPoint\":\"1\""));
    }

    /**
     * Returns a shown TextView whose whole text equals the given text. findViewsWithText also
     * returns views whose text merely contains it, ignoring case, and the contentEquals check
     * excludes those. No match fails the test.
     */
    private static TextView textIn(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<View>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (AppHost.onScreen(view) && text.contentEquals(((TextView) view).getText())) {
                return (TextView) view;
            }
        }
        throw new AssertionError("no \"" + text + "\" in the dialog");
    }

    @Test
    public void debateChatShowsBothViewpointsCountsAndAJoinUpdatesThem() throws Exception {
        Topic topic = new Topic(new JSONObject(TOPIC.replace("{\"id\":21,", "{\"id\":21,\"viewpoint1\":\"去\",\"viewpoint2\":\"不去\","
                + "\"viewpoint1Num\":12,\"viewpoint2Num\":7,")));
        VirtualHomeImManager.getInstance().setHomeInfo(topic.getHomeInfo());
        Intent intent = new Intent(app, DebateIMConverDetailsAct.class).putExtra("KEY_TOPIC", topic);
        Activity debate = Robolectric.buildActivity(DebateIMConverDetailsAct.class, intent).setup().get();
        // Counts 12 and 7 from the topic must appear on the two number views of the first rating
        // bar, and both must be on screen.
        CusDebatePkHorizontalRatingBar bar = AppHost.views(debate, CusDebatePkHorizontalRatingBar.class).get(0);
        TextView positive = (TextView) bar.findViewById(R.id.zheng_num);
        TextView negative = (TextView) bar.findViewById(R.id.fan_num);
        assertTrue(AppHost.onScreen(positive) && AppHost.onScreen(negative));
        assertEquals(Arrays.asList("12", "7"), Arrays.asList(positive.getText().toString(), negative.getText().toString()));

        // An EventBus post of an intent with the other-join action, topic 21 and new counts must
        // update the bar with no looper drain. Here side 2 rises from 7 to 8 while side 1 stays at
        // 12.
        EventBus.getDefault().post(new Intent("com.valleren.lx.help.group.ACTION_OTHER_JOIN_DEBATE").putExtra("topicId", 21L)
                .putExtra("json", "{\"point\":2,\"viewpoint1Num\":12,\"viewpoint2Num\":8,\"profileSimple\":{\"aid\":9,\"name\":\"Li\"}}"));
        assertEquals(Arrays.asList("12", "8"), Arrays.asList(positive.getText().toString(), negative.getText().toString()));
    }

    @Test
    public void aVisitorOpeningTheForecastFromATopicSeesItsTimesAndIsOfferedToJoinWhenSuggesting() throws Exception {
        Topic topic = new Topic(new JSONObject(TOPIC)); // its circle comes with no member record of the viewer
        // The forecast holds one topic at 23:50 whose content, 去哪, must be listed.
        FakeServer.answer("/topic/getForecast", "{\"ok\":true,\"data\":{\"schedule\":{\"23:50\":{\"id\":5,\"content\":\"去哪\",\"time\":\"23:50\",\"state\":2}}}}");
        FakeServer.answer("/topic/getTopicHomeSetting", "{\"ok\":true,\"data\":{\"timebefore\":2}}");
        ActivityNavigator.startTopicForecast(host(), topic.getHomeInfo()); // as a topic row in the topic list does
        Activity forecast = AppHost.next(app);
        FakeServer.await("/topic/getTopicHomeSetting");
        assertTrue(AppHost.visibleTexts(forecast).toString(), AppHost.visibleTexts(forecast).contains("去哪"));
        AppHost.tap(AppHost.withText(forecast, TextView.class, "我要建议"));
        // With no member record for the viewer, the suggest button must instead offer a dialog
        // holding 成为圈粉.
        assertEquals("成为圈粉", textIn(ShadowDialog.getLatestDialog(), "成为圈粉").getText().toString());
    }
}
