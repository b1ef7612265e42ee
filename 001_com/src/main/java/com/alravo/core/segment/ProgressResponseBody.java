/*
 * Wraps an OkHttp response body so that its length and type pass through unchanged, while every
 * read goes through a ProgressSource that copies the bytes and reports them to the progress
 * listener. The loader installs it only for live segment requests.
 */
package com.alravo.core.segment;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;

public final class ProgressResponseBody extends ResponseBody {
    public BufferedSource bufferedSource;
    public final ResponseBody responseBody;
    public final ProgressListener progressListener;

    public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
        super();
        this.responseBody = responseBody;
        this.progressListener = progressListener;
    }

    public final ResponseBody getResponseBody() {
        return responseBody;
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public BufferedSource source() {
        // Built once and cached, so a second source() call returns the same stream and no bytes
        // are reported twice.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(
                    new ProgressSource(
                            this,
                            responseBody.source()
                    ));
        }
        return bufferedSource;
    }
}
