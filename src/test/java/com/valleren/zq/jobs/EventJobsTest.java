/*
 * Drives the event screens end to end under Robolectric, with a fake server answering the app's
 * HTTP calls. Each test reaches a screen by building it or tapping through to it, and registers
 * the server's answer for a path before the request is due. It then checks the request body the
 * screen sent, the toast it showed, the text it displays or the next activity it started. EVENT is
 * the shared event record that most answers embed, and setUp logs in before every test. The
 * helpers follow the way a user moves: myEvents opens a circle's event hub, openCreateScreen taps
 * through to the creation form, eventDetails loads one event, and signUp goes from that event to a
 * sent join request.
 */
package com.valleren.zq.jobs;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.valleren.plugin.widget.view.DateTimePickerDialog;
import com.valleren.zq.AppHost;
import com.valleren.zq.FakeServer;
import com.valleren.zq.R;
import com.valleren.zq.activity.EventApplyAct;
import com.valleren.zq.activity.EventMemberAct;
import com.valleren.zq.activity.EventProofAct;
import com.valleren.zq.activity.EventsDetailsActivity;
import com.valleren.zq.activity.GroupCreateEventsActivity;
import com.valleren.zq.activity.ManageEventAct;
import com.valleren.zq.activity.MyEventAct;
import com.valleren.zq.activity.MyEventListAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Create an event, view and sign up, ticket and check-in, my events. */
@RunWith(RobolectricTestRunner.class)
public class EventJobsTest {
    /**
     * Left without its closing brace so each caller appends its own fields, such as joinFlag,
     * state, end or joinCount, and then closes the object. Both aid values are 9, and the
     * management test later expects 9 as creatorAid. pingzheng holds the code that the ticket test
     * looks for on screen.
     */
    private static final String EVENT = "{\"id\":55,\"aid\":9,\"home_id\":3,\"title\":\"周末爬山\",\"start\":4102444800000,"
            + "\"payType\":2,\"pingzheng\":\"123456\",\"sender\":{\"profile\":{\"aid\":9,\"name\":\"Host\"}}";
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The app is started first because login takes the Application that start returns.
        app = AppHost.start();
        FakeServer.start();
        AppHost.login(app);
    }

    /**
     * Builds the hub for the given circle id with two person titles, which the member screen later
     * receives unchanged. It then clears the queue of started activities, so nothing launched
     * during setup can be mistaken for the activity a later tap starts.
     */
    private Activity myEvents(long homeId) throws Exception {
        Activity activity = Robolectric.buildActivity(MyEventAct.class,
                new Intent(app, MyEventAct.class).putExtra("homeId", homeId)
                        .putStringArrayListExtra("personTitle", new java.util.ArrayList<String>(java.util.Arrays.asList("圈主", "圈助")))).setup().get();
        shadowOf(app).clearNextStartedActivities();
        return activity;
    }

    private Activity openCreateScreen() throws Exception {
        // Circle 3 is the home_id that the creation request must carry. AppHost.next hands back
        // the activity that the create tap started.
        AppHost.tap(myEvents(3).findViewById(R.id.tv_create_event));
        return AppHost.next(app);
    }

    private void pickStartTime(Activity create) {
        // Opens the date-time dialog from the start-time row, sets 23:59 on its hour and minute
        // pickers and confirms with the right-hand button, leaving the date at whatever the picker
        // starts on.
        AppHost.tap(create.findViewById(R.id.startTimeLl));
        DateTimePickerDialog picker = (DateTimePickerDialog) ShadowDialog.getLatestDialog();
        picker.getHourPicker().setValue(23);
        picker.getMinutePicker().setValue(59);
        AppHost.tap(picker.findViewById(R.id.date_select_button_right));
    }

    /**
     * Fills in title, content and phone, sets a start time and answers the cover upload before
     * tapping create. The addEvent body must hold the form-encoded title, the phone, home_id=3
     * from the hub and the uploaded path encoded as logo, and the form must close.
     */
    @Test
    public void createEventFromMyEventsSendsAddEventForTheCircle() throws Exception {
        Activity create = openCreateScreen();
        ((EditText) create.findViewById(R.id.et_title)).setText("周末爬山");
        ((EditText) create.findViewById(R.id.et_content)).setText("山顶见");
        ((EditText) create.findViewById(R.id.et_phone)).setText("13900000000");
        pickStartTime(create);
        // Registered before the tap, because the logo assertion needs the file path this answer
        // returns.
        FakeServer.answer("/file/upload", "{\"filePath\":\"/img/cover.png\"}");
        AppHost.tap(create.findViewById(R.id.ll_create));

        String body = FakeServer.await("/event/addEvent").getBody().readUtf8();
        assertTrue(body, body.contains("title=%E5%91%A8%E6%9C%AB%E7%88%AC%E5%B1%B1"));
        assertTrue(body, body.contains("mobile=13900000000"));
        assertTrue(body, body.contains("home_id=3"));
        assertTrue(body, body.contains("logo=%2Fimg%2Fcover.png"));
        assertTrue(create.isFinishing());
    }

    /**
     * Validation runs in order: an empty form is stopped at the title, and once title and phone
     * are filled in it is stopped at the missing start time.
     */
    @Test
    public void createEventChecksTitleAndStartTimeBeforeSending() throws Exception {
        Activity create = openCreateScreen();
        AppHost.tap(create.findViewById(R.id.ll_create));
        assertEquals("请设置活动主题", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.et_title)).setText("周末爬山");
        ((EditText) create.findViewById(R.id.et_phone)).setText("13900000000");
        AppHost.tap(create.findViewById(R.id.ll_create));
        assertEquals("请设置开始时间", ShadowToast.getTextOfLatestToast());
        // Lets pending server work finish before the last check, so the form staying open shows
        // that no request went out and closed it.
        FakeServer.settle();
        assertTrue(!create.isFinishing());
    }

    @Test
    public void paymentChoiceIsShownWhenItComesBack() throws Exception {
        Activity create = openCreateScreen();
        AppHost.tap(create.findViewById(R.id.moneyLl));
        // peek leaves the money-choice intent in the queue, and it is kept to serve as the request
        // of receiveResult. AppHost.next then builds the choice screen from that same intent.
        Intent money = shadowOf(app).peekNextStartedActivity();
        Activity choice = AppHost.next(app);
        AppHost.tap(choice.findViewById(R.id.typeLl));
        ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(com.valleren.core.AppResources.Id.dialog_listview);
        // Row 1 of the type dialog is the second entry of events_money_select. The creation form
        // later shows that entry joined with the people count, so with 20 people it reads as entry
        // 1 followed by ",20".
        AppHost.tap(types.getChildAt(1));
        AppHost.tapTopbar(choice, 4); // 完成 needs the amount
        assertEquals("请设置金额", ShadowToast.getTextOfLatestToast());
        ((EditText) choice.findViewById(R.id.et_money)).setText("15");
        ((EditText) choice.findViewById(R.id.et_peopleNum)).setText("20");
        // With amount 15 and 20 people filled in, the same top-bar button now finishes the choice
        // screen.
        AppHost.tapTopbar(choice, 4);
        assertTrue(choice.isFinishing());
        // The choice screen's result code and intent are handed to the creation form by hand, in
        // the way the return from that screen would deliver them.
        shadowOf(create).receiveResult(money, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
        assertTrue(AppHost.visibleTexts(create).toString(), AppHost.visibleTexts(create).contains(
                app.getResources().getStringArray(R.array.events_money_select)[1] + ",20"));
    }

    /** Signs up for an event not yet joined, with the form filled, and the server answering so. */
    private void signUp(String answer) throws Exception {
        // Goes straight from the sign-up tap to delivering a filled-in form result, without
        // building the form screen, and the email is left empty. It waits until joinEvent has been
        // sent, so callers can check what followed the server's answer.
        Activity details = eventDetails(EVENT + ",\"joinFlag\":false}");
        // Registered before the result is delivered, because delivering the result is what sends
        // joinEvent.
        FakeServer.answer("/event/joinEvent", answer);
        AppHost.tap(details.findViewById(R.id.ll_bm));
        shadowOf(details).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("name", "Li").putExtra("phone", "1").putExtra("email", ""));
        FakeServer.await("/event/joinEvent");
    }

    private Activity eventDetails(String event) throws Exception {
        // Answers getEvent with the given event, opens the details screen for id 55 and checks
        // that the request named that id.
        FakeServer.answer("/event/getEvent", "{\"ok\":true,\"data\":" + event + "}");
        Activity details = Robolectric.buildActivity(EventsDetailsActivity.class,
                new Intent(app, EventsDetailsActivity.class).putExtra("eventId", 55L)).setup().get();
        // clone reads a copy of the recorded body and leaves the original buffer unread.
        String body = FakeServer.await("/event/getEvent").getBody().clone().readUtf8();
        assertTrue(body, body.contains("55"));
        return details;
    }

    @Test
    public void signingUpForAnEventSendsTheFormAndOpensTheSuccessScreen() throws Exception {
        Activity details = eventDetails(EVENT + ",\"joinFlag\":false}");
        assertTrue(AppHost.visibleTexts(details).toString(), AppHost.visibleTexts(details).contains("周末爬山"));
        AppHost.tap(details.findViewById(R.id.ll_bm));
        // The sign-up tap only starts the form; the request goes out later, when the form's result
        // reaches the details screen.
        Intent apply = shadowOf(app).getNextStartedActivity();
        // The sign-up form is opened with the event as its extra; the user fills it in.
        assertEquals(EventApplyAct.class.getName(), apply.getComponent().getClassName());
        assertEquals("周末爬山", ((com.valleren.zq.model.Event) apply.getSerializableExtra("event")).getTitle());
        Activity form = Robolectric.buildActivity(EventApplyAct.class, apply).setup().get();
        ((EditText) form.findViewById(R.id.et_name)).setText("Li");
        ((EditText) form.findViewById(R.id.et_phone)).setText("13900000000");
        ((EditText) form.findViewById(R.id.et_email)).setText("a@b.c");
        AppHost.tap(form.findViewById(R.id.tv_go));
        assertTrue(form.isFinishing());

        // Registered after the form closes and before its result reaches the details screen, which
        // is the moment joinEvent is sent.
        FakeServer.answer("/event/joinEvent", "{\"ok\":true,\"data\":{\"event\":" + EVENT + ",\"joinFlag\":true}}}");
        shadowOf(details).receiveResult(apply, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        String body = FakeServer.await("/event/joinEvent").getBody().readUtf8();
        assertTrue(body, body.contains("13900000000") && body.contains("Li"));
        assertEquals("com.valleren.zq.activity.EventApplySuccessAct",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * An answer that is ok but carries no data still counts as an accepted sign-up.
     */
    @Test
    public void aSignUpAcceptedWithoutDataStillOpensTheSuccessScreen() throws Exception {
        signUp("{\"ok\":true}");
        assertEquals("com.valleren.zq.activity.EventApplySuccessAct",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A refused answer shows the server's msg as the toast. For an event whose joinFlag is true,
     * the same button opens the ticket for event 55 instead of the form.
     */
    @Test
    public void refusedSignUpShowsTheServerMessageAndAJoinedEventOpensTheTicket() throws Exception {
        signUp("{\"ok\":false,\"msg\":\"名额已满\"}");
        assertEquals("名额已满", ShadowToast.getTextOfLatestToast());

        Activity joined = eventDetails(EVENT + ",\"joinFlag\":true}");
        // Clears whatever earlier steps started, so the next started activity is the one this tap
        // opens.
        shadowOf(app).clearNextStartedActivities();
        AppHost.tap(joined.findViewById(R.id.ll_bm));
        Intent proof = shadowOf(app).getNextStartedActivity();
        assertEquals(EventProofAct.class.getName(), proof.getComponent().getClassName());
        assertEquals(55L, proof.getLongExtra("eventId", 0));
    }

    @Test
    public void ticketShowsTheEventAndItsCheckInCode() throws Exception {
        // The extra brace after EVENT closes the answer object; no joinFlag is added for the
        // ticket.
        FakeServer.answer("/event/getEvent", "{\"ok\":true,\"data\":" + EVENT + "}}");
        Activity proof = Robolectric.buildActivity(EventProofAct.class,
                new Intent(app, EventProofAct.class).putExtra("eventId", 55L)).setup().get();
        FakeServer.await("/event/getEvent");
        assertTrue(AppHost.visibleTexts(proof).toString(), AppHost.visibleTexts(proof).contains("123456"));
        assertTrue(AppHost.visibleTexts(proof).contains("周末爬山"));
    }

    @Test
    public void ticketOfACancelledEventSaysSo() throws Exception {
        // Appending state 2 gives the cancelled case that the ticket must show as 已取消活动.
        FakeServer.answer("/event/getEvent", "{\"ok\":true,\"data\":" + EVENT + ",\"state\":2}}");
        Activity proof = Robolectric.buildActivity(EventProofAct.class,
                new Intent(app, EventProofAct.class).putExtra("eventId", 55L)).setup().get();
        FakeServer.await("/event/getEvent");
        String texts = AppHost.visibleTexts(proof).toString();
        assertTrue(texts, texts.contains("已取消活动"));
    }

    @Test
    public void myCollectedEventsAreListedAndOpenTheirDetails() throws Exception {
        AppHost.tap(myEvents(3).findViewById(R.id.ll_my_collect));
        // Registered after the tap but before AppHost.next returns the list screen, which is when
        // the test expects the list request.
        FakeServer.answer("/event/getMySaveEventList", "{\"ok\":true,\"data\":{\"list\":[" + EVENT + "}]}}");
        Activity list = AppHost.next(app);
        String body = FakeServer.await("/event/getMySaveEventList").getBody().readUtf8();
        assertTrue(body, body.contains("home_id=3"));
        assertTrue(AppHost.visibleTexts(list).toString(), AppHost.visibleTexts(list).contains("周末爬山"));
        // The row shows payType 2 of EVENT as 费用：现场支付.
        assertTrue(AppHost.visibleTexts(list).contains("费用：现场支付"));
        AppHost.tap(AppHost.withText(list, android.widget.TextView.class, "周末爬山"));
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(EventsDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(55L, open.getLongExtra("eventId", 0));
    }

    /**
     * Flag 0 opens the joined-events list, which reads getMyJoinEventList. An empty list shows the
     * no-data view and starts nothing.
     */
    @Test
    public void myJoinedEventsEmptyListShowsTheNoDataView() throws Exception {
        FakeServer.answer("/event/getMyJoinEventList", "{\"ok\":true,\"data\":{\"list\":[]}}");
        Activity list = Robolectric.buildActivity(MyEventListAct.class, new Intent(app, MyEventListAct.class)
                .putExtra("homeId", 3L).putExtra("flag", 0)).setup().get();
        FakeServer.await("/event/getMyJoinEventList");
        assertEquals(View.VISIBLE, list.findViewById(R.id.rl_no_data).getVisibility());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
    @Test
    public void myCreatedEventsAreListedAndOpenTheirManagement() throws Exception {
        AppHost.tap(myEvents(3).findViewById(R.id.ll_my_create));
        // The created event gets an end time and a join count of 4 appended before its brace is
        // closed.
        FakeServer.answer("/event/getMyCreateEventList", "{\"ok\":true,\"data\":{\"list\":[" + EVENT + ",\"end\":4102448400000,\"joinCount\":4}]}}");
        Activity created = AppHost.next(app);
        String body = FakeServer.await("/event/getMyCreateEventList").getBody().readUtf8();
        assertTrue(body, body.contains("home_id=3"));
        assertTrue(AppHost.visibleTexts(created).toString(), AppHost.visibleTexts(created).contains("周末爬山"));
        // The management entry is found by id among all views of the screen, and it must show an
        // image before it is tapped.
        ImageView point = (ImageView) AppHost.views(created, View.class).stream().filter(v -> v.getId() == R.id.iv_point).findFirst().get();
        assertNotNull("the way to the management shows a picture", point.getDrawable());
        AppHost.tap(point);
        Intent manage = shadowOf(app).getNextStartedActivity();
        assertEquals("com.valleren.zq.activity.ManageEventAct", manage.getComponent().getClassName());
        assertEquals(55L, ((com.valleren.zq.model.Event) manage.getSerializableExtra("event")).getId());
        // creatorAid comes out as 9, the aid carried by EVENT.
        assertEquals(9L, manage.getLongExtra("creatorAid", 0));

        // Row 0 of the management list opens the member list for the same event. The person titles
        // set in the hub must reach that screen unchanged.
        ListView items = AppHost.views(Robolectric.buildActivity(ManageEventAct.class, manage).setup().get(), ListView.class).get(0);
        AppHost.tap(items.getChildAt(0));
        Intent members = shadowOf(app).getNextStartedActivity();
        assertEquals(EventMemberAct.class.getName(), members.getComponent().getClassName());
        assertEquals(55L, members.getLongExtra("eventId", 0));
        assertEquals("[圈主, 圈助]", String.valueOf(members.getStringArrayListExtra("personTitle")));

        // a member's menu (reject, text, call) opens from the row's right button
        FakeServer.answer("/event/getPersonList", "{\"ok\":true,\"data\":{\"list\":[{\"userId\":11,\"userName\":\"李四\",\"mobile\":\"13900000000\"}]}}");
        Activity memberList = Robolectric.buildActivity(EventMemberAct.class, members).setup().get();
        FakeServer.await("/event/getPersonList");
        // Runs posted main-thread work so the rows built from the person list exist before they
        // are searched.
        ShadowLooper.idleMainLooper();
        // Only an iv_right view that is on screen is taken, so a hidden view with the same id
        // cannot be picked.
        ImageView more = (ImageView) AppHost.views(memberList, View.class).stream().filter(v -> v.getId() == R.id.iv_right && AppHost.onScreen(v)).findFirst().get();
        assertNotNull("the member's menu button shows a picture", more.getDrawable());
        AppHost.tap(more);
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(com.valleren.core.AppResources.Id.dialog_listview);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Position 1 of the member menu is the reject action, which the next test taps.
        assertEquals("拒绝报名", String.valueOf(menu.getAdapter().getItem(1)));
    }

    @Test
    public void rejectingTheOnlyMemberTakesItsRowOffTheList() throws Exception {
        FakeServer.answer("/event/getPersonList", "{\"ok\":true,\"data\":{\"list\":[{\"userId\":11,\"userName\":\"李四\",\"mobile\":\"13900000000\"}]}}");
        FakeServer.answer("/event/rejectEvent", "{\"ok\":true,\"data\":{}}");
        Activity memberList = Robolectric.buildActivity(EventMemberAct.class, new Intent(app, EventMemberAct.class)
                .putExtra("eventId", 55L).putExtra("creatorAid", 9L)
                .putStringArrayListExtra("personTitle", new ArrayList<String>(java.util.Arrays.asList("圈主", "圈助")))).setup().get();
        FakeServer.await("/event/getPersonList");
        ShadowLooper.idleMainLooper();
        assertTrue(AppHost.visibleTexts(memberList).toString(), AppHost.visibleTexts(memberList).contains("李四"));
        AppHost.tap(AppHost.views(memberList, View.class).stream().filter(v -> v.getId() == R.id.iv_right && AppHost.onScreen(v)).findFirst().get());
        AppHost.tapRow((ListView) ShadowDialog.getLatestDialog().findViewById(com.valleren.core.AppResources.Id.dialog_listview), 1); // 拒绝报名
        // The reject request names the member by person_id, taken from userId 11 in the list
        // answer.
        assertTrue(FakeServer.await("/event/rejectEvent").getBody().readUtf8().contains("person_id=11"));
        // Runs the list refresh posted after the reject answer before checking that the row is
        // gone.
        ShadowLooper.idleMainLooper();
        assertFalse(AppHost.visibleTexts(memberList).toString(), AppHost.visibleTexts(memberList).contains("李四"));
    }

    /**
     * Even when getEvent is refused, tapping the event area opens the details screen with the id
     * the ticket was started with.
     */
    @Test
    public void aTicketWhoseEventFailedToLoadOpensTheEventOnATap() throws Exception {
        FakeServer.answer("/event/getEvent", "{\"ok\":false,\"msg\":\"网络繁忙\"}");
        Activity proof = Robolectric.buildActivity(EventProofAct.class,
                new Intent(app, EventProofAct.class).putExtra("eventId", 55L)).setup().get();
        FakeServer.await("/event/getEvent");
        AppHost.tap(proof.findViewById(R.id.rl_event));
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(EventsDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(55L, details.getLongExtra("eventId", 0));
    }
}
