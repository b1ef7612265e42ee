/*
 * Holds the peers chosen for the forward and the reverse direction, either of which may be null.
 * Both fields can be changed after construction.
 */
package com.alravo.core.p2p;

import java.util.Objects;

public final class TargetPeers {
    // forward
    public DataChannel forwardPeer;
    // reverse
    public DataChannel reversePeer;

    public TargetPeers(DataChannel forwardPeer, DataChannel reversePeer) {
        this.forwardPeer = forwardPeer;
        this.reversePeer = reversePeer;
    }

    /**
     * Empty only when neither direction has a peer.
     */
    public final boolean isEmpty() {
        return forwardPeer == null && reversePeer == null;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (!(obj instanceof TargetPeers))
            return false;

        TargetPeers fpPeer = (TargetPeers) obj;

        if (!Objects.equals(this.forwardPeer,fpPeer.forwardPeer))
            return false;

        if (!Objects.equals(this.reversePeer,fpPeer.reversePeer))
            return false;

        return true;
    }

    /**
     * Hashes both peers with null counted as 0, which matches the null-safe comparison in equals.
     */
    @Override
    public int hashCode() {
        int result = forwardPeer == null ? 0 : forwardPeer.hashCode();
        result = 31 * result + (reversePeer == null ? 0 : reversePeer.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "TargetPeers(" +
                "forwardPeer=" + forwardPeer +
                ", reversePeer=" + reversePeer +
                ")";
    }
}
