/*
 * Drives the profile, settings, account binding, device protection, interest, text input and tag
 * screens under Robolectric against the fake server. For each action it checks the request sent
 * and what the screen shows or does after accepted and refused replies. Screens are opened through
 * ActivityNavigator from a bare host and picked up by AppHost.next, or built directly from the
 * intent the app recorded as started. Settings rows are GroupSetItem entries of set_list, looked
 * up by title through clickItem and item. Dialog contents are found by walking the latest dialog's
 * view tree with inDialog and collect.
 */
package com.valleren.zq.jobs;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valleren.core.config.MessageSettings;
import com.valleren.core.model.CloudContact;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.zq.AppHost;
import com.valleren.zq.FakeServer;
import com.valleren.zq.R;
import com.valleren.zq.activity.GroupPersonInfoEdit;
import com.valleren.zq.activity.GroupSetingDefend;
import com.valleren.zq.activity.GroupSettingMsg;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.login.LoginDlgList;
import com.valleren.zq.login.ModifyPwd;
import com.valleren.zq.model.GroupSetItem;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Editing my profile, settings (messages, logout), account binding and password check. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * Application started in setUp. It is used to take started activities and recorded intents,
     * and as the context for settings reads and writes.
     */
    private Application app;
    /** The screen the settings screens are opened from (the "my" tab). */
    private Activity from;

    @Before
    public void setUp() throws Exception {
        app = AppHost.start();
        FakeServer.start();
        AppHost.login(app);
        // A plain, fully created Activity used only as the context that ActivityNavigator and
        // startActivity launch from.
        from = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Taps, scrolled to, the row of a GroupSetItem list whose title is the given text. */
    private static void clickItem(Activity screen, String title) {
        // Searches by adapter position, so rows that are not GroupSetItem, such as headers, are
        // passed over by the type check. The first row whose text equals the title wins, and a
        // missing title fails the test with its name.
        ListView list = screen.findViewById(R.id.set_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof GroupSetItem && title.equals(((GroupSetItem) item).getText())) {
                AppHost.tapRow(list, i);
                return;
            }
        }
        throw new AssertionError("no item " + title);
    }

    /**
     * Same lookup as clickItem, but returns the item, so a test can read its checked state after a
     * tap and a reply.
     */
    private static GroupSetItem item(Activity screen, String title) {
        ListView list = screen.findViewById(R.id.set_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof GroupSetItem && title.equals(((GroupSetItem) item).getText())) {
                return (GroupSetItem) item;
            }
        }
        throw new AssertionError("no item " + title);
    }

    /** The views of a type in the dialog shown last. */
    private static <T extends View> T inDialog(Class<T> type, int index) {
        // Only the dialog shown last is searched, so this must be called after the wanted dialog
        // opens and before another one replaces it. An index past the visible matches throws
        // IndexOutOfBoundsException.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ArrayList<T> found = new ArrayList<T>();
        collect(dialog.getWindow().getDecorView(), type, found);
        return found.get(index);
    }

    /**
     * Walks the tree depth-first, each parent before its children, so index 0 is the first
     * matching shown view in layout order. Views whose isShown is false are left out of the
     * results.
     */
    private static <T extends View> void collect(View view, Class<T> type, ArrayList<T> found) {
        if (type.isInstance(view) && view.isShown()) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    /**
     * Builds the profile of account 7 named Tester and opens its edit screen. It then taps the
     * gender row and picks row 1 of the list in the dialog that opens; the tests below expect that
     * pick to go out as gender=2.
     */
    private Activity editMyProfile() throws Exception {
        CloudContact me = CloudContact.toCloudContact(new JSONObject("{\"profile\":{\"aid\":7,\"name\":\"Tester\"}}"));
        ActivityNavigator.startPersonInfoEdit(from, 7, me);
        Activity edit = AppHost.next(app);
        AppHost.tap(edit.findViewById(R.id.ll_sex));
        AppHost.tapRow(inDialog(ListView.class, 0), 1);
        return edit;
    }

    @Test
    public void choosingAGenderSavesTheProfile() throws Exception {
        FakeServer.answer("/account/editProfile", "{\"ok\":true,\"data\":{}}");
        Activity edit = editMyProfile();
        String body = FakeServer.await("/account/editProfile").getBody().readUtf8();
        // The save must carry the untouched name as well as the new gender, so a body with only
        // the changed field fails.
        assertTrue(body, body.contains("gender=2") && body.contains("name=Tester"));
        // After the accepted save, tv_sex must show 女 for the picked entry.
        assertEquals("女", ((TextView) edit.findViewById(R.id.tv_sex)).getText().toString());
    }

    @Test
    public void refusedProfileEditShowsTheServerMessage() throws Exception {
        FakeServer.answer("/account/editProfile", "{\"ok\":false,\"msg\":\"资料含敏感词\"}");
        editMyProfile();
        FakeServer.await("/account/editProfile");
        // On refusal the reply's msg is shown as a toast.
        assertEquals("资料含敏感词", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theEditStripOfMyPageShowsAndOpensTheEditScreen() throws Exception {
        FakeServer.answer("/account/getMobilePerson", "{\"ok\":true,\"data\":{\"profile\":{\"aid\":7,\"name\":\"Tester\"}}}");
        ActivityNavigator.startPersonInfo(from, 7);
        Activity mine = AppHost.next(app);
        FakeServer.await("/account/getMobilePerson");
        TextView edit = mine.findViewById(R.id.tv_message);
        // The strip must both have a background and lie on screen. Tapping it must start
        // GroupPersonInfoEdit, which is read from the recorded intent rather than a built
        // activity.
        assertTrue(edit.getBackground() != null && AppHost.onScreen(edit));
        AppHost.tap(edit);
        assertEquals(GroupPersonInfoEdit.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutTellsTheServerAndReturnsToLogin() throws Exception {
        ActivityNavigator.startGroupSetting(from);
        Activity settings = AppHost.next(app);
        // The logout row opens a confirmation dialog, and its first visible button confirms.
        clickItem(settings, "退出当前账号");
        AppHost.tap(inDialog(Button.class, 0));

        // Logout must send a body containing account 7's id, clear the logged-in state and start
        // the login list screen.
        assertTrue(FakeServer.await("/account/logout").getBody().readUtf8().contains("7"));
        assertFalse(BaseApplication.getInstance().isLoggedIn());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginDlgList.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void groupChatMuteIsSentAndKeptOnlyWhenAccepted() throws Exception {
        // The first reply refuses. The mute switch must still send disturbFlag=1, then toast 设置失败
        // and leave the row unchecked.
        FakeServer.answer("/account/setHomeMsgDisturbFlag", "{\"ok\":false}");
        ActivityNavigator.startGroupSetting(from);
        Activity settings = AppHost.next(app);
        clickItem(settings, "消息通知");
        Intent msg = shadowOf(app).getNextStartedActivity();
        assertEquals(GroupSettingMsg.class.getName(), msg.getComponent().getClassName());
        // The message screen is built from the recorded intent, so it gets exactly the extras the
        // settings screen put in.
        Activity messages = Robolectric.buildActivity(GroupSettingMsg.class, msg).setup().get();

        AppHost.tap(AppHost.withText(messages, TextView.class, "圈聊消息免打扰"));
        assertTrue(FakeServer.await("/account/setHomeMsgDisturbFlag").getBody().readUtf8().contains("disturbFlag=1"));
        assertEquals("设置失败", ShadowToast.getTextOfLatestToast());
        assertFalse(item(messages, "圈聊消息免打扰").isChecked());

        // The second reply accepts. This time the tap goes to the checkbox found under the row
        // title's grandparent, and the result must be kept both on the row and in MessageSettings.
        FakeServer.answer("/account/setHomeMsgDisturbFlag", "{\"ok\":true}");
        // the box itself passes the finger on to its row
        AppHost.tap(((View) AppHost.withText(messages, TextView.class, "圈聊消息免打扰").getParent().getParent())
                .findViewById(R.id.cb_funitem_right));
        // Nothing is read from this request, so the server is only settled before the state is
        // checked.
        FakeServer.settle();
        assertTrue(item(messages, "圈聊消息免打扰").isChecked());
        assertTrue(com.valleren.core.config.MessageSettings.isHomeMsgDisturb(app));
    }

    @Test
    public void bindListLoadsAndPasswordCheckOpensThePasswordChange() throws Exception {
        // An empty bind list: row 1 must still show the account id 7, and row 2 is the row that
        // asks for the password.
        FakeServer.answer("/account/findBindView", "{\"ok\":true,\"data\":{\"bindList\":[]}}");
        FakeServer.answer("/account/verityPassword", "{\"ok\":true,\"data\":{\"safeCode\":\"s1\"}}");
        ActivityNavigator.startGroupBindList(from, new ArrayList());
        Activity bind = AppHost.next(app);
        FakeServer.await("/account/findBindView");
        ListView list = bind.findViewById(R.id.set_list);
        assertEquals("7", ((GroupSetItem) list.getAdapter().getItem(1)).getName());

        AppHost.tapRow(list, 2);
        // The first visible field of the password dialog takes the text, and its first visible
        // button sends it.
        inDialog(EditText.class, 0).setText("secret");
        AppHost.tap(inDialog(Button.class, 0));
        String body = FakeServer.await("/account/verityPassword").getBody().readUtf8();
        // Passes if the typed password or a field name containing assword appears in the body.
        assertTrue(body, body.contains("secret") || body.contains("assword"));
        Intent modify = shadowOf(app).getNextStartedActivity();
        assertEquals(ModifyPwd.class.getName(), modify.getComponent().getClassName());
        // The safeCode from the reply must reach the password change screen as an extra of the
        // same name.
        assertEquals("s1", modify.getStringExtra("safeCode"));
    }

    @Test
    public void aFingerHeldOnAProtectedDeviceDeletesIt() throws Exception {
        MessageSettings.setPrivacySeeInformation(app, true); // protection on: the screen lists the devices
        FakeServer.answer("/account/findDeviceView", "{\"ok\":true,\"data\":{\"list\":[{\"deviceId\":\"d1\",\"deviceName\":\"Pixel\"}]}}");
        from.startActivity(new Intent(from, GroupSetingDefend.class));
        Activity defend = AppHost.next(app);
        FakeServer.await("/account/findDeviceView");
        // A long press on the listed device name must send deleteDevice, with the reply's deviceId
        // given as mobileId.
        AppHost.hold(AppHost.withText(defend, TextView.class, "Pixel"));

        String body = FakeServer.await("/account/deleteDevice").getBody().readUtf8();
        assertTrue(body, body.contains("mobileId=d1"));
    }

    @Test
    public void savingInterestsAfterTheirListFailedAsksForAChoice() throws Exception {
        // The interest list is refused, leaving nothing to choose. Saving must then ask for a
        // choice with 请选择明星 and keep the screen open.
        FakeServer.answer("/interest/getChildInterest", "{\"ok\":false,\"msg\":\"请稍后\"}");
        from.startActivity(new Intent(from, com.valleren.zq.activity.SelectInterestAct.class).putExtra("type", 0));
        Activity interests = AppHost.next(app);
        FakeServer.await("/interest/getChildInterest");
        // Drains the main looper so the refusal is handled before the save tap.
        ShadowLooper.idleMainLooper();
        AppHost.tapTopbar(interests, 4); // 保存
        assertEquals("请选择明星", ShadowToast.getTextOfLatestToast());
        assertFalse(interests.isFinishing());
    }

    @Test
    public void aPhoneFieldTakesALandlineButNotOtherText() throws Exception {
        // Opens the shared text input screen with an empty start value and 电话 as its label, then
        // checks what the save button accepts.
        ActivityNavigator.toInputText(from, 5, 0x200 | 0x1, 20, "", "电话", "", null, "保存", 0);
        Activity edit = AppHost.next(app);
        EditText field = edit.findViewById(R.id.group_editview);
        field.setText("abc");
        AppHost.tapTopbar(edit, 4);
        // Letters are refused with the phone hint toast, and the screen stays open.
        assertEquals("请填写\"1(3/5/8)\" 开始的11位手机号码\n或者固定电话", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        field.setText("010-62345678");
        // A dashed landline number is accepted: the screen finishes and returns the text as
        // return_value.
        AppHost.tapTopbar(edit, 4);
        assertTrue(edit.isFinishing());
        assertEquals("010-62345678", shadowOf(edit).getResultIntent().getStringExtra("return_value"));
    }

    @Test
    public void okOnTheTagScreenWhoseTagsFailedToLoadKeepsTheScreenOpen() throws Exception {
        // The tag list is refused, so the screen has no tags loaded.
        FakeServer.answer("/tag/getOfficalPersonTag", "{\"ok\":false,\"msg\":\"请稍后\"}");
        from.startActivity(new Intent(from, com.valleren.zq.activity.GroupLabelAct.class));
        Activity labels = AppHost.next(app);
        FakeServer.await("/tag/getOfficalPersonTag");
        AppHost.tap(labels.findViewById(R.id.btn_ok));
        // btn_ok on that empty screen must not close it.
        assertFalse(labels.isFinishing());
    }
}
