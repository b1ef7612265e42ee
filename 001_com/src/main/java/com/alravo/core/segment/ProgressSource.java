/*
 * Copies each body read into one array the size of the full content length and hands the data to
 * the progress listener in 64000-byte chunks while the consumer is still reading. The buffer's
 * mark sits at the start of the next undelivered chunk, and chunkIndex counts the chunks already
 * sent, so the mark is at chunkIndex * 64000. On close any remainder is sent flagged as completed,
 * and the whole array goes to bodyComplete. With a total of 150000, chunks leave at 64000 and
 * 128000 bytes, and close sends the last 22000.
 */
package com.alravo.core.segment;

import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import okio.ForwardingSource;
import okio.Source;

public final class ProgressSource extends ForwardingSource {
    private static final int MINI_BUFFER_SIZE = 64000;

    public boolean marked;
    @SuppressWarnings("unused")
    public volatile boolean closed;
    public int chunkIndex;
    public final ProgressResponseBody body;
    public final long totalLength;
    public final ByteBuffer buffer;

    public ProgressSource(ProgressResponseBody body, Source source) {
        super(source);
        this.body = body;
        totalLength = body.getResponseBody().contentLength();
        buffer = ByteBuffer.allocate((int) Math.max(totalLength, 0L)); // -1: length unknown
    }

    @Override
    public void close() throws IOException {
        super.close();
        // Stops a second close from sending the remainder and bodyComplete again.
        if (!closed) closed = true; else return;
        if (buffer.position() - chunkIndex * MINI_BUFFER_SIZE > 0) {
            int leftChunkSize = buffer.position() - chunkIndex * MINI_BUFFER_SIZE;
            if (!(1 <= leftChunkSize && leftChunkSize <= MINI_BUFFER_SIZE)) {//a leftover chunk holds at most 64000 bytes
                Logger.e("error in InputStreamWrapper, size is " + leftChunkSize);
            } else {
                byte[] bytes = new byte[leftChunkSize];
                ((Buffer) buffer).reset();
                buffer.get(bytes, 0, leftChunkSize);
                body.progressListener
                        .update(ByteBuffer.wrap(bytes), true);
            }
        }
        // When the length was unknown the array is empty, so bodyComplete receives no bytes.
        body.progressListener.bodyComplete(
                buffer.array(),
                String.valueOf(body.getResponseBody().contentType())
        );
    }

    @Override
    public long read(okio.Buffer sink, long byteCount) throws IOException {
        // Reports an unbounded read request to the listener and returns 0 without reading.
        if (byteCount == -1L) {
            body.progressListener
                    .onError("ProgressResponseBody byteCount is " + byteCount);
            return 0L;
        }
        long bytesRead = super.read(sink, byteCount);
        // read() returns the number of bytes read, or -1 if this source is exhausted.
        if (totalLength <= 0L || bytesRead == -1L) {
            return bytesRead;
        }
        if (!marked) {
            marked = true;
            ((Buffer) buffer).mark();
        }
        okio.Buffer copy = new okio.Buffer();
        // Copies without consuming, so the caller still receives the bytes in sink.
        sink.copyTo(copy, 0L, bytesRead);
        byte[] bytes = copy.readByteArray();
        buffer.put(bytes, 0, (int) bytesRead);
        // hand over every full mini buffer as soon as it is filled
        if (buffer.position() - chunkIndex * MINI_BUFFER_SIZE >= MINI_BUFFER_SIZE) {
            byte[] chunk = new byte[MINI_BUFFER_SIZE];
            int currentPosition = buffer.position();
            ((Buffer) buffer).reset();
            buffer.get(chunk, 0, MINI_BUFFER_SIZE);
            ((Buffer) buffer).mark();
            // The chunk is flagged completed when it ends exactly at the total; for a 128000-byte
            // body that is the second chunk, and close then has no remainder to send.
            body.progressListener
                    .update(
                            ByteBuffer.wrap(chunk),
                            buffer.position() == (int) totalLength
                    );
            ((Buffer) buffer).position(currentPosition);
            chunkIndex++;
        }
        return bytesRead;
    }
}
