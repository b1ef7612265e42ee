/*
 * Schedules HLS segment loading for a peer-to-peer swarm. prepareSegment serves each player
 * request from the segment cache, from peers through a Synthesizer, or over HTTP, picking the path
 * by how much playback is buffered, and then blocks on the segment's DownloadHandle until a result
 * is put in the registry. Peer events (have, request, lost, piece, metadata) update each channel's
 * completed map, the shared pendingRecords and the synthesizers keyed by sn and level, while
 * updateSchedule prefetches upcoming segments from peers. Loaded segments go into the segment
 * manager, completedSegments and snToSegId, and are announced to connected peers. A live load with
 * no peer source can park on liveLatch until a have message, a synthesizer outcome or destroy
 * counts it down.
 */
package com.alravo.core.hls;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.alravo.core.p2p.DataChannel;
import com.alravo.core.p2p.P2pConfig;
import com.alravo.core.p2p.P2pStatisticsListener;
import com.alravo.core.p2p.SynthesizerListener;
import com.alravo.core.p2p.LoadStats;
import com.alravo.core.p2p.P2pScheduler;
import com.alravo.core.p2p.PieceMessage;
import com.alravo.core.p2p.Synthesizer;
import com.alravo.core.p2p.SynthesizerExtra;
import com.alravo.core.p2p.TargetPeers;
import com.alravo.core.p2p.ChunkUtils;
import com.alravo.core.segment.HlsSegment;
import com.alravo.core.segment.SegmentBase;
import com.alravo.core.segment.SegmentManager;
import com.alravo.core.segment.SegmentState;
import com.alravo.core.segment.SegmentKeys;
import com.alravo.core.segment.SegmentBuilder;
import com.alravo.core.segment.HttpSegmentLoaderKt;
import com.alravo.core.logger.Logger;
import com.alravo.core.tracking.PeerTracker;
import com.alravo.core.tracking.StreamingType;
import com.alravo.core.utils.BufferedPredictor;
import core.internal.engine.util.TaskExecutor;
import com.alravo.core.utils.StringUtils;
import com.alravo.core.utils.GsonKt;
import com.alravo.core.download.DownloadHandle;
import com.alravo.core.abs.PlaylistEntry;

import e.k.a.i_2;

import h.n.d.k;
import h.s.x;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * HLS P2P scheduler: loads segments from the segment cache, from peers through
 * {@link Synthesizer}s, or over HTTP, and tells peers which segments it has.
 */
public final class HlsScheduler extends P2pScheduler implements SynthesizerListener {
    /**
     * Latest playlist per URL, written by broadcastPlaylist after it has sent the playlist to
     * peers; each entry keeps the seq and the raw data.
     */
    public final Map<String, PlaylistEntry> playlists = new HashMap<>();
    // add sn after complete segment loaded
    public CompletedSegments completedSegments;

    /**
     * Per-level records of segments that peers have announced but this peer has not completed yet.
     */
    public PendingRecords pendingRecords = new PendingRecords();
    /**
     * VOD-only window taken from PeerTracker at construction. updateSchedule prefetches only sns
     * up to startSN, and once the player's sn reaches startSN it jumps the next request to endSN.
     */
    public long startSN;
    public long endSN;
    /**
     * Sn of the last segment evicted from disk, -1 until the first eviction. updateSchedule skips
     * VOD prefetching while the player's sn is within 30 of it.
     */
    public long lastRemovedSN;
    // sn to segId, added after a segment is loaded
    public final Map<Long, String> snToSegId;
    /**
     * Non-null only while loadWithNoPrefetch is hanging on a live segment; onDataChannelHave,
     * notifyLiveLatch and destroy count it down, and the hanging load resets it to null in its
     * finally block.
     */
    public CountDownLatch liveLatch;
    /**
     * Sn the hanging live load waits for. Callbacks reset it to 0 when they wake the latch, and
     * after the wait loadWithNoPrefetch treats 0 as a signal to retry against peers rather than
     * fall back to HTTP.
     */
    public volatile long requestingSN;

    /**
     * Live streams keep a buffer level of 2 and VOD a level of 150. Both set level 1, and VOD also
     * reads its startSN/endSN window from PeerTracker.
     */
    public HlsScheduler(P2pConfig config, P2pStatisticsListener listener, boolean live) {
        super(config, listener, live);
        this.completedSegments = new CompletedSegments(live, null, 2, null);
        this.startSN = -1;
        this.lastRemovedSN = -1;
        // A concurrent map, because it is written from LoaderCallback2 responses and peer events
        // as well as from the scheduler's own load path.
        this.snToSegId = new ConcurrentHashMap<Long, String>();
        if (live) {
            setBufferLevel(2);
            setLevel(1);
        } else {
            setBufferLevel(150);
            setLevel(1);
            startSN = PeerTracker.Companion.getStartSN();
            endSN = PeerTracker.Companion.getEndSN();
        }
    }

    @Override
    public StreamingType getStreamingType() {
        return StreamingType.HLS;
    }

    @Override
    public void init() {
        // Keeps the peer bookkeeping in step with cache evictions and additions. The observer must
        // be installed before segments start flowing, or evictions would leave stale completed
        // records that peers keep asking for.
        segmentManager.observer =
                new SegmentManager.Observer() {
                    @Override
                    public void onDiskSegmentRemoved(long sn, String segId, int level) {
                        // The sn is recorded even when nothing else is done, so updateSchedule's
                        // VOD throttle sees every disk eviction.
                        lastRemovedSN = sn;
                        //rm complete segment && not live
                        if (!live && CompletedSegments.hasSegment(completedSegments, sn, level, null, 4, null)) {
                            completedSegments.forLevel(level).remove(Long.valueOf(sn));
                            pendingRecords.forLevel(level).remove(Long.valueOf(sn));
                            snToSegId.remove(Long.valueOf(sn));
                            for (DataChannel dc : peers.all()) {
                                if (dc.connected) {
                                    dc.sendRemove(sn, segId, level);
                                }
                            }
                        }
                    }

                    @Override
                    public void onMemorySegmentRemoved(long sn, String segId, int level) {
                        // For live streams a memory eviction only clears the local records; no
                        // message goes to peers.
                        if (live) {
                            completedSegments.forLevel(level).remove(Long.valueOf(sn));
                            pendingRecords.forLevel(level).remove(Long.valueOf(sn));
                            snToSegId.remove(Long.valueOf(sn));
                        }
                    }

                    @Override
                    public void onSegmentAdded(String segId, SegmentBase segment) {
                        if (Logger.isDebug()) {
                            i_2.d("cacheManager onSegmentAdded " + segment.getSN());
                        }
                        // Once the segment is in the cache, onDataChannelRequest serves it from
                        // there first, so the streaming builder kept for it is no longer needed.
                        waitingSynthesizers.remove(SegmentKeys.idOf(segment.getSN(), segment.getLevel()));
                    }
                };
    }

