package app.appointment;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import api.live.ProgramOuterClass;

import app.config.AppConfig;
import app.live.reservation.ReservationManager;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Reminds of a reserved programme at its start (server time): broadcasts ACTION_Appointment_SHOW
 * with the programme, which the home screen answers with AppointmentDialog. A reservation
 * cancelled before then is not shown.
 */
public final class AppointmentReminder {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Set<String> scheduled = new HashSet<>();

    public static void schedule(final Context context, final ProgramOuterClass.ProgramChannel reserved) {
        final ProgramOuterClass.Program program = reserved.getProgram();
        final String key = reserved.getChannelID() + "_" + reserved.getChannelBId() + "_" + program.getStart();
        long delay = program.getStart() * 1000L - AppConfig.getInstance().getServerTime();
        if (context == null || delay < 0 || !scheduled.add(key)) {
            return;
        }
        handler.postDelayed(() -> {
            scheduled.remove(key);
            if (ReservationManager.getInstance().isReserved(reserved.getChannelID(), reserved.getChannelBId(), program)) {
                Intent intent = new Intent("ACTION_Appointment_SHOW");
                intent.putExtra("program", reserved.toByteArray());
                context.sendBroadcast(intent);
            }
        }, delay);
    }

    /**
     * Schedules the stored reservations (Base64 ProgramChannel values) again after a start.
     */
    public static void scheduleAll(Context context, Collection<?> stored) {
        for (Object value : stored) {
            try {
                schedule(context, ProgramOuterClass.ProgramChannel.parseFrom(Base64.decode(String.valueOf(value), Base64.NO_WRAP)));
            } catch (Exception ignored) {
            }
        }
    }
}
