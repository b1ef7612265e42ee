package com.quatetec.starryskylive.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

/**
 * The Olympic subject page that the channel panel shows for the Olympic group.
 */
public class OlympicView extends UefaView {

    public OlympicView(Context context) {
        this(context, null);
    }

    public OlympicView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
