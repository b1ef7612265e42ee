package com.live.app.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Entry to Glide's request builder for the views that shape their own requests.
 */
public class GlideLoader {
    public static RequestManager with(Context context) {
        return Glide.with(context);
    }
}
