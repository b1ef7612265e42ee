/*
 * Receives either loaded channel data as raw bytes or the failure.
 */
package com.quatetec.tvsdk.api;

public interface ChannelDataLoadCallback {

    void onSuccess(byte[] channelData);

    void onFailure(final Throwable throwable);

}
