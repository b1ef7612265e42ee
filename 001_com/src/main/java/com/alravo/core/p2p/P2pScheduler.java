/*
 * Abstract base for schedulers that fetch stream segments from peer data channels. It keeps the
 * connected peers by id, adds up HTTP and P2P traffic in KB, and posts the peer list and traffic
 * counts to the statistics listener on the main thread. Two repeating timers run on the main
 * handler: one prunes dead peers and sends STATS messages, the other drives the subclass's
 * updateSchedule. Peer events arrive through the DataChannelMsgListener callbacks, and an abort, a
 * disconnect or a removal makes the peer's segment be re-requested through requestSegment. The
 * subclass supplies segment preparation, scheduling and init, and init is called at the end of the
 * constructor.
 */
package com.alravo.core.p2p;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.alravo.core.logger.Logger;
import com.alravo.core.segment.SegmentBase;
import com.alravo.core.segment.SegmentManager;
import com.alravo.core.segment.SegmentState;
import com.alravo.core.tracking.PeerCounters;
import com.alravo.core.tracking.PeerTracker;
import com.alravo.core.tracking.StreamingType;
import core.internal.engine.util.TaskExecutor;
import com.alravo.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class P2pScheduler implements DataChannelMsgListener {
    /**
     * Static, so every scheduler instance shares this one main-looper handler for its timers and
     * listener notifications.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    public boolean active;
    public int level;
    public int bufferLevel;
    public volatile SegmentBase currentSegment;
    public volatile boolean pending;
    public volatile boolean stalled;
    public volatile long lastUpdateTime;
    public volatile SegmentManager segmentManager;
    public P2pStatisticsListener statsListener;
    public AtomicInteger p2pDownloadedKb;
    public AtomicInteger p2pUploadedKb;
    public AtomicInteger httpDownloadedKb;
    public AtomicInteger totalDownloadedKb;
    public final PeerCounters trafficStats;
    public final SynthesizerCache synthesizers;
    public final SynthesizerCache waitingSynthesizers;
    public boolean live;
    public long startTime;
    public int minPeers;
    /**
     * Read and reset by the update timer: the more requests in the last interval, the longer the
     * next delay.
     */
    public int recentRequests;
    public PeerChannels peers;
    /**
     * Set 1500 ms after the tracker's current time at construction.
     */
    public long prefetchDeadline;
    public P2pConfig config;
    public final PeerCoordinator speedEstimator;
    public final Object lock;
    public int pendingUploads;

    public P2pScheduler(P2pConfig config, P2pStatisticsListener statsListener, boolean isLive) {
        this.active = true;
        this.config = config;
        this.statsListener = statsListener;
        this.p2pDownloadedKb = new AtomicInteger(0);
        this.p2pUploadedKb = new AtomicInteger(0);
        this.httpDownloadedKb = new AtomicInteger(0);
        this.totalDownloadedKb = new AtomicInteger(0);
        this.trafficStats = new PeerCounters();
        this.synthesizers = new SynthesizerCache();
        this.waitingSynthesizers = new SynthesizerCache();
        this.live = isLive;
        this.startTime = System.currentTimeMillis();
        // Threshold for pruning: dead peers are closed only while more than minPeers + 1 peers are
        // connected, and a disconnected peer is closed only when at least minPeers remain.
        this.minPeers = 5;
        this.peers = new PeerChannels();
        this.lock = new Object();
        prefetchDeadline = PeerTracker.Companion.getCurrentTime() + 1500;
        speedEstimator = new PeerCoordinator();
        final int statsDelay = 40 * 1000; //40s
        // Every 40 s, hands the dead-peer check and the STATS broadcast to the executor so the
        // main thread does no peer I/O.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TaskExecutor.getInstance().execute(() -> {
                    e.k.a.i_2.f("start check conns");
                    long currentTS = System.currentTimeMillis();
                    int level = PeerTracker.level;
                    int totalConns = getPeerCount();
                    for (DataChannel peer : peers.getPeerList()) {
                        // With minPeers 5, pruning needs 7 or more peers. totalConns drops with
                        // each close, so a pass that starts at 8 peers stops pruning once it
                        // reaches 6.
                        if (totalConns > minPeers + 1) {
                            // A peer counts as dead after more than 150 whole seconds without data
                            // exchange, or 83 or more seconds without stats.
                            if ((currentTS - peer.dataExchangeTs) / 1000L > 150L ||
                                    (currentTS - peer.gotStatsTs) / 1000L >= 83) {
                                e.k.a.i_2.h("close dead peer " + peer.peerId + " currentTs " + currentTS
                                        + " dataExchangeTs " + peer.dataExchangeTs + " gotStatsTs " + peer.gotStatsTs);
                                peer.connected = false;
                                peer.close(false);
                                --totalConns;
                                continue;
                            }
                        }
                        if (peer.connected) {
                            Map<String, Object> map = new LinkedHashMap<>();
                            map.put("event", "STATS");
                            // The count already takes into account the peers closed earlier in
                            // this same pass.
                            map.put("total_conns", totalConns);
                            map.put("level", level);
                            peer.sendMsg(map);
                        }
                    }
                });
                // Re-posts itself so the check repeats until the handler's callbacks are removed.
                mainHandler.postDelayed(this, statsDelay);
            }
        }, statsDelay);
        final int stunBaseDelay = 20 * 1000; //20s
        final Runnable updateSchedule = new Runnable() {
            @Override
            public void run() {
                int delay;
                // With no requests in the interval the delay is 3000 ms. Otherwise it is 1000 ×
                // (0.67 + 0.33n), so n = 1 gives 1000 ms and n = 4 gives about 2000 ms.
                if (recentRequests == 0) {
                    delay = (int) (3 * 1000);
                } else {
                    delay = (int) (1000 * (0.67 + (recentRequests * 0.33)));
                }
                // Reset so that the next interval counts only new requests.
                recentRequests = 0;
                // updateSchedule runs on the executor, not on the main thread.
                TaskExecutor.getInstance().execute(() -> updateSchedule());
                mainHandler.postDelayed(this, delay);
            }
        };
        // Only non-live streams start the update timer, with the first run after 20 s.
        if (!isLive) {
            mainHandler.postDelayed(updateSchedule, stunBaseDelay);
        }
        long diskCacheLimit = this.config.getDiskCacheLimit();
        // Live streams get no disk cache.
        if (isLive) diskCacheLimit = 0;
        int memCacheLimit = this.config.getMemoryCacheCountLimit();
        if (Logger.isDebug()) {
            e.k.a.i_2.d("scheduler cacheDir: " + PeerTracker.Companion.getCacheDir());
        }
        segmentManager = new SegmentManager(memCacheLimit, diskCacheLimit, PeerTracker.Companion.getCacheDir());
        // Called after segmentManager is set, so subclass init can use it. Subclass field
        // initializers have not run yet at this point, because the superclass constructor runs
        // first.
        init();
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    public final void setBufferLevel(int bufferLevel) {
        this.bufferLevel = bufferLevel;
    }

    /**
     * Runs the player's buffered-duration query on the main thread and waits at most 100 ms for
     * it. A timeout or exception returns -1. On the main thread itself the posted task cannot run
     * before the wait ends, so call this from another thread.
     */
    public final long queryBufferedDuration() {
        FutureTask<Long> task = new FutureTask<>(() -> config.getPlayerInteractor().onBufferedDuration());
        mainHandler.post(task);
        long bufDur = -1;
        try {
            bufDur = task.get(100, TimeUnit.MILLISECONDS);
        } catch (Exception ex) {
            e.k.a.i_2.e(StringUtils.getStackTraceString(ex));
        }
        return bufDur;
    }

    /**
     * True as soon as one peer reports isAvailable. An empty map, or peers that are all busy or
     * disconnected, gives false.
     */
    public final boolean hasActiveDownloads() {
        if (!peers.peerMap.isEmpty()) {
            for (DataChannel peer : peers.peerMap.values()) {
                if (peer.isAvailable()) {
                    return true;
                }
                if (Logger.isDebug()) {
                    e.k.a.i_2.d(peer.peerId + " peer connect " + peer.connected + " downloading " + peer.downloading
                            + " sn " + peer.currentMsg.sn + " packets " + (peer.currentMsg.packets - peer.receivedPackets)
                            + " total " + peer.currentMsg.packets);
                }
            }
        }
        return false;
    }

    public final int getPeerCount() {
        return peers.peerMap.size();
    }

    /**
     * Keyed by peerId, so adding a peer whose id is already present replaces the earlier entry.
     */
    public void addPeer(DataChannel peer, JsonObject metadata) {
        peers.peerMap.put(peer.peerId, peer);
        peer.msgListener = this;
        notifyPeersChanged();
        e.k.a.i_2.f("add peer " + peer.peerId + ", now has " + getPeerCount() + " peers");
    }

    public void removePeer(DataChannel peer) {
        // requestSegment runs while the peer is still in the map, before it is removed.
        requestSegment(peer.peerId);
        peers.peerMap.remove(peer.peerId);
        notifyPeersChanged();
    }

    public void destroy() {
        e.k.a.i_2.f("destroy BtScheduler");
        for (Map.Entry<String, DataChannel> entry : peers.peerMap.entrySet()) {
            DataChannel peer = entry.getValue();
            peer.connected = false;
            // Cancels the peer's pending task on the ChunkUtils handler, and the next lines detach
            // both listeners so the peer no longer calls back into this scheduler.
            ChunkUtils.handler.removeCallbacks(peer.scheduledTask);
            peer.listener = null;
            peer.msgListener = null;
        }
        peers.peerMap.clear();
        notifyPeersChanged();
        segmentManager.clear();
        mainHandler.removeCallbacksAndMessages(null);
        // The notify helpers read this field into a local and check it for null, so posts that run
        // after destroy do nothing.
        statsListener = null;
    }

    public final void notifyPeersChanged() {
        // Copies the keys now, so the listener gets the peer set as it was at call time, not when
        // the post runs.
        ArrayList<String> list = new ArrayList<>(peers.peerMap.keySet());
        mainHandler.post(() -> notifyPeers(list));
    }

    private void notifyPeers(ArrayList<String> peers) {
        P2pStatisticsListener listener = statsListener;
        if (listener != null) {
            listener.onPeers(peers);
        }
    }

    private void notifyP2pDownloaded(final int downloaded, int total) {
        P2pStatisticsListener listener = statsListener;
        if (listener != null) {
            listener.onP2pDownloaded(downloaded, total);
        }
    }

    private void notifyP2pUploaded(final int uploaded, int total) {
        P2pStatisticsListener listener = statsListener;
        if (listener != null) {
            listener.onP2pUploaded(uploaded, total);
        }
    }

    private void notifyHttpDownloaded(final int downloaded) {
        P2pStatisticsListener listener = statsListener;
        if (listener != null) {
            listener.onHttpDownloaded(downloaded);
        }
    }

    public final void addHttpDownloadedBytes(int totalBytes) {
        if (totalBytes <= 0) return;
        // Integer division drops the remainder on each call: 1500 bytes counts as 1 KB and 1000
        // bytes counts as 0 KB, but a notification is still posted.
        int totalKb = totalBytes / 1024;
        trafficStats.httpDownloaded += totalKb;
        httpDownloadedKb.addAndGet(totalKb);
        mainHandler.post(() -> notifyHttpDownloaded(totalKb));
    }

    public final void addP2pDownloadedBytes(int totalBytes, int total) {
        if (totalBytes <= 0) return;
        int totalKb = totalBytes / 1024;
        p2pDownloadedKb.addAndGet(totalKb);
        trafficStats.p2pDownloaded += totalKb;
        mainHandler.post(() -> notifyP2pDownloaded(totalKb, total));
    }

    public final void addUploadedBytes(int totalBytes, int total) {
        if (totalBytes <= 0) return;
        int totalKb = totalBytes / 1024;
        trafficStats.p2pUploaded += totalKb;
        p2pUploadedKb.addAndGet(totalKb);
        mainHandler.post(() -> notifyP2pUploaded(totalKb, total));
    }

    @Override
    public void onDataChannelPieceAck(DataChannel peer, String segId, int size, int total) {
        if (size > 0) {
            addUploadedBytes(size, total);
            e.k.a.i_2.f("Uploaded seg " + segId + " size " + size + " to " + peer.peerId);
        }
    }

    @Override
    public void onDataChannelPieceAbort(DataChannel peer, long offset, String segId, int size, String reason) {
        e.k.a.i_2.h("peer " + peer.peerId + " download aborted, reason " + reason);
        requestSegment(peer.peerId);
    }

    @Override
    public void onDataChannelDisconnect(DataChannel peer) {
        requestSegment(peer.peerId);
        if (getPeerCount() >= minPeers) {
            e.k.a.i_2.h("close disconnected peer " + peer.peerId);
            peer.close(false);
        }
    }

    /**
     * Clears the pending and stalled flags, then returns false if no peer is available. With
     * neither HTTP nor forward it returns true about 80% of the time. With exactly one of them it
     * returns hasHttp, and with both it returns true.
     */
    public final boolean canDownloadFromPeers(boolean hasHttp, boolean forward) {
        pending = false;
        stalled = false;
        if (!hasActiveDownloads()) {
            return false;
        }
        if (!hasHttp && !forward) {
            return Math.random() > 0.20;
        } else if (!hasHttp || !forward) {
            return hasHttp;
        }
        return true;
    }

    /**
     * Tries to attach the given peer to the synthesizer synId as its forward or reverse channel,
     * then starts a partial load from that peer at the given offset and meta index.
     */
    public final void notifySynthesizer(DataChannel peer, String synId, String segId, long offset, int metaIndex, SegmentState segState) {
        Synthesizer syn = (Synthesizer) synthesizers.get(synId);
        if (syn == null) return;
        String synSegId = syn.getSegmentId();
        // A segment mismatch is checked only when both ids are non-null.
        if (segId != null && synSegId != null && !segId.equals(synSegId)) {
            e.k.a.i_2.h("notifySynthesizer segId " + segId + " not match " + synSegId);
            return;
        }
        if (syn.isBothConnected()) {
            return;
        }
        // The synthesizer is treated as fine without help if it is range loading, or if it is busy
        // and has an unset or passed deadline, under 500 ms left, or speed above 3× what is
        // required. For example, with 2000 ms left, 100 required and 350 measured, the peer is not
        // attached.
        boolean almostDeadlineOrSpeedOk = syn.rangeLoading;
        if (!almostDeadlineOrSpeedOk && !syn.isIdle()) {
            long ts;
            if (syn.deadline == 0) {
                ts = 0;
            } else {
                ts = syn.deadline - System.currentTimeMillis();
            }
            almostDeadlineOrSpeedOk = ts <= 0 || syn.totalSpeed() > 3 * syn.requiredSpeed(ts) || ts < 500;
        }
        // In prefetch-only mode that check is bypassed and the peer may still be attached.
        if (!config.getPrefetchOnly() && almostDeadlineOrSpeedOk) {
            e.k.a.i_2.f("almost deadline or speed ok, ignored");
            return;
        }
        // When idle: if a forward side exists and the peer holds the reverse part or the whole
        // segment, it becomes the reverse channel. Otherwise it becomes the forward channel only
        // if reverseOffset is below the packet count and the peer holds the forward part or the
        // whole segment.
        if (syn.isIdle()) {
            boolean hasForward = syn.hasForward();
            if (hasForward && (segState == SegmentState.PARTIAL_REVERSE || segState == SegmentState.COMPLETE)) {
                syn.attachReverseChannel(peer);
                peer.loadPartialSegment(segId, offset, metaIndex, true, true);
            } else {
                boolean notForwardComplete = syn.reverseOffset < syn.currentMsg.packets;
                if (notForwardComplete
                        && (segState == SegmentState.PARTIAL_FORWARD || segState == SegmentState.COMPLETE)) {
                    syn.attachForwardChannel(peer);
                    peer.loadPartialSegment(segId, offset, metaIndex, true, false);
                }
            }
        } else if (!syn.hasForwardChannel()
                && (segState == SegmentState.PARTIAL_FORWARD || segState == SegmentState.COMPLETE)) {
            syn.attachForwardChannel(peer);
            peer.loadPartialSegment(segId, offset, metaIndex, true, false);
        } else if (!syn.hasReverseChannel()
                && (segState == SegmentState.PARTIAL_REVERSE || segState == SegmentState.COMPLETE)) {
            syn.attachReverseChannel(peer);
            peer.loadPartialSegment(segId, offset, metaIndex, true, true);
        }
    }

    /**
     * Subclass hooks: updateSchedule is driven by the update timer, and requestSegment receives
     * the peer id whose work must be re-issued.
     */
    public abstract SegmentBase prepareSegment(SegmentBase segment);
    public abstract void updateSchedule();
    public abstract void requestSegment(String peer);
    public abstract void scheduleDownload(DataChannel peer);
    public abstract StreamingType getStreamingType();
    public abstract void init();
}
