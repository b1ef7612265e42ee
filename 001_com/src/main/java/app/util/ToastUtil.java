package app.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts with the app's message; each kind shows the same way.
 */
public class ToastUtil {

    public static void show(Context context, String msg) {
        show(context, msg, false);
    }

    public static void show(Context context, String msg, boolean isLong) {
        if (context == null || msg == null) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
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
        show(context, msg, false);
    }

    public static void showInfo(Context context, String msg) {
        show(context, msg, false);
    }

    public static void showSuccess(Context context, String msg) {
        show(context, msg, false);
    }

    public static void showWarning(Context context, String msg) {
        show(context, msg, false);
    }

    public static void showError(Context context, String msg) {
        show(context, msg, false);
    }
}
