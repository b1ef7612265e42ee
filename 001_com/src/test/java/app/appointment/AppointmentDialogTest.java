/*
 * Drives a reservation end to end. Two reservations for the same start are added and one is
 * cancelled, and the main looper is advanced to the start to catch the show broadcast. The channel
 * carried by that broadcast is shown in AppointmentDialog, whose confirm button sends a play
 * broadcast for it.
 */
package app.appointment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import api.live.ProgramOuterClass;

import app.config.AppConfig;
import app.live.reservation.ReservationManager;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppointmentDialogTest {

    @Test
    public void reservationRemindsAtStartAndConfirmPlaysIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ReservationManager.init(app);
        // Server time is in ms while programme times are in seconds, so both programmes start 60 s
        // from now.
        long start = AppConfig.getInstance().getServerTime() / 1000 + 60;
        ProgramOuterClass.Program news = ProgramOuterClass.Program.newBuilder().setName("新闻").setStart(start).setEnd(start + 1800).build();
        ProgramOuterClass.Program film = news.toBuilder().setName("电影").build();
        ReservationManager.getInstance().addReservation("cctv1", "b1", news);
        ReservationManager.getInstance().addReservation("cctv6", "b6", film);
        ReservationManager.getInstance().cancelReservation("cctv6", "b6", film);

        // The test reads this same list again after each idle, so it expects later broadcasts to
        // show up in it.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Nothing is due 58 s in. After 2 more seconds, at the start time, exactly one broadcast
        // has been sent, so the cancelled film reservation does not fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(58));
        assertEquals(0, sent.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, sent.size());
        assertEquals("ACTION_Appointment_SHOW", sent.get(0).getAction());

        ProgramOuterClass.ProgramChannel reserved = ProgramOuterClass.ProgramChannel.parseFrom(sent.get(0).getByteArrayExtra("program"));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppointmentDialog dialog = new AppointmentDialog(reserved);
        dialog.show(activity.getSupportFragmentManager(), AppointmentDialog.TAG);
        // Idling runs the pending fragment transaction so the dialog's views and message exist.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("您预约的新闻即将开始，是否前往观看？", dialog.binding.messageText.getText().toString());

        dialog.binding.confirmButton.performClick();
        Intent play = sent.get(sent.size() - 1);
        assertEquals("ACTION_Appointment_PLAY", play.getAction());
        assertEquals("cctv1", ProgramOuterClass.ProgramChannel.parseFrom(play.getByteArrayExtra("program")).getChannelID());
    }
}
