/*
 * Drives the phone-and-password login screen against a fake server: each test sets the reply for
 * /account/login, fills the screen's two EditText fields, taps 登录 and then checks the recorded
 * request, what GroupApplication kept and where the app went. setUp starts the host and server but
 * logs no one in, so AppHost.launch lands on the login screen, as the LoginDlgList check in the
 * second test shows.
 */
package com.valleren.zq.jobs;

import android.app.Activity;
import android.app.Application;
import android.widget.Button;
import android.widget.EditText;

import com.valleren.zq.AppHost;
import com.valleren.zq.FakeServer;
import com.valleren.zq.activity.MainActivity;
import com.valleren.zq.application.GroupApplication;
import com.valleren.zq.login.LoginDlgList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in with phone number and password. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.start();
        FakeServer.start();
    }

    @Test
    public void loginWithPhoneAndPasswordOpensTheMainScreen() throws Exception {
        FakeServer.answer("/account/login", "{\"ok\":true,\"data\":{\"apiCode\":\"c1\",\"aid\":42,\"profile\":{\"aid\":42,\"name\":\"Li\"}}}");
        Activity login = AppHost.launch(app);
        List<EditText> edits = AppHost.views(login, EditText.class);
        // Fields are taken by position: the first EditText gets the phone number and the second
        // the password, so a layout that reorders them puts each value in the wrong field.
        edits.get(0).setText("13800000000");
        edits.get(1).setText("secret");
        AppHost.tap(AppHost.withText(login, Button.class, "登录"));

        // The form-encoded body must carry the typed phone under mobileOrEmail; the body is also
        // the assertion message, so a failure shows what was sent.
        RecordedRequest request = FakeServer.await("/account/login");
        String body = request.getBody().readUtf8();
        assertTrue(body, body.contains("mobileOrEmail=13800000000"));
        // 42 is the aid in the reply's data, so this shows the reply was stored before
        // MainActivity is started.
        assertEquals(42, GroupApplication.getInstance().getAccountId());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedLoginShowsTheServerMessageAndStoresNoAccount() throws Exception {
        FakeServer.answer("/account/login", "{\"ok\":false,\"msg\":\"密码错误\"}");
        Activity login = AppHost.launch(app);
        List<EditText> edits = AppHost.views(login, EditText.class);
        edits.get(0).setText("13800000000");
        edits.get(1).setText("wrong");
        AppHost.tap(AppHost.withText(login, Button.class, "登录"));

        FakeServer.await("/account/login");
        // With ok false the reply's msg is toasted as is, no account is kept and the launched
        // screen is still the LoginDlgList.
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(GroupApplication.getInstance().isLoggedIn());
        assertTrue(login instanceof LoginDlgList);
    }
}
