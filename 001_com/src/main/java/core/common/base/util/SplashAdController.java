/*
 * Shows one splash ad and tells the caller once when it ends. show fetches the ad list over HTTP,
 * and showAd, on the main thread, puts the first ad in the container. A self-reposting tick then
 * counts the ad's duration down on the count-down line. complete is the single exit for the timer,
 * skip() and every error path; it clears the views and calls the callback. The controller is one
 * per activity and keeps the callback, views and count-down state between these calls.
 */
package core.common.base.util;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.IOException;

import api.live.Advertisement;
import app.live.ui.AdManager;
import app.live.ui.AppRuntime;
import app.live.ui.VideoPlayerManager;
import net.ellazo.ApiConfig;
import net.ellazo.HttpClient;
import net.ellazo.ProtoCodec;
import okhttp3.Call;
import okhttp3.Response;

/**
 * The splash ad: fetches the "splash" ads, shows the first (image, or video through
 * VideoPlayerManager) in the container for its duration while the count-down line shows the
 * seconds left, then reports completion. No ad, a failed fetch or skip() completes at once. The
 * shown ad is handed to AdManager as the start-up ad, whose jump picks the home's first channel.
 */
public class SplashAdController {
    public interface AdCallback {
        void onAdComplete();
    }

    private static SplashAdController instance;
    private final Activity activity;
    private AdCallback callback;
    private FrameLayout container;
    private TextView countDown;
    private int secondsLeft;
    private boolean completed;

    /**
     * Each run shows secondsLeft and then lowers it. For a duration of 3 it shows 3, 2 and 1 a
     * second apart and completes on the fourth run, so the ad stays about 3 seconds.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (completed) return;
            if (secondsLeft <= 0) {
                complete();
                return;
            }
            countDown.setVisibility(View.VISIBLE);
            countDown.setText(secondsLeft + "s  按右键跳过");
            secondsLeft--;
            AppRuntime.getInstance().postDelayed(this, 1000);
        }
    };

    private SplashAdController(Activity activity) {
        this.activity = activity;
    }

    public static synchronized SplashAdController getInstance(Activity activity) {
        // A different activity gets a fresh controller with completed cleared, while the same
        // activity keeps reusing its old one.
        if (instance == null || instance.activity != activity) {
            instance = new SplashAdController(activity);
        }
        return instance;
    }

    public void show(AdCallback callback, FrameLayout container, TextView countDown) {
        this.callback = callback;
        this.container = container;
        this.countDown = countDown;
        HttpClient.enqueue(ApiConfig.getInstance().buildAdRequest("splash"), new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Call call, Response response) {
                Advertisement.AdList list = null;
                try {
                    if (response.isSuccessful()) {
                        list = ProtoCodec.parseResponse(Advertisement.AdList.class, response.body().bytes());
                    }
                } catch (IOException ignored) {
                }
                final Advertisement.Ad ad = list == null || list.getListCount() == 0 ? null : list.getList(0);
                // The network callback only parses; showAd adds views, so it is moved to the main
                // thread.
                AppRuntime.getInstance().runOnMainThread(() -> showAd(ad));
            }

            @Override
            public void onFailure(Call call, IOException e) {
                AppRuntime.getInstance().runOnMainThread(() -> showAd(null));
            }
        });
    }

    private void showAd(Advertisement.Ad ad) {
        if (completed) return;
        // A zero or negative duration, or an activity already finishing, ends the splash at once
        // instead of showing the ad.
        if (ad == null || ad.getDuration() <= 0 || activity.isFinishing()) {
            complete();
            return;
        }
        if (ad.getType() == Advertisement.AdType.AdTypeVideo) {
            VideoPlayerManager.getInstance().play(container, ad.getUrl());
        } else {
            ImageView image = new ImageView(activity);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            container.addView(image, new FrameLayout.LayoutParams(-1, -1));
            Glide.with(activity).load(ad.getUrl()).into(image);
        }
        AdManager.getInstance(activity).startupAd = ad;
        secondsLeft = ad.getDuration();
        // The first tick runs at once, so the full duration is on screen before the first
        // one-second delay.
        tick.run();
    }

    /** Ends the ad now (D-pad right on the splash). */
    public void skip() {
        // Posting keeps complete on the main thread, where tick and showAd also run.
        AppRuntime.getInstance().runOnMainThread(this::complete);
    }

    private void complete() {
        // The guard makes completion happen once: a skip after the timer ended does nothing.
        // Before show has set a callback, skip does nothing either and leaves completed false.
        if (completed || callback == null) return;
        completed = true;
        // Drops a tick already posted, so the count-down cannot run on after a skip.
        AppRuntime.getInstance().removeCallbacks(tick);
        if (countDown != null) countDown.setVisibility(View.GONE);
        if (container != null) container.removeAllViews();
        callback.onAdComplete();
    }
}
