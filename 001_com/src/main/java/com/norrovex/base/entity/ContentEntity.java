package com.norrovex.base.entity;

/**
 * A programme of the time-shift panels; start and end are epoch seconds.
 */
public class ContentEntity {
    private final long startTime;
    private final long endTime;

    public ContentEntity(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
