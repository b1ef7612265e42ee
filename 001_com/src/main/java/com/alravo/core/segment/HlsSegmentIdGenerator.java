/*
 * Declares one callback that gives a string id for a stream's segment.
 */
package com.alravo.core.segment;

public interface HlsSegmentIdGenerator {
    String onSegmentId(String streamId, long sn, String segmentUrl, String byProducer);
}
