package logging;

import android.content.Context;

import e.c.a.d_2;
import e.c.a.e_2;

import java.io.File;

public class XLogHelper {

  public static String logDir;
  public static d_2 xLogger;

  public static d_2 getXLogger() {
    return xLogger;
  }

  public static void init(Context context) {
    if (context == null) {
      return;
    }

    e_2.b();

    String dir = context.getFilesDir().getAbsolutePath() + "/xLog/logs";
    File logDirFile = new File(dir);
    if (!logDirFile.mkdirs()) {
      logDirFile.mkdirs();
    }
    logDir = dir;

    xLogger = e_2.d(new e.c.a.j.e.a.b_2(logDir)
        .e(new e.c.a.f.a())
        .c(new e.c.a.j.e.d.a("xLog.txt"))
        .a(new e.c.a.j.e.b.d_2())
        .b()).t();
  }

  public static void warmUp() {
  }

}
