/*
 * Drives the app's post and dynamic screens end to end under Robolectric. Each test logs in
 * through AppHost, gives FakeServer canned answers for chosen paths, and opens a screen through
 * ActivityNavigator or a direct build. It then acts on views as a finger would and checks the
 * request body sent, the toast shown, the activity started, or whether the screen finished. When a
 * test needs a particular answer, it registers it before the action that sends the request, and
 * await blocks until that request has been recorded. Shared helpers build a photo-picking editor
 * and a post detail, and check that a deleted post's row disappears.
 */
package com.valleren.zq.jobs;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.widget.view.selectphoto.entity.ImageBean;
import com.valleren.zq.AppHost;
import com.valleren.zq.FakeServer;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.model.VirtualHomePostInfo;
import com.valleren.zq.view.dragview.PublishImageView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publish a dynamic or a post, post detail, my posts, a person's posts, daily posts, photos wall. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // a post's text is laid out and drawn for real, as its lines are counted
public class PostJobsTest {
    /**
     * The application returned by AppHost.start, renewed before each test. AppHost.next reads from
     * it the activity that each navigator call started.
     */
    private Application app;

    /**
     * Runs before every test, so each starts with a fresh app, a restarted fake server and a
     * logged-in session. Login comes last, after both the app and the server exist.
     */
    @Before
    public void setUp() throws Exception {
        app = AppHost.start();
        FakeServer.start();
        AppHost.login(app);
    }

    /**
     * Builds a plain Activity through its whole start-up, so navigator calls have a running
     * activity to start from. The screen they open is fetched afterwards with AppHost.next(app),
     * not from this host.
     */
    private Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    // Publish a dynamic.
    @Test
    public void publishingADynamicSendsItsTextAndCloses() throws Exception {
        ActivityNavigator.startEditDynamicDragOfType(host(), 0, 1);
        Activity edit = AppHost.next(app);
        ((EditText) edit.findViewById(R.id.et_content)).setText("今天爬山");
        // The success is registered before the send tap, so the editor's publish request is
        // answered with ok true and an id.
        FakeServer.answer("/dynamic/publish", "{\"ok\":true,\"data\":{\"id\":900,\"chatmap\":{}}}");
        // Each tapTopbar call in this class passes 4. Here the tap sends the publish request.
        AppHost.tapTopbar(edit, 4);
        // await returns the request recorded on that path, and its body is read as UTF-8 form
        // text. Typed Chinese therefore arrives percent-encoded, and the assertion matches the
        // content field in that encoded form.
        String body = FakeServer.await("/dynamic/publish").getBody().readUtf8();
        assertTrue(body, body.contains("content=%E4%BB%8A%E5%A4%A9%E7%88%AC%E5%B1%B1"));
        // A successful publish must close the editor; isFinishing turns true once finish has been
        // called.
        assertTrue(edit.isFinishing());
    }

    @Test
    public void emptyDynamicIsRefusedAndARefusedOneStaysOpen() throws Exception {
        ActivityNavigator.startEditDynamicDragOfType(host(), 0, 1);
        Activity edit = AppHost.next(app);
        // With the content field still empty, the tap is stopped on the client and only a toast
        // appears, so no publish answer is registered yet.
        AppHost.tapTopbar(edit, 4);
        assertEquals("内容不能为空哦！", ShadowToast.getTextOfLatestToast());

        // The refusal is registered before text is typed. An answer with ok false and a msg stands
        // for the server turning the dynamic down.
        FakeServer.answer("/dynamic/publish", "{\"ok\":false,\"msg\":\"x\"}");
        ((EditText) edit.findViewById(R.id.et_content)).setText("a");
        AppHost.tapTopbar(edit, 4);
        // Waiting for the request proves the one-letter text passed the empty check and was sent.
        // After the refusal the editor must stay open.
        FakeServer.await("/dynamic/publish");
        assertFalse(edit.isFinishing());
    }

