package com.biz.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.biz.app.map.EyesUtils;
import com.biz.app.model.InitModel;
import com.biz.app.model.UserModel;
import com.biz.http.LocationCache;
import com.biz.http.cache.HttpUrlCache;
import com.biz.util.Lists;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import de.greenrobot.event.EventBus;
import stubs.backend.BackendServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the backend stand-in on a free port with the app's host list pointed at it,
 * fresh static singletons, a signed-in rider, waiting on the main looper while requests run on Rx's
 * io threads, texts of screens and dialogs, and screenshots.
 */
public final class TestSupport {

    private static BackendServer backend;

    private TestSupport() {
    }

    /** Starts a fresh backend (seed state) and points the app's base URL and route-matrix host at it. */
    public static BackendServer startBackend() {
        stopBackend();
        backend = BackendServer.start(0);
        HttpUrlCache.getInstance().saveUrlList(Lists.newArrayList(new String[]{backend.baseUrl()}), "");
        System.setProperty("routematrix.host", backend.routeMatrixHost());
        return backend;
    }

    public static void stopBackend() {
        System.clearProperty("routematrix.host");
        if (backend != null) {
            backend.stop();
            backend = null;
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's singletons outlive a test (the event bus keeps screens registered); stub settings too. */
    public static void resetStatics() {
        field(UserModel.class, null, "userModel", (Object) null);
        field(InitModel.class, null, "initModel", (Object) null);
        field(EyesUtils.class, null, "mEyesUtils", (Object) null);
        field(EventBus.class, null, "defaultInstance", (Object) null);
        field(LocationCache.class, LocationCache.getInstance(), "authToken", (Object) null);
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("stub.")) {
                System.clearProperty(name);
            }
        }
    }

    /** A field of type (static when owner is null); set to value[0] when given. */
    public static Object field(Class<?> type, Object owner, String name, Object... value) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            if (value.length > 0) f.set(owner, value[0]);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Loads the init data as the launch does, then signs the seeded rider in as the login screen does. */
    public static void signIn(String rider) {
        InitModel.init().blockingFirst();
        assertTrue(UserModel.login(rider, backend.rider(rider).password, "TMS").blockingFirst().isOk());
    }

    /** Makes getRunningTasks report the activity on top, as a phone does for the app's own task. */
    public static void onTop(ComponentName top) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
    }

    /** The first view under root that shows the text. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The visible views of the type under v, in layout order. */
    public static <T extends View> List<T> views(View v, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(views(((ViewGroup) v).getChildAt(i), type));
        }
        return out;
    }

    /** The first visible text view under v that shows the text, or null. */
    public static View find(View v, String text) {
        return views(v, TextView.class).stream().filter(t -> text.contentEquals(t.getText())).findFirst().orElse(null);
    }

    /** The texts of the visible text views under v. */
    public static List<String> texts(View v) {
        return views(v, TextView.class).stream().map(t -> t.getText().toString()).collect(Collectors.toList());
    }

    public static List<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /** The showing dialog shown last, or null. */
    public static Dialog shownDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    /** A showing dialog with the text, or null. */
    public static Dialog dialogWith(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && withText(dialog.getWindow().getDecorView(), text) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** Taps the visible view showing the text in the showing dialog shown last. */
    public static void tapInDialog(String text) {
        View v = find(shownDialog().getWindow().getDecorView(), text);
        assertNotNull(text + " not in " + texts(shownDialog().getWindow().getDecorView()), v);
        v.performClick();
        waitFor(() -> true);
    }

    /** Waits for a shown dialog with the text and taps the view with the id in it. */
    public static void tapInDialog(String text, int id) {
        waitFor(() -> dialogWith(text) != null);
        dialogWith(text).findViewById(id).performClick();
        waitFor(() -> true);
    }

    /** Draws the window and, dimmed behind it, the latest dialog on top, into target/screenshots/NAME.png. */
    public static File screenshot(View root, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View decor = dialog.getWindow().getDecorView();
            canvas.drawColor(Color.argb(128, 0, 0, 0));
            canvas.save();
            canvas.translate((root.getWidth() - decor.getWidth()) / 2f, (root.getHeight() - decor.getHeight()) / 2f);
            decor.draw(canvas);
            canvas.restore();
        }
        File file = new File("target/screenshots/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
