/*
 * Every public method funnels into the private show. It picks a layout, an optional icon and a
 * short or long duration, then builds and shows the toast on the main thread through AppRuntime.
 */
package app.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.live.ui.AppRuntime;

import com.norrovex.base.R;

/**
 * The app's toasts: a message in the toast_common layout, with an icon for the info, success,
 * warning and error kinds, or the small mini_toast for tips. Shown on the main thread from any
 * thread.
 */
public class ToastUtil {

    public static void show(Context context, String msg) {
        show(context, msg, false);
    }

    public static void show(Context context, String msg, boolean isLong) {
        // Icon 0 means no icon is set on the layout's icon view.
        show(context, msg, R.layout.toast_common, 0, isLong);
    }

    public static void showLong(Context context, String msg) {
        show(context, msg, true);
    }

    public static void showToast(Context context, String msg) {
        show(context, msg, false);
    }

    public static void showMessage(Context context, String msg) {
        show(context, msg, false);
    }

    public static void showTip(Context context, String msg) {
        show(context, msg, R.layout.mini_toast, 0, false);
    }

    public static void showInfo(Context context, String msg) {
        show(context, msg, R.layout.toast_common, android.R.drawable.ic_dialog_info, false);
    }

    public static void showSuccess(Context context, String msg) {
        show(context, msg, R.layout.toast_common, android.R.drawable.checkbox_on_background, false);
    }

    public static void showWarning(Context context, String msg) {
        show(context, msg, R.layout.toast_common, android.R.drawable.ic_dialog_alert, false);
    }

    public static void showError(Context context, String msg) {
        show(context, msg, R.layout.toast_common, android.R.drawable.ic_delete, false);
    }

    private static void show(Context context, String msg, int layout, int icon, boolean isLong) {
        // A null context or message is dropped without a toast, but an empty message is still
        // shown.
        if (context == null || msg == null) {
            return;
        }
        // Only the application context is used by the deferred work, so the toast keeps no
        // reference to the caller's context.
        final Context app = context.getApplicationContext();
        AppRuntime.getInstance().runOnMainThread(() -> {
            View view = LayoutInflater.from(app).inflate(layout, null);
            // Whichever layout is passed must contain tv_toast_txt, because the text view is used
            // without a null check. The icon view may be missing.
            TextView text = view.findViewById(R.id.tv_toast_txt);
            text.setText(msg);
            ImageView iconView = view.findViewById(R.id.iv_toast_icon);
            // Without an icon, the icon view keeps whatever visibility the layout gives it.
            if (icon != 0 && iconView != null) {
                iconView.setImageResource(icon);
                iconView.setVisibility(View.VISIBLE);
            }
            // makeText only sets the duration and an initial text here, and setView replaces its
            // content with the inflated view.
            Toast toast = Toast.makeText(app, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            toast.setView(view);
            toast.show();
        });
    }
}