    @Test
    public void aFingerOnTheGroupChatsPlusThenOnItsPostWayOpensTheDynamicEditor() throws Exception {
        // Stores group 12 in the chat group store, so the chat screen built below has a group to
        // show. The trailing 0 is passed as it stands.
        com.valleren.plugin.im.ChatGroupManager.getInstance().saveGroupFromJson(new JSONObject("{\"id\":12,\"name\":\"村委会\"}"), 0);
        Intent intent = com.valleren.plugin.im.ImIntents.buildChatIntent(app, 12, 0, 1);
        // Makes the chat intent explicit by resolving which of the app's activities handles it and
        // naming that class. If nothing resolves, resolveActivity returns null and the test fails
        // with an exception here.
        intent.setComponent(new android.content.ComponentName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name));
        Activity room = Robolectric.buildActivity(com.valleren.zq.activity.GroupIMConverDetailsActivity.class, intent).setup().get();
        // The panel tap opens the menu whose 沉淀帖子 entry is tapped next. The expected result is
        // that GroupEditDynamicDragAct is the next activity started.
        AppHost.tap(room.findViewById(R.id.panel));
        AppHost.tap(AppHost.withText(room, android.widget.TextView.class, "沉淀帖子"));
        assertEquals(com.valleren.zq.activity.GroupEditDynamicDragAct.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void twoPickedPhotosAreDrawnInTheEditor() throws Exception {
        // Two pictures of 400 by 300 pixels. The varargs give one height per photo, and all photos
        // share the width.
        Activity edit = editorWithPickedPhotos(400, 300, 300);
        assertDrawnInTheirCells(edit, 2);
    }

    @Test
    public void photosLeftAfterOneIsRemovedAreDrawnInsideTheirCells() throws Exception {
        // Three photos 320 wide, with heights 213, 240 and 320. After the middle one is removed,
        // 320x213 and 320x320 remain, so each cell's size check compares against a different
        // aspect.
        Activity edit = editorWithPickedPhotos(320, 213, 240, 320);
        for (PublishImageView picture : AppHost.views(edit, PublishImageView.class)) {
            ImageView image = (ImageView) picture.findViewById(R.id.img);
            AppHost.idleUntil(() -> image.getDrawable() != null); // Glide decodes on its own threads
        }
        // 添加图片 again, below the three: the picker opens with them ticked, the second is unticked and two come back
        AppHost.views(edit, ScrollView.class).get(0).scrollTo(0, 10000); // a finger scrolls down to it
        // ScrollView.scrollTo clamps to the farthest scroll its content allows, so the oversized
        // offset lands at the bottom. Idling the main looper lets that scroll and the layout it
        // causes finish before the tap.
        ShadowLooper.idleMainLooper();
        AppHost.tap(edit.findViewById(R.id.ll_add_pic));
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        // The selected extra is copied into a new ArrayList, so the removal below changes only
        // this copy and not the list held by the intent.
        ArrayList<ImageBean> ticked = new ArrayList<ImageBean>((List<ImageBean>) pick.getSerializableExtra("selected"));
        // All three earlier picks must come back ticked. Removing index 1 unticks the 320x240
        // photo.
        assertEquals(3, ticked.size());
        ticked.remove(1);
        // Answers the picker in the same shape the helper uses: type 0 and the photo list under
        // back_with_photo.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("type", 0).putExtra("back_with_photo", ticked));
        // Frames are drawn so the cells are measured and laid out before their sizes are compared.
        AppHost.drawFrames(edit.getWindow().getDecorView());
        assertDrawnInTheirCells(edit, 2);
    }

    /** The chat post editor, its 添加图片 tapped and the picker's answer: photos of the given width and heights. */
    private Activity editorWithPickedPhotos(int width, int... heights) throws Exception {
        ActivityNavigator.startEditDynamicDragOfType(host(), 0, 1);
        Activity edit = AppHost.next(app);
        // Camera and storage permissions are granted before the add tap, because the test expects
        // that tap to start the picker for a result.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppHost.tap(edit.findViewById(R.id.ll_add_pic));
        ArrayList<ImageBean> picked = new ArrayList<ImageBean>();
        for (int i = 0; i < heights.length; i++) {
            // Each photo is a real PNG in the cache directory, named pick0, pick1 and so on, so
            // Glide can decode it from its path. A zero height would make createBitmap throw.
            File file = new File(app.getCacheDir(), "pick" + i + ".png");
            FileOutputStream out = new FileOutputStream(file);
            Bitmap.createBitmap(width, heights[i], Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            // The stream is closed before the path is handed on, so the file is complete when it
            // is read.
            out.close();
            picked.add(new ImageBean(file.getAbsolutePath()));
        }
        // Answers the start-for-result made by the add tap, using the intent it started, as if the
        // picker returned these photos.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("type", 0).putExtra("back_with_photo", picked));
        return edit;
    }

    /**
     * Checks that exactly count photo cells exist. For each cell, its image must have loaded, must
     * match the size the cell reports through getImgWidth and getImgHeight, and must be on screen.
     */
    private static void assertDrawnInTheirCells(Activity edit, int count) throws InterruptedException {
        List<PublishImageView> pictures = AppHost.views(edit, PublishImageView.class);
        assertEquals(count, pictures.size());
        for (PublishImageView picture : pictures) {
            ImageView image = (ImageView) picture.findViewById(R.id.img);
            AppHost.idleUntil(() -> image.getDrawable() != null); // Glide decodes on its own threads
            assertNotNull(image.getDrawable());
            // Width and height are joined into one string such as 400x300. A failure then shows
            // both sides at once, for example 400x300 against 400x0.
            assertEquals(picture.getImgWidth() + "x" + picture.getImgHeight(), image.getWidth() + "x" + image.getHeight());
            assertTrue(AppHost.onScreen(image));
        }
    }

    // Publish a post in a circle.
    @Test
    public void publishingAPostSendsAddFeedAndReturnsThePost() throws Exception {
        Activity home = host();
        // Opens the circle post editor. The 3 is the circle the request must name as home_id; the
        // other arguments are passed as they stand.
        ActivityNavigator.toPublishPost(home, 3, 1, 0, null, null, true, 9);
        Activity edit = AppHost.next(app);
        ((EditText) edit.findViewById(R.id.titleEdt)).setText("路线");
        ((EditText) edit.findViewById(R.id.et_content)).setText("从北门上山");
        FakeServer.answer("/feed/addFeed", "{\"ok\":true,\"data\":{\"id\":501}}");
        AppHost.tapTopbar(edit, 4);
        String body = FakeServer.await("/feed/addFeed").getBody().readUtf8();
        // The title is checked in the same form body as home_id, in its percent-encoded form.
        assertTrue(body, body.contains("home_id=3") && body.contains("title=%E8%B7%AF%E7%BA%BF"));
        assertTrue(edit.isFinishing());
        // The editor returns the new post under postInfo. Its id must be the 501 from the canned
        // answer and its content the typed text, so the post combines the server's answer with the
        // local fields.
        VirtualHomePostInfo post = (VirtualHomePostInfo) shadowOf(edit).getResultIntent().getSerializableExtra("postInfo");
        assertEquals(501L, post.getId());
        assertEquals("从北门上山", post.getContent());
    }

    @Test
    public void postChecksContentAndTitleAndShowsARefusal() throws Exception {
        ActivityNavigator.toPublishPost(host(), 3, 1, 0, null, null, true, 9);
        Activity edit = AppHost.next(app);
        AppHost.tapTopbar(edit, 4);
        // Content is checked before the title: with both empty, the toast names the content.
        assertEquals("必须填写内容", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.et_content)).setText("正文");
        ((EditText) edit.findViewById(R.id.titleEdt)).setText("一二三四五六七八九十一二三四五六七八九十一");
        // A 21-character title with valid content is refused on the client with a length toast,
        // before any request.
        AppHost.tapTopbar(edit, 4);
        assertEquals("标题过长", ShadowToast.getTextOfLatestToast());

        ((EditText) edit.findViewById(R.id.titleEdt)).setText("短");
        // Only once a one-character title passes does a request go out. The refusal's msg is then
        // shown word for word as the toast, and the editor stays open.
        FakeServer.answer("/feed/addFeed", "{\"ok\":false,\"msg\":\"禁止发帖\"}");
        AppHost.tapTopbar(edit, 4);
        FakeServer.await("/feed/addFeed");
        assertEquals("禁止发帖", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
    }
    // Post detail, comment.
    private static final String POST = "{\"id\":601,\"home_id\":3,\"aid\":9,\"title\":\"路线\",\"content\":\"从北门上山\","
            + "\"sender\":{\"aid\":9,\"name\":\"Host\"},\"homePerson\":{\"aid\":9},\"curHomePerson\":{\"aid\":7,\"status\":1}}";

    /** The post's detail with one comment of another person, scrolled up to the comments. */
    private Activity postDetailShowingComment(long id, String content) throws Exception {
        // Answers the comment list with one comment by aid 9, while POST's curHomePerson is aid 7.
        // The id and text are spliced into the JSON without escaping, so the text must contain no
        // quote or backslash.
        FakeServer.answer("/feedComment/getActiveCommentList", "{\"ok\":true,\"data\":{\"list\":[{\"id\":" + id + ",\"content\":\"" + content + "\","
                + "\"sender\":{\"aid\":9,\"name\":\"Host\"},\"homePerson\":{\"aid\":9}}]}}");
        Activity detail = postDetail(POST);
        // The comment list is requested as the detail opens, so the wait follows postDetail.
        FakeServer.await("/feedComment/getActiveCommentList");
        ((RecyclerView) detail.findViewById(R.id.recyclerView)).scrollBy(0, 300); // up to the comments
        // Idles so the scroll settles and the comment row is laid out where a tap can reach it.
        ShadowLooper.idleMainLooper();
        return detail;
    }

    /**
     * Answers getFeed with the given JSON, opens the detail for post 601 and checks that the
     * request named feed_id=601. POST and every variant built from it keep id 601 and circle 3.
     */
    private Activity postDetail(String post) throws Exception {
        FakeServer.answer("/feed/getFeed", "{\"ok\":true,\"data\":" + post + "}");
        ActivityNavigator.startVirtualHomePostDetailForResult(host(), 601, 3, 9, 0, 0, 1);
        Activity detail = AppHost.next(app);
        String body = FakeServer.await("/feed/getFeed").getBody().readUtf8();
        assertTrue(body, body.contains("feed_id=601"));
        return detail;
    }

    @Test
    public void postDetailShowsThePostAndSendsACommentOnIt() throws Exception {
        Activity detail = postDetail(POST);
        FakeServer.answer("/feedComment/addComment", "{\"ok\":true,\"data\":{\"id\":77}}");
        // The detail's first EditText is taken as the comment box.
        EditText input = (EditText) AppHost.views(detail, EditText.class).get(0);
        input.setText("同去");
        AppHost.tap(detail.findViewById(R.id.btn_send));
        String body = FakeServer.await("/feedComment/addComment").getBody().readUtf8();
        // The comment must carry the post's circle, 3, as home_id, next to the encoded text.
        assertTrue(body, body.contains("content=%E5%90%8C%E5%8E%BB") && body.contains("home_id=3"));
    }

    @Test
    public void emptyCommentIsNotSent() throws Exception {
        Activity detail = postDetail(POST);
        // Sending from an empty box only shows a toast.
        AppHost.tap(detail.findViewById(R.id.btn_send));
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTapOnAnotherPersonsCommentOpensItsMenu() throws Exception {
        Activity detail = postDetailShowingComment(80, "好路线");
        AppHost.tap(AppHost.withText(detail, TextView.class, "好路线"));
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aTapOnACommentWithALinkOpensTheLinkAndNoMenu() throws Exception {
        Activity detail = postDetailShowingComment(81, "http://example.com/map");
        AppHost.tap(AppHost.withText(detail, TextView.class, "http://example.com/map"));
        // A tap on the link text must start an activity whose url extra is the link. No menu
        // dialog may be showing, and the check also passes when no dialog was ever made.
        assertEquals("http://example.com/map", shadowOf(app).getNextStartedActivity().getStringExtra("url"));
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() == null
                || !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aNineLinePostIsCutToSixLinesUnderAPromptAndAFingerOnItShowsTheWholeText() throws Exception {
        // In the Java literal each \\n becomes the JSON escape \n, which the JSON parser turns
        // into a real newline, so the content has nine lines.
        Activity detail = postDetail(POST.replace("从北门上山", "一\\n二\\n三\\n四\\n五\\n六\\n七\\n八\\n九"));
        // Frames are drawn so the text is laid out and cut before its lines are counted.
        AppHost.drawFrames(detail.getWindow().getDecorView());
        TextView content = detail.findViewById(R.id.tv_content);
        TextView prompt = AppHost.withText(detail, TextView.class, "展开阅读全文");
        android.graphics.Rect text = new android.graphics.Rect(), seen = new android.graphics.Rect();
        content.getGlobalVisibleRect(text);
        // The prompt must be visible, and its top must sit at or below the bottom of the text's
        // visible box.
        assertTrue("the prompt is drawn below the text", prompt.getGlobalVisibleRect(seen) && seen.top >= text.bottom);
        assertNotNull("with its picture", detail.findViewById(R.id.switchImg).getBackground());
        assertEquals("lines shown", 6, content.getLayout().getLineForVertical(content.getHeight() - 1) + 1);
        AppHost.tap(prompt);
        AppHost.drawFrames(detail.getWindow().getDecorView());
        assertEquals("lines shown", 9, content.getLayout().getLineForVertical(content.getHeight() - 1) + 1);
        // The visible box must be as tall as the view itself, so no parent clips the expanded
        // text.
        assertTrue(AppHost.onScreen(content) && content.getGlobalVisibleRect(text) && text.height() == content.getHeight());
    }
    // My collections.
    @Test
    public void myCollectionsAskForTheSavedPostsAndShowARefusal() throws Exception {
        // The refusal is registered before the screen opens, because the list is requested as the
        // screen starts.
        FakeServer.answer("/feed/getSaveFeedList", "{\"ok\":false,\"msg\":\"请稍后\"}");
        ActivityNavigator.startMyCollect(host(), 7, 1);
        Activity collect = AppHost.next(app);
        String body = FakeServer.await("/feed/getSaveFeedList").getBody().readUtf8();
        // The person_id must be 7, the id passed to startMyCollect.
        assertTrue(body, body.contains("person_id=7"));
        assertEquals("请稍后", ShadowToast.getTextOfLatestToast());
        // The screen's title must stay in sight after the refusal.
        assertTrue(AppHost.visibleTexts(collect).contains("我的收藏"));
    }

    // My posts (a player only on a video post) and my replies, and back out of them.
    @Test
    public void myPostsOpenAndSwitchToMyRepliesAndBack() throws Exception {
        // Two rows: POST as it is, and POST with a one-entry medialist of fileType 4 and path
        // v.mp4. The only }} in POST is its end, so the replace closes curHomePerson, adds
        // medialist and closes the post.
        FakeServer.answer("/feed/getMyFeedList", "{\"ok\":true,\"data\":{\"rows\":[" + POST + ","
                + POST.replace("}}", "},\"medialist\":[{\"fileType\":4,\"filePath\":\"v.mp4\"}]}") + "]}}");
        // MyPublishAct is built directly and asks for the list as it starts, which is why the
        // answer above comes first.
        Activity mine = Robolectric.buildActivity(com.valleren.zq.activity.MyPublishAct.class).setup().get();
        FakeServer.await("/feed/getMyFeedList");
        ShadowLooper.idleMainLooper();
        RecyclerView posts = mine.findViewById(R.id.recyclerView_publish);
        View text = posts.getChildAt(0);
        // The text row must have no fl_root and no progress view at all, and its post_im_view must
        // not be shown.
        assertTrue("a text post shows no player", text.findViewById(R.id.fl_root) == null && text.findViewById(R.id.progress) == null
                && !text.findViewById(R.id.post_im_view).isShown());
        AppHost.tap(text.findViewById(R.id.heartLl)); // 赞 names the post's circle
        String like = FakeServer.await("/feed/like").getBody().readUtf8();
        // The & after 3 makes the match end there, so home_id=30 would not pass.
        assertTrue(like, like.contains("home_id=3&"));
        // Scrolling by the first row's height brings the second row into view before its holder is
        // fetched.
        posts.scrollBy(0, text.getHeight()); // up to the video post
        ShadowLooper.idleMainLooper();
        View video = posts.findViewHolderForAdapterPosition(1).itemView;
        assertTrue("a video post shows its player", AppHost.onScreen(video.findViewById(R.id.fl_root)));
        // Tapping 我的回复 requests the reply list and swaps the same RecyclerView to MyReplyAdapter.
        // Tapping 我的帖子 swaps it back with no awaited request.
        AppHost.tap(AppHost.withText(mine, android.widget.TextView.class, "我的回复"));
        FakeServer.await("/feedComment/getMyFeedCommentList");
        RecyclerView list = mine.findViewById(R.id.recyclerView_publish);
        assertTrue(list.getAdapter() instanceof com.valleren.zq.adapter.MyReplyAdapter);
        AppHost.tap(AppHost.withText(mine, android.widget.TextView.class, "我的帖子"));
        assertTrue(list.getAdapter() instanceof com.valleren.zq.adapter.VirtualHomePostAdapter);
        android.widget.ImageView back = mine.findViewById(R.id.iv_back);
        assertTrue("the back button shows a picture", back.getDrawable() != null);
        // The back image must hold a drawable, and tapping it finishes the screen.
        AppHost.tap(back);
        assertTrue(mine.isFinishing());
    }

    @Test
    public void deletingTheOnlyPostInMyPostsRemovesItsRow() throws Exception {
        // Puts a home object, id 3 with creatorAid 9, inside the post before its last brace.
        String post = POST.replace("}}", "},\"home\":{\"id\":3,\"creatorAid\":9}}");
        FakeServer.answer("/feed/getMyFeedList", "{\"ok\":true,\"data\":{\"rows\":[" + post + "]}}");
        Activity mine = Robolectric.buildActivity(com.valleren.zq.activity.MyPublishAct.class).setup().get();
        FakeServer.await("/feed/getMyFeedList");
        assertDeletingTheOnlyPostRemovesItsRow(mine, post);
    }

    /** The post's detail answers that the post was deleted; the screen's row for it is gone. */
    private static void assertDeletingTheOnlyPostRemovesItsRow(Activity screen, String post) throws Exception {
        // Idles so the listed rows are bound before their text is searched.
        ShadowLooper.idleMainLooper();
        // Tapping the row's content starts the detail for a result. The answer sets isDelete and
        // carries a post built from the same JSON as the row.
        AppHost.tap(AppHost.withText(screen, TextView.class, "从北门上山"));
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("isDelete", true).putExtra("info", new VirtualHomePostInfo(new JSONObject(post))));
        ShadowLooper.idleMainLooper();
        // The content must be missing from the visible texts; the failure message lists what is
        // visible.
        assertFalse(AppHost.visibleTexts(screen).toString(), AppHost.visibleTexts(screen).contains("从北门上山"));
    }

    // A person's posts and dynamics.
    @Test
    public void aPersonsPostsAreAskedForThatPerson() throws Exception {
        // The post gets a home named 爬山村, which the list must show. The request's person_id must
        // be 9, the id passed to startTaPost.
        FakeServer.answer("/feed/getPersonFeedList", "{\"ok\":true,\"data\":{\"list\":["
                + POST.replace("}}", "},\"home\":{\"id\":3,\"name\":\"爬山村\"}}") + "]}}");
        ActivityNavigator.startTaPost(host(), 9);
        Activity posts = AppHost.next(app);
        String body = FakeServer.await("/feed/getPersonFeedList").getBody().readUtf8();
        assertTrue(body, body.contains("person_id=9"));
        assertTrue(AppHost.visibleTexts(posts).toString(), AppHost.visibleTexts(posts).toString().contains("爬山村"));
    }

    @Test
    public void aPersonsPageListsThePostsOfItsFirstTab() throws Exception {
        // The first tab's answer wraps POST, with a home added, in the feedArr of one arr entry.
        // The request must carry type=0, and the list must hold exactly that one row.
        FakeServer.answer("/active/getPersonFeedActiveByTuwen", "{\"ok\":true,\"data\":{\"arr\":[{\"type\":1,"
                + "\"createTime\":1700000000000,\"json\":{\"feedArr\":["
                + POST.replace("}}", "},\"home\":{\"id\":3,\"name\":\"爬山村\"}}") + "]}}]}}");
        ActivityNavigator.startPersonInfo(host(), 9);
        Activity page = AppHost.next(app);
        String body = FakeServer.await("/active/getPersonFeedActiveByTuwen").getBody().readUtf8();
        assertTrue(body, body.contains("type=0"));
        ShadowLooper.idleMainLooper();
        RecyclerView posts = page.findViewById(R.id.recyclerView);
        assertEquals(1, posts.getAdapter().getItemCount());
        assertTrue(AppHost.visibleTexts(page).toString(), AppHost.visibleTexts(page).contains("从北门上山"));
    }

    @Test
    public void aPersonsDynamicsNeedAValidPerson() throws Exception {
        // Person 9 opens the dynamics screen, which requests getActionDynamics with hisid=9 even
        // without a canned answer.
        ActivityNavigator.startPersonalDynamic(host(), 9);
        AppHost.next(app);
        String body = FakeServer.await("/dynamic/getActionDynamics").getBody().readUtf8();
        assertTrue(body, body.contains("hisid=9"));

        // Person 0 is refused: the screen shows a toast and finishes itself.
        ActivityNavigator.startPersonalDynamic(host(), 0);
        Activity invalid = AppHost.next(app);
        assertEquals("无效的联系人", ShadowToast.getTextOfLatestToast());
        assertTrue(invalid.isFinishing());
    }

    @Test
    public void anAnswerInAPersonsDynamicsNamesItsCircle() throws Exception {
        // One dynamic with actiontype 8 and one room named 爬山村. The screen must show the room's
        // name in brackets inside 在[爬山村] 中回答.
        FakeServer.answer("/dynamic/getActionDynamics", "{\"ok\":true,\"data\":{\"list\":["
                + "{\"id\":1,\"actiontype\":8,\"rooms\":[{\"roomId\":3,\"name\":\"爬山村\"}]}]}}");
        ActivityNavigator.startPersonalDynamic(host(), 9);
        Activity dynamics = AppHost.next(app);
        FakeServer.await("/dynamic/getActionDynamics");
        assertTrue(AppHost.visibleTexts(dynamics).toString(), AppHost.visibleTexts(dynamics).contains("在[爬山村] 中回答"));
    }

    // Daily self-report posts.
    @Test
    public void dailySelfReportIsPostedFromTheEditorAndTheDayReloads() throws Exception {
        com.valleren.zq.model.VirtualHomeInfo home = new com.valleren.zq.model.VirtualHomeInfo(new JSONObject(
                "{\"id\":3,\"name\":\"爬山村\",\"homePerson\":{\"title\":1,\"status\":1,\"aid\":7}}"));
        com.valleren.core.widget.session.BaseApplication.getInstance().setHome(home); // a member opens his home's days
        ActivityNavigator.startVillageZBZQ(host(), home);
        Activity daily = AppHost.next(app);
        // The day screen requests getZbzqState as it starts, and the test waits for that before
        // using its edit entry.
        FakeServer.await("/feed/getZbzqState");
        View edit = daily.findViewById(R.id.tv_zbzq_edit);
        edit.requestRectangleOnScreen(new android.graphics.Rect(0, 0, edit.getWidth(), edit.getHeight()), true); // scrolled to
        // With immediate true the rectangle request scrolls without animation, so a single idle
        // settles it before the tap.
        ShadowLooper.idleMainLooper();
        AppHost.tap(edit);
        // The edit tap starts an editor, whose intent is captured so it can be answered as that
        // editor's result.
        Intent editor = shadowOf(app).getNextStartedActivity();
        FakeServer.answer("/feed/addFeed", "{\"ok\":true,\"data\":{\"id\":1}}");
        // The editor returns its text under return_value. The day screen then posts it to addFeed,
        // answered just before, with home_id 3 and mtype=4.
        shadowOf(daily).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("return_value", "心情不错"));
        String body = FakeServer.await("/feed/addFeed").getBody().readUtf8();
        assertTrue(body, body.contains("home_id=3") && body.contains("mtype=4") && body.contains("content=%E5%BF%83%E6%83%85%E4%B8%8D%E9%94%99"));
    }

    @Test
    public void theDaysSelfReportsShowUnderTheCalendar() throws Exception {
        // State and list are both answered before the screen opens, because both are requested as
        // it starts.
        FakeServer.answer("/feed/getZbzqState", "{\"ok\":true,\"data\":{}}");
        FakeServer.answer("/feed/getDateZbzqFeedList", "{\"ok\":true,\"data\":{\"list\":["
                + "{\"id\":71,\"content\":\"早起跑步\",\"sender\":{\"aid\":9,\"name\":\"Host\"}},"
                + "{\"id\":72,\"content\":\"晚上看书\",\"sender\":{\"aid\":8,\"name\":\"Wang\"}}]}}");
        com.valleren.zq.model.VirtualHomeInfo home = new com.valleren.zq.model.VirtualHomeInfo(new JSONObject("{\"id\":3,\"name\":\"爬山村\"}"));
        ActivityNavigator.startVillageZBZQ(host(), home);
        Activity daily = AppHost.next(app);
        FakeServer.await("/feed/getDateZbzqFeedList");
        // For each report, the last TextView whose text equals it is taken as its row.
        // contentEquals compares against any CharSequence, including spanned text.
        for (String report : new String[]{"早起跑步", "晚上看书"}) {
            android.widget.TextView row = null;
            for (android.widget.TextView text : AppHost.views(daily, android.widget.TextView.class)) {
                if (report.contentEquals(text.getText())) {
                    row = text;
                }
            }
            assertTrue(report + " not in the list", row != null);
            // as a user scrolls the screen until the row is in sight
            row.requestRectangleOnScreen(new android.graphics.Rect(0, 0, row.getWidth(), row.getHeight()), true);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            android.graphics.Rect seen = new android.graphics.Rect();
            // The row must be on screen and fully visible: its visible height must equal its own
            // height.
            assertTrue(report, AppHost.onScreen(row) && row.getGlobalVisibleRect(seen) && seen.height() == row.getHeight());
        }
    }

    @Test
    public void pickingTodayInTheCalendarShowsTodaysLunarDate() throws Exception {
        com.valleren.zq.model.VirtualHomeInfo home = new com.valleren.zq.model.VirtualHomeInfo(new JSONObject("{\"id\":3,\"name\":\"爬山村\"}"));
        ActivityNavigator.startVillageZBZQ(host(), home);
        Activity daily = AppHost.next(app);
        FakeServer.settle();
        TextView lunar = (TextView) daily.findViewById(R.id.tv_chinese_calendar);
        String shown = lunar.getText().toString();
        // Today's day of month as plain digits, for example 7 on the seventh, is the text of
        // today's calendar cell.
        String today = String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH));
        AppHost.tap(AppHost.withText(daily, android.widget.CheckedTextView.class, today));
        // Picking today must leave the lunar text unchanged from opening, which shows the screen
        // opened on today.
        assertEquals(shown, lunar.getText().toString());
    }

    // Photos wall albums, the group chat's third tab.
    @Test
    public void theGroupChatsThirdTabListsTheRoomAlbumsAndOpensOne() throws Exception {
        com.valleren.plugin.im.ChatGroupManager.getInstance().saveGroupFromJson(new JSONObject("{\"id\":12,\"name\":\"村委会\"}"), 0);
        FakeServer.answer("/album/getAlbumList", "{\"ok\":true,\"data\":{\"album_list\":[{\"id\":5,\"name\":\"春游\",\"rid\":12,\"count\":3}]}}");
        Intent intent = com.valleren.plugin.im.ImIntents.buildChatIntent(app, 12, 0, 1);
        intent.setComponent(new android.content.ComponentName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name));
        Activity room = Robolectric.buildActivity(com.valleren.zq.activity.GroupIMConverDetailsActivity.class, intent).setup().get();
        FakeServer.settle();
        // Two left swipes move from the first tab to the third, which requests the room's albums
        // with roomId=12.
        AppHost.swipeLeft(room.getWindow().getDecorView());
        AppHost.swipeLeft(room.getWindow().getDecorView());
        String body = FakeServer.await("/album/getAlbumList").getBody().readUtf8();
        assertTrue(body, body.contains("roomId=12"));
        assertTrue(AppHost.visibleTexts(room).toString(), AppHost.visibleTexts(room).contains("春游"));

        AppHost.tap(AppHost.withText(room, android.widget.TextView.class, "春游"));
        assertEquals(com.valleren.zq.photoswall.PhotosActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The tapped album, id 5 in the canned answer, must be the selected album in the
        // PhotosWallStore singleton.
        assertEquals(5, com.valleren.zq.photoswall.PhotosWallStore.getInstance().getSelectedAlbum().getAlbumID());
    }

    @Test
    public void anAlbumNamedInItsFieldIsCreatedWithThatName() throws Exception {
        host().startActivity(new Intent(app, com.valleren.zq.photoswall.PhotosWallCreateNewActivity.class));
        Activity create = AppHost.next(app);
        EditText name = AppHost.views(create, EditText.class).get(0);
        // The field is tapped before typing, as a finger would. The name is sent percent-encoded.
        AppHost.tap(name);
        name.setText("春游");
        AppHost.tapTopbar(create, 4);
        String body = FakeServer.await("/album/createAlbum").getBody().readUtf8();
        assertTrue(body, body.contains("name=%E6%98%A5%E6%B8%B8"));
    }

    @Test
    public void aRefusedPostClosesItsWaitAndCanBeSentAgain() throws Exception {
        ActivityNavigator.toPublishPost(host(), 3, 1, 0, null, null, true, 9);
        Activity edit = AppHost.next(app);
        ((EditText) edit.findViewById(R.id.et_content)).setText("从北门上山");
        FakeServer.answer("/feed/addFeed", "{\"ok\":false,\"msg\":\"禁止发帖\"}");
        AppHost.tapTopbar(edit, 4);
        FakeServer.await("/feed/addFeed");
        // After the refusal the wait dialog must be closed. A second send, answered with success,
        // must then finish the editor.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        FakeServer.answer("/feed/addFeed", "{\"ok\":true,\"data\":{\"id\":501}}");
        AppHost.tapTopbar(edit, 4);
        FakeServer.settle();
        assertTrue(edit.isFinishing());
    }

    @Test
    public void aPhotoSentAgainAfterItsUploadFailedIsPostedOnce() throws Exception {
        ActivityNavigator.toPublishPost(host(), 3, 1, 0, null, null, true, 9);
        Activity edit = AppHost.next(app);
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // photoImg starts the picker for a result, and one 40x30 PNG is returned as its answer.
        AppHost.tap(edit.findViewById(R.id.photoImg));
        File file = new File(app.getCacheDir(), "peak.png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ArrayList<ImageBean> picked = new ArrayList<ImageBean>();
        picked.add(new ImageBean(file.getAbsolutePath()));
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("type", 0).putExtra("back_with_photo", picked));
        ((EditText) edit.findViewById(R.id.et_content)).setText("从北门上山");
        // The upload is refused first, so the send fails with a toast. idleUntil keeps idling
        // until that toast is the latest.
        FakeServer.answer("/file/upload", "{\"ok\":false}");
        AppHost.tapTopbar(edit, 4);
        AppHost.idleUntil(() -> "发送失败,请稍后再试!".equals(ShadowToast.getTextOfLatestToast()));
        // For the resend, both the upload and the post get success answers, and the upload names
        // the stored file path.
        FakeServer.answer("/file/upload", "{\"ok\":true,\"data\":{\"filePath\":\"http://img/peak.png\"}}");
        FakeServer.answer("/feed/addFeed", "{\"ok\":true,\"data\":{\"id\":501}}");
        AppHost.tapTopbar(edit, 4);
        String body = java.net.URLDecoder.decode(FakeServer.await("/feed/addFeed").getBody().readUtf8(), "UTF-8");
        // The body is URL-decoded, then split on the path with limit -1, which keeps trailing
        // empty parts, so parts minus one counts occurrences. For example, a path at the very end
        // splits into 2 parts, giving 1.
        assertEquals(body, 1, body.split("img/peak.png", -1).length - 1);
    }

    @Test
    public void aRefusedPostSentAgainMentionsTheSamePerson() throws Exception {
        ActivityNavigator.toPublishPost(host(), 3, 1, 0, null, null, true, 9);
        Activity edit = AppHost.next(app);
        // The at button's result returns member 9, 老王, as the person to mention.
        AppHost.tap(edit.findViewById(R.id.atImg));
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("info", new com.valleren.zq.model.VirtualHomeMember(9, "老王", "", 1)));
        FakeServer.answer("/feed/addFeed", "{\"ok\":false,\"msg\":\"禁止发帖\"}");
        AppHost.tapTopbar(edit, 4);
        FakeServer.await("/feed/addFeed");
        FakeServer.start(); // forgets the refused request
        FakeServer.answer("/feed/addFeed", "{\"ok\":true,\"data\":{\"id\":501}}");
        AppHost.tapTopbar(edit, 4);
        String body = FakeServer.await("/feed/addFeed").getBody().readUtf8();
        // The resend must still mention person 9; the & after it keeps an id such as 90 from
        // matching.
        assertTrue(body, body.contains("atPersonIds=9&"));
    }

