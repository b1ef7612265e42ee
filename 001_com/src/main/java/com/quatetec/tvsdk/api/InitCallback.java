/*
 * Reports an init outcome; EpgManager passes 0 with "ok" on success.
 */
package com.quatetec.tvsdk.api;

public interface InitCallback {

    public void onResult(final int error_code, final String errorMessage);//必须的错误信息
}