    /**
     * Only live streams share playlists. Each channel gets the playlist only if its recorded seq
     * for this url is absent or lower; for example, a channel at seq 10 is skipped for seq 10 and
     * sent seq 11.
     */
    public final void broadcastPlaylist(String url, String data, long seq) {
        if (!live) {
            return;
        }
        if (!PeerTracker.streamingOnly) {
            i_2.f("broadcast playlist seq " + seq);
            for (DataChannel channel : peers.all()) {
                PlaylistEntry oldPlaylist = channel.playlists.get(url);
                if (oldPlaylist == null || oldPlaylist.seq < seq) {
                    Map<String, Object> map = new LinkedHashMap<String, Object>();
                    map.put("event", "PLAYLIST");
                    map.put("url", url);
                    map.put("data", data);
                    map.put("seq", seq);
                    // The channel's record is updated before the send, so a repeated broadcast of
                    // the same seq is not sent twice.
                    channel.playlists.put(url, new PlaylistEntry(seq, data));
                    channel.sendMessage(map);
                }
            }
        }
        // Stored even in streamingOnly mode, when no peer messages are sent.
        playlists.put(url, new PlaylistEntry(seq, data));
    }

    /**
     * Load the segment from CDN
     */
    public final void loadHttpSegment(SegmentBase segment) {
        // Clears the waiting-on-peers flag that startSynthesizer sets; loadWithNoPrefetch passes
        // it to shouldHangup.
        pending = false;
        final String segId = segment.getSegId();
        final long sn = segment.getSN();
        final int level = segment.getLevel();
        Map<String, String> headers = segment.getHeaders();
        // Segments without headers get an empty map, so the loader always receives a non-null
        // header map.
        if (headers == null) {
            headers = new LinkedHashMap<String, String>();
        }
        Map<String, String> _headers = headers;
        Synthesizer syn = (Synthesizer) synthesizers.get(SegmentKeys.idOf(sn, level));
        boolean shouldDestroySyn = false;
        if (syn != null) {
            // A synthesizer with no stream listeners is serving no peer, so it is dropped because
            // HTTP will supply the segment. One with listeners is kept so the peers it feeds still
            // get their pieces.
            shouldDestroySyn = syn.listenerCount() == 0;
        }
        if (shouldDestroySyn) {
            i_2.h("http loading " + segId + ", destroy syn");
            synthesizers.remove(SegmentKeys.idOf(sn, level));
        }
        // The response, stream or failure arrives in LoaderCallback2, which stores the segment,
        // announces it and registers it with its download.
        HttpSegmentLoaderKt.loadSegment(segment,
                _headers,
                new LoaderCallback2(segment, this, sn, level, segId),
                config.getOkHttpClient(),
                active, null, 32, null);
    }

    /**
     * Used when a synthesizer already exists for this sn and level, usually one started by
     * updateSchedule. The method either lets it keep running, adds a peer for the channel
     * direction it lacks, or gives up on peers through loadWithLowBuffer.
     */
    public final void loadWithPrefetch(long downloadStart, int level, String segId, SegmentBase segment, long remainLoadTime, String synId) {
        i_2.f("loadWithPrefetch " + level + "-" + downloadStart + " remainLoadTime " + remainLoadTime);
        Synthesizer syn = (Synthesizer) synthesizers.get(synId);
        // The synthesizer can be removed by another callback between the caller's check and this
        // lookup, so the no-prefetch path is used instead.
        if (syn == null) {
            loadWithNoPrefetch(downloadStart, level, segId, segment, remainLoadTime, synId);
            return;
        }
        TargetPeers targetPeers = new TargetPeers(null, null);
        String synSegId = syn.segmentId();
        // A synthesizer started by updateSchedule carries no segment id and so passes this check.
        // In the branch logged as a mismatch the synthesizer is discarded and loading starts over.
        if (synSegId != null && !k.a(synSegId, segId)) {
            i_2.h("syn segId " + synSegId + " not match " + segId);
            synthesizers.remove(synId);
            loadWithNoPrefetch(downloadStart, level, segId, segment, remainLoadTime, synId);
            return;
        }
        // While the synthesizer can still finish within the remaining time, targetPeers stays
        // empty, and startSynthesizer then only attaches the new extra and reschedules the
        // timeout.
        if (syn.shouldWait(remainLoadTime)) {
            i_2.f("prefetch " + downloadStart + " wait for remain");
        } else {
            i_2.h("syn prefetch timeout at " + downloadStart);
            // With both the forward and the reverse channel attached there is no slot left for
            // another peer.
            if (syn.isBothConnected()) {
                i_2.h("syn is full");
                loadWithLowBuffer(downloadStart, level, segId, segment, remainLoadTime, synId);
                return;
            }
            boolean hasPeer;
            ArrayList<DataChannel> peers = this.peers.snapshot();
            // Peers are split by what they announced for this segment: complete, forward-partial
            // and reverse-partial.
            List<DataChannel> fullPeers = PeerSelector.filterByState(peers, SegmentState.COMPLETE, downloadStart, level, segId);
            List<DataChannel> p1Peers = PeerSelector.filterByState(peers, SegmentState.PARTIAL_FORWARD, downloadStart, level, segId);
            List<DataChannel> p2Peers = PeerSelector.filterByState(peers, SegmentState.PARTIAL_REVERSE, downloadStart, level, segId);
            List<DataChannel> candidates = new ArrayList<>(fullPeers);
            DataChannel next = null;
            // Fills the missing direction: with a reverse channel attached, a forward peer is
            // taken from the complete and forward-partial peers.
            if (syn.hasReverseChannel()) {
                // syn has p2 channel, use full, p1 as candidates
                candidates.addAll(p1Peers);
                if (!candidates.isEmpty()) {
                    next = (DataChannel) h.k.s.u(candidates);
                    targetPeers.forwardPeer = next;
                    hasPeer = true;
                } else hasPeer = false;
            } else if (!syn.hasForwardChannel()) {
                // syn has not attached any p2p channels
                if (!candidates.isEmpty()) {
                    // With no channel attached, a complete peer goes to the reverse slot when the
                    // synthesizer already has forward data and to the forward slot otherwise; with
                    // no complete peer, ChunkUtils chooses from all three lists.
                    if (syn.hasForward()) {
                        next = (DataChannel) h.k.s.u(candidates);
                        targetPeers.reversePeer = next;
                    } else {
                        next = (DataChannel) h.k.s.u(candidates);
                        targetPeers.forwardPeer = next;
                    }
                    hasPeer = true;
                } else {
                    targetPeers = ChunkUtils.selectPeers(fullPeers, p1Peers, p2Peers);
                    hasPeer = !targetPeers.isEmpty();
                }
            } else {
                // syn has p1 channel, use p2, full as candidates
                candidates.addAll(p2Peers);
                if (!candidates.isEmpty()) {
                    next = (DataChannel) h.k.s.u(candidates);
                    targetPeers.reversePeer = next;
                    hasPeer = true;
                } else hasPeer = false;
            }
            if (!hasPeer) {
                // Without a new peer the segment goes to loadWithLowBuffer when prefetch is off,
                // the remaining time is at or below prefetchDeadline, or the synthesizer is idle.
                // Otherwise it keeps waiting on its current channels.
                if (!PeerTracker.prefetchEnabled || remainLoadTime <= prefetchDeadline || syn.isIdle()) {
                    loadWithLowBuffer(downloadStart, level, segId, segment, remainLoadTime, synId);
                    return;
                }
            }
        }
        startSynthesizer(downloadStart, level, segId, segment, targetPeers, remainLoadTime, synId);
    }

