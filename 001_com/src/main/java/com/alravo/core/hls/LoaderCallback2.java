/*
 * Handles the outcome of one HTTP load started by HlsScheduler.loadHttpSegment, keeping the
 * segment together with its sn, level and id for the callbacks. A full response stores a valid
 * payload in the segment manager, drops a synthesizer no peer is listening to, then announces the
 * segment and marks it complete. A streamed response registers the segment with its download at
 * once and publishes the next-chunk builder so peers can be served while it streams. A failure
 * records the status code and still registers the segment, so the waiting download returns.
 */
package com.alravo.core.hls;

import com.alravo.core.p2p.Destroyer;
import com.alravo.core.p2p.Synthesizer;
import com.alravo.core.segment.SegmentBase;
import com.alravo.core.segment.SegmentLoaderCallback;
import com.alravo.core.segment.SegmentState;
import com.alravo.core.segment.SegmentKeys;
import com.alravo.core.segment.SegmentBuilder;
import com.alravo.core.download.DownloadHandle;
import com.alravo.core.logger.Logger;
import com.alravo.core.tracking.PeerTracker;
import com.alravo.core.utils.StringUtils;

import e.k.a.i_2;

import h.n.d.k;

import java.io.InputStream;

public final class LoaderCallback2 implements SegmentLoaderCallback {
    public final SegmentBase segment;
    public final HlsScheduler scheduler;
    public final long sn;
    public final int level;
    public final String segId;

    public LoaderCallback2(SegmentBase _segment, HlsScheduler _scheduler, long _sn, int _level, String _segId) {
        segment = _segment;
        scheduler = _scheduler;
        sn = _sn;
        level = _level;
        segId = _segId;
    }

    @Override
    public void onResponse(byte[] _payload, String contentType, long time) {
        this.segment.setContentType(contentType);
        if (Logger.isDebug()) {
            // Speed is logged only for a positive time, which avoids dividing by zero.
            if (time > 0) {
                i_2.d("HTTP loaded " + this.segId + " time " + time +
                    " speed " + (_payload.length / time));
            }
        }
        // Validity depends on the content type and payload length; an invalid payload is not
        // cached, but the steps below still register and clean up.
        boolean isValid = StringUtils.isValidPayload(contentType, _payload.length);
        if (isValid) {
            this.segment.setBuffer(_payload);
            scheduler.snToSegId.put(this.segment.getSN(), this.segId);
            // Stored only once per id, under the scheduler lock shared with onSynthesizerOutput.
            if (!scheduler.segmentManager.contains(this.segment.getSegId())) {
            Object lock = scheduler.lock;
            String segId = this.segId;
            SegmentBase segment = this.segment;
            synchronized (lock) {
                scheduler.segmentManager.put(segId, segment);
            }
            }
        }
        // Registered here only while the scheduler is inactive.
        if (!scheduler.active) {
            DownloadHandle.registry.put(segId, segment);
        }
        String idSeq = SegmentKeys.idOf(sn, level);
        Destroyer destroyer = scheduler.synthesizers.get(idSeq);
        Synthesizer syn = null;
        if (destroyer instanceof Synthesizer) syn = (Synthesizer) destroyer;
        if (syn != null) {
            // A synthesizer with no stream listeners is removed because HTTP has delivered the
            // segment.
            if (syn.listenerCount() == 0) {
                scheduler.synthesizers.remove(idSeq);
            }
        }
        if (!isValid) {
            i_2.e("loaded segment contentType is " + contentType + " size " + _payload.length);
            return;
        }
        // A segment already completed, for example by a synthesizer, is neither announced again
        // nor counted as HTTP bytes.
        if (CompletedSegments.hasSegment(scheduler.completedSegments, segment.getSN(), segment.getLevel(), null, 4, null)) {
            return;
        }
        scheduler.notifyAllPeers(segment.getSN(), segId, segment.getLevel(), SegmentState.COMPLETE);
        scheduler.markSegmentComplete(segment.getSN(), segment.getLevel(), segId);
        scheduler.addHttpDownloadedBytes(_payload.length);
    }

    @Override
    public void onResponseStream(InputStream _is, String contentType, long totalLen, SegmentBuilder nextChunk) {
        segment.setStream(_is);
        segment.setContentType(contentType);
        segment.setContentLength(totalLen);
        // Registered before the stream is read, so prepareSegment's download can start consuming
        // it.
        DownloadHandle.registry.put(segId, segment);
        // The builder lets onDataChannelRequest relay pieces to peers while the stream is read;
        // init's observer removes it once the segment reaches the cache.
        if (nextChunk != null) scheduler.waitingSynthesizers.put(SegmentKeys.idOf(sn, level), nextChunk);
        if (!PeerTracker.streamingOnly) {
            scheduler.notifyAllPeers(segment.getSN(), segId, segment.getLevel(), SegmentState.PARTIAL_FORWARD);
        }
    }

    @Override
    public void onHeader(String contentType, long length, long time) {
    }

    @Override
    public void onFailure(String segId, int msg, boolean loadTimeout) {
        i_2.e(k.i("failed to request ts from ", segment.getSegId()));
        // The builder is dropped so peer requests no longer wait on a failed stream. The segment
        // is then registered with its status code, which ends the download's wait.
        scheduler.waitingSynthesizers.remove(SegmentKeys.idOf(sn, level));
        segment.setStatusCode(msg);
        DownloadHandle.registry.put(segId, segment);
    }
}
