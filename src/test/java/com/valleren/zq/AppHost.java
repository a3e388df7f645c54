package com.valleren.zq;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valleren.core.AppResources;
import com.valleren.core.db.DatabaseHelper;
import com.valleren.core.widget.view.Topbar;
import com.valleren.util.ToastUtil;
import com.valleren.zq.login.AccountLoginApi;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that Android does for the app and Robolectric leaves out: each test starts as a
 * new process would, every content provider of the manifest is created before the app uses one
 * (they share one database whose helpers all register on creation), the launcher is started, and
 * a screen is read as its visible texts.
 */
public final class AppHost {
    private AppHost() {
    }

    public static Application start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A new process: the database helpers registered by earlier tests' providers are gone.
        Field helpers = DatabaseHelper.class.getDeclaredField("helpers");
        helpers.setAccessible(true);
        ((List<?>) helpers.get(null)).clear();
        // no screens of earlier tests listening on the event bus, and no toast of theirs.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        Field toast = ToastUtil.class.getDeclaredField("toast");
        toast.setAccessible(true);
        toast.set(null, null);
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        }
        return app;
    }

    /** Stores account 7 as the app does after a login. */
    public static void login(Application app) throws Exception {
        AccountLoginApi.saveLoginAccount(app, "13800000000", "secret", new JSONObject(
                "{\"data\":{\"apiCode\":\"c\",\"aid\":7,\"profile\":{\"aid\":7,\"name\":\"Tester\"}}}"), 0);
    }

    /** Starts the launcher activity and follows it to the screen it opens after the splash. */
    public static Activity launch(Application app) throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> splash = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(splash, launcher).setup();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        return next(app);
    }

    /** Creates and shows the activity last started, as Android would. */
    public static Activity next(Application app) throws Exception {
        Intent next = shadowOf(app).getNextStartedActivity();
        Class<? extends Activity> target = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(target, next).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Touches a side of the screen's topbar (1 the back arrow at the left, 3 inner right, 4 the right
     * button), as a finger would. A side the screen never showed is still its ViewStub and is not on screen.
     */
    public static void tapTopbar(Activity activity, int side) {
        int id = side == 1 ? AppResources.Id.left_layout : side == 3 ? AppResources.Id.right_layout2 : AppResources.Id.right_layout;
        Topbar topbar = views(activity, Topbar.class).get(0);
        for (Topbar shown : views(activity, Topbar.class)) {
            if (onScreen(shown)) { // the tab shown, where a screen holds several
                topbar = shown;
                break;
            }
        }
        View layout = topbar.findViewById(id);
        if (!onScreen(layout)) {
            throw new AssertionError("topbar side " + side + " is not on screen");
        }
        long now = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    /**
     * A finger's tap at the view's centre, dispatched to its window as a device does: a view that lies
     * over it takes the tap. Fails when the view is not on screen.
     */
    public static void tap(View view) {
        if (!onScreen(view)) {
            throw new AssertionError(view + " is not on screen");
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View window = view.getRootView();
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // a list acts on a row's tap once the row has shown itself pressed
        ShadowLooper.idleMainLooper(ViewConfiguration.getPressedStateDuration(), TimeUnit.MILLISECONDS);
    }

    /**
     * A finger held on the centre of the view's shown part past the long-press timeout, then lifted,
     * dispatched to its window as a device does.
     */
    public static void hold(View view) {
        Rect shown = new Rect();
        view.getGlobalVisibleRect(shown);
        float x = shown.exactCenterX();
        float y = shown.exactCenterY();
        View window = view.getRootView();
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /**
     * A finger's swipe from right to left across the middle of the view (a row, or a whole window to
     * turn a page), then the frames a device draws while what it moved settles.
     */
    public static void swipeLeft(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float from = at[0] + view.getWidth() * 0.9f;
        float y = at[1] + view.getHeight() / 2f;
        View window = view.getRootView();
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE,
                    from - i * view.getWidth() * 0.08f, y, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 110, MotionEvent.ACTION_UP,
                from - view.getWidth() * 0.8f, y, 0));
        drawFrames(window);
    }

    /**
     * A finger's pull down from near the top of the view, with a frame drawn between moves as on a
     * device, so a pull-to-refresh header grows and refreshes.
     */
    public static void pullDown(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + 20;
        View window = view.getRootView();
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 16, MotionEvent.ACTION_MOVE, x, y + i * 30, 0));
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 176, MotionEvent.ACTION_UP, x, y + 300, 0));
    }

    /** Draws a second of frames of the window, as a device does: a pager or a list scrolls as it is drawn. */
    public static void drawFrames(View window) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            window.draw(canvas);
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    /** Installs WeChat: its package, signed with the certificate the WeChat SDK checks it by. */
    public static void installWechat(Application app) throws Exception {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        certificate.setAccessible(true);
        wechat.signatures = new Signature[] {new Signature((String) certificate.get(null))};
        shadowOf(app.getPackageManager()).installPackage(wechat);
    }

    /** Runs the main looper until the condition holds (5 s at most), for work the app does on threads of its own. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Scrolls a list to the row at the position and taps it with a finger. */
    public static void tapRow(ListView list, int position) {
        list.setSelection(position);
        ShadowLooper.idleMainLooper();
        tap(list.getChildAt(position - list.getFirstVisiblePosition()));
    }

    /** Taps the row on screen of a dialog's list whose label (the view textId) reads entry. */
    public static void tapList(Dialog dialog, int listId, int textId, String entry) {
        AdapterView<?> list = (AdapterView<?>) dialog.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (entry.contentEquals(((TextView) row.findViewById(textId)).getText())) {
                tap(row);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no entry " + entry);
    }

    /** The views of a type on the screen, in layout order. */
    public static <T extends View> List<T> views(Activity activity, Class<T> type) {
        List<T> found = new ArrayList<T>();
        collectViews(activity.getWindow().getDecorView(), type, found);
        return found;
    }

    /** The view of a type on screen whose text is the given one. */
    public static <T extends TextView> T withText(Activity activity, Class<T> type, String text) {
        for (T view : views(activity, type)) {
            if (onScreen(view) && text.contentEquals(view.getText())) {
                return view;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " \"" + text + "\" in " + visibleTexts(activity));
    }

    private static <T extends View> void collectViews(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectViews(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    /** Whether a user sees the view: shown, inside the window and of a non-zero size. */
    public static boolean onScreen(View view) {
        Rect rect = new Rect();
        return view.isShown() && view.getGlobalVisibleRect(rect) && !rect.isEmpty();
    }

    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && onScreen(view)) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
