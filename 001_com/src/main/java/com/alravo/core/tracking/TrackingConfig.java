/*
 * Holds two shared constants: a string that TextUtil.decode produces from a fixed encoded literal
 * when the class loads, and the JSON media type with UTF-8 charset.
 */
package com.alravo.core.tracking;

import app.live.ui.TextUtil;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.MediaType;

public final class TrackingConfig {

    public static final String decodedValue = TextUtil.decode("d3NzOi8vc2lnbmFsLmNkbmJ5ZS5jb20=");
    public static final MediaType jsonMediaType;

    static {
        // MediaType.get throws on a malformed type rather than returning null, so this literal
        // always yields a value.
        MediaType mediaType = MediaType.get("application/json; charset=utf-8");
        Intrinsics.checkNotNullExpressionValue(mediaType, "get(\"application/json; charset=utf-8\")");
        jsonMediaType = mediaType;
    }
}
