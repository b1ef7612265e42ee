/*
 * Holds one peer's identity as four nullable strings. Gson maps three of them from the JSON keys
 * "id", "asn" and "country"; intermediator has no annotation and is the only field that can be
 * reassigned. Equality and hashing compare all four fields by value, so two peers match only when
 * every field matches, nulls included.
 */
package com.alravo.core.tracking;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class Peer {
    @SerializedName("id")
    public final String peerId;
    public String intermediator;
    @SerializedName("asn")
    public final String asn;
    @SerializedName("country")
    public final String country;

    public Peer(String peerId, String intermediator, String asn, String country) {
        this.peerId = peerId;
        this.intermediator = intermediator;
        this.asn = asn;
        this.country = country;
    }

    public /* synthetic */ Peer(String peerId, String intermediator, String asn, String country, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this(null, null, null, null);
    }

    /**
     * Yields a Peer with every field null, because the chain of calls ends in the four-argument
     * constructor with nulls.
     */
    public Peer() {
        this(null, null, null, null, 15, null);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Peer)) {
            return false;
        }
        Peer peer = (Peer) obj;
        if (!Intrinsics.areEqual(this.peerId, peer.peerId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.intermediator, peer.intermediator)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.asn, peer.asn)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.country, peer.country)) {
            return false;
        }
        return true;
    }

    /**
     * Folds the fields with the usual 31 multiplier and counts a null as 0. For example, all
     * fields null gives ((0*31+0)*31+0)*31+0 = 0. It reads the same four fields as equals, so
     * equal peers always hash alike.
     */
    public int hashCode() {
        String peerId = this.peerId;
        int hashCode = (peerId == null ? 0 : peerId.hashCode()) * 31;
        String intermediator = this.intermediator;
        int hashCode2 = (hashCode + (intermediator == null ? 0 : intermediator.hashCode())) * 31;
        String asn = this.asn;
        int hashCode3 = (hashCode2 + (asn == null ? 0 : asn.hashCode())) * 31;
        String country = this.country;
        return hashCode3 + (country != null ? country.hashCode() : 0);
    }

    public String toString() {
        return "Peer(id=" + this.peerId + ", intermediator=" + this.intermediator + ", asn=" + this.asn + ", country=" + this.country + ')';
    }
}
