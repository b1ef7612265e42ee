/*
 * Full-screen overlay shown when a live channel's stream fails. It counts down and then asks the
 * home activity to switch channel, reports the failure, and shows either a QR/login panel with a
 * feedback button or a plain empty-state message. AppConfig.loginOpen picks the mode when the view
 * is built: only when it is set is the layout inflated and the QR views bound, and otherwise the
 * empty icon and text are created in code. Both modes add the countdown text, which run() rewrites
 * once per second on the AppRuntime handler after startCountdown() posts it. attachTo() stores the
 * channel controller in a static field that every instance reads for the channel name and the
 * feedback report.
 */
package com.quatetec.starryskylive.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import api.live.Channel;

import app.AppConstants;
import api.ApiManager;
import api.HttpRequestHelper;
import app.account.CacheConfig;
import app.config.login.LoginCallback;
import app.user.stats.StatsTracker;
import app.image.ImageLoader;
import live.player.controller.LivePlayController;
import app.channel2.PlaybackTracker;
import app.renmelix.RenmeLixManager;
import app.util.AppConfig;
import app.util.DeviceUtil;
import app.util.ImageCacheManager;
import app.live.ui.AdManager;
import app.live.ui.AppRuntime;
import app.live.ui.NetworkUtils;
import app.util.QrCodeUtil;
import app.live.ui.TextUtil;
import app.util.ToastUtil;
import app.util.ViewUtils;

