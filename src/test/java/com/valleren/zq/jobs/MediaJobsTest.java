/*
 * Drives the app's media screens under Robolectric: the QR scanner and the code bitmaps it draws,
 * the full-screen gallery and the picture browser, the audio recorder and listening screen, and
 * the photo editor. setUp starts the app host and the test server and logs in. Each test then
 * builds activities directly or through the app's navigators and checks the intents, results,
 * dialogs and files they leave. Codes the app draws are decoded with ZXing through read, so an
 * assertion checks the text a camera would see. openScanner, groupCodePicture and openRecording
 * build shared starting points, and Album answers the media queries the picture picker makes.
 */
package com.valleren.zq.jobs;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.audio.play.PlayService;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.valleren.plugin.imgeditor.ImageEditActivity;
import com.valleren.plugin.qrcode.CaptureActivity;
import com.valleren.plugin.widget.view.previewphoto.widget.ImageBrowserAct;
import com.valleren.plugin.widget.view.selectphoto.entity.ImageBean;
import com.valleren.plugin.widget.view.selectphoto.widget.PicSelectAct;
import com.valleren.zq.AppHost;
import com.valleren.zq.FakeServer;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.photoswall.MediaGalleryLauncher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Edit a photo (no screen of the app opens the editor, so the test opens it with the extra it reads),
 * view images full screen, record an audio clip and play it, and scan a QR
 * code (the camera preview cannot run under the host).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures are drawn and decoded for real, as codes in them are read
