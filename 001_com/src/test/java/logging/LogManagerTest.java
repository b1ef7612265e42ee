/*
 * Checks that a line logged through LogManager reaches the xLog text file under the app's files
 * folder. XLogHelper is initialised and the default loggers are registered first, and the file is
 * polled because it may be written later.
 */
package logging;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import logging.backend.LogLevel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LogManagerTest {
    @Test
    public void loggedLineReachesTheXLogFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        XLogHelper.init(app);
        LogManager.getInstance().registerDefaultLoggers();

        LogManager.getInstance().log(LogLevel.INFO, "Player", "channel switched");

        File file = new File(app.getFilesDir(), "xLog/logs/xLog.txt");
        String text = "";
        // Polls up to 100 x 20 ms = 2 s, rereading the whole file each round. A missing file
        // counts as empty.
        for (int i = 0; i < 100 && !text.contains("channel switched"); i++) {
            Thread.sleep(20);
            text = file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        }
        // The line must appear as "tag: Player, msg: channel switched". The file's text serves as
        // the failure message.
        assertTrue(text, text.contains("tag: Player, msg: channel switched"));
    }
}
