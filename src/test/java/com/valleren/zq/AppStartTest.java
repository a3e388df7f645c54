/*
 * Boots the application under Robolectric and checks where the launcher routes: to LoginDlgList
 * while no account is stored, then to MainActivity once a login reply has been saved. Each launch
 * prints the screen's class and visible texts, so a run also reads as a start log.
 */
package com.valleren.zq;

import android.app.Activity;
import android.app.Application;

import com.valleren.zq.activity.MainActivity;
import com.valleren.zq.application.GroupApplication;
import com.valleren.zq.login.AccountLoginApi;
import com.valleren.zq.login.LoginDlgList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app's start under Robolectric, its host here: GroupApplication, the launcher and the
 * screen it routes to, printed as its visible texts. Run alone it is the start command (README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsAtLoginThenAtMainScreenOnceAnAccountIsStored() throws Exception {
        Application app = AppHost.start();
        assertTrue(app instanceof GroupApplication);

        Activity first = AppHost.launch(app);
        System.out.println("[no account stored] " + first.getClass().getSimpleName() + ": " + AppHost.visibleTexts(first));
        assertEquals(LoginDlgList.class, first.getClass());

        // The login reply carries account id 7 under data.aid and data.profile, the id the second
        // printed label names.
        JSONObject login = new JSONObject("{\"data\":{\"apiCode\":\"code\",\"aid\":7,\"profile\":{\"aid\":7,\"name\":\"Tester\"}}}");
        // The account is stored straight from this reply, with no server started in this test, and
        // isLoggedIn must turn true from that call alone.
        AccountLoginApi.saveLoginAccount(app, "13800000000", "secret", login, 0);
        assertTrue(GroupApplication.getInstance().isLoggedIn());

        // A second launch runs the launcher's routing again, now against the stored account.
        Activity main = AppHost.launch(app);
        List<String> texts = AppHost.visibleTexts(main);
        System.out.println("[account 7 stored] " + main.getClass().getSimpleName() + ": " + texts);
        assertEquals(MainActivity.class, main.getClass());
        // containsAll ignores order and any other texts, so the test passes as long as all five
        // labels are visible.
        assertTrue(texts.containsAll(Arrays.asList("关注", "圈子", "消息", "发现", "我")));
    }
}
