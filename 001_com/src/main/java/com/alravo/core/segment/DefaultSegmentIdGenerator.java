/*
 * Joins the stream id and sequence number with a hyphen and ignores the URL and producer, so
 * stream "a" with sn 7 gives "a-7".
 */
package com.alravo.core.segment;

public final class DefaultSegmentIdGenerator implements HlsSegmentIdGenerator {

    @Override
    public String onSegmentId(String streamId, long sn, String segmentUrl, String byProducer) {
        return streamId + "-" + sn;
    }
}
