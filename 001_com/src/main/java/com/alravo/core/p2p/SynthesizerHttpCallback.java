/*
 * Callback for an HTTP request that fills a synthesizer's missing pieces. It shares a mutable
 * index with the code that created it: onHeader may reset that index, and onResponse then uses it.
 * onHeader and onFailure report a size mismatch or a failure to the synthesizer's listener.
 * onResponse updates the speed estimate, splits the body into pieces and stores each empty slot.
 * Every callback does nothing once the synthesizer is destroyed.
 */
package com.alravo.core.p2p;

import com.alravo.core.segment.SegmentBase;

import java.nio.ByteBuffer;
import java.util.List;

import kotlin.jvm.internal.Ref;

public final class SynthesizerHttpCallback implements LoaderCallback {
    @Override
    public void onHeader(String contentType, long contentRange, long fileSize) {
        if (synthesizer.destroyed) return;
        if (fileSize > 0) {
            e.k.a.i_2.f("range request fileSize " + fileSize);
        }
        // If the response covers the whole segment, the index becomes -1 so that onResponse starts
        // writing at piece 0. Otherwise a total size different from the segment size, or a length
        // different from expectedSize, is reported as an error.
        if ((int) contentRange == synthesizer.currentMsg.size && (fileSize == 0
                || (int) fileSize == synthesizer.currentMsg.size)) {
            e.k.a.i_2.h("syn range request " + sequence
                    + " resp whole ts, range " + range);
            index.element = -1;
        } else {
            boolean bad = false;
            if (fileSize > 0 && (int) fileSize != synthesizer.currentMsg.size) {
                e.k.a.i_2.e("onBodyStart fileSize " + fileSize + " != " + synthesizer.currentMsg.size);
                bad = true;
            }
            if ((int) contentRange != expectedSize) {
                e.k.a.i_2.e("onBodyStart size " + contentRange + " != expectedSize " + expectedSize);
                bad = true;
            }
            if (bad) {
                synthesizer.listener.onSynthesizerError(synthesizer.currentMsg, segment);
            }
        }
    }

    @Override
    public void onFailure(String segId, int statusCode, boolean closeConnection) {
        if (synthesizer.destroyed) return;
        synthesizer.listener.onSynthesizerError(synthesizer.currentMsg, segment);
    }

    @Override
    public void onResponse(byte[] rep, String contentType, long dataSize) {
        if (synthesizer.destroyed) return;
        // The elapsed time is clamped to at least 1 ms to avoid division by zero, and speed is
        // bytes per millisecond. The estimate keeps 40% of the old value: an old 100 and 300000
        // bytes in 1000 ms (300) give 40 + 180 = 220.
        int xs = (int) Math.max(1L, System.currentTimeMillis() - requestStartTime);
        int newSpeed = rep.length / xs;
        int finalSpeed = (int) ((synthesizer.coordinator.speed * 0.4) + (newSpeed * 0.6));
        synthesizer.coordinator.speed = finalSpeed;
        List<ByteBuffer> httpPayloadList = ChunkUtils.splitPayload(rep);
        // Writing starts one past the shared index, so an index of -1 starts at piece 0.
        int idx = index.element + 1;
        int lastIndex = httpPayloadList.size() - 1;
        if (lastIndex >= 0) {
            for (int i = 0; ; i++) {
                if (synthesizer.destroyed) break;
                // Stops at the end of the piece array, even if the body has more pieces.
                if (idx > synthesizer.pieceBuffers.length - 1) {
                    e.k.a.i_2.e("fromIndex > bufArr size");
                    break;
                }
                ByteBuffer b = httpPayloadList.get(i);
                // Only empty slots are filled, so pieces that arrived from peers are kept.
                // receivePieceData is passed idx + 1.
                if (synthesizer.pieceBuffers[idx] == null) {
                    synthesizer.receivePieceData(false, idx + 1, b, false);
                } else {
                    e.k.a.i_2.h("loadRemainBufferByHttp already has " + idx);
                }
                idx++;
                if (i == lastIndex) {
                    break;
                }
            }
        }
        // Clears the synthesizer's reference to this request once the body has been stored, or at
        // once if the loop broke off.
        synthesizer.httpCall = null;
    }

    public final Synthesizer synthesizer;
    public final SegmentBase segment;
    public final long sequence;
    public final String range;
    public final Ref.IntRef index;
    public final int expectedSize;
    public final long requestStartTime;

    public SynthesizerHttpCallback(Synthesizer synthesizer, SegmentBase segment, long sequence, String range, Ref.IntRef index, int expectedSize, long requestStartTime) {
        this.synthesizer = synthesizer;
        this.segment = segment;
        this.sequence = sequence;
        this.range = range;
        this.index = index;
        this.expectedSize = expectedSize;
        this.requestStartTime = requestStartTime;
    }
}
