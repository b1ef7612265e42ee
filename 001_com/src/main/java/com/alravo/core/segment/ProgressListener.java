package com.alravo.core.segment;

import java.nio.ByteBuffer;

/**
 * Told by ProgressSource of each full 64000-byte chunk, the whole body at close, and read errors.
 */
public interface ProgressListener {
    void onError(String error);

    void bodyComplete(byte[] bytes, String contentType);

    void update(ByteBuffer byteBuffer, boolean completed);
}
