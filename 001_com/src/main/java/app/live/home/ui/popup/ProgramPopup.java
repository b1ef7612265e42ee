package app.live.home.ui.popup;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.image.ImageLoader;
import c.g.a.fragment.DialogCache;

/**
 * A trial's sale image over the player, at the given gravity, size and offset. It leaves the keys
 * to the player and stays until the home screen dismisses it.
 */
public class ProgramPopup extends BasePopup {
    public static final String TAG = ProgramPopup.class.getName();

    public static void show(FragmentManager manager, String url, int gravity, int width, int height, int x, int y) {
        ProgramPopup popup = new ProgramPopup();
        Bundle args = new Bundle();
        args.putString("url", url);
        popup.setArguments(args);
        popup.gravity = gravity;
        popup.width = width;
        popup.height = height;
        popup.x = x;
        popup.y = y;
        popup.focusable = false;
        DialogCache.show(popup, manager, TAG);
    }

    @Override
    public void initViews() {
        binding.image.setVisibility(View.VISIBLE);
        ImageLoader.load(context, requireArguments().getString("url"), binding.image, null);
    }
}
