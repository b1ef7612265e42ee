/*
 * Gets either a non-empty EPG string or the failure that prevented it.
 */
package com.quatetec.tvsdk.epg;

/**
 * epg结果回调
 */

public interface EpgLoaderCallback {

    void onSuccess(String epg);

    void onFail(final Throwable throwable);

}
