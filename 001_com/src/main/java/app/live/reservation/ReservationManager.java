/*
 * Keeps programme reservations in a private preferences file with one entry per channel pid,
 * buildId and programme start. Each entry's value is the channel and programme packed as a
 * ProgramChannel and Base64-encoded. init must run first: before it, every reservation method does
 * nothing or reports false. init also hands every stored entry to AppointmentReminder to schedule
 * again. Adding an entry schedules a reminder for it, and cancelling removes the entry.
 */
package app.live.reservation;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import api.live.ProgramOuterClass;

import app.appointment.AppointmentReminder;

/**
 * Programme reservations, one per channel entry (pid and buildId) and programme start, kept in
 * the app's preferences with the reserved programme.
 */
public class ReservationManager {
    private static final ReservationManager instance = new ReservationManager();
    private SharedPreferences prefs;
    private Context context;

    public static ReservationManager getInstance() {
        return instance;
    }

    public static void init(Context context) {
        instance.context = context.getApplicationContext();
        // The application context is kept rather than the caller's, so the singleton holds no
        // activity.
        instance.prefs = instance.context.getSharedPreferences("RESERVATION", Context.MODE_PRIVATE);
        AppointmentReminder.scheduleAll(instance.context, instance.prefs.getAll().values());
    }

    /**
     * Example: pid "p1", buildId "b2" and a programme starting at 3600 give "p1_b2_3600"; adding
     * the same programme again overwrites that entry rather than adding a second one.
     */
    private static String key(String pid, String buildId, ProgramOuterClass.Program program) {
        return pid + "_" + buildId + "_" + program.getStart();
    }

    public boolean isReserved(String pid, String buildId, ProgramOuterClass.Program program) {
        return prefs != null && program != null && prefs.contains(key(pid, buildId, program));
    }

    public void addReservation(String pid, String buildId, ProgramOuterClass.Program program) {
        if (prefs == null || program == null) {
            return;
        }
        ProgramOuterClass.ProgramChannel reserved = ProgramOuterClass.ProgramChannel.newBuilder()
                .setChannelID(pid).setChannelBId(buildId).setProgram(program).build();
        prefs.edit().putString(key(pid, buildId, program), Base64.encodeToString(reserved.toByteArray(), Base64.NO_WRAP)).apply();
        AppointmentReminder.schedule(context, reserved);
    }

    public void cancelReservation(String pid, String buildId, ProgramOuterClass.Program program) {
        if (prefs != null && program != null) {
            prefs.edit().remove(key(pid, buildId, program)).apply();
        }
    }

    /**
     * Returns true when the programme is reserved afterwards.
     */
    public boolean toggleReservation(String pid, String buildId, ProgramOuterClass.Program program) {
        if (isReserved(pid, buildId, program)) {
            cancelReservation(pid, buildId, program);
            return false;
        }
        addReservation(pid, buildId, program);
        // Re-reads rather than returning true, so it reports false when the add did nothing, as
        // when init has not run or program is null.
        return isReserved(pid, buildId, program);
    }
}