    @Override
    public void onDataChannelHave(DataChannel dcBase, long sn, String segId,
                                  int level, boolean reverse, boolean hasEnd) {
        HlsChannel dc = (HlsChannel) dcBase;
        String peerId = dcBase.peerId;
        if (Logger.isDebug()) {
            i_2.d("dc " + peerId + " have " + sn + " level " + level + " complete " + hasEnd);
        }
        // Reverse takes precedence over hasEnd; for example reverse=false with hasEnd=true gives
        // COMPLETE, and reverse=true gives PARTIAL_REVERSE whatever hasEnd says.
        SegmentState state = reverse ? SegmentState.PARTIAL_REVERSE : hasEnd ? SegmentState.COMPLETE : SegmentState.PARTIAL_FORWARD;
        // Synchronized on the channel because notifyAllPeers and updateSchedule read the same
        // completed map from other callbacks.
        synchronized (dc) {
            CompletedSegments completed = dc.completed;
            if (completed != null) {
                completed.put(sn, level, segId, state);
            }
        }
        // A sn is reserved only while this peer lacks it, so pendingRecords lists only segments
        // worth fetching from peers.
        if (!CompletedSegments.hasSegment(completedSegments, sn, level, null, 4, null)) {
            pendingRecords.reserve(sn, level);
        }
        // Only a channel this peer requests from is attached to the synthesizer; in live mode a
        // new schedule pass runs right away to use the announcement.
        if (dcBase.isRequester()) {
            attachPeer(dcBase, SegmentKeys.idOf(sn, level), segId, sn, level, state);
            if (live) {
                updateSchedule();
            }
        }
        // for live steam: when receive have and waitingSN is ready, notify liveLatch
        if (live && sn == requestingSN && dcBase.isRequester()) {
            i_2.f("receive requestingSN " + sn + " from " + peerId);
            // Clearing requestingSN before the countdown tells the woken loadWithNoPrefetch to
            // retry with peers instead of going to HTTP.
            requestingSN = 0;
            CountDownLatch latch = liveLatch;
            if (latch != null) latch.countDown();
        }
    }

    @Override
    public void onDataChannelRequest(DataChannel dc, String segId0, long sn, int level, boolean urgent, boolean reverse) {
        // Marks that peers are pulling from this node; loadWithNoPrefetch passes this flag to
        // shouldHangup.
        stalled = true;
        if (Logger.isDebug()) {
            i_2.d("onDataChannelRequest " + sn + " from " + dc.peerId);
        }
        // Requests from updateSchedule carry no segId, so the id is looked up from snToSegId,
        // which is filled once a segment has loaded.
        final String segId = segId0 == null ? snToSegId.get(sn) : segId0;
        SegmentBase ts = segId == null ? null : segmentManager.get(segId);
        String idSeq = SegmentKeys.idOf(sn, level);
        SegmentBuilder builder = (SegmentBuilder) waitingSynthesizers.get(idSeq);
        Synthesizer syn = (Synthesizer) synthesizers.get(idSeq);
        boolean canForward = false;
        if (syn != null) {
            // A running synthesizer can relay only after it knows the piece count (total > 0);
            // otherwise the requester could not be told the segment's size.
            canForward = syn.isStarted() && syn.currentMsg.total > 0;
        }
        // Expired live segments are treated as absent, so the request falls through to the builder
        // or synthesizer branches.
        if (live && (ts != null && ts.isExpired())) {
            i_2.e("onDataChannelRequest seg " + segId + " is expired for " +
                    (System.currentTimeMillis() - ts.getTimestamp()));
            ts = null;
        }
        // Serving order: a cached segment of the same level, then a streaming HTTP builder
        // (forward requests only), then a started synthesizer, and otherwise a sendSegment reply
        // after the local records for this sn are dropped.
        if (ts != null && ts.getLevel() == level) {
            i_2.f("found seg " + level + "-" + sn + " from bufMgr");
            byte[] buf = ts.getBuffer();
            if (buf != null) {
                dc.sendBuffer(buf, ts.getSegId(), ts.getSN(), ts.getLevel(), reverse);
            }
        } else if (!reverse && builder != null) {
            Object lock = builder;
            // The head piece is sent and the listener registered under the builder's lock, so the
            // listener is added in the same locked step as the head send and not between other
            // lock holders' updates.
            synchronized (lock) {
                i_2.f("peer request " + sn + " wait from builder, sent " + builder.pieces.size());
                dc.sendPiece(builder.head);
                PieceMessage p = builder.head;
                builder.addStreamListener(false, new PieceListener(dc, p));
            }
        } else if (canForward && syn != null) {
            PieceMessage m = syn.currentMsg;
            // The requester gets a copy of the synthesizer's current message marked with the
            // requested direction, and its listener then relays the pieces still arriving from
            // upstream.
            dc.sendPiece(PieceMessage.copy(m, 0L, null, 0, 0, 0, reverse, 31, null));
            syn.addStreamListener(reverse, new PieceListener(dc, m));
            i_2.f("syn had " + syn.getLoadedCount() + "/" + m.total +
                    " packets, wait for remain from upstream " + syn.describePeers());
        } else {
            // The records are removed before replying, so this peer stops announcing a segment it
            // could not serve.
            completedSegments.forLevel(level).remove(Long.valueOf(sn));
            snToSegId.remove(Long.valueOf(sn));
            dc.sendSegment(segId, sn, level);
        }
    }

