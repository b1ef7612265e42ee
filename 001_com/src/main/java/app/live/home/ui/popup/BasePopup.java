package app.live.home.ui.popup;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.audiovisual.live.R;
import com.norrovex.uicompat.scale.ScaleSizeUtil;

import app.base.common.BaseBindingDialog;
import c.g.a.fragment.DialogCache;
import app.live.databinding.PopupBinding;
import app.live.ui.AppRuntime;

/**
 * A small window over the player (popup_message: an image and/or a line of text), placed by
 * gravity, size and offset in the 1920x1080 design's pixels. A popup that doesn't take focus
 * leaves the keys to the home screen. countDown shows a value that drops by one each second down
 * to 0.
 */
public abstract class BasePopup extends BaseBindingDialog<PopupBinding> {
    public int gravity = Gravity.CENTER;
    public int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    public int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    public int x;
    public int y;
    public boolean focusable = true;
    private int seconds;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onTick(seconds);
            if (seconds > 0) {
                seconds--;
                AppRuntime.getInstance().postDelayed(this, 1000);
            }
        }
    };

    @Override
    public PopupBinding createBinding(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        return PopupBinding.inflate(inflater, R.layout.popup_message, container);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window == null) {
            return;
        }
        ScaleSizeUtil scale = ScaleSizeUtil.getInstance();
        window.setGravity(gravity);
        window.setLayout(width > 0 ? scale.scaleWidth(width) : width, height > 0 ? scale.scaleHeight(height) : height);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = scale.scaleWidth(x);
        params.y = scale.scaleHeight(y);
        window.setAttributes(params);
        if (!focusable) {
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }
    }

    /** Shows the popup under tag; it counts down from seconds once it is up. */
    public static void showCountdown(BasePopup popup, FragmentManager manager, String tag, int seconds) {
        Bundle args = new Bundle();
        args.putInt("seconds", seconds);
        popup.setArguments(args);
        DialogCache.show(popup, manager, tag);
    }

    @Override
    public void initViews() {
        if (getArguments() != null && getArguments().containsKey("seconds")) {
            countDown(getArguments().getInt("seconds"));
        }
    }

    public void countDown(int from) {
        AppRuntime.getInstance().removeCallbacks(tick);
        seconds = from;
        tick.run();
    }

    public void onTick(int seconds) {
    }

    public void setMessage(CharSequence text) {
        binding.messageText.setVisibility(View.VISIBLE);
        binding.messageText.setText(text);
    }

    @Override
    public void onRelease() {
        AppRuntime.getInstance().removeCallbacks(tick);
    }
}
