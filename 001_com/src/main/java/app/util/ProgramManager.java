/*
 * Loads and caches each channel's programme list per day, keyed by pid and yyyyMMdd day.
 * loadPrograms answers from the cache or queues the callback under that key, and only the first
 * caller for a key starts a fetch on a background thread. The fetch result is cached and handed to
 * the callbacks still queued, on the main thread. The cache and pending maps are guarded by the
 * instance lock, and the lookup methods compare epoch seconds.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

import api.live.Channel;
import api.live.ProgramOuterClass;

import app.channel.ChannelManager;
import app.channel.ChannelUtil;
import app.config.AppConfig;

import net.ellazo.ApiConfig;
import net.ellazo.ApiEndpoint;
import net.ellazo.ByteFetcher;
import net.ellazo.ProtoCodec;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Programme lists per channel and day from the programme endpoint
 * ({@code ?pid=<pid>&date=<yyyyMMdd>}), cached once loaded. Times passed in are epoch
 * milliseconds, 0 meaning now; programme start and end are epoch seconds.
 */
public class ProgramManager {
    private static final ProgramManager instance = new ProgramManager();
    private final Map<String, ProgramOuterClass.Programs> cache = new HashMap<>();
    private final Map<String, List<ProgramCallback>> pending = new HashMap<>();
    /**
     * There is one worker thread, so fetches run one after another in submission order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface ProgramCallback {
        void onProgramsLoaded(ProgramOuterClass.Programs programs);
    }

    public static ProgramManager getInstance() {
        return instance;
    }

    private static long now() {
        return AppConfig.getInstance().getServerTime();
    }

    private static String day(long timeMs) {
        // A time of 0 or below means the current server time. The day is taken in the device's
        // default time zone.
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date(timeMs > 0 ? timeMs : now()));
    }

    public void loadPrograms(Channel.PinDao pin, long timeMs, ProgramCallback callback) {
        // A null pin loads under the empty pid.
        loadPrograms(pin == null ? "" : pin.getPid(), timeMs, callback);
    }

    /**
     * Answers from the cache at once; otherwise fetches the day in the background and answers on
     * the main thread, with an empty list when the fetch fails. A null callback only preloads.
     */
    public void loadPrograms(final String pid, long timeMs, ProgramCallback callback) {
        // For pid p1, the key is p1 followed by an underscore and the eight-digit day.
        final String key = pid + "_" + day(timeMs);
        final String date = day(timeMs);
        synchronized (this) {
            ProgramOuterClass.Programs cached = cache.get(key);
            // A cache hit calls back at once on the caller's thread, while the lock is still held.
            if (cached != null) {
                if (callback != null) {
                    callback.onProgramsLoaded(cached);
                }
                return;
            }
            List<ProgramCallback> waiting = pending.get(key);
            // A key already in pending means a fetch is under way, so this caller only joins the
            // queue.
            boolean running = waiting != null;
            if (waiting == null) {
                waiting = new ArrayList<>();
                pending.put(key, waiting);
            }
            // A null callback still creates the entry, so a preload starts the fetch.
            if (callback != null) {
                waiting.add(callback);
            }
            if (running) {
                return;
            }
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String url = ApiConfig.getInstance().resolveUrl(ApiEndpoint.API_PROGRAM) + "?pid=" + pid + "&date=" + date;
                ProgramOuterClass.Programs programs = ProtoCodec.parseResponse(ProgramOuterClass.Programs.class,
                        ByteFetcher.fetchBytes(url, 0, 0, ApiEndpoint.API_PROGRAM.getTag()));
                final List<ProgramCallback> callbacks;
                synchronized (ProgramManager.this) {
                    // A failed fetch is not cached, so the next request for that day fetches
                    // again.
                    if (programs != null) {
                        cache.put(key, programs);
                    }
                    // The entry is removed under the same lock as the cache write. A later caller
                    // therefore either finds the cached day or starts a fresh fetch, and never
                    // joins a finished one.
                    callbacks = pending.remove(key);
                }
                final ProgramOuterClass.Programs result = programs != null ? programs : ProgramOuterClass.Programs.getDefaultInstance();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callbacks != null) {
                            for (ProgramCallback cb : callbacks) {
                                cb.onProgramsLoaded(result);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Drops the waiting callbacks of the channel; the fetch still fills the cache.
     */
    public synchronized void cancelRequest(String pid) {
        for (Map.Entry<String, List<ProgramCallback>> entry : pending.entrySet()) {
            // The underscore keeps pid p1 from matching the keys of p10. Lists that a finished
            // fetch has already taken are out of reach and are still delivered.
            if (entry.getKey().startsWith(pid + "_")) {
                entry.getValue().clear();
            }
        }
    }

    /**
     * The programme on air at the time, or null.
     */
    public ProgramOuterClass.Program findProgram(ProgramOuterClass.Programs programs, long timeMs) {
        if (programs == null) {
            return null;
        }
        // Converts the time to seconds. A programme covers its start second up to, but not
        // including, its end.
        long seconds = (timeMs > 0 ? timeMs : now()) / 1000;
        for (ProgramOuterClass.Program program : programs.getProgramsList()) {
            if (program.getStart() <= seconds && seconds < program.getEnd()) {
                return program;
            }
        }
        return null;
    }

    /**
     * Looks in the cached day only.
     */
    public synchronized ProgramOuterClass.Program findProgram(Channel.PinDao pin, long timeMs) {
        // Never fetches: the result is null when the pin is null or its day is not cached.
        return pin == null ? null : findProgram(cache.get(pin.getPid() + "_" + day(timeMs)), timeMs);
    }

    public static boolean isLive(ProgramOuterClass.Program program) {
        long seconds = now() / 1000;
        // Unlike findProgram, this check still counts the end second itself as live.
        return program != null && program.getStart() <= seconds && seconds <= program.getEnd();
    }

    public static boolean isSameProgram(ProgramOuterClass.Program a, ProgramOuterClass.Program b) {
        // Identical references, including both null, match. Otherwise start, end and name must all
        // agree.
        return a == b || (a != null && b != null && a.getStart() == b.getStart() && a.getEnd() == b.getEnd()
                && a.getName().equals(b.getName()));
    }

    /**
     * Replay rights of a programme by its channel: 1 members only, -1 signed-in users only, 0 free.
     */
    public int getReplayStatus(ProgramOuterClass.Program program, String pid) {
        Channel.PinDao pin = ChannelManager.getInstance().findPinByPid(pid);
        // The members check comes first, so a channel that is both members-only and sign-in-only
        // gives 1.
        if (ChannelUtil.isVip(pin)) {
            return 1;
        }
        return ChannelUtil.needsLogin(pin) ? -1 : 0;
    }
}