    @Override
    public void onDataChannelLost(DataChannel dcBase, long sn, String segId, int level) {
        String peerId = dcBase.peerId;
        if (Logger.isDebug()) {
            i_2.d("dc " + peerId + " lost " + sn);
        }
        HlsChannel dc = (HlsChannel) dcBase;
        // Only a segment the channel had recorded is forgotten, and its reservation is released so
        // pendingRecords stops pointing at this peer.
        if (HlsChannel.hasSegment(dc, sn, level, null, 4, null)) {
            CompletedSegments completed = dc.completed;
            if (completed != null) completed.forLevel(level).remove(Long.valueOf(sn));
            pendingRecords.release(sn, level);
        }
    }

    @Override
    public void onDataChannelDownloadError(DataChannel dcBase, String segId, long sn, int level) {
        String peerId = dcBase.peerId;
        i_2.h("datachannel download error " + sn + " from " + peerId);
    }

    @Override
    public void onDataChannelPiece(DataChannel dcBase, final PieceMessage msg) {
        if (Logger.isDebug()) {
            i_2.d("receive piece " + msg.sn + " from " + dcBase.peerId + " size " + msg.size);
        }
        final DataChannel dc = dcBase;
        String synId = SegmentKeys.idOf(msg.sn, msg.level);
        // Pieces for a segment with no synthesizer are not stored, but they are still announced
        // below.
        if (synthesizers.contains(synId)) {
            Synthesizer syn = (Synthesizer) synthesizers.get(synId);
            if (syn != null) {
                syn.receivePiece(dc, msg);
            }
        }
        // Every piece re-announces the segment as partial in the piece's direction; notifyAllPeers
        // drops repeats through completedSegments.tryAdd and each channel's notifiedSegments.
        notifyAllPeers(msg.sn, msg.segId, msg.level,
                msg.reverse ? SegmentState.PARTIAL_REVERSE : SegmentState.PARTIAL_FORWARD);
    }

    @Override
    public void onDataChannelPieceCancel(DataChannel dc, String segId, long sn, int level) {
        // The peer's listeners are removed from the builder and from both synthesizer listener
        // lists, so no further pieces are relayed to it. Exceptions are only logged, so one bad
        // cancel does not break the caller.
        try {
            String idSeq = SegmentKeys.idOf(sn, level);
            SegmentBuilder builder = (SegmentBuilder) waitingSynthesizers.get(idSeq);
            if (builder != null) {
                builder.removeStreamListener(dc.peerId);
            }
            Synthesizer syn = (Synthesizer) synthesizers.get(idSeq);
            if (syn != null) {
                String peerId = dc.peerId;
                Synthesizer.removeListenerByPeer(peerId, syn, syn.forwardListeners);
                Synthesizer.removeListenerByPeer(peerId, syn, syn.reverseListeners);
            }
        } catch (Exception e) {
            i_2.e(StringUtils.stackTraceOf(e));
        }
    }

    @Override
    public void onDataChannelPieceNotFound(DataChannel dc, String segId, long sn, int level) {
        i_2.f("piece %d not found", sn);
        String idSeq = SegmentKeys.idOf(sn, level);
        HlsChannel hlsDc = (HlsChannel) dc;
        CompletedSegments completed = hlsDc.completed;
        // The channel's record and the reservation are both dropped, the channel is flagged as
        // rejected, and it is removed from any synthesizer using it, so the load can fall back to
        // other peers or HTTP.
        if (completed != null) completed.forLevel(level).remove(Long.valueOf(sn));
        pendingRecords.release(sn, level);
        dc.markRejected(true);
        if (synthesizers.contains(idSeq)) {
            Synthesizer syn = (Synthesizer) synthesizers.get(idSeq);
            if (syn != null) {
                syn.dropPeer(dc);
            }
        }
    }

    /**
     * Wakes a hanging live load when the requested segment can be requested again
     */
    public final void notifyLiveLatch() {
        // The waiting load is woken only if requestingSN can be requested again at the live level.
        // Clearing it first makes loadWithNoPrefetch retry with peers after it wakes.
        if (liveLatch != null && pendingRecords.canRequest(requestingSN, PeerTracker.liveLevel)) {
            i_2.f("notify " + requestingSN + " to liveLatch");
            requestingSN = 0;
            CountDownLatch latch = liveLatch;
            if (latch != null) {
                latch.countDown();
            }
        }
        // When no player load is in progress, the freed capacity goes to prefetching.
        if (currentSegment == null) {
            updateSchedule();
        }
    }

