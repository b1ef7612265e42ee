/*
 * Starts an asynchronous GET for one media segment and reports the headers, body, elapsed time and
 * failures to a LoaderCallback. A per-call client is derived from the given client, or from the
 * shared fallback, and its interceptor reports type, length and the Content-Range total through
 * onHeader before the body is read. In non-live mode the whole body goes to onResponse. In live
 * mode the body is wrapped in a ProgressResponseBody and the open stream goes to onResponseStream,
 * while the listener below fans chunks out to a StreamBuffer and sends the full body to onResponse
 * on close.
 */
package com.alravo.core.segment;

import com.alravo.core.logger.Logger;
import com.alravo.core.p2p.LoaderCallback;
import com.alravo.core.p2p.StreamListener;
import com.alravo.core.utils.InsecureHttpClient;

import e.k.a.i_2;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class HttpSegmentLoaderKt {
    public static final Call loadSegment(
            SegmentBase segment,
            Map<String, String> header,
            LoaderCallback callback,
            Call.Factory httpClient,
            boolean isLive,
            Long timeout
    ) {
        String url = segment.getUrlString();
        long sn = segment.getSN();
        int level = segment.getLevel();
        String segId = segment.getSegId();
        String logInfo = "httploader load segment url: " + url;
        if (header != null && header.containsKey("Range")) {
            logInfo = logInfo + " range " + header.get("Range");
        }
        if (Logger.isEnabled()) i_2.d(logInfo);
        // Start time for the elapsed milliseconds passed to onResponse in both modes; it covers
        // connecting and headers as well as the body transfer.
        long startTime = System.currentTimeMillis();
        // set once the response arrives, read by the progress listener
        final StreamBuffer[] chunks = new StreamBuffer[1];
        // Used only in live mode, where ProgressSource calls it on whichever thread reads the body
        // stream; update and onError do nothing while chunks[0] is null, which stays so when the
        // response had no positive content length.
        ProgressListener streamCache = new ProgressListener() {
            @Override
            public void onError(String error) {
                i_2.e(error);
                StreamBuffer streamBuffer = chunks[0];
                if (streamBuffer != null) {
                    streamBuffer.destroy();
                }
            }

            @Override
            public void bodyComplete(byte[] bytes, String contentType) {
                // ProgressSource calls this from close with the whole body array, so in live mode
                // onResponse arrives only after the consumer closes the stream.
                callback.onResponse(bytes, contentType, System.currentTimeMillis() - startTime);
            }

            @Override
            public void update(ByteBuffer byteBuffer, boolean completed) {
                StreamBuffer streamBuffer = chunks[0];
                if (streamBuffer != null) {
                    synchronized (streamBuffer) {
                        // Empty buffers are skipped entirely, including the completed flag they
                        // carry.
                        if (byteBuffer.hasRemaining()) {
                            if (completed) {
                                streamBuffer.completed = true;
                            }
                            synchronized (streamBuffer.listeners) {
                                streamBuffer.buffers.add(byteBuffer);
                                for (StreamListener listener : streamBuffer.listeners) {
                                    // Each listener gets its own duplicate, so reading it moves
                                    // neither the stored buffer's position nor the other
                                    // listeners' views.
                                    listener.onData(byteBuffer.duplicate(), streamBuffer.completed);
                                }
                            }
                            // No data can follow the final chunk, so the listeners are dropped
                            // once it has been delivered.
                            if (streamBuffer.completed) {
                                streamBuffer.listeners.clear();
                            }
                        }
                    }
                }
            }
        };
        // newBuilder shares the base client's connection pool and dispatcher, while the
        // interceptor and timeout added here stay on this call's client only.
        OkHttpClient modifiedHttpClient = (OkHttpClient) httpClient;
        if (modifiedHttpClient == null) {
            modifiedHttpClient = InsecureHttpClient.instance.client;
        }
        OkHttpClient.Builder builder = modifiedHttpClient.newBuilder()
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    Response originalResponse = chain.proceed(request);
                    String contentRange = originalResponse.header("Content-Range");
                    long totalSize = 0L;
                    if (contentRange != null) {
                        // For "bytes 0-99/1000" the part after the slash gives a total of 1000; an
                        // absent header or an unknown total "*" leaves 0.
                        String[] digits = contentRange.split("/", -1);
                        if (digits.length == 2 && !"*".equals(digits[1].trim())) {
                            totalSize = Long.parseLong(digits[1]);
                        }
                    }
                    ResponseBody responseBody = originalResponse.body();
                    if (responseBody == null) {
                        return originalResponse;
                    }
                    // Runs before the body is read in both modes; contentLength is -1 when the
                    // server sends no length.
                    callback.onHeader(String.valueOf(responseBody.contentType()), responseBody.contentLength(), totalSize);
                    // Non-live loads read the body in one piece in onResponse, so no progress
                    // wrapping is needed.
                    if (!isLive) {
                        return originalResponse;
                    }
                    ProgressResponseBody progressResponseBody = new ProgressResponseBody(responseBody, streamCache);
                    return originalResponse.newBuilder().body(progressResponseBody).build();
                });
        // Without a timeout the source client's read timeout applies.
        if (timeout != null) {
            builder.readTimeout(timeout, TimeUnit.MILLISECONDS);
        }
        // no-store keeps segment bytes out of any OkHttp cache; caller headers are added
        // afterwards, so they can still set User-Agent or Range.
        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .removeHeader("User-Agent")
                .cacheControl(new CacheControl.Builder().noStore().build())
                .method("GET", null);
        if (header != null) {
            for (Map.Entry<String, String> entry : header.entrySet()) {
                requestBuilder = requestBuilder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        Call call = builder
                .build()
                .newCall(requestBuilder.build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A caller's cancel surfaces here as an IOException and is not reported as a
                // failure.
                if (call.isCanceled()) {
                    return;
                }
                e.printStackTrace();
                // Code 0 marks a transport failure, unlike the HTTP status passed from onResponse
                // below.
                callback.onFailure(segment.getSegId(), 0, false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String defaultContentType;
                // The segment type supplies the content type used when the response has no
                // content-type header.
                if (segment instanceof DashSegment) {
                    defaultContentType = DashSegment.DEFAULT_CONTENT_TYPE;
                } else if (segment instanceof HlsSegment) {
                    defaultContentType = HlsSegment.contentType;
                } else {
                    defaultContentType = "";
                }
                try {
                    // Non-2xx codes jump to the catch below, which closes the response and reports
                    // the status.
                    if (!response.isSuccessful()) {
                        throw new Exception("unexpected response code " + response.code());
                    }
                    String contentType = response.header("content-type", defaultContentType);
                    if (contentType == null) {
                        contentType = "";
                    }
                    ResponseBody body = response.body();
                    if (body == null) {
                        throw new Exception("response body is null");
                    }
                    byte[] bytes;

                    long contentLength = body.contentLength();
                    // Live mode needs the callback to be a SegmentLoaderCallback; otherwise the
                    // cast throws and the catch reports a failure.
                    if (isLive) {
                        // Without a positive length no StreamBuffer is made, so onResponseStream
                        // receives null and the progress listener ignores chunks.
                        if (contentLength > 0L) {
                            // Set before onResponseStream so that reads of the stream, which drive
                            // update, already find the buffer.
                            chunks[0] = new StreamBuffer(
                                    sn,
                                    level,
                                    segId,
                                    (int) contentLength
                            );
                        }
                        ((SegmentLoaderCallback) callback).onResponseStream(
                                body.byteStream(),
                                contentType, contentLength,
                                chunks[0]
                        );
                    } else {
                        bytes = body.bytes();
                        body.close();
                        // A cancel during the body read skips onResponse, so a cancelled load
                        // delivers nothing.
                        if (!call.isCanceled()) {
                            callback.onResponse(
                                    bytes,
                                    contentType,
                                    System.currentTimeMillis() - startTime
                            );
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    response.close();
                    // Reported with the HTTP status, which is still 2xx when the failure came from
                    // a missing body or a failed cast.
                    callback.onFailure(segment.getSegId(), response.code(), false);
                }
            }
        });

        // Returned before any response arrives, so the caller can cancel the load.
        return call;
    }

}
