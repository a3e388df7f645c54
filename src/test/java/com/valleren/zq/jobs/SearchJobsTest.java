/*
 * Drives the search screens under Robolectric against a fake HTTP server. Each test scripts
 * replies with FakeServer.answer, opens a screen from a bare host activity, types or taps, then
 * reads back the recorded request bodies and the texts left on screen. setUp runs before every
 * test: it starts the app and the server, logs in, and builds the host that open() launches from.
 * Request bodies are checked by substring, so fields may come in any order.
 */
package com.valleren.zq.jobs;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.valleren.zq.AppHost;
import com.valleren.zq.FakeServer;
import com.valleren.zq.R;
import com.valleren.zq.activity.GroupSearchList;
import com.valleren.zq.activity.OverAllSearchAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The overall search and the search of people, circles, posts and topics. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
    /**
     * The application started afresh in setUp. It is used both to pick up the activity each start
     * leads to and to reach the content resolver for local chat rows.
     */
    private Application app;
    /** The screen the search screens are opened from. */
    private Activity from;

    @Before
    public void setUp() throws Exception {
        app = AppHost.start();
        FakeServer.start();
        AppHost.login(app);
        // A plain, fully created Activity that serves only as the context whose startActivity
        // launches the screen under test.
        from = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Starts the screen from the host and returns the activity AppHost.next takes from the app, so
     * the screen exists before any typing or tapping.
     */
    private Activity open(Class<? extends Activity> screen) throws Exception {
        from.startActivity(new Intent(from, screen));
        return AppHost.next(app);
    }

    @Test
    public void typingSearchesGroupsAndDynamicsAndShowsTheGroupsFound() throws Exception {
        // Both lists the overall search queries get a reply. The group reply holds a single group
        // named Hikers, which must later be on screen.
        FakeServer.answer("/room/searchRoom", "{\"ok\":true,\"data\":{\"list\":[{\"id\":5,\"name\":\"Hikers\"}]}}");
        FakeServer.answer("/dynamic/searchDynamics", "{\"ok\":true,\"data\":{\"list\":[]}}");
        Activity search = open(OverAllSearchAct.class);
        ((EditText) search.findViewById(R.id.editText_Search)).setText("hike");

        // Setting the text alone, with no button tap, must send the group search. That body only
        // has to contain the keyword, under whatever field name.
        RecordedRequest rooms = FakeServer.await("/room/searchRoom");
        assertTrue(rooms.getBody().readUtf8().contains("hike"));
        // The post search, by contrast, must carry the keyword as the form field query.
        assertTrue(FakeServer.await("/dynamic/searchDynamics").getBody().readUtf8().contains("query=hike"));
        assertTrue(AppHost.visibleTexts(search).toString(), AppHost.visibleTexts(search).contains("Hikers"));
    }

    @Test
    public void refusedGroupSearchShowsTheServerMessage() throws Exception {
        // ok false with a msg is the refusal shape, and the test expects that msg itself as the
        // latest toast.
        FakeServer.answer("/room/searchRoom", "{\"ok\":false,\"msg\":\"搜索太频繁\"}");
        Activity search = open(OverAllSearchAct.class);
        // Switches the overall search to its group tab before typing, so that the group request is
        // the one made.
        AppHost.tap(search.findViewById(R.id.tv_group));
        ((EditText) search.findViewById(R.id.editText_Search)).setText("hike");
        FakeServer.await("/room/searchRoom");
        assertEquals("搜索太频繁", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aChatRecordFromAFriendIsListedUnderTheFriendsName() throws Exception {
        // A chat row is written straight into the app's message provider, as a message from
        // account 8 to account 7 with a sender name of Wang.
        ContentValues row = new ContentValues();
        row.put("accountid", 7);
        row.put("imgroupid", 0);
        row.put("fromaccountid", 8);
        row.put("fromAccountName", "Wang");
        row.put("ext_1", "Wang"); // the sender's name as the chat stores it
        row.put("toacccountid", 7);
        row.put("imid", 401);
        row.put("msg", "周六去赶集");
        row.put("type", 0);
        row.put("filetype", 0);
        row.put("date", System.currentTimeMillis());
        app.getContentResolver().insert(Uri.parse("content://com.valleren.framework.zq.im/t_im"), row);
        Activity search = open(OverAllSearchAct.class);
        AppHost.tap(search.findViewById(R.id.tv_chat_record));
        ((EditText) search.findViewById(R.id.editText_Search)).setText("赶集");
        // This search runs over local rows rather than the fake server, so the main looper is
        // drained instead of waiting for a request.
        ShadowLooper.idleMainLooper();
        List<String> texts = AppHost.visibleTexts(search);
        // The match must be listed under the sender's name and not under Tester, the name the
        // other tests give account 7.
        assertTrue(texts.toString(), texts.contains("Wang") && !texts.contains("Tester"));
    }

    @Test
    public void searchingSendsTheKeywordToEachListAndKeepsItInTheHistory() throws Exception {
        Activity search = open(GroupSearchList.class);
        // The lists first load with no keyword; only the requests after the search count.
        FakeServer.await("/account/searchAccountListByName");
        // Restarting the server here is what makes the following awaits see only the post-search
        // requests. The people reply is therefore scripted after the restart.
        FakeServer.start();
        FakeServer.answer("/account/searchAccountListByName",
                "{\"ok\":true,\"data\":{\"list\":[{\"profile\":{\"aid\":9,\"name\":\"Wang\"}}]}}");
        ((EditText) search.findViewById(R.id.editText_Search)).setText("hike");
        // On this screen tv_cancel acts as the search button: tapping it while text is present
        // starts the search.
        AppHost.tap(search.findViewById(R.id.tv_cancel));

        // People search sends the keyword as the form field keyword. Circles, topics and posts are
        // awaited only to confirm that each list sent its own request.
        String people = FakeServer.await("/account/searchAccountListByName").getBody().readUtf8();
        assertTrue(people, people.contains("keyword=hike"));
        FakeServer.await("/home/searchHomeList");
        FakeServer.await("/topic/searchTopic");
        FakeServer.await("/feed/searchFeed");
        assertTrue(AppHost.visibleTexts(search).toString(), AppHost.visibleTexts(search).contains("Wang"));

        // Closing and reopening the screen checks that the keyword survived as a history entry the
        // new screen shows.
        search.finish();
        Activity again = open(GroupSearchList.class);
        assertTrue(AppHost.visibleTexts(again).toString(), AppHost.visibleTexts(again).contains("hike"));
    }

    @Test
    public void listsAnsweredOkWithoutDataKeepTheSearchOpen() throws Exception {
        // Each list is answered ok true with no data field at all. The screen must cope with that
        // and stay open rather than finish.
        for (String path : new String[]{"/home/searchHomeList", "/account/searchAccountListByName", "/feed/searchFeed"}) {
            FakeServer.answer(path, "{\"ok\":true}");
        }
        Activity search = open(GroupSearchList.class);
        ((EditText) search.findViewById(R.id.editText_Search)).setText("hike");
        AppHost.tap(search.findViewById(R.id.tv_cancel));
        FakeServer.await("/home/searchHomeList");
        FakeServer.await("/feed/searchFeed");
        assertFalse(search.isFinishing());
    }

    @Test
    public void theSearchButtonOfPeopleSearchSearchesTheTypedName() throws Exception {
        FakeServer.answer("/account/searchAccountListByName",
                "{\"ok\":true,\"data\":{\"list\":[{\"profile\":{\"aid\":9,\"name\":\"Wang\"}}]}}");
        // Named in full because it is not imported.
        Activity search = open(com.valleren.zq.activity.SearchPeopleActivity.class);
        ((EditText) search.findViewById(R.id.editText_Search)).setText("Wa");
        // The tap must search rather than close the screen, even though the view is tv_cancel. The
        // finishing check comes before the await, right after the tap.
        AppHost.tap(search.findViewById(R.id.tv_cancel));
        assertFalse(search.isFinishing());
        String people = FakeServer.await("/account/searchAccountListByName").getBody().readUtf8();
        assertTrue(people, people.contains("Wa"));
        assertTrue(AppHost.visibleTexts(search).toString(), AppHost.visibleTexts(search).contains("Wang"));
    }

    @Test
    public void aFingerOnAFoundCircleJoinsIt() throws Exception {
        // One circle with id 5 and a creator profile. The tap on its row below is expected to
        // fetch that circle.
        FakeServer.answer("/home/searchHomeList", "{\"ok\":true,\"data\":{\"list\":[{\"id\":5,\"name\":\"Hikers\",\"creatorProfileSimple\":{\"aid\":9}}]}}");
        Activity search = open(GroupSearchList.class);
        ((EditText) search.findViewById(R.id.editText_Search)).setText("hike");
        AppHost.tap(search.findViewById(R.id.tv_cancel));
        FakeServer.await("/home/searchHomeList");
        // The row is found by its shown name. The tap must lead to a getHome request whose body
        // names homeId=5.
        AppHost.tap(AppHost.withText(search, TextView.class, "Hikers"));

        String body = FakeServer.await("/home/getHome").getBody().readUtf8();
        assertTrue(body, body.contains("homeId=5"));
    }
}
