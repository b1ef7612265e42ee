/*
 * Bridges signaling-channel events to a PeerTracker. Opening marks the tracker as
 * signal-connected, posts onServerConnected(true) through PeerTracker.mainHandler and requests
 * peers; closing posts onServerConnected(false). Incoming messages are routed by their "action"
 * field: "signal" goes to handleSignal with the optional "data" object, "reject" goes to
 * handleReject with a reason and a fatal flag, and any other action is dropped.
 */
package com.alravo.core.tracking;

import android.os.Handler;

import com.google.gson.JsonObject;
import com.alravo.core.p2p.P2pStatisticsListener;
import com.alravo.core.signaling.SignalListener;
import com.alravo.core.utils.GsonKt;

import h.n.d.k;

public final class SignalEventHandler implements SignalListener {
    public final PeerTracker tracker;

    public SignalEventHandler(PeerTracker tracker) {
        this.tracker = tracker;
    }

    /**
     * Reads statsListener when the posted task runs, not when it is posted, so a listener that is
     * null at that moment is skipped.
     */
    public static final void notifyDisconnected(PeerTracker peerTracker) {
        k.d(peerTracker, "this$0");
        P2pStatisticsListener p2pStatisticsListener = peerTracker.statsListener;
        if (p2pStatisticsListener != null) {
            p2pStatisticsListener.onServerConnected(false);
        }
    }

    public static final void notifyConnected(PeerTracker peerTracker) {
        k.d(peerTracker, "this$0");
        P2pStatisticsListener p2pStatisticsListener = peerTracker.statsListener;
        if (p2pStatisticsListener != null) {
            p2pStatisticsListener.onServerConnected(true);
        }
    }

    @Override 
    public void onClose() {
        Handler handler = PeerTracker.mainHandler;
        final PeerTracker peerTracker = this.tracker;
        handler.post(new Runnable() {
            @Override
            public final void run() {
                SignalEventHandler.notifyDisconnected(peerTracker);
            }
        });
    }

    @Override 
    public void onMessage(JsonObject jsonObject, String str) {
        k.d(jsonObject, "msg");
        String action = GsonKt.getString(jsonObject, "action");
        String fromPeerId = GsonKt.getString(jsonObject, "from_peer_id");
        // The sender id comes from "from_peer_id", falling back to "from"; a message with neither
        // is ignored whatever its action.
        if (fromPeerId == null && (fromPeerId = GsonKt.getString(jsonObject, "from")) == null) {
            return;
        }
        if (k.a(action, "signal")) {
            JsonObject data = null;
            // getAsJsonObject throws when "data" exists but is not an object. That case, like a
            // missing key, leaves data null instead of aborting the message.
            try {
                JsonObject asJsonObject = jsonObject.getAsJsonObject("data");
                if (asJsonObject != null) {
                    data = asJsonObject;
                }
            } catch (Exception e) {
            }
            this.tracker.handleSignal(fromPeerId, data, null, str);
        } else if (k.a(action, "reject")) {
            // getBoolean yields false when "fatal" is absent or not a boolean, and getString
            // yields null for a missing reason.
            this.tracker.handleReject(fromPeerId, GsonKt.getString(jsonObject, "reason"), GsonKt.getBoolean(jsonObject, "fatal"));
        }
    }

    @Override 
    public void onOpen() {
        // The flag is set right away on this thread, while the listener notification runs later
        // through the handler.
        this.tracker.signalConnected = true;
        Handler handler = PeerTracker.mainHandler;
        final PeerTracker peerTracker = this.tracker;
        handler.post(new Runnable() {
            @Override
            public final void run() {
                SignalEventHandler.notifyConnected(peerTracker);
            }
        });
        PeerTracker.requestPeers(this.tracker, 0, 1, null);
    }
}
