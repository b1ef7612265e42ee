/*
 * Handles the HTTP reply to a peers request made for a PeerTracker. A failure that is not a
 * cancellation, or any response while the tracker is alive, zeroes the tracker's connected, failed
 * and rejected peer counters. A 200 body is then parsed as a JSON object and passed to
 * PeerTracker.handlePeersResponse; any other status just closes the response.
 */
package com.alravo.core.tracking;

import com.google.gson.JsonObject;

import com.alravo.core.logger.Logger;
import com.alravo.core.utils.GsonHelper;
import com.alravo.core.utils.StringUtils;

import e.k.a.i_2;

import h.n.d.k;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class PeersCallback implements Callback {
    public final PeerTracker tracker;

    public PeersCallback(PeerTracker tracker) {
        this.tracker = tracker;
    }

    @Override 
    public void onFailure(Call call, IOException e) {
        k.d(call, "call");
        k.d(e, "e");
        // A cancelled call returns before the counters are touched, so cancelling keeps the last
        // counts.
        if (call.isCanceled()) {
            return;
        }
        i_2.e("doPeersReq fail", e.getMessage());
        this.tracker.statistics.peerCounters.connected = 0;
        this.tracker.statistics.peerCounters.failed = 0;
        this.tracker.statistics.peerCounters.rejected = 0;
    }

    @Override 
    public void onResponse(Call call, Response response) {
        k.d(call, "call");
        k.d(response, "response");
        // Once the tracker is destroyed, the response is closed and no shared state is written.
        if (this.tracker.destroyed) {
            response.close();
            return;
        }
        this.tracker.statistics.peerCounters.connected = 0;
        this.tracker.statistics.peerCounters.failed = 0;
        this.tracker.statistics.peerCounters.rejected = 0;
        if (response.code() == 200) {
            try {
                ResponseBody body = response.body();
                k.b(body);
                // OkHttp's string() reads the whole body and closes it, which is why this branch
                // has no close call.
                String string = body.string();
                k.c(string, "response.body()!!.string()");
                // fromJson swallows parse errors and returns null, so a malformed or empty body
                // stops here and never reaches the tracker.
                JsonObject jsonObject = (JsonObject) GsonHelper.instance.fromJson(string, JsonObject.class);
                if (jsonObject == null) {
                    return;
                }
                if (Logger.isDebugEnabled()) {
                    i_2.c(jsonObject);
                }
                PeerTracker.handlePeersResponse(this.tracker, jsonObject);
            } catch (Exception e) {
                i_2.e(StringUtils.stackTraceString(e));
            }
        } else {
            response.close();
        }
    }
}
