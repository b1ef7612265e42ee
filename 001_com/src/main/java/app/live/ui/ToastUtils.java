/*
 * Shows a toast from any thread: off the main looper it posts the call through AppRuntime's
 * runOnUiThread, and on it shows the toast directly; showToast always uses the long duration.
 */
package app.live.ui;

import android.content.Context;
import android.os.Looper;

import app.util.ToastUtil;

public class ToastUtils {
	
	public static void showToast(Context context, String msg) {
		showToastOnUiThread(context, msg, true);
	}

	public static void showToastOnUiThread(final Context context, final String msg, final boolean isLong) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			AppRuntime.getInstance().runOnUiThread(new Runnable() {
				public void run() {
					ToastUtil.show(context, msg, isLong);
				}
			});
		} else {
			ToastUtil.show(context, msg, isLong);
		}
	}
}
