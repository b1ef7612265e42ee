package timeshift.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import api.live.Channel;

import app.config.AppConfig;
import app.live.ui.ServerClock;
import app.util.ProgramManager;

import com.norrovex.base.entity.ContentEntity;
import com.quatetec.tvsdk.plugin.PluginManager;
import com.audiovisual.live.LiveApplication;

import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import live.player.controller.LivePlayController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import start.StartApp;

import stubs.backend.StubBackend;
import stubs.backend.StubSettings;

@RunWith(RobolectricTestRunner.class)
@Config(application = LiveApplication.class)
public class TimeShiftDialogTest {
    private FragmentActivity activity;
    private LivePlayController player;

    @After
    public void tearDown() {
        StubBackend.stop();
        ServerClock.getInstance().setServerTime(System.currentTimeMillis());
    }

    private TimeShiftDialog open(String pid) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 30);
        StubSettings.apply(context, StubBackend.start(0));
        CountDownLatch loaded = new CountDownLatch(1);
        PluginManager.init(context, "com.norrovex.base.player.LiveHost", (code, msg) -> loaded.countDown());
        assertTrue(loaded.await(10, TimeUnit.SECONDS));
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        player = new LivePlayController(activity, new FrameLayout(activity));
        player.playChannelInGroup(Channel.PinDao.newBuilder().setPid(pid).setPName(pid).build(), null);
        await(() -> player.videoView.videoPath != null && player.videoView.videoPath.contains(pid));
        // the home screen's bill has loaded the channel's day: the dialog has it at once
        CountDownLatch day = new CountDownLatch(1);
        ProgramManager.getInstance().loadPrograms(pid, 0, programs -> day.countDown());
        await(() -> day.getCount() == 0);
        ServerClock.getInstance().setServerTime(noon.getTimeInMillis());
        TimeShiftDialog dialog = new TimeShiftDialog(player, 1);
        dialog.show(activity.getSupportFragmentManager(), TimeShiftDialog.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void theSeekBarHasTheFocusAndUpLeftOkPlaysThePastProgrammeFromItsStart() throws Exception {
        TimeShiftDialog dialog = open("cctv1");
        await(() -> dialog.selectedEntity != null);
        int live = dialog.binding.seekView.progress;
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(live - 10, dialog.binding.seekView.progress);
        assertEquals(dialog.binding.seekView.toMillis(live - 10), player.getTimeShiftPosition(), 1000);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(live, dialog.binding.seekView.progress);

        key(KeyEvent.KEYCODE_DPAD_UP);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        ContentEntity chosen = dialog.selectedEntity;
        assertTrue(chosen.getEndTime() * 1000 <= AppConfig.getInstance().getServerTime());
        await(() -> String.valueOf(player.videoView.videoPath).contains("start=" + chosen.getStartTime()));
    }

    @Test
    public void pausedWhileLivePlaysAgainWhenTheDialogCloses() throws Exception {
        TimeShiftDialog dialog = open("cctv1");
        await(() -> dialog.selectedEntity != null);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertNull(player.videoView.videoPath);
        dialog.close();
        await(() -> String.valueOf(player.videoView.videoPath).contains("cctv1"));
    }

    private void key(int code) {
        StartApp.press(activity, code);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void channelWithoutReplayRefuses() throws Exception {
        TimeShiftDialog dialog = open("loop_movie");
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("当前频道节目暂不支持回看", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isAdded());
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }
}
