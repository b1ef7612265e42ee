package timeshift.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import api.live.Channel;

import app.config.AppConfig;
import app.live.ui.ServerClock;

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
        ServerClock.getInstance().setServerTime(noon.getTimeInMillis());
        StubSettings.apply(context, StubBackend.start(0));
        CountDownLatch loaded = new CountDownLatch(1);
        PluginManager.init(context, "com.norrovex.base.player.LiveHost", (code, msg) -> loaded.countDown());
        assertTrue(loaded.await(10, TimeUnit.SECONDS));
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        player = new LivePlayController(activity, new FrameLayout(activity));
        player.playChannelInGroup(Channel.PinDao.newBuilder().setPid(pid).setPName(pid).build(), null);
        await(() -> player.videoView.videoPath != null && player.videoView.videoPath.contains(pid));
        TimeShiftDialog dialog = new TimeShiftDialog(player, 1);
        dialog.show(activity.getSupportFragmentManager(), TimeShiftDialog.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void pastProgrammePlaysFromItsStartAndSeekMovesTheShift() throws Exception {
        TimeShiftDialog dialog = open("cctv1");
        await(() -> dialog.selectedEntity != null);
        int live = dialog.binding.programsGrid.getSelectedPosition();
        dialog.binding.programsGrid.setSelectedPosition(live - 1);
        shadowOf(Looper.getMainLooper()).idle();
        View past = dialog.binding.programsGrid.getLayoutManager().findViewByPosition(live - 1);
        past.performClick();
        ContentEntity chosen = dialog.selectedEntity;
        assertTrue(chosen.getEndTime() * 1000 <= AppConfig.getInstance().getServerTime());
        assertEquals(chosen.getStartTime() * 1000, player.getTimeShiftPosition());

        dialog.binding.seekView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        dialog.binding.seekView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(chosen.getStartTime() * 1000 + 10_000, player.getTimeShiftPosition());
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