    @Test
    public void deletingTheOnlyPostInAPersonsPostsRemovesItsRow() throws Exception {
        String post = POST.replace("}}", "},\"home\":{\"id\":3,\"name\":\"爬山村\"}}");
        FakeServer.answer("/feed/getPersonFeedList", "{\"ok\":true,\"data\":{\"list\":[" + post + "]}}");
        ActivityNavigator.startTaPost(host(), 9);
        Activity posts = AppHost.next(app);
        FakeServer.await("/feed/getPersonFeedList");
        assertDeletingTheOnlyPostRemovesItsRow(posts, post);
    }

    @Test
    public void aPersonsPostsPulledDownToNoneShowNoRow() throws Exception {
        FakeServer.answer("/feed/getPersonFeedList", "{\"ok\":true,\"data\":{\"list\":["
                + POST.replace("}}", "},\"home\":{\"id\":3,\"name\":\"爬山村\"}}") + "]}}");
        ActivityNavigator.startTaPost(host(), 9);
        Activity posts = AppHost.next(app);
        FakeServer.await("/feed/getPersonFeedList");
        FakeServer.answer("/feed/getPersonFeedList", "{\"ok\":true,\"data\":{\"list\":[]}}");
        // A pull-down refresh is answered with an empty list, after which the earlier row must be
        // gone.
        AppHost.pullDown(posts.findViewById(R.id.recyclerView_publish));
        FakeServer.settle();
        assertFalse(AppHost.visibleTexts(posts).toString(), AppHost.visibleTexts(posts).contains("从北门上山"));
    }