import com.audiovisual.live.R;
import com.norrovex.base.data.DataUploader;
import com.norrovex.base.user.entity.QrCodeDataEntity;
import com.norrovex.base.widget.PopAdView;
import com.norrovex.uicompat.scale.ScaleSizeUtil;
import com.quatetec.starryskylive.ui.act.SSHomeActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class StreamInvalidView extends FrameLayout implements Runnable {
    /**
     * The %s receives the remaining seconds with an S suffix, e.g. 30S.
     */
    public final String countdownFormat = "即将自动换台 | %s";
    /**
     * Static and shared by all instances, so the latest attachTo() call wins. It may be null, and
     * every reader checks it first.
     */
    public static LivePlayController sChannelHolder;
    /**
     * Together with DELAY this gives a 30300 ms deadline. The extra 300 ms makes the first tick
     * compute 30300/1000 = 30 and show 30S; a bare 30000 would give a few ms under 30000, which
     * truncates to 29.
     */
    private static final long SHOW_EXIT_TIME = 30000L;
    private static final long DELAY = 300L;
    /**
     * Wall-clock milliseconds, set by startCountdown() and compared against
     * System.currentTimeMillis() on every tick.
     */
    public long switchDeadline = 0;
    public ImageView bgView;
    public ImageView qrView;
    public TextView actionButton;
    public ImageView qrIconView;
    public ImageView qrIconBgView;
    public TextView countdownText;
    public ImageView qrTipImage;
    public TextView qrTipText;
    public TextView channelNameText;

    public ImageView emptyIcon;
    public TextView emptyText;

    /**
     * When true, run() shows a fixed prompt instead of the number and stops reposting itself, so
     * no automatic switch happens.
     */
    public boolean lastChannel = false;

    public StreamInvalidView(@NonNull Context context) {
        this(context, null);
    }

    public StreamInvalidView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StreamInvalidView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (AppConfig.getInstance().loginOpen) {
            // bindViews() (through initContent) relies on this layout, so both branches test the
            // same loginOpen flag.
            LayoutInflater.from(context).inflate(R.layout.view_straeam_invalid, this, true);
            ScaleSizeUtil.getInstance().scaleView(this);
        }
        initContent();
    }

    public final void refreshQrCode(boolean success, QrCodeDataEntity qrCodeDataEntity) {
        // The UI work is posted through AppRuntime instead of run inline. When success is true the
        // entity must be non-null, which onQrCodeLoaded checks before passing true; on failure it
        // is ignored and null is passed.
        AppRuntime.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (sChannelHolder != null) {
                    channelNameText.setText(sChannelHolder.getCurrentChannel().getPName());
                }

                if (success) {
                    qrTipImage.setVisibility(GONE);
                    qrTipText.setVisibility(GONE);
                    qrIconView.setVisibility(VISIBLE);
                    qrIconBgView.setVisibility(VISIBLE);
                    qrView.setVisibility(VISIBLE);
                    // The login QR is drawn locally from the entity's URL at scaled height 290,
                    // unlike showQrCodeFromConfig, which loads a configured QR at 310.
                    Bitmap bitmap = QrCodeUtil.createBitmap(qrCodeDataEntity.getData().getUrl(),
                            ScaleSizeUtil.getInstance().scaleHeight(290), 0);
                    ImageLoader.loadBitmap(getContext(), bitmap, qrView);
                } else {
                    qrTipImage.setVisibility(VISIBLE);
                    ImageCacheManager.getInstance().cancel(qrView);
                    qrView.setVisibility(GONE);
                    qrTipText.setText("二维码加载失败");
                    qrTipText.setVisibility(VISIBLE);
                    qrIconView.setVisibility(GONE);
                    qrIconBgView.setVisibility(GONE);
                    ImageLoader.loadDrawable(qrTipImage, R.drawable.qr_getqrcode_failed);
                }
            }
        });
    }

    /**
     * The button's text acts as its state. stream_ok_key_1 means feedback has not been sent yet
     * and gets bg_stream_btn; any other text, including stream_ok_key_2 after feedback, gets the
     * plain background. In empty mode the button is never bound, so this returns early.
     */
    public void updateActionButtonBackground() {
        if (actionButton == null)
            return;
        String text = actionButton.getText().toString();
        if (TextUtils.equals(text, getContext().getResources().getString(R.string.stream_ok_key_1))) {
            actionButton.setBackgroundResource(R.drawable.bg_stream_btn);
        } else {
            actionButton.setBackgroundResource(R.drawable.bg_item_commonwhite10);
        }
    }

    public void refreshStatus() {
        // The background is refreshed first. Then, in QR mode, the login state is checked again,
        // so a login made elsewhere switches the panel to the configured QR.
        updateActionButtonBackground();
        if (AppConfig.getInstance().loginOpen) {
            showLoginOrQr();
        }
    }

    public void showStreamInvalid(boolean lastChannel) {
        // The flag is set before the countdown starts, so the first posted tick already sees it.
        // The show event is reported after that.
        setLastChannel(lastChannel);
        startCountdown();
        uploadFailureEvent(true);
    }

    public void hide() {
        setVisibility(GONE);
        // Dropping the pending tick here means a hidden view never reaches the channel switch
        // later.
        AppRuntime.getInstance().getHandler().removeCallbacks(this);
        ViewUtils.removeView(this);
        StatsTracker.getInstance().track("源失效界面退出");
    }

    /**
     * Only valid once the layout has been inflated. updateActionButtonBackground() can run mid-way
     * because it needs only actionButton.
     */
    public final void bindViews() {
        bgView = findViewById(R.id.stream_in_bg);
        qrView = findViewById(R.id.stream_in_qr);
        actionButton = findViewById(R.id.stream_in_btn);
        updateActionButtonBackground();
        qrIconView = findViewById(R.id.stream_in_qr_code_icon);
        qrIconBgView = findViewById(R.id.stream_in_qr_code_icon_bg);
        qrTipImage = findViewById(R.id.personal_qr_code_image_tip);
        qrTipText = findViewById(R.id.stream_qr_tip);
        channelNameText = findViewById(R.id.stream_in_channel_name);
    }

    public final void initContent() {
        if (AppConfig.getInstance().loginOpen) {
            initQrMode();
        } else {
            addEmptyView();
        }
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    /**
     * A static helper that does not use this view. It paints the parent's background and adds a
     * FIT_XY offline image, 915×450 scaled, at a scaled offset of 420 left and 296 top, then
     * returns the image.
     */
    public static ImageView createOfflineImage(FrameLayout parent) {
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        parent.setBackgroundColor(parent.getContext().getResources().getColor(R.color.color_bg_common));
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                ScaleSizeUtil.getInstance().scaleWidth(915), ScaleSizeUtil.getInstance().scaleHeight(450));
        fl.gravity = Gravity.TOP | Gravity.LEFT;
        fl.leftMargin = ScaleSizeUtil.getInstance().scaleWidth(420);
        fl.topMargin = ScaleSizeUtil.getInstance().scaleHeight(296);
        parent.addView(imageView, fl);

        ImageLoader.setImageResource(imageView, R.drawable.ic_channel_offine);
        return imageView;
    }

    public static StreamInvalidView attachTo(FrameLayout parent, LivePlayController channelHolder) {
        // The holder is stored before the null check, so it is replaced even when parent is null
        // and null is returned.
        sChannelHolder = channelHolder;
        if (parent == null) {
            return null;
        }
        StreamInvalidView view = ViewUtils.inflate(StreamInvalidView.class, parent);
        if (view != null) {
            view.setBackgroundColor(Color.BLACK);
        }
        return view;
    }

    public final void addCountdownView() {
        countdownText = new TextView(getContext());
        countdownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleSizeUtil.getInstance().scaleTextSize(35));
        countdownText.setTextColor(getResources().getColor(R.color.white_80));
        if (DeviceUtil.isTv()) {
            countdownText.setBackgroundResource(R.drawable.bg_stream_number);
        } else {
            countdownText.setBackgroundResource(R.drawable.selector_exit_btn);
        }
        countdownText.setGravity(Gravity.CENTER);
        int padding = ScaleSizeUtil.getInstance().scaleWidth(20);
        // The vertical padding is a quarter of the horizontal padding by integer division; a
        // padding of 20 px gives 5 px top and bottom.
        countdownText.setPadding(padding, padding / 4, padding, padding / 4);
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        fl.gravity = Gravity.TOP | Gravity.END;
        fl.topMargin = ScaleSizeUtil.getInstance().scaleWidth(80);
        fl.rightMargin = ScaleSizeUtil.getInstance().scaleWidth(80);
        addView(countdownText, fl);

        // This initial text matches what the first tick shows, so the label does not jump when
        // counting starts.
        String count_down = String.format("即将自动换台 | %s", "30S");
        countdownText.setText(count_down);
    }

    @Override
    public void run() {
        // Integer division truncates. With 1300 ms left the label shows 1S; with 300 ms left
        // remain is 0 and the switch branch runs.
        long remain = (switchDeadline - System.currentTimeMillis()) / 1000;
        if (remain <= 0) {
            Context context = getContext();
            // The switch happens only when the view sits in SSHomeActivity. In every case the
            // method returns without reposting, so the countdown ends here.
            if (context instanceof SSHomeActivity) {
                PlaybackTracker.switchChannel("频道播放失败换台");
                ((SSHomeActivity) context).stopPlayerAudio();
            }
            return;
        }
        // Each tick makes the view visible again.
        setVisibility(VISIBLE);
        if (lastChannel) {
            countdownText.setText("频道失效，请按【上下】键换台");
        } else {
            countdownText.setText(String.format(countdownFormat, remain + "S"));
            AppRuntime.getInstance().getHandler().postDelayed(this, 1000);
        }

    }

    public void startCountdown() {
        switchDeadline = System.currentTimeMillis() + SHOW_EXIT_TIME + DELAY;
        // Removing before posting keeps a single tick chain. Otherwise repeated calls would leave
        // two self-reposting chains and the label would update twice a second.
        AppRuntime.getInstance().getHandler().removeCallbacks(this);
        AdManager.getInstance(getContext()).cancelAds();
        AppRuntime.getInstance().getHandler().post(this);
        // The product is shown when the network is disconnected or when its type string differs
        // from PopAdView.TAG.
        boolean wifiConnected = NetworkUtils.isNetworkConnected(getContext()) && TextUtils.equals(NetworkUtils.getType(getContext()), PopAdView.TAG);
        if (!wifiConnected)
            RenmeLixManager.getInstance().showProductIfNeeded();
    }

    /**
     * The flag only picks the event name: true for the show event, false for the feedback event.
     * Reads the static LivePlayController.lastPlayedChannel, not sChannelHolder, and uploads nothing when it is
     * null.
     */
    public final void uploadFailureEvent(boolean success) {
        Channel.PinDao pinDao = LivePlayController.lastPlayedChannel;
        if (pinDao == null)
            return;
        Map<String, Object> params = new HashMap<>();
        params.put("channelId", pinDao.getPid());
        DataUploader.uploadUm(AppConstants.context, success ? "source_failure_show" : "source_failure_feedback", params, false);
    }

    public void setLastChannel(boolean lastChannel) {
        this.lastChannel = lastChannel;
    }

    public final void addEmptyView() {
        emptyIcon = new ImageView(getContext());
        emptyIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        FrameLayout.LayoutParams fl;
        // Tablets get a 350×350 icon placed at a scaled top margin of 291. Other devices get a
        // 443×316 icon centred in the view.
        if (DeviceUtil.isTablet()) {
            fl = new FrameLayout.LayoutParams(
                    ScaleSizeUtil.getInstance().scaleWidth(350), ScaleSizeUtil.getInstance().scaleHeight(350));
            fl.gravity = Gravity.CENTER_HORIZONTAL;
            fl.topMargin = ScaleSizeUtil.getInstance().scaleHeight(291);
        } else {
            fl = new FrameLayout.LayoutParams(
                    ScaleSizeUtil.getInstance().scaleWidth(443), ScaleSizeUtil.getInstance().scaleHeight(316));
            fl.gravity = Gravity.CENTER;
        }
        addView(emptyIcon, fl);

        ImageLoader.loadImage(getContext(), R.drawable.ic_home_empty, emptyIcon, null);
        emptyText = new TextView(getContext());
        SpannableString spannable = new SpannableString(getResources().getString(R.string.stream_empty));
        // Colours the last 13 characters of stream_empty. The string must be at least 13
        // characters long, or the negative start makes setSpan throw.
        spannable.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.color_txt60)),
                spannable.length() - 13,
                spannable.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        emptyText.setText(spannable);
        emptyText.setGravity(Gravity.CENTER);
        emptyText.setTextColor(getResources().getColor(R.color.white_50));
        emptyText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                ScaleSizeUtil.getInstance().scaleTextSize(40));
        fl = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        fl.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        fl.topMargin = ScaleSizeUtil.getInstance().scaleHeight(728);

        addView(emptyText, fl);

        // The countdown label is added in empty mode as well, so run() can use countdownText in
        // either mode.
        addCountdownView();
    }

    public final void startLoginFlow() {
        // Registers qrView with the image cache before the login flow starts. The callbacks below
        // feed refreshQrCode() and showLoginSuccess().
        ImageCacheManager.getInstance().registerView(qrView, "StreamInvalid");
        CacheConfig.getInstance().showLogin(new LoginCallback() {
            @Override
            public void onQrCodeFailed() {
                refreshQrCode(false, null);
            }

            @Override
            public void onLoginSuccess(boolean success) {
                // The success tip is shown first, and then the login dialog is dismissed.
                showLoginSuccess();
                CacheConfig.getInstance().dismissLogin();
            }

            @Override
            public void onQrCodeLoaded(QrCodeDataEntity qrCodeDataEntity) {
                // A null entity or an empty URL is handled as a failed QR load.
                if (qrCodeDataEntity == null || TextUtil.isEmpty(qrCodeDataEntity.getData().getUrl())) {
                    refreshQrCode(false, null);
                } else {
                    refreshQrCode(true, qrCodeDataEntity);
                }

            }

            @Override
            public void onStatusCode(int code) {

            }

            @Override
            public void onDismiss() {

            }
        }, "", "StreamInvalid", "dialog_login_stream");
    }

    /**
     * bindViews() must run first, because showLoginOrQr() writes to qrView and channelNameText.
     */
    public void initQrMode() {
        bindViews();
        ImageLoader.loadDrawable(bgView, R.drawable.bg_stream_cfg);

        showLoginOrQr();

        addCountdownView();
    }

    public final void showLoginOrQr() {
        // When logged in, the configured stream-invalid QR is shown. Otherwise the login flow
        // starts and supplies a login QR.
        if (CacheConfig.getInstance().isLoggedIn()) {
            showQrCodeFromConfig();
        } else {
            startLoginFlow();
        }
    }

    public final void showQrCodeFromConfig() {
        if (sChannelHolder != null) {
            // The channel name comes from the shared static holder and is left unchanged when no
            // holder is attached.
            channelNameText.setText(sChannelHolder.getCurrentChannel().getPName());
        }
        String qrUrl = AppConfig.getInstance().streamInvalidQr;
        QrCodeUtil.loadQrCode(qrView, qrUrl, ScaleSizeUtil.getInstance().scaleHeight(310), 0);
    }

    // Returns false only for keys handled while the feedback button has not been pressed yet
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // In empty mode bgView is never bound, so every key returns true. Up, down and back return
        // true in QR mode as well.
        boolean isConsumed = true;
        if (getVisibility() == VISIBLE && bgView != null) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_BACK:
                    break;
                default:
                    // Example: the first OK press finds stream_ok_key_1, switches the text to
                    // stream_ok_key_2, sends the feedback and returns false. A later OK press
                    // finds stream_ok_key_2 and returns true, so feedback is sent only once.
                    String text = actionButton.getText().toString();
                    if (TextUtils.equals(text, getContext().getResources().getString(R.string.stream_ok_key_2))) {
                        break;
                    }
                    isConsumed = false;
                    // Only the ACTION_DOWN of centre or enter triggers feedback. Other keys, and
                    // the key-up event, just return false.
                    if (event != null && event.getAction() == KeyEvent.ACTION_DOWN
                            && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                        if (TextUtils.equals(text, getContext().getResources().getString(R.string.stream_ok_key_1))) {
                            actionButton.setText(getContext().getResources().getString(R.string.stream_ok_key_2));
                            if (DeviceUtil.isTablet())
                                actionButton.setTextColor(Color.WHITE);
                            // The background is updated after the text change because it is
                            // derived from the text.
                            updateActionButtonBackground();
                            submitFeedback();
                            uploadFailureEvent(false);
                        }
                    }
                    break;
            }
        }
        return isConsumed;
    }

    public final void submitFeedback() {
        if (sChannelHolder != null) {
            Channel.PinDao pinDao = sChannelHolder.getCurrentChannel();
            // Empty strings are sent when the holder has no current channel.
            String channelName = "";
            String channelId = "";
            if (pinDao != null) {
                channelName = pinDao.getPName();
                channelId = pinDao.getPid();
            }
            HttpRequestHelper.enqueue(ApiManager.getInstance().reportStreamInvalidRequest(channelId, channelName),
                    new HttpRequestHelper.HttpCallback() {
                        @Override
                        public void onResponse(Call call, Response response) {
                            // The body is never read; closing the response releases it. Failures
                            // are ignored.
                            response.close();
                        }

                        @Override
                        public void onFailure(Call call, IOException e) {
                        }
                    });
        }
        // The toast is shown right away, before the request finishes, and even when no holder is
        // set and nothing was sent.
        ToastUtil.show(getContext(), "反馈成功，已上报源失效信息");
    }

    public final void showQrScanMode() {
        // Puts the QR and its icon back on screen and clears and hides the tip.
        qrView.setVisibility(VISIBLE);
        qrTipImage.setVisibility(GONE);
        qrTipText.setText("");
        qrTipText.setVisibility(GONE);
        qrIconView.setVisibility(VISIBLE);
        qrIconBgView.setVisibility(VISIBLE);
    }

    public final void showLoginSuccess() {
        AppRuntime.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The post may run after the overlay is hidden, so it does nothing then.
                if (getVisibility() != VISIBLE)
                    return;

                ImageCacheManager.getInstance().cancel(qrView);
                // The success tip is set over the scan mode's views.
                showQrScanMode();
                qrView.setVisibility(GONE);
                qrTipImage.setVisibility(VISIBLE);
                qrTipText.setText("登录成功");
                qrTipText.setVisibility(VISIBLE);
                qrIconView.setVisibility(GONE);
                qrIconBgView.setVisibility(GONE);
                ImageLoader.loadDrawable(qrTipImage, R.drawable.qr_login_sucess);
            }
        });
    }
}
