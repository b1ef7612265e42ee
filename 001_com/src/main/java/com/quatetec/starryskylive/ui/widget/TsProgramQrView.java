/*
 * A ProgramQrView variant for the timeshift program QR. It changes only the three overridden
 * hooks, returning its own layout resource and fixed position and source identifier strings.
 */
package com.quatetec.starryskylive.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.audiovisual.live.R;

public class TsProgramQrView extends ProgramQrView {
    public TsProgramQrView(@NonNull Context context) {
        super(context);
    }

    public TsProgramQrView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TsProgramQrView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_programqr_ts;
    }

    @Override
    public String getPos() {
        return "dialog_program_timeshift";
    }

    @Override
    public String getSource() {
        return "ProgramTimeshift";
    }
}
