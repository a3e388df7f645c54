/*
 * Exercises the remaining screens under Robolectric against the test server: energy and its coin
 * tab, group report lists and the report flow with proof photos, feedback through the assistant
 * chat, the in-app web page and its share menu, the download manager and video player, and the
 * update check and download. Each test first gives FakeServer a JSON answer per path with answer.
 * It then drives the screen with taps, uses await to get the request the app sent, and checks its
 * form body, toasts, visible texts, started intents or broadcasts. settle and looper idles let
 * responses reach the UI before the asserts. reportWithReason, openPage, tapMenu and
 * refusedReportList build the shared starting screens.
 */
package com.valleren.zq.jobs;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.valleren.core.downloader.TasksManager;
import com.valleren.plugin.AppResources;
import com.valleren.plugin.activity.WebViewAct;
import com.valleren.plugin.im.ImIntents;
import com.valleren.plugin.model.LXVersion;
import com.valleren.plugin.widget.view.selectphoto.widget.PicSelectAct;
import com.valleren.util.BitmapUtils;
import com.valleren.util.StorageUtils;
import com.valleren.zq.AppHost;
import com.valleren.zq.FakeServer;
import com.valleren.zq.R;
import com.valleren.zq.activity.FeedBackIMConverDetailActivity;
import com.valleren.zq.activity.GroupReportListAct;
import com.valleren.zq.activity.GroupReportProofAct;
import com.valleren.zq.activity.MediaPlayerActivity;
import com.valleren.zq.activity.MyEnergyAct;
import com.valleren.zq.activity.UpdateAct;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.service.core.CoreService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Play a video (from the downloads), share, the download manager, the update check, energy,
 * report, feedback and a web page.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherJobsTest {
    /**
     * The page every web test opens, on the test server named by the valleren.server property.
     * Load checks, copy checks and share checks compare against this same string.
     */
    private static final String PAGE = System.getProperty("valleren.server") + "/h5/intimacy.html";
    /**
     * Set anew in setUp for each test.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.start();
        FakeServer.start();
        AppHost.login(app);
    }

    // ---- 87 energy ----

    @Test
    public void energyScreenShowsMyPowerAndTheLatestRecords() throws Exception {
        // Power 120 and one log of value 5 with the name Li, created now.
        FakeServer.answer("/power/getMyPower", "{\"ok\":true,\"code\":200,\"data\":{\"powerValue\":120,\"walletValue\":30}}");
        // containsAll compares whole list elements, so each expected text must be a complete
        // visible text, not part of one.
        FakeServer.answer("/power/getLogList", "{\"ok\":true,\"data\":{\"list\":[{\"id\":1,\"value\":5,\"logType\":1,"
                + "\"des\":\"签到 每日签到\",\"createTime\":" + System.currentTimeMillis()
                + ",\"tProfileSimple\":{\"name\":\"Li\"}}]}}");
        Activity energy = Robolectric.buildActivity(MyEnergyAct.class).setup().get();

        // await returns the recorded request. The bodies must carry account 7 as personId and
        // ahid, and walletFlag=1 on the log request.
        String power = FakeServer.await("/power/getMyPower").getBody().readUtf8();
        assertTrue(power, power.contains("personId=7"));
        String logs = FakeServer.await("/power/getLogList").getBody().readUtf8();
        assertTrue(logs, logs.contains("ahid=7") && logs.contains("walletFlag=1"));
        // Lets the answers reach the views before their texts are read.
        ShadowLooper.idleMainLooper();
        List<String> texts = AppHost.visibleTexts(energy);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("120", "Li", "每日签到", "+5")));
    }

    @Test
    public void energyCoinTabRefusedByTheServerSaysSo() throws Exception {
        // This first answer only lets the screen open. It is replaced by the refusal after the
        // opening request has been awaited; replacing it earlier would refuse the opening call
        // too.
        FakeServer.answer("/power/getMyPower", "{\"ok\":true,\"code\":200,\"data\":{\"powerValue\":1}}");
        Activity energy = Robolectric.buildActivity(MyEnergyAct.class).setup().get();
        FakeServer.await("/power/getMyPower");
        FakeServer.answer("/power/getMyPower", "{\"ok\":false,\"code\":500}");
        AppHost.tap(energy.findViewById(R.id.tv_energy_money));
        // Lets the refused answer reach the screen before the toast is read.
        FakeServer.settle();

        assertEquals("访问失败", ShadowToast.getTextOfLatestToast());
        // The coin panel stays shown after the refusal.
        assertEquals(View.VISIBLE, energy.findViewById(R.id.ll_energy_money).getVisibility());
    }

    @Test
    public void energyCoinTabShowsATransferWithATwoWordNote() throws Exception {
        FakeServer.answer("/power/getMyPower", "{\"ok\":true,\"code\":200,\"data\":{\"powerValue\":1,\"walletValue\":30}}");
        // A transfer log with value 3 and a des of two words; the coin tab must show Li, the whole
        // des and 3 as separate texts.
        FakeServer.answer("/power/getLogList", "{\"ok\":true,\"data\":{\"list\":[{\"id\":2,\"value\":3,\"logType\":5,"
                + "\"des\":\"转给 Li\",\"createTime\":" + System.currentTimeMillis() + ",\"tProfileSimple\":{\"name\":\"Li\"}}]}}");
        Activity energy = Robolectric.buildActivity(MyEnergyAct.class).setup().get();
        FakeServer.await("/power/getLogList");
        AppHost.tap(energy.findViewById(R.id.tv_energy_money));
        FakeServer.settle();

        List<String> texts = AppHost.visibleTexts(energy);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Li", "转给 Li", "3")));
    }

    // ---- 88 report ----

    @Test
    public void anAdminMutesAReportedMemberFromTheReportListAndTheCountDrops() throws Exception {
        // Two reported members: 21 with count 3 and 22 with count 1. Muting answers an empty data
        // object and settling answers ok.
        FakeServer.answer("/message/getReportList", "{\"ok\":true,\"data\":{\"list\":[{\"aid\":21,\"reportCount\":3,"
                + "\"profileSimple\":{\"aid\":21,\"name\":\"阿强\"}},{\"aid\":22,\"reportCount\":1,\"profileSimple\":{\"aid\":22,\"name\":\"阿明\"}}]}}");
        FakeServer.answer("/room/banPerson", "{\"ok\":true,\"data\":{}}");
        FakeServer.answer("/message/dealReportRoomIm", "{\"ok\":true}");
        // The group id goes in as a long under ARG_GROUP_ID; the ban body must carry 50 and the
        // member 21.
        Activity reports = Robolectric.buildActivity(GroupReportListAct.class,
                new Intent(app, GroupReportListAct.class).putExtra("ARG_GROUP_ID", 50L)).setup().get();
        FakeServer.await("/message/getReportList");
        FakeServer.settle();
        assertTrue(AppHost.visibleTexts(reports).toString(), AppHost.visibleTexts(reports).contains("阿强"));
        // Row 0 is member 21's, so its ban button mutes that member.
        AppHost.tap(AppHost.views(reports, ListView.class).get(0).getChildAt(0).findViewById(R.id.banBtn));
        ListView times = (ListView) ShadowDialog.getLatestDialog().findViewById(com.valleren.core.AppResources.Id.dialog_listview);
        AppHost.tap(times.getChildAt(0)); // 10 minutes
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS); // the list's click follows the tap

        // The mute request comes first and the settling with dealReportRoomIm after it.
        String body = FakeServer.await("/room/banPerson").getBody().readUtf8();
        assertTrue(body, body.contains("50") && body.contains("21"));
        FakeServer.await("/message/dealReportRoomIm");
        FakeServer.settle();
        assertFalse(reports.isFinishing());
        // The group's report count, stored for the account, went from the listed 2 to 1.
        String stored = StorageUtils.getUserDir(app, 7) + "groupReportManager1";
        Object counts = null;
        // Polls the file every 20 ms for up to 3000 ms, about 150 reads, until group 50 maps to 1.
        // get(50L) boxes to a Long; an int 50 would box to Integer and match no Long key.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            counts = StorageUtils.readObject(stored);
            if (counts != null && Integer.valueOf(1).equals(((java.util.Map<?, ?>) counts).get(50L))) {
                break;
            }
        }
        // The message shows the last map read, so a timeout shows what count was stored.
        assertEquals(String.valueOf(counts), Integer.valueOf(1), ((java.util.Map<?, ?>) counts).get(50L));
    }

    /** Reports circle 301 (post 55) as the report menu does, picks a reason and goes on to the proof screen. */
    private Activity reportWithReason(int row) throws Exception {
        // 301 and 55 reach the complaint body as targetId and extendId.
        ActivityNavigator.startReport(Robolectric.buildActivity(Activity.class).setup().get(), 301, 55, 2);
        Activity reasons = AppHost.next(app);
        ListView list = (ListView) reasons.findViewById(R.id.listview);
        // The row index picks the reason; row 1 leads to complaintType=2 in the body.
        AppHost.tap(list.getChildAt(row));
        AppHost.tapTopbar(reasons, 4); // submit
        return reasons;
    }

    @Test
    public void reportSendsTheChosenReasonAndShowsTheSuccessPanel() throws Exception {
        FakeServer.answer("/report/createComplaint", "{\"ok\":true}");
        reportWithReason(1); // 广告骚扰
        Activity proof = AppHost.next(app);
        assertTrue(proof instanceof GroupReportProofAct);
        // Sending without pictures first asks in a dialog, and its OK button sends the complaint.
        AppHost.tapTopbar(proof, 4); // send without pictures
        AppHost.tap(ShadowDialog.getLatestDialog().findViewById(com.valleren.core.AppResources.Id.btn_dialog_ok));

        String body = FakeServer.await("/report/createComplaint").getBody().readUtf8();
        assertTrue(body, body.contains("complaintType=2") && body.contains("complaintFrom=2")
                && body.contains("targetId=301") && body.contains("extendId=55"));
        // After success the panel is shown, and the same topbar button then closes the screen.
        assertEquals(View.VISIBLE, proof.findViewById(R.id.rl_report_success).getVisibility());
        AppHost.tapTopbar(proof, 4);
        assertTrue(proof.isFinishing());
    }

    @Test
    public void aProofPhotoTakenInThePickerIsUploadedAndSentWithTheReport() throws Exception {
        // The upload answers a server path, which must then appear in the complaint body.
        FakeServer.answer("/file/upload", "{\"ok\":true,\"data\":{\"filePath\":\"/upload/proof.jpg\"}}");
        FakeServer.answer("/report/createComplaint", "{\"ok\":true}");
        reportWithReason(1);
        Activity proof = AppHost.next(app);
        // rl_img opens a choice dialog; row 1 goes to the album picker.
        AppHost.tap(proof.findViewById(R.id.rl_img));
        ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(com.valleren.core.AppResources.Id.dialog_listview);
        AppHost.tap(choices.getChildAt(1)); // from the album
        ShadowActivity.IntentForResult pick = shadowOf(proof).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(PicSelectAct.class, pick.intent).setup().get();
        GridView grid = AppHost.views(picker, GridView.class).get(0);
        AppHost.idleUntil(() -> grid.getChildCount() > 0); // the albums load in the background
        AppHost.tap(grid.getChildAt(0)); // the camera cell
        // The picker starts the camera for a result with an output Uri. Creating an empty file at
        // that path gives the picker a photo when the camera's result arrives.
        ShadowActivity.IntentForResult camera = shadowOf(picker).getNextStartedActivityForResult();
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        new java.io.FileOutputStream(photo.getPath()).close();
        // The camera's OK reaches the picker first, and the picker's result is then handed on to
        // the proof screen.
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, null);
        shadowOf(proof).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppHost.tapTopbar(proof, 4); // send

        FakeServer.await("/file/upload");
        // The body is URL-decoded because form encoding turns each / into %2F, so
        // /upload/proof.jpg only matches after decoding.
        String body = java.net.URLDecoder.decode(FakeServer.await("/report/createComplaint").getBody().readUtf8(), "UTF-8");
        assertTrue(body, body.contains("/upload/proof.jpg") && body.contains("targetId=301"));
    }

    @Test
    public void reportWithoutAReasonStaysOnTheReasons() throws Exception {
        // Submitting with no reason chosen starts nothing and keeps the reasons screen open;
        // topbar button 1 then closes it.
        ActivityNavigator.startReport(Robolectric.buildActivity(Activity.class).setup().get(), 301, 55, 2);
        Activity reasons = AppHost.next(app);
        AppHost.tapTopbar(reasons, 4);
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertTrue(!reasons.isFinishing());
        AppHost.tapTopbar(reasons, 1);
        assertTrue(reasons.isFinishing());
    }

    // ---- 89 feedback ----

    @Test
    public void feedbackTypedInTheAssistantChatIsSentAsFeedback() throws Exception {
        FakeServer.answer("/feedback/createFeedback", "{\"ok\":true,\"data\":{}}");
        ImIntents.openFeedback(Robolectric.buildActivity(Activity.class).setup().get()); // settings: 意见反馈
        Intent open = shadowOf(app).getNextStartedActivity();
        // The opening intent is resolved through the package manager to check that it lands on the
        // feedback chat screen.
        String screen = app.getPackageManager().resolveActivity(open, 0).activityInfo.name;
        assertEquals(FeedBackIMConverDetailActivity.class.getName(), screen);
        Activity chat = Robolectric.buildActivity(FeedBackIMConverDetailActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();

        // The chat's first EditText is its input.
        EditText input = AppHost.views(chat, EditText.class).get(0);
        input.setText("希望增加夜间模式");
        ShadowLooper.idleMainLooper(); // the send button fades in
        AppHost.tap(chat.findViewById(com.valleren.core.AppResources.Id.IM_Text_Send));

        // Decoded so the typed text can be matched; operateType=1 is sent with it.
        String body = java.net.URLDecoder.decode(FakeServer.await("/feedback/createFeedback").getBody().readUtf8(), "UTF-8");
        assertTrue(body, body.contains("content=希望增加夜间模式") && body.contains("operateType=1"));
    }

    // ---- 90 web page, 82 share ----

    /** Opens the page as GroupSecretFriendFragment does. */
    private WebViewAct openPage() {
        // The page URL is passed under the url extra.
        Intent intent = new Intent(app, WebViewAct.class).putExtra("url", PAGE);
        return Robolectric.buildActivity(WebViewAct.class, intent).setup().get();
    }

    /** Opens the page's menu with the topbar button and taps an entry of the dialog then shown. */
    private void tapMenu(WebViewAct page, String entry) {
        // Topbar button 4 opens the menu. tapList is given the dialog, the list id, the id of each
        // row's label and the entry's text.
        AppHost.tapTopbar(page, 4);
        AppHost.tapList(ShadowDialog.getLatestDialog(), AppResources.PluginId.list_funitem, AppResources.PluginId.btn_gundan, entry);
    }

    @Test
    public void webPageLoadsTheLinkAsTheAppBrowserAndCopiesIt() throws Exception {
        WebViewAct page = openPage();
        WebView web = (WebView) page.findViewById(R.id.webView);
        // The WebView must have loaded PAGE, with JavaScript on and a user agent ending in "
        // lianxi_browser".
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().getUserAgentString().endsWith(" lianxi_browser"));

        // Copying puts PAGE itself on the clipboard and leaves the page open.
        tapMenu(page, "复制链接");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(PAGE, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(!page.isFinishing());
        AppHost.tapTopbar(page, 1);
        assertTrue(page.isFinishing());
    }

    @Test
    public void sharingThePageBySmsPutsTheLinkInTheMessageAndQqNeedsTheApp() throws Exception {
        WebViewAct page = openPage();
        // Choosing 手机QQ while its app is absent only shows a toast.
        tapMenu(page, "分享");
        Dialog share = ShadowDialog.getLatestDialog();
        AppHost.tapList(share, AppResources.PluginId.share_gridview, AppResources.PluginId.share_way, "手机QQ");
        assertEquals("请先安装QQ~", ShadowToast.getTextOfLatestToast());

        // The menu is opened again before the second share.
        tapMenu(page, "分享");
        AppHost.tapList(ShadowDialog.getLatestDialog(), AppResources.PluginId.share_gridview, AppResources.PluginId.share_way, "短信");
        // The SMS share starts ACTION_SEND with the link inside sms_body.
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sms.getAction());
        assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").contains(PAGE));
    }

    @Test
    public void aSecondChoiceOfThePageShareMenuHandsTheFirstAppNoOtherShare() throws Exception {
        // Registers the app the 微信好友 entry needs, so that choice starts its entry activity.
        AppHost.installWechat(app);
        WebViewAct page = openPage();
        tapMenu(page, "分享");
        AppHost.tapList(ShadowDialog.getLatestDialog(), AppResources.PluginId.share_gridview, AppResources.PluginId.share_way, "微信好友");
        // The share starts its activity later, so this waits until a started activity is recorded.
        AppHost.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("com.tencent.mm.plugin.base.stub.WXEntryActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        tapMenu(page, "分享");
        // The copy-link entry of the share menu also puts PAGE on the clipboard.
        AppHost.tapList(ShadowDialog.getLatestDialog(), AppResources.PluginId.share_gridview, AppResources.PluginId.share_way, "复制链接");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(PAGE, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The share runs on a thread of its own, so this waits for a second request as long as for the first.
        AppHost.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        // After the same wait, nothing further was started: the second choice reached no share
        // app.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void shareMenuIsAFullWidthSheetOfColumnsWithCancelInSight() throws Exception {
        WebViewAct page = openPage();
        tapMenu(page, "分享");
        Dialog share = ShadowDialog.getLatestDialog();
        View sheet = share.getWindow().getDecorView();
        // The sheet's window is as wide as the page's window.
        assertEquals(page.getWindow().getDecorView().getWidth(), sheet.getWidth());
        android.widget.GridView grid = (android.widget.GridView) share.findViewById(AppResources.PluginId.share_gridview);
        // At least 3 columns, and the grid's last cell must be on screen.
        assertTrue("columns " + grid.getNumColumns(), grid.getNumColumns() >= 3);
        View cancel = share.findViewById(AppResources.PluginId.btn_cancle);
        assertTrue(AppHost.onScreen(grid.getChildAt(grid.getAdapter().getCount() - 1)));
        // Cancel closes the sheet.
        AppHost.tap(cancel);
        assertTrue(!share.isShowing());
    }

    // ---- 83 downloads ----

    @Test
    public void downloadManagerListsTheAddedVideoAndPlaysItOnTap() throws Exception {
        // The video URL; TasksManager.buildPath turns it into the local path the player is given.
        String video = System.getProperty("valleren.server") + "/media/spring.mp4";
        // as the post screen's download button adds it
        // The host binds no service by itself: hand the downloader service's binder over as Android would.
        android.os.IBinder binder = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get()
                .onBind(new Intent(app, FileDownloadService.SeparateProcessService.class));
        // Registered under the downloader service's component name, so a bindService for it gets
        // this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app, FileDownloadService.SeparateProcessService.class), binder);
        // A task with 7, 0, the title, a cover picture and the video URL; the title must then show
        // in the download list.
        TasksManager.getInstance().addTask(7, 0, "春节视频", System.getProperty("valleren.server") + "/media/spring.jpg", video);
        ActivityNavigator.startDownloadManager(Robolectric.buildActivity(Activity.class).setup().get());
        Activity downloads = AppHost.next(app);
        assertTrue(AppHost.visibleTexts(downloads).toString(), AppHost.visibleTexts(downloads).contains("春节视频"));

        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) downloads.findViewById(R.id.recyclerView);
        AppHost.tap(list.getChildAt(0).findViewById(R.id.task_name_tv)); // the row's middle is its 开始 button
        // Tapping the row's name starts the player with the local path of the downloaded file and
        // the title.
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(TasksManager.getInstance().buildPath(video), play.getStringExtra("url")); // the downloaded file
        assertEquals("春节视频", play.getStringExtra("title"));
        // The player shows the title it was given.
        Activity player = Robolectric.buildActivity(MediaPlayerActivity.class, play).setup().get();
        assertTrue(AppHost.visibleTexts(player).toString(), AppHost.visibleTexts(player).contains("春节视频"));
    }

    @Test
    public void aVideoOpenedWithoutAThemeFillsTheScreenInTheBlackTheme() throws Exception {
        // No theme extra, only the video source under Key_video_src.
        Intent open = new Intent(app, com.valleren.core.widget.activity.BaseVideoActivity.class)
                .putExtra("Key_video_src", System.getProperty("valleren.server") + "/media/spring.mp4");
        Activity video = Robolectric.buildActivity(com.valleren.core.widget.activity.BaseVideoActivity.class, open).setup().get();
        // FLAG_FULLSCREEN must be set on the window; the flags are printed in hex when it is not.
        int flags = video.getWindow().getAttributes().flags;
        assertTrue("flags " + Integer.toHexString(flags), (flags & android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    // ---- 84 update ----

    @Test
    public void updateCheckSendsTheInstalledVersionAndSaysWhenItIsTheLatest() throws Exception {
        // ok false is read as no newer version.
        FakeServer.answer("/version/checkUpdate", "{\"ok\":false}");
        Robolectric.buildService(CoreService.class).create();
        BitmapUtils.checkUpdate(app, false); // as the settings screen's "check for updates"

        // The body must carry nowVersionId and appkey=1, and the toast says the app is up to date.
        String body = FakeServer.await("/version/checkUpdate").getBody().readUtf8();
        assertTrue(body, body.contains("nowVersionId=") && body.contains("appkey=1"));
        assertEquals("当前已经是最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newVersionScreenShowsTheVersionAndUpgradeAsksTheServiceToDownload() throws Exception {
        // The Java literal \\\\n puts \\n into the JSON, which parses to a backslash followed by
        // n. The screen must show a real line break there, so the two characters become a newline
        // on display. latestVersionId 20 names the downloaded file lx_20.apk.
        LXVersion version = new LXVersion(new JSONObject("{\"latestVersionId\":20,\"latestVersionName\":\"2.0\",\"isExpiry\":1,"
                + "\"updateLog\":\"修复问题\\\\n新增功能\",\"updateUrl\":\"" + System.getProperty("valleren.server") + "/app.apk\"}"));
        // a device with mounted storage and 1 GB free, where the new version is downloaded to
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
        Robolectric.buildService(CoreService.class).create();
        // The version is passed as the obj extra.
        Activity update = Robolectric.buildActivity(UpdateAct.class,
                new Intent(app, UpdateAct.class).putExtra("obj", version)).setup().get();
        List<String> texts = AppHost.visibleTexts(update);
        assertTrue(texts.toString(), texts.contains("最新版本:2.0") && texts.contains("修复问题\n新增功能"));

        // The last broadcast is taken, since earlier ones may already be recorded. It must be the
        // upgrade action carrying the LXVersion.
        AppHost.tap(update.findViewById(R.id.button1));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent upgrade = sent.get(sent.size() - 1);
        assertEquals("com.valleren.action.upgrade.client", upgrade.getAction());
        assertEquals("2.0", ((LXVersion) upgrade.getSerializableExtra("LXVersion")).getLatestVersionName());
        assertTrue(update.isFinishing());
        FakeServer.await("/app.apk"); // the service downloads the new version and offers to install it
        // The install intent comes after the download, so the looper is idled every 20 ms up to
        // 250 times, about 5 s.
        Intent install = null;
        for (int i = 0; i < 250 && install == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            install = shadowOf(app).getNextStartedActivity();
        }
        // The install intent has the APK MIME type and the file named from latestVersionId 20.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getDataString(), install.getDataString().endsWith("/download/lx_20.apk"));
    }

    /** The report list of group 50 with 阿强 reported, settling refused with a code of its own. */
    private Activity refusedReportList() throws Exception {
        // One reported member, 21.
        FakeServer.answer("/message/getReportList", "{\"ok\":true,\"data\":{\"list\":[{\"aid\":21,\"reportCount\":3,"
                + "\"profileSimple\":{\"aid\":21,\"name\":\"阿强\"}}]}}");
        // Settling is refused with code -9 and msg 处理失败, which the screens show as a toast.
        FakeServer.answer("/message/dealReportRoomIm", "{\"ok\":false,\"code\":-9,\"msg\":\"处理失败\"}");
        Activity reports = Robolectric.buildActivity(GroupReportListAct.class,
                new Intent(app, GroupReportListAct.class).putExtra("ARG_GROUP_ID", 50L)).setup().get();
        FakeServer.await("/message/getReportList");
        FakeServer.settle();
        return reports;
    }

    @Test
    public void aMuteWhoseSettlingIsRefusedLeavesTheReportOpen() throws Exception {
        // The mute succeeds; only the settling is refused.
        FakeServer.answer("/room/banPerson", "{\"ok\":true,\"data\":{}}");
        Activity reports = refusedReportList();
        AppHost.tap(AppHost.views(reports, ListView.class).get(0).getChildAt(0).findViewById(R.id.banBtn));
        ListView times = (ListView) ShadowDialog.getLatestDialog().findViewById(com.valleren.core.AppResources.Id.dialog_listview);
        AppHost.tap(times.getChildAt(0)); // 10 minutes
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        FakeServer.await("/message/dealReportRoomIm");
        FakeServer.settle();

        // The toast carries the server's msg, and the list still shows 禁言.
        assertEquals("处理失败", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.visibleTexts(reports).toString(), AppHost.visibleTexts(reports).contains("禁言"));
    }

    @Test
    public void anIgnoreWhoseSettlingIsRefusedKeepsTheReportsActions() throws Exception {
        // Empty person and message lists are enough for the settle screen to open.
        FakeServer.answer("/message/getReportDetail", "{\"ok\":true,\"data\":{\"personList\":[],\"imList\":[]}}");
        // Tapping row 0 opens the settle screen for member 21.
        AppHost.tapRow(AppHost.views(refusedReportList(), ListView.class).get(0), 0);
        Activity settle = AppHost.next(app);
        FakeServer.await("/message/getReportDetail");
        // Ignoring sends the settling, which is refused: the toast shows the msg and the ignore
        // button stays on screen.
        AppHost.tap(settle.findViewById(R.id.ignoreTv));
        FakeServer.await("/message/dealReportRoomIm");
        FakeServer.settle();

        assertEquals("处理失败", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.onScreen(settle.findViewById(R.id.ignoreTv)));
    }
}