public class MediaJobsTest {
    /**
     * The application from AppHost.start. JUnit builds a new instance of the class for each test,
     * so each test holds its own.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The application must exist before login can be given it.
        app = AppHost.start();
        FakeServer.start();
        AppHost.login(app);
        // A silent phone: the scanner then loads no beep sound, which the host's media player cannot play.
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // A device with mounted storage and 1 GB free: the scanner refuses to open without 10 MB.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The counts are total, free and available blocks. The 1 GB above holds for a block size
        // of 4096 bytes: 262144 × 4096 = 1073741824 bytes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
    }

    /** Reads a code bitmap the app drew, as the camera decoder would. */
    private static Result read(Bitmap bitmap) throws Exception {
        // getPixels fills the array row by row with stride w, so pixels[y * w + x] is the ARGB of
        // pixel (x, y). A 300 × 300 code fills 90000 ints.
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // QRCodeReader.decode takes its hints as a map keyed by DecodeHintType.
        java.util.Map<DecodeHintType, Object> hints = new java.util.EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE); // the app crops most of the quiet zone
        // HybridBinarizer turns the luminance into black and white. decode throws when it finds no
        // code, so a code that cannot be read fails the calling test instead of returning null.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), hints);
    }

    /** Opens the scanner as ContactUtil.openQrScanner does. */
    private CaptureActivity openScanner() {
        // setup runs create, start and resume, so the card and the topbar exist when this returns.
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class,
                new Intent(app, CaptureActivity.class)).setup().get();
        // Runs the work the scanner posted to the main looper while starting.
        ShadowLooper.idleMainLooper();
        // Forgets activities started while the scanner opened, so a later getNextStartedActivity
        // sees only what the test itself caused.
        shadowOf(app).clearNextStartedActivities();
        return scanner;
    }

    @Test
    public void scannerShowsMyCardAndAScannedPersonCodeOpensTheChatWithThem() throws Exception {
        CaptureActivity scanner = openScanner();
        // The card shows the logged-in account's own code; its text must carry id 7, the account
        // setUp logs in as.
        ImageView card = (ImageView) scanner.findViewById(R.id.card);
        assertEquals("lianxizq_account:7", read(((BitmapDrawable) card.getDrawable()).getBitmap()).getText());

        // The code of person 88 at 300 px is decoded and its Result passed to handleDecodeResult,
        // the path a camera frame takes, with null as the second argument.
        scanner.handleDecodeResult(read(CaptureActivity.generateQrBitmap(88, 300, false)), null);

        // A person code opens the single chat with toAccountId 88 and finishes the scanner.
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertNotNull(chat);
        assertEquals("lianxizq://chat_single/detail", String.valueOf(chat.getData()));
        assertEquals(88L, chat.getLongExtra("toAccountId", 0));
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void anAlbumPictureWithoutACodeSaysSoAndKeepsTheScannerOpen() throws Exception {
        // A new 200 × 200 ARGB bitmap is fully transparent, so the saved PNG holds no code.
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        File file = new File(app.getCacheDir(), "blank.png");
        FileOutputStream out = new FileOutputStream(file);
        blank.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        CaptureActivity scanner = openScanner();
        AppHost.tapTopbar(scanner, 4); // the menu: 从相册选取二维码
        // The menu is a dialog whose rows sit in dialog_listview; row 0 is the album entry.
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(com.valleren.core.AppResources.Id.dialog_listview);
        AppHost.tap(menu.getChildAt(0));
        // The album pick is started for a result with request code 7015, which the
        // onActivityResult call below repeats.
        assertEquals(7015, shadowOf(scanner).getNextStartedActivityForResult().requestCode);
        // Clears the application's record of the picker start, so that only a start caused by
        // reading the picture could show below.
        shadowOf(app).clearNextStartedActivities();
        ArrayList<String> images = new ArrayList<String>();
        images.add(file.getAbsolutePath());
        // The pick's answer is built by hand: an ArrayList of paths under images_strlist, the
        // extra the scanner reads.
        scanner.onActivityResult(7015, Activity.RESULT_OK, new Intent().putStringArrayListExtra("images_strlist", images));
        // Lets work posted while reading the picture reach the dialog before the asserts.
        ShadowLooper.idleMainLooper();

        // Nothing is started, a dialog says there is no code, and the scanner stays open for
        // another try.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(scanner.isFinishing());
    }

    @Test
    public void groupCodeOpensTheApplicationToJoinAndPlainTextOpensNothing() throws Exception {
        CaptureActivity scanner = openScanner();
        // generateGroupQrBitmap(55, 1, 300) draws the code of group 55, which opens the join
        // application with imGroupId 55.
        scanner.handleDecodeResult(read(CaptureActivity.generateGroupQrBitmap(55, 1, 300)), null);
        Intent apply = shadowOf(app).getNextStartedActivity();
        assertEquals("lianxizq://applyGroup/detail", String.valueOf(apply.getData()));
        assertEquals(55L, apply.getLongExtra("imGroupId", 0));

        // A fresh scanner, so the second read does not depend on the state the first one was left
        // in.
        CaptureActivity second = openScanner();
        // A bare text is neither a person nor a group code: nothing opens and a dialog shows it.
        second.handleDecodeResult(read(CaptureActivity.encodeQrBitmap("hello", 300, 300)), null);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(second.isFinishing());
        // With the dialog dismissed, topbar button 1 closes the scanner.
        ShadowDialog.getLatestDialog().dismiss();
        AppHost.tapTopbar(second, 1);
        assertTrue(second.isFinishing());
    }

    @Test
    public void galleryOpensAtTheTappedPictureAndCountsPagesWhenSwiping() throws Exception {
        // Three picture URLs on the test server. Start index 1 in openGallery is the second
        // picture, so the counter reads 2/3.
        ArrayList<String> pictures = new ArrayList<String>();
        for (int i = 1; i <= 3; i++) {
            pictures.add(System.getProperty("valleren.server") + "/pic/" + i + ".jpg");
        }
        // The gallery is started from a plain activity built only for this call; AppHost.next
        // builds the screen it started.
        MediaGalleryLauncher.openGallery(Robolectric.buildActivity(Activity.class).setup().get(), pictures, 1, 0);
        Activity gallery = AppHost.next(app);
        TextView counter = (TextView) gallery.findViewById(R.id.images_num);
        assertEquals("2/3", counter.getText().toString());

        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) gallery.findViewById(R.id.gallery_viewer);
        assertEquals(1, pager.getCurrentItem());
        // Moving the pager to item 2 changes the counter to 3/3 once the page-change work has run
        // on the main looper.
        pager.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        assertEquals("3/3", counter.getText().toString());
    }

    // Pictures being chosen are browsed full screen, each can be taken out
    @Test
    public void picturesBeingChosenAreDeletedWithTheDeleteButton() throws Exception {
        // putStringArrayListExtra takes an ArrayList, so the fixed-size list from Arrays.asList is
        // copied into one.
        ArrayList<String> pictures = new ArrayList<String>(java.util.Arrays.asList("/pic/1.jpg", "/pic/2.jpg"));
        // isdel true asks for the delete button, and images_urls gives the two pictures.
        Activity browser = Robolectric.buildActivity(ImageBrowserAct.class, new Intent(app, ImageBrowserAct.class)
                .putExtra("isdel", true).putStringArrayListExtra("images_urls", pictures)).setup().get();
        ShadowLooper.idleMainLooper();
        ImageView delete = (ImageView) browser.findViewById(R.id.delete);
        assertNotNull("the delete button shows a picture", delete.getDrawable());
        AppHost.tap(delete);
        // Deleting the shown picture leaves 2 − 1 = 1 page in the pager's adapter.
        assertEquals(1, ((android.support.v4.view.ViewPager) browser.findViewById(R.id.imagebrowser_svp_pager)).getAdapter().getCount());
    }

    /** A photo of group 55's code, with a margin, saved as a picture on the phone. */
    private File groupCodePicture() throws Exception {
        File file = new File(app.getCacheDir(), "code.png");
        FileOutputStream out = new FileOutputStream(file);
        // The 300 px code is drawn at (50, 50) on a 400 px white square, leaving 50 px of white on
        // every side (50 + 300 + 50 = 400). The picture then holds a code with a margin, not a
        // bare code.
        Bitmap picture = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(picture);
        canvas.drawColor(android.graphics.Color.WHITE);
        canvas.drawBitmap(CaptureActivity.generateGroupQrBitmap(55, 1, 300), 50, 50, null);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** The phone's album as MediaStore lists it: the one picture in path. */
    public static class Album extends ContentProvider {
        /**
         * Path of the one picture. It must be set before the provider is queried, since query
         * reads it on every call.
         */
        static String path;
        @Override public boolean onCreate() { return true; }
        /**
         * Answers every query with the same single row, whatever the uri, columns, selection or
         * order. _size and _display_name are taken from the file on disk.
         */
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data", "_size", "_display_name"});
            cursor.addRow(new Object[]{path, new File(path).length(), new File(path).getName()});
            return cursor;
        }
        /**
         * No type and no writes: these return null or 0.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    // 从相册选取二维码 allows one picture, which a finger on it picks and the scanner reads
    @Test
    public void aPictureTappedInTheAlbumIsReadAndItsGroupCodeOpensTheApplication() throws Exception {
        // The path is set before the provider is registered under the media authority, so the
        // picker's album query finds the code picture.
        Album.path = groupCodePicture().getAbsolutePath();
        Robolectric.setupContentProvider(Album.class, "media");
        CaptureActivity scanner = openScanner();
        AppHost.tapTopbar(scanner, 4);
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(com.valleren.core.AppResources.Id.dialog_listview);
        AppHost.tap(menu.getChildAt(0));
        // The picker is built from the intent the scanner started for a result, so it gets the
        // extras the scanner chose.
        ShadowActivity.IntentForResult pick = shadowOf(scanner).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(PicSelectAct.class, pick.intent).setup().get();
        GridView grid = AppHost.views(picker, GridView.class).get(0);
        // Waits for the album to load. Cell 0 is the camera cell, so two cells mean the one
        // picture is shown in cell 1.
        AppHost.idleUntil(() -> grid.getChildCount() >= 2);
        // Tapping the picture's image picks it; with one picture allowed, the picker finishes at
        // once.
        AppHost.tap(grid.getChildAt(1).findViewById(R.id.child_image));
        assertTrue(picker.isFinishing());
        // The picker's result code and intent go back to the scanner as Android would deliver
        // them. Reading the picked picture then opens group 55's application.
        shadowOf(scanner).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Intent apply = shadowOf(app).getNextStartedActivity();
        assertEquals("lianxizq://applyGroup/detail", String.valueOf(apply.getData()));
        assertEquals(55L, apply.getLongExtra("imGroupId", 0));
    }

    @Test
    public void aLocalPictureWithAGroupCodeOffersToReadItAndOpensTheApplication() throws Exception {
        ArrayList<String> pictures = new ArrayList<String>();
        pictures.add(groupCodePicture().getAbsolutePath());
        // A local file path at start index 0 opens the gallery on the code picture.
        MediaGalleryLauncher.openGallery(Robolectric.buildActivity(Activity.class).setup().get(), pictures, 0, 0);
        Activity gallery = AppHost.next(app);
        // Tapping the shown page brings up a menu dialog, which idleUntil waits for.
        AppHost.tap(((android.view.ViewGroup) gallery.findViewById(R.id.gallery_viewer)).getChildAt(0));
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null);

        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(com.valleren.core.AppResources.Id.dialog_listview);
        // The third row must be the read-code entry before it is tapped.
        assertEquals("识别图中二维码", menu.getAdapter().getItem(2));
        AppHost.tap(menu.getChildAt(2));
        Intent apply = shadowOf(app).getNextStartedActivity();
        assertEquals("lianxizq://applyGroup/detail", String.valueOf(apply.getData()));
        assertEquals(55L, apply.getLongExtra("imGroupId", 0));
    }

    /** The listening screen as a finger opens it from the recorder: 开始录音, again to pause, then 试听. */
    private Activity openRecording() throws Exception {
        // The host binds no service by itself: hand the player service's binder over as Android would.
        android.os.IBinder binder = Robolectric.buildService(PlayService.class).create().get().onBind(new Intent(app, PlayService.class));
        // Registered under PlayService's component name, so a bindService for that component gets
        // this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayService.class), binder);
        // The 12 given here comes back as the id extra of the post editor.
        ActivityNavigator.startAudio(Robolectric.buildActivity(Activity.class).setup().get(), 12, 1, 1001);
        Activity recorder = AppHost.next(app);
        // Per the comment above: the first tap on recordLl starts recording, the second pauses it,
        // and playLl opens the listening screen with the clip's path.
        AppHost.tap(recorder.findViewById(R.id.recordLl));
        AppHost.tap(recorder.findViewById(R.id.recordLl));
        AppHost.tap(recorder.findViewById(R.id.playLl));
        // peek, not get, leaves the intent for AppHost.next to build the listening screen from.
        String clip = shadowOf(app).peekNextStartedActivity().getStringExtra("path");
        // Duration queries for this path now answer 65000 ms. That is 65 s, or 1 min 5 s, which
        // the listening screen shows as 01:05.
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        return AppHost.next(app);
    }

    @Test
    public void recordedClipShowsItsLengthAndSavingOpensThePostEditorWithIt() throws Exception {
        Activity listen = openRecording();
        File clip = new File(listen.getIntent().getStringExtra("path"));
        // 01:05 comes from the 65000 ms registered in openRecording.
        assertTrue(AppHost.visibleTexts(listen).toString(), AppHost.visibleTexts(listen).contains("01:05"));

        // Saving hands the post editor the clip path, the id 12 given to startAudio and edtType 2,
        // then closes the listening screen.
        AppHost.tap(listen.findViewById(R.id.saveLl));
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals(clip.getAbsolutePath(), editor.getStringExtra("path"));
        assertEquals(12L, editor.getLongExtra("id", 0));
        assertEquals(2, editor.getIntExtra("edtType", 0));
        assertTrue(listen.isFinishing());
    }

    @Test
    public void deletingTheClipRemovesTheFile() throws Exception {
        Activity listen = openRecording();
        File clip = new File(listen.getIntent().getStringExtra("path"));
        // Delete removes the clip's file from disk as well as closing the screen.
        AppHost.tap(listen.findViewById(R.id.deleteLl));
        assertFalse(clip.exists());
        assertTrue(listen.isFinishing());
    }

    @Test
    public void editedPhotoIsSavedAndItsPathReturnedWhileCancelReturnsNothing() throws Exception {
        // A blank 200 × 150 PNG is enough here: the editor is only asked to send or cancel.
        Bitmap photo = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        File file = new File(app.getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(file);
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The path goes in an ImageBean under the imagePath extra.
        Intent intent = new Intent(app, ImageEditActivity.class).putExtra("imagePath", new ImageBean(file.getAbsolutePath()));

        Activity editor = Robolectric.buildActivity(ImageEditActivity.class, intent).setup().get();
        AppHost.tap(editor.findViewById(com.valleren.plugin.AppResources.PluginId.tv_send));
        // Sending sets result code 101. The path extra must name a saved .jpg that exists.
        assertEquals(101, shadowOf(editor).getResultCode());
        String saved = shadowOf(editor).getResultIntent().getStringExtra("path");
        assertTrue(saved, saved.endsWith(".jpg") && new File(saved).exists());

        // The same intent builds a second editor, so cancel starts from the same photo.
        Activity cancelled = Robolectric.buildActivity(ImageEditActivity.class, intent).setup().get();
        AppHost.tap(cancelled.findViewById(com.valleren.plugin.AppResources.PluginId.tv_cancle));
        assertTrue(cancelled.isFinishing());
        // Cancel finishes with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
    }
}
