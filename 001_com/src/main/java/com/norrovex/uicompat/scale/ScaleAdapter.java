/*
 * Base adapter that runs ScaleSizeUtil.scaleView on row views the subclass creates from scratch in
 * getScaleView.
 */
package com.norrovex.uicompat.scale;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class ScaleAdapter extends BaseAdapter {
    public abstract View getScaleView(int position, View convertView, ViewGroup parent);

    @Override // android.widget.Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        // This is captured before getScaleView runs. A recycled convertView already went through
        // scaleView when it was first made, so only rows built without one are scaled.
        boolean isNewView = convertView == null;
        View view = getScaleView(position, convertView, parent);
        if (isNewView) {
            ScaleSizeUtil.getInstance().scaleView(view);
        }
        return view;
    }
}