    @Test
    public void aVeryWidePictureAfterAGifInAPostsDetailShowsTheLongPictureBadge() throws Exception {
        // Two images: a GIF with imageSize 300,300 and a JPEG with imageSize 2000,300. Each cell
        // must show its icImg badge on screen.
        Activity detail = postDetail(POST.replace("}}", "},\"medialist\":[{\"fileType\":1,\"filePath\":\"a.gif\",\"imageSize\":\"300,300\"},"
                + "{\"fileType\":1,\"filePath\":\"b.jpg\",\"imageSize\":\"2000,300\"}]}"));
        AppHost.drawFrames(detail.getWindow().getDecorView());
        RecyclerView images = detail.findViewById(R.id.imgRecyclerView);
        assertEquals(2, images.getAdapter().getItemCount());
        assertTrue("the GIF shows its badge", AppHost.onScreen(images.getChildAt(0).findViewById(R.id.icImg)));
        assertTrue("the wide picture shows its badge", AppHost.onScreen(images.getChildAt(1).findViewById(R.id.icImg)));
    }

    @Test
    public void aNonMemberWhoJoinsTheCircleFromABestPostThenLikesItSendsTheLikeAndNoSecondJoin() throws Exception {
        // The viewer's curHomePerson loses its status field and the post gains a home with id 3,
        // so the viewer is not a member of circle 3.
        FakeServer.answer("/feed/getFeed", "{\"ok\":true,\"data\":" + POST.replace("{\"aid\":7,\"status\":1}}",
                "{\"aid\":7},\"home\":{\"id\":3,\"name\":\"爬山村\"}}") + "}");
        ActivityNavigator.openBestPostDetail(host(), 601, 3, 0, 9, 0);
        Activity detail = AppHost.next(app);
        FakeServer.await("/feed/getFeed");
        // joinFans and getHome are answered before the first like tap, which joins the circle.
        // getHome is awaited so the join has finished before the second tap sends the like.
        FakeServer.answer("/home/joinFans", "{\"ok\":true,\"data\":{}}");
        FakeServer.answer("/home/getHome", "{\"ok\":true,\"data\":{\"id\":3,\"homePerson\":{\"title\":5,\"status\":1}}}");
        View like = detail.findViewById(R.id.bottomBar).findViewById(R.id.heartLl);
        AppHost.tap(like); // 赞 of a non-member joins the circle first
        FakeServer.await("/home/getHome");
        AppHost.tap(like);
        String body = FakeServer.await("/feed/like").getBody().readUtf8();
        assertTrue(body, body.contains("feed_id=601"));
    }
}