    @Override
    public void onSynthesizerOutput(SegmentBase segment, LoadStats info) {
        // LoadStats splits the segment's bytes into HTTP and P2P parts; pendingUploads counts up
        // for each output that needed HTTP and down toward zero otherwise. For example, 2 becomes
        // 1 after a P2P-only output.
        int total = info.total;
        int http = info.http;
        int p2p = info.p2p;
        if (http > 0) {
            pendingUploads += 1;
        } else if (pendingUploads > 0) {
            pendingUploads -= 1;
        }
        long sn = segment.getSN();
        int level = segment.getLevel();
        final String segId = segment.getSegId();
        i_2.f("onSynthesizerOutput sn " + sn + " http " + http + " p2p " + p2p);
        byte[] buffer = segment.getBuffer();
        k.b(buffer);
        segment.setContentType(HlsSegment.m3u8Mime);
        // hand the segment to its download by segId
        DownloadHandle.registry.put(segId, segment);
        // P2P bytes are counted only for a segment not yet completed, while HTTP bytes are always
        // counted.
        if (!CompletedSegments.hasSegment(completedSegments, sn, level, null, 4, null)) {
            addP2pDownloadedBytes(p2p, total);
        }
        addHttpDownloadedBytes(http);
        // Only the first output for a segment id is stored, mapped, announced as COMPLETE and
        // marked complete. The put uses the same lock that LoaderCallback2 holds for its cache
        // writes.
        if (!segmentManager.contains(segId)) {
            snToSegId.put(sn, segId);
            synchronized (lock) {
                if (Logger.isDebug()) i_2.d("segment manager add seg " + segId);
                segmentManager.put(segId, segment);
            }
            notifyAllPeers(sn, segId, level, SegmentState.COMPLETE);
            markSegmentComplete(sn, level, segId);
        }
        // The synthesizer is removed once it has delivered, so later requests for this sn use the
        // cache.
        synthesizers.remove(SegmentKeys.idOf(sn, level));
        if (live) {
            notifyLiveLatch();
        }
    }

    @Override
    public void onSynthesizerAbort(PieceMessage pieceMsg) {
        i_2.h("syn abort with partial buffer");
        // lastUpdateTime holds the sn of the player's latest request, so a synthesizer is removed
        // only when its sn is at or behind playback; aborted prefetches ahead of it stay
        // registered.
        if (pieceMsg.sn <= lastUpdateTime) {
            synthesizers.remove(SegmentKeys.idOf(pieceMsg.sn, pieceMsg.level));
        }
        if (live) {
            notifyLiveLatch();
        }
    }

    @Override
    public void onSynthesizerError(PieceMessage pieceMsg, SegmentBase segment) {
        // The failed synthesizer is always removed. Only the segment the player is waiting for is
        // retried over HTTP, and failed prefetches are dropped.
        synthesizers.remove(SegmentKeys.idOf(pieceMsg.sn, pieceMsg.level));
        if (segment != null) {
            i_2.h("onSynthesizerError sn " + segment.getSN());
            SegmentBase current = currentSegment;
            if (k.a(current == null ? null : current.getSegId(), segment.getSegId())) {
                loadHttpSegment(segment);
            }
        }
        if (live) {
            notifyLiveLatch();
        }
    }

    // low buffer: finish the synthesizer if it has partial data, else load over http
    public final void loadWithLowBuffer(long downloadStart, int level, String segId, SegmentBase segment, long remainLoadTime, String synId) {
        i_2.f("loadWithLowBuffer " + level + "-" + downloadStart + " remainLoadTime " +
                remainLoadTime + " prefetchOnly " + config.getPrefetchOnly());
        Synthesizer syn = (Synthesizer) synthesizers.get(synId);
        if (PeerTracker.prefetchEnabled && k.a(syn == null ? null : syn.segmentId(), segId) &&
                syn.hasPendingPieces()) {
            i_2.f("syn has partial buffer for " + segId + ", terminate it");
            // The synthesizer is given the player's segment and 5000 ms more, counted from now,
            // before loadSegment finishes it.
            syn.segment = segment;
            if (syn.hasPendingPieces()) {
                syn.timeoutStartTime = System.currentTimeMillis();
                syn.timeoutMillis += 5000L;
            }
            syn.loadSegment(false, false);
        } else {
            i_2.f("low buffer time, http loadSegment " + segId);
            loadHttpSegment(segment);
        }
    }

