/*
 * Exercises the group screens under Robolectric against a fake server. Each test first seeds what
 * a screen reads on start, either through the cached group store (cacheGroup,
 * cacheGroupWithMembers) or through canned answers for server paths. It then opens the screen,
 * taps as a user would, and checks the request body sent, the toast shown, the result returned or
 * the next activity started. open is the common entry point: it forces the intent's target and
 * lets startup requests settle. texts and withText walk any view tree, and the tests use them for
 * dialog windows and single list rows; body reads a recorded request exactly once.
 */
package com.valleren.zq.jobs;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.valleren.core.controller.ContactController;
import com.valleren.core.model.CloudContact;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.plugin.im.ChatGroup;
import com.valleren.plugin.im.ChatGroupManager;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.zq.activity.FindNearbyGroupAct;
import com.valleren.zq.model.GroupModel;
import com.valleren.plugin.im.GroupImRuleSetAct;
import com.valleren.plugin.im.GroupMember;
import com.valleren.plugin.im.IMGroupSettingAct;
import com.valleren.plugin.im.GroupRecommendAct;
import com.valleren.plugin.im.IMEditGroupInfoAct;
import com.valleren.plugin.im.IMEditTalkLimitAct;
import com.valleren.plugin.im.IMGroupSetLabelAct;
import com.valleren.plugin.im.ImIntents;
import com.valleren.util.StorageUtils;
import com.valleren.zq.AppHost;
import com.valleren.zq.FakeServer;
import com.valleren.zq.R;
import com.valleren.zq.activity.GroupApplyInteraction;
import com.valleren.zq.activity.GroupCommentAct;
import com.valleren.zq.activity.GroupIMChatGroupSettingAct;
import com.valleren.zq.activity.GroupJoinGroupApplyAct;
import com.valleren.zq.activity.GroupJoinZoneAct;
import com.valleren.zq.activity.GroupMemberListAct;
import com.valleren.zq.activity.GroupMemberListNewStyleAct;
import com.valleren.zq.activity.GroupMemberManagerAct;
import com.valleren.zq.activity.GroupNoticeListAct;
import com.valleren.zq.activity.GroupPrestigeAct;
import com.valleren.zq.activity.GroupSearchAct;
import com.valleren.zq.activity.GroupSearchApply;
import com.valleren.zq.activity.GroupSearchApplyResult;
import com.valleren.zq.activity.GroupSelectTypetAct;
import com.valleren.zq.activity.GroupSetBasicAct;
import com.valleren.zq.activity.GroupStatisticDataAct;
import com.valleren.zq.activity.NoticeEditAct;
import com.valleren.zq.activity.WaitManagerToDealGroupListAct;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.model.GroupModel;
import com.valleren.zq.room.notification.NotificationConstants;
import com.valleren.zq.room.notification.NotificationManager2;
import com.valleren.zq.room.notification.NotificationRoom;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import com.valleren.zq.city.CityDao;
import com.valleren.zq.model.MapPoiInfo;
import com.valleren.core.model.SchoolInfo;
import org.json.JSONArray;

