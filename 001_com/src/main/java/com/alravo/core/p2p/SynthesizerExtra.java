/*
 * Immutable value pairing a segment with its HTTP load time. Two instances are equal when both
 * fields are equal.
 */
package com.alravo.core.p2p;

import com.alravo.core.segment.SegmentBase;

import java.util.Objects;

public final class SynthesizerExtra {
    public final SegmentBase segment;
    public final long httpLoadTime;

    public SynthesizerExtra(SegmentBase segment, long httpLoadTime) {
        this.segment = segment;
        this.httpLoadTime = httpLoadTime;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof SynthesizerExtra)) {
            return false;
        } else {
            SynthesizerExtra other = (SynthesizerExtra)obj;
            if (!Objects.equals(this.segment, other.segment)) {
                return false;
            } else {
                return this.httpLoadTime == other.httpLoadTime;
            }
        }
    }

    /**
     * Combines the segment hash and the time hash with the factor 31, so equal instances hash
     * alike.
     */
    @Override
    public int hashCode() {
        int result = this.segment.hashCode();
        return result * 31 + Long.hashCode(this.httpLoadTime);
    }

    @Override
    public String toString() {
        return "SynthesizerExtra(segment=" + this.segment + ", httpLoadTime=" + this.httpLoadTime + ')';
    }
}