    /**
     * Loads a segment that has no synthesizer yet: from peers if one has it,
     * for live streams after waiting a while for peers, else over http
     */
    public final void loadWithNoPrefetch(long downloadStart, int level, String segId,
                                         SegmentBase segment, long loadTimeout, String synId) {
        i_2.f("loadWithNoPrefetch " + level + "-" + downloadStart + " loadTimeout " + loadTimeout);
        TargetPeers targetPeers = null;
        if (isActive() && pendingRecords.forLevel(level).containsKey(Long.valueOf(downloadStart))) {
            ArrayList<DataChannel> peers = this.peers.snapshot();
            targetPeers = PeerSelector.select(peers, downloadStart, level, segId, false);
        } else {
            targetPeers = new TargetPeers(null, null);
        }
        if (targetPeers.isEmpty()) {
            // 1500 ms is kept for the HTTP fallback. For example, a loadTimeout of 3500 leaves a
            // tail of 2000, and the wait is capped at 2000 ms.
            long tailTime = loadTimeout - 1500;
            if (live && shouldHangup(pending, stalled)) {
                // Only one load hangs at a time, and only when there is tail time left; otherwise
                // it goes straight to HTTP.
                if (liveLatch == null && tailTime > 0) {
                    requestingSN = downloadStart;
                    i_2.f("loadWithNoPrefetch start hangup");
                    liveLatch = new CountDownLatch(1);
                    long t1 = System.currentTimeMillis();
                    try {
                        if (Logger.isDebug()) {
                            i_2.d("liveLatch await for " + tailTime);
                        }
                        CountDownLatch latch = liveLatch;
                        k.b(latch);
                        latch.await(tailTime > 2000 ? 2000 : tailTime, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        i_2.e(StringUtils.stackTraceOf(e));
                    } finally {
                        // Reset in finally, so a wake, a timeout or an interrupt all let the next
                        // load hang again.
                        liveLatch = null;
                    }
                    // segment arrived in the cache meanwhile
                    if (segmentManager.contains(segId)) {
                        loadFromCache(segment);
                        return;
                    }
                    // receive syn, change to prefetch load
                    if (synthesizers.contains(synId)) {
                        loadWithPrefetch(downloadStart, level, segId, segment, loadTimeout, synId);
                        return;
                    }
                    // receive have or peer lost, continue to load
                    if (requestingSN == 0) {
                        long t2 = System.currentTimeMillis();
                        loadWithNoPrefetch(downloadStart, level, segId, segment, loadTimeout - (t2 - t1), synId);
                        return;
                    }
                }
            }
            loadHttpSegment(segment);
        } else {
            startSynthesizer(downloadStart, level, segId, segment, targetPeers, loadTimeout, synId);
        }
    }

    // copy the cached buffer into the segment and hand it to its download
    public static final void copyBufferAndStore(HlsScheduler scheduler, SegmentBase segment) {
        SegmentBase memorySegment = scheduler.segmentManager.get(segment.getSegId());
        byte[] buffer = memorySegment == null ? null : memorySegment.getBuffer();
        // If the cached copy has been evicted, the segment is registered without a buffer.
        if (buffer != null) {
            segment.setBuffer(memorySegment.getBuffer());
        }
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        DownloadHandle.registry.put(segment.getSegId(), segment);
    }

    @Override
    public SegmentBase prepareSegment(SegmentBase _segment) {
        HlsSegment segment = (HlsSegment) _segment;
        startTime = System.currentTimeMillis();
        final String segId = segment.getSegId();
        final long sn = segment.getSN();
        final int level = segment.getLevel();
        DownloadHandle downloadHandle = DownloadHandle.registry.get(segId);
        long playerBufferedDuration = queryBufferedDuration();
        // The player's own buffered duration is preferred; when it is 0 or less the predictor's
        // estimate is used.
        long bufferTimeMillis = playerBufferedDuration > 0 ? playerBufferedDuration : BufferedPredictor.Companion.getInstance().getBufferTime();
        i_2.f("load segment" +
                " bufferTime: " + bufferTimeMillis + " playerBufferedDuration: " + playerBufferedDuration);
        // Updated before the duplicate check, so updateSchedule and onSynthesizerAbort see the
        // newest requested sn even for a duplicate.
        lastUpdateTime = segment.getSN();
        SegmentBase current = currentSegment;
        // A second request for the segment already loading returns null at once instead of
        // starting a parallel load.
        if (k.a(segment.getSegId(), current == null ? null : current.getSegId())) {
            i_2.h("duplicateRequest " + lastUpdateTime);
            return null;
        }
        totalDownloadedKb.incrementAndGet();
        currentSegment = segment;
        String idSeq = SegmentKeys.idOf(sn, level);
        if (segmentManager.contains(segId)) {
            loadFromCache(segment);
        } else {
            // Time left before the player's buffer runs out, minus the reserve PeerTracker keeps.
            long remainLoadTime = bufferTimeMillis - PeerTracker.bufferReserve;
            if (!config.getPrefetchOnly() && bufferTimeMillis >= prefetchDeadline) {
                // apply prefetch for p2p network
                if (remainLoadTime > config.getDcDownloadTimeout()) {
                    remainLoadTime = config.getDcDownloadTimeout();
                } else if (remainLoadTime < 3500) {
                    remainLoadTime = 3500;
                }
                if (synthesizers.contains(idSeq)) {
                    loadWithPrefetch(sn, level, segId, segment, remainLoadTime, idSeq);
                } else {
                    loadWithNoPrefetch(sn, level, segId, segment, remainLoadTime, idSeq);
                }
            } else {
                // With little buffer, or in prefetchOnly mode, the budget is capped at 2500 ms and
                // loadWithLowBuffer is used.
                if (remainLoadTime > 2500) {
                    remainLoadTime = 2500;
                }
                loadWithLowBuffer(sn, level, segId, segment, remainLoadTime, idSeq);
            }
        }
        SegmentBase ret = downloadHandle.await(config.getDownloadTimeout());
        if (ret != null) {
            i_2.f("load segment ret sn " + sn + " size " + ret.getBufLength());
        } else {
            i_2.h("load segment " + sn + " ret is null");
        }
        // Cleared after the wait, so the next request is not seen as a duplicate.
        currentSegment = null;
        // A segment whose content type is empty is labelled with the HLS segment MIME type before
        // it is returned.
        if (k.a(ret == null ? null : ret.getContentType(), "")) {
            ret.setContentType(HlsSegment.m3u8Mime);
        }
        return ret;
    }

    public final void loadFromCache(SegmentBase segment) {
        i_2.f("hit cache " + segment.getSegId());
        // The copy runs on the executor, and its result reaches prepareSegment through the
        // download registry.
        TaskExecutor.getInstance().execute(() -> copyBufferAndStore(this, segment));
    }

    // start download from peers
    public final void startSynthesizer(long downloadStart, int level, String segId, SegmentBase segment, TargetPeers targetPeers, long remainLoadTime, String idSeq) {
        // Marks the load as waiting on peers; loadHttpSegment clears the flag.
        pending = true;
        DataChannel target = targetPeers.forwardPeer;
        DataChannel p2Target = targetPeers.reversePeer;
        Synthesizer syn = (Synthesizer) synthesizers.get(idSeq);
        final long bufferReserve = PeerTracker.bufferReserve;
        SynthesizerExtra extra = new SynthesizerExtra(segment, bufferReserve);
        if (syn == null) {
            // A new synthesizer is created only when there is a peer to feed it; otherwise HTTP is
            // used.
            if (targetPeers.isEmpty()) {
                loadHttpSegment(segment);
                return;
            }
            final HlsScheduler scheduler = this;
            syn = new Synthesizer(coordinator, config,
                    downloadStart, level, segId, PeerTracker.prefetchEnabled, scheduler,
                    extra);
            synthesizers.put(idSeq, syn);
        } else {
            // An existing synthesizer gets the player's segment and the buffer reserve through the
            // new extra.
            syn.attachExtra(extra);
        }
        if (target != null) {
            syn.attachForwardChannel(target);
            // Requests here pass true as the fourth argument, while prefetch requests from
            // updateSchedule pass false; the last argument picks the direction.
            target.requestPiece(segId, downloadStart, level, true, false);
        }
        if (p2Target != null) {
            syn.attachReverseChannel(p2Target);
            p2Target.requestPiece(segId, downloadStart, level, true, true);
        }
        // An idle synthesizer gets a zero timeout, so it is not left waiting.
        if (syn.isIdle()) {
            remainLoadTime = 0;
        }
        i_2.f("syn setTimeout " + remainLoadTime);
        syn.scheduleTimeout(remainLoadTime);
    }

    @Override
    public void destroy() {
        // Wakes any hanging live load before teardown so it does not sit out its full wait.
        CountDownLatch latch = liveLatch;
        if (latch != null) latch.countDown();
        super.destroy();
        i_2.f("destroy HlsScheduler");
    }

    @Override
    public void requestSegment(String peerIdToDelete) {
        // release pending status for synthesizer
        DataChannel channel = peers.byId.get(peerIdToDelete);
        HlsChannel dc = channel instanceof HlsChannel ? (HlsChannel) channel : null;
        if (dc == null) return;
        for (Map.Entry entry : synthesizers.entries.entrySet()) {
            String id = (String) entry.getKey();
            // Each synthesizer key has its first part parsed as the level and its second as the
            // sn.
            List<String> list = x.K(id, new String[]{"-"}, false, 0, 6, null);
            h.d_2<Integer, Long> pair = new h.d_2<Integer, Long>(Integer.parseInt(list.get(0)), Long.parseLong(list.get(1)));
            int level = ((Number) pair.component1()).intValue();
            long sn = ((Number) pair.component2()).longValue();
            Synthesizer syn = (Synthesizer) entry.getValue();
            if (syn.hasPeer(peerIdToDelete)) {
                i_2.f("delete " + peerIdToDelete + " in synthesizer " + entry.getKey());
                // The reservation is released and the channel marks the sn as requested, so the
                // segment can be scheduled again from another source.
                Synthesizer.removePeer(syn, dc, false, 2, null);
                pendingRecords.release(sn, level);
                dc.markRequested(sn, level);
            }
        }
    }

    @Override
    public void addPeer(DataChannel peer) {
        super.addPeer(peer);
        HlsChannel dc = (HlsChannel) peer;
        CompletedSegments completed = dc.completed;
        if (completed != null) {
            // For every sn the joining channel already lists, one reservation is released in
            // pendingRecords.
            for (Map.Entry entry : (Set<Map.Entry>) ((Map) completed.toMap()).entrySet()) {
                int level = ((Number) entry.getKey()).intValue();
                Long[] snList = (Long[]) entry.getValue();
                for (Long sn : snList) {
                    pendingRecords.release(sn.longValue(), level);
                }
            }
        }
    }

    @Override
    public void onPeerMetadata(DataChannel peer, JsonObject metadata) {
        // The metadata's field object maps level keys to arrays of sns; for example {"1":[40,41]}
        // yields level 1 with sns 40 and 41.
        JsonObject field = GsonKt.getJsonObject(metadata, "field");
        Map<Integer, Long[]> map = new LinkedHashMap<Integer, Long[]>();
        for (String key : field.keySet()) {
            int index = 0;
            JsonArray jsonArray = field.get(key).getAsJsonArray();
            Long[] array = new Long[jsonArray.size()];
            // Pre-filled with 0, so an element that fails to parse stays 0 and does not leave a
            // null that would break unboxing below.
            java.util.Arrays.fill(array, 0L);
            for (JsonElement item : jsonArray) {
                int current = index;
                index = current + 1;
                if (current < 0) h.k.k.i();
                try {
                    array[current] = item.getAsLong();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            map.put(Integer.parseInt(key), array);
        }
        HlsChannel dc = (HlsChannel) peer;
        // The channel's completed map is replaced by the announced one, not merged with it.
        dc.completed = new CompletedSegments(dc.live, map);
        super.onPeerMetadata(peer, field);
        for (Map.Entry<Integer, Long[]> entry : map.entrySet()) {
            int level = entry.getKey();
            Long[] snList = entry.getValue();
            for (long sn : snList) {
                // Each announced sn this peer lacks is reserved, which makes it a target for
                // updateSchedule and loadWithNoPrefetch.
                if (!CompletedSegments.hasSegment(completedSegments, sn, level, null, 4, null)) {
                    pendingRecords.reserve(sn, level);
                }
            }
        }
    }

    @Override
    public void scheduleDownload(DataChannel peer) {
        if (Logger.isDebug()) {
            i_2.d("sendMetaData to " + peer.peerId);
        }
        HlsChannel dc = (HlsChannel) peer;
        // Gives the new peer this node's full completed map together with the peer count, default
        // level and streamingOnly flag.
        dc.sendMetaData(completedSegments.toMap(), true, getPeerCount(),
                PeerTracker.defaultLevel, PeerTracker.streamingOnly);
    }

    public final void notifyAllPeers(long sn, String segId, int level, SegmentState state) {
        // Returns without sending anything when PeerTracker.skipNotify is set or when
        // completedSegments.tryAdd reports true.
        if (PeerTracker.skipNotify) {
            return;
        }
        if (Logger.isDebug()) {
            i_2.d("notifyAllPeers " + sn + " level " + level + " state " + state);
        }
        if (completedSegments.tryAdd(sn, level, state)) {
            return;
        }
        // Per-channel dedup key combining sn, level and state, so a segment can be announced once
        // per state.
        String key = sn + "-" + level + "-" + state;
        final boolean complete = state != SegmentState.PARTIAL_REVERSE && state == SegmentState.COMPLETE;
        Synthesizer syn = (Synthesizer) synthesizers.get(SegmentKeys.idOf(sn, level));
        for (DataChannel channel : peers.all()) {
            HlsChannel dc = (HlsChannel) channel;
            // Channels attached to this segment's synthesizer are skipped, along with disconnected
            // channels and ones already notified with this key.
            boolean isSynDc = syn != null && syn.isChannelAttached(channel);
            if (isSynDc || !channel.connected || channel.notifiedSegments.contains(key)) {
                continue;
            }
            CompletedSegments completed = dc.completed;
            // A have is sent only if the channel has not recorded the segment in this state and is
            // not busy sending.
            if ((completed == null || !completed.contains(sn, level, state)) && !channel.sending) {
                channel.sendHave(sn, segId, level, state == SegmentState.PARTIAL_REVERSE, complete);
                channel.notifiedSegments.add(key);
                if (live) {
                    // keep only the latest notified keys
                    Set<String> w = channel.notifiedSegments;
                    // Live streams trim each channel's set by removing entries until 20 remain, so
                    // it does not grow without bound.
                    if (w.size() > 20) {
                        do {
                            w.remove(h.k.s.t(w));
                        } while (w.size() > 20);
                    }
                }
            }
        }
    }

    @Override
    public synchronized void updateSchedule() {
        // Above 5 synthesizers only a warning is logged; above 9 no new prefetch starts.
        if (synthesizers.entries.size() > 5) {
            i_2.h("requestingMap size " + synthesizers.entries.size());
            if (synthesizers.entries.size() > 9) {
                return;
            }
        }
        final int level = PeerTracker.liveLevel;
        if (getPeerCount() == 0) {
            return;
        }
        // lastUpdateTime is 0 until the player's first request, so nothing is prefetched before
        // playback starts.
        if (lastUpdateTime == 0L) {
            return;
        }
        // Without any reservation at the live level, no peer has offered a segment.
        if (pendingRecords.forLevel(level).size() == 0) {
            return;
        }
        if (!live && lastRemovedSN > 0 && lastUpdateTime - lastRemovedSN <= 30) {
            return;
        }
        if (Logger.isDebug()) {
            i_2.d("-------check peers--------");
        }
        ArrayList<DataChannel> antiPeers = peers.snapshot();
        if (antiPeers.size() == 0) {
            return;
        }
        int maxSchedule = live ? 2 : 3;
        // For example, a live player at sn 100 with level 1 starts at 101 and may go up to 103.
        long nextRequest = lastUpdateTime + super.level;
        if (!live && lastUpdateTime >= startSN) {
            if (segmentManager.isFull) {
                return;
            }
            nextRequest = endSN;
        }
        int currentRequested = 0;
        int checkTimes = 0;
        // prefetchOnly mode skips one more sn ahead.
        nextRequest = config.getPrefetchOnly() ? nextRequest + 1 : nextRequest;
        while (currentRequested < maxSchedule && checkTimes < bufferLevel) {
            // Sns already completed are skipped without counting toward checkTimes; the first sn
            // outside the window ends the pass.
            if ((!live && nextRequest <= startSN) || (live && nextRequest <= lastUpdateTime + 3)) {
                // 已加载则忽略
                if (CompletedSegments.hasSegment(completedSegments, nextRequest, level, null, 4, null)) {
                    nextRequest++;
                    continue;
                }
                String synId = SegmentKeys.idOf(nextRequest, level);
                // Only sns that pendingRecords allows and that have no synthesizer yet are
                // requested.
                if (pendingRecords.canRequest(nextRequest, level) && !synthesizers.contains(synId)) {
                    TargetPeers targetPeers = new TargetPeers(null, null);
                    if (live) {
                        targetPeers = PeerSelector.select(antiPeers, nextRequest, level, null, true);
                    } else {
                        for (DataChannel dc : antiPeers) {
                            HlsChannel hlsDc = (HlsChannel) dc;
                            if (HlsChannel.hasSegment(hlsDc, nextRequest, level, null, 4, null)) {
                                CompletedSegments completed = hlsDc.completed;
                                SegmentRecord record;
                                SegmentState state;
                                // VOD takes the first peer holding the sn with a known state.
                                // COMPLETE peers go to the reverse slot when Math.random() > 0.5,
                                // PARTIAL_REVERSE peers always go to reverse, and all others go to
                                // forward.
                                if (completed != null && (record = (SegmentRecord) completed.forLevel(level).get(nextRequest)) != null) {
                                    state = record.state;
                                } else {
                                    state = null;
                                }
                                if (state != null) {
                                    boolean shouldAssign = state == SegmentState.COMPLETE ? Math.random() > 0.5 : state == SegmentState.PARTIAL_REVERSE;
                                    if (shouldAssign) {
                                        targetPeers.reversePeer = dc;
                                    } else {
                                        targetPeers.forwardPeer = dc;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    if (!targetPeers.isEmpty()) {
                        // Prefetch synthesizers get no segment id and no extra; loadWithPrefetch
                        // accepts them for any segId and startSynthesizer attaches the extra
                        // later.
                        Synthesizer syn = new Synthesizer(coordinator, config, nextRequest, level, null, PeerTracker.prefetchEnabled, this, null);
                        synthesizers.put(synId, syn);
                        int index = 0;
                        for (Object element : h.k.k.g(new DataChannel[]{targetPeers.forwardPeer, targetPeers.reversePeer})) {
                            int peerIndex = index++;
                            if (peerIndex < 0) {
                                h.k.k.i();
                            }
                            DataChannel _peer = (DataChannel) element;
                            if (_peer != null && currentRequested < maxSchedule) {
                                ++currentRequested;
                                // Index 1 is treated as the reverse peer, and each attached peer
                                // counts toward maxSchedule.
                                boolean reverse = peerIndex == 1;
                                if (reverse) {
                                    syn.attachReverseChannel(_peer);
                                } else {
                                    syn.attachForwardChannel(_peer);
                                }
                                i_2.f("request prefetch " + level + "-" + nextRequest + " from peer " + _peer.peerId);
                                _peer.requestPiece(null, nextRequest, level, false, reverse);
                            }
                        }
                        // The snapshot is refreshed after requests go out, and an empty list ends
                        // the pass.
                        antiPeers = peers.snapshot();
                    }
                }
            } else {
                break;
            }
            ++checkTimes;
            ++nextRequest;
            if (antiPeers.size() == 0) {
                break;
            }
        }
        // Records how many peer requests this pass made.
        recentRequests = currentRequested;
    }

    // mark a segment as completed by this peer
    public final void markSegmentComplete(long sn, int level, String segId) {
        // Idempotent: a segment already recorded as COMPLETE is left as it is, and otherwise its
        // reservation is removed.
        if (completedSegments.contains(sn, level, SegmentState.COMPLETE)) return;
        completedSegments.put(sn, level, segId, SegmentState.COMPLETE);
        pendingRecords.forLevel(level).remove(Long.valueOf(sn));
    }
}
