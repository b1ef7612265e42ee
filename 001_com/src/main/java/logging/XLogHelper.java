/*
 * Configures the xlog library so its logger writes to a file in the app's files directory.
 * XLogLogger fetches that logger and does nothing while it is still null.
 */
package logging;

import android.content.Context;

import com.elvishew.xlog.Logger;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.flattener.ClassicFlattener;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.backup.NeverBackupStrategy;
import com.elvishew.xlog.printer.file.naming.ChangelessFileNameGenerator;

import java.io.File;

public class XLogHelper {

  public static String logDir;
  public static Logger xLogger;

  public static Logger getXLogger() {
    return xLogger;
  }

  public static void init(Context context) {
    // Without a context no logger is built.
    if (context == null) {
      return;
    }

    XLog.init();

    String dir = context.getFilesDir().getAbsolutePath() + "/xLog/logs";
    File logDirFile = new File(dir);
    // mkdirs returns false both when it fails and when the directory already exists, so a second
    // attempt is made in either case.
    if (!logDirFile.mkdirs()) {
      logDirFile.mkdirs();
    }
    logDir = dir;

    // Output always goes to xLog.txt, which is never backed up or rotated.
    xLogger = XLog.printers(new FilePrinter.Builder(logDir)
        .flattener(new ClassicFlattener())
        .fileNameGenerator(new ChangelessFileNameGenerator("xLog.txt"))
        .backupStrategy(new NeverBackupStrategy())
        .build()).build();
  }

  public static void warmUp() {
  }

}
