package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;

import com.audiovisual.live.LiveApplication;

import stubs.backend.StubBackend;
import stubs.backend.StubSettings;

/**
 * The start command (README "Start"), not a test: boots the app in Robolectric against the stub
 * backend, launches the launcher activity, lets the splash run into the home screen, feeds the keys
 * of -Dkeys=A,B,... and writes a screenshot after each to target/screens/. Run it with
 * {@code mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dkeys=DPAD_CENTER,BACK}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = LiveApplication.class, qualifiers = "w960dp-h540dp-land-xhdpi")
public class StartApp {
    private final File screens = new File("target/screens");
    private int shot;
    private int toastsShown;

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        // a TV: remote-control keys, no touch screen
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        Application app = RuntimeEnvironment.getApplication();
        String baseUrl = StubBackend.start(0);
        try {
            StubSettings.apply(app, baseUrl);
            // the user accepts the permissions the app asks for
            shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.ACCESS_NETWORK_STATE");
            screens.mkdirs();

            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
            launch.setClassName(app, found.get(0).activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            say("launch " + launch.getComponent().getClassName());
            Activity activity = launch(launch);
            if (activity == null) return;
            screenshot(activity, "splash");

            // the splash runs in real time until it starts the next screen (at most its 30 s + 15 s)
            Intent next = null;
            long end = System.currentTimeMillis() + 50_000;
            while (next == null && !activity.isFinishing() && System.currentTimeMillis() < end) {
                runFor(100);
                next = shadowOf(activity).getNextStartedActivity();
            }
            if (next == null) {
                say("the splash did not start another screen" + (activity.isFinishing() ? " (it finished)" : ""));
                return;
            }
            say("splash started " + next.getComponent().getClassName());
            activity = launch(next);
            if (activity == null) return;
            runFor(2000);
            screenshot(activity, "home");

            String keys = System.getProperty("keys", "");
            for (String key : keys.split(",")) {
                if (key.trim().isEmpty()) continue;
                if (key.trim().matches("\\d+s")) {
                    // the user waits, pressing nothing
                    say("wait " + key.trim());
                    runFor(Long.parseLong(key.trim().replace("s", "")) * 1000);
                    screenshot(activity, key.trim());
                    continue;
                }
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + key.trim());
                say("key " + key.trim());
                press(activity, code);
                runFor(1500);
                screenshot(activity, key.trim());
            }
        } finally {
            StubBackend.stop();
        }
    }

    /**
     * Delivers a key as Android does: to the top window that takes keys (the dialog shown last that
     * still shows, else the activity's); an arrow that nothing there handled moves the focus from
     * the focused view, as the window does.
     */
    public static void press(Activity activity, int code) {
        Window window = activity.getWindow();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && (dialog.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                window = dialog.getWindow();
            }
        }
        View decor = window.getDecorView();
        if (!decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code))) {
            int direction = code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT
                    ? View.FOCUS_RIGHT : code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP
                    : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : 0;
            View focused = decor.findFocus();
            View next = focused == null || direction == 0 ? null : focused.focusSearch(direction);
            if (next != null) next.requestFocus(direction);
        }
        // a window the key-down closed gets no key-up
        if (decor.isAttachedToWindow()) decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** Starts the intent's activity, or says that it isn't in the build and gives null. */
    private Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            say(intent.getComponent().getClassName() + " isn't built yet");
            return null;
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        runFor(200);
        return controller.get();
    }

    /** Lets the main looper's clock follow real time for ms, printing new toasts. */
    private void runFor(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
            while (toastsShown < toasts.size()) {
                View view = toasts.get(toastsShown++).getView();
                say("toast: " + (view == null ? ShadowToast.getTextOfLatestToast() : texts(view)));
            }
        }
    }

    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    private void screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        if (decor.getWidth() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        // dialogs (menus, pop-ups) have windows of their own: drawn on top, centred
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                Dialog dialog = f instanceof DialogFragment ? ((DialogFragment) f).getDialog() : null;
                if (dialog == null || !dialog.isShowing() || dialog.getWindow() == null) continue;
                View d = dialog.getWindow().getDecorView();
                canvas.save();
                canvas.translate((decor.getWidth() - d.getWidth()) / 2f, (decor.getHeight() - d.getHeight()) / 2f);
                d.draw(canvas);
                canvas.restore();
            }
        }
        File file = new File(screens, String.format("%02d_%s.png", ++shot, name));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        say("screenshot " + file.getPath());
    }

    private static void say(String line) {
        System.out.println("[start] " + line + " (" + SystemClock.uptimeMillis() + " ms)");
    }
}
