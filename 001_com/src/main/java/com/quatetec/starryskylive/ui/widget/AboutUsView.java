/*
 * Builds an about panel showing a QR image, the app version and a focusable upload label whose
 * click runs LogUploader.upload(). The constructor inflates and scales the layout, then wires the
 * label in initView; under the Kklive setting the label also restyles itself on focus changes. Key
 * presses on the label go through onKey, which hands left and right to the listener given to
 * setOverStep and swallows the other arrows.
 */
package com.quatetec.starryskylive.ui.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import app.live.ui.AppInfo;
import app.live.ui.AppSettings;
import app.image.ImageLoader;
import app.live.ui.ScaleAnimator;
import app.leanback.listener.KeyNavigationListener;
import app.util.ViewUtils;
import logging.LogUploader;

import com.audiovisual.live.R;
import com.norrovex.uicompat.scale.ScaleSizeUtil;

import java.util.Arrays;

public class AboutUsView extends CarveLineLFrameLayout implements View.OnKeyListener {
    /**
     * Stays null until setOverStep is called; while it is null, onKey returns false for every key,
     * so normal focus movement applies.
     */
    public KeyNavigationListener overStepListener = null;
    public TextView uploadView;
    public FragmentManager fragmentManager;

    public AboutUsView(Context context) {
        this(context, null);
    }

    public AboutUsView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AboutUsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_aboutus, this, true);
        ScaleSizeUtil.getInstance().scaleView(this);
        initView();
    }

    /** Adds the panel to the container, which it fills, and shows the container. */
    public static AboutUsView create(ViewGroup container) {
        return ViewUtils.createView(AboutUsView.class, container);
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public final void initView() {
        ImageView qr = findViewById(R.id.aboutus_qr);
        String qrUrl = AppInfo.getQrUrl();
        ImageLoader.load(qr, qrUrl, ScaleSizeUtil.getInstance().scaleHeight(220), 0);
        TextView version = findViewById(R.id.aboutus_version);
        version.setText(AppInfo.getVersionText(getContext()));

        uploadView = findViewById(R.id.aboutus_upload);
        uploadView.setOnClickListener(v -> LogUploader.upload());
        uploadView.setOnKeyListener(this);
        // Only under this setting is the label restyled on focus; setTxt(false) gives it its
        // resting look, underlined and tinted with color_txt, before it is ever focused.
        if (AppSettings.isKkliveApp()) {
            uploadView.setOnFocusChangeListener((v, hasFocus) -> {
                updateFocusState(v, hasFocus);
            });
            setTxt(false);
        }
    }

    /**
     * Runs on each focus change of the label. setTxt runs last and sets the background again, so a
     * focused label ends on bg_item_maincontent and an unfocused one ends with no background.
     */
    private void updateFocusState(View view, boolean hasFocus) {
        uploadView.setBackgroundResource(hasFocus ? R.drawable.bg_item_maincontent : R.drawable.bg_item_commonwhite20);
        ScaleAnimator.playSurprise(view, hasFocus);
        setTxt(hasFocus);
    }

    /**
     * Focused, the label shows plain text on the highlight background; unfocused, the same text is
     * underlined and tinted with color_txt over its whole length.
     */
    private void setTxt(boolean hasFocus) {
        uploadView.setBackgroundResource(hasFocus ? R.drawable.bg_item_maincontent : 0);
        if (hasFocus) {
            String text = "上传日志";
            uploadView.setText(text);
        } else {
            SpannableString content = new SpannableString("上传日志");
            UnderlineSpan underline = new UnderlineSpan();
            content.setSpan(underline, 0, content.length(), 0);
            ForegroundColorSpan color = new ForegroundColorSpan(getResources().getColor(R.color.color_txt));
            content.setSpan(color, 0, content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            uploadView.setText(content);
        }
    }

    public void requestUploadFocus() {
        if (uploadView != null) {
            uploadView.requestFocus();
        }
    }

    @Override
    public boolean hasFocusable() {
        return uploadView != null && uploadView.hasFocus();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        int action = event.getAction();
        if (action == KeyEvent.ACTION_DOWN) {
            if (overStepListener != null) {
                // right and left keys hand focus over to the neighbouring view
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && AppSettings.isKkliveApp()) {
                    return overStepListener.onKeyNavigate(null, null, 2);
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    return overStepListener.onKeyNavigate(null, null, 0);
                } else if (Arrays.asList(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN).contains(keyCode)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setOverStep(KeyNavigationListener overStepListener) {
        this.overStepListener = overStepListener;
    }
}
