/*
 * Shows a loading bar over playback, with motion that depends on the client: a sliding translate
 * animation for the audiovisual package, an animated image loaded through Glide under the Kklive
 * setting, and no bar otherwise. initView starts the motion once, setVisibility starts it again
 * each time the view is made visible, and hide sets the view GONE and clears the animation.
 */
package com.quatetec.starryskylive.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.request.RequestOptions;
import com.norrovex.base.glide.GlideLoader;

import app.live.ui.AppRuntime;
import app.live.ui.AppSettings;

import com.audiovisual.live.R;
import com.norrovex.uicompat.scale.ScaleSizeUtil;

/**
 * 播放时显示线条等待动画
 */
public class PlayLoadingView extends RelativeLayout implements Runnable {
    public ImageView barView;
    /**
     * Kept for the GlideLoader.with call in startLoadingGif.
     */
    public final Context context;

    public PlayLoadingView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public PlayLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public PlayLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public final void initView() {
        RelativeLayout rootView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_playloading, this, true);
        ScaleSizeUtil.getInstance().scaleViewGroup(this);
        // barView stays null for any client that matches neither branch, and setVisibility and
        // hide then leave it alone.
        if (AppSettings.getClientId().equals(AppSettings.audiovisualPackage)) {
            barView = rootView.findViewById(R.id.tv_channel_bar);
            int moveWidth = ScaleSizeUtil.getInstance().scaleWidth(202);
            // Slides the bar horizontally from its place to 202 design pixels, scaled, to the
            // right over 200 ms, restarting from the start without end.
            TranslateAnimation animation = new TranslateAnimation(0, moveWidth, 0, 0);
            animation.setFillBefore(true);
            animation.setDuration(200);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setRepeatMode(Animation.RESTART);
            barView.startAnimation(animation);
        } else if (AppSettings.isKkliveApp()) {
            barView = rootView.findViewById(R.id.tv_channel_bar);
            startLoadingGif();
        }
    }

    /**
     * Loads the animated drawable into barView with centerCrop, showing kklive_loading_jt while
     * loading and on error; any exception from building or starting the request is ignored.
     */
    public final void startLoadingGif() {
        try {
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.kklive_loading_jt)
                    .error(R.drawable.kklive_loading_jt)
                    .centerCrop();
            GlideLoader.with(context).load(R.drawable.kklive_loading).apply(options).into(barView);
        } catch (Exception e) {

        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Going GONE drops any run() queued on the shared handler; any other visibility starts the
        // bar motion again, with the new TranslateAnimation or Glide load taking the place of the
        // previous one.
        if (visibility == GONE) {
            AppRuntime.getInstance().getHandler().removeCallbacks(this);
        } else if(barView!=null) {
            if (AppSettings.isAudiovisualApp()) {
                int moveWidth = ScaleSizeUtil.getInstance().scaleWidth(202);
                TranslateAnimation animation = new TranslateAnimation(0, moveWidth, 0, 0);
                animation.setFillBefore(true);
                animation.setDuration(200);
                animation.setRepeatCount(Animation.INFINITE);
                animation.setRepeatMode(Animation.RESTART);
                barView.startAnimation(animation);
            }else if (AppSettings.isKkliveApp()) {
                startLoadingGif();
            }
        }
    }

    @Override
    public void run() {
        setVisibility(GONE);
    }

    public void hide() {
        setVisibility(GONE);
        // Only the View animation is cleared here; hide does nothing to the Glide load.
        if (barView != null) {
            barView.clearAnimation();
        }
    }
}
