/*
 * Shows one popup advertisement as a dialog and closes it on a timer or on any key event.
 * initViews checks that the ad may be shown, then initAd picks by the ad's type number: types 1, 3
 * and 4 lay out an image with an optional QR overlay and audio, and type 2 plays a video. The
 * fragment is itself the Runnable posted on the shared AppRuntime handler, so run() is the timed
 * close and removeCallbacks(this) cancels it. onDismiss releases both players, cancels any pending
 * close and asks AdManager to schedule the next ad from this ad's interval.
 */
package c.g.a.ad;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import api.live.Advertisement;

import app.base.common.BaseBindingDialog;
import app.core.base.image.PictureLoader;
import c.g.a.layout.ChannelPopAdBinding;
import app.live.ui.AdJumpHandler;
import app.live.ui.AdManager;
import app.live.ui.AppRuntime;
import app.live.ui.AudioPlayer;
import app.image.ImageLoader;
import app.live.ui.KeyReporter;
import app.live.ui.VideoPlayerManager;

import com.norrovex.uicompat.scale.ScaleSizeUtil;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class AdDialogFragment extends BaseBindingDialog<ChannelPopAdBinding> implements Runnable {
  public static final String TAG = AdDialogFragment.class.getName();
  /**
   * The ad being shown; its type, position, size, duration and interval drive the layout, the
   * timers and the scheduling of the next ad.
   */
  public final Advertisement.Ad ad;

  public AdDialogFragment(Advertisement.Ad ad) {
    super();
    this.ad = ad;
  }

  @Override
  public ChannelPopAdBinding createBinding(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
    return ChannelPopAdBinding.inflate(inflater, container, false);
  }

  public final void initAd() {
    // Rechecked here as well as in initViews, so calling initAd on its own also closes a dialog
    // whose ad can no longer be shown.
    if (!AdManager.isAdShowable(ad)) {
      AdManager.log("弹窗 init: step 3");
      dismissAllowingStateLoss();
      return;
    }

    Advertisement.AdType type = ad.getType();
    // Without a type nothing is laid out and no timed close is posted.
    if (type == null) {
      AdManager.log("弹窗 init: step 4");
      return;
    }
    // Clears a close posted by an earlier call, so calling initAd again restarts the countdown
    // instead of adding a second one.
    AppRuntime.getInstance().getHandler().removeCallbacks(this);

    AdManager.log("弹窗 init: step 5: " + type.getNumber());

    // type 2 is a video ad, types 1, 3 and 4 are shown as an image
    switch (type.getNumber()) {
      case 1:
      case 3:
      case 4:
        layoutImage();
        showQrCode();
        playAudio();
        // Duration is in seconds and is multiplied by a long, so a duration of 15 posts run()
        // 15000 ms later.
        AppRuntime.getInstance().getHandler().postDelayed(this, ad.getDuration() * 1000L);
        break;
      case 2:
        playVideo();
        break;
    }
  }

  public final void playAudio() {
    // An ad without an audio URL is shown without sound.
    if (ad == null || TextUtils.isEmpty(ad.getAudio())) {
      return;
    }
    AudioPlayer.getInstance().play(ad.getAudio());
  }

  public final void layoutImage() {
    // Center drops the margins, UpRight pins the image to the top-right with 30 scaled pixels of
    // margin, and any other position falls through to the bottom-right with 50.
    Advertisement.PosType pos = ad.getPos().getPos();
    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) binding.img.getLayoutParams();
    if (pos.getNumber() == Advertisement.PosType.Center.getNumber()) {
      layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
      layoutParams.topMargin = 0;
      layoutParams.rightMargin = 0;
      layoutParams.bottomMargin = 0;
    } else if (pos.getNumber() == Advertisement.PosType.UpRight.getNumber()) {
      layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      layoutParams.topMargin = ScaleSizeUtil.getInstance().scaleHeight(30);
      layoutParams.rightMargin = ScaleSizeUtil.getInstance().scaleHeight(30);
      layoutParams.bottomMargin = ScaleSizeUtil.getInstance().scaleHeight(30);
    } else {
      layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      layoutParams.topMargin = ScaleSizeUtil.getInstance().scaleHeight(50);
      layoutParams.rightMargin = ScaleSizeUtil.getInstance().scaleHeight(50);
      layoutParams.bottomMargin = ScaleSizeUtil.getInstance().scaleHeight(50);
    }
    layoutParams.width = ScaleSizeUtil.getInstance().scaleWidth(ad.getWide());
    layoutParams.height = ScaleSizeUtil.getInstance().scaleWidth(ad.getHigh());
    binding.img.setLayoutParams(layoutParams);
    PictureLoader.load(binding.img.getContext(), ad.getUrl(), binding.img, null);
  }

  public final void showQrCode() {
    Advertisement.QrData qrData = ad.getQrData();
    // No overlay is added when there is no QR data, no QR URL, or a size of zero or less.
    if (qrData == null || TextUtils.isEmpty(qrData.getQrUrl()) || qrData.getQrSize() <= 0) {
      return;
    }
    // Deferred through img's message queue; when it runs, the QR view is a square of
    // scaleHeight(qrSize) pixels aligned to img's right and bottom edges, inset by the scaled
    // qrRight and qrBottom margins.
    binding.img.post(new Runnable() {
      @Override
      public void run() {
        try {
          int qrSize = ScaleSizeUtil.getInstance().scaleHeight(qrData.getQrSize());
          RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                  qrSize,
                  qrSize
          );
          layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, binding.img.getId());
          layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, binding.img.getId());
          layoutParams.rightMargin = ScaleSizeUtil.getInstance().scaleWidth(qrData.getQrRight());
          layoutParams.bottomMargin = ScaleSizeUtil.getInstance().scaleWidth(qrData.getQrBottom());
          ImageView imageView = new ImageView(binding.qrContainer.getContext());
          imageView.setScaleType(ImageView.ScaleType.FIT_XY);
          // The view goes into videoContainer, a RelativeLayout, which the alignment rules need;
          // any exception here leaves the ad without its QR code.
          binding.videoContainer.addView(imageView, layoutParams);
          ImageLoader.load(imageView, qrData.getQrUrl(), qrSize, 0);
        } catch (Exception e) {
        }
      }
    });
  }

  public final void playVideo() {
    // Same position choice as layoutImage, expressed as FrameLayout gravity on playerContainer.
    Advertisement.PosType pos = ad.getPos().getPos();
    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) binding.playerContainer.getLayoutParams();
    if (pos.getNumber() == Advertisement.PosType.Center.getNumber()) {
      layoutParams.gravity = Gravity.CENTER;
    } else if (pos.getNumber() == Advertisement.PosType.UpRight.getNumber()) {
      layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
    } else {
      layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
    }
    layoutParams.width = ScaleSizeUtil.getInstance().scaleWidth(ad.getWide());
    layoutParams.height = ScaleSizeUtil.getInstance().scaleHeight(ad.getHigh());
    binding.playerContainer.setLayoutParams(layoutParams);
    // The countdown starts only once the player is prepared, so loading time does not count toward
    // the ad's duration.
    VideoPlayerManager.getInstance().setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
      @Override
      public void onPrepared(IMediaPlayer iMediaPlayer) {
        AppRuntime.getInstance().getHandler().postDelayed(AdDialogFragment.this, ad.getDuration() * 1000L);
      }
    });
    VideoPlayerManager.getInstance().setCompletionListener(new IMediaPlayer.OnCompletionListener() {
      @Override
      public void onCompletion(IMediaPlayer iMediaPlayer) {
        // If the video ends first, the pending close is dropped and run() is posted at once, so
        // the dialog closes right after playback.
        AppRuntime.getInstance().getHandler().removeCallbacks(AdDialogFragment.this);
        AppRuntime.getInstance().getHandler().post(AdDialogFragment.this);
      }
    });
    // Both listeners are set on the shared player before play, so this playback's events reach
    // them.
    VideoPlayerManager.getInstance().play(binding.playerContainer, ad.getUrl());
  }

  @Override
  public void onDismiss(@NonNull DialogInterface dialog) {
    super.onDismiss(dialog);
    AudioPlayer.getInstance().release();
    VideoPlayerManager.getInstance().release();
    // Cancels the timed close so run() is not called on a dialog that is already closed; because
    // scheduling happens here, the next ad is scheduled whether a key, the timer or the video's
    // end closed this one.
    AppRuntime.getInstance().getHandler().removeCallbacks(this);
    AdManager.getInstance(getContext()).scheduleAd(ad.getInterval());
  }

  @Override
  public void onRelease() {
  }

  @Override
  public void initViews() {
    AdManager.log("弹窗 init: step 1");
    if (!AdManager.isAdShowable(ad)) {
      AdManager.log("弹窗 init: step 2");
      dismissAllowingStateLoss();
      return;
    }
    AdManager.log("弹窗 init: step 6: ");
    initAd();
    AdManager.getInstance(binding.img.getContext()).dismissAd();
    // img takes focus so that key events reach the listener set below.
    binding.img.requestFocus();
    binding.img.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        // On key down, DPAD right closes the dialog and hands the ad to AdJumpHandler, and BACK
        // only closes it; both consume the event.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
          dismissAllowingStateLoss();
          AdJumpHandler.getInstance().handleAd(ad, "弹窗广告");
          return true;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
          dismissAllowingStateLoss();
          return true;
        }
        // Any other key event, including the key-up of right or back, also closes the dialog,
        // reports the key code, and returns false so the event is not consumed.
        dismissAllowingStateLoss();
        KeyReporter.report(keyCode);
        return false;
      }
    });
  }

  @Override
  public void run() {
    // Called by the handler when the duration runs out, or right after the video completes.
    AdManager.log("弹窗 init: step 7: ");
    dismissAllowingStateLoss();
  }
}
