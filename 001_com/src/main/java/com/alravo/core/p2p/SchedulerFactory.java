/*
 * Builds the HLS or DASH scheduler for the streaming type and passes config, listener and live
 * flag through unchanged. Any other type throws a RuntimeException.
 */
package com.alravo.core.p2p;

import com.alravo.core.dash.DashScheduler;
import com.alravo.core.hls.HlsScheduler;
import com.alravo.core.tracking.StreamingType;

public final class SchedulerFactory {
    public static final P2pScheduler create(StreamingType streamingType, P2pConfig config, P2pStatisticsListener statsListener, boolean live) {
        switch (streamingType) {
            case HLS: {
                return new HlsScheduler(config, statsListener, live);
            }
            case DASH:
                return new DashScheduler(config, statsListener, live);
            default: {
                throw new RuntimeException("Not yet implemented");
            }
        }
    }
}
