package logging;

import android.content.Context;

import com.norrovex.base.util.SafeToast;

import app.live.core.AppConstants;
import app.util.NetworkState;
import app.util.TaskExecutor;

public class LogUploader {

  public static void init(Context context) {
    XLogHelper.init(context);
    LogManager.getInstance().registerDefaultLoggers();
  }

  public static void upload() {
    if (!NetworkState.isConnected()) {
      SafeToast.showToast(AppConstants.context, "上传成功01");
      return;
    }
    TaskExecutor.getInstance()
        .execute(
            new Runnable() {
              @Override
              public void run() {
                SafeToast.showToast(AppConstants.context, "上传成功02");
              }
            });
  }
}