/** Groups (create, settings, members, find and join, join requests, notices, statistics, relations, ratings). */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The app is started first because login takes the Application that start returns.
        app = AppHost.start();
        FakeServer.start();
        AppHost.login(app);
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        // setClass fixes the target on any intent, so blank intents and intents built by the
        // navigators both open the class under test.
        intent.setClass(app, type);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Lets requests sent while the screen starts finish before the test looks at it.
        FakeServer.settle();
        return activity;
    }

    /** A group as the app caches it from the server's group list. */
    private void cacheGroup(String json) throws Exception {
        // The JSON id is the group id that later tests open screens with. The second argument, 1,
        // is passed as it stands.
        ChatGroupManager.getInstance().saveGroupFromJson(new JSONObject(json), 1);
    }

    /** Group 5 cached with two members, account 7 (the tester, with the given admin flag) and 9. */
    private ChatGroup cacheGroupWithMembers(int myAdminFlag) throws Exception {
        // Builds the group in memory, adds both members and saves it with the app context.
        // creator_id 7 makes the tester the creator. The tests named for the owner pass admin flag
        // 2, and the city statistics tests pass 0.
        ChatGroup group = new ChatGroup(new JSONObject("{\"id\":5,\"name\":\"山友会\",\"memberCount\":2,\"creator_id\":7}"));
        group.addPerson(member(7, "Tester", myAdminFlag));
        group.addPerson(member(9, "老王", 0));
        ChatGroupManager.getInstance().saveGroup(app, group);
        return group;
    }

    private static GroupMember member(long aid, String name, int adminFlag) {
        // id and accountId are both set to the same account number.
        GroupMember m = new GroupMember();
        m.setId(aid);
        m.setAccountId(aid);
        m.setName(name);
        m.setAdminFlag(adminFlag);
        return m;
    }

    /** Opens the group's chat settings as the chat screen's settings button does. */
    private Activity openSettings() throws Exception {
        // A bare activity serves only as the caller whose started intent is captured. Group id 5
        // matches the group that cacheGroupWithMembers stores.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.startIMChatGroupSetting(caller, 0, 0, 5L, 0, true);
        return open(GroupIMChatGroupSettingAct.class, shadowOf(caller).getNextStartedActivity());
    }

    private static List<String> texts(View view) {
        // Walks depth first, taking each TextView's text before its children's texts, with no
        // visibility check, so texts of hidden views are collected too. Buttons and CheckBoxes
        // count because they extend TextView.
        List<String> texts = new ArrayList<String>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static View withText(View view, String text) {
        // Returns the first match in the same depth-first order, or null when nothing matches.
        // contentEquals compares the characters of the view's CharSequence, so styled text still
        // matches a plain string.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String body(RecordedRequest request) {
        // readUtf8 drains the recorded buffer, so a second call on the same request yields an
        // empty string.
        return request.getBody().readUtf8();
    }

    // Create a group.

    @Test
    public void groupTypesAreListedAndPickingOneOpensTheBasicForm() throws Exception {
        // Two group types are answered, with ids 3 and 4.
        FakeServer.answer("/room/getTypeList", "{\"ok\":true,\"data\":{\"list\":[{\"id\":3,\"name\":\"校友\"},{\"id\":4,\"name\":\"同乡\"}]}}");
        GroupSelectTypetAct select = open(GroupSelectTypetAct.class, new Intent().putExtra("qun_type", 1));
        assertTrue(AppHost.visibleTexts(select).toString(), AppHost.visibleTexts(select).contains("同乡"));

        GridView grid = select.findViewById(R.id.gridview);
        // Cell 1 is the second type, id 4, which the basic form receives as qun_tag; qun_type 1
        // passes through from the first intent.
        AppHost.tap(grid.getChildAt(1));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(GroupSetBasicAct.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("qun_type", 0));
        assertEquals(4, next.getIntExtra("qun_tag", 0));
    }

    @Test
    public void aGroupNameOfOneCharacterIsRefused() throws Exception {
        // The spaces around the single letter do not bring the name up to the two-character
        // minimum. Index 4 of the top bar is the button that submits the form.
        GroupSetBasicAct form = open(GroupSetBasicAct.class, new Intent().putExtra("qun_type", 1).putExtra("qun_tag", 4));
        ((EditText) form.findViewById(R.id.tv_name)).setText(" A ");
        AppHost.tapTopbar(form, 4);
        assertEquals("群昵称不能少于2个字", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    /**
     * No avatar is picked here, yet the test expects an upload before createRoom. The createRoom
     * body must carry the name, either form-encoded or raw, a logo starting with http from the
     * upload answer, and the picked latitude.
     */
    @Test
    public void creatingAGroupUploadsTheAvatarAndSendsNameAndPlace() throws Exception {
        FakeServer.answer("/file/upload", "{\"ok\":true,\"data\":{\"filePath\":\"http://img/g.png\"}}");
        FakeServer.answer("/room/createRoom", "{\"ok\":true,\"data\":{\"id\":77,\"name\":\"山友会\"}}");
        GroupSetBasicAct form = open(GroupSetBasicAct.class, new Intent().putExtra("qun_type", 1).putExtra("qun_tag", 4));
        ((EditText) form.findViewById(R.id.tv_name)).setText("山友会");
        AppHost.tap(form.findViewById(R.id.tv_location));
        // The place picker's result holds a title, a latitude and a longitude. Only lat=30.5 is
        // checked in the body.
        Intent place = new Intent().putExtra("key_return_title2", "东湖公园")
                .putExtra("key_return_position_lat", 30.5).putExtra("key_return_position_lng", 114.3);
        shadowOf(form).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK, place);
        AppHost.tapTopbar(form, 4);

        FakeServer.await("/file/upload");
        String body = body(FakeServer.await("/room/createRoom"));
        assertTrue(body, body.contains("name=%E5%B1%B1%E5%8F%8B%E4%BC%9A") || body.contains("name=山友会"));
        assertTrue(body, body.contains("logo=http"));
        assertTrue(body, body.contains("lat=30.5"));
    }

    @Test
    public void anAvatarWhoseFileIsGoneEndsTheCreationWithAFailure() throws Exception {
        // The picked avatar path names no file on disk. Submitting then shows 网络异常 and closes the
        // progress dialog again.
        GroupSetBasicAct form = open(GroupSetBasicAct.class, new Intent().putExtra("qun_type", 1).putExtra("qun_tag", 4));
        ((EditText) form.findViewById(R.id.tv_name)).setText("山友会");
        AppHost.tap(form.findViewById(R.id.iv_head_logo));
        shadowOf(form).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("ivStr", "/sdcard/DCIM/gone.png"));
        AppHost.tap(form.findViewById(R.id.tv_location));
        Intent place = new Intent().putExtra("key_return_title2", "东湖公园")
                .putExtra("key_return_position_lat", 30.5).putExtra("key_return_position_lng", 114.3);
        shadowOf(form).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK, place);
        AppHost.tapTopbar(form, 4);
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // Group settings.

    @Test
    public void theOwnerRenamesTheGroupFromItsSettings() throws Exception {
        cacheGroupWithMembers(2);
        FakeServer.answer("/room/updateRoom", "{\"ok\":true,\"data\":{}}");
        Activity settings = openSettings();
        assertFalse(settings.isFinishing());
        assertTrue(AppHost.visibleTexts(settings).toString(), AppHost.visibleTexts(settings).contains("山友会"));

        AppHost.tap(settings.findViewById(R.id.group_name_frame));
        Activity back = AppHost.next(app);
        // The first opening is left with the top bar's index 1 button and must come back with
        // RESULT_CANCELED.
        AppHost.tapTopbar(back, 1);
        assertTrue(back.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());

        AppHost.tap(settings.findViewById(R.id.group_name_frame));
        // peek keeps the request intent for receiveResult, and AppHost.next then builds the edit
        // screen from it.
        Intent request = shadowOf(app).peekNextStartedActivity();
        Activity edit = AppHost.next(app);
        ((EditText) edit.findViewById(com.valleren.core.AppResources.Id.group_editview)).setText("山友之家");
        AppHost.tapTopbar(edit, 4); // 保存
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // Once the settings screen gets the edit result it sends updateRoom for room 5. The cached
        // group must hold the new name afterwards.
        shadowOf(settings).receiveResult(request, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        String body = body(FakeServer.await("/room/updateRoom"));
        assertTrue(body, body.contains("roomId=5"));
        assertEquals("山友之家", ChatGroupManager.getInstance().getGroupById(5).getName());

        FakeServer.answer("/room/setHideDynamic", "{\"ok\":true,\"data\":{}}");
        CheckBox dynamicPublic = settings.findViewById(R.id.checkbox_allow_dynamic_public_cb);
        // Scrolls the box into view so the tap lands on it.
        dynamicPublic.requestRectangleOnScreen(new android.graphics.Rect(0, 0, dynamicPublic.getWidth(), dynamicPublic.getHeight()), true);
        AppHost.tap(dynamicPublic); // 动态公开, a finger on the box itself
        // Ticking the public-dynamics box sends value=2 and leaves the box checked.
        assertTrue(body(FakeServer.await("/room/setHideDynamic")).contains("value=2"));
        assertTrue(dynamicPublic.isChecked());
    }

    @Test
    public void theOwnerDismissingAGroupWhosePasswordNeedsAnSmsCodeKeepsThePasswordInTheApp() throws Exception {
        cacheGroupWithMembers(2);
        // The logged-in contact is given a mobile number. The verityPassword answer then returns
        // code -2 with a message asking for an SMS code.
        BaseApplication.getInstance().getCloudContact().setMobile("13800000000");
        FakeServer.answer("/account/verityPassword", "{\"ok\":false,\"code\":-2,\"msg\":\"需要短信验证\"}");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.startIMGroupSetting(caller, 5L, 0);
        Activity settings = open(IMGroupSettingAct.class, shadowOf(caller).getNextStartedActivity());
        View dismiss = settings.findViewById(R.id.group_dismiss_frame);
        dismiss.requestRectangleOnScreen(new android.graphics.Rect(0, 0, dismiss.getWidth(), dismiss.getHeight()), true);
        AppHost.tap(dismiss);
        // Confirming the dismiss dialog brings up the password dialog, which is read next as the
        // latest dialog.
        AppHost.tap(ShadowDialog.getLatestDialog().findViewById(com.valleren.core.AppResources.Id.btn_dialog_ok));
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(com.valleren.core.AppResources.Id.message_edit)).setText("secret");
        AppHost.tap(password.findViewById(com.valleren.core.AppResources.Id.button1));
        FakeServer.await("/account/verityPassword");
        Intent next = shadowOf(app).getNextStartedActivity();
        // The screen started after the check receives the typed password, and its intent is
        // limited to this app's package.
        assertEquals("secret", next.getStringExtra("password"));
        assertEquals(app.getPackageName(), next.getPackage());
    }

    @Test
    public void settingsOfAGroupNotCachedCloseWithoutAFault() throws Exception {
        // Group 404 is never cached. The settings screen must finish without showing the 页面走神儿了~
        // toast.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.startIMChatGroupSetting(caller, 0, 0, 404L, 0, true);
        Activity settings = open(GroupIMChatGroupSettingAct.class, shadowOf(caller).getNextStartedActivity());
        assertTrue(settings.isFinishing());
        assertFalse(ShadowToast.showedToast("页面走神儿了~"));
    }

    @Test
    public void theGroupInfoScreenShowsTheCachedGroup() throws Exception {
        cacheGroupWithMembers(2);
        Activity edit = open(IMEditGroupInfoAct.class, new Intent().putExtra("ARG_GROUP_ID", 5L));
        assertFalse(edit.isFinishing());
        assertTrue(AppHost.visibleTexts(edit).toString(), AppHost.visibleTexts(edit).contains("山友会"));
    }

    @Test
    public void editingTheInfoOfAGroupNotCachedClosesWithoutAFault() throws Exception {
        // As with settings, an id that was never cached closes the info editor quietly.
        Activity edit = open(IMEditGroupInfoAct.class, new Intent().putExtra("ARG_GROUP_ID", 404L));
        assertTrue(edit.isFinishing());
        assertFalse(ShadowToast.showedToast("页面走神儿了~"));
    }

    @Test
    public void theTalkLimitOfAGroupNotCachedClosesWithoutAFault() throws Exception {
        Activity limit = open(IMEditTalkLimitAct.class, new Intent().putExtra("ARG_GROUP_ID", 404L));
        assertTrue(limit.isFinishing());
        assertFalse(ShadowToast.showedToast("页面走神儿了~"));
    }

    @Test
    public void theLabelsOfAGroupNotCachedSayTheGroupIsMissing() throws Exception {
        // Unlike the other screens, the label screen names the missing group in a toast as it
        // closes.
        Activity labels = open(IMGroupSetLabelAct.class, new Intent().putExtra("ARG_GROUP_ID", 404L));
        assertTrue(labels.isFinishing());
        assertEquals("该群不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFingerOnTheRuleRowShowsTheRuleField() throws Exception {
        Activity rule = open(GroupImRuleSetAct.class, new Intent().putExtra("ARG_GROUP_ID", 5L));
        // The rule field stays hidden until a tap on the row ticks check_btn.
        assertFalse(AppHost.onScreen(rule.findViewById(R.id.et_content)));
        AppHost.tap(rule.findViewById(R.id.ll_check));
        assertTrue(((CheckBox) rule.findViewById(R.id.check_btn)).isChecked());
        assertTrue(AppHost.onScreen(rule.findViewById(R.id.et_content)));
    }

    // Group members.

    @Test
    public void theMemberCountInTheSettingsOpensTheMemberList() throws Exception {
        cacheGroupWithMembers(2);
        Activity settings = openSettings();
        AppHost.tap(settings.findViewById(R.id.group_member_frame));
        Activity members = AppHost.next(app);
        assertTrue(members instanceof GroupMemberListNewStyleAct);
        List<String> names = new ArrayList<String>();
        // Collects the GroupMember items from every list's adapter and skips items of any other
        // type.
        for (ListView list : AppHost.views(members, ListView.class)) {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof GroupMember) {
                    names.add(((GroupMember) item).getName());
                }
            }
        }
        // Both cached members, the tester and account 9, must be listed.
        assertTrue(names.toString(), names.contains("老王") && names.contains("Tester"));
    }

    @Test
    public void theOwnerRemovesAMemberAfterConfirming() throws Exception {
        cacheGroupWithMembers(2);
        FakeServer.answer("/room/deletePerson", "{\"ok\":true,\"data\":{}}");
        GroupMemberManagerAct manage = open(GroupMemberManagerAct.class,
                new Intent().putExtra("ARG_GROUP_ID", 5L).putExtra("ARG_MEMBER_ID", 9L));
        // The remove button and the dialog's confirm button are found by text. The dialog's decor
        // view is searched because the dialog's views are not part of the activity.
        AppHost.tap(AppHost.withText(manage, Button.class, "移出该群"));
        AppHost.tap(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        String body = body(FakeServer.await("/room/deletePerson"));
        // Only checks the room id and that a 9 appears somewhere in the body.
        assertTrue(body, body.contains("roomId=5") && body.contains("9"));
        assertTrue(manage.isFinishing());
    }

    @Test
    public void aFingerOnMuteOpensTheMuteChoicesAndBlocksNothing() throws Exception {
        cacheGroupWithMembers(2);
        GroupMemberManagerAct manage = open(GroupMemberManagerAct.class,
                new Intent().putExtra("ARG_GROUP_ID", 5L).putExtra("ARG_MEMBER_ID", 9L));
        // The mute entry opens a dialog of durations, and it must not tick the block box.
        AppHost.tap(AppHost.withText(manage, TextView.class, "禁言设置"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("禁言10分钟"));
        // the block row flips its box just before it sends /room/setNotChatPerson
        assertFalse(((CheckBox) manage.findViewById(R.id.checkbox_block_talk)).isChecked());
    }

    @Test
    public void aMutedMemberIsOfferedUnmutingNext() throws Exception {
        cacheGroupWithMembers(2);
        FakeServer.answer("/room/banPerson", "{\"ok\":true,\"data\":{}}");
        GroupMemberManagerAct manage = open(GroupMemberManagerAct.class,
                new Intent().putExtra("ARG_GROUP_ID", 5L).putExtra("ARG_MEMBER_ID", 9L));
        AppHost.tap(AppHost.withText(manage, TextView.class, "禁言设置"));
        // Picking 禁言10分钟 sends banPerson.
        AppHost.tap(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "禁言10分钟"));
        FakeServer.await("/room/banPerson");
        // No assertion follows this lookup. The test's outcome therefore rests on what
        // AppHost.withText does when no view shows 解除禁言.
        AppHost.withText(manage, TextView.class, "解除禁言");
    }

    @Test
    public void recommendingAMemberOffersUpToNinetyNineDays() throws Exception {
        cacheGroupWithMembers(2);
        Activity recommend = open(GroupRecommendAct.class, new Intent().putExtra("ARG_GROUP_ID", 5L).putExtra("ARG_MEMBER_ID", 9L));
        assertFalse(ShadowToast.showedToast("页面走神儿了~"));
        // The day picker of the recommend screen goes up to 99.
        assertEquals(99, ((android.widget.NumberPicker) recommend.findViewById(R.id.numberPicker_day)).getMaxValue());
    }

    @Test
    public void recommendingAMemberOfAGroupNotCachedSaysTheGroupIsMissing() throws Exception {
        // An uncached group closes the recommend screen with the 该群不存在 toast.
        Activity recommend = open(GroupRecommendAct.class, new Intent().putExtra("ARG_GROUP_ID", 404L).putExtra("ARG_MEMBER_ID", 9L));
        assertTrue(recommend.isFinishing());
        assertEquals("该群不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFingerOnAContactsBoxTicksItAndDoneInvitesIt() throws Exception {
        cacheGroupWithMembers(2);
        // Contact 11 is saved among account 7's group contacts, so the picker has one row to tick.
        HashMap<Long, CloudContact> contacts = new HashMap<Long, CloudContact>();
        contacts.put(11L, CloudContact.toCloudContact(new JSONObject("{\"profile\":{\"aid\":11,\"name\":\"Li\"}}")));
        ContactController.saveGroupContacts(app, 7, contacts);
        FakeServer.answer("/room/inviteToRoom", "{\"ok\":true,\"data\":{}}");
        Activity members = open(GroupMemberListNewStyleAct.class, new Intent().putExtra("ARG_GROUP_ID", 5L));
        // Top bar index 4 opens a dialog whose 邀请好友 entry starts the contact picker.
        AppHost.tapTopbar(members, 4);
        AppHost.tap(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "邀请好友"));
        Intent request = shadowOf(app).peekNextStartedActivity();
        Activity picker = AppHost.next(app);
        CheckBox box = picker.findViewById(R.id.check_box);
        AppHost.tap(box);
        assertTrue(box.isChecked());
        AppHost.tapTopbar(picker, 4); // 完成
        // The picker's result goes back to the member list, which sends inviteToRoom for room 5
        // with ids=11.
        shadowOf(members).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        String body = body(FakeServer.await("/room/inviteToRoom"));
        assertTrue(body, body.contains("roomId=5") && body.contains("ids=11"));
    }

    // Find a group and apply to join.

    @Test
    public void findGroupsShowsTypesWithoutTypeFiveAndRecommendedGroups() throws Exception {
        // Type id 5 must be left out of the listed types, while type 6 and the recommended group
        // from searchRoomByPersonTag are shown.
        FakeServer.answer("/room/getTypeList", "{\"ok\":true,\"data\":{\"list\":[{\"id\":5,\"name\":\"隐藏类\"},{\"id\":6,\"name\":\"兴趣\"}]}}");
        FakeServer.answer("/room/searchRoomByPersonTag", "{\"ok\":true,\"data\":{\"list\":[{\"id\":31,\"name\":\"山友会\",\"memberCount\":12}]}}");
        GroupSearchAct search = open(GroupSearchAct.class, new Intent());
        FakeServer.await("/room/searchRoomByPersonTag");
        List<String> texts = AppHost.visibleTexts(search);
        assertTrue(texts.toString(), texts.contains("兴趣"));
        assertTrue(texts.toString(), texts.contains("山友会"));
        assertFalse(texts.toString(), texts.contains("隐藏类"));
    }

    @Test
    public void nearbyGroupsAreAskedForAndListedAtTheLocatedPlace() throws Exception {
        // Location permissions are granted and a GPS fix is reported before the screen starts.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        BDLocation here = new BDLocation();
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        here.setLocType(BDLocation.TypeGpsLocation);
        LocationClient.setReportedLocation(here);
        FakeServer.answer("/room/searchRoom", "{\"ok\":true,\"data\":{\"list\":[{\"id\":32,\"name\":\"江边跑团\",\"memberCount\":8}]}}");
        try {
            FindNearbyGroupAct nearby = open(FindNearbyGroupAct.class, new Intent());
            String body = body(FakeServer.await("/room/searchRoom"));
            // searchRoom must carry the reported coordinates, 31.23 and 121.47.
            assertTrue(body, body.contains("lat=31.23") && body.contains("lng=121.47"));
            ListView list = ((PullToRefreshListView) nearby.findViewById(R.id.list)).getRefreshableView();
            // Header rows take the first adapter positions of a ListView, so the first group sits
            // at position getHeaderViewsCount().
            assertEquals("江边跑团", ((GroupModel) list.getAdapter().getItem(list.getHeaderViewsCount())).getName());
        } finally {
            // Clears the reported fix so it cannot reach later tests.
            LocationClient.setReportedLocation(null);
        }
    }

    // Group notices.

    @Test
    public void noticeListShowsTheServerNotices() throws Exception {
        cacheGroup("{\"id\":5,\"name\":\"山友会\"}");
        FakeServer.answer("/notice/getList", "{\"ok\":true,\"data\":{\"list\":[{\"id\":1,\"room_id\":5,\"title\":\"周六爬山\","
                + "\"content\":\"早上八点在东门集合，带好水和干粮\",\"sender\":{\"aid\":9,\"name\":\"老王\"}}]}}");
        GroupNoticeListAct list = open(GroupNoticeListAct.class, new Intent().putExtra("ARG_ROOM_ID", 5L));
        RecordedRequest request = FakeServer.await("/notice/getList");
        // The notice list asks for the room given as ARG_ROOM_ID.
        assertTrue(body(request).contains("roomId=5"));
        List<String> texts = AppHost.visibleTexts(list);
        assertTrue(texts.toString(), texts.contains("周六爬山"));
    }

    @Test
    public void publishingANoticeSendsTitleAndContent() throws Exception {
        FakeServer.answer("/notice/create", "{\"ok\":true}");
        NoticeEditAct edit = open(NoticeEditAct.class, new Intent().putExtra("roomId", 5L));
        ((EditText) edit.findViewById(R.id.et_title)).setText("周六爬山");
        ((EditText) edit.findViewById(R.id.et_content)).setText("早上八点在东门集合，带好水和干粮，不见不散");
        AppHost.tapTopbar(edit, 4);
        String body = body(FakeServer.await("/notice/create"));
        assertTrue(body, body.contains("roomId=5"));
        assertEquals("公告创建成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNoticeShorterThanFifteenCharactersIsNotPublished() throws Exception {
        NoticeEditAct edit = open(NoticeEditAct.class, new Intent().putExtra("roomId", 5L));
        ((EditText) edit.findViewById(R.id.et_content)).setText("太短了");
        AppHost.tapTopbar(edit, 4);
        assertEquals("请按要求填写公告内容", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        AppHost.tapTopbar(edit, 1);
        assertTrue(edit.isFinishing());
    }

    @Test
    public void applyingToJoinAGroupSendsTheRequestAndShowsTheResult() throws Exception {
        FakeServer.answer("/room/joinRoom", "{\"ok\":true,\"data\":{\"code\":2}}");
        GroupModel group = new GroupModel(new JSONObject("{\"id\":31,\"name\":\"书友会\",\"type_b\":\"兴趣\"}"));
        GroupSearchApply apply = open(GroupSearchApply.class, new Intent().putExtra("groupModel", group).putExtra("joinType", 1));
        // The follow box starts checked. Unticked, the request carries sendDynFlag=1, and code 2
        // in the answer opens the result screen and closes the form.
        CheckBox follow = (CheckBox) apply.findViewById(R.id.check_btn);
        assertTrue(follow.isChecked());
        AppHost.tap(follow);
        assertFalse(follow.isChecked());
        AppHost.tap(apply.findViewById(R.id.tv_send));
        String body = body(FakeServer.await("/room/joinRoom"));
        assertTrue(body, body.contains("roomId=31") && body.contains("joinType=1") && body.contains("sendDynFlag=1"));
        assertEquals(GroupSearchApplyResult.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(apply.isFinishing());
    }

    @Test
    public void aRefusedApplicantIsToldNotToApplyAgain() throws Exception {
        // Code -4 shows 拒绝再次申请 and starts no screen.
        FakeServer.answer("/room/joinRoom", "{\"ok\":true,\"data\":{\"code\":-4}}");
        GroupModel group = new GroupModel(new JSONObject("{\"id\":31,\"name\":\"书友会\",\"type_b\":\"兴趣\"}"));
        GroupSearchApply apply = open(GroupSearchApply.class, new Intent().putExtra("groupModel", group).putExtra("joinType", 1));
        AppHost.tap(apply.findViewById(R.id.tv_send));
        FakeServer.await("/room/joinRoom");
        assertEquals("拒绝再次申请", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    // Review join requests.

    @Test
    public void anAdminAgreesToAStoredJoinRequest() throws Exception {
        cacheGroup("{\"id\":5,\"name\":\"山友会\"}");
        // Builds one waiting join request from account 9 to room 5 under type 210007, the same
        // type the final check reads back.
        NotificationRoom room = new NotificationRoom();
        room.addNotification(210007L, new JSONObject("{\"join\":{\"joinTime\":1,\"joinType\":1,\"des\":\"我也爱爬山\"},"
                + "\"room\":{\"id\":5,\"name\":\"山友会\",\"logo\":\"\",\"privacy\":0,\"type\":1,\"type_b\":\"\"},"
                + "\"sProfileSimple\":{\"aid\":9,\"name\":\"老王\",\"logo\":\"\"},\"content\":\"申请加入山友会\","
                + "\"im\":{\"createTime\":1000},\"expire\":0,\"canResponse\":1,\"dealType\":0,\"reason\":\"\"}"));
        HashMap<Long, NotificationRoom> rooms = new HashMap<Long, NotificationRoom>();
        rooms.put(5L, room);
        // Stores the map of rooms under ChatGroupNotificationManager_5 for account 7.
        StorageUtils.saveObject(app, "ChatGroupNotificationManager_5", 7L, rooms);
        // A new process: the manager has not read the stored notifications yet.
        Field loaded = NotificationManager2.class.getDeclaredField("groupId");
        loaded.setAccessible(true);
        // The field is static, so the null target is enough; setting it to 0 makes the manager
        // read the stored notifications on its next use.
        loaded.setLong(null, 0L);
        FakeServer.answer("/room/dealJoinRoom", "{\"ok\":true,\"data\":{}}");

        GroupJoinGroupApplyAct apply = open(GroupJoinGroupApplyAct.class, new Intent().putExtra("ARG_GROUP_ID", 5L));
        ListView list = apply.findViewById(R.id.list_view);
        // The first data row comes after the header rows of the list.
        View row = list.getChildAt(list.getHeaderViewsCount());
        assertTrue(texts(row).toString(), texts(row).contains("老王"));
        AppHost.tap(withText(row, "同意"));
        String body = body(FakeServer.await("/room/dealJoinRoom"));
        // Agreeing sends dealType=1 with the applicant as personId. Afterwards no WAIT node
        // remains for room 5 and type 210007.
        assertTrue(body, body.contains("roomId=5") && body.contains("personId=9") && body.contains("dealType=1"));
        assertTrue(NotificationManager2.getInstance(app, 7L)
                .getNotificationNodes(5L, 210007L, NotificationConstants.State.WAIT).isEmpty());
    }

    // Join requests: the groups waiting for the admins.

    @Test
    public void clearingTheWaitingGroupsIgnoresThemAll() throws Exception {
        FakeServer.answer("/room/getJoinRoomList", "{\"ok\":true,\"data\":{\"list\":[{\"id\":5,\"name\":\"山友会\"},{\"id\":9,\"name\":\"书友会\"}]}}");
        WaitManagerToDealGroupListAct wait = open(WaitManagerToDealGroupListAct.class, new Intent());
        FakeServer.await("/room/getJoinRoomList");
        assertTrue(AppHost.visibleTexts(wait).toString(), AppHost.visibleTexts(wait).contains("书友会"));
        // Top bar index 4 ignores every listed group. No answer is registered for that path,
        // because only the sent body is checked.
        AppHost.tapTopbar(wait, 4);
        String body = body(FakeServer.await("/room/ignoreJoinRoomList"));
        // Room ids 5 and 9 are joined by a comma, which may be sent encoded or raw.
        assertTrue(body, body.contains("roomIds=5%2C9") || body.contains("roomIds=5,9"));
    }

    // Group statistics.

    @Test
    public void statisticsOfWeekAndMonthAreShownInTwoTabs() throws Exception {
        // One period object serves as both week and month, and each of its series holds a single
        // day.
        String period = "{\"roomallcontent\":[{\"2026-12-01\":3}],\"roomdynamic\":[{\"2026-12-01\":1}],\"roomleaveperson\":[{\"2026-12-01\":0}],"
                + "\"roomperson\":[{\"2026-12-01\":8}],\"roomaddperson\":[{\"2026-12-01\":2}],\"roompicture\":[{\"2026-12-01\":4}],\"roomvote\":[{\"2026-12-01\":0}]}";
        FakeServer.answer("/room/getRoomStatistic", "{\"ok\":true,\"data\":{\"week\":" + period + ",\"month\":" + period + "}}");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ImIntents.openGroupStatistics(caller, 5L);
        Intent link = shadowOf(caller).getNextStartedActivity();
        // Resolving the link through the package manager checks that the intent is declared for
        // the statistics screen, not only that something was started.
        String target = app.getPackageManager().resolveActivity(link, 0).activityInfo.name;
        assertEquals(GroupStatisticDataAct.class.getName(), target);
        Activity stats = open(GroupStatisticDataAct.class, link);
        assertTrue(body(FakeServer.await("/room/getRoomStatistic")).contains("roomId=5"));
        assertEquals(View.GONE, stats.findViewById(R.id.rl_no_data).getVisibility());
        // With both week and month present, the pager has two pages and the no-data view is gone.
        assertEquals(2, ((android.support.v4.view.ViewPager) stats.findViewById(R.id.view_pager)).getAdapter().getCount());
    }

    @Test
    public void statisticsChartsHaveRoomAndTheImageOpensTheDetailCharts() throws Exception {
        String period = "{\"roomallcontent\":[{\"2026-12-01\":3}],\"roomdynamic\":[{\"2026-12-01\":1}],\"roomleaveperson\":[{\"2026-12-01\":0}],"
                + "\"roomperson\":[{\"2026-12-01\":8}],\"roomaddperson\":[{\"2026-12-01\":2}],\"roompicture\":[{\"2026-12-01\":4}],\"roomvote\":[{\"2026-12-01\":0}]}";
        FakeServer.answer("/room/getRoomStatistic", "{\"ok\":true,\"data\":{\"week\":" + period + ",\"month\":" + period + "}}");
        GroupStatisticDataAct stats = open(GroupStatisticDataAct.class, new Intent().putExtra("roomId", 5L));
        FakeServer.await("/room/getRoomStatistic");
        assertTrue(AppHost.onScreen(AppHost.views(stats, com.valleren.zq.view.MixtureChat.class).get(0)));
        assertTrue(AppHost.onScreen(AppHost.views(stats, com.valleren.zq.view.AddContentChat.class).get(0)));
        // The entry to the detail charts is the on-screen iv_content image. It is found by
        // scanning all image views, because several may share that id.
        View image = null;
        for (View v : AppHost.views(stats, android.widget.ImageView.class)) {
            if (v.getId() == R.id.iv_content && AppHost.onScreen(v)) {
                image = v;
                break;
            }
        }
        assertTrue("the way to the detail chart is not on screen", image != null);
        // The image must show something, either as a drawable or as a background.
        assertTrue(((android.widget.ImageView) image).getDrawable() != null || image.getBackground() != null);
        AppHost.tap(image);
        Activity detail = AppHost.next(app);
        assertEquals(com.valleren.zq.activity.GroupStatisticDataContentAct.class, detail.getClass());
        assertTrue(AppHost.onScreen(detail.findViewById(R.id.content_chat)));
        for (com.valleren.zq.view.MonthChat chart : AppHost.views(detail, com.valleren.zq.view.MonthChat.class)) {
            // Each month chart must have been laid out with a nonzero size.
            assertTrue(chart.getWidth() > 0 && chart.getHeight() > 0);
        }
    }

    @Test
    public void statisticsWithoutMonthDataShowTheEmptyState() throws Exception {
        // An answer whose data is empty shows the no-data view.
        FakeServer.answer("/room/getRoomStatistic", "{\"ok\":true,\"data\":{}}");
        GroupStatisticDataAct stats = open(GroupStatisticDataAct.class, new Intent().putExtra("roomId", 5L));
        FakeServer.await("/room/getRoomStatistic");
        assertEquals(View.VISIBLE, stats.findViewById(R.id.rl_no_data).getVisibility());
    }

    @Test
    public void theMoreCitiesScreenShowsTheThirtySixthCityAtItsEnd() throws Exception {
        cacheGroupWithMembers(0);
        // The city counts hold 北京, one city with an empty name and 城1 to 城36, 38 entries in all.
        // cityperson lists the member ids for each city.
        StringBuilder city = new StringBuilder("{\"北京\":10,\"\":1");
        StringBuilder cityPerson = new StringBuilder("{\"北京\":[7],\"\":[9]");
        for (int i = 1; i <= 36; i++) {
            city.append(",\"城").append(i).append("\":1");
            cityPerson.append(",\"城").append(i).append("\":[9]");
        }
        // city sits inside number, while cityperson sits beside number in data.
        FakeServer.answer("/room/getStat", "{\"ok\":true,\"data\":{\"max5\":\"7,9\",\"number\":{\"gender\":{\"1\":1,\"2\":1},"
                + "\"constellation\":{},\"constellationperson\":{},\"city\":" + city + "},\"cityperson\":" + cityPerson + "}}}}");
        Activity stats = open(com.valleren.zq.activity.GroupMemberStaAct.class, new Intent().putExtra("ARG_GROUP_ID", 5L));
        FakeServer.await("/room/getStat");
        ShadowLooper.idleMainLooper();
        AppHost.tap(AppHost.withText(stats, TextView.class, "更多"));

        Activity more = AppHost.next(app);
        GridView grid = (GridView) more.findViewById(R.id.gridView);
        // Selecting the last item scrolls the grid to its end, and drawFrames then lays out the
        // cells.
        grid.setSelection(grid.getCount() - 1); // scrolled to the end, where the 36th city is
        AppHost.drawFrames(more.getWindow().getDecorView());
        // A GridView only keeps children for visible cells, so adapter position 35, where the test
        // expects 城36, maps to child 35 minus the first visible position.
        View tile = grid.getChildAt(35 - grid.getFirstVisiblePosition());
        assertTrue(AppHost.onScreen(tile));
        assertEquals("城36", ((TextView) tile.findViewById(R.id.titleTv)).getText().toString());
    }

    // Group-to-group relations.

    private GroupApplyInteraction openInteractionWith31() throws Exception {
        // Target group 31 belongs to creator 8, not to the tester.
        GroupModel target = new GroupModel(new JSONObject("{\"id\":31,\"name\":\"书友会\",\"creator_id\":8}"));
        return open(GroupApplyInteraction.class, new Intent().putExtra("groupModel", target));
    }

    @Test
    public void aMemberAppliesForHisGroupToInteractWithAnother() throws Exception {
        // This group carries relationRoomInfo_1 with flag 1. In the next test the same group
        // without that field is refused with 该群未加入专区.
        cacheGroup("{\"id\":5,\"name\":\"山友会\",\"creator_id\":9,\"relationRoomInfo_1\":{\"flag\":1}}");
        FakeServer.answer("/relationRoom/applyInvite", "{\"ok\":true}");
        GroupApplyInteraction apply = openInteractionWith31();
        AppHost.tap(apply.findViewById(R.id.check_btn)); // a finger on the 查看 box chooses the zone
        ListView list = AppHost.views(apply, ListView.class).get(0);
        AppHost.tap(list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.check_box)); // and on 山友会's box
        AppHost.tapTopbar(apply, 4);
        String body = body(FakeServer.await("/relationRoom/applyInvite"));
        // The request pairs the tester's group, room 5, with the target group 31.
        assertTrue(body, body.contains("roomId=5") && body.contains("targetRoomId=31"));
        assertEquals("申请成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void applyingNeedsAZoneAndAGroupThatJoinedIt() throws Exception {
        cacheGroup("{\"id\":5,\"name\":\"山友会\",\"creator_id\":9}");
        GroupApplyInteraction apply = openInteractionWith31();
        AppHost.tapTopbar(apply, 4);
        assertEquals("请选择专区", ShadowToast.getTextOfLatestToast());
        AppHost.tap(apply.findViewById(R.id.ll_check));
        ListView list = AppHost.views(apply, ListView.class).get(0);
        AppHost.tap(list.getChildAt(list.getHeaderViewsCount()));
        assertEquals("该群未加入专区", ShadowToast.getTextOfLatestToast());
        AppHost.tapTopbar(apply, 4);
        assertEquals("请选择和对方互动的群", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFingerOnTheDormBoxShowsTheDormFields() throws Exception {
        GroupJoinZoneAct zone = open(GroupJoinZoneAct.class, new Intent().putExtra("ARG_GROUP_ID", 5L).putExtra("ARG_GROUP_SETTING", true));
        // Ticking the dorm box brings the school row into view.
        AppHost.tap(zone.findViewById(R.id.dormBox));
        assertTrue(((CheckBox) zone.findViewById(R.id.dormBox)).isChecked());
        assertTrue(AppHost.onScreen(zone.findViewById(R.id.schoolLayout)));
    }

    // Rate a group.

    @Test
    public void ratingAGroupSendsTheStarsAndCloses() throws Exception {
        // Two score labels are answered; the test publishes with stars alone.
        FakeServer.answer("/room/getRoomScoreTagType", "{\"ok\":true,\"data\":{\"1\":\"热情\",\"2\":\"活跃\"}}");
        FakeServer.answer("/room/createRoomScore", "{\"ok\":true}");
        GroupCommentAct comment = open(GroupCommentAct.class, new Intent().putExtra("roomId", 5L).putExtra("roomName", "山友会"));
        ((RatingBar) comment.findViewById(R.id.rating_bar)).setRating(4);
        AppHost.tap(comment.findViewById(R.id.bt_public));
        String body = body(FakeServer.await("/room/createRoomScore"));
        // Rating 4 is sent as value=4.0. The screen closes with RESULT_OK after 发表成功.
        assertTrue(body, body.contains("roomId=5") && body.contains("value=4.0"));
        assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
        assertTrue(comment.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(comment).getResultCode());
    }

    @Test
    public void myPrestigeShowsTheRateAndThenLoadsTheList() throws Exception {
        // The rate 0.1234 is shown as 12.34%, that is 0.1234 times 100 with two decimals.
        FakeServer.answer("/prestige/getRate", "{\"ok\":true,\"data\":{\"rate\":0.1234}}");
        FakeServer.answer("/prestige/getList", "{\"ok\":true,\"data\":{\"list\":[]}}");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.startGroupPrestige(caller);
        Activity prestige = open(GroupPrestigeAct.class, shadowOf(caller).getNextStartedActivity());
        // The test waits for getList, which the screen sends after showing the rate. An empty list
        // then shows the no-data view.
        FakeServer.await("/prestige/getList");
        List<String> texts = AppHost.visibleTexts(prestige);
        assertTrue(texts.toString(), texts.contains("12.34%"));
        assertEquals(View.VISIBLE, prestige.findViewById(R.id.rl_no_data).getVisibility());
    }

    @Test
    public void ratingWithoutStarsOrLabelsIsRefused() throws Exception {
        GroupCommentAct comment = open(GroupCommentAct.class, new Intent().putExtra("roomId", 5L).putExtra("roomName", "山友会"));
        // With neither stars nor labels chosen, the screen refuses to publish.
        AppHost.tap(comment.findViewById(R.id.bt_public));
        assertEquals("请至少选择一种评定方式", ShadowToast.getTextOfLatestToast());
        assertFalse(comment.isFinishing());
    }

    @Test
    public void aMemberListSortedAfterAnotherGroupsListOpenedStillShowsItsOwnGroup() throws Exception {
        cacheGroupWithMembers(2);
        // Group 6 holds a member of its own, who must not appear in group 5's list after the sort.
        ChatGroup other = new ChatGroup(new JSONObject("{\"id\":6,\"name\":\"书友会\",\"memberCount\":1}"));
        other.addPerson(member(8, "小李", 0));
        ChatGroupManager.getInstance().saveGroup(app, other);
        Activity first = open(GroupMemberListAct.class, new Intent().putExtra("ARG_GROUP_ID", 5L));
        // The second screen is opened only so that it comes before the sort in the first screen.
        open(GroupMemberListAct.class, new Intent().putExtra("ARG_GROUP_ID", 6L));
        AppHost.tapTopbar(first, 4); // 排序
        // Picks 加群时间优先 from the sort dialog by its title text.
        AppHost.tapList(ShadowDialog.getLatestDialog(), com.valleren.core.AppResources.Id.dialog_listview,
                com.valleren.core.AppResources.Id.tv_title, "加群时间优先");
        List<String> shown = AppHost.visibleTexts(first);
        assertTrue(shown.toString(), shown.contains("老王") && !shown.contains("小李"));
    }

    @Test
    public void aGroupTheServerRefusedIsCreatedOnTheNextTry() throws Exception {
        FakeServer.answer("/file/upload", "{\"ok\":true,\"data\":{\"filePath\":\"http://img/g.png\"}}");
        FakeServer.answer("/room/createRoom", "{\"ok\":false,\"msg\":\"群名称已存在\"}");
        GroupSetBasicAct form = open(GroupSetBasicAct.class, new Intent().putExtra("qun_type", 1).putExtra("qun_tag", 4));
        ((EditText) form.findViewById(R.id.tv_name)).setText("山友会");
        AppHost.tap(form.findViewById(R.id.tv_location));
        // The place result carries only a title, with no coordinates.
        shadowOf(form).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("key_return_title2", "东湖公园"));
        AppHost.tapTopbar(form, 4);
        FakeServer.await("/room/createRoom");
        assertEquals("群名称已存在", ShadowToast.getTextOfLatestToast());
        // The server's refusal message is shown and the progress dialog is closed again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        FakeServer.start(); // forgets the refused request
        // No new upload answer is registered after the restart, yet the second createRoom body
        // must still carry an http logo.
        FakeServer.answer("/room/createRoom", "{\"ok\":true,\"data\":{\"id\":77,\"name\":\"山友之家\"}}");
        ((EditText) form.findViewById(R.id.tv_name)).setText("山友之家");
        AppHost.tapTopbar(form, 4);
        String body = body(FakeServer.await("/room/createRoom"));
        assertTrue(body, body.contains("logo=http"));
    }

    @Test
    public void theCityRingsStartTheSixColoursAgainFromTheSeventhCity() throws Exception {
        StringBuilder city = new StringBuilder("{\"城1\":20");
        StringBuilder cityPerson = new StringBuilder("{\"城1\":[7]");
        for (int i = 2; i <= 8; i++) {
            // Counts fall from 20 for 城1 through 19 for 城2 down to 13 for 城8, so the eight cities
            // have distinct counts in the order 城1 to 城8.
            city.append(",\"城").append(i).append("\":").append(21 - i);
            cityPerson.append(",\"城").append(i).append("\":[9]");
        }
        Activity stats = openCityStats(city, cityPerson);
        AppHost.drawFrames(stats.getWindow().getDecorView());

        GridView grid = (GridView) stats.findViewById(R.id.cityGridView);
        // All eight cities are cells of the stats screen's own city grid.
        assertEquals(8, grid.getCount());
        assertTheSeventhAndEighthCitiesRepeatTheFirstTwoColours(grid);
    }

    @Test
    public void theMoreCitiesScreenStartsTheSixColoursAgainFromTheSeventhCity() throws Exception {
        // Here 北京 and an empty-named city lead with counts 10 and 1, and 城1 to 城8 get 9 down to 2.
        // The helper still expects 城1 to 城8 as the first eight cells of the more-cities grid.
        StringBuilder city = new StringBuilder("{\"北京\":10,\"\":1");
        StringBuilder cityPerson = new StringBuilder("{\"北京\":[7],\"\":[9]");
        for (int i = 1; i <= 8; i++) {
            city.append(",\"城").append(i).append("\":").append(10 - i);
            cityPerson.append(",\"城").append(i).append("\":[9]");
        }
        Activity stats = openCityStats(city, cityPerson);
        AppHost.tap(AppHost.withText(stats, TextView.class, "更多"));

        Activity more = AppHost.next(app);
        GridView grid = (GridView) more.findViewById(R.id.gridView);
        AppHost.drawFrames(more.getWindow().getDecorView());
        assertTheSeventhAndEighthCitiesRepeatTheFirstTwoColours(grid);
    }

    /** The member stats of a group whose cities and their members the server sends as these open JSON objects. */
    private Activity openCityStats(CharSequence city, CharSequence cityPerson) throws Exception {
        cacheGroupWithMembers(0);
        // city and cityperson are inserted unquoted, so callers must pass JSON objects with their
        // closing braces left off, as the builders here do.
        FakeServer.answer("/room/getStat", "{\"ok\":true,\"data\":{\"max5\":\"7,9\",\"number\":{\"gender\":{\"1\":1,\"2\":1},"
                + "\"constellation\":{},\"constellationperson\":{},\"city\":" + city + "},\"cityperson\":" + cityPerson + "}}}}");
        Activity stats = open(com.valleren.zq.activity.GroupMemberStaAct.class, new Intent().putExtra("ARG_GROUP_ID", 5L));
        FakeServer.await("/room/getStat");
        // Runs UI work posted after the answer, so the city views exist when the caller looks at
        // them.
        ShadowLooper.idleMainLooper();
        return stats;
    }

    /** The grid's first eight cells are 城1 to 城8, and their ring colours go round six. */
    private static void assertTheSeventhAndEighthCitiesRepeatTheFirstTwoColours(GridView grid) {
        // Reads each cell's title and the second colour of its ring. With six colours used in
        // turn, cell 6 must repeat cell 0 and cell 7 must repeat cell 1, while cells 6 and 7
        // differ.
        int[] colours = new int[8];
        for (int i = 0; i < 8; i++) {
            assertEquals("城" + (i + 1), ((TextView) grid.getChildAt(i).findViewById(R.id.titleTv)).getText().toString());
            colours[i] = ((com.valleren.plugin.widget.view.MemberScaleView) grid.getChildAt(i).findViewById(R.id.cityStaMv)).getSecondColor();
        }
        assertEquals(colours[0], colours[6]);
        assertEquals(colours[1], colours[7]);
        assertTrue(colours[6] != colours[7]);
    }

    @Test
    public void aZoneIsSavedWithTheCodeOfThePickedPlacesCity() throws Exception {
        // Stores two cities with their codes so that the picked place's city name can be matched.
        // The request must carry the code stored for 北京.
        new CityDao().syncCities(app, new JSONArray("[{\"id\":31,\"name\":\"上海\",\"code\":\"310000\"},"
                + "{\"id\":11,\"name\":\"北京\",\"code\":\"110000\"}]")); // as the area list stores them
        GroupJoinZoneAct zone = open(GroupJoinZoneAct.class, new Intent().putExtra("ARG_GROUP_ID", 5L).putExtra("ARG_GROUP_SETTING", true));
        AppHost.tap(zone.findViewById(R.id.dormBox));
        AppHost.tap(zone.findViewById(R.id.schoolLayout));
        shadowOf(zone).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("school", new SchoolInfo("北京大学", false, false)));
        ((EditText) zone.findViewById(R.id.dromGenderEdt)).setText("3号楼201");
        // Scrolling the form to its bottom brings the location row into reach.
        AppHost.views(zone, android.widget.ScrollView.class).get(0).scrollTo(0, 10000); // a finger scrolls down to 位置
        AppHost.tap(zone.findViewById(R.id.locationLayout));
        shadowOf(zone).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("mapPoiInfo", new MapPoiInfo("北京大学", 39.99, 116.31, "颐和园路5号", "北京")));
        // Saving sends changeSushe, whose body must hold the code of the place's city.
        AppHost.tapTopbar(zone, 4); // 保存
        String body = body(FakeServer.await("/relationRoom/changeSushe"));
        assertTrue(body, body.contains("areacode=110000"));
    }

    @Test
    public void aNearbyPostWithAPictureButNoOwnerIsMarkedOnTheMap() throws Exception {
        // A real 60 by 60 PNG is written to the cache, so the post's picture can be decoded.
        java.io.File picture = new java.io.File(app.getCacheDir(), "lake.png");
        java.io.FileOutputStream out = new java.io.FileOutputStream(picture);
        android.graphics.Bitmap.createBitmap(60, 60, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        BDLocation here = new BDLocation();
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        here.setLocType(BDLocation.TypeGpsLocation);
        LocationClient.setReportedLocation(here);
        FakeServer.answer("/dynamic/searchNearByDynamics", "{\"ok\":true,\"data\":{\"list\":[{\"id\":61,\"lat\":31.231,\"lng\":121.471,"
                + "\"distance\":100,\"medialist\":[{\"filePath\":\"" + picture.getAbsolutePath() + "\",\"fileType\":1}]}]}}"); // no ownerprofile
        try {
            FindNearbyGroupAct nearby = open(FindNearbyGroupAct.class, new Intent());
            FakeServer.await("/dynamic/searchNearByDynamics");
            BaiduMap map = AppHost.views(nearby, MapView.class).get(0).getMap();
            // Worked check: the post at 31.231, 121.471 lies inside the box from 31.2305, 121.4705
            // to 31.2315, 121.4715, while the reported 31.23, 121.47 falls outside it.
            LatLngBounds around = new LatLngBounds.Builder()
                    .include(new LatLng(31.2305, 121.4705)).include(new LatLng(31.2315, 121.4715)).build(); // the post, not the user's own spot
            // A marker may appear only after later main-thread work, so the test idles until one
            // is in the box.
            AppHost.idleUntil(() -> !map.getMarkersInBounds(around).isEmpty());
            assertFalse(map.getMarkersInBounds(around).isEmpty());
        } finally {
            // Clears the reported fix so it cannot reach later tests.
            LocationClient.setReportedLocation(null);
        }
    }

    /** The last step of creating a group, opened with a picked avatar picture, a name and a type. */
    private Activity openGroupCreateEnsure() throws Exception {
        java.io.File picture = new java.io.File(app.getCacheDir(), "logo.png");
        // An empty logo file is created so the icon path exists. The name and the strtype value
        // are passed as they stand.
        new java.io.FileOutputStream(picture).close();
        return open(com.valleren.zq.activity.GroupCreateEnsureActivity.class, new Intent().putExtra("icon",
                picture.getAbsolutePath()).putExtra("qunname", "山友会").putExtra("strtype", "1_山友_户外"));
    }

    @Test
    public void aGroupWhoseAvatarUploadOrCreationFailedIsCreatedOnTheNextTries() throws Exception {
        String uploaded = "{\"ok\":true,\"data\":{\"filePath\":\"http://img/g.png\"}}";
        // An empty answer body makes the first upload fail, and the screen reports 上传头像失败.
        FakeServer.answer("/file/upload", ""); // the upload fails
        Activity ensure = openGroupCreateEnsure();
        AppHost.tap(ensure.findViewById(R.id.ll_ensure));
        FakeServer.await("/file/upload");
        assertEquals("上传头像失败", ShadowToast.getTextOfLatestToast());

        FakeServer.answer("/file/upload", uploaded);
        // On the second try the upload succeeds but the creation is refused.
        FakeServer.answer("/room/createRoom", "{\"ok\":false}");
        AppHost.tap(ensure.findViewById(R.id.ll_ensure));
        FakeServer.await("/room/createRoom");

        FakeServer.start(); // forgets the refused creation
        // After the restart both answers are registered again. The third try's createRoom must
        // carry the uploaded logo.
        FakeServer.answer("/file/upload", uploaded);
        FakeServer.answer("/room/createRoom", "{\"ok\":true,\"data\":{\"id\":77,\"name\":\"山友会\"}}");
        AppHost.tap(ensure.findViewById(R.id.ll_ensure));
        assertTrue(body(FakeServer.await("/room/createRoom")).contains("logo=http"));
    }

    @Test
    public void anAvatarUploadTheServerRefusesSaysItFailedAndKeepsTheScreen() throws Exception {
        // A refused upload shows 上传头像失败 and leaves the screen open.
        FakeServer.answer("/file/upload", "{\"ok\":false,\"msg\":\"文件过大\"}");
        Activity ensure = openGroupCreateEnsure();
        AppHost.tap(ensure.findViewById(R.id.ll_ensure));
        FakeServer.await("/file/upload");
        assertEquals("上传头像失败", ShadowToast.getTextOfLatestToast());
        assertFalse(ensure.isFinishing());
    }
}
