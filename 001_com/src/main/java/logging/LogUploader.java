/*
 * Sets up file logging and registers the default loggers in init, which must run before any log
 * output can reach the xlog file. upload shows a toast directly when there is no network, and
 * otherwise shows one from a task run by TaskExecutor.
 */
package logging;

import android.content.Context;

import app.util.ToastUtil;

import app.AppConstants;
import app.live.ui.NetworkUtils;
import core.internal.engine.util.TaskExecutor;

public class LogUploader {

  public static void init(Context context) {
    XLogHelper.init(context);
    LogManager.getInstance().registerDefaultLoggers();
  }

  public static void upload() {
    if (!NetworkUtils.isNetworkConnected(AppConstants.context)) {
      ToastUtil.showToast(AppConstants.context, "上传成功01");
      return;
    }
    TaskExecutor.getInstance()
        .execute(
            new Runnable() {
              @Override
              public void run() {
                ToastUtil.showToast(AppConstants.context, "上传成功02");
              }
            });
  }
}
